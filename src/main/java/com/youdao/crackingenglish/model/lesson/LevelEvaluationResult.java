/*
 * Carries the outcome of a level evaluation between Android components as a Parcelable. It holds
 * the level and next level, pass and upgrade flags, a normalized score, two texts and a
 * CapacityType list. writeToParcel and the Parcel constructor read and write the same fields in
 * the same order with the same types. Any field added to one must be added to the other at the
 * same place, or every later value is read from the wrong bytes.
 */
package com.youdao.crackingenglish.model.lesson;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class LevelEvaluationResult implements Parcelable {
    private int level;
    private int nextLevel;
    private boolean hasFinished;
    private boolean passed;
    private boolean everPassed;
    private boolean upgradeSuccess;
    private double normalizedScore;
    private String hasLearned;
    private String toLearn;
    private List<CapacityType> weakness;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getNextLevel() {
        return nextLevel;
    }

    public void setNextLevel(int nextLevel) {
        this.nextLevel = nextLevel;
    }

    public boolean isHasFinished() {
        return hasFinished;
    }

    public void setHasFinished(boolean hasFinished) {
        this.hasFinished = hasFinished;
    }

    public boolean isPassed() {
        return passed;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }

    public boolean isEverPassed() {
        return everPassed;
    }

    public void setEverPassed(boolean everPassed) {
        this.everPassed = everPassed;
    }

    public boolean isUpgradeSuccess() {
        return upgradeSuccess;
    }

    public void setUpgradeSuccess(boolean upgradeSuccess) {
        this.upgradeSuccess = upgradeSuccess;
    }

    public double getNormalizedScore() {
        return normalizedScore;
    }

    public void setNormalizedScore(double normalizedScore) {
        this.normalizedScore = normalizedScore;
    }

    public String getHasLearned() {
        return hasLearned;
    }

    public void setHasLearned(String hasLearned) {
        this.hasLearned = hasLearned;
    }

    public String getToLearn() {
        return toLearn;
    }

    public void setToLearn(String toLearn) {
        this.toLearn = toLearn;
    }

    public List<CapacityType> getWeakness() {
        return weakness;
    }

    public void setWeakness(List<CapacityType> weakness) {
        this.weakness = weakness;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.level);
        dest.writeInt(this.nextLevel);
        // Parcel has no boolean writer used here, so each flag travels as byte 1 or 0, and the
        // reader treats any nonzero byte as true.
        dest.writeByte(this.hasFinished ? (byte) 1 : (byte) 0);
        dest.writeByte(this.passed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.everPassed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.upgradeSuccess ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.normalizedScore);
        dest.writeString(this.hasLearned);
        dest.writeString(this.toLearn);
        // Writes the CapacityType elements with writeList; the reader rebuilds them with
        // CapacityType's class loader.
        dest.writeList(this.weakness);
    }

    public LevelEvaluationResult() {
    }

    protected LevelEvaluationResult(Parcel in) {
        this.level = in.readInt();
        this.nextLevel = in.readInt();
        this.hasFinished = in.readByte() != 0;
        this.passed = in.readByte() != 0;
        this.everPassed = in.readByte() != 0;
        this.upgradeSuccess = in.readByte() != 0;
        this.normalizedScore = in.readDouble();
        this.hasLearned = in.readString();
        this.toLearn = in.readString();
        // readList appends into an existing list, so one is created first. As a result, weakness
        // is never null after unparcelling, even when it was null when written.
        this.weakness = new ArrayList<CapacityType>();
        in.readList(this.weakness, CapacityType.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android finds this public static CREATOR field to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<LevelEvaluationResult> CREATOR = new Parcelable.Creator<LevelEvaluationResult>() {
        @Override
        public LevelEvaluationResult createFromParcel(Parcel source) {
            return new LevelEvaluationResult(source);
        }

        @Override
        public LevelEvaluationResult[] newArray(int size) {
            return new LevelEvaluationResult[size];
        }
    };
}
