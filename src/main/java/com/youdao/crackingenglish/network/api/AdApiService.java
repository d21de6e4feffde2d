/*
 * Declares one Retrofit call that fetches an ad position by name through an RxJava Observable,
 * plus the reply type for it.
 */
package com.youdao.crackingenglish.network.api;

import android.support.annotation.NonNull;

import com.youdao.crackingenglish.model.ad.AdPosition;
import com.youdao.crackingenglish.network.core.Options;
import com.youdao.crackingenglish.network.response.BaseResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

@Options(baseUrl = "http://api.example/oral/")
public interface AdApiService {

    /**
     * 获取广告位
     */
    @GET("adPosition?method=get")
    Observable<Responses.GetAdPosition> getAdPosition(@Query("name") @NonNull String positionName);

    class Responses {

        public class GetAdPosition extends BaseResponse {

            public AdPosition adPosition;

            @Override
            public boolean isOk() {
                // The reply counts as ok only when adPosition was filled in, whatever else the
                // body holds.
                return adPosition != null;
            }
        }
    }
}
