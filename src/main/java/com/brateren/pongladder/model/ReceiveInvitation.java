/*
 * Stores a received invitation as a row in receive_invitation, linking the invited user and the
 * sender as foreign UserProfile rows and recording a status code and an update time. showTime sits
 * beside the persisted fields to carry display text and is never written to the table. Static
 * getters expose the status codes and the status column name for callers that build queries.
 */
package com.brateren.pongladder.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "receive_invitation")
public class ReceiveInvitation {

    /**
     * Holds the same text as the status column's name, so a query built with it targets that
     * column.
     */
    public static final String STATUE_FIELD_NAME = "status";

    /**
     * Values stored in the status column: SEND_STATUS is 0, which is also what an object from the
     * no-argument constructor starts with, and INVITED_STATUS is 1.
     */
    public static final int SEND_STATUS = 0;
    public static final int INVITED_STATUS = 1;

    /**
     * Primary key of the table; useGetSet makes ORMLite read and write it through getId and setId
     * rather than accessing the field directly.
     */
    @DatabaseField(columnName = "id", id = true, useGetSet = true)
    private String id;

    /**
     * The field is named minute but is stored in the updated_at column, so queries must use that
     * column name.
     */
    @DatabaseField(columnName = "updated_at")
    private String minute;

    @DatabaseField(columnName = "invitation_id")
    private String invitationId;

    /**
     * Stored as the invited profile's id in the invited column; foreignAutoRefresh loads the whole
     * profile when the invitation is read, and the sender column works the same way.
     */
    @DatabaseField(columnName = "invited", foreign = true, foreignAutoRefresh = true)
    private UserProfile mUserProfileInvited;

    @DatabaseField(columnName = "sender", foreign = true, foreignAutoRefresh = true)
    private UserProfile mUserProfileSender;

    @DatabaseField(columnName = "status")
    private int status;

    /**
     * Has no DatabaseField, so this value is lost when the row is saved and read back, and
     * toString leaves it out.
     */
    private String showTime;


    public ReceiveInvitation() {
    }

    /**
     * Sets every persisted field except invitationId, which stays null until setInvitationId is
     * called.
     */
    public ReceiveInvitation(String id, UserProfile mUserProfileInvited, UserProfile mUserProfileSender, String minute, int status) {
        this.id = id;
        this.mUserProfileInvited = mUserProfileInvited;
        this.mUserProfileSender = mUserProfileSender;
        this.minute = minute;
        this.status = status;
    }

    public static int getSendStatus() {
        return SEND_STATUS;
    }

    public static int getInvitedStatus() {
        return INVITED_STATUS;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public String getInvitationId() {
        return invitationId;
    }

    public void setInvitationId(String invitationId) {
        this.invitationId = invitationId;
    }

    public UserProfile getmUserProfileInvited() {
        return mUserProfileInvited;
    }

    public void setmUserProfileInvited(UserProfile mUserProfileInvited) {
        this.mUserProfileInvited = mUserProfileInvited;
    }

    public UserProfile getmUserProfileSender() {
        return mUserProfileSender;
    }

    public void setmUserProfileSender(UserProfile mUserProfileSender) {
        this.mUserProfileSender = mUserProfileSender;
    }

    public static String getStatueFieldName() {
        return STATUE_FIELD_NAME;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    @Override
    public String toString() {
        return "ReceiveInvitation{" +
                "id='" + id + '\'' +
                ", minute='" + minute + '\'' +
                ", invitationId='" + invitationId + '\'' +
                ", mUserProfileInvited=" + mUserProfileInvited +
                ", mUserProfileSender=" + mUserProfileSender +
                ", status=" + status +
                '}';
    }
}
