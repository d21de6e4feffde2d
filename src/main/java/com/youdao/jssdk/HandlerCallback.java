package com.youdao.jssdk;

import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.model.AjaxInfo;
import com.youdao.jssdk.model.ImageInfo;
import com.youdao.jssdk.model.ProductInfo;
import com.youdao.jssdk.model.ShareInfo;
import com.youdao.jssdk.model.UserInfo;

/**
 * Native side of the built-in page calls. YDKManager calls these on the main thread; methods
 * returning a value are answered at once, the others answer through YDKManager.response when
 * they are done.
 */
public interface HandlerCallback {
    ProductInfo getProductInfo();

    boolean playVoice(Message message, String text, float type);

    boolean pauseVoice(Message message, String text);

    boolean stopVoice(Message message, String text);

    boolean startRecord();

    void stopRecord(Message message);

    void uploadVoice(Message message, String text);

    void chooseImage(Message message);

    boolean previewImage(ImageInfo imageInfo);

    void downloadImage(Message message, String imageUrl, int length);

    void uploadImage(Message message, String localId, int maxDataSize);

    void share(Message message, ShareInfo shareInfo);

    UserInfo getUserInfo();

    void login(Message message);

    void handleAjaxRequest(Message message, AjaxInfo ajaxInfo);

    boolean toast(String msg, String option, int duration);

    boolean rLog(String log);
}
