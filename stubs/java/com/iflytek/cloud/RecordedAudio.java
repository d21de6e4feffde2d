// Stand-in for the iFlytek speech SDK, also used by the speech grading stand-in (com.tt): writes the "recorded" audio of a session (16-bit mono PCM, a soft tone while the learner speaks).
package com.iflytek.cloud;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class RecordedAudio {
    static final int SAMPLE_RATE = 16000;
    private static final double TONE_HZ = 220;
    private static final double AMPLITUDE = 3000;

    private RecordedAudio() {
    }

    /**
     * Writes speakingMillis of audio, as a WAV file or, with wavHeader false, as raw PCM.
     */
    public static void write(File file, long speakingMillis, boolean wavHeader) throws IOException {
        int samples = (int) (SAMPLE_RATE * speakingMillis / 1000);
        int dataBytes = samples * 2;
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] bytes = new byte[(wavHeader ? 44 : 0) + dataBytes];
            int at = 0;
            if (wavHeader) {
                at = putAscii(bytes, at, "RIFF");
                at = putInt(bytes, at, 36 + dataBytes);
                at = putAscii(bytes, at, "WAVE");
                at = putAscii(bytes, at, "fmt ");
                at = putInt(bytes, at, 16);
                at = putShort(bytes, at, 1);
                at = putShort(bytes, at, 1);
                at = putInt(bytes, at, SAMPLE_RATE);
                at = putInt(bytes, at, SAMPLE_RATE * 2);
                at = putShort(bytes, at, 2);
                at = putShort(bytes, at, 16);
                at = putAscii(bytes, at, "data");
                at = putInt(bytes, at, dataBytes);
            }
            // Every sample comes from a fixed 220 Hz sine rather than a microphone, so the saved
            // file holds a tone as long as the simulated speech, not the learner's voice as the
            // SDK records it.
            for (int i = 0; i < samples; i++) {
                at = putShort(bytes, at, (int) (AMPLITUDE * Math.sin(2 * Math.PI * TONE_HZ * i / SAMPLE_RATE)));
            }
            out.write(bytes);
        }
    }

    private static int putAscii(byte[] bytes, int at, String text) {
        for (int i = 0; i < text.length(); i++) {
            bytes[at++] = (byte) text.charAt(i);
        }
        return at;
    }

    private static int putInt(byte[] bytes, int at, int value) {
        at = putShort(bytes, at, value);
        return putShort(bytes, at, value >> 16);
    }

    private static int putShort(byte[] bytes, int at, int value) {
        bytes[at++] = (byte) value;
        bytes[at++] = (byte) (value >> 8);
        return at;
    }
}
