/*
 * ORMLite-mapped cache row for a player near the device: id, profile link, coordinates and
 * distance. ORMLite builds rows it reads through the no-argument constructor and fills the
 * annotated fields directly. The coordinates have setters only, so this class writes them to the
 * table but offers no way to read them back.
 */
package com.brateren.pongladder.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A cached nearby player: ORMLite row of "tb_nearbyplayer", keyed by the user id. The profile is
 * stored in its own table and loaded back with the row.
 */
@DatabaseTable(tableName = "tb_nearbyplayer")
public class NearByPlayer {

    /**
     * The user id is the table's id column, so there is at most one cached row per player.
     */
    @DatabaseField(id = true)
    private String userId;

    /**
     * Foreign field: the column stores only the profile's id, so the UserProfile has to be saved
     * in its own table for the link to resolve on read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private UserProfile mUserProfile;

    @DatabaseField
    private double longitude;

    @DatabaseField
    private double latitude;

    /**
     * Distance from the device in km.
     */
    @DatabaseField
    private Double distance;

    /**
     * ORMLite needs this no-argument constructor to create the objects it reads from the table.
     */
    public NearByPlayer() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public UserProfile getmUserProfile() {
        return mUserProfile;
    }

    public void setmUserProfile(UserProfile mUserProfile) {
        this.mUserProfile = mUserProfile;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }
}
