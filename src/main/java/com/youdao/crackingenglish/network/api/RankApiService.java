/*
 * Declares the Retrofit GETs for rankings: the user's own score rate, and paged leaderboards for
 * accumulated score, today's study time and total study time. startIndex, count and containOwnRank
 * are boxed and nullable, and any left null is dropped from the query. The two study-time boards
 * share one reply type.
 */
package com.youdao.crackingenglish.network.api;

import android.support.annotation.Nullable;

import com.youdao.crackingenglish.model.rank.ScoreRankItem;
import com.youdao.crackingenglish.model.rank.StudyTimeRankItem;
import com.youdao.crackingenglish.network.core.Options;
import com.youdao.crackingenglish.network.response.BaseResponse;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

@Options(baseUrl = "http://api.example/oral/")
public interface RankApiService {

    /**
     * 查询我的得分率排名
     */
    @GET("rank?method=getScoreRate")
    Observable<Responses.GetScoreRate> getScoreRate();

    /**
     * 查询累积得分排行榜
     */
    @GET("rank?method=listScoreRank")
    Observable<Responses.ListScoreRank> listScoreRank(@Query("startIndex") @Nullable Integer startIndex, @Query("count") @Nullable Integer count, @Query("containOwnRank") @Nullable Boolean containOwnRank);

    /**
     * 查询今日学习时间排行榜
     */
    @GET("rank?method=listStudyTimeRank")
    Observable<Responses.ListStudyTimeRank> listStudyTimeRank(@Query("startIndex") @Nullable Integer startIndex, @Query("count") @Nullable Integer count, @Query("containOwnRank") @Nullable Boolean containOwnRank);

    /**
     * 查询累积学习时间排行榜
     */
    @GET("rank?method=listTotalStudyTimeRank")
    Observable<Responses.ListStudyTimeRank> listTotalStudyTimeRank(@Query("startIndex") @Nullable Integer startIndex, @Query("count") @Nullable Integer count, @Query("containOwnRank") @Nullable Boolean containOwnRank);


    class Responses {

        /**
         * Carries the user's rate as a double and score as an int; it does not override isOk, so
         * the check comes from BaseResponse.
         */
        public class GetScoreRate extends BaseResponse {

            public double rate;
            public int score;
        }

        /**
         * Holds the score leaderboard with the caller's rank and score, and adds no isOk check.
         */
        public class ListScoreRank extends BaseResponse {
            int rank;
            List<ScoreRankItem> scoreTopList;
            int score;
        }

        /**
         * Shared by listStudyTimeRank and listTotalStudyTimeRank, so both boards arrive in one
         * shape: a top list, a rank and a time held as a long.
         */
        public class ListStudyTimeRank extends BaseResponse {
            List<StudyTimeRankItem> studyTimeTopList;
            int rank;
            long time;
        }
    }
}
