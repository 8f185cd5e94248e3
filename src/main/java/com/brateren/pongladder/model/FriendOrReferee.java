/*
 * Holds six string fields that describe a friend or referee entry, with getters, setters and a
 * toString. Because the class is Serializable, all six fields take part in Java serialization. A
 * protected constructor can also rebuild an instance from an Android Parcel.
 */
package com.brateren.pongladder.model;

import android.os.Parcel;

import java.io.Serializable;

public class FriendOrReferee implements Serializable {

    private String championshipOrganizer;
    private String championshipPlayer;
    private String nickName;
    private String avatar;
    private String user;
    private String sortLetters;

    /**
     * Leaves every field null until the setters fill them.
     */
    public FriendOrReferee() {
    }

    /**
     * Takes the six values in the same order as the fields are declared.
     */
    public FriendOrReferee(String championshipOrganizer, String championshipPlayer, String nickName, String avatar, String user, String sortLetters) {
        this.championshipOrganizer = championshipOrganizer;
        this.championshipPlayer = championshipPlayer;
        this.nickName = nickName;
        this.avatar = avatar;
        this.user = user;
        this.sortLetters = sortLetters;
    }

    public String getChampionshipOrganizer() {
        return championshipOrganizer;
    }

    public void setChampionshipOrganizer(String championshipOrganizer) {
        this.championshipOrganizer = championshipOrganizer;
    }

    public String getChampionshipPlayer() {
        return championshipPlayer;
    }

    public void setChampionshipPlayer(String championshipPlayer) {
        this.championshipPlayer = championshipPlayer;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    /**
     * Wraps each string in single quotes, so a null field prints as 'null'.
     */
    @Override
    public String toString() {
        return "FriendOrReferee{" +
                "championshipOrganizer='" + championshipOrganizer + '\'' +
                ", championshipPlayer='" + championshipPlayer + '\'' +
                ", nickName='" + nickName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", user='" + user + '\'' +
                ", sortLetters='" + sortLetters + '\'' +
                '}';
    }

    /**
     * Reads six strings in a fixed order: organizer, player, nickName, avatar, user, sortLetters.
     * Whatever wrote the Parcel must use that same order, or the values land in the wrong fields.
     */
    protected FriendOrReferee(Parcel in) {
        this.championshipOrganizer = in.readString();
        this.championshipPlayer = in.readString();
        this.nickName = in.readString();
        this.avatar = in.readString();
        this.user = in.readString();
        this.sortLetters = in.readString();
    }
}
