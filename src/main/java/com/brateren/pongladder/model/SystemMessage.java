/*
 * Maps a system message to a row in system_message. The row carries the sender's avatar, nick name
 * and Elo rating, the message text, a time string, and several type and id fields that tie the
 * message to an activity. Data comes in through the full constructor or the setters and goes out
 * through the getters. timeShow is kept beside the persisted fields for display only. ORMLite uses
 * the no-argument constructor to build the objects it reads back.
 */
package com.brateren.pongladder.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "system_message")
public class SystemMessage {

    /**
     * Primary key of the table; useGetSet makes ORMLite go through getId and setId rather than
     * touching the field.
     */
    @DatabaseField(columnName = "id", id = true, useGetSet = true)
    private String id;

    /**
     * Kept as text exactly as it was given; nothing in this class parses or formats it.
     */
    @DatabaseField(columnName = "minute")
    private String minute;

    @DatabaseField(columnName = "avatar")
    private String avatar;

    @DatabaseField(columnName = "nick_name")
    private String nickName;

    /**
     * The rating is stored here as a plain number on the message, not as a link to an Elo row the
     * way UserProfile holds one.
     */
    @DatabaseField(columnName = "elo_rates")
    private double eloRates;

    @DatabaseField(columnName = "content")
    private String content;

    //    显示用时间，不存入数据库
    private String timeShow;

    /**
     * activityType and extendType are free text while messageActivityType is an int, and the two
     * activity id columns are separate strings, so each field is set and read on its own.
     */
    @DatabaseField(columnName = "activity_type")
    private String activityType;

    @DatabaseField(columnName = "activity_id")
    private String activityId;

    @DatabaseField(columnName = "extend_type")
    private String extendType;

    @DatabaseField(columnName = "message_activity_type")
    private int messageActivityType;

    @DatabaseField(columnName = "message_activity_id")
    private String messageActivityId;


    public SystemMessage() {
    }

    /**
     * Fills every database column in the order of its parameters; timeShow is left null and must
     * be set separately before display.
     */
    public SystemMessage(String id, String minute, String avatar, String nickName,
                         double eloRates, String content, String activityType,
                         String activityId, String extendType,
                         int messageActivityType, String messageActivityId) {
        this.id = id;
        this.minute = minute;
        this.avatar = avatar;
        this.nickName = nickName;
        this.eloRates = eloRates;
        this.content = content;
        this.activityType = activityType;
        this.activityId = activityId;
        this.extendType = extendType;
        this.messageActivityType = messageActivityType;
        this.messageActivityId = messageActivityId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public double getEloRates() {
        return eloRates;
    }

    public void setEloRates(double eloRates) {
        this.eloRates = eloRates;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }


    public String getTimeShow() {
        return timeShow;
    }

    public void setTimeShow(String timeShow) {
        this.timeShow = timeShow;
    }


    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getExtendType() {
        return extendType;
    }

    public void setExtendType(String extendType) {
        this.extendType = extendType;
    }


    public int getMessageActivityType() {
        return messageActivityType;
    }

    public void setMessageActivityType(int messageActivityType) {
        this.messageActivityType = messageActivityType;
    }

    public String getMessageActivityId() {
        return messageActivityId;
    }

    public void setMessageActivityId(String messageActivityId) {
        this.messageActivityId = messageActivityId;
    }


    /**
     * Unlike the toString methods of the other models, this one includes the display-only timeShow
     * field.
     */
    @Override
    public String toString() {
        return "SystemMessage{" +
                "id='" + id + '\'' +
                ", minute='" + minute + '\'' +
                ", avatar='" + avatar + '\'' +
                ", nickName='" + nickName + '\'' +
                ", eloRates=" + eloRates +
                ", content='" + content + '\'' +
                ", timeShow='" + timeShow + '\'' +
                ", activityType='" + activityType + '\'' +
                ", activityId='" + activityId + '\'' +
                ", extendType='" + extendType + '\'' +
                ", messageActivityType=" + messageActivityType +
                ", messageActivityId='" + messageActivityId + '\'' +
                '}';
    }
}
