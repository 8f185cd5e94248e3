/*
 * Holds one stage of a championship timeline: an id, a display name, a status code that also
 * decides what the id refers to, and the players shown in that stage. It has getters and setters
 * only, and nothing here checks that status stays within its listed codes.
 */
package com.brateren.pongladder.model;

import java.util.List;

/**
 * One stage of a championship's timeline. status: 1 group stage (id is the championship id),
 * 2 knockout round of more than 8, 3 quarter- or semi-final, 4 final (id is the round id).
 */
public class ChampionshipGameStage {

    private String id;

    private String stageName;

    private int status;

    /**
     * Players of the stage; there is no default, so it stays null until setmUserprofileList is
     * called.
     */
    private List<UserProfile> mUserprofileList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<UserProfile> getmUserprofileList() {
        return mUserprofileList;
    }

    public void setmUserprofileList(List<UserProfile> mUserprofileList) {
        this.mUserprofileList = mUserprofileList;
    }
}
