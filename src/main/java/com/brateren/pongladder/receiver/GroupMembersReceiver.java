/*
 * Relays group-detail refresh broadcasts to the Handler given at construction. The caller's signal
 * goes in what and the whole intent in obj.
 */
package com.brateren.pongladder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * 刷新群，请求群列表
 */
public class GroupMembersReceiver extends BroadcastReceiver {

    //加入、退出、解散世界杯群
    public static final String ACTION_REFRESH_GROUP_DETAILS =
            "com.brateren.pongladder.receiver.GroupMembersReceiver";

    private int signal = 0;
    private Handler mHandler = null;

    /**
     * The handler must be set before registration, since onReceive calls it directly.
     */
    public GroupMembersReceiver(int signal, Handler mHandler){
        this.signal = signal;
        this.mHandler = mHandler;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

       // Only this one action is forwarded; others are dropped.
       if (ACTION_REFRESH_GROUP_DETAILS.equals(action)) {
            Message msg = mHandler.obtainMessage();
            msg.what = signal;
            msg.obj = intent;
            mHandler.sendMessage(msg);
        }
    }
}
