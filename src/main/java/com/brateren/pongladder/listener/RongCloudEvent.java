/*
 * Connects the RongCloud IM SDK to the app through one shared instance that receives incoming
 * messages, push messages, user-info lookups, conversation clicks, location picks, unread-count
 * changes and connection-status changes. Incoming messages and pushes become a Bundle of title,
 * content and time. An asynchronous notification-status query is then made for the conversation,
 * and its result returns through mHandler to handleMessage, which posts a system notification only
 * when the status is NOTIFY. Clicks on image, location and information messages open app
 * activities. getInstance returns null until init has run.
 */
package com.brateren.pongladder.listener;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.AMapLocationActivity;
import com.brateren.pongladder.activity.GoogleMapLocationActivity;
import com.brateren.pongladder.activity.OtherSideProfileActivity;
import com.brateren.pongladder.activity.PhotoActivity;
import com.brateren.pongladder.activity.pvp.PVPMatchDetailActivity;
import com.brateren.pongladder.app.ActivityManagers;
import com.brateren.pongladder.app.MQAppUtil;
import com.brateren.pongladder.app.WeplayContext;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.database.UserProfileDao;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.util.MQViewUtil;
import com.brateren.pongladder.util.PreferencesUtils;

import io.rong.common.SystemUtils;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imkit.widget.provider.LocationInputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.DiscussionNotificationMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.notification.PushNotificationManager;
import io.rong.notification.PushNotificationMessage;

import java.util.Locale;

/**
 * One object implements every SDK hook registered in initDefaultListener. HandleMessageCallback is
 * the side that mHandler, built with this object, calls back into.
 */
public class RongCloudEvent implements
        RongIMClient.OnReceiveMessageListener,
        RongIMClient.OnReceivePushMessageListener,
        RongIM.UserInfoProvider,
        RongIM.ConversationBehaviorListener,
        RongIM.LocationProvider,
        HandleMessageCallback,
        RongIM.OnReceiveUnreadCountChangedListener, RongIMClient.ConnectionStatusListener {

    /**
     * Shared instance. It stays null until init runs, so getInstance returns null before then.
     */
    private static RongCloudEvent mRongCloudEvent = null;
    /**
     * Context given to init. It is used for broadcasts, preferences, string resources and starting
     * activities.
     */
    private Context mContext = null;
    /**
     * Local profile store that getUserInfo reads before asking WeplayContext to fetch a missing
     * user.
     */
    private UserProfileDao mUserProfileDao = null;
    /**
     * The status-query callbacks and the connection-status runnables all go through this handler,
     * and its messages end in handleMessage.
     */
    private final BaseHandler<RongCloudEvent> mHandler = new BaseHandler<>(this);

    /**
     * Tag for the notification-status query, used both as the callback's signal and as the case
     * handleMessage and handleRequestNotificationStatus check.
     */
    private static final int SIGNAL_REQUEST_CONVERSATION_NOTIFICATION_STATUS = 0;

    private RongCloudEvent(Context context) {
        mContext = context;
        // Registers the SDK listeners first, then opens the profile store.
        initDefaultListener();
        mUserProfileDao = new UserProfileDao(context);
    }

    public static RongCloudEvent getInstance() {
        return mRongCloudEvent;
    }

    public static void init(Context context) {
        // Only the first call creates the instance; later calls keep it and ignore their context.
        if (mRongCloudEvent == null) {
            synchronized (RongCloudEvent.class) {
                mRongCloudEvent = new RongCloudEvent(context);
            }
        }
    }

    /**
     * Hands this object to each SDK setter, and for private chats replaces the input extensions
     * with image, camera and location.
     */
    private void initDefaultListener() {
        RongIM.setOnReceiveMessageListener(this);
        RongIM.setOnReceivePushMessageListener(this);
        RongIM.setUserInfoProvider(this, true);
        RongIM.setConversationBehaviorListener(this);
        RongIM.setLocationProvider(this);
        //为应用特定的会话类型添加输入栏扩展功能
        InputProvider.ExtendProvider[] provider = {
                new ImageInputProvider(RongContext.getInstance()),//图片
                new CameraInputProvider(RongContext.getInstance()),//相机
                new LocationInputProvider(RongContext.getInstance()),//位置
        };
        //扩展功能自定义
        RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);
        //未读消息数
        RongIM.getInstance().setOnReceiveUnreadCountChangedListener(this, Conversation.ConversationType.PRIVATE);
        RongIM.getInstance().getRongIMClient();
        // Connection status changes reach onChanged through this registration.
        RongIMClientWrapper.setConnectionStatusListener(this);
    }

    /** 当需要把一个会话的信息，转化成成Notification时调用 */
    @Override
    public boolean onReceivePushMessage(PushNotificationMessage pushNotificationMessage) {
        // The SDK's push manager gets the push first; the notification built below is separate and
        // is posted only after the status query answers NOTIFY.
        PushNotificationManager.getInstance().onReceivePush(pushNotificationMessage);
        // These three keys must match the ones read back in handleRequestNotificationStatus.
        Bundle mExtras = new Bundle();
        mExtras.putString("notificationContent", pushNotificationMessage.getPushContent());
        mExtras.putString("notificationTitle", pushNotificationMessage.getPushTitle());
        mExtras.putLong("when", pushNotificationMessage.getReceivedTime());
        // Only private and discussion pushes start a status query; other conversation types queue
        // nothing.
        switch (pushNotificationMessage.getConversationType()) {
            case PRIVATE:
                // 如果是个人消息，则用户Id作为扩展参数传进来
                RongIM.getInstance().getRongIMClient().getConversationNotificationStatus(pushNotificationMessage.getConversationType(), pushNotificationMessage.getSenderId(), new DefaultResultCallback<>(SIGNAL_REQUEST_CONVERSATION_NOTIFICATION_STATUS, mHandler, mExtras));
                break;
            case DISCUSSION:
                //如果是会话消息，则用会话Id作为扩展参数传进来
                RongIM.getInstance().getRongIMClient().getConversationNotificationStatus(pushNotificationMessage.getConversationType(), pushNotificationMessage.getTargetId(), new DefaultResultCallback<>(SIGNAL_REQUEST_CONVERSATION_NOTIFICATION_STATUS, mHandler, mExtras));
                break;
        }
        return true;
    }

    /** 收到消息的监听 */
    @Override
    public boolean onReceived(Message message, int i) {
        MessageContent messageContent = message.getContent();
        // Contact notifications are always rebroadcast with their extra as the activity id,
        // whether or not the app is in front.
        if (messageContent instanceof ContactNotificationMessage) {
            ContactNotificationMessage contactContactNotificationMessage = (ContactNotificationMessage) messageContent;
            Intent intentWePlayReceiver = new Intent("com.brateren.pongladder.receiver.WePlayReceiver.Rong.Contact.Notification");
            intentWePlayReceiver.putExtra("activityId", contactContactNotificationMessage.getExtra());
            mContext.sendBroadcast(intentWePlayReceiver);
        }
        // 应用不在前台时才发通知
        if (!SystemUtils.isAppRunningOnTop(mContext, mContext.getPackageName())) {
            // Filled with the same keys as in onReceivePushMessage, so both paths end in
            // handleRequestNotificationStatus.
            Bundle b = new Bundle();
            Conversation conversation = RongIM.getInstance().getRongIMClient().getConversation(message.getConversationType(), message.getTargetId());
            // The title comes from the looked-up conversation's type; other types leave the title
            // unset.
            switch (conversation.getConversationType()) {
                case PRIVATE:
                    // 如果是个人消息，则用发送者的昵称作为标题
                    String nickname = conversation.getSenderUserName();
                    if (TextUtils.isEmpty(nickname)) {
                        // 如果用户名字为空，则显示用户ID
                        UserInfo userInfo = getUserInfo(conversation.getSenderUserId());
                        // Example: an empty sender name and a stored profile with an empty
                        // nickname give the profile's user id; if getUserInfo returns null, the
                        // conversation's sender id is used.
                        nickname = userInfo != null ? userInfo.getName() : null;
                        if (TextUtils.isEmpty(nickname)) {
                            nickname = userInfo != null ? userInfo.getUserId() : conversation.getSenderUserId();
                        }
                    }
                    b.putString("notificationTitle", nickname);
                    break;
                case DISCUSSION:
                    // 如果是多人会话消息，则用会话的名字作为标题
                    String discussionName = conversation.getConversationTitle();
                    b.putString("notificationTitle", discussionName);
                    break;
            }
            // The receive time, not the current time, becomes the notification timestamp.
            b.putLong("when", message.getReceivedTime());
            // Text and rich messages give their text, image and voice give their URI as a string,
            // information messages their message, discussion notices their operator, and any other
            // type its toString.
            if (messageContent instanceof TextMessage) {
                TextMessage textMessage = (TextMessage) messageContent;
                b.putString("notificationContent", textMessage.getContent());
            } else if (messageContent instanceof ImageMessage) {
                ImageMessage imageMessage = (ImageMessage) messageContent;
                b.putString("notificationContent", imageMessage.getRemoteUri().toString());
            } else if (messageContent instanceof VoiceMessage) {
                VoiceMessage voiceMessage = (VoiceMessage) messageContent;
                b.putString("notificationContent", voiceMessage.getUri().toString());
            } else if (messageContent instanceof RichContentMessage) {
                RichContentMessage richContentMessage = (RichContentMessage) messageContent;
                b.putString("notificationContent", richContentMessage.getContent());
            } else if (messageContent instanceof InformationNotificationMessage) {
                InformationNotificationMessage informationNotificationMessage = (InformationNotificationMessage) messageContent;
                b.putString("notificationContent", informationNotificationMessage.getMessage());
            } else if (messageContent instanceof DiscussionNotificationMessage) {
                DiscussionNotificationMessage discussionMessage = (DiscussionNotificationMessage) messageContent;
                b.putString("notificationContent", discussionMessage.getOperator());
            } else {
                b.putString("notificationContent", messageContent.toString());
            }
            // The query depends on the message's own type; types other than private and discussion
            // post nothing.
            switch (message.getConversationType()) {
                case PRIVATE:
                    // 如果是个人消息，则用户Id作为扩展参数传进来
                    RongIM.getInstance().getRongIMClient().getConversationNotificationStatus(message.getConversationType(), message.getSenderUserId(), new DefaultResultCallback<>(SIGNAL_REQUEST_CONVERSATION_NOTIFICATION_STATUS, mHandler, b));
                    break;
                case DISCUSSION:
                    // 如果是会话消息，则用会话Id作为扩展参数传进来
                    RongIM.getInstance().getRongIMClient().getConversationNotificationStatus(message.getConversationType(), message.getTargetId(), new DefaultResultCallback<>(SIGNAL_REQUEST_CONVERSATION_NOTIFICATION_STATUS, mHandler, b));
                    break;
            }
        }
        return true;
    }

    /** 获取app图标 */
    private Bitmap getAppIcon() {
        // Requires the app icon to load as a BitmapDrawable; its bitmap becomes the large icon.
        BitmapDrawable dw = (BitmapDrawable) RongContext.getInstance().getApplicationInfo().loadIcon(RongContext.getInstance().getPackageManager());
        return dw.getBitmap();
    }

    /**
     * 发送通知
     */
    private void notifyMessageInBackground(String content, String title, long when) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse("rong://" + RongContext.getInstance().getPackageName()).buildUpon().appendPath("conversationlist").build();
        intent.setData(uri);
        intent.putExtra("current_position", 2);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps a single PendingIntent whose extras are
        // replaced on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(RongContext.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = null;

        // Three builds by API level: the legacy constructor below 11, the Builder from 16 on, and
        // direct field setting for 11 to 15.
        if (Build.VERSION.SDK_INT < 11) {
            // 11以下的版本
            notification = new Notification(RongContext.getInstance().getApplicationInfo().icon, content, System.currentTimeMillis());
            notification.contentIntent = pendingIntent;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_SOUND;
        } else if (Build.VERSION.SDK_INT >= 16) {
            // The ticker is a fixed string resource; title, content and time come from the Bundle.
            notification = new Notification.Builder(RongContext.getInstance())
                    .setLargeIcon(getAppIcon())
                    .setSmallIcon(R.mipmap.icon_app)
                    .setTicker(mContext.getString(R.string.text_notification_ticket_default))
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setWhen(when)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .build();

        } else {
            // 11到15的版本
            notification = new Notification();
            notification.largeIcon = getAppIcon();
            notification.icon = R.mipmap.icon_app;
            // The ticker carries the content; the title argument is not used on this path.
            notification.tickerText = content;
            notification.contentIntent = pendingIntent;
            notification.defaults = Notification.DEFAULT_ALL;
            notification.when = when;
        }
        NotificationManager notificationManager = (NotificationManager) RongContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        // With the fixed id 0, each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0, notification);
    }

    /** 用户信息与融云同步的监听 */
    @Override
    public UserInfo getUserInfo(String userId) {
        // A null userId returns null. A found profile maps to id, nickname and an avatar URI made
        // by appending the stored avatar path to a fixed base URL.
        UserInfo userInfo = null;
        if (userId != null) {
            UserProfile userProfile = mUserProfileDao.findUserProfileById(userId);
            // A missing profile triggers a fetch and returns null. If WeplayContext is null as
            // well, the else branch runs and builds a UserInfo with all fields null.
            if (userProfile == null && WeplayContext.getInstance() != null) {
                WeplayContext.getInstance().requestUserInfo(userId);
            } else {
                userInfo = new UserInfo(
                        userProfile != null ? userProfile.getUserId() : null, // userid
                        userProfile != null ? userProfile.getNickName() : null, // usernick
                        userProfile != null ? Uri.parse("http://oss-bucket.example/" + userProfile.getAvatar()) : null //headImg
                );
            }
        }
        return userInfo;
    }

    /** 消息中用户头像点击的监听 */
    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        Intent intent = new Intent(context, OtherSideProfileActivity.class);
        // NEW_TASK lets the stored context start the activity even when it is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Passes the tapped user's id and display name to the profile screen; this method returns
        // true in every case.
        intent.putExtra("user_id", userInfo.getUserId());
        intent.putExtra("user_nick_name", userInfo.getName());
        mContext.startActivity(intent);
        return true;
    }

    /** 消息中用户头像长点击的监听 */
    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo) {
        return false;
    }

    /** 消息点击的监听 */
    @Override
    public boolean onMessageClick(Context context, View view, Message message) {
        // Set to true only for the three content types opened here; every other message returns
        // false.
        boolean isDealt = false;
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof ImageMessage) { // 处理本地多媒体消息点击
            ImageMessage imageMessage = (ImageMessage) messageContent;
            Intent intent = new Intent(context, PhotoActivity.class);
            // Prefers the local file and falls back to the remote URI; the thumbnail is added only
            // when present.
            intent.putExtra("photo", imageMessage.getLocalUri() == null ? imageMessage.getRemoteUri() : imageMessage.getLocalUri());
            if (imageMessage.getThumUri() != null) {
                intent.putExtra("thumbnail", imageMessage.getThumUri());
            }
            context.startActivity(intent);
            isDealt = true;
        } else if (messageContent instanceof LocationMessage) {
            Intent intent;
            // A stored country code equal to CN picks AMapLocationActivity; anything else, null
            // included, picks GoogleMapLocationActivity.
            if (Locale.CHINA.getCountry().equals(PreferencesUtils.getString(mContext, "current_country_code"))) {
                intent = new Intent(context, AMapLocationActivity.class);
            } else {
                intent = new Intent(context, GoogleMapLocationActivity.class);
            }
            // The whole LocationMessage is passed under the key position.
            intent.putExtra("position", message.getContent());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            isDealt = true;
        } else if (messageContent instanceof InformationNotificationMessage) { // 系统提醒消息的点击
            // The intent is built with the view's context but started from the passed context,
            // without NEW_TASK.
            Intent intent = new Intent(view.getContext(), PVPMatchDetailActivity.class);
            Bundle data = new Bundle();
            // The information message's extra becomes the match id, and PERSON_PVP_DETAILS is
            // stored under the activity's class name to pick its mode.
            data.putString("id", ((InformationNotificationMessage) messageContent).getExtra());
            data.putInt(PVPMatchDetailActivity.class.getName(), PVPMatchDetailActivity.PERSON_PVP_DETAILS);
            intent.putExtras(data);
            context.startActivity(intent);
            isDealt = true;
        }
        return isDealt;
    }

    /** 消息链接点击的监听 */
    @Override
    public boolean onMessageLinkClick(Context context, String s) {
        return false;
    }

    /** 消息长点击的监听 */
    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        return false;
    }

    /** 开始选择位置时的监听 */
    @Override
    public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback locationCallback) {
        // Stores the SDK's callback in WeplayContext before launching the picker; this method
        // never calls it itself.
        WeplayContext.getInstance().setLastLocationCallback(locationCallback);
        Intent intent;
        // Same country rule as in onMessageClick chooses the map activity.
        if (Locale.CHINA.getCountry().equals(PreferencesUtils.getString(mContext, "current_country_code"))) {
            // 高德
            intent = new Intent(context, AMapLocationActivity.class);
        } else {
            // 谷歌
            intent = new Intent(context, GoogleMapLocationActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 收到通知的handler
     */
    @Override
    public void handleMessage(android.os.Message msg) {
        // Reads arg1 as the request tag, obj as the returned status and the data Bundle as the
        // fields saved before the query.
        switch (msg.what) {
            case SIGNAL_REQUEST_CONVERSATION_NOTIFICATION_STATUS:
                handleRequestNotificationStatus(msg.arg1, (Conversation.ConversationNotificationStatus) msg.obj, msg.getData());
                break;
        }
    }

    /**
     * 收到通知的处理
     */
    private void handleRequestNotificationStatus(int what, Conversation.ConversationNotificationStatus status, Bundle mExtras) {
        switch (what) {
            case SIGNAL_REQUEST_CONVERSATION_NOTIFICATION_STATUS:
                // Compares by value; any status other than NOTIFY posts nothing.
                if (status.getValue() == Conversation.ConversationNotificationStatus.NOTIFY.getValue()) {
                    String notificationContent = mExtras.getString("notificationContent");
                    String notificationTitle = mExtras.getString("notificationTitle");
                    // Both callers set when; Bundle.getLong would give 0 if it were absent.
                    long when = mExtras.getLong("when");
                    notifyMessageInBackground(notificationContent, notificationTitle, when);
                }
                break;
        }
    }

    /** 消息未读数量变化的监听看 */
    @Override
    public void onMessageIncreased(int count) {
        // Broadcasts the new unread count, registered only for private chats, to the app's
        // receivers.
        Intent intent = new Intent();
        intent.setAction("com.brateren.pongladder.receiver.WePlayReceiver.Rong.Receive.UnreadCount.Change");
        intent.putExtra("count", count);
        mContext.sendBroadcast(intent);
    }

    /** kick_change */
    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        // Only these two statuses are acted on; all others are ignored.
        switch (connectionStatus) {
            case KICKED_OFFLINE_BY_OTHER_CLIENT:
                // The current activity is captured before posting, so the dialog and the logout
                // use the activity on screen when the kick arrived.
                final Activity activity = ActivityManagers.getAppManager().currentActivity();
                // 被踢
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MQViewUtil.showActionNeededDialogWithContentListener(activity,
                                mContext.getString(R.string.text_kicked_offline_by_other_client),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Confirming the dialog logs out and goes to the login
                                        // screen from that captured activity.
                                        MQAppUtil.logoutAndGotoLoginActivity(activity);
                                    }
                                });
                    }
                });
                break;
            case TOKEN_INCORRECT:
                // A rejected token makes WeplayContext refresh it, run through mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WeplayContext.getInstance().updateRongCloudToken();
                    }
                });
                break;
        }
    }
}
