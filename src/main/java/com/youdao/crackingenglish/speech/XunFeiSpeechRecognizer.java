/*
 * Wraps an iFlytek SpeechRecognizer as a lazily created singleton that forwards SDK callbacks to
 * one SpeechRecognizerListener at a time. start cancels any running session, stores the listener
 * and begins listening. The SDK callback object parses each JSON result into text, accumulates the
 * pieces and reports the text so far, then drops the listener after the last result or an error.
 * During speech, a Runnable on mainHandler pushes the latest volume fraction every VOLUME_INTERVAL
 * ms. release destroys the recognizer, and start or setLanguage creates a fresh one with default
 * parameters.
 */
package com.youdao.crackingenglish.speech;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.youdao.crackingenglish.CrackingApplication;
import com.youdao.crackingenglish.common.constant.Consts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 语音识别 本地 简单封装, 帮助处理声音大小, 识别成功等回调
 */
public class XunFeiSpeechRecognizer {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile XunFeiSpeechRecognizer instance = null;

    private SpeechRecognizerListener speechRecognizerListener;

    private SpeechRecognizer speechRecognizer;

    private String language;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the singleton.
     */
    private Handler mainHandler = new Handler();

    /**
     * Written by the SDK volume callback and read by volumePoller, in the range 0 to 1 for
     * non-negative levels.
     */
    private float volumePercent = 0f;

    /**
     * Reschedules itself only while a listener is set, so clearing the listener also ends polling
     * at the next tick.
     */
    private Runnable volumePoller = new Runnable() {
        @Override
        public void run() {
            if (speechRecognizerListener != null) {
                speechRecognizerListener.onVolumeChanged(volumePercent);
                mainHandler.postDelayed(volumePoller, SpeechConfiguration.VOLUME_INTERVAL);
            }
        }
    };

    /**
     * 回调接口
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        // Text pieces from one session, joined on every onResult and cleared when speech begins.
        private List<String> speechResults = new ArrayList<>();

        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
            // Maps the SDK level to a fraction with 30 as full scale. For example, i=10 gives
            // 15/30=0.5. When i*1.5 exceeds 30, the level stays at full scale.
            float volume = i * 1.5f;
            if (volume > 30) {
                volumePercent = 1f;
            } else {
                volumePercent = volume / 30f;
            }
        }

        @Override
        public void onBeginOfSpeech() {
            // Clearing here keeps text from a previous session out of the new result.
            speechResults.clear();
            if (null != speechRecognizerListener) {
                speechRecognizerListener.onStartedRecording();
            }
            startVolumePoll();
        }

        @Override
        public void onEndOfSpeech() {
            if (null != speechRecognizerListener) {
                speechRecognizerListener.onFinishedRecording();
            }
            stopVolumePoll();
        }

        // Each call appends the parsed piece and reports the whole text so far: pieces "Hello"
        // then " world" are reported as "Hello", then "Hello world". A null result still
        // re-reports the accumulated text.
        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            if (recognizerResult != null) {
                speechResults.add(parseIatResult(recognizerResult.getResultString()));
            }
            StringBuilder sb = new StringBuilder();
            for (String text : speechResults) {
                sb.append(text);
            }
            String result = sb.toString();
            Timber.d("result = " + result + ",isLast = " + isLast);
            if (null != speechRecognizerListener) {
                speechRecognizerListener.onSuccess(result, isLast);
            }
            if (isLast) {
                if (!TextUtils.isEmpty(result)) {
                    uploadVoiceLog(result);
                }
                // Dropping the listener after the final result ends delivery for this session and
                // stops the volume poller on its next run.
                speechRecognizerListener = null;
            }
        }

        @Override
        public void onError(SpeechError speechError) {
            if (null != speechRecognizerListener) {
                speechRecognizerListener.onError(speechError);
                // An error ends the session for this listener, just as a final result does.
                speechRecognizerListener = null;
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {
        }
    };

    /**
     * The app id must be registered through SpeechUtility before ensureRecognizer creates the
     * recognizer.
     */
    XunFeiSpeechRecognizer() {
        SpeechUtility.createUtility(CrackingApplication.Companion.getInstance(), "appid=" + SpeechConfiguration.XUNFEI_APP_ID);
        ensureRecognizer();
    }

    public static XunFeiSpeechRecognizer getInstance() {
        if (instance == null) {
            synchronized (XunFeiSpeechRecognizer.class) {
                if (instance == null) {
                    instance = new XunFeiSpeechRecognizer();
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing if a recognizer exists. Otherwise it creates one and applies the default
     * parameters, so values set earlier through the setters are lost after release.
     */
    private void ensureRecognizer() {
        if (speechRecognizer != null) {
            return;
        }

        speechRecognizer = SpeechRecognizer.createRecognizer(CrackingApplication.Companion.getInstance(), null);
        // 设置参数
        speechRecognizer.setParameter("params", null);
        speechRecognizer.setParameter("engine_type", "cloud");
        speechRecognizer.setParameter("result_type", "json");

        // vad_bos and vad_eos start from the same Consts defaults that setVadBos and setVadEos
        // fall back to.
        speechRecognizer.setParameter("vad_bos", String.valueOf(Consts.INSTANCE.getDEFAULT_RECORD_SILENCE_TIME()));

        speechRecognizer.setParameter("vad_eos", String.valueOf(Consts.INSTANCE.getDEFAULT_RECORD_WAIT_TIME()));

        // 设置标点符号,默认：1（有标点）
        speechRecognizer.setParameter("asr_ptt", "1");

        // 设置音频保存路径，保存音频格式支持，wav格式
        speechRecognizer.setParameter("audio_format", "wav");
        speechRecognizer.setParameter("asr_audio_path", SpeechConfiguration.VOICE_TEMP_FILE);
        setLanguage(SpeechConfiguration.LANGUAGE_ENGLISH);
    }

    /**
     * 设置是否需要标点, 录音结果里加上逗号, 句号什么的
     * @param ptt 是否需要标点
     */
    public void setPunctuation(boolean ptt) {
        // Needs an existing recognizer. Unlike start and setLanguage, it does not call
        // ensureRecognizer.
        speechRecognizer.setParameter("asr_ptt", ptt ? "1" : "0");
    }

    /**
     * 设置机器需要识别的语言
     * @param language 语言, 如 en_us / zh_cn
     */
    public void setLanguage(String language) {
        ensureRecognizer();
        speechRecognizer.setParameter("language", language);
    }


    /**
     * 开始录音, 语音识别
     */
    public void start(SpeechRecognizerListener listener) {
        ensureRecognizer();
        // Cancels any running session and clears the old listener before the new one is stored.
        stop();
        speechRecognizerListener = listener;
        speechRecognizer.startListening(mRecognizerListener);
    }

    /**
     * 取消当前识别并清除回调
     */
    public void stop() {
        // Discards the session's results, while stopListening ends recording but still lets
        // results arrive.
        if (null != speechRecognizer) {
            speechRecognizer.cancel();
        }
        speechRecognizerListener = null;
    }

    /**
     * 停止录音, 等待识别结果
     */
    public void stopListening() {
        if (null != speechRecognizer) {
            speechRecognizer.stopListening();
        }
    }

    /**
     * After this, only start or setLanguage recreate the recognizer. The other setters expect it
     * to exist.
     */
    public void release() {
        if (null != speechRecognizer) {
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
        speechRecognizerListener = null;
    }

    /**
     * 设置发音的有效起始时间
     * @param bos 毫秒, 不大于 DEFAULT_TIME 时用默认值
     */
    public void setVadBos(long bos) {
        // -1 or lower selects the Consts default, while 0 is passed through as "0".
        if (bos <= SpeechConfiguration.DEFAULT_TIME) {
            speechRecognizer.setParameter("vad_bos", String.valueOf(Consts.INSTANCE.getDEFAULT_RECORD_SILENCE_TIME()));
        } else {
            speechRecognizer.setParameter("vad_bos", String.valueOf(bos));
        }
    }

    /**
     * 设置说完的时间
     * @param eos 毫秒, 不大于 DEFAULT_TIME 时用默认值
     */
    public void setVadEos(long eos) {
        // Same sentinel rule as setVadBos: a value at or below -1 sends the default wait time.
        if (eos <= SpeechConfiguration.DEFAULT_TIME) {
            speechRecognizer.setParameter("vad_eos", String.valueOf(Consts.INSTANCE.getDEFAULT_RECORD_WAIT_TIME()));
        } else {
            speechRecognizer.setParameter("vad_eos", String.valueOf(eos));
        }
    }

    /**
     * 开始录音声音波动变化的轮询
     */
    private void startVolumePoll() {
        // Calling run directly sends the first volume report at once and schedules the next ones.
        // If no listener is set, nothing is scheduled.
        volumePoller.run();
    }

    /**
     * 录音声音波动变化轮询结束
     */
    private void stopVolumePoll() {
        // Removes the pending post so no volume reports follow the end of speech.
        mainHandler.removeCallbacks(volumePoller);
    }

    /**
     * 录音结果转字符串
     * @param json 识别结果 json
     * @return 拼接后的文字
     */
    public static String parseIatResult(String json) {
        // Concatenates the first candidate "w" of each "cw" array under "ws", e.g. ws
        // [{cw:[{w:"Hi"}]},{cw:[{w:"!"}]}] gives "Hi!". On any parse error it returns whatever
        // text was gathered before the error, possibly an empty string.
        StringBuilder ret = new StringBuilder();
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray wsArray = obj.getJSONArray("ws");
            for (int i = 0; i < wsArray.length(); i++) {
                JSONArray wordArray = wsArray.getJSONObject(i).getJSONArray("cw");
                JSONObject wordObj = wordArray.getJSONObject(0);
                ret.append(wordObj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    private void uploadVoiceLog(String result) {
    }
}
