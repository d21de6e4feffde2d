/*
 * Carries one user's exercise record between Android components as a Parcelable. It holds ids,
 * lesson text fields, word count, last and best scores, a finished flag, an update time, display
 * fields, sequence and a LessonStatus. Its 17 fields are written in writeToParcel and read back in
 * the Parcel constructor in the same order, so the two must be changed together. Status is sent as
 * its enum ordinal rather than as text.
 */
package com.youdao.crackingenglish.model.lesson;

import android.os.Parcel;
import android.os.Parcelable;

public class UserExercise implements Parcelable {
    private String userId;
    private String exerciseId;
    private String sentencePatterns;
    private String grammar;
    private String keyWords;
    private String category;
    private int wordCount;
    private int lastScore;
    private int maxScore;
    private boolean finished;
    private long lastUpdateTime;
    private String name;
    private String description;
    private String icon;
    private String scene;
    private int sequence;
    /**
     * An enum, unlike the String status in UpdateExerciseScoreResponse, so it is parcelled as an
     * ordinal.
     */
    private LessonStatus status;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }



    public String getExerciseId() {
        return exerciseId;
    }

    public void setExerciseId(String exerciseId) {
        this.exerciseId = exerciseId;
    }



    public String getSentencePatterns() {
        return sentencePatterns;
    }

    public void setSentencePatterns(String sentencePatterns) {
        this.sentencePatterns = sentencePatterns;
    }



    public String getGrammar() {
        return grammar;
    }

    public void setGrammar(String grammar) {
        this.grammar = grammar;
    }



    public String getKeyWords() {
        return keyWords;
    }

    public void setKeyWords(String keyWords) {
        this.keyWords = keyWords;
    }



    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }



    public int getWordCount() {
        return wordCount;
    }

    public void setWordCount(int wordCount) {
        this.wordCount = wordCount;
    }



    public int getLastScore() {
        return lastScore;
    }

    public void setLastScore(int lastScore) {
        this.lastScore = lastScore;
    }



    public int getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(int maxScore) {
        this.maxScore = maxScore;
    }



    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }



    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }



    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }



    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }



    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }



    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }



    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * May be set to null; null is written to the parcel as -1 and read back as null.
     */
    public void setStatus(LessonStatus status) {
        this.status = status;
    }

    public LessonStatus getStatus() {
        return status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userId);
        dest.writeString(this.exerciseId);
        dest.writeString(this.sentencePatterns);
        dest.writeString(this.grammar);
        dest.writeString(this.keyWords);
        dest.writeString(this.category);
        dest.writeInt(this.wordCount);
        dest.writeInt(this.lastScore);
        dest.writeInt(this.maxScore);
        // Sent as byte 1 or 0 and read back as true for any nonzero byte.
        dest.writeByte(this.finished ? (byte) 1 : (byte) 0);
        dest.writeLong(this.lastUpdateTime);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.icon);
        dest.writeString(this.scene);
        dest.writeInt(this.sequence);
        // The enum goes through as its ordinal, with -1 for null. For example, the third
        // LessonStatus constant is written as 2. Because only the position travels, both ends must
        // see the constants of LessonStatus in the same order.
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
    }

    public UserExercise() {
    }

    /**
     * Reads every field in the order writeToParcel wrote it; the ordinal read last must be the int
     * written last.
     */
    protected UserExercise(Parcel in) {
        this.userId = in.readString();
        this.exerciseId = in.readString();
        this.sentencePatterns = in.readString();
        this.grammar = in.readString();
        this.keyWords = in.readString();
        this.category = in.readString();
        this.wordCount = in.readInt();
        this.lastScore = in.readInt();
        this.maxScore = in.readInt();
        this.finished = in.readByte() != 0;
        this.lastUpdateTime = in.readLong();
        this.name = in.readString();
        this.description = in.readString();
        this.icon = in.readString();
        this.scene = in.readString();
        this.sequence = in.readInt();
        int tmpStatus = in.readInt();
        // Maps -1 back to null and any other value to the constant at that index. For example, 2
        // gives values()[2]. A value outside the enum's range would throw
        // ArrayIndexOutOfBoundsException.
        this.status = tmpStatus == -1 ? null : LessonStatus.values()[tmpStatus];
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this public static CREATOR field to rebuild UserExercise objects and arrays
     * from a Parcel.
     */
    public static final Parcelable.Creator<UserExercise> CREATOR = new Parcelable.Creator<UserExercise>() {
        @Override
        public UserExercise createFromParcel(Parcel source) {
            return new UserExercise(source);
        }

        @Override
        public UserExercise[] newArray(int size) {
            return new UserExercise[size];
        }
    };
}
