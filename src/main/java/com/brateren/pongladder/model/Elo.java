/*
 * Stores a user's match and activity statistics along with an Elo rating, persisted through
 * ORMLite in the table tb_elo and passed between components as a Parcel. Each database field is
 * also a Parcel field, and writeToParcel and the Parcel constructor must handle them in the same
 * order.
 */
package com.brateren.pongladder.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_elo")
public class Elo implements Parcelable {

    /**
     * _id is the table's primary key; ORMLite needs a value here to find, update or delete the
     * row.
     */
    @DatabaseField(id = true)
    private String _id;

    @DatabaseField
    private int totalMatches;//比赛总场次

    @DatabaseField
    private int winMathches;// 胜利场次

    @DatabaseField
    private int eloRates;// elo得分

    @DatabaseField
    private int joinMatches;// 参与的比赛

    @DatabaseField
    private int joinActivities;//已经参与的群聊

    @DatabaseField
    private int totalActivities;//发起过群聊

    /**
     * ORMLite creates objects through a no-argument constructor before it sets their fields, so
     * this constructor must stay.
     */
    public Elo() {

    }

    /**
     * Sets the five core statistics through their setters; joinActivities and totalActivities are
     * not parameters and stay 0.
     */
    public Elo(String _id, int totalMatches, int winMathches, int eloRates, int joinMatches) {
        set_id(_id);
        setTotalMatches(totalMatches);
        setWinMathches(winMathches);
        setEloRates(eloRates);
        setJoinMatches(joinMatches);
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String get_id() {
        return _id;
    }

    public void setTotalMatches(int totalMatches) {
        this.totalMatches = totalMatches;
    }

    public int getTotalMatches() {
        return totalMatches;
    }

    public void setWinMathches(int winMathches) {
        this.winMathches = winMathches;
    }

    public int getWinMathches() {
        return winMathches;
    }

    public void setEloRates(int eloRates) {
        this.eloRates = eloRates;
    }

    public int getEloRates() {
        return eloRates;
    }

    public void setJoinMatches(int joinMatches) {
        this.joinMatches = joinMatches;
    }

    public int getJoinMatches() {
        return joinMatches;
    }

    public int getJoinActivities() {
        return joinActivities;
    }

    public void setJoinActivities(int joinActivities) {
        this.joinActivities = joinActivities;
    }

    public int getTotalActivities() {
        return totalActivities;
    }

    public void setTotalActivities(int totalActivities) {
        this.totalActivities = totalActivities;
    }

    @Override
    public String toString() {
        return "Elo{" +
                "_id='" + _id + '\'' +
                ", totalMatches=" + totalMatches +
                ", winMathches=" + winMathches +
                ", eloRates=" + eloRates +
                ", joinMatches=" + joinMatches +
                ", joinActivities=" + joinActivities +
                ", totalActivities=" + totalActivities +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly: the id first, then the six
        // ints from totalMatches to totalActivities.
        dest.writeString(this._id);
        dest.writeInt(this.totalMatches);
        dest.writeInt(this.winMathches);
        dest.writeInt(this.eloRates);
        dest.writeInt(this.joinMatches);
        dest.writeInt(this.joinActivities);
        dest.writeInt(this.totalActivities);
    }

    /**
     * Reads back in writeToParcel's order; a new field must be added at the same position on both
     * sides.
     */
    protected Elo(Parcel in) {
        this._id = in.readString();
        this.totalMatches = in.readInt();
        this.winMathches = in.readInt();
        this.eloRates = in.readInt();
        this.joinMatches = in.readInt();
        this.joinActivities = in.readInt();
        this.totalActivities = in.readInt();
    }

    /**
     * Android uses this CREATOR to rebuild single Elo objects and arrays of them from a Parcel.
     */
    public static final Creator<Elo> CREATOR = new Creator<Elo>() {
        @Override
        public Elo createFromParcel(Parcel source) {
            return new Elo(source);
        }

        @Override
        public Elo[] newArray(int size) {
            return new Elo[size];
        }
    };
}
