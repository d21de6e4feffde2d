/*
 * Declares a single Retrofit GET to a separate NLP host. It sends the raw sentence and answer
 * sentences, and keyWords only when they are non-null, as query parameters. It returns
 * InterpretResult directly rather than a BaseResponse.
 */
package com.youdao.crackingenglish.network.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.youdao.crackingenglish.model.nlp.InterpretResult;
import com.youdao.crackingenglish.network.core.Options;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

@Options(baseUrl = "http://nlp.example")
public interface NlpApiService {

    // 获取NLP解析结果
    @GET("interpret")
    Observable<InterpretResult> getInterpretResult(@Query("rawSent") @NonNull String rawSent, @Query("keyWords") @Nullable String keyWords, @Query("answerSents") @NonNull String answerSents);
}
