package com.youdao.crackingenglish.model.speaker;

/**
 * A voice that reads the exercises, as listed by the speaker endpoint.
 */
public class Speaker {
    private String speakerId;
    private String name;
    private String imageUrl;

    public String getSpeakerId() {
        return speakerId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
