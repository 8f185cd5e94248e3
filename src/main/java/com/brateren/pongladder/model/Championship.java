/*
 * Describes one championship listing, which ORMLite maps to the table championship and keys by the
 * user_id column. It holds names, times, coordinates and counts as strings, plus a double
 * distance. Only the fields marked @DatabaseField are stored, so organizerType and state exist
 * only in memory. The setters for the start and until times rewrite their input. Other code paths,
 * such as ORMLite loading a row or the full constructor, store the text as given.
 */
package com.brateren.pongladder.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "championship")
public class Championship {
    /**
     * useGetSet = true makes ORMLite read and write this key through getUserId and setUserId. The
     * other columns are accessed on the field itself, so setter logic such as the time rewriting
     * never runs when ORMLite loads a row.
     */
    @DatabaseField(id = true, columnName = "user_id", useGetSet = true) private String userId;
    @DatabaseField(columnName = "championship_name") private String championshipName;
    @DatabaseField(columnName = "created_time") private String createdTime;
    @DatabaseField(columnName = "championship_address") private String championshipAddress;
    @DatabaseField(columnName = "start_time") private String startTime;
    @DatabaseField(columnName = "until_time") private String untilTime;
    /**
     * The Java name and the column name differ here and at group_details_id, so queries must use
     * the column names.
     */
    @DatabaseField(columnName = "group_joined") private String championshipJoined;
    @DatabaseField(columnName = "championship_max_player") private String championshipMaxPlayer;
    @DatabaseField(columnName = "latitude") private String latitude;
    @DatabaseField(columnName = "longitude") private String longitude;
    @DatabaseField(columnName = "group_details_id") private String championshipDetailsId;
    /**
     * A primitive double, so a row never given a distance stores 0.0 rather than null.
     */
    @DatabaseField(columnName = "distance") private double distance;
    @DatabaseField(columnName = "championshipCreateId") private String championshipCreateId;
    /**
     * Not annotated, so it is never saved; every row loaded from the table has ORGANIZER_TYPES_NO
     * here and 0 in state.
     */
    private OrganizerType organizerType = OrganizerType.ORGANIZER_TYPES_NO;
    private int state = 0;

    /**
     * Needed by ORMLite to create rows before it sets their fields.
     */
    public Championship() {
    }

    /**
     * Leaves distance at 0.0, championshipCreateId at null and organizerType at its default. It
     * assigns the start and until times directly, so any T or Z in them is kept.
     */
    public Championship(String userId, String championshipName, String createdTime, String championshipAddress,
                        String startTime, String untilTime, String championshipJoined, String championshipMaxPlayer,
                        String latitude, String longitude, String championshipDetailsId, int state) {
        this.userId = userId;
        this.championshipName = championshipName;
        this.createdTime = createdTime;
        this.championshipAddress = championshipAddress;
        this.startTime = startTime;
        this.untilTime = untilTime;
        this.championshipJoined = championshipJoined;
        this.championshipMaxPlayer = championshipMaxPlayer;
        this.latitude = latitude;
        this.longitude = longitude;
        this.championshipDetailsId = championshipDetailsId;
        this.state = state;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChampionshipName() {
        return championshipName;
    }

    public void setChampionshipName(String championshipName) {
        this.championshipName = championshipName;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getChampionshipAddress() {
        return championshipAddress;
    }

    public void setChampionshipAddress(String championshipAddress) {
        this.championshipAddress = championshipAddress;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        // Every T and every Z anywhere in the text becomes a space. For example, "aTbZ" becomes "a
        // b ", so a value ending in Z gains a trailing space. A null argument throws
        // NullPointerException.
        this.startTime = startTime.replaceAll("T|Z", " ");
    }

    public String getUntilTime() {
        return untilTime;
    }

    public void setUntilTime(String untilTime) {
        // Applies the same T and Z replacement as setStartTime, with the same trailing space for a
        // final Z and the same failure on null.
        this.untilTime = untilTime.replaceAll("T|Z", " ");
    }

    public String getChampionshipJoined() {
        return championshipJoined;
    }

    public void setChampionshipJoined(String championshipJoined) {
        this.championshipJoined = championshipJoined;
    }

    public String getChampionshipMaxPlayer() {
        return championshipMaxPlayer;
    }

    public void setChampionshipMaxPlayer(String championshipMaxPlayer) {
        this.championshipMaxPlayer = championshipMaxPlayer;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getChampionshipDetailsId() {
        return championshipDetailsId;
    }

    public void setChampionshipDetailsId(String championshipDetailsId) {
        this.championshipDetailsId = championshipDetailsId;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getChampionshipCreateId() {
        return championshipCreateId;
    }

    public void setChampionshipCreateId(String championshipCreateId) {
        this.championshipCreateId = championshipCreateId;
    }

    public OrganizerType getOrganizerType() {
        return organizerType;
    }

    public void setOrganizerType(OrganizerType organizerType) {
        this.organizerType = organizerType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Includes organizerType and state even though they are not stored, so two printed objects can
     * differ while their table rows are equal.
     */
    @Override
    public String toString() {
        return "Championship{" +
                "userId='" + userId + '\'' +
                ", championshipName='" + championshipName + '\'' +
                ", createdTime='" + createdTime + '\'' +
                ", championshipAddress='" + championshipAddress + '\'' +
                ", startTime='" + startTime + '\'' +
                ", untilTime='" + untilTime + '\'' +
                ", championshipJoined='" + championshipJoined + '\'' +
                ", championshipMaxPlayer='" + championshipMaxPlayer + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", championshipDetailsId='" + championshipDetailsId + '\'' +
                ", distance=" + distance +
                ", championshipCreateId='" + championshipCreateId + '\'' +
                ", organizerType=" + organizerType +
                ", state=" + state +
                '}';
    }
}
