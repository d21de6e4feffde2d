// Stand-in for the maker's Retrofit wrapper library: form posts whose answer is read as text.
package com.youdao.retrofitlib;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class RetrofitManager {

    interface Service {
        @FormUrlEncoded
        @POST
        retrofit2.Call<String> post(@Url String url, @FieldMap Map<String, Object> params);
    }

    private static RetrofitManager sInstance;

    private final Service service;

    private RetrofitManager() {
        Retrofit retrofit = new Retrofit.Builder()
                // every call gives its own absolute URL
                .baseUrl("http://localhost/")
                .addConverterFactory(new Converter.Factory() {
                    @Override
                    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                        if (type != String.class) {
                            return null;
                        }
                        return new Converter<ResponseBody, String>() {
                            @Override
                            public String convert(ResponseBody value) throws IOException {
                                return value.string();
                            }
                        };
                    }
                })
                .build();
        service = retrofit.create(Service.class);
    }

    public static synchronized RetrofitManager getInstance() {
        if (sInstance == null) {
            sInstance = new RetrofitManager();
        }
        return sInstance;
    }

    public void postResponseToString(String url, Map<String, Object> params, Callback<String> callback) {
        service.post(url, params).enqueue(callback);
    }
}
