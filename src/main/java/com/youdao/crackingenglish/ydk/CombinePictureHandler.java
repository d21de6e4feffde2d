/*
 * Handles a JS bridge message by reading its optional "url" string, defaulting to null. It also
 * has static helpers that build a photo folder under the public DCIM directory and ask the media
 * scanner to index a file.
 */
package com.youdao.crackingenglish.ydk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.youdao.jssdk.YDKManager;
import com.youdao.jssdk.common.util.YDKMsgUtils;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

import java.io.File;

public class CombinePictureHandler extends BaseJsHandler {
    private static final String IMAGE_SAVE_PATH = "youdao/photos";

    @Override
    public void handle(final Message message) {
        YDKMsgUtils.optString(message, "url", null);
    }

    private static File getImageSavePath() {
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Gives DCIM/youdao/photos, creating any missing parent folders first.
        file = new File(file, IMAGE_SAVE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    private static void scanPhoto(Context context, File f) {
        // The scan-file broadcast makes the media scanner index the file so gallery apps can list
        // it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    private static void doCombinePicture(YDKManager ydkManager, Message message, String url, String title, String subTitle) {
    }
}
