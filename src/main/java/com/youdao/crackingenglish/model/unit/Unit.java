package com.youdao.crackingenglish.model.unit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A unit of a level. levelEvaluation is never sent by the server: the app adds one such unit after
 * the last unit of each level to stand for the level test.
 */
public class Unit implements Parcelable {
    private int levelId;
    private int unitId;
    private String name;
    private String nameCHN;
    private boolean levelEvaluation;

    public int getLevelId() {
        return levelId;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public String getName() {
        return name;
    }

    public String getNameCHN() {
        return nameCHN;
    }

    public boolean isLevelEvaluation() {
        return levelEvaluation;
    }

    public void setLevelEvaluation(boolean levelEvaluation) {
        this.levelEvaluation = levelEvaluation;
    }

    public Unit() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Unit(Parcel) reads the fields back in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.levelId);
        dest.writeInt(this.unitId);
        dest.writeString(this.name);
        dest.writeString(this.nameCHN);
        dest.writeByte(this.levelEvaluation ? (byte) 1 : (byte) 0);
    }

    protected Unit(Parcel in) {
        this.levelId = in.readInt();
        this.unitId = in.readInt();
        this.name = in.readString();
        this.nameCHN = in.readString();
        this.levelEvaluation = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Unit> CREATOR = new Parcelable.Creator<Unit>() {
        @Override
        public Unit createFromParcel(Parcel source) {
            return new Unit(source);
        }

        @Override
        public Unit[] newArray(int size) {
            return new Unit[size];
        }
    };
}
