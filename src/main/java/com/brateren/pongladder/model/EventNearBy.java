/*
 * Holds one nearby event both as a plain bean and as an ORMLite row in event_near_by. Most fields
 * map straight to columns. createdUserId goes through its accessors instead of the field. state
 * has no column, so it is lost when a row is saved and read back. The three time setters turn each
 * T and Z into a space, but the full constructor stores times exactly as given, and so do
 * ORMLite's direct field writes.
 */
package com.brateren.pongladder.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Local ORMLite row for a nearby event. The primary key is the event's group_details_id, so each
 * event keeps its own row.
 */
@DatabaseTable(tableName = "event_near_by")
public class EventNearBy {

    /**
     * useGetSet makes ORMLite read and write this column through getCreatedUserId and
     * setCreatedUserId instead of the field.
     */
    @DatabaseField(columnName = "user_id", useGetSet = true)
    private String createdUserId;

    @DatabaseField(columnName = "group_name")
    private  String groupName;

    @DatabaseField(columnName = "created_time")
    private String createdTime;

    @DatabaseField(columnName = "group_address")
    private String groupAddress;

    @DatabaseField(columnName = "start_time")
    private String startTime;

    @DatabaseField(columnName = "until_time")
    private String untilTime;

    /**
     * Joined and maximum member counts are text columns here, unlike the int counts that
     * GroupDetails holds.
     */
    @DatabaseField(columnName = "group_joined")
    private String groupJoined;

    @DatabaseField(columnName = "max_members")
    private String maxMembers;

    /**
     * Coordinates are primitive doubles, so an unset value reads back as 0.0, never as null.
     */
    @DatabaseField(columnName = "latitude")
    private double latitude;

    @DatabaseField(columnName = "longitude")
    private double longitude;

    /**
     * ORMLite uses this column as the primary key, so queryForId, update and delete find rows by
     * this value, and two rows cannot share it.
     */
    @DatabaseField(id = true, columnName = "group_details_id")
    private String groupDetailsId;

    /**
     * Distance is not a constructor parameter, so it stays 0.0 until setDistance is called or a
     * stored row is read back.
     */
    @DatabaseField(columnName = "distance")
    private double distance;

    @DatabaseField(columnName = "country")
    private String country;

    @DatabaseField(columnName = "city")
    private String city;

    @DatabaseField(columnName = "address1")
    private String address1;

    /**
     * Has no DatabaseField annotation, so it is never written to event_near_by; an object loaded
     * from the table through the no-argument constructor always has state 0.
     */
    private int state;

    public EventNearBy(){}

    /**
     * Copies every argument straight into its field, time strings included, so an object built
     * here keeps any T or Z that the time setters would have replaced.
     */
    public EventNearBy(String userId, String groupName, String createdTime, String groupAddress, String startTime, String untilTime, String groupJoined, String maxMembers, double latitude, double longitude, String groupDetailsId, String country, String city, String address1, int state) {
        this.createdUserId = userId;
        this.groupName = groupName;
        this.createdTime = createdTime;
        this.groupAddress = groupAddress;
        this.startTime = startTime;
        this.untilTime = untilTime;
        this.groupJoined = groupJoined;
        this.maxMembers = maxMembers;
        this.latitude = latitude;
        this.longitude = longitude;
        this.groupDetailsId = groupDetailsId;
        this.country = country;
        this.city = city;
        this.address1 = address1;
        this.state = state;
    }

    /**
     * Because of useGetSet, ORMLite finds this getter and setCreatedUserId by name for the user_id
     * column, so renaming either one breaks that mapping.
     */
    public String getCreatedUserId() {
        return createdUserId;
    }

    public void setCreatedUserId(String createdUserId) {
        this.createdUserId = createdUserId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    /**
     * Turns each T and Z into a space, so a value shaped like xTyZ becomes "x y " with a trailing
     * space; a null argument throws NullPointerException.
     */
    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime.replaceAll("T|Z", " ");
    }

    public String getGroupAddress() {
        return groupAddress;
    }

    public void setGroupAddress(String groupAddress) {
        this.groupAddress = groupAddress;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Applies the same T and Z replacement as setCreatedTime, and fails the same way on null.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime.replaceAll("T|Z", " ");;
    }

    public String getUntilTime() {
        return untilTime;
    }

    public void setUntilTime(String untilTime) {
        this.untilTime = untilTime.replaceAll("T|Z", " ");;
    }

    public String getGroupJoined() {
        return groupJoined;
    }

    public void setGroupJoined(String groupJoined) {
        this.groupJoined = groupJoined;
    }

    public String getMaxMembers() {
        return maxMembers;
    }

    public void setMaxMembers(String maxMembers) {
        this.maxMembers = maxMembers;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getGroupDetailsId() {
        return groupDetailsId;
    }

    public void setGroupDetailsId(String groupDetailsId) {
        this.groupDetailsId = groupDetailsId;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        return this.country;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return this.city;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress1() {
        return this.address1;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Lists every field in declaration order, state included even though it has no column.
     */
    @Override
    public String toString() {
        return "EventNearBy{" +
                "createdUserId='" + createdUserId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", createdTime='" + createdTime + '\'' +
                ", groupAddress='" + groupAddress + '\'' +
                ", startTime='" + startTime + '\'' +
                ", untilTime='" + untilTime + '\'' +
                ", groupJoined='" + groupJoined + '\'' +
                ", maxMembers='" + maxMembers + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", groupDetailsId='" + groupDetailsId + '\'' +
                ", distance=" + distance +
                ", country='" + country + '\'' +
                ", city='" + city + '\'' +
                ", address1='" + address1 + '\'' +
                ", state=" + state +
                '}';
    }
}
