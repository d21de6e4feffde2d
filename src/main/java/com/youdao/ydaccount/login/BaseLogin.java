/*
 * Base for login strategies: subclasses implement login, while the activity-result and logout
 * hooks default to doing nothing.
 */
package com.youdao.ydaccount.login;

import android.app.Activity;
import android.content.Intent;

public abstract class BaseLogin {
    public abstract void login(Activity activity);

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void logout() {
    }
}
