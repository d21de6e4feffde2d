package com.youdao.crackingenglish.model.lesson;

/**
 * The user's test after its score was saved.
 */
public class UpdateTestScoreResponse {
    private String testId;
    private int lastScore;
    private int maxScore;

    public String getTestId() {
        return testId;
    }

    public int getLastScore() {
        return lastScore;
    }

    public int getMaxScore() {
        return maxScore;
    }
}
