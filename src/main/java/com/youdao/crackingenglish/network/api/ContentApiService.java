/*
 * Declares the Retrofit calls for warm-up and level evaluations, tests, lessons, exercises,
 * scoring and feedback, each returned as an RxJava Observable. Every relative path already carries
 * a method= query, and Retrofit appends the @Query parameters after it. Typed replies are nested
 * classes of Responses that extend BaseResponse and override isOk to demand the payload field they
 * expect. Both getRepeatScore overloads and getTest return a raw Gson JsonObject, which callers
 * read themselves with no isOk check.
 */
package com.youdao.crackingenglish.network.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.youdao.crackingenglish.model.lesson.Exercise;
import com.youdao.crackingenglish.model.lesson.ExercisePage;
import com.youdao.crackingenglish.model.lesson.Lesson;
import com.youdao.crackingenglish.model.lesson.LevelEvaluation;
import com.youdao.crackingenglish.model.lesson.LevelEvaluationResult;
import com.youdao.crackingenglish.model.lesson.UpdateExerciseScoreResponse;
import com.youdao.crackingenglish.model.lesson.UpdateTestScoreResponse;
import com.youdao.crackingenglish.model.lesson.UserEvaluation;
import com.youdao.crackingenglish.model.lesson.UserExercise;
import com.youdao.crackingenglish.model.lesson.UserLesson;
import com.youdao.crackingenglish.model.lesson.UserLessonExercises;
import com.youdao.crackingenglish.network.core.Options;
import com.youdao.crackingenglish.network.response.BaseResponse;
import com.youdao.crackingenglish.network.response.SuccessResponse;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@Options(baseUrl = "http://api.example/oral/")
public interface ContentApiService {

    /**
     * 获取第一次测试
     * {@link Responses.ListWarmUp}
     */
    @GET("evaluation?method=listWarmup")
    Observable<Responses.ListWarmUp> listWarmUp();

    /**
     * Scores a repeat attempt: testId and test are always in the query, while audioUrl and
     * videoUrl are dropped when null, so a call can send either recording, both or neither.
     */
    @GET("score?method=repeat")
    Observable<JsonObject> getRepeatScore(@Query("testId") String testId, @Query("test") String url, @Query("audioUrl") @Nullable String audioUrl, @Query("videoUrl") @Nullable String videoUrl);

    /**
     * Overload under the same Java name that goes to method=interpret instead, sending user and
     * text_cn; the two overloads are told apart only by their parameter lists.
     */
    @GET("score?method=interpret")
    Observable<JsonObject> getRepeatScore(@Query("user") String user, @Query("text_cn") String textCn);

    /**
     * 提交测试成绩
     * {@link Responses.ListAndScore}
     */
    @FormUrlEncoded
    @POST("evaluation?method=listAndScore")
    Observable<Responses.ListAndScore> listAndScore(@Field("scores") @Nullable String scores, @Field("oralScores") @Nullable String oralScores, @Field("round") @Nullable Integer round);

    /**
     * 没做完测试，再次打开测试，重置或者继续测试
     *
     * @param reset 0：继续测试，1：重新测试
     */
    @FormUrlEncoded
    @POST("evaluation?method=resetOrNew")
    Observable<SuccessResponse> resetOrNew(@Field("reset") @Nullable Integer reset);

    /**
     * 跳过测试
     */
    @GET("evaluation?method=skip")
    Observable<SuccessResponse> skipEvaluation();

    /**
     * 清理测试
     */
    @GET("evaluation?method=clear")
    Observable<SuccessResponse> clearEvaluation();

    /**
     * 查询用户的某个test信息
     */
    @GET("test?method=get")
    Observable<JsonObject> getTest(@Query("testId") String testId);


    /**
     * 保存test的成绩
     * {@link Responses.UpdateTestScore}
     */
    @FormUrlEncoded
    @POST("test?method=score")
    Observable<Responses.UpdateTestScore> updateTestScore(@Field("testId") String testId);

    /**
     * 查询用户的某个lesson信息
     * {@link Responses.GetLesson}
     */
    @GET("lesson?method=get")
    Observable<Responses.GetLesson> getLesson(@Query("lessonId") String lessonId);

    /**
     * 查询用户的Lesson列表
     * {@link Responses.ListUserLesson}
     */
    @GET("lesson?method=listUserLesson")
    Observable<Responses.ListUserLesson> listUserLesson(@Query("levelId") int levelId, @Query("unitId") int unitId);

    /**
     * 查询用户的Unit下的Lesson及Exercise列表
     * {@link Responses.ListUserLessonExercise}
     */
    @GET("lesson?method=listUserLessonExercise")
    Observable<Responses.ListUserLessonExercise> listUserLessonExercise(@Query("levelId") int levelId, @Query("unitId") int unitId);


    /**
     * 查询用户的LessonId的Exercise列表
     * {@link Responses.ListUserExercise}
     */
    @GET("exercise?method=listUserExercise")
    Observable<Responses.ListUserExercise> listUserExercise(@Query("lessonId") String lessonId);

    /**
     * 查询用户的exercise信息
     * {@link Responses.GetExercise}
     */
    @GET("exercise?method=get")
    Observable<Responses.GetExercise> getExercise(@Query("exerciseId") String exerciseId);

    /**
     * 保存exercise的成绩和学习时间
     * {@link Responses.UpdateExerciseScore}
     */
    @FormUrlEncoded
    @POST("exercise?method=score")
    Observable<Responses.UpdateExerciseScore> updateExerciseScore(@Field("exerciseId") String exerciseId, @Field("score") @Nullable Integer score, @Field("studySecond") long studySecond, @Field("recordSecond") long recordSecond, @Field("pageScoreList") String pageScoreList, @Field("lastUpdateTime") long lastUpdateTime);

    /**
     * 获取分级测试
     * {@link Responses.ListLevelEvaluation}
     */

    @GET("evaluation/level?method=list")
    Observable<Responses.ListLevelEvaluation> listLevelEvaluation(@Query("level") @Nullable Integer level);


    /**
     * 分级测试题目答案提交
     */
    @FormUrlEncoded
    @POST("evaluation/level?method=score")
    Observable<Responses.GetLevelEvaluationResult> levelEvaluationScore(@Field("id") @NonNull long id, @Field("level") @NonNull int level, @Field("scores") @NonNull String scores, @Field("oralScores") @Nullable String oralScores);

    /**
     * 获取分级测试结果
     * {@link Responses.GetLevelEvaluationResult}
     */

    @GET("evaluation/level?method=getResult")
    Observable<Responses.GetLevelEvaluationResult> getLevelEvaluationResult(@Query("level") @NonNull Integer level);

    /**
     * 保存反馈
     */
    @FormUrlEncoded
    @POST("feedback?method=save")
    Observable<Responses.SendFeedback> sendFeedback(@Field("exerciseId") String exerciseId, @Field("satisfaction") @Nullable Integer satisfaction, @Field("difficulty") @Nullable int difficulty, @Field("suggestion") @Nullable String suggestion);

    /**
     * Holder for the typed reply classes; declared inside an interface, it is implicitly static,
     * so it needs no instance of the service.
     */
    class Responses {

        /**
         * Reply of listWarmUp, with the pages in the warmup field.
         */
        public class ListWarmUp extends BaseResponse {

            public List<ExercisePage> warmup;

            @Override
            public boolean isOk() {
                // An empty warmup list still passes; only a null field fails the check.
                return warmup != null;
            }
        }

        public class GetLesson extends BaseResponse {

            public Lesson lesson;

            @Override
            public boolean isOk() {
                // A reply with no lesson object fails, even if the request itself went through.
                return lesson != null;
            }
        }

        public class ListUserLesson extends BaseResponse {

            public List<UserLesson> userLessons;

            @Override
            public boolean isOk() {
                return userLessons != null;
            }
        }

        public class ListUserLessonExercise extends BaseResponse {

            public List<UserLessonExercises> userLessonExercises;

            @Override
            public boolean isOk() {
                // Checks only the outer list; entries inside userLessonExercises are not inspected
                // here.
                return userLessonExercises != null;
            }
        }

        public class GetExercise extends BaseResponse {

            public Exercise exercise;

            @Override
            public boolean isOk() {
                return exercise != null;
            }
        }

        public class ListUserExercise extends BaseResponse {

            public List<UserExercise> userExercises;

            @Override
            public boolean isOk() {
                return userExercises != null;
            }
        }

        public class UpdateExerciseScore extends BaseResponse {

            /**
             * The field is named userExercise, although its type is UpdateExerciseScoreResponse;
             * isOk tests this field.
             */
            public UpdateExerciseScoreResponse userExercise;

            @Override
            public boolean isOk() {
                return userExercise != null;
            }
        }

        public class ListAndScore extends BaseResponse {

            public UserEvaluation userEvaluation;

            @Override
            public boolean isOk() {
                // The evaluation reply of listAndScore is ok only when userEvaluation is present.
                return userEvaluation != null;
            }
        }

        public class UpdateTestScore extends BaseResponse {

            /**
             * The field is named userTest, although its type is UpdateTestScoreResponse.
             */
            public UpdateTestScoreResponse userTest;

            @Override
            public boolean isOk() {
                return userTest != null;
            }
        }

        public class ListLevelEvaluation extends BaseResponse {

            public LevelEvaluation levelEvaluation;

            @Override
            public boolean isOk() {
                // Needs both the evaluation and its page list, so a levelEvaluation whose
                // getPages() returns null still counts as a failed reply.
                return levelEvaluation != null && levelEvaluation.getPages() != null;
            }
        }

        /**
         * Shared by levelEvaluationScore and getLevelEvaluationResult, so both calls read the
         * result from levelEvaluationResult.
         */
        public class GetLevelEvaluationResult extends BaseResponse {

            public LevelEvaluationResult levelEvaluationResult;

            @Override
            public boolean isOk() {
                return levelEvaluationResult != null;
            }
        }

        public class SendFeedback extends BaseResponse {

            public boolean success;

            @Override
            public boolean isOk() {
                // Unlike the other replies, this check reads a boolean from the body, so it fails
                // when success is false, including when success is left at Java's default of
                // false.
                return success;
            }
        }
    }
}
