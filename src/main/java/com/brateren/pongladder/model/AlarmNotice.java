/*
 * Describes one stored alarm notice, which the ORMLite library maps to rows of the table
 * tb_alarm_notice and keys by a caller-supplied string id. Callers read and write each column
 * through plain getters and setters.
 */
package com.brateren.pongladder.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tb_alarm_notice")
public class AlarmNotice {
    /**
     * With id = true and no generatedId, ORMLite creates no key, so _id must be set before the row
     * is created or updated.
     */
    @DatabaseField(id = true) private String _id;
    /**
     * Public so that query code can name this column, for example to select rows by the flag,
     * without repeating the literal.
     */
    public static final String ISNOTICE_FIELD_NAME = "isNotice";
    private static final String ALARM_REQUEST_CODE_FILED_NAME = "alarmRequestCode";
    @DatabaseField(canBeNull = false, columnName = ISNOTICE_FIELD_NAME) private boolean isNotice;
    @DatabaseField(canBeNull = false, columnName = ALARM_REQUEST_CODE_FILED_NAME) private int alarmRequestCode;
    /**
     * Starts at 0 and both text fields start at null, so a row saved without calling their setters
     * stores those values.
     */
    @DatabaseField private long noticeTime = 0;
    @DatabaseField private String noticeContent = null;
    @DatabaseField private String noticeTitle = null;

    /**
     * ORMLite builds each loaded row through this no-argument constructor and then fills the
     * fields.
     */
    public AlarmNotice(){}
    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public boolean isNotice() {
        return isNotice;
    }

    public void setIsNotice(boolean isNotice) {
        this.isNotice = isNotice;
    }

    public int getAlarmRequestCode() {
        return alarmRequestCode;
    }

    public void setAlarmRequestCode(int alarmRequestCode) {
        this.alarmRequestCode = alarmRequestCode;
    }

    public long getNoticeTime() {
        return noticeTime;
    }

    public void setNoticeTime(long noticeTime) {
        this.noticeTime = noticeTime;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    @Override
    public String toString() {
        return "AlarmNotice{" +
                "_id='" + _id + '\'' +
                ", isNotice=" + isNotice +
                ", alarmRequestCode=" + alarmRequestCode +
                ", noticeTime=" + noticeTime +
                ", noticeContent='" + noticeContent + '\'' +
                ", noticeTitle='" + noticeTitle + '\'' +
                '}';
    }
}
