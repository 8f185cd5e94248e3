/*
 * Describes the current user's role in a championship: an organizer rank, whether they play and as
 * which type, their profile and a numeric member type. Both isAuthorized methods derive
 * permissions from organizerType alone. The object travels as a Parcel, with both enums carried by
 * name.
 */
package com.brateren.pongladder.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户资料对于比赛的参考属性
 */
public class ChampionshipMyProfile implements Parcelable {

    /** 比赛的管理员类型 */
    private OrganizerType organizerType = OrganizerType.ORGANIZER_TYPES_NO;

    /** 是否是比赛选手 */
    private boolean isPlayer = false;

    /** 如果是比赛选手的话，选手的类型 */
    private PlayerType playerType = PlayerType.PLAYER_TYPES_NORMAL;

    /** 用户资料 */
    private UserProfile userProfile = null;

    private int memberType = 4;

    public ChampionshipMyProfile() {

    }

    public OrganizerType getOrganizerType() {
        return organizerType;
    }

    public void setOrganizerType(OrganizerType organizerType) {
        this.organizerType = organizerType;
    }

    public boolean isPlayer() {
        return isPlayer;
    }

    public void setIsPlayer(boolean isPlayer) {
        this.isPlayer = isPlayer;
    }

    public PlayerType getPlayerType() {
        return playerType;
    }

    public void setPlayerType(PlayerType playerType) {
        this.playerType = playerType;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    /**
     * Score upload is allowed for a superuser, manager or referee; any other organizer type,
     * including the default ORGANIZER_TYPES_NO, gets false. isPlayer plays no part.
     */
    public boolean isAuthorizedForUploadScore() {
        return organizerType == OrganizerType.ORGANIZER_TYPES_SUPERUSER || organizerType == OrganizerType.ORGANIZER_TYPES_MANAGER || organizerType == OrganizerType.ORGANIZER_TYPES_REFEREE;
    }

    /**
     * Only a superuser passes, so a manager or referee who may upload scores still gets false
     * here.
     */
    public boolean isAuthorizedForRemovePlayersOrReferees() {
        return organizerType == OrganizerType.ORGANIZER_TYPES_SUPERUSER;
    }

    @Override
    public String toString() {
        return "ChampionshipMyProfile{" +
                "organizerType=" + organizerType +
                ", isPlayer=" + isPlayer +
                ", playerType=" + playerType +
                ", userProfile=" + userProfile +
                ", memberType=" + memberType +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Enums are written as their names, so organizerType and playerType must be non-null, and
        // the reading side must know the same constant names.
        dest.writeString(this.organizerType.name());
        // The boolean goes as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.isPlayer ? (byte) 1 : (byte) 0);
        dest.writeString(this.playerType.name());
        dest.writeParcelable(this.userProfile, flags);
        dest.writeInt(this.memberType);
    }

    protected ChampionshipMyProfile(Parcel in) {
        // valueOf throws IllegalArgumentException when the stored name is not a constant of the
        // enum; the read order matches writeToParcel.
        this.organizerType = OrganizerType.valueOf(in.readString());
        this.isPlayer = in.readByte() != 0;
        this.playerType = PlayerType.valueOf(in.readString());
        this.userProfile = in.readParcelable(UserProfile.class.getClassLoader());
        this.memberType = in.readInt();
    }

    public static final Parcelable.Creator<ChampionshipMyProfile> CREATOR = new Parcelable.Creator<ChampionshipMyProfile>() {
        @Override
        public ChampionshipMyProfile createFromParcel(Parcel source) {
            return new ChampionshipMyProfile(source);
        }

        @Override
        public ChampionshipMyProfile[] newArray(int size) {
            return new ChampionshipMyProfile[size];
        }
    };
}
