/*
 * Constants for speech recognition: the temporary wav path under the app root directory, language
 * codes, the volume polling interval, and the -1 sentinel at or below which VAD timeouts use
 * defaults.
 */
package com.youdao.crackingenglish.speech;

import com.youdao.crackingenglish.common.constant.FileConsts;

public class SpeechConfiguration {
    public static final String VOICE_TEMP_FILE =
            FileConsts.INSTANCE.rootDir() + "/iat.wav";
    public static final long DEFAULT_TIME = -1;
    public static final String LANGUAGE_ENGLISH = "en_us";
    public static final String LANGUAGE_CHINESE = "zh_cn";
    /**
     * 音量轮询间隔(毫秒)
     */
    public static final long VOLUME_INTERVAL = 50;

    /**
     * 讯飞语音识别的 APP ID
     */
    public static final String XUNFEI_APP_ID = "YOUR_XUNFEI_APP_ID";
}
