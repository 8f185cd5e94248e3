package com.brateren.pongladder.model;

/**
 * id		群用户关系表(UserGroupRelation)id
 * <p/>
 * memberId		成员ID
 * <p/>
 * memberType	成员类型(管理员,正式组员,候选人)	1 管理员	2 正式组员	3 候选人
 */
public class GroupMember {

    //1 管理员
    public static final int MEMBER_GROUP_MANAGER = 1;
    //2 正式组员
    public static final int MEMBER_GROUP_PLAYER = 2;
    //3 候选人
    public static final int MEMBER_GROUP_CANDIDATE = 3;

    private String id = null;

    private String memberId = null;

    /**
     * The default 0 matches none of the type constants 1 to 3 until setMemberType is called.
     */
    private int memberType = 0;

    private boolean isJoined = false;

    /**
     * Stays null until setmUserprofile is called.
     */
    private UserProfile mUserprofile = null;

    /**
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id 要设置的 id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return memberId
     */
    public String getMemberId() {
        return memberId;
    }

    /**
     * @param memberId 要设置的 memberId
     */
    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    /**
     * @return memberType
     */
    public int getMemberType() {
        return memberType;
    }

    /**
     * @param memberType 要设置的 memberType
     */
    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    /**
     * @return isJoined
     */
    public boolean isJoined() {
        return isJoined;
    }

    /**
     * @param isJoined 要设置的 isJoined
     */
    public void setIsJoined(boolean isJoined) {
        this.isJoined = isJoined;
    }

    public UserProfile getmUserprofile() {
        return mUserprofile;
    }

    public void setmUserprofile(UserProfile mUserprofile) {
        this.mUserprofile = mUserprofile;
    }

    @Override
    public String toString() {
        // The profile is printed through its own toString, and a null profile prints as "null".
        return "GroupMember{" +
                "id='" + id + '\'' +
                ", memberId='" + memberId + '\'' +
                ", memberType=" + memberType +
                ", isJoined=" + isJoined +
                ", mUserprofile=" + mUserprofile +
                '}';
    }
}
