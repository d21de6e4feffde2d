/*
 * Answers calls from a web page running in the app's WebView through the YDKManager bridge, and
 * replies to each request by passing its Message back with a JSON result. It holds its host
 * weakly, and that host may be an Activity, a support Fragment or a View; most UI actions branch
 * on which of these is still present. Image picking and login are two-step flows: the request
 * Message is kept in a field, an activity is started for a result, and the reply is sent later
 * from onActivityResult, which the attached screen has to route here. Ajax requests are built with
 * OkHttp and answered from its callback with either the body text or a numeric error code.
 */
package com.youdao.crackingenglish.ydk;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.youdao.commoninfo.Env;
import com.youdao.crackingenglish.R;
import com.youdao.crackingenglish.activity.ImagePagerActivity;
import com.youdao.crackingenglish.common.Stats;
import com.youdao.crackingenglish.common.constant.Consts;
import com.youdao.crackingenglish.common.env.DictCookieManager;
import com.youdao.crackingenglish.common.util.FileDownloadUtil;
import com.youdao.crackingenglish.common.util.UrlUtils;
import com.youdao.crackingenglish.common.util.Utils;
import com.youdao.crackingenglish.dialog.PhotoSelectDialog;
import com.youdao.crackingenglish.dialog.ShareDialog;
import com.youdao.crackingenglish.login.LoginActivity;
import com.youdao.crackingenglish.model.user.AccountFrom;
import com.youdao.crackingenglish.model.user.User;
import com.youdao.crackingenglish.network.OkHttpInstance;
import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.YDKManager;
import com.youdao.jssdk.common.util.JsonUtils;
import com.youdao.jssdk.common.util.YDKUtils;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.model.AjaxInfo;
import com.youdao.jssdk.model.ImageInfo;
import com.youdao.jssdk.model.ProductInfo;
import com.youdao.jssdk.model.ShareInfo;
import com.youdao.jssdk.model.UserInfo;
import com.youdao.ydcropper.CropImage;
import com.youdao.ydcropper.CropImageView;
import com.youdao.ysdk.YSDK;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 有道框架H5 & Native交互
 */
public class CrackingYDKHandler implements HandlerCallback, OnActivityResultListener {

    public static final String TAG = "DictYdkHandler";

    /**
     * File name of the camera output that takePicture places at the root of external storage and
     * later hands to the cropper.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

    /**
     * Request codes that onActivityResult switches on, so they must stay distinct from each other
     * and from the crop result code 203 handled there.
     */
    public static final int REQUEST_LOGIN = 2;

    public static final int REQUEST_CODE_SELECT_IMAGE = 8;
    public static final int REQUEST_CODE_TAKE_PICTURE = 9;

    /**
     * Weak so the handler does not keep a closed screen alive; get() can return null, and then
     * every instanceof branch below fails and the call does nothing.
     */
    protected WeakReference<?> mAttach;


    protected YDKManager mYdkManager;

    /**
     * The one photo-source dialog currently shown; replaced on each chooseImage and dismissed in
     * onDestroy.
     */
    private Dialog mPicSelectDialog;
    /**
     * Tags of the requests enqueued by handleResponse, one appended per call.
     */
    private ArrayList<Integer> mRequestTags = new ArrayList<Integer>();
    /**
     * Pending login request, answered when REQUEST_LOGIN comes back.
     */
    private Message mLoginMessage;
    /**
     * Pending chooseImage request, answered once the crop result arrives; a later chooseImage
     * overwrites it.
     */
    private Message mChooseImageMessage;
    private Message mStopRecordMessage;

    /**
     * Last share data sent with the silence flag, handed out by getShareData.
     */
    private ShareInfo mShareInfo;

    /**
     * Optional value added as "source" to each rLog payload once setSource has set it.
     */
    private String mSource;


    public CrackingYDKHandler(Object attach, YDKManager ydkManager) {
        mAttach = new WeakReference<>(attach);
        mYdkManager = ydkManager;
        // YSDK.init runs with the bridge's context each time a handler is built.
        YSDK.init(mYdkManager.getContext());
    }

    /**
     * 获取产品版本号、渠道号等信息
     *
     * @return 产品信息
     */
    @Override
    public ProductInfo getProductInfo() {

        // Filled from Env.agent(), with the product name fixed to "dict", lastVersion always false
        // and an empty download URL.
        ProductInfo info = new ProductInfo();
        info.setDebug(Consts.INSTANCE.getDevelopMode());
        info.setImei(Env.agent().imei());
        info.setProductName("dict");
        info.setVersion(Env.agent().version());
        info.setLastVersion(false);
        info.setDownloadUrl("");
        info.setVendor(Env.agent().vendor());
        info.setScreen(Env.agent().screen());
        info.setAbtest(Env.agent().abtest());
        info.setMid(Env.agent().mid());
        info.setModel(Env.agent().model());
        info.setKeyfrom(Env.agent().keyFrom());
        return info;
    }

    @Override
    public boolean playVoice(Message message, String text, float type) {

        // Keeps the request but returns false without playing anything; nothing in this class
        // reads mVoiceMessage.
        mVoiceMessage = message;

        return false;
    }

    protected Message mVoiceMessage;

    @Override
    public boolean pauseVoice(Message message, String text) {
        // The voice and record hooks here only return false or do nothing.
        return false;
    }

    @Override
    public boolean stopVoice(Message message, String text) {
        return false;
    }

    @Override
    public boolean startRecord() {

        return false;
    }

    @Override
    public void stopRecord(Message message) {
    }

    @Override
    public void uploadVoice(Message message, String text) {
    }

    /**
     * 选取图片，支持拍照和本地照片 若成功返回图片localId
     */
    @Override
    public void chooseImage(Message message) {
        // Kept so the crop case in onActivityResult can reply to this same request once the user
        // has picked or shot and cropped a photo.
        mChooseImageMessage = message;
        showSelectPhotoDialog(this);
    }

    private static void showSelectPhotoDialog(final CrackingYDKHandler contextObj) {
        // Posted to the main thread so the dialog is always built and shown on the UI thread,
        // whatever thread chooseImage is called on.
        AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                if (contextObj != null) {
                    Object attach = contextObj.mAttach.get();
                    if (attach instanceof Activity) {
                        final Activity activity = (Activity) attach;
                        try {
                            // Any earlier dialog is dismissed first so two pickers never stack; an
                            // exception while building or showing is printed and swallowed,
                            // leaving no dialog and no reply.
                            if (contextObj.mPicSelectDialog != null) {
                                contextObj.mPicSelectDialog.dismiss();
                                contextObj.mPicSelectDialog = null;
                            }
                            contextObj.mPicSelectDialog = contextObj
                                    .createSelectPhotoDialog(activity);
                            contextObj.mPicSelectDialog.show();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    } else if (attach instanceof Fragment) {
                        final Fragment fragment = (Fragment) attach;
                        try {
                            if (contextObj.mPicSelectDialog != null) {
                                contextObj.mPicSelectDialog.dismiss();
                                contextObj.mPicSelectDialog = null;
                            }
                            contextObj.mPicSelectDialog = contextObj.createSelectPhotoDialog(fragment);
                            contextObj.mPicSelectDialog.show();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private Dialog createSelectPhotoDialog(final Activity activity) {
        // Each choice starts the matching activity and then dismisses the dialog; the result comes
        // back through onActivityResult.
        return new PhotoSelectDialog(activity, new PhotoSelectDialog.ActionListener() {
            @Override
            public void onSelectPhoto(PhotoSelectDialog dialog) {
                CrackingYDKHandler.this.selectImage(activity);
                dialog.dismiss();
            }

            @Override
            public void onTakePhoto(PhotoSelectDialog dialog) {
                CrackingYDKHandler.this.takePicture(activity);
                dialog.dismiss();
            }

        });
    }

    private Dialog createSelectPhotoDialog(final Fragment fragment) {
        return new PhotoSelectDialog(fragment.getActivity(), new PhotoSelectDialog.ActionListener() {
            @Override
            public void onSelectPhoto(PhotoSelectDialog dialog) {
                CrackingYDKHandler.this.selectImage(fragment);
                dialog.dismiss();
            }

            @Override
            public void onTakePhoto(PhotoSelectDialog dialog) {
                CrackingYDKHandler.this.takePicture(fragment);
                dialog.dismiss();
            }

        });
    }

    private void selectImage(Activity activity) {
        // ACTION_PICK limited to image MIME types; the chosen content Uri arrives as the data of
        // the result Intent.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*"); // 选择图片
        activity.startActivityForResult(intent, REQUEST_CODE_SELECT_IMAGE);
    }

    private void selectImage(Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*"); // 选择图片
        // Started from the fragment, not its activity, so the result goes to the fragment.
        fragment.startActivityForResult(intent, REQUEST_CODE_SELECT_IMAGE);
    }

    /**
     * Where the camera was asked to write its photo; set by takePicture and read when
     * REQUEST_CODE_TAKE_PICTURE returns, so only the latest capture is tracked.
     */
    private File mFileTemp;


    private void takePicture(Activity activity) {
        // Find the directory for the SD Card using the API
        // *Don't* hardcode "/sdcard"
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Uri uri = null;
        try {
            // A target file is chosen only when external storage is mounted; otherwise a
            // no-SD-card toast is shown and uri stays null.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                mFileTemp = new File(Environment
                        .getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
                uri = Uri.fromFile(mFileTemp);

            } else {
                Toast.makeText(activity, activity.getString(R.string.no_sdcard), Toast.LENGTH_SHORT)
                        .show();
            }
            // EXTRA_OUTPUT asks the camera app to save the image to uri, which is why
            // onActivityResult reads mFileTemp instead of the returned Intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.putExtra("return-data", true);
            activity.startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "cannot take picture", e);
        }
    }


    private void takePicture(Fragment fragment) {
        // Find the directory for the SD Card using the API
        // *Don't* hardcode "/sdcard"
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Uri uri = null;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                mFileTemp = new File(Environment
                        .getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
                uri = Uri.fromFile(mFileTemp);

            } else {
                Toast.makeText(fragment.getActivity(), fragment.getString(R.string.no_sdcard), Toast.LENGTH_SHORT)
                        .show();
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.putExtra("return-data", true);
            fragment.startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "cannot take picture", e);
        }
    }


    private void startCropImage(Activity activity, String imagePath) {
        // The cropper opens on the local file with guidelines on; its result comes back to
        // onActivityResult under the crop case.
        CropImage.activity(Uri.fromFile(new File(imagePath)))
                .setGuidelines(CropImageView.Guidelines.ON).start(activity);
    }

    private void startCropImage(Fragment fragment, String imagePath) {
        // Passing the fragment makes the crop result land in that fragment.
        CropImage.activity(Uri.fromFile(new File(imagePath)))
                .setGuidelines(CropImageView.Guidelines.ON).start(fragment.getActivity(), fragment);
    }

    /**
     * The Uri overloads serve gallery picks, whose result is a content Uri rather than a file
     * path.
     */
    private void startCropImage(Activity activity, Uri uri) {

        CropImage.activity(uri)
                .setGuidelines(CropImageView.Guidelines.ON).start(activity);
    }

    private void startCropImage(Fragment fragment, Uri uri) {

        CropImage.activity(uri).setGuidelines(CropImageView.Guidelines.ON).start(fragment.getActivity(), fragment);
    }

    /**
     * 查看大图
     *
     * @param imageInfo 要查看的图片信息
     */
    @Override
    public boolean previewImage(ImageInfo imageInfo) {
        // The pager opens only when both the current URL and the URL list are present, yet true is
        // returned either way.
        if (imageInfo.getCurrent() != null && imageInfo.getUrls() != null) {
            showImageDetailPager(imageInfo.getCurrent(), imageInfo.getUrls());
        }
        return true;
    }

    private void showImageDetailPager(String current, ArrayList<String> urls) {
        // mAttach.get() is read anew in each test; a View host only logs.
        if (mAttach.get() instanceof android.app.Activity) {
            android.app.Activity activity = ((android.app.Activity) mAttach.get());
            Intent intent = new Intent(activity, ImagePagerActivity.class);
            intent.putExtra("currentUrl", current);
            intent.putStringArrayListExtra("urls", urls);
            activity.startActivity(intent);
            // The pager opens with a fade in and out instead of the default transition.
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (mAttach.get() instanceof android.support.v4.app.Fragment) {
            android.support.v4.app.Fragment fragment = ((android.support.v4.app.Fragment) mAttach.get());
            Activity activity = fragment.getActivity();
            // A fragment detached from its activity opens nothing.
            if (activity == null) {
                return;
            }
            Intent intent = new Intent(fragment.getActivity(), ImagePagerActivity.class);
            intent.putExtra("currentUrl", current);
            intent.putStringArrayListExtra("urls", urls);
            activity.startActivity(intent);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (mAttach.get() instanceof android.view.View) {
            Log.d(TAG, "showImageDetailPager in DictMultiWebView");
        }
    }

    /**
     * 保存图片
     *
     * @param message
     * @param imageUrl 图片URL
     */
    @Override
    public void downloadImage(final Message message, String imageUrl, int length) {
        // A missing URL or message returns at once with no reply at all.
        if (imageUrl == null || message == null) return;

        // The download runs in FileDownloadUtil; success replies with an ok object carrying a
        // localId derived from the saved path, and any error replies with a bare error object.
        FileDownloadUtil.INSTANCE.downloadImage(imageUrl, new FileDownloadUtil.Callback() {
            @Override
            public void onSuccess(@NotNull String localPath) {
                JsonObject obj = JsonUtils.makeOkJsonObject();
                obj.addProperty("localId", YDKUtils.getLocalIdByPath(localPath));

                mYdkManager.response(message, obj);
            }

            @Override
            public void onError(@NotNull Exception e) {
                JsonObject object = JsonUtils.makeErrorJsonObject();
                mYdkManager.response(message, object);
            }
        });
    }

    @Override
    public void uploadImage(final Message message, String localId, int maxDataSize) {
    }

    /**
     * 分享，静默时只保存分享信息
     *
     * @param shareInfo title、description、imgUrl、type、link
     */
    @Override
    public void share(Message message, ShareInfo shareInfo) {
        // Silent shares only store the data for getShareData; visible ones open ShareDialog with
        // the bridge model converted into the app's own ShareInfo. Neither path sends a reply on
        // the message.
        if (shareInfo.isSilence()) {
            mShareInfo = shareInfo;
        } else {
            if (mAttach.get() instanceof Activity) {
                Activity activity = (Activity) mAttach.get();
                ShareDialog.INSTANCE.show(activity,
                        new com.youdao.crackingenglish.model.share.ShareInfo(shareInfo));
            } else if (mAttach.get() instanceof Fragment) {
                Fragment fragment = ((Fragment) mAttach.get());
                FragmentActivity activity = fragment.getActivity();
                if (activity == null) return;
                ShareDialog.INSTANCE.show(activity,
                        new com.youdao.crackingenglish.model.share.ShareInfo(shareInfo));
            } else if (mAttach.get() instanceof android.view.View) {
                Log.d(TAG, "share in DictMultiWebView");
            }
        }
    }

    public ShareInfo getShareData() {
        return mShareInfo;
    }

    /**
     * 获取用户信息
     *
     * @return 用户个人信息
     */
    @Override
    public UserInfo getUserInfo() {
        // Built fresh from the User singleton on each call, so it reflects the login state at that
        // moment, which the REQUEST_LOGIN case relies on.
        CrackingUserInfo userInfo = new CrackingUserInfo();
        User user = User.getInstance();
        userInfo.setLogin(user.isLogin());
        userInfo.setUserName(user.getUsername());
        userInfo.setUserAvatar(user.getPhoto());
        userInfo.setUserId(user.getUserId());
        // The stored millisecond birthday is formatted as year-month-day without zero padding;
        // Calendar months start at 0, hence the +1, so 5 March 2001 becomes "2001-3-5".
        long timestamp = user.getBirthDay();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        userInfo.setBirthday(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
                + c.get(Calendar.DAY_OF_MONTH));
        userInfo.setIntro(user.getDescription());
        userInfo.setSchool(user.getSchool());
        userInfo.setSex(user.getGender().getValue());
        // "mail" is the default, so any account source not listed below, including null, also
        // reports "mail".
        String type = "mail";
        AccountFrom accountFrom = user.getAccountFrom();
        if (accountFrom == AccountFrom.QQ) {
            type = "qq";
        } else if (accountFrom == AccountFrom.URS_PHONE) {
            type = "phone";
        } else if (accountFrom == AccountFrom.URS_TOKEN) {
            type = "mail";
        } else if (accountFrom == AccountFrom.WE_CHAT) {
            type = "weixin";
        } else if (accountFrom == AccountFrom.WEIBO) {
            type = "weibo";
        }
        userInfo.setType(type);
        return userInfo;
    }

    @Override
    public void login(Message message) {
        // Stored so onActivityResult can answer after LoginActivity closes.
        mLoginMessage = message;

        if (mAttach.get() instanceof android.app.Activity) {
            android.app.Activity activity = ((android.app.Activity) mAttach.get());

            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivityForResult(intent, REQUEST_LOGIN);
        } else if (mAttach.get() instanceof android.support.v4.app.Fragment) {
            android.support.v4.app.Fragment fragment = ((android.support.v4.app.Fragment) mAttach.get());
            FragmentActivity activity = fragment.getActivity();
            if (activity == null) {
                return;
            }
            Intent intent = new Intent(fragment.getActivity(), LoginActivity.class);
            // A failure to start from the fragment is swallowed, and the login message then stays
            // unanswered.
            try {
                fragment.startActivityForResult(intent, REQUEST_LOGIN);
            } catch (Exception e) {
            }
        } else if (mAttach.get() instanceof android.view.View) {
            // A View host cannot start an activity for a result, so only a log line is written.
            android.view.View view = ((android.view.View) mAttach.get());
            view.getContext();
            Log.d(TAG, "login in DictMultiWebView");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_LOGIN:
                // The login reply is sent whatever resultCode is, since getUserInfo itself reports
                // whether the user is now logged in.
                if (mLoginMessage != null) {
                    UserInfo userInfo = getUserInfo();
                    if (mYdkManager instanceof CrackingYDKManager) {
                        ((CrackingYDKManager) mYdkManager).responseLogin(mLoginMessage, userInfo);
                        // Only when logged in are the cookies of the bridge's WebView reset
                        // through DictCookieManager; skipped when the WebView is gone.
                        if (User.getInstance().isLogin()) {
                            WebView webView = ((CrackingYDKManager) mYdkManager).getWebView();
                            if (webView != null) {
                                DictCookieManager.getInstance().resetCookie(webView);
                            }
                        }
                    }
                }

                break;

            case REQUEST_CODE_SELECT_IMAGE: {//图库
                // A cancelled or empty gallery result ends the flow without a reply.
                if (resultCode != Activity.RESULT_OK) return;
                if (data == null || data.getData() == null) {
                    return;
                }

                // The picked content Uri goes straight to the cropper, started from whichever host
                // is attached.
                final Uri uri = data.getData();

                Object attach = mAttach.get();
                if (attach instanceof Fragment) {
                    startCropImage((Fragment) attach, uri);

                } else if (attach instanceof Activity) {
                    startCropImage((Activity) attach, uri);

                }
                break;
            }
            case REQUEST_CODE_TAKE_PICTURE: {// 拍照
                if (resultCode != Activity.RESULT_OK) return;
                // mFileTemp is null when storage was not mounted, so there is nothing to crop.
                if (mFileTemp == null) {
                    return;
                }
                Object attach = mAttach.get();
                if (attach instanceof Fragment) {
                    startCropImage((Fragment) attach, mFileTemp.toString());
                } else if (attach instanceof Activity) {
                    startCropImage((Activity) attach, mFileTemp.toString());
                }

                break;
            }
            case 203: // 裁剪结果
                if (resultCode != Activity.RESULT_OK) return;
                if (data == null) return;

                // The crop output is parsed with CropImage.getActivityResult, and only the cropped
                // file's Uri string is sent back, as a one-element list.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);

                if (result == null || result.getUri() == null) {
                    return;
                }

                // A crop without a pending chooseImage request is ignored.
                if (mChooseImageMessage == null) {
                    return;
                }

                //返回给jssdk
                ArrayList<String> ids = new ArrayList<>();
                ids.add(result.getUri().toString());
                // Only a CrackingYDKManager can send this reply, as in the login case; with
                // another manager type the result is dropped.
                if (mYdkManager instanceof CrackingYDKManager) {
                    ((CrackingYDKManager) mYdkManager).responseChooseImage(mChooseImageMessage, ids);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Ajax请求
     *
     * @param ajaxInfo
     */
    @Override
    public void handleAjaxRequest(Message message, AjaxInfo ajaxInfo) {
        // Only async requests whose type is exactly "GET", "POST" or "POST_WITH_IMG" are handled;
        // any other type, a sync request or null info gets no reply.
        if (ajaxInfo != null && ajaxInfo.isAsync()) {
            if ("GET".equals(ajaxInfo.getType())) {
                handleAjaxGet(message, ajaxInfo.getUrl(), ajaxInfo.getData());
            } else if ("POST".equals(ajaxInfo.getType())) {
                handleAjaxPost(message, ajaxInfo.getUrl(), ajaxInfo.getData());
            } else if ("POST_WITH_IMG".equals(ajaxInfo.getType())) {
                handleAjaxPostMultipart(message, ajaxInfo.getUrl(), ajaxInfo.getData());
            }
        }
    }

    /**
     * 提示
     *
     * @param msg 提示信息
     */
    @Override
    public boolean toast(final String msg, String option, final int duration) {
        // With no activity nothing is shown, but true is still returned; otherwise the toast is
        // posted to the main thread.
        final Activity activity = getActivity();

        if (activity != null) {
            AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, msg, duration).show();
                }
            });
        }
        return true;
    }

    /**
     * Null when the reference was cleared, the fragment is detached, or the host is a View.
     */
    public Activity getActivity() {
        Activity activity = null;
        Object attach = mAttach.get();
        if (attach instanceof Activity) {
            activity = (Activity) attach;
        } else if (attach instanceof Fragment) {
            activity = ((Fragment) attach).getActivity();
        }
        return activity;
    }

    /**
     * 数据上报
     *
     * @param log 上报数据
     */
    @Override
    public boolean rLog(String log) {
        if (log != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(log);
                // When a source is set it is added under "source" before the payload goes to
                // Stats.rlog; a failure to add it is ignored.
                if (!TextUtils.isEmpty(mSource)) {
                    try {
                        jsonObject.put("source", mSource);
                    } catch (JSONException e) {

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Stats.rlog(jsonObject);

        }

        return true;
    }

    public void onDestroy() {
        // Dismisses the picker so it does not outlive the screen; the host has to call this on
        // destroy.
        if (mPicSelectDialog != null) {
            mPicSelectDialog.dismiss();
        }
    }

    public void setSource(String source) {
        this.mSource = source;
    }

    public String getSource() {
        return mSource;
    }

    private void handleAjaxGet(Message message, String url, JsonObject arguments) {
        Log.i(TAG, "request url == " + url + "request args == " + arguments);

        // The JSON data object becomes a string map that UrlUtils.getUrl merges into the URL; Gson
        // reads primitive values as strings, so {"page":2} gives page=2.
        Map<String, String> paramMap = mYdkManager.gson().fromJson(arguments,
                new TypeToken<Map<String, String>>() {
                }.getType());
        String privateUrl = UrlUtils.getUrl(url, paramMap);
        Request.Builder builder = new Request.Builder().url(privateUrl);
        handleResponse(OkHttpInstance.INSTANCE.get(), message, builder);
    }

    private void handleAjaxPost(Message message, String url, JsonObject arguments) {
        Request.Builder builder = new Request.Builder().url(url);

        // The data is sent as a URL-encoded form; with null arguments the form is empty but the
        // request still goes out.
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        if (arguments != null) {

            Map<String, String> args = mYdkManager.gson().fromJson(arguments,
                    new TypeToken<Map<String, String>>() {
                    }.getType());
            for (Map.Entry<String, String> entry : args.entrySet()) {
                formBodyBuilder.add(entry.getKey(), entry.getValue());
            }
        }

        builder.post(formBodyBuilder.build());
        handleResponse(OkHttpInstance.INSTANCE.get(), message, builder);
    }

    public void handleAjaxPostMultipart(Message message, String url, JsonObject arguments) {
        // 参数中可能带有cookie，不写入日志
        Log.d(TAG, "request url == " + url);
        // The "cookie" entry becomes the Cookie header and is masked as *** in the log; "images"
        // is an array of objects with imgName and localId, each attached as a JPEG file part named
        // imgName; every other entry becomes a plain text field.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);


        Request.Builder requestBuilder = new Request.Builder();

        if (arguments != null) {

            try {
                Set<Map.Entry<String, JsonElement>> entrySet = arguments.entrySet();

                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    Log.d(TAG, "handleAjaxPostMultipart  key = " + entry.getKey());
                    Log.d(TAG, "handleAjaxPostMultipart  value = "
                            + ("cookie".equals(entry.getKey()) ? "***" : entry.getValue()));
                    if ("cookie".equals(entry.getKey())) {
                        requestBuilder.header("Cookie", entry.getValue().getAsString());
                    } else if ("images".equals(entry.getKey())) {
                        JsonArray images = entry.getValue().getAsJsonArray();
                        int size = images.size();
                        for (int i = 0; i < size; i++) {
                            JsonObject object = images.get(i).getAsJsonObject();
                            String imgName = object.get("imgName").getAsString();
                            String localId = object.get("localId").getAsString();
                            // A localId can carry a scheme prefix, which is cut off to leave a
                            // path for File.
                            if (localId.startsWith("file://")) {
                                localId = localId.substring("file://".length());
                            } else if (localId.startsWith("wx://")) {
                                localId = localId.substring(4);
                            }

                            final File file = new File(localId);
                            // RequestBody.create reads the file only when the request body is
                            // written, so an unreadable file surfaces through onFailure rather
                            // than here.
                            builder.addFormDataPart(imgName, imgName, RequestBody.create(MediaType.parse("image/jpeg"), file));
                        }

                    } else {
                        builder.addFormDataPart(entry.getKey(), entry.getValue().getAsString());
                    }

                }

                RequestBody requestBody = builder.build();
                requestBuilder.url(url).post(requestBody).tag(this)
                        .build();
            } catch (Throwable t) {
                Log.d(TAG, "args error!!!", t);
                handleError(message, new IOException(t));
                return;
            }
        } else {
            // Null arguments are reported as an error and no request is sent.
            handleError(message, new IOException("no arguments"));
            return;
        }

        handleResponse(OkHttpInstance.INSTANCE.get(), message, requestBuilder);
    }


    private void handleResponse(OkHttpClient client, final Message message, Request.Builder builder) {

        // A fresh tag for each call is kept in mRequestTags and attached to the request.
        final int tag = Utils.generateSequence();

        mRequestTags.add(tag);
        builder.tag(tag);

        Call call = client.newCall(builder.build());
        // The call runs asynchronously, and OkHttp invokes both callbacks on its own worker
        // thread, so mYdkManager.response is called off the UI thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.i(TAG, "ajax response fail", e);
                handleError(message, e);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A 2xx body is read as one string and returned under "data" of an ok object; any
                // other status goes to handleError(Message, Response).
                if (response.isSuccessful()) {
                    JsonObject jsonObject = JsonUtils.makeOkJsonObject();
                    String data = response.body().string();
                    jsonObject.addProperty("data", data);

                    mYdkManager.response(message, jsonObject);

                } else {
                    handleError(message, response);

                    Log.i(TAG, "ajax response successful. response = " + response);
                }
            }
        });
    }


    private void handleError(Message message, Response response) {
        int code = response.code();
        //401   403    未经认证/无权限
        if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
            JsonObject object = new JsonObject();
            object.addProperty("code", 43006);
            object.addProperty("errMsg", "Unexpected code " + response);
            mYdkManager.response(message, object);

        } else {
            JsonObject object = new JsonObject();
            object.addProperty("code", 43004);
            object.addProperty("errMsg", "Unexpected code " + response);
            mYdkManager.response(message, object);

        }
    }

    private void handleError(Message message, IOException e) {
        JsonObject object = new JsonObject();
        // Unknown host gives 43007, a socket or connect timeout 43009, and any other IOException
        // 43010; appending "" turns a null message into the text "null".
        if (e instanceof UnknownHostException) {
            object.addProperty("code", 43007);
            object.addProperty("errMsg", e.getMessage() + "");
        } else if (e instanceof SocketTimeoutException || e instanceof ConnectTimeoutException) {
            object.addProperty("code", 43009);
            object.addProperty("errMsg", e.getMessage() + "");
        } else {
            object.addProperty("code", 43010);
            object.addProperty("errMsg", e.getMessage() + "");
        }
        mYdkManager.response(message, object);
    }


    protected Context getContext() {
        Context context = null;
        // Context comes from whichever host is attached; it is null when the reference was cleared
        // or the fragment is detached.
        if (mAttach.get() instanceof android.app.Activity) {
            context = (android.app.Activity) mAttach.get();
        } else if (mAttach.get() instanceof android.support.v4.app.Fragment) {
            context = mAttach.get() == null ? null : ((android.support.v4.app.Fragment) mAttach.get())
                    .getActivity();
        } else if (mAttach.get() instanceof android.view.View) {
            context = ((android.view.View) mAttach.get()).getContext();
        }
        return context;
    }

    private long audioRecordStartTime;

}
