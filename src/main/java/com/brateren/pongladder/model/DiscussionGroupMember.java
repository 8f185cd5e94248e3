/*
 * Entry for one member of a discussion group, holding an id, a name, an avatar of any type, a
 * join-request flag and a sort priority. Its natural order puts higher priorities first and uses
 * the member id to break ties, which gives a fixed order among members of equal priority.
 */
package com.brateren.pongladder.model;

import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * discussion group member
 */
public class DiscussionGroupMember implements Serializable, Comparable<DiscussionGroupMember> {

    /** 成员id */
    private String discussionGroupUserId = null;

    /** 成员头像 */
    private Object discussionGroupUserHead = null;

    /** 成员名字 */
    private String discussionGroupUserName = null;

    /** 是否是申请加入群聊 */
    private boolean isRequestJoinDiscussion = false;

    /** 成员排序规则 */
    private int priority = 0;

    /**
     * All fields start empty: null id, head and name, no join request and priority 0.
     */
    public DiscussionGroupMember() {
    }

    public String getDiscussionGroupUserId() {
        return discussionGroupUserId;
    }

    public void setDiscussionGroupUserId(String discussionGroupUserId) {
        this.discussionGroupUserId = discussionGroupUserId;
    }

    /**
     * The head is typed as Object, so callers choose what kind of avatar value to store and must
     * cast it back themselves.
     */
    public Object getDiscussionGroupUserHead() {
        return discussionGroupUserHead;
    }

    public void setDiscussionGroupUserHead(Object discussionGroupUserHead) {
        this.discussionGroupUserHead = discussionGroupUserHead;
    }

    public String getDiscussionGroupUserName() {
        return discussionGroupUserName;
    }

    public void setDiscussionGroupUserName(String discussionGroupUserName) {
        this.discussionGroupUserName = discussionGroupUserName;
    }

    public boolean isRequestJoinDiscussion() {
        return isRequestJoinDiscussion;
    }

    public void setIsRequestJoinDiscussion(boolean isRequestJoinDiscussion) {
        this.isRequestJoinDiscussion = isRequestJoinDiscussion;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @Override
    public String toString() {
        return "DiscussionGroupMember{" +
                "discussionGroupUserId='" + discussionGroupUserId + '\'' +
                ", discussionGroupUserHead=" + discussionGroupUserHead +
                ", discussionGroupUserName='" + discussionGroupUserName + '\'' +
                ", isRequestJoinDiscussion=" + isRequestJoinDiscussion +
                ", priority=" + priority +
                '}';
    }

    @Override
    public int compareTo(@NonNull DiscussionGroupMember another) {
        // Sorts by priority descending, then by id ascending: priority 5 against 2 returns -1, so
        // 5 comes first; with equal priorities, ids "a" and "b" give a negative value. Both ids
        // must be non-null when priorities tie, since String.compareTo is called on them.
        return getPriority() < another.getPriority() ? 1 : (getPriority() > another.getPriority() ? -1: getDiscussionGroupUserId().compareTo(another.getDiscussionGroupUserId()));
    }
}
