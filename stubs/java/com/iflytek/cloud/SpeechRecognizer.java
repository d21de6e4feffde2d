// Stand-in for the iFlytek speech SDK: recognizes what the learner "says", taken from the system property speech.said instead of a microphone.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeechRecognizer {
    private static final String TAG = "SpeechRecognizer";
    /**
     * Error code of a session in which nothing was said.
     */
    private static final int ERROR_NO_SPEECH = 10118;
    /**
     * Time the learner takes to say one word.
     */
    private static final long MILLIS_PER_WORD = 400;
    private static final long VOLUME_INTERVAL_MILLIS = 100;
    /**
     * Silence (ms) before any speech, and after the speech, that ends a session when vad_bos and
     * vad_eos are not set.
     */
    private static final long DEFAULT_VAD_BOS = 5000;
    private static final long DEFAULT_VAD_EOS = 1800;
    private static final Pattern TOKEN = Pattern.compile("\\s*(?:[\\p{L}\\p{N}']+|\\S)");
    private static final Pattern WORD = Pattern.compile(".*[\\p{L}\\p{N}].*");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private Session session;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        // The InitListener is never called in this stub, unlike the SDK, which reports through
        // onInit when the recognizer is ready.
        return new SpeechRecognizer();
    }

    /**
     * Key "params" with a null value clears all parameters.
     */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key)) {
            if (value == null) {
                params.clear();
            }
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener listener) {
        cancel();
        // The words come from the system property speech.said rather than the microphone the SDK
        // listens to; when the property is unset, nothing counts as said and the session ends with
        // error 10118 after vad_bos.
        session = new Session(listener, System.getProperty("speech.said", ""));
        session.begin();
        return 0;
    }

    /**
     * Ends the speech now; the result follows.
     */
    public void stopListening() {
        if (session != null) {
            session.end();
        }
    }

    /**
     * Ends the session without a result.
     */
    public void cancel() {
        if (session != null) {
            session.close();
            session = null;
        }
    }

    public boolean destroy() {
        cancel();
        return true;
    }

    private long longParam(String key, long defaultValue) {
        try {
            return Long.parseLong(params.get(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The recognized pieces, joined they give the said text: words and punctuation marks, each
     * with the space before it (marks dropped when asr_ptt is "0").
     */
    private List<String> recognize(String said) {
        String text = said.trim().replaceAll("\\s+", " ");
        if ("0".equals(params.get("asr_ptt"))) {
            text = text.replaceAll("[\\p{P}&&[^']]", "").replaceAll("\\s+", " ").trim();
        }
        List<String> pieces = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(text);
        while (matcher.find()) {
            pieces.add(matcher.group());
        }
        return pieces;
    }

    private static String resultJson(List<String> pieces) {
        try {
            JSONArray ws = new JSONArray();
            for (String piece : pieces) {
                JSONObject candidate = new JSONObject().put("sc", 0).put("w", piece);
                ws.put(new JSONObject().put("bg", 0).put("cw", new JSONArray().put(candidate)));
            }
            return new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0).put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private class Session {
        private final RecognizerListener listener;
        private final List<String> pieces;
        private final long speakingMillis;
        private boolean open = true;
        private boolean ended;
        private int ticks;

        private final Runnable volumeTick = new Runnable() {
            @Override
            public void run() {
                if (!open || ended) {
                    return;
                }
                boolean speaking = ticks * VOLUME_INTERVAL_MILLIS < speakingMillis;
                // The volume follows a fixed pattern (10 to 24 while speaking, then 0) and the
                // data is always empty, whereas the SDK passes the measured volume and the audio
                // buffer.
                listener.onVolumeChanged(speaking ? 10 + (ticks * 7) % 15 : 0, new byte[0]);
                ticks++;
                handler.postDelayed(this, VOLUME_INTERVAL_MILLIS);
            }
        };

        private final Runnable autoEnd = new Runnable() {
            @Override
            public void run() {
                end();
            }
        };

        Session(RecognizerListener listener, String said) {
            this.listener = listener;
            this.pieces = recognize(said);
            int words = 0;
            for (String piece : pieces) {
                if (WORD.matcher(piece).matches()) {
                    words++;
                }
            }
            this.speakingMillis = words * MILLIS_PER_WORD;
        }

        void begin() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (open) {
                        listener.onBeginOfSpeech();
                        volumeTick.run();
                    }
                }
            });
            // voice activity detection: silence after the speech, or before any, ends the session
            long endAfter = speakingMillis > 0
                    ? speakingMillis + longParam("vad_eos", DEFAULT_VAD_EOS)
                    : longParam("vad_bos", DEFAULT_VAD_BOS);
            handler.postDelayed(autoEnd, endAfter);
        }

        void end() {
            if (!open || ended) {
                return;
            }
            ended = true;
            handler.removeCallbacks(volumeTick);
            handler.removeCallbacks(autoEnd);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!open) {
                        return;
                    }
                    open = false;
                    if (session == Session.this) {
                        session = null;
                    }
                    listener.onEndOfSpeech();
                    saveAudio();
                    if (speakingMillis == 0) {
                        listener.onError(new SpeechError(ERROR_NO_SPEECH, "no speech was heard"));
                    } else {
                        // The whole text arrives as one final result with every score 0, whereas
                        // the SDK may send several partial results first.
                        listener.onResult(new RecognizerResult(resultJson(pieces)), true);
                    }
                }
            });
        }

        void close() {
            open = false;
            handler.removeCallbacks(volumeTick);
            handler.removeCallbacks(autoEnd);
        }

        private void saveAudio() {
            String path = params.get("asr_audio_path");
            if (path == null) {
                return;
            }
            try {
                RecordedAudio.write(new File(path), speakingMillis, !"pcm".equals(params.get("audio_format")));
            } catch (IOException e) {
                Log.w(TAG, "cannot save the audio to " + path, e);
            }
        }
    }
}
