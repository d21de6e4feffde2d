/*
 * A Level that also carries a list of Unit objects. Parceling writes every Level field through the
 * superclass and then appends the list. Reading runs the superclass constructor first, so both
 * sides stay in the same order.
 */
package com.youdao.crackingenglish.model.unit;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LevelUnit extends Level {

    private ArrayList<Unit> units;

    public ArrayList<Unit> getUnits() {
        return units;
    }

    public void setUnits(ArrayList<Unit> units) {
        this.units = units;
    }

    public LevelUnit() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Must come after super.writeToParcel, because LevelUnit(Parcel) reads the list only after
        // super(in) has consumed the Level fields.
        dest.writeList(this.units);
    }

    protected LevelUnit(Parcel in) {
        super(in);
        // readList fills an existing list, so a fresh one is created first. An unparceled
        // LevelUnit therefore always has a non-null units list.
        this.units = new ArrayList<Unit>();
        in.readList(this.units, Unit.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This CREATOR hides Level.CREATOR, so unparceling a LevelUnit rebuilds a LevelUnit with its
     * units rather than a plain Level.
     */
    public static final Parcelable.Creator<LevelUnit> CREATOR = new Parcelable.Creator<LevelUnit>() {
        @Override
        public LevelUnit createFromParcel(Parcel source) {
            return new LevelUnit(source);
        }

        @Override
        public LevelUnit[] newArray(int size) {
            return new LevelUnit[size];
        }
    };
}
