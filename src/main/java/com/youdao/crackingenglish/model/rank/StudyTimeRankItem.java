package com.youdao.crackingenglish.model.rank;

/**
 * One place of a study time ranking. time is in seconds.
 */
public class StudyTimeRankItem {
    private int rank;
    private String userId;
    private String username;
    private String photo;
    private long time;

    public int getRank() {
        return rank;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getPhoto() {
        return photo;
    }

    public long getTime() {
        return time;
    }
}
