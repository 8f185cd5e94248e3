/*
 * Relays follow, unfollow, block, unblock and user-refresh broadcasts to the Handler given at
 * construction. The caller's signal goes in what and the intent in obj. All five actions share one
 * message code, so the handler must read the action from the intent to tell them apart.
 */
package com.brateren.pongladder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public class FriendShipsReceiver extends BroadcastReceiver {
    //取消关注
    public static final String ACTION_UNFOLLOW_USER = "com.brateren.pongladder.receiver.FriendShipsReceiver.Unfollow";
    //关注用户
    public static final String ACTION_FOLLOW_USER = "com.brateren.pongladder.receiver.FriendShipsReceiver.Followed";
    //解除屏蔽用户
    public static final String ACTION_UNBLOCK_USER = "com.brateren.pongladder.receiver.FriendShipsReceiver.Unblock";
    //屏蔽用户
    public static final String ACTION_BLOCK_USER = "com.brateren.pongladder.receiver.FriendShipsReceiver.Block";
    //刷新用户界面
    public static final String ACTION_REFRESH_USER = "com.brateren.pongladder.receiver.FriendShipsReceiver.refresh";

    private int signal = 0;
    private Handler mHandler = null;

    /**
     * mHandler must be non-null before the receiver is registered, because onReceive uses it
     * directly for every matching broadcast.
     */
    public FriendShipsReceiver(int signal, Handler mHandler){
        this.signal = signal;
        this.mHandler = mHandler;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast passes if it matches any of the five actions; anything else is ignored.
        if (ACTION_BLOCK_USER.equals(action) || ACTION_UNBLOCK_USER.equals(action)
                || ACTION_FOLLOW_USER.equals(action) || (ACTION_UNFOLLOW_USER.equals(action))
                || ACTION_REFRESH_USER.equals(action)) {
            Message msg = mHandler.obtainMessage();
            msg.what = signal;
            msg.obj = intent;
            mHandler.sendMessage(msg);
        }

    }
}
