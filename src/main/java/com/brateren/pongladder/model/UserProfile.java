/*
 * Represents a user both as an ORMLite row in tb_userprofile and as an Android Parcelable, so the
 * same object can be stored locally and passed between components. The row holds the id, nick
 * name, sort letters, avatar, gender, phone, a confirmation flag and a foreign Elo row.
 * winEloRates has no column and exists only in memory and in parcels. The constructors go through
 * the setters, so avatar normalization applies to them. The Parcel constructor assigns fields
 * directly, in the order writeToParcel writes them.
 */
package com.brateren.pongladder.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_userprofile")
public class UserProfile implements Parcelable {

    /**
     * Primary key of the table; other tables that hold a profile as a foreign field store this id.
     */
    @DatabaseField(id = true)
    private String userId;

    @DatabaseField(canBeNull = true)
    private String dataOfBirthday;

    @DatabaseField(canBeNull = false)
    private String nickName;

    /**
     * Declared not null, yet the three-argument constructor never sets it, so such a profile needs
     * setSortLetters before it is saved.
     */
    @DatabaseField(canBeNull = false)
    private String sortLetters;

    @DatabaseField(canBeNull = true)
    private String avatar;

    /**
     * 是否认证结果
     */
    @DatabaseField(columnName = "is_score_confirm")
    private boolean isConfirm;

    @DatabaseField(canBeNull = false)
    private boolean gender;

    /**
     * Only the Elo row's id is stored here; foreignAutoRefresh loads the full Elo when the profile
     * is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Elo elo;

    @DatabaseField(canBeNull = true)
    private String cellPhone;

    /**
     * Not a database column, so its value survives a parcel round trip but not a save and reload.
     */
    private int winEloRates;

    public UserProfile() {
    }

    /**
     * Goes through setAvatar, so a null or "null" avatar becomes the default image name.
     */
    public UserProfile(String userId, String nickName, String avatar) {
        this.setUserId(userId);
        this.setDataOfBirthday(dataOfBirthday);
        this.setNickName(nickName);
        this.setAvatar(avatar);
    }

    public UserProfile(String userId, String dataOfBirthday, String nickName, String sortLetters, String avatar,
                       boolean gender, String cellPhone, Elo elo, boolean isConfirm) {
        this.setUserId(userId);
        this.setDataOfBirthday(dataOfBirthday);
        this.setNickName(nickName);
        this.setAvatar(avatar);
        this.setSortLetters(sortLetters);
        this.setGender(gender);
        this.setCellPhone(cellPhone);
        this.setElo(elo);
        this.setIsConfirm(isConfirm);
    }

    /**
     * Reads in exactly the order writeToParcel writes: five strings, gender as a byte, cellPhone,
     * the Elo parcelable, then winEloRates. Reordering either side would shift every field that
     * follows.
     */
    protected UserProfile(Parcel in) {
        userId = in.readString();
        dataOfBirthday = in.readString();
        nickName = in.readString();
        sortLetters = in.readString();
        avatar = in.readString();
        // Any nonzero byte counts as true, matching the 1 or 0 that writeToParcel writes for
        // gender.
        gender = in.readByte() != 0;
        cellPhone = in.readString();
        // Elo's class loader lets the parcel recreate the Elo object; a null elo written by
        // writeParcelable comes back as null.
        elo = in.readParcelable(Elo.class.getClassLoader());
        winEloRates = in.readInt();
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setDataOfBirthday(String dataOfBirthday) {
        this.dataOfBirthday = dataOfBirthday;
    }

    public String getDataOfBirthday() {
        return dataOfBirthday;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public void setAvatar(String avatar) {
        // Null, or the text "null" in any case such as "NULL", is replaced by
        // "default_avatar.png"; an empty string is kept unchanged.
        this.avatar = (avatar == null || "null".equalsIgnoreCase(avatar)) ? "default_avatar.png" : avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setGender(boolean gender) {
        this.gender = gender;
    }

    public boolean isGender() {
        return gender;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public Elo getElo() {
        return elo;
    }

    public void setElo(Elo elo) {
        this.elo = elo;
    }

    public boolean isConfirm() {
        return isConfirm;
    }

    public void setIsConfirm(boolean isConfirm) {
        this.isConfirm = isConfirm;
    }

    public int getWinEloRates() {
        return winEloRates;
    }

    public void setWinEloRates(int winEloRates) {
        this.winEloRates = winEloRates;
    }

    @Override
    public String toString() {
        return "UserProfile{" +
                "userId='" + userId + '\'' +
                ", dataOfBirthday='" + dataOfBirthday + '\'' +
                ", nickName='" + nickName + '\'' +
                ", sortLetters='" + sortLetters + '\'' +
                ", avatar='" + avatar + '\'' +
                ", isConfirm=" + isConfirm +
                ", gender=" + gender +
                ", cellPhone='" + cellPhone + '\'' +
                ", elo=" + elo +
                ", winEloRates=" + winEloRates +
                '}';
    }

    /**
     * Returning 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(dataOfBirthday);
        dest.writeString(nickName);
        dest.writeString(sortLetters);
        dest.writeString(avatar);
        dest.writeByte((byte) (gender ? 1 : 0));
        dest.writeString(cellPhone);
        dest.writeParcelable(elo, flags);
        dest.writeInt(winEloRates);
    }

    /**
     * Android uses this CREATOR to rebuild profiles from parcels and to allocate arrays of them,
     * so it must stay public, static and named CREATOR.
     */
    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };
}
