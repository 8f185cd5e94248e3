/*
 * Schedules a reminder broadcast to AlarmReceiver one hour before each match start time, and
 * stores a matching AlarmNotice row so the alarm can be found and cancelled later. addAlarmNotices
 * drives the flow: for each arrange that matchArrangeDao returns, it cancels any stored alarm for
 * the same id, builds a new notice, schedules it with AlarmManager and saves it. Scheduling and
 * cancelling build the same intent and request code, so a cancel matches the PendingIntent that
 * was set. releaseRes must be the last call, because the DAOs it clears are never rebuilt.
 */
package com.brateren.pongladder.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.brateren.pongladder.R;
import com.brateren.pongladder.database.AlarmNoticeDao;
import com.brateren.pongladder.database.MatchArrangeDao;
import com.brateren.pongladder.model.AlarmNotice;
import com.brateren.pongladder.model.MatchArrange;
import com.brateren.pongladder.receiver.AlarmReceiver;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AlarmNoticeUtils {

    private MatchArrangeDao matchArrangeDao = null;
    private AlarmNoticeDao alarmNoticeDao = null;
    private Context context = null;
    /**
     * Fetched lazily from the context on the first schedule or cancel.
     */
    private AlarmManager alarmManager = null;

    public AlarmNoticeUtils(Context context) {
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        matchArrangeDao = new MatchArrangeDao(context.getApplicationContext());
        alarmNoticeDao = new AlarmNoticeDao(context.getApplicationContext());
    }

    /**
     * 添加需提醒的闹钟
     *
     * @param matchArrangeList
     */
    public void addAlarmNotices(List<MatchArrange> matchArrangeList) {
        // Only the arranges that matchArrangeDao returns for this list are processed; a null or
        // empty result ends the call.
        List<MatchArrange> _tempMatchArranges = matchArrangeDao.queryModifyedMatchArranges(matchArrangeList);

        if (_tempMatchArranges == null || _tempMatchArranges.isEmpty()) {
            return;
        }

        for (int i = 0; i < _tempMatchArranges.size(); i++) {
            MatchArrange _arrange = _tempMatchArranges.get(i);

            // Arranges with no start time, including the literal text "null", get no alarm.
            if (TextUtils.isEmpty(_arrange.getStartTime()) || "null".equalsIgnoreCase(_arrange.getStartTime())) {
                continue;
            }

            // Cancels the earlier alarm for this match id, so a changed start time does not leave
            // the old alarm pending.
            AlarmNotice _oldNotice = getAlarmNotice(_arrange.get_id());
            if (_oldNotice != null) {
                delAlarmNotice(_oldNotice);
            }

            AlarmNotice _notice = new AlarmNotice();
            _notice.set_id(_arrange.get_id());
            _notice.setIsNotice(true);// 已提醒
            // A random code from 0 to 99999. It is stored on the notice because delAlarmNotice
            // needs the same code to rebuild the PendingIntent.
            _notice.setAlarmRequestCode((int) (Math.random() * 100000));

            Calendar _calendar = Calendar.getInstance();
            Date _date = DateUtils.stringToDate(_arrange.getStartTime(), "yyyy-MM-dd HH:mm:ss");

            // If the start time cannot be parsed, the calendar keeps the current time.
            if (_date != null) {
                _calendar.setTime(_date);
            }

            // The notice fires one hour before the start: a start of 19:30 gives 18:30.
            _calendar.add(Calendar.HOUR_OF_DAY, -1);

            _notice.setNoticeTime(_calendar.getTimeInMillis());
            _notice.setNoticeContent(context.getString(R.string.alarm_notice_content,
                    _arrange.getMatcherProfile().getNickName(), _arrange.getAddress()));
            _notice.setNoticeTitle(context.getString(R.string.alarm_notice_title));

            addAlarmNotice(_notice);
            insertAlarmNoticeToDB(_notice);
        }
    }

    /**
     * 设置闹钟
     *
     * @param alarmNotice
     */
    public void addAlarmNotice(AlarmNotice alarmNotice) {
        Intent _intent = new Intent(context, AlarmReceiver.class);
        _intent.setAction("com.brateren.pongladder.receiver.Alarm.Notice");
        _intent.setData(Uri.EMPTY); // 解决PendingIntent意图重复问题
        _intent.putExtra("title", alarmNotice.getNoticeTitle());
        _intent.putExtra("content", alarmNotice.getNoticeContent());
        _intent.putExtra("alarmRequestCode", alarmNotice.getAlarmRequestCode());
        _intent.putExtra("id", alarmNotice.get_id());
        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and replaces its extras
        // with these.
        PendingIntent _pendingIntent = PendingIntent.getBroadcast(context,
                alarmNotice.getAlarmRequestCode(), _intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (alarmManager == null) {
            alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
        }
        // 设置闹钟
        alarmManager.set(AlarmManager.RTC,
                alarmNotice.getNoticeTime(), _pendingIntent);
    }

    /**
     * 插入闹钟信息到数据库
     *
     * @param alarmNotice
     */
    public void insertAlarmNoticeToDB(AlarmNotice alarmNotice) {
        alarmNoticeDao.addAlarmNotice(alarmNotice);
    }

    /**
     * 删除数据库指定闹钟信息
     *
     * @param alarmNotice
     */
    public void deleteAlarmNotice(AlarmNotice alarmNotice) {
        // Removes only the stored row; the scheduled alarm stays unless delAlarmNotice is also
        // called.
        alarmNoticeDao.deleteAlarmNotice(alarmNotice.get_id());
    }

    /**
     * 删除指定闹钟
     *
     * @param alarmNotice
     */
    public void delAlarmNotice(AlarmNotice alarmNotice) {
        // Rebuilds the intent from addAlarmNotice. Intent matching ignores extras, so the action,
        // data, target class and request code are what let cancel find the alarm.
        Intent _intent = new Intent(context, AlarmReceiver.class);
        _intent.setAction("com.brateren.pongladder.receiver.Alarm.Notice");
        _intent.setData(Uri.EMPTY); // 解决PendingIntent意图重复问题
        _intent.putExtra("title", alarmNotice.getNoticeTitle());
        _intent.putExtra("content", alarmNotice.getNoticeContent());
        _intent.putExtra("id", alarmNotice.get_id());
        _intent.putExtra("alarmRequestCode", alarmNotice.getAlarmRequestCode());

        PendingIntent _pendingIntent = PendingIntent.getBroadcast(context,
                alarmNotice.getAlarmRequestCode(), _intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (alarmManager == null) {
            alarmManager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
        }
        alarmManager.cancel(_pendingIntent);
    }

    /**
     * 获取闹钟实体类
     *
     * @param id
     */
    public AlarmNotice getAlarmNotice(String id) {
        // Returns what the DAO finds for the id; addAlarmNotices treats null as no stored notice.
        return alarmNoticeDao.queryById(id);
    }

    /**
     * 清除所有闹钟
     */
    public void clearAllAlarm() {
        // Cancels every stored alarm first, then removes all their rows in one DAO call.
        List<AlarmNotice> alarmNotices = alarmNoticeDao.queryForAll();
        for (int i = 0; i < alarmNotices.size(); i++) {
            delAlarmNotice(alarmNotices.get(i));
        }
        alarmNoticeDao.delete(alarmNotices);
    }

    /**
     * 回收资源
     */
    public void releaseRes() {
        // Clears the DAOs and the alarm manager; the context stays referenced.
        matchArrangeDao = null;
        alarmNoticeDao = null;
        alarmManager = null;
    }
}
