package com.youdao.ydaccount.profile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.youdao.ydaccount.constant.PreferenceConsts;
import com.youdao.ydaccount.internet.LoginException;
import com.youdao.ydaccount.login.YDLoginManager;
import com.youdao.ydaccount.login.YDUserManager;
import com.youdao.ydaccount.utils.LoginPrefUtil;

/**
 * Keeps the profile of the signed-in account under the ACCOUNT_PROFILE preference.
 */
public class YDProfileManager {
    private static YDProfileManager sManager;
    private final Context mContext;

    private YDProfileManager(Context context) {
        mContext = context.getApplicationContext();
        LoginPrefUtil.init(mContext);
    }

    public synchronized static YDProfileManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new YDProfileManager(context);
        }
        return sManager;
    }

    /**
     * Answers later on the main thread, never inside this call, because login callers read their
     * flow state after starting it. Signed in: the profile from the stored account, saved again.
     * Signed out: PROFILE_ERROR.
     */
    public void update(final YDLoginManager.NetworkListener<BaseProfile> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!YDLoginManager.getInstance(mContext).isLogin()) {
                    listener.onError(new LoginException(LoginException.ERROR_CODE.PROFILE_ERROR));
                    return;
                }
                YDUserManager user = YDUserManager.getInstance(mContext);
                BaseProfile profile = new BaseProfile(user.getUserId(), user.getNickname(), user.getImageUrl());
                LoginPrefUtil.putString(PreferenceConsts.ACCOUNT_PROFILE, profile.toString());
                listener.onSuccess(profile);
            }
        });
    }

    public void clear() {
        LoginPrefUtil.putString(PreferenceConsts.ACCOUNT_PROFILE, null);
    }
}
