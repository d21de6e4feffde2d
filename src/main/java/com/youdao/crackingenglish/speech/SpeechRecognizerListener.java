package com.youdao.crackingenglish.speech;

import com.iflytek.cloud.SpeechError;

/**
 * 机器语音识别的监听接口
 */
public interface SpeechRecognizerListener {

    /**
     * 开始录音
     */
    void onStartedRecording();

    /**
     * 停止录音
     */
    void onFinishedRecording();

    /**
     * 语音改变的回调
     * @param factor 音量比例
     */
    void onVolumeChanged(float factor);

    /**
     * 语音识别成功
     * @param result 语音转成文字的结果
     * @param isLast 是否是最后一次结果
     */
    void onSuccess(String result, boolean isLast);

    /**
     * 语音识别失败回调
     * @param error 语音识别 error 类
     */
    void onError(SpeechError error);

}
