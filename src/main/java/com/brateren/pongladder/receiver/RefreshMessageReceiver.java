/*
 * Relays message-screen refresh broadcasts to the Handler given at construction: system messages,
 * received and sent invitations, uploaded results and confirmed scores. JPushReceiver sends the
 * received-invitation action for push type 0. All five actions arrive under the same what, the
 * caller's signal, so the handler must take the action from the intent in obj.
 */
package com.brateren.pongladder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public class RefreshMessageReceiver extends BroadcastReceiver {
    //刷新系统信息
    public static final String ACTION_REFRESH_SYSTEM_MESSAGE =
            "com.brateren.pongladder.receiver.RefreshMessageReceiver.SystemMessage";
    //接受邀请
    public static final String ACTION_REFRESH_RECEIVED_INVITATION =
            "com.brateren.pongladder.receiver.RefreshMessageReceiver.ReceivedInvitation";
    //发起邀请
    public static final String ACTION_REFRESH_SEND_INVITATION =
            "com.brateren.pongladder.receiver.RefreshMessageReceiver.SendInvitation";
    //获胜方上传赛果
    public static final String ACTION_REFRESH_UPLOAD_COMPETITION =
            "com.brateren.pongladder.receiver.RefreshMessageReceiver.UploadCompetition";
    //确认比分
    public static final String ACTION_REFRESH_CONFIRM_SCORE =
            "com.brateren.pongladder.receiver.RefreshMessageReceiver.ConfirmScore";

    private int signal = 0;
    private Handler mHandler = null;

    /**
     * mHandler must be non-null before registration, because onReceive posts to it directly.
     */
    public RefreshMessageReceiver(int signal, Handler mHandler){
        this.signal = signal;
        this.mHandler = mHandler;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any of the five actions is forwarded; others produce no message.
        if (ACTION_REFRESH_SYSTEM_MESSAGE.equals(action) || ACTION_REFRESH_RECEIVED_INVITATION.equals(action)
                || ACTION_REFRESH_SEND_INVITATION.equals(action) || ACTION_REFRESH_UPLOAD_COMPETITION.equals(action)
                || ACTION_REFRESH_CONFIRM_SCORE.equals(action)) {
            Message msg = mHandler.obtainMessage();
            msg.what = signal;
            msg.obj = intent;
            mHandler.sendMessage(msg);
        }

    }
}
