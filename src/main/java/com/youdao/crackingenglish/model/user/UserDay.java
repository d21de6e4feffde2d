/*
 * Holds one day's study record for a user: exercise count, score figures, star and item counts,
 * time spent, two completion flags and two long timestamps. It is a plain getter/setter holder
 * with no logic. In particular, nothing derives one figure from another, such as the average from
 * the total and the count.
 */
package com.youdao.crackingenglish.model.user;

public class UserDay {
    /**
     * Identifies the owning user as an opaque string. Its format is not checked.
     */
    private String userId;
    private int exerciseCount;
    private int totalScore;
    /**
     * Stored independently of totalScore and exerciseCount. A total of 240 over 3 exercises does
     * not produce 80 here unless the setter is called with it.
     */
    private int averageScore;
    private int star;
    private int knowledgeCount;
    private int wordCount;
    /**
     * Both durations are in whole seconds, as the names state. An int caps each value at about 2.1
     * billion seconds.
     */
    private int studySecond;
    private int recordSecond;
    /**
     * Two independent flags, where false is the default for a new instance. Setting one never
     * changes the other.
     */
    private boolean accomplish;
    private boolean punchIn;
    /**
     * Both times are plain long values and their unit is not fixed by this class. An unset value
     * stays 0.
     */
    private long createDate;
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

    public boolean isAccomplish() {
        return accomplish;
    }

    public void setAccomplish(boolean accomplish) {
        this.accomplish = accomplish;
    }

    public boolean isPunchIn() {
        return punchIn;
    }

    public void setPunchIn(boolean punchIn) {
        this.punchIn = punchIn;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
