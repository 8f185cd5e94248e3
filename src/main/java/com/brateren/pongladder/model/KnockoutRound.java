/*
 * Describes one round of a knockout bracket: its players, name, round number, position index,
 * state, a game limit and create/update times. It implements Comparable so rounds sort by index
 * alone, and Parcelable so it can be sent through an Android Parcel. writeToParcel and the Parcel
 * constructor must read and write the same fields in the same order; adding a field means adding
 * it at the matching place in both.
 */
package com.brateren.pongladder.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.List;

/**
 * Orders by index only, so two rounds with equal index compare as 0 even when every other field
 * differs.
 */
public class KnockoutRound implements Comparable<KnockoutRound>, Parcelable {
    private String id = null;
    /**
     * Null until set; writeToParcel writes it with writeTypedList, so each element must be a
     * Parcelable UserProfile.
     */
    private List<UserProfile> players = null;
    private String roundName = null;
    private boolean deletedFlag = false;
    private String createTime = null;
    private String updateTime = null;
    private int round = 0;
    private int index = 0;
    /**
     * Unlike the other ints, this one has no explicit initializer, so it defaults to 0.
     */
    private int state;
    private int maxGames = 0;

    public KnockoutRound() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, players, roundName,
     * deletedFlag, createTime, updateTime, round, index, state, maxGames.
     */
    protected KnockoutRound(Parcel in) {
        id = in.readString();
        // Rebuilds the players list with UserProfile.CREATOR, matching the writeTypedList call on
        // the write side.
        players = in.createTypedArrayList(UserProfile.CREATOR);
        roundName = in.readString();
        // The boolean arrives as a byte; any non-zero value means true.
        deletedFlag = in.readByte() != 0;
        createTime = in.readString();
        updateTime = in.readString();
        round = in.readInt();
        index = in.readInt();
        state = in.readInt();
        maxGames = in.readInt();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<UserProfile> getPlayers() {
        return players;
    }

    public void setPlayers(List<UserProfile> players) {
        this.players = players;
    }

    public String getRoundName() {
        return roundName;
    }

    public void setRoundName(String roundName) {
        this.roundName = roundName;
    }

    public boolean isDeletedFlag() {
        return deletedFlag;
    }

    public void setDeletedFlag(boolean deletedFlag) {
        this.deletedFlag = deletedFlag;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        // Every 'T' and 'Z' becomes a space, so 'yyyy-MM-ddTHH:mm:ssZ' is stored as 'yyyy-MM-dd
        // HH:mm:ss '; a null argument throws NullPointerException.
        this.createTime = createTime.replaceAll("T|Z", " ");
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        // Same rewriting as setCreateTime, and it also rejects null.
        this.updateTime = updateTime.replaceAll("T|Z", " ");
    }

    public int getRound() {
        return round;
    }

    public void setRound(int round) {
        this.round = round;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getMaxGames() {
        return maxGames;
    }

    public void setMaxGames(int maxGames) {
        this.maxGames = maxGames;
    }


    @Override
    public int compareTo(@NonNull KnockoutRound another) {
        // Ascending by index: with indexes 2 and 5 this returns -1, with 5 and 2 it returns 1, and
        // with equal indexes 0.
        return index > another.index ? 1 : (index == another.index ? 0 : -1);
    }

    @Override
    public String toString() {
        return "KnockoutRound{" +
                "id='" + id + '\'' +
                ", players=" + players +
                ", roundName='" + roundName + '\'' +
                ", deletedFlag=" + deletedFlag +
                ", createTime='" + createTime + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", round=" + round +
                ", index=" + index +
                ", state=" + state +
                ", maxGames=" + maxGames +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract the Parcel constructor depends on.
        dest.writeString(id);
        dest.writeTypedList(players);
        dest.writeString(roundName);
        // Parcel has no boolean write here, so the flag is written as byte 1 or 0.
        dest.writeByte((byte) (deletedFlag ? 1 : 0));
        dest.writeString(createTime);
        dest.writeString(updateTime);
        dest.writeInt(round);
        dest.writeInt(index);
        dest.writeInt(state);
        dest.writeInt(maxGames);
    }

    /**
     * Android uses this to rebuild instances from a Parcel, including arrays of them through
     * newArray.
     */
    public static final Parcelable.Creator<KnockoutRound> CREATOR = new Creator<KnockoutRound>() {
        @Override
        public KnockoutRound createFromParcel(Parcel in) {
            return new KnockoutRound(in);
        }

        @Override
        public KnockoutRound[] newArray(int size) {
            return new KnockoutRound[size];
        }
    };

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
