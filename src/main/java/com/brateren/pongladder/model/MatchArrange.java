/*
 * Describes an arranged match or activity and maps part of it to the ORMLite table
 * "tb_match_arrange". Only the annotated fields (id, name, address, type, start and end time,
 * coordinates, state) are stored; the rest, such as address1, score range, description, creator
 * and manager ids, counts and the two profiles, live only in memory and are lost after a reload
 * from the table. The time setters rewrite each 'T' and 'Z' to a space, and getFullAddressString
 * joins the two address parts for display.
 */
package com.brateren.pongladder.model;

import android.text.TextUtils;

import com.brateren.pongladder.util.StringUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "tb_match_arrange")
public class MatchArrange {
    /**
     * Values for the type field: 1 person, 2 group, 3 championship.
     */
    public static final int TYPE_PERSON = 1;
    public static final int TYPE_GROUP = 2;
    public static final int TYPE_CHAMPIONSHIP = 3;
    /**
     * Column name of the primary key, kept private because it is only used in the annotation
     * below.
     */
    private static final String _ID_FILED_NAME = "_id";
    /**
     * Public column name of startTime, so code that builds queries can refer to the column without
     * repeating the string.
     */
    public static final String START_TIME_FILED_NAME = "startTime";

    /**
     * Primary key supplied by the caller, not generated by the database.
     */
    @DatabaseField(id = true, columnName = _ID_FILED_NAME)
    private String _id;

    @DatabaseField(canBeNull = false)
    private String matchName;

    @DatabaseField(canBeNull = false)
    private String address;

    private String address1;
    private int scoreFrom;
    private int scoreTo;
    private String description;
    /**
     * Required column; it holds one of the TYPE_ constants, though no check limits it to those.
     */
    @DatabaseField(canBeNull = false)
    private int type;

    /**
     * Both time columns accept null, unlike matchName, address and type.
     */
    @DatabaseField(canBeNull = true, columnName = START_TIME_FILED_NAME)
    private String startTime;
    @DatabaseField(canBeNull = true)
    private String endTime;

    private String createdId, managerId, createdTime;
    private int matcherNum = 0;
    private UserProfile myProfile;
    private UserProfile matcherProfile;
    private int maxNum;

    /**
     * Stored coordinates default to 0, so an arrangement with no location reads back as 0,0.
     */
    @DatabaseField(columnName = "latitude")
    private double latitude = 0;

    @DatabaseField(columnName = "longitude")
    private double longitude = 0;

    // 活动状态
    @DatabaseField(columnName = "state")
    private int state;

    /**
     * ORMLite needs this no-argument constructor to create rows.
     */
    public MatchArrange() {
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Every 'T' and 'Z' becomes a space, so 'yyyy-MM-ddTHH:mm:ssZ' is stored as 'yyyy-MM-dd
     * HH:mm:ss '; a null argument throws NullPointerException, and setEndTime works the same way.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime.replaceAll("T|Z", " ");
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime.replaceAll("T|Z", " ");
    }

    public String getCreatedId() {
        return createdId;
    }

    public void setCreatedId(String createdId) {
        this.createdId = createdId;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public int getMatcherNum() {
        return matcherNum;
    }

    public void setMatcherNum(int matcherNum) {
        this.matcherNum = matcherNum;
    }

    public UserProfile getMyProfile() {
        return myProfile;
    }

    public void setMyProfile(UserProfile myProfile) {
        this.myProfile = myProfile;
    }

    public UserProfile getMatcherProfile() {
        return matcherProfile;
    }

    public void setMatcherProfile(UserProfile matcherProfile) {
        this.matcherProfile = matcherProfile;
    }

    public String getMatchName() {
        return matchName;
    }

    public void setMatchName(String matchName) {
        this.matchName = matchName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getScoreFrom() {
        return scoreFrom;
    }

    public void setScoreFrom(int scoreFrom) {
        this.scoreFrom = scoreFrom;
    }

    public int getScoreTo() {
        return scoreTo;
    }

    public void setScoreTo(int scoreTo) {
        this.scoreTo = scoreTo;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    /**
     * Uses the same 'T'/'Z' rewriting as the start and end times, although this field is not
     * persisted.
     */
    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime.replaceAll("T|Z", " ");
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getFullAddressString() {
        // An anonymous ArrayList whose initializer adds address and then address1, skipping any
        // that StringUtils.isEmpty rejects.
        List<String> _addresses = new ArrayList<String>() {{
            if (!StringUtils.isEmpty(address))
                add(address);
            if (!StringUtils.isEmpty(address1))
                add(address1);
        }};

        // With address "A" and address1 "B" the result is "A, B"; with only address1 set it is
        // "B"; with neither it is an empty string.
        return TextUtils.join(", ", _addresses);
    }

    @Override
    public String toString() {
        // Prints every field, including the non-persisted ones and both profiles through their own
        // toString.
        return "MatchArrange{" +
                "_id='" + _id + '\'' +
                ", createdTime='" + createdTime + '\'' +
                ", matchName='" + matchName + '\'' +
                ", address='" + address + '\'' +
                ", address1='" + address1 + '\'' +
                ", scoreFrom=" + scoreFrom +
                ", scoreTo=" + scoreTo +
                ", description='" + description + '\'' +
                ", type=" + type +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", createdId='" + createdId + '\'' +
                ", managerId='" + managerId + '\'' +
                ", matcherNum=" + matcherNum +
                ", myProfile=" + myProfile +
                ", matcherProfile=" + matcherProfile +
                ", maxNum=" + maxNum +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", state=" + state +
                '}';
    }
}
