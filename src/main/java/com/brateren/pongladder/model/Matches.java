/*
 * Holds one match between two players as an ORMLite row in tb_matches, with both players' profiles
 * linked as foreign rows, two scores, a status code, a time window, up to two address lines and
 * coordinates. Values come in through the setters and go out through the getters. setStartTime and
 * setEndTime rewrite the timestamp text on the way in, and getFullAddressString combines the two
 * address lines for display. The status column's name is a public constant so that queries can
 * filter on the same name the annotation uses.
 */
package com.brateren.pongladder.model;

import android.text.TextUtils;

import com.brateren.pongladder.util.StringUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "tb_matches")
public class Matches {

    /**
     * Values held in the status column: MATCH_STATUS_DEFAULT is 0, which is also what a new object
     * holds because int fields start at zero; MATCH_STATUS_END is 1 and MATCH_STATUS_TO_CONFIRM is
     * 2.
     */
    public static final int MATCH_STATUS_DEFAULT = 0;
    public static final int MATCH_STATUS_END = 1;
    public static final int MATCH_STATUS_TO_CONFIRM = 2;

    /**
     * The status column annotation below uses this constant, so a query built with it names
     * exactly that column.
     */
    public static final String STATUS_FIELD_NAME = "status";

    @DatabaseField(id = true)
    private String _id;

    /**
     * Only the referenced profile's id is stored in this column; foreignAutoRefresh makes ORMLite
     * load the full UserProfile whenever a match is read, and myProifile below works the same way.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private UserProfile matcherProfile;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private UserProfile myProifile;

    @DatabaseField(canBeNull = true)
    private String address;

    @DatabaseField(canBeNull = true)
    private String address1;

    @DatabaseField(canBeNull = false)
    private String startTime;

    @DatabaseField(canBeNull = false)
    private String endTime;

    @DatabaseField(canBeNull = false, columnName = STATUS_FIELD_NAME)
    private int status;

    @DatabaseField(canBeNull = false)
    private int myScore;

    @DatabaseField(canBeNull = false)
    private int matcherScore;

    @DatabaseField(canBeNull = true)
    private String description;

    @DatabaseField
    private int resultScore;

    /**
     * Plain doubles default to 0.0, so a match whose coordinates were never set reads back as 0.0,
     * 0.0 rather than null.
     */
    @DatabaseField(columnName = "latitude")
    private double latitude;

    @DatabaseField(columnName = "longitude")
    private double longitude;

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setMatcherProfile(UserProfile matcherProfile) {
        this.matcherProfile = matcherProfile;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Each T and each Z becomes a space, so an ISO-style value written as date T time Z comes back
     * with a space between date and time and a trailing space where the Z was. A null argument
     * throws NullPointerException, and setEndTime below behaves the same way.
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime.replaceAll("T|Z", " ");
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime.replaceAll("T|Z", " ");
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String get_id() {
        return _id;
    }

    public UserProfile getMatcherProfile() {
        return matcherProfile;
    }

    public String getAddress() {
        return address;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getMyScore() {
        return myScore;
    }

    public void setMyScore(int myScore) {
        this.myScore = myScore;
    }

    public int getMatcherScore() {
        return matcherScore;
    }

    public void setMatcherScore(int matcherScore) {
        this.matcherScore = matcherScore;
    }

    public UserProfile getMyProifile() {
        return myProifile;
    }

    public void setMyProifile(UserProfile myProifile) {
        this.myProifile = myProifile;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    /**
     * Joins the non-empty address lines with a comma and a space: with both set to "Hall A" and
     * "Court 3" it returns "Hall A, Court 3", with only address1 set it returns "Court 3", and
     * with neither set it returns an empty string.
     */
    public String getFullAddressString() {
        List<String> _addresses = new ArrayList<String>() {{
        }};

        // Emptiness is decided by StringUtils.isEmpty, so a line it treats as empty is skipped
        // instead of leaving a stray separator in the joined text.
        if (!StringUtils.isEmpty(address)) {
            _addresses.add(address);
        }

        if (!StringUtils.isEmpty(address1)) {
            _addresses.add(address1);
        }

        return TextUtils.join(", ", _addresses);
    }

    @Override
    public String toString() {
        return "Matches{" +
                "_id='" + _id + '\'' +
                ", matcherProfile=" + matcherProfile +
                ", myProifile=" + myProifile +
                ", address='" + address + '\'' +
                ", address1='" + address1 + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", status=" + status +
                ", myScore=" + myScore +
                ", matcherScore=" + matcherScore +
                ", description='" + description + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                '}';
    }
}
