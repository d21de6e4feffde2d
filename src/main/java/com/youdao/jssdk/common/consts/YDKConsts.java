/*
 * Compile-time constants shared by the SDK: a debug switch, three toast position keywords and the
 * names of page-side script functions that native code calls.
 */
package com.youdao.jssdk.common.consts;

/**
 * 有道词典api常量
 */
public class YDKConsts {

    /**
     * 是否开启调试模式
     */
    public final static boolean IS_DEBUG_MODE = true;

    /**
     * toast show位置
     */
    public final static String TOAST_TOP = "top";
    public final static String TOAST_MIDDLE = "middle";
    public final static String TOAST_BOTTOM = "bottom";


    /**
     * ===================================================
     * 从java调用js的方法名
     * ===================================================
     */

    public final static String ON_ORIENTATION_CHANGE = "onOrientationChange";
    public final static String SET_SEARCH_RESULT_DATA = "setSearchResultData";
    public final static String ON_NET_STATUS_CHANGE = "onNetStatusChange";
    public final static String ON_VOICE_RECORD_END = "onVoiceRecordEnd";
    public final static String ON_VOICE_PLAY_PROGRESS = "onVoicePlayProgress";
    public final static String ON_VOICE_PLAY_END = "onVoicePlayEnd";
    public final static String ON_REPLY = "onReply";
    public final static String GOTO_HOT_REPLIES = "goToHotReplies";
    /**
     * The constant name and its value differ here: the string sent to the page is "showUCAction",
     * so search for that value when tracing the call in page script.
     */
    public final static String ON_UC_ACTION = "showUCAction";
}
