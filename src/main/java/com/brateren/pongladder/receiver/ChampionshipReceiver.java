/*
 * Forwards championship-refresh broadcasts to the Handler given at construction. Each one becomes
 * a message whose what is the caller's signal and whose obj is the original intent, so the owner
 * reads the extras on the handler's thread.
 */
package com.brateren.pongladder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * 锦标赛刷新
 */
public class ChampionshipReceiver extends BroadcastReceiver {

    //锦标赛刷新详情
    public static final String ACTION_REFRESH_CHAMPIONSHIP_DETAILS =
            "com.brateren.pongladder.receiver.ChampionshipReceiver";

    /**
     * Caller-chosen message code, so one Handler can tell several receivers apart.
     */
    private int signal = 0;
    private Handler mHandler = null;

    public ChampionshipReceiver(int signal, Handler mHandler){
        this.signal = signal;
        this.mHandler = mHandler;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

       // Other actions are dropped without a message.
       if (ACTION_REFRESH_CHAMPIONSHIP_DETAILS.equals(action)) {
            Message msg = mHandler.obtainMessage();
            msg.what = signal;
            msg.obj = intent;
            mHandler.sendMessage(msg);
        }
    }
}
