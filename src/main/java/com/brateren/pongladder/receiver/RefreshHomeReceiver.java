/*
 * Relays broadcasts to the Handler given at construction as one message each, with the caller's
 * signal as what and the intent as obj. Unlike the sibling receivers it checks no action. Whatever
 * its IntentFilter admits (registration id, unread message, chat refresh) reaches the handler,
 * which reads the action from obj.
 */
package com.brateren.pongladder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public class RefreshHomeReceiver extends BroadcastReceiver{

    //发送jpush注册id，保存本地
    public static final String ACTION_REFRESH_JPUSH_REGISTRATION_ID =
            "com.brateren.pongladder.receiver.RefreshHomeReceiver.RefreshJpushRegistrationId";
    //推送消息，刷新未读消息数
    public static final String ACTION_REFRESH_MESSAGE =
            "com.brateren.pongladder.receiver.RefreshHomeReceiver.RefreshMessage";
    /**
     * 刷新融云聊天信息
     */
    public static final String ACTION_REFRESH_CHAT =
            "com.brateren.pongladder.receiver.RefreshHomeReceiver.RefreshChat";

    private int signal = 0;
    private Handler mHandler = null;

    public RefreshHomeReceiver(int signal, Handler mHandler){
        this.signal = signal;
        this.mHandler = mHandler;
    }
    /**
     * There is no action test here, so the registration's IntentFilter alone decides which
     * broadcasts arrive.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Message msg = mHandler.obtainMessage();
        msg.what = signal;
        msg.obj = intent;
        mHandler.sendMessage(msg);
    }
}
