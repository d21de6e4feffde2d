/*
 * Declares the Retrofit calls for the user account, such as registration, reading and updating
 * profile, stats, day and plan, phone and WeChat binding, startup data, photo upload and punch-in.
 * Parameterless calls are bare GETs or POSTs. The rest send form fields, a converted request body
 * or a multipart part. RegisterResult and GetUserInfo demand a user with a non-empty id, while
 * GetUserStat and GetUserPlan demand their payload and BindPhone its success flag. The remaining
 * reply types keep BaseResponse's check.
 */
package com.youdao.crackingenglish.network.api;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.youdao.crackingenglish.model.payment.Authority;
import com.youdao.crackingenglish.model.user.CategoryInfo;
import com.youdao.crackingenglish.model.user.UpdateUserInfo;
import com.youdao.crackingenglish.model.user.User;
import com.youdao.crackingenglish.model.user.UserDay;
import com.youdao.crackingenglish.model.user.UserPlan;
import com.youdao.crackingenglish.model.user.UserStat;
import com.youdao.crackingenglish.network.core.Options;
import com.youdao.crackingenglish.network.response.BaseResponse;
import com.youdao.crackingenglish.network.response.SuccessResponse;

import io.reactivex.Observable;

import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

@Options(baseUrl = "http://api.example/oral/")
public interface UserApiService {

    @POST("user?method=register")
    Observable<Responses.RegisterResult> register();

    @GET("user?method=getUserInfo")
    Observable<Responses.GetUserInfo> getUserInfo();

    @GET("user?method=getUserDay")
    Observable<Responses.GetUserDay> getUserDay();

    @GET("user?method=getUserStat")
    Observable<Responses.GetUserStat> getUserStat();

    @GET("user?method=getUserPlan")
    Observable<Responses.GetUserPlan> getUserPlan();

    /**
     * Every plan value is a nullable boxed type, and Retrofit leaves each null one out of the
     * form, so a caller can send only what it changes. The Java parameter secondPlan goes out
     * under the field name studySecondPlan.
     */
    @FormUrlEncoded
    @POST("user?method=updatePlan")
    Observable<Responses.GetUserPlan> updatePlan(@Field("destLevel") @Nullable Integer destLevel,
                                                 @Field("pushTimePlan") @Nullable Long pushTimePlan,
                                                 @Field("weekDayPlan") @Nullable Integer weekDayPlan,
                                                 @Field("studySecondPlan") @Nullable Integer secondPlan);

    @GET("user?method=get")
    Observable<Responses.GetUserAll> getUserAll();

    @FormUrlEncoded
    @POST("user?method=bindPhone")
    Observable<Responses.SendPhoneVerifyCode> bindPhone(@Field("phone") String phoneNumber, @Field("verifyCode") String verifyCode);

    /**
     * The WeChat access token goes in the form field named token, and the reply is a bare
     * BaseResponse with no payload fields.
     */
    @FormUrlEncoded
    @POST("user?method=bindWeChat")
    Observable<BaseResponse> bindWeChat(@Field("userId") String userId, @Field("token") String accessToken);

    @FormUrlEncoded
    @POST("user?method=sendPhoneVerifyCode")
    Observable<Responses.SendPhoneVerifyCode> sendPhoneVerifyCode(@Field("phone") String phoneNumber);


    /**
     * Not form-encoded: the whole UpdateUserInfo object goes to Retrofit's converter as the
     * request body. The reply is read as GetUserInfo, so isOk needs a user with an id.
     */
    @POST("user?method=updateInfo")
    Observable<Responses.GetUserInfo> updateInfo(@Body UpdateUserInfo updateUserInfo);

    @GET("user?method=startup")
    Observable<Responses.Startup> startup();

    @GET("user?method=clearAll")
    Observable<BaseResponse> userClearAll();

    /**
     * Sends the photo as a multipart part named file with the RequestBody's own media type. The
     * reply returns the photo as a String.
     */
    @Multipart
    @POST("user?method=uploadPhoto")
    Observable<Responses.UploadPhoto> uploadPhoto(@Part("file") RequestBody file);

    /**
     * 用户打卡
     */
    @POST("user?method=punchIn")
    Observable<SuccessResponse> punchIn();

    class Responses {

        public class UploadPhoto extends BaseResponse {
            public String photo;
        }

        /**
         * Startup data: exercise categories keyed by String, the main course and trial
         * authorities, and the highest online level id.
         */
        public class Startup extends BaseResponse {
            public HashMap<String, CategoryInfo> exerciseCategory;
            public Authority mainCourseAuthority;
            public Authority mainCourseTrialAuthority;
            public int maxOnlineLevelId;
        }

        public class RegisterResult extends BaseResponse {

            public User user;
            public boolean newRegister;

            @Override
            public boolean isOk() {
                // TextUtils.isEmpty treats both null and an empty string as empty, so a user with
                // a missing or blank id fails just like a missing user.
                return user != null && !TextUtils.isEmpty(user.getUserId());
            }
        }

        public class GetUserInfo extends BaseResponse {

            public User user;

            @Override
            public boolean isOk() {
                return user != null && !TextUtils.isEmpty(user.getUserId());
            }
        }

        public class GetUserStat extends BaseResponse {

            public UserStat userStat;

            @Override
            public boolean isOk() {
                return userStat != null;
            }
        }

        public class GetUserDay extends BaseResponse {
            public UserDay userDay;
        }

        public class GetUserPlan extends BaseResponse {

            public UserPlan userPlan;

            @Override
            public boolean isOk() {
                return userPlan != null;
            }
        }

        /**
         * Bundles user, stats, day and plan in one reply; nothing here checks that any of the four
         * is present.
         */
        public class GetUserAll extends BaseResponse {
            public User user;
            public UserStat userStat;
            public UserDay userDay;
            public UserPlan userPlan;
        }

        public class SendPhoneVerifyCode extends BaseResponse {
            public long wait;
            public long expire;
        }

        public class BindPhone extends BaseResponse {
            public boolean success;

            @Override
            public boolean isOk() {
                return success;
            }
        }

    }
}
