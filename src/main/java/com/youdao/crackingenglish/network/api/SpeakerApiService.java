/*
 * Declares one Retrofit GET that lists every speaker. Its reply holds them in an ArrayList and
 * keeps BaseResponse's isOk, since it adds no check.
 */
package com.youdao.crackingenglish.network.api;

import com.youdao.crackingenglish.model.speaker.Speaker;
import com.youdao.crackingenglish.network.core.Options;
import com.youdao.crackingenglish.network.response.BaseResponse;

import io.reactivex.Observable;

import java.util.ArrayList;

import retrofit2.http.GET;

@Options(baseUrl = "http://api.example/oral/")
public interface SpeakerApiService {

    /**
     * 查询所有Speaker信息
     * {@link Responses.ListSpeaker}
     */
    @GET("speaker?method=listAll")
    Observable<Responses.ListSpeaker> listSpeaker();

    class Responses {

        public class ListSpeaker extends BaseResponse {

            public ArrayList<Speaker> speakers;
        }
    }
}
