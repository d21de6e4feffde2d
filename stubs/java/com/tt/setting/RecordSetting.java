// Stand-in for the speech grading SDK: what a recording is graded against (core type and reference text) and what the result holds.
package com.tt.setting;

public class RecordSetting {
    private final String coreType;
    private final String refText;
    private boolean needAttachAudioUrlInResult;
    private boolean needSoundIntensity;

    public RecordSetting(String coreType, String refText) {
        this.coreType = coreType;
        this.refText = refText;
    }

    public String getCoreType() {
        return coreType;
    }

    public String getRefText() {
        return refText;
    }

    public boolean isNeedAttachAudioUrlInResult() {
        return needAttachAudioUrlInResult;
    }

    public void setNeedAttachAudioUrlInResult(boolean needAttachAudioUrlInResult) {
        this.needAttachAudioUrlInResult = needAttachAudioUrlInResult;
    }

    public boolean isNeedSoundIntensity() {
        return needSoundIntensity;
    }

    public void setNeedSoundIntensity(boolean needSoundIntensity) {
        this.needSoundIntensity = needSoundIntensity;
    }
}
