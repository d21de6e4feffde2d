/*
 * A user's study plan: current, start and target levels, the current and maximum unit,
 * notification and weekly planning numbers, a daily study-time goal and evaluation state. Apart
 * from hasFinishedEvaluation, every member just stores and returns a value. That method infers a
 * completed level evaluation from startLevel alone.
 */
package com.youdao.crackingenglish.model.user;

public class UserPlan {
    private String userId;
    /**
     * Level and unit positions are plain ints. This class does not check that they lie between
     * startLevel and destLevel or that curUnit stays at or below maxUnit.
     */
    private int curLevel;
    private int curUnit;
    private int maxUnit;
    private int startLevel;
    private int destLevel;
    /**
     * This flag is independent of hasFinishedEvaluation, so the two can disagree, for example true
     * here while startLevel is already positive.
     */
    private boolean needLevelEvaluation;
    /**
     * Plan settings kept as raw ints whose encoding is defined by callers, not here.
     */
    private int pushTimePlan;
    private int weekDayPlan;
    private int studySecondPlan;
    private long lastUpdateTime;
    /**
     * A reference field, so it is null until set, unlike the int fields, which default to 0.
     */
    private EvaluationStatus evaluationStatus;
    private int evaluationEpoch;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getCurLevel() {
        return curLevel;
    }

    public void setCurLevel(int curLevel) {
        this.curLevel = curLevel;
    }

    public int getCurUnit() {
        return curUnit;
    }

    public void setCurUnit(int curUnit) {
        this.curUnit = curUnit;
    }

    public int getMaxUnit() {
        return maxUnit;
    }

    public void setMaxUnit(int maxUnit) {
        this.maxUnit = maxUnit;
    }

    public int getStartLevel() {
        return startLevel;
    }

    public void setStartLevel(int startLevel) {
        this.startLevel = startLevel;
    }

    public int getDestLevel() {
        return destLevel;
    }

    public void setDestLevel(int destLevel) {
        this.destLevel = destLevel;
    }

    public boolean isNeedLevelEvaluation() {
        return needLevelEvaluation;
    }

    public void setNeedLevelEvaluation(boolean needLevelEvaluation) {
        this.needLevelEvaluation = needLevelEvaluation;
    }

    public int getPushTimePlan() {
        return pushTimePlan;
    }

    public void setPushTimePlan(int pushTimePlan) {
        this.pushTimePlan = pushTimePlan;
    }

    public int getWeekDayPlan() {
        return weekDayPlan;
    }

    public void setWeekDayPlan(int weekDayPlan) {
        this.weekDayPlan = weekDayPlan;
    }

    public int getStudySecondPlan() {
        return studySecondPlan;
    }

    public void setStudySecondPlan(int studySecondPlan) {
        this.studySecondPlan = studySecondPlan;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public EvaluationStatus getEvaluationStatus() {
        return evaluationStatus;
    }

    public void setEvaluationStatus(EvaluationStatus evaluationStatus) {
        this.evaluationStatus = evaluationStatus;
    }

    public int getEvaluationEpoch() {
        return evaluationEpoch;
    }

    public void setEvaluationEpoch(int evaluationEpoch) {
        this.evaluationEpoch = evaluationEpoch;
    }

    /**
     * Positive startLevel means evaluated: 0 or any negative value gives false, while 3 gives
     * true. evaluationStatus and needLevelEvaluation are not consulted.
     */
    public boolean hasFinishedEvaluation() {
        return startLevel > 0;
    }
}
