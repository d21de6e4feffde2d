// Stand-in for the speech grading SDK: the recorder; path is the file of the last recording.
package com.tt;

public class STRecorder {
    private static final STRecorder INSTANCE = new STRecorder();

    private String path;

    private STRecorder() {
    }

    public static STRecorder getInstance() {
        return INSTANCE;
    }

    void setPath(String path) {
        this.path = path;
    }
}
