/*
 * Probes whether audio can really be recorded by opening an 8 kHz mono 16-bit AudioRecord,
 * starting it, and reading one 640-byte chunk. Permission counts as granted only when that read
 * returns data. Each exit path releases the recorder so the microphone is not held.
 */
package com.youdao.crackingenglish.common.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import timber.log.Timber;

public class RecordPermissionChecker {

    public static boolean hasRecordPermission() {
        final int SAMPLE_RATE_IN_HZ = 8000;
        final int NUM_BYTES_PER_ASYNC = 640;
        int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        byte[] mAsyncBufferVal = new byte[NUM_BYTES_PER_ASYNC];

        AudioRecord recorder = null;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
                    SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    BUFFER_SIZE);
            recorder.startRecording();
        } catch (Exception e) {
            if (recorder != null) {
                recorder.release();
            }
            return false;
        }

        // startRecording can return without throwing yet leave the recorder stopped, so the state
        // is checked before reading.
        if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            recorder.stop();
            recorder.release();
            return false;
        }

        int numReadByte = recorder.read(mAsyncBufferVal, 0, NUM_BYTES_PER_ASYNC);

        // Both zero and a negative error code from read count as no permission.
        if (0 >= numReadByte) {
            recorder.stop();
            recorder.release();
            Timber.e("没有获取到录音数据，无录音权限");
            return false;
        } else {
            recorder.stop();
            recorder.release();
            return true;
        }
    }
}
