// Stand-in for the speech grading SDK: records what the learner "says", taken from the system property speech.said instead of a microphone, and grades each word of the reference text against it.
package com.tt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.iflytek.cloud.RecordedAudio;
import com.tt.listener.OnRecordListener;
import com.tt.setting.RecordSetting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SkEgnManager {
    private static final String TAG = "SkEgnManager";
    /**
     * Time the learner takes to say one word.
     */
    private static final long MILLIS_PER_WORD = 400;
    private static final long TICK_MILLIS = 100;
    /**
     * A recording stops by itself after this long; callers normally stop it once it falls silent.
     */
    private static final long MAX_RECORD_MILLIS = 60000;
    /**
     * Score of a reference word that was said, and of one that was not.
     */
    private static final int SAID_SCORE = 90;
    private static final int MISSED_SCORE = 30;

    private static SkEgnManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Recording recording;

    private SkEgnManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SkEgnManager getInstance(Context context) {
        if (instance == null) {
            instance = new SkEgnManager(context);
        }
        return instance;
    }

    /**
     * Starts a recording (a running one is dropped without a result); the listener is called on
     * the main thread.
     */
    public void startRecord(RecordSetting setting, OnRecordListener listener) {
        if (recording != null) {
            recording.close();
        }
        recording = new Recording(setting, listener, System.getProperty("speech.said", ""));
        recording.start();
    }

    /**
     * Stops the recording; its grading result follows in onRecordEnd.
     */
    public void stopRecord() {
        if (recording != null) {
            recording.stop();
        }
    }

    /**
     * The words of a text, without the punctuation around them.
     */
    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String part : text.trim().split("\\s+")) {
            String word = part.replaceAll("^[^\\p{L}\\p{N}]+|[^\\p{L}\\p{N}]+$", "");
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    /**
     * Scores each reference word by whether it was said (each said word counts once), overall as
     * their mean, fluency as the share of matched words among the longer of the two texts.
     */
    private static String grade(RecordSetting setting, String said, String audioPath) {
        List<String> refWords = words(setting.getRefText() == null ? "" : setting.getRefText());
        List<String> saidWords = words(said);
        Map<String, Integer> unmatched = new HashMap<>();
        for (String word : saidWords) {
            String key = word.toLowerCase(Locale.ROOT);
            Integer count = unmatched.get(key);
            unmatched.put(key, count == null ? 1 : count + 1);
        }
        try {
            JSONArray wordResults = new JSONArray();
            int total = 0;
            int matched = 0;
            for (String word : refWords) {
                String key = word.toLowerCase(Locale.ROOT);
                Integer count = unmatched.get(key);
                int score = MISSED_SCORE;
                if (count != null && count > 0) {
                    unmatched.put(key, count - 1);
                    matched++;
                    score = SAID_SCORE;
                }
                total += score;
                wordResults.put(new JSONObject()
                        .put("word", word)
                        .put("scores", new JSONObject().put("overall", score).put("pronunciation", score)));
            }
            int overall = refWords.isEmpty() ? 0 : Math.round((float) total / refWords.size());
            int longer = Math.max(refWords.size(), saidWords.size());
            int fluency = longer == 0 ? 0 : Math.round(100f * matched / longer);
            JSONObject result = new JSONObject()
                    .put("overall", overall)
                    .put("pronunciation", overall)
                    .put("fluency", fluency)
                    .put("words", wordResults);
            JSONObject json = new JSONObject()
                    .put("errId", 0)
                    .put("coreType", setting.getCoreType())
                    .put("refText", setting.getRefText())
                    .put("result", result);
            if (setting.isNeedAttachAudioUrlInResult() && audioPath != null) {
                json.put("audioUrl", audioPath);
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private class Recording {
        private final RecordSetting setting;
        private final OnRecordListener listener;
        private final String said;
        private final long speakingMillis;
        private boolean open = true;
        private boolean stopped;
        private int ticks;

        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (!open || stopped) {
                    return;
                }
                boolean speaking = ticks * TICK_MILLIS < speakingMillis;
                int intensity = speaking && setting.isNeedSoundIntensity() ? 20 + (ticks * 7) % 30 : 0;
                listener.onRecording(speaking ? 1 : 0, intensity);
                ticks++;
                handler.postDelayed(this, TICK_MILLIS);
            }
        };

        private final Runnable autoStop = new Runnable() {
            @Override
            public void run() {
                stop();
            }
        };

        Recording(RecordSetting setting, OnRecordListener listener, String said) {
            this.setting = setting;
            this.listener = listener;
            this.said = said;
            this.speakingMillis = words(said).size() * MILLIS_PER_WORD;
        }

        void start() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (open) {
                        listener.onRecordStart();
                        handler.postDelayed(tick, TICK_MILLIS);
                    }
                }
            });
            handler.postDelayed(autoStop, MAX_RECORD_MILLIS);
        }

        void stop() {
            if (!open || stopped) {
                return;
            }
            stopped = true;
            handler.removeCallbacks(tick);
            handler.removeCallbacks(autoStop);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!open) {
                        return;
                    }
                    open = false;
                    if (recording == Recording.this) {
                        recording = null;
                    }
                    listener.onRecordEnd(grade(setting, said, saveAudio()));
                }
            });
        }

        void close() {
            open = false;
            handler.removeCallbacks(tick);
            handler.removeCallbacks(autoStop);
        }

        /**
         * Returns the path of the recording's file, or null if it could not be written.
         */
        private String saveAudio() {
            File file = new File(new File(context.getFilesDir(), "record"), System.currentTimeMillis() + ".wav");
            try {
                RecordedAudio.write(file, speakingMillis, true);
            } catch (IOException e) {
                Log.w(TAG, "cannot save the recording to " + file, e);
                return null;
            }
            STRecorder.getInstance().setPath(file.getPath());
            return file.getPath();
        }
    }
}
