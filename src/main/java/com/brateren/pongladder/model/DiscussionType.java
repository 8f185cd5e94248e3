/*
 * Kinds of discussion group, matched from type strings.
 */
package com.brateren.pongladder.model;

/**
 * 讨论分组的类型
 */
public enum DiscussionType {

    COMMON_DISCUSSION("common"), // 普通讨论组
    GROUP_ACTIVITY_DISCUSSION("group_activity"),//活动讨论组
    CHAMPIONSHIP_DISCUSSION("championship"); // 赛事讨论组

    private String id = null;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Maps "group_activity" and "championship" to their constants. Any other string, including
     * null, yields COMMON_DISCUSSION, because equals is called on the literal.
     */
    public static DiscussionType getDiscussionTypeByType(String type) {

        return  "group_activity".equals(type)  ? GROUP_ACTIVITY_DISCUSSION :
                "championship".equals(type) ? CHAMPIONSHIP_DISCUSSION :
                        COMMON_DISCUSSION;

    }

    private DiscussionType(String type) {

    }
}
