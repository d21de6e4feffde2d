/*
 * Holds the server's reply after an exercise score is updated and passes it between Android
 * components as a Parcelable. It repeats the exercise fields of UserExercise but keeps status as a
 * plain String. It adds unitComplete, levelComplete, duplicateScore and studySecond. All 21 fields
 * are written in writeToParcel and read back in the Parcel constructor in the same order. Both
 * lists must change together.
 */
package com.youdao.crackingenglish.model.lesson;

import android.os.Parcel;
import android.os.Parcelable;

public class UpdateExerciseScoreResponse implements Parcelable {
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
    /**
     * A long, written and read with writeLong/readLong, so its full 64-bit value survives
     * parcelling.
     */
    private long lastUpdateTime;
    private String name;
    private String description;
    private String icon;
    private String scene;
    private int sequence;
    private String status;
    /**
     * Read here only through its accessors and the Parcel round trip; nothing in this class
     * derives it.
     */
    private boolean unitComplete;
    private boolean levelComplete;
    private boolean duplicateScore;
    /**
     * A long like lastUpdateTime, and the last value in the parcel.
     */
    private long studySecond;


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

    /**
     * Returns the stored String scene typed as Object, so callers must cast it to use String
     * methods.
     */
    public Object getScene() {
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isUnitComplete() {
        return unitComplete;
    }

    public void setUnitComplete(boolean unitComplete) {
        this.unitComplete = unitComplete;
    }

    public boolean isLevelComplete() {
        return levelComplete;
    }

    public void setLevelComplete(boolean levelComplete) {
        this.levelComplete = levelComplete;
    }

    public boolean isDuplicateScore() {
        return duplicateScore;
    }

    public void setDuplicateScore(boolean duplicateScore) {
        this.duplicateScore = duplicateScore;
    }

    public long getStudySecond() {
        return studySecond;
    }

    public void setStudySecond(long studySecond) {
        this.studySecond = studySecond;
    }

    /**
     * Strings, ints, longs and flags are written in field order. Each read in the Parcel
     * constructor must sit at the same place: if wordCount were moved ahead of category, the
     * reader would take string data as the int and misread everything after it.
     */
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
        // Booleans travel as one byte each, 1 for true and 0 for false. The reader maps any
        // nonzero byte back to true.
        dest.writeByte(this.finished ? (byte) 1 : (byte) 0);
        dest.writeLong(this.lastUpdateTime);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.icon);
        dest.writeString(this.scene);
        dest.writeInt(this.sequence);
        // Status goes through as text, unlike UserExercise, which sends its enum status as an
        // ordinal.
        dest.writeString(this.status);
        dest.writeByte(this.unitComplete ? (byte) 1 : (byte) 0);
        dest.writeByte(this.levelComplete ? (byte) 1 : (byte) 0);
        dest.writeByte(this.duplicateScore ? (byte) 1 : (byte) 0);
        dest.writeLong(this.studySecond);
    }

    public UpdateExerciseScoreResponse() {
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. Strings written as null
     * come back as null.
     */
    protected UpdateExerciseScoreResponse(Parcel in) {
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
        this.status = in.readString();
        this.unitComplete = in.readByte() != 0;
        this.levelComplete = in.readByte() != 0;
        this.duplicateScore = in.readByte() != 0;
        this.studySecond = in.readLong();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances and arrays of this
     * type from a Parcel.
     */
    public static final Parcelable.Creator<UpdateExerciseScoreResponse> CREATOR = new Parcelable.Creator<UpdateExerciseScoreResponse>() {
        @Override
        public UpdateExerciseScoreResponse createFromParcel(Parcel source) {
            return new UpdateExerciseScoreResponse(source);
        }

        @Override
        public UpdateExerciseScoreResponse[] newArray(int size) {
            return new UpdateExerciseScoreResponse[size];
        }
    };
}
