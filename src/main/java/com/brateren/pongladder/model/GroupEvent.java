/*
 * Holds one event between two players, a "myself" side and an "other" side, each with an id, head,
 * name, Elo rating and score, plus a shared activity id, status, time window and address. It is a
 * Serializable bean, so it can be passed whole where Java serialization is used. The constructor
 * stores the times exactly as given, while the two time setters normalize them, so the stored
 * format depends on which path filled the object.
 */
package com.brateren.pongladder.model;

import java.io.Serializable;

public class GroupEvent implements Serializable {
    private String activityId;

    /**
     * Fields for the "myself" side; each one has a counterpart in the "other" block below, and the
     * two blocks must be filled together for a complete pair.
     */
    private String myselfId;
    private String myselfHead;
    private String myselfName;
    private double myselfEloRates;
    private int myselfScore;

    private String otherId;
    private String otherHead;
    private String otherName;
    private double otherEloRates;
    private int otherScore;

    /**
     * Plain int with no range check or named constants here; it defaults to 0 when the no-arg
     * constructor is used.
     */
    private int status;

    private String startTime;
    private String untilTime;
    private String address;

    public GroupEvent() {
    }

    /**
     * Assigns every field directly, bypassing the setters, so startTime and untilTime keep any 'T'
     * or 'Z' they arrive with.
     */
    public GroupEvent(String activityId, String myselfId, String myselfHead, String myselfName, double myselfEloRates, int myselfScore, String otherId, String otherHead, String otherName, double otherEloRates, int otherScore, int status, String startTime, String untilTime, String address) {
        this.activityId = activityId;
        this.myselfId = myselfId;
        this.myselfHead = myselfHead;
        this.myselfName = myselfName;
        this.myselfEloRates = myselfEloRates;
        this.myselfScore = myselfScore;
        this.otherId = otherId;
        this.otherHead = otherHead;
        this.otherName = otherName;
        this.otherEloRates = otherEloRates;
        this.otherScore = otherScore;
        this.status = status;
        this.startTime = startTime;
        this.untilTime = untilTime;
        this.address = address;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getMyselfId() {
        return myselfId;
    }

    public void setMyselfId(String myselfId) {
        this.myselfId = myselfId;
    }

    public String getMyselfHead() {
        return myselfHead;
    }

    public void setMyselfHead(String myselfHead) {
        this.myselfHead = myselfHead;
    }

    public String getMyselfName() {
        return myselfName;
    }

    public void setMyselfName(String myselfName) {
        this.myselfName = myselfName;
    }

    public double getMyselfEloRates() {
        return myselfEloRates;
    }

    public void setMyselfEloRates(double myselfEloRates) {
        this.myselfEloRates = myselfEloRates;
    }

    public int getMyselfScore() {
        return myselfScore;
    }

    public void setMyselfScore(int myselfScore) {
        this.myselfScore = myselfScore;
    }

    public String getOtherId() {
        return otherId;
    }

    public void setOtherId(String otherId) {
        this.otherId = otherId;
    }

    public String getOtherHead() {
        return otherHead;
    }

    public void setOtherHead(String otherHead) {
        this.otherHead = otherHead;
    }

    public String getOtherName() {
        return otherName;
    }

    public void setOtherName(String otherName) {
        this.otherName = otherName;
    }

    public double getOtherEloRates() {
        return otherEloRates;
    }

    public void setOtherEloRates(double otherEloRates) {
        this.otherEloRates = otherEloRates;
    }

    public int getOtherScore() {
        return otherScore;
    }

    public void setOtherScore(int otherScore) {
        this.otherScore = otherScore;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Replaces every uppercase 'T' and 'Z' with a space, so 'yyyy-MM-ddTHH:mm:ssZ' becomes
     * 'yyyy-MM-dd HH:mm:ss ' with a trailing space; a null argument throws NullPointerException.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime.replaceAll("T|Z", " ");
    }

    public String getUntilTime() {
        return untilTime;
    }

    /**
     * Same normalization as setStartTime: each 'T' or 'Z' becomes a space, and null is not
     * accepted.
     */
    public void setUntilTime(String untilTime) {
        this.untilTime = untilTime.replaceAll("T|Z", " ");
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
