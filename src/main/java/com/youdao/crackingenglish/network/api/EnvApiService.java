/*
 * Declares the Retrofit call that asks for the latest app version, passing the caller's current
 * version as the version query parameter. Its reply is ok only when latestVersion is present.
 */
package com.youdao.crackingenglish.network.api;

import com.youdao.crackingenglish.model.version.Version;
import com.youdao.crackingenglish.network.core.Options;
import com.youdao.crackingenglish.network.response.BaseResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

@Options(baseUrl = "http://api.example/oral/")
public interface EnvApiService {

    /**
     * 获取最新版本信息
     * {@link Responses.GetLatest}
     */
    @GET("appversion?method=getLatest")
    Observable<Responses.GetLatest> getLatest(@Query("version") String currentVersion);

    class Responses {

        public class GetLatest extends BaseResponse {

            public Version latestVersion;

            @Override
            public boolean isOk() {
                return latestVersion != null;
            }
        }

    }
}
