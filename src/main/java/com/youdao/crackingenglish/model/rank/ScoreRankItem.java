package com.youdao.crackingenglish.model.rank;

/**
 * One place of the accumulated score ranking.
 */
public class ScoreRankItem {
    private int rank;
    private String userId;
    private String username;
    private String photo;
    private int score;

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

    public int getScore() {
        return score;
    }
}
