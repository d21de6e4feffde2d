/*
 * Holds a user's accumulated study statistics: exercise and score totals, star and item counts,
 * time spent, punch-in day counts and two long timestamps. Like the per-day record it is a plain
 * getter/setter holder, and it keeps no relation between fields, such as the average and the
 * total, in step.
 */
package com.youdao.crackingenglish.model.user;

public class UserStat {
    /**
     * An opaque string identifying the user the statistics belong to.
     */
    private String userId;
    private int exerciseCount;
    private int totalScore;
    /**
     * Not computed from totalScore and exerciseCount; it holds whatever value was last set.
     */
    private int averageScore;
    private int star;
    private int knowledgeCount;
    private int wordCount;
    /**
     * Durations in whole seconds, as the names state, stored as int, so very large totals can
     * overflow when callers add to them.
     */
    private int studySecond;
    private int recordSecond;
    /**
     * Two separate counts. Nothing here keeps continuePunchDay at or below punchDay or resets
     * either one.
     */
    private int punchDay;
    private int continuePunchDay;
    /**
     * Plain long values whose unit is not fixed here. lastPunchTime and lastUpdateTime are updated
     * independently.
     */
    private long lastPunchTime;
    private long lastUpdateTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getExerciseCount() {
        return exerciseCount;
    }

    public void setExerciseCount(int exerciseCount) {
        this.exerciseCount = exerciseCount;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public int getAverageScore() {
        return averageScore;
    }

    public void setAverageScore(int averageScore) {
        this.averageScore = averageScore;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getKnowledgeCount() {
        return knowledgeCount;
    }

    public void setKnowledgeCount(int knowledgeCount) {
        this.knowledgeCount = knowledgeCount;
    }

    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }

    public int getStudySecond() {
        return studySecond;
    }

    public void setStudySecond(int studySecond) {
        this.studySecond = studySecond;
    }

    public int getRecordSecond() {
        return recordSecond;
    }

    public void setRecordSecond(int recordSecond) {
        this.recordSecond = recordSecond;
    }

    public int getPunchDay() {
        return punchDay;
    }

    public void setPunchDay(int punchDay) {
        this.punchDay = punchDay;
    }

    public int getContinuePunchDay() {
        return continuePunchDay;
    }

    public void setContinuePunchDay(int continuePunchDay) {
        this.continuePunchDay = continuePunchDay;
    }

    public long getLastPunchTime() {
        return lastPunchTime;
    }

    public void setLastPunchTime(long lastPunchTime) {
        this.lastPunchTime = lastPunchTime;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
