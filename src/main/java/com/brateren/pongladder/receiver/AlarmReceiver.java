/*
 * Turns an alarm broadcast into a status-bar notification that opens the PVP match detail screen
 * for the match id the broadcast carries. onReceive reads the title, content, id and
 * alarmRequestCode extras and wraps id in a PendingIntent. It then posts the notification under
 * that same code, so each alarm code owns one pending intent and one notification slot.
 */
package com.brateren.pongladder.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.pvp.PVPMatchDetailActivity;

@SuppressWarnings("deprecation")
public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Action name for alarm broadcasts; onReceive does not compare actions and handles any intent
     * delivered to it.
     */
    public static final String ACTION_ALARM_NOTICE = "com.brateren.pongladder.receiver.Alarm.Notice";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String id = intent.getStringExtra("id");
        // Defaults to 0 when absent; the value is both the PendingIntent request code and the
        // notification id, so a second alarm with the same code replaces the first notification
        // instead of adding one.
        int alarmRequestCode = intent.getIntExtra("alarmRequestCode",0);
        Intent _intent = new Intent(context, PVPMatchDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        // Keyed by the detail activity's class name, this tells that screen which kind of detail
        // to show.
        bundle.putInt(PVPMatchDetailActivity.class.getName(), PVPMatchDetailActivity.PERSON_PVP_DETAILS);
        _intent.putExtras(bundle);
        // FLAG_UPDATE_CURRENT overwrites the extras of an existing pending intent with the same
        // request code, so a tap opens the newest match id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, alarmRequestCode, _intent,PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification.Builder mBuilder=new Notification.Builder(context);
            mBuilder.setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.mipmap.icon_app)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis());
            Notification notify=mBuilder.build();
            // send notification
            mNotificationManager.notify(alarmRequestCode, notify);
        } else {
            // On releases before API 16 the deprecated fields are filled directly; this path sets
            // ticker text but no title.
            Notification nf = new Notification();
            nf.defaults = Notification.DEFAULT_ALL;
            nf.tickerText = content;
            nf.icon = R.mipmap.icon_app;
            nf.contentIntent = pendingIntent;
            nf.when = System.currentTimeMillis();
            mNotificationManager.notify(alarmRequestCode, nf);
        }
    }
}
