// Stand-in for the RongCloud IM SDK: a small in-process replacement used by this project's build.
// Rong token rule: the app's server issues a user's rong token as "rong-<userId>-<random>", where <random> is
// non-empty and has no '-'. connect() takes the user id from the text between "rong-" and the last '-', with no
// network call; any other token (empty, null, other form) is answered with onTokenIncorrect().
package io.rong.imkit;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.common.SystemUtils;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;

/** Entry point of the in-process IM: listeners, user info, and opening conversations. State is in RongIMClientWrapper. */
public class RongIM {

    private static RongIM sInstance;
    static RongIMClient.OnReceiveMessageListener sReceiveListener;
    // Kept for completeness: no push service runs in process, so nothing calls it.
    static RongIMClient.OnReceivePushMessageListener sPushListener;
    private static UserInfoProvider sUserInfoProvider;
    private static boolean sCacheUserInfo;
    private static ConversationBehaviorListener sBehaviorListener;
    private static LocationProvider sLocationProvider;
    private static final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> sExtendProviders = new HashMap<>();
    private static final Map<String, UserInfo> sUserInfoCache = new HashMap<>();
    static OnReceiveUnreadCountChangedListener sUnreadListener;
    static List<Conversation.ConversationType> sUnreadTypes;

    private final RongIMClientWrapper mClient = new RongIMClientWrapper();

    /** Call once per application start; the discussions and messages kept in the process stay. */
    public static void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        RongContext.init(app);
        if (app instanceof Application) {
            SystemUtils.trackActivities((Application) app);
        }
        RongIMClientWrapper.disconnect();
        sInstance = new RongIM();
    }

    /** Null until init. */
    public static RongIM getInstance() {
        return sInstance;
    }

    public static RongIM connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClientWrapper.connect(token, callback);
        return sInstance;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        sReceiveListener = listener;
    }

    public static void setOnReceivePushMessageListener(RongIMClient.OnReceivePushMessageListener listener) {
        sPushListener = listener;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        sUserInfoProvider = provider;
        sCacheUserInfo = isCacheUserInfo;
    }

    public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
        sBehaviorListener = listener;
    }

    public static ConversationBehaviorListener getConversationBehaviorListener() {
        return sBehaviorListener;
    }

    public static void setLocationProvider(LocationProvider provider) {
        sLocationProvider = provider;
    }

    public static LocationProvider getLocationProvider() {
        return sLocationProvider;
    }

    /** The extra input bar buttons of a conversation type. */
    public static void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
        sExtendProviders.put(type, providers);
    }

    public static InputProvider.ExtendProvider[] getInputExtensionProviders(Conversation.ConversationType type) {
        InputProvider.ExtendProvider[] providers = sExtendProviders.get(type);
        return providers != null ? providers : new InputProvider.ExtendProvider[0];
    }

    /** The listener gets the connected user's unread count over these types whenever it changes. */
    public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
                                                       Conversation.ConversationType... types) {
        sUnreadListener = listener;
        sUnreadTypes = Arrays.asList(types);
        RongIMClientWrapper.fireUnreadChanged();
    }

    public RongIMClientWrapper getRongIMClient() {
        return mClient;
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        sUserInfoCache.put(userInfo.getUserId(), userInfo);
        RongIMClientWrapper.fireWatchers();
    }

    /** The cached user info, else (askProvider) what the provider answers, else null. */
    public static UserInfo findUserInfo(String userId, boolean askProvider) {
        UserInfo info = sUserInfoCache.get(userId);
        if (info == null && askProvider && sUserInfoProvider != null) {
            info = sUserInfoProvider.getUserInfo(userId);
            if (info != null && sCacheUserInfo) {
                sUserInfoCache.put(userId, info);
            }
        }
        return info;
    }

    public void startPrivateChat(Context context, String targetUserId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
    }

    public void startDiscussionChat(Context context, String discussionId, String title) {
        startConversation(context, Conversation.ConversationType.DISCUSSION, discussionId, title);
    }

    private void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.getName().toLowerCase())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title != null ? title : "").build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void disconnect() {
        RongIMClientWrapper.disconnect();
    }

    public void disconnect(boolean isReceivePush) {
        // isReceivePush is ignored, so this acts like disconnect(); in the RongCloud IM SDK it
        // chooses whether push delivery goes on after disconnecting.
        RongIMClientWrapper.disconnect();
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface ConversationBehaviorListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface LocationProvider {
        void onStartLocation(Context context, LocationCallback callback);

        interface LocationCallback {
            void onSuccess(LocationMessage message);

            void onFailure(String msg);
        }
    }

    public interface OnReceiveUnreadCountChangedListener {
        void onMessageIncreased(int count);
    }
}
