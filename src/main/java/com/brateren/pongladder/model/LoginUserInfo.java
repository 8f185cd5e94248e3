/*
 * Persists, through ORMLite, the credentials returned after login in table "tb_loginuserinfo": a
 * string primary key, two required tokens, an optional push registration id and a foreign link to
 * the user's profile. Because of foreignAutoRefresh, loading a row also loads the linked
 * UserProfile row, not just its id.
 */
package com.brateren.pongladder.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 登录成功后后台返回的信息
 */
@DatabaseTable(tableName = "tb_loginuserinfo")
public class LoginUserInfo {

    /**
     * Primary key supplied by the caller rather than generated, so saving again with the same _id
     * targets the same row.
     */
    @DatabaseField(id = true)
    private String _id;

    //融云的token值
    @DatabaseField(canBeNull = false)
    private String rongCloudToken;

    //验证权限用的token
    @DatabaseField(canBeNull = false)
    private String authToken;

    //极光推送的regId
    @DatabaseField(canBeNull = true)
    private String jPushRegId;

    //用户的profile，连表用的
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private UserProfile userProfile;

    /**
     * ORMLite builds instances through this no-argument constructor before filling fields from a
     * row.
     */
    public LoginUserInfo() {

    }

    /**
     * Routes every value through its setter, so this constructor and separate setter calls leave
     * the object in the same state.
     */
    public LoginUserInfo(String _id, String rongCloudToken, String authToken, String jpushRegId, UserProfile userProfile){
        this.set_id(_id);
        this.setRongCloudToken(rongCloudToken);
        this.setAuthToken(authToken);
        this.setjPushRegId(jpushRegId);
        this.setUserProfile(userProfile);
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String get_id() {
        return this._id;
    }

    public void setRongCloudToken(String rongCloudToken) {
        this.rongCloudToken = rongCloudToken;
    }

    public String getRongCloudToken() {
        return this.rongCloudToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAuthToken() {
        return this.authToken;
    }

    public void setjPushRegId(String jPushRegId) {
        this.jPushRegId = jPushRegId;
    }

    public String getjPushRegId() {
        return this.jPushRegId;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public UserProfile getUserProfile() {
        return this.userProfile;
    }

    @Override
    public String toString() {
        // Calls toString on userProfile directly, so userProfile must be non-null; the output
        // includes both tokens in plain text.
        return "{rong_cloud_token:" + rongCloudToken +
                ",auth_token:" + authToken +
                ",jpush_reg_id:" + jPushRegId +
                ",user_id:" + _id +
                ",user_profile:" + this.userProfile.toString() + "}";
    }

}
