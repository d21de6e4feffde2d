/*
 * Uploads a Bitmap as a form post and reports the outcome through Listener. The bitmap is turned
 * into text by PicUtils, sent with fixed method and product fields through RetrofitManager, and
 * the asynchronous callback forwards either a URL or the failure.
 */
package com.youdao.tools;

import android.content.Context;
import android.graphics.Bitmap;

import com.youdao.retrofitlib.RetrofitManager;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadToOImageUtil {
    public static final String URL_UPLOAD_TO_OIMAGE    =
            "https://image-upload.example/upload";

    public interface Listener{
        void onSuccess(String imageUrl);
        void onFail(Throwable e);
    }

    public static void upload(Context context, Bitmap bitmap, final Listener listener) {
        String data = PicUtils.bitmap2String(bitmap);
        Map<String, Object> params = new HashMap<>();
        params.put("method", "uploadBase64");
        params.put("product", "xue");
        params.put("base64", data);
        // On any HTTP response, onSuccess receives the URL of the request that produced it; onFail
        // runs only when that URL is null or the call itself fails.
        RetrofitManager.getInstance().postResponseToString(URL_UPLOAD_TO_OIMAGE, params, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.raw().request().url() != null){
                    String imageUrl = response.raw().request().url().toString();
                    listener.onSuccess(imageUrl);
                }else {
                    listener.onFail(new Throwable("Image Url is null"));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                listener.onFail(t);
            }
        });
    }
}
