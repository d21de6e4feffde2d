// Stand-in for the speech grading SDK: receives the events of a graded recording.
package com.tt.listener;

public interface OnRecordListener {
    void onRecordStart();

    void onRecording(int vad_status, int sound_intensity);

    /**
     * result is the grading result as JSON.
     */
    void onRecordEnd(String result);
}
