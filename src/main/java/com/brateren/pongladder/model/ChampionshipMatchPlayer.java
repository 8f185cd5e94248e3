/*
 * Value object for one entrant in a championship match, filled through setters, for instance by
 * the JSON parsing in ChampionshipMatch, and passed between Android components as a Parcel.
 * writeToParcel and the Parcel constructor must list the fields in the same order: match id,
 * state, won games, player type, index, profile.
 */
package com.brateren.pongladder.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 赛事参赛选手（无论类型）
 */
public class ChampionshipMatchPlayer implements Serializable, Parcelable {

    /** 标识（用于上传比分）ChampionshipMatch的id */
    private String matchId = null;

    /** 状态 */
    private int state = 0;

    /** 赢得的局数 */
    private int wonGames = 0;

    /** 赛事选手的类型 */
    private PlayerType playerType = PlayerType.PLAYER_TYPE_NO;

    /** 选手的排序index */
    private int index = 0;

    /** 选手 */
    private UserProfile playerProfile = null;

    /**
     * Leaves every field at its default: no match id, state and wins 0, type PLAYER_TYPE_NO, index
     * 0 and no profile.
     */
    public ChampionshipMatchPlayer() {
    }

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getWonGames() {
        return wonGames;
    }

    public void setWonGames(int wonGames) {
        this.wonGames = wonGames;
    }

    public UserProfile getPlayerProfile() {
        return playerProfile;
    }

    public PlayerType getPlayerType() {
        return playerType;
    }

    public void setPlayerType(PlayerType playerType) {
        this.playerType = playerType;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPlayerProfile(UserProfile playerProfile) {
        this.playerProfile = playerProfile;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(this.matchId);
        dest.writeInt(this.state);
        dest.writeInt(this.wonGames);
        // The type is written as a Serializable and cast back on read, so a null type comes back
        // as null.
        dest.writeSerializable(this.playerType);
        dest.writeInt(this.index);
        // The profile is written as a nested Parcelable with the same flags; reading it back needs
        // UserProfile's class loader to locate its CREATOR.
        dest.writeParcelable(this.playerProfile, flag);
    }

    /**
     * Must read in the same order as writeToParcel; a mismatch assigns every later value to the
     * wrong field.
     */
    protected ChampionshipMatchPlayer(Parcel in) {
        this.matchId = in.readString();
        this.state = in.readInt();
        this.wonGames = in.readInt();
        this.playerType = (PlayerType) in.readSerializable();
        this.index = in.readInt();
        this.playerProfile = in.readParcelable(UserProfile.class.getClassLoader());
    }

    public static final Parcelable.Creator<ChampionshipMatchPlayer> CREATOR = new Parcelable.Creator<ChampionshipMatchPlayer>() {
        @Override
        public ChampionshipMatchPlayer createFromParcel(Parcel source) {
            return new ChampionshipMatchPlayer(source);
        }

        @Override
        public ChampionshipMatchPlayer[] newArray(int size) {
            return new ChampionshipMatchPlayer[size];
        }
    };

    @Override
    public String toString() {
        return "ChampionshipMatchPlayer{" +
                "matchId='" + matchId + '\'' +
                ", state=" + state +
                ", wonGames=" + wonGames +
                ", playerType=" + playerType +
                ", index=" + index +
                ", playerProfile=" + playerProfile +
                '}';
    }
}
