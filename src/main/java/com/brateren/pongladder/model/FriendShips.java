/*
 * Records one friendship entry, linked to a UserProfile. It is stored in tb_friendships and can be
 * passed between Android components as a Parcelable. Four boolean columns track following and
 * blocking in both directions, and each defaults to false in the table. isInvited exists only in
 * memory and in the Parcel. The linked profile is a foreign column that ORMLite refreshes on load.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.brateren.pongladder.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_friendships")
public class FriendShips implements Parcelable {
    /**
     * Only the id and isFollowedMe column names are public, so these are the two that other
     * classes can name in queries.
     */
    public static final String ID_FIELD_NAME = "_id";
    private static final String ISFOLLOWED_FIELD_NAME = "isFollowed";
    public static final String ISFOLLOWEDME_FIELD_NAME = "isFollowedMe";
    private static final String ISBLOCKED_FIELD_NAME = "isBlocked";
    private static final String ISBLOCKEDME_FIELD_NAME = "isBlockedMe";

    @DatabaseField(id = true, columnName = ID_FIELD_NAME)
    private String _id=null;

    /**
     * Stored as a foreign key column to UserProfile; foreignAutoRefresh makes ORMLite load the
     * full profile whenever this row is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private UserProfile mFriendUserProfile=null;

    /**
     * canBeNull=false together with a false default means the column never holds NULL, which
     * matches the primitive boolean field.
     */
    @DatabaseField(columnName = ISFOLLOWED_FIELD_NAME, defaultValue = "false", canBeNull = false)
    private boolean isFollowed=false;

    @DatabaseField(columnName = ISFOLLOWEDME_FIELD_NAME, defaultValue = "false", canBeNull = false)
    private boolean isFollowedMe=false;

    @DatabaseField(columnName = ISBLOCKED_FIELD_NAME, defaultValue = "false", canBeNull = false)
    private boolean isBlocked=false;

    @DatabaseField(columnName = ISBLOCKEDME_FIELD_NAME, defaultValue = "false", canBeNull = false)
    private boolean isBlockedMe=false;

    /**
     * Has no DatabaseField, so isInvited is not saved to the table and reads back false after a
     * load, but it does travel through the Parcel.
     */
    private boolean isInvited =false;

    public FriendShips(){

    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public UserProfile getmFriendUserProfile() {
        return mFriendUserProfile;
    }

    public void setmFriendUserProfile(UserProfile mFriendUserProfile) {
        this.mFriendUserProfile = mFriendUserProfile;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setIsFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    public boolean isFollowedMe() {
        return isFollowedMe;
    }

    public void setIsFollowedMe(boolean isFollowedMe) {
        this.isFollowedMe = isFollowedMe;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setIsBlocked(boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    public boolean isBlockedMe() {
        return isBlockedMe;
    }

    public void setIsBlockedMe(boolean isBlockedMe) {
        this.isBlockedMe = isBlockedMe;
    }

    public boolean isInvited() {
        return isInvited;
    }

    public void setIsInvited(boolean isInvited) {
        this.isInvited = isInvited;
    }

    @Override
    public String toString() {
        return "FriendShips{" +
                "_id='" + _id + '\'' +
                ", mFriendUserProfile=" + mFriendUserProfile +
                ", isFollowed=" + isFollowed +
                ", isFollowedMe=" + isFollowedMe +
                ", isBlocked=" + isBlocked +
                ", isBlockedMe=" + isBlockedMe +
                ", isInvited=" + isInvited +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the id, the profile and five flag bytes in exactly the order that writeToParcel writes
     * them; any byte other than 0 counts as true.
     */
    protected FriendShips(Parcel in) {
        _id = in.readString();
        mFriendUserProfile = in.readParcelable(UserProfile.class.getClassLoader());
        isFollowed = in.readByte() != 0;
        isFollowedMe = in.readByte() != 0;
        isBlocked = in.readByte() != 0;
        isBlockedMe = in.readByte() != 0;
        isInvited = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeParcelable(mFriendUserProfile, flags);
        // Each flag is written as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isFollowed ? 1 : 0));
        dest.writeByte((byte) (isFollowedMe ? 1 : 0));
        dest.writeByte((byte) (isBlocked ? 1 : 0));
        dest.writeByte((byte) (isBlockedMe ? 1 : 0));
        dest.writeByte((byte) (isInvited ? 1 : 0));
    }

    public static final Parcelable.Creator<FriendShips> CREATOR = new Parcelable.Creator<FriendShips>() {
        @Override
        public FriendShips createFromParcel(Parcel in) {
            return new FriendShips(in);
        }

        @Override
        public FriendShips[] newArray(int size) {
            return new FriendShips[size];
        }
    };
}
