/*
 * Plain holder of one group member's id, avatar and nickname for the details page, with no checks;
 * every field is null until set.
 */
package com.brateren.pongladder.model;

/**
 * A member of a group activity as shown on its details page.
 */
public class GroupDetailMember {

    private String memberId;

    /**
     * Avatar value as received; it is stored as given and not resolved to a file or URL here.
     */
    private String avatar;

    private String nickName;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
