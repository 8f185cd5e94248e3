/*
 * Plain data holder for one attendee row, filled and read only through its setters and getters,
 * with no checks on any value.
 */
package com.brateren.pongladder.model;

/**
 * A member or candidate of a group activity, as listed on the attendees screen.
 */
public class Attendees {

    /**
     * Identifies the user the row stands for.
     */
    private String userId;

    private String nickName;

    /**
     * Avatar file name; empty or "null" means the default avatar.
     */
    private String headImage;

    /**
     * The group activity this row belongs to.
     */
    private String activityId;

    /**
     * True for a member who has joined, false for a candidate.
     */
    private boolean hasJoined;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setHasJoined(boolean hasJoined) {
        this.hasJoined = hasJoined;
    }
}
