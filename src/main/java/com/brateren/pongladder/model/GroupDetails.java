/*
 * Holds the details of one group event: location, start and until times, member counts, score
 * range, manager, attendee list and a membership type. The start and until setters turn each T and
 * Z into a space. getFullAddressString joins the non-empty address parts with commas. memberType
 * uses the MEMBER_TYPE constants and starts at MEMBER_TYPE_NOT_JOIN. The class does not tie
 * memberType to isHasJoined, so the two change only through their own setters.
 */
package com.brateren.pongladder.model;

import android.text.TextUtils;

import com.brateren.pongladder.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupDetails {
    /**
     * Codes for memberType, numbered 1 to 4; MEMBER_TYPE_NOT_JOIN is the value a new object starts
     * with.
     */
    public static final int MEMBER_TYPE_MANAGER = 1;
    public static final int MEMBER_TYPE_MATCHER = 2;
    public static final int MEMBER_TYPE_CANDIDATE = 3;
    public static final int MEMBER_TYPE_NOT_JOIN = 4;

    private String userId;

    private String groupDetailsName;
    private String groupDetailsCountry;
    private String groupDetailsCity;
    private String groupDetailsAddress;
    /**
     * Joined after groupDetailsAddress and before the city in getFullAddressString.
     */
    private String groupDetailsAddress1;
    /**
     * Longitude is declared, and printed by toString, before latitude.
     */
    private double groupDetailsLongitude;
    private double groupDetailsLatitude;
    private String groupDetailsStartTime;
    private String groupDetailsUntilTime;
    /**
     * Joined and max counts are ints here, whereas EventNearBy keeps its counts as strings, so
     * copying between the two needs a conversion.
     */
    private int groupDetailsJoined;
    private int groupDetailsMaxNumbers;

    /**
     * Null until setGroupDetailsAttendees is called; the getter returns the stored list itself, so
     * changes made through it affect this object.
     */
    private List<GroupDetailMember> groupDetailsAttendees;
    private String groupDetailsManagerAvatar;
    /**
     * The manager id, name and avatar are separate strings, and nothing here checks them against
     * the attendee list.
     */
    private String groupDetailsManagerId;
    private String groupDetailsManagerName;
    private String groupDetailsId;
    /**
     * Both score bounds are stored as given, with no check on their order.
     */
    private int groupDetailsScoreFrom;
    private int groupDetailsScoreTo;
    private String groupDetailsDescription;
    /**
     * An int state whose codes are not defined in this class; it defaults to 0.
     */
    private int state;
    private boolean isHasJoined;
    private int memberType = MEMBER_TYPE_NOT_JOIN;
    private double eloRates;

    /**
     * Null means no discussion id has been set.
     */
    private String discussionId = null;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGroupDetailsName() {
        return groupDetailsName;
    }

    public void setGroupDetailsName(String groupDetailsName) {
        this.groupDetailsName = groupDetailsName;
    }

    public String getGroupDetailsAddress() {
        return groupDetailsAddress;
    }

    public void setGroupDetailsAddress(String groupDetailsAddress) {
        this.groupDetailsAddress = groupDetailsAddress;
    }

    public double getGroupDetailsLongitude() {
        return groupDetailsLongitude;
    }

    public void setGroupDetailsLongitude(double groupDetailsLongitude) {
        this.groupDetailsLongitude = groupDetailsLongitude;
    }

    /**
     * Coordinates default to 0.0 when never set, which reads as a real position, not a missing
     * one.
     */
    public double getGroupDetailsLatitude() {
        return groupDetailsLatitude;
    }

    public void setGroupDetailsLatitude(double groupDetailsLatitude) {
        this.groupDetailsLatitude = groupDetailsLatitude;
    }

    public String getGroupDetailsStartTime() {
        return groupDetailsStartTime;
    }

    /**
     * Replaces each T and Z with a space, so a timestamp ending in Z ends with a trailing space; a
     * null argument throws NullPointerException.
     */
    public void setGroupDetailsStartTime(String groupDetailsStartTime) {
        this.groupDetailsStartTime = groupDetailsStartTime.replaceAll("T|Z", " ");
    }

    public String getGroupDetailsUntilTime() {
        return groupDetailsUntilTime;
    }

    /**
     * Applies the same T and Z rewrite as the start time setter.
     */
    public void setGroupDetailsUntilTime(String groupDetailsUntilTime) {
        this.groupDetailsUntilTime = groupDetailsUntilTime.replaceAll("T|Z", " ");
    }

    public int getGroupDetailsJoined() {
        return groupDetailsJoined;
    }

    public void setGroupDetailsJoined(int groupDetailsJoined) {
        this.groupDetailsJoined = groupDetailsJoined;
    }

    /**
     * Nothing here keeps the joined count at or below this maximum.
     */
    public int getGroupDetailsMaxNumbers() {
        return groupDetailsMaxNumbers;
    }

    public void setGroupDetailsMaxNumbers(int groupDetailsMaxNumbers) {
        this.groupDetailsMaxNumbers = groupDetailsMaxNumbers;
    }

    public List<GroupDetailMember> getGroupDetailsAttendees() {
        return groupDetailsAttendees;
    }

    public void setGroupDetailsAttendees(List<GroupDetailMember> groupDetailsAttendees) {
        this.groupDetailsAttendees = groupDetailsAttendees;
    }

    public String getGroupDetailsManagerAvatar() {
        return groupDetailsManagerAvatar;
    }

    public void setGroupDetailsManagerAvatar(String groupDetailsManagerAvatar) {
        this.groupDetailsManagerAvatar = groupDetailsManagerAvatar;
    }

    public String getGroupDetailsManagerId() {
        return groupDetailsManagerId;
    }

    public void setGroupDetailsManagerId(String groupDetailsManagerId) {
        this.groupDetailsManagerId = groupDetailsManagerId;
    }

    public String getGroupDetailsManagerName() {
        return groupDetailsManagerName;
    }

    public void setGroupDetailsManagerName(String groupDetailsManagerName) {
        this.groupDetailsManagerName = groupDetailsManagerName;
    }

    public String getGroupDetailsId() {
        return groupDetailsId;
    }

    public void setGroupDetailsId(String groupDetailsId) {
        this.groupDetailsId = groupDetailsId;
    }

    public int getGroupDetailsScoreFrom() {
        return groupDetailsScoreFrom;
    }

    public void setGroupDetailsScoreFrom(int groupDetailsScoreFrom) {
        this.groupDetailsScoreFrom = groupDetailsScoreFrom;
    }

    public int getGroupDetailsScoreTo() {
        return groupDetailsScoreTo;
    }

    public void setGroupDetailsScoreTo(int groupDetailsScoreTo) {
        this.groupDetailsScoreTo = groupDetailsScoreTo;
    }

    public String getGroupDetailsDescription() {
        return groupDetailsDescription;
    }

    public void setGroupDetailsDescription(String groupDetailsDescription) {
        this.groupDetailsDescription = groupDetailsDescription;
    }

    public boolean isHasJoined() {
        return isHasJoined;
    }

    /**
     * A plain flag stored as given; setting it does not change memberType.
     */
    public void setIsHasJoined(boolean isHasJoined) {
        this.isHasJoined = isHasJoined;
    }

    public int getMemberType() {
        return memberType;
    }

    /**
     * Accepts any int, though this class defines a meaning only for the four MEMBER_TYPE values.
     */
    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public double getEloRates() {
        return eloRates;
    }

    public void setEloRates(double eloRates) {
        this.eloRates = eloRates;
    }

    public String getDiscussionId() {
        return discussionId;
    }

    public void setDiscussionId(String discussionId) {
        this.discussionId = discussionId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getGroupDetailsCountry() {
        return groupDetailsCountry;
    }

    public void setGroupDetailsCountry(String groupDetailsCountry) {
        this.groupDetailsCountry = groupDetailsCountry;
    }

    public String getGroupDetailsCity() {
        return groupDetailsCity;
    }

    public void setGroupDetailsCity(String groupDetailsCity) {
        this.groupDetailsCity = groupDetailsCity;
    }

    public String getGroupDetailsAddress1() {
        return groupDetailsAddress1;
    }

    public void setGroupDetailsAddress1(String groupDetailsAddress1) {
        this.groupDetailsAddress1 = groupDetailsAddress1;
    }

    /**
     * Builds a comma-separated address from address, address1, city and country, in that order,
     * and skips any part that StringUtils.isEmpty reports as empty. With address "a", address1
     * empty, city "c" and country "d", the result is "a, c, d". If all four parts are empty, it is
     * an empty string.
     */
    public String getFullAddressString() {
        List<String> _addresses = new ArrayList<String>(){};
        if (!StringUtils.isEmpty(groupDetailsAddress)) {
            _addresses.add(groupDetailsAddress);
        }
        if (!StringUtils.isEmpty(groupDetailsAddress1)) {
            _addresses.add(groupDetailsAddress1);
        }
        if (!StringUtils.isEmpty(groupDetailsCity)) {
            _addresses.add(groupDetailsCity);
        }
        if (!StringUtils.isEmpty(groupDetailsCountry)) {
            _addresses.add(groupDetailsCountry);
        }
        // TextUtils.join puts ", " only between elements, so the result never starts or ends with
        // a separator.
        return TextUtils.join(", ", _addresses);
    }

    /**
     * Includes the attendee list through the list's own toString, so the output grows with the
     * number of attendees.
     */
    @Override
    public String toString() {
        return "GroupDetails{" +
                "userId='" + userId + '\'' +
                ", groupDetailsName='" + groupDetailsName + '\'' +
                ", groupDetailsCountry='" + groupDetailsCountry + '\'' +
                ", groupDetailsCity='" + groupDetailsCity + '\'' +
                ", groupDetailsAddress='" + groupDetailsAddress + '\'' +
                ", groupDetailsAddress1='" + groupDetailsAddress1 + '\'' +
                ", groupDetailsLongitude=" + groupDetailsLongitude +
                ", groupDetailsLatitude=" + groupDetailsLatitude +
                ", groupDetailsStartTime='" + groupDetailsStartTime + '\'' +
                ", groupDetailsUntilTime='" + groupDetailsUntilTime + '\'' +
                ", groupDetailsJoined=" + groupDetailsJoined +
                ", groupDetailsMaxNumbers=" + groupDetailsMaxNumbers +
                ", groupDetailsAttendees=" + groupDetailsAttendees +
                ", groupDetailsManagerAvatar='" + groupDetailsManagerAvatar + '\'' +
                ", groupDetailsManagerId='" + groupDetailsManagerId + '\'' +
                ", groupDetailsManagerName='" + groupDetailsManagerName + '\'' +
                ", groupDetailsId='" + groupDetailsId + '\'' +
                ", groupDetailsScoreFrom=" + groupDetailsScoreFrom +
                ", groupDetailsScoreTo=" + groupDetailsScoreTo +
                ", groupDetailsDescription='" + groupDetailsDescription + '\'' +
                ", isHasJoined=" + isHasJoined +
                ", memberType=" + memberType +
                ", eloRates=" + eloRates +
                ", discussionId='" + discussionId + '\'' +
                ", state=" + state +
                '}';
    }
}
