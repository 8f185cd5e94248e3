/*
 * Handles push SDK broadcasts. It stores the registration id and announces it, counts each
 * received notification as unread and signals screens to refresh, and on a tapped notification
 * opens the home screen and clears the status bar. It shares state with the app through the
 * preference keys "jpush_reg_id" and "unread_message" and through broadcasts to
 * RefreshHomeReceiver and RefreshMessageReceiver.
 */
package com.brateren.pongladder.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.brateren.pongladder.activity.HomeActivity;
import com.brateren.pongladder.app.MQAppUtil;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.PreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
    private static String TAG = JPushReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            //推送application实例完成注册
            String regId = JPushInterface.getRegistrationID(context);
            notifyInitDeviceInfo(context,regId);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            //推送自定义消息或通知
            //未读消息个数+1
            saveUnReadMessageCount(context);
            // The unread counter was bumped just above, so it grows even when no home screen
            // exists to show the new count.
            Bundle bundle = intent.getExtras();
            // Refresh broadcasts go out only while a HomeActivity instance exists.
            if(ActivityUtil.isExistActivity(context,HomeActivity.class)) {
                //广播发送指令，刷新未读消息数
                Intent intent1 = new Intent(RefreshHomeReceiver.ACTION_REFRESH_MESSAGE);
                context.sendBroadcast(intent1);
                try {
                    // The push's custom extras must be a JSON object; a parse error or a missing
                    // "type" is caught and printed, after the unread refresh has already been
                    // sent.
                    JSONObject object = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));

                    int type = object.getInt("type");
                    // Only type 0 is handled: it sends a received-invitation refresh. Other types
                    // send nothing more.
                    switch (type) {
                        case 0:
                            Intent intent2 =
                                    new Intent(RefreshMessageReceiver.ACTION_REFRESH_RECEIVED_INVITATION);
                            context.sendBroadcast(intent2);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }
        else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // Opens home with argument 3, then clears notifications through both the push SDK and
            // the system NotificationManager.
            MQAppUtil.gotoHomeActivity(context,3);
            //清除通知栏所有通知
            JPushInterface.clearAllNotifications(context);
            //通知栏中已经存在的通知清除
            clearAllNotification(context);
        }
        else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())){
        }
    }



    /**
     * Saves the id under "jpush_reg_id" before broadcasting, so whoever handles the broadcast can
     * already read it from preferences.
     */
    private void notifyInitDeviceInfo(Context context,String regId){
        Log.e("TAG",regId);
        PreferencesUtils.putString(context, "jpush_reg_id", regId);
        //广播发送指令，通知UI
        Intent intent = new Intent(RefreshHomeReceiver.ACTION_REFRESH_JPUSH_REGISTRATION_ID);
        context.sendBroadcast(intent);
    }


    /**
     * Read, add one, write back; the start is 0 when the key is absent, e.g. a stored 4 becomes 5.
     */
    private void saveUnReadMessageCount(Context context){
        //读取应用未读消息个数
         int count =
                 PreferencesUtils.getInt(context,"unread_message",0);
        count = count+1;
        //保存应用未读消息个数
        PreferencesUtils.putInt(context,"unread_message",count);
    }


    //清除所有通知栏的通知
    private void clearAllNotification(Context context){
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, including the alarm
        // notifications from AlarmReceiver.
        manager.cancelAll();
    }
}
