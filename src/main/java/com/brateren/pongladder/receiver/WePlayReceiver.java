/*
 * Relays refresh, contact-notice and unread-count-change broadcasts to the Handler given at
 * construction. Each one becomes a message with the caller's signal as what and the intent as obj.
 */
package com.brateren.pongladder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public class WePlayReceiver extends BroadcastReceiver {
    /**
     * 刷新
     */
    public static final String ACTION_REFRESH =
            "com.brateren.pongladder.receiver.WePlayReceiver.Refresh";
    /**
     * 融云好友通知
     */
    public static final String ACTION_RONG_CONTACT_NOTIFICATION =
            "com.brateren.pongladder.receiver.WePlayReceiver.Rong.Contact.Notification";

    /**
     * 融云接收未读消息变化
     */
    public static final String ACTION_RONG_RECEIVE_UNREADCOUNT_CHANGE =
            "com.brateren.pongladder.receiver.WePlayReceiver.Rong.Receive.UnreadCount.Change";

    private int signal = 0;
    private Handler mHandler = null;

    /**
     * The handler must be set before registration, since onReceive uses it for every match.
     */
    public WePlayReceiver(int signal, Handler mHandler){
        this.signal = signal;
        this.mHandler = mHandler;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Three actions are accepted and share one what, so the handler tells them apart by the
        // intent's action.
        if(ACTION_REFRESH.equals(action) || ACTION_RONG_CONTACT_NOTIFICATION.equals(action)
                || ACTION_RONG_RECEIVE_UNREADCOUNT_CHANGE.equals(action)) {
            Message msg = mHandler.obtainMessage();
            msg.what = signal;
            msg.obj = intent;
            mHandler.sendMessage(msg);
        }

    }
}
