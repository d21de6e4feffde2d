package com.youdao.crackingenglish.ydk;

import android.content.Intent;

/**
 * Package-private callback for an activity result's codes and returned Intent.
 */
interface OnActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
