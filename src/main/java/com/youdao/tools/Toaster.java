/*
 * Shows short or long Android toasts from literal text, from a string resource, or from two pieces
 * joined with no separator. Each call builds and shows a new Toast with the caller's Context.
 */
package com.youdao.tools;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class Toaster {

    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Null or empty text shows nothing; the other String overloads make no such check.
     */
    public static void showMsg(Context context, String message) {
        if(TextUtils.isEmpty(message)){
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMsgShort(Context context, int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMsgLong(Context context, int message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showMsgShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMsgLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Resolves both resource ids through the Context and joins them directly, so "Saved" and "!"
     * display "Saved!".
     */
    public static void showMsgLong(Context context, int resID,int resID1) {
        Toast.makeText(context, context.getString(resID)+context.getString(resID1), Toast.LENGTH_LONG).show();
    }

    public static void showMsgShort(Context context, int resID,int resID1) {
        Toast.makeText(context, context.getString(resID)+context.getString(resID1), Toast.LENGTH_SHORT).show();
    }

    /**
     * The resolved resource text comes first, then str1 as given.
     */
    public static void showMsgLong(Context context, int resID,String str1) {
        Toast.makeText(context, context.getString(resID)+str1, Toast.LENGTH_LONG).show();
    }


}
