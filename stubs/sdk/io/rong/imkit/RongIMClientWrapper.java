// Stand-in for the RongCloud IM SDK: a small in-process replacement used by this project's build.
package io.rong.imkit;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * The in-process IM: the connected user, discussions, and each user's conversations with their messages, unread
 * counts and notification settings, all kept in static structures for the life of the process. Callbacks are
 * posted to the main thread.
 */
public class RongIMClientWrapper {

    private static RongIMClient.ConnectionStatusListener sStatusListener;
    private static ConnectionStatus sStatus = ConnectionStatus.DISCONNECTED;
    private static String sUserId;
    /**
     * Discussions, conversations and messages live only in these static maps and are gone when the
     * process ends, unlike the real SDK, which keeps them on the RongCloud server and in a local
     * store on the device.
     */
    private static final Map<String, Discussion> sDiscussions = new HashMap<>();
    // Keyed by "<userId>|<type>|<targetId>": the conversations each user holds and their messages.
    private static final Map<String, Conversation> sConversations = new LinkedHashMap<>();
    private static final Map<String, List<Message>> sMessages = new HashMap<>();
    private static final List<Runnable> sWatchers = new ArrayList<>();

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        sStatusListener = listener;
    }

    /**
     * The user id is cut from the token itself, and no server is asked, unlike the real SDK, where
     * the RongCloud server checks the token and names the user. For "rong-u1-abc" the last '-' is
     * at index 7, so the user is "u1". A null token, one without the "rong-" prefix, one with an
     * empty id or one ending in '-' gets onTokenIncorrect.
     */
    static void connect(String token, final RongIMClient.ConnectCallback callback) {
        int end = token != null ? token.lastIndexOf('-') : -1;
        if (token == null || !token.startsWith("rong-") || end <= 5 || end == token.length() - 1) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onTokenIncorrect();
                    }
                }
            });
            return;
        }
        sUserId = token.substring(5, end);
        setStatus(ConnectionStatus.CONNECTED);
        answer(callback, null, sUserId);
        fireUnreadChanged();
    }

    static void disconnect() {
        setStatus(ConnectionStatus.DISCONNECTED);
    }

    /** Stand-in for the service's notice that the connected account signed in on another device: the connection drops. */
    public static void kickedByOtherClient() {
        setStatus(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
    }

    private static void setStatus(final ConnectionStatus status) {
        if (sStatus == status) {
            return;
        }
        sStatus = status;
        final RongIMClient.ConnectionStatusListener listener = sStatusListener;
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onChanged(status);
                }
            });
        }
    }

    public ConnectionStatus getCurrentConnectionStatus() {
        return sStatus;
    }

    public String getCurrentUserId() {
        return sUserId;
    }

    /** Never null: a conversation not held yet is created empty. */
    public Conversation getConversation(ConversationType type, String targetId) {
        Conversation conversation = conversation(sUserId, type, targetId);
        if (type == ConversationType.DISCUSSION) {
            Discussion discussion = sDiscussions.get(targetId);
            conversation.setConversationTitle(discussion != null ? discussion.getName() : null);
        } else {
            UserInfo userInfo = RongIM.findUserInfo(targetId, true);
            conversation.setConversationTitle(userInfo != null ? userInfo.getName() : targetId);
        }
        return conversation;
    }

    /** The connected user's conversations that hold messages, latest first. */
    public List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>();
        for (Map.Entry<String, Conversation> entry : new ArrayList<>(sConversations.entrySet())) {
            Conversation c = entry.getValue();
            if (entry.getKey().startsWith(sUserId + "|") && !sMessages.get(entry.getKey()).isEmpty()) {
                list.add(0, getConversation(c.getConversationType(), c.getTargetId()));
            }
        }
        return list;
    }

    public void getConversationNotificationStatus(ConversationType type, String targetId,
            RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        answer(callback, null, conversation(sUserId, type, targetId).getNotificationStatus());
    }

    /**
     * The status is kept only in this process for the connected user, unlike the real SDK, which
     * stores it on the server.
     */
    public void setConversationNotificationStatus(ConversationType type, String targetId,
            Conversation.ConversationNotificationStatus status,
            RongIMClient.ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        conversation(sUserId, type, targetId).setNotificationStatus(status);
        answer(callback, null, status);
    }

    public boolean removeConversation(ConversationType type, String targetId) {
        sMessages.remove(key(sUserId, type, targetId));
        boolean removed = sConversations.remove(key(sUserId, type, targetId)) != null;
        fireUnreadChanged();
        return removed;
    }

    public void removeConversation(ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        answer(callback, null, removeConversation(type, targetId));
    }

    public int getTotalUnreadCount() {
        return unreadCount(Arrays.asList(ConversationType.values()));
    }

    public int getUnreadCount(ConversationType type, String targetId) {
        return conversation(sUserId, type, targetId).getUnreadMessageCount();
    }

    public boolean clearMessagesUnreadStatus(ConversationType type, String targetId) {
        Conversation conversation = conversation(sUserId, type, targetId);
        if (conversation.getUnreadMessageCount() > 0) {
            conversation.setUnreadMessageCount(0);
            fireUnreadChanged();
        }
        return true;
    }

    /** The last count messages of the connected user's conversation, oldest first. */
    public List<Message> getLatestMessages(ConversationType type, String targetId, int count) {
        conversation(sUserId, type, targetId);
        List<Message> messages = sMessages.get(key(sUserId, type, targetId));
        return new ArrayList<>(messages.subList(Math.max(0, messages.size() - count), messages.size()));
    }

    /**
     * The discussion id is a random UUID made here, unlike the real SDK, where the server creates
     * the discussion and gives its id.
     */
    public void createDiscussion(String name, List<String> userIds, RongIMClient.CreateDiscussionCallback callback) {
        if (sStatus != ConnectionStatus.CONNECTED) {
            answer(callback, ErrorCode.IPC_DISCONNECT, null);
            return;
        }
        LinkedHashSet<String> members = new LinkedHashSet<>();
        members.add(sUserId);
        members.addAll(userIds);
        String id = UUID.randomUUID().toString();
        sDiscussions.put(id, new Discussion(id, name, sUserId, new ArrayList<>(members)));
        answer(callback, null, id);
    }

    /** A copy, for members only. */
    public void getDiscussion(String discussionId, RongIMClient.ResultCallback<Discussion> callback) {
        ErrorCode error = check(discussionId);
        Discussion d = sDiscussions.get(discussionId);
        answer(callback, error, error == null ? new Discussion(d.getId(), d.getName(), d.getCreatorId(), d.getMemberIdList()) : null);
    }

    public void addMemberToDiscussion(String discussionId, List<String> userIds, RongIMClient.OperationCallback callback) {
        ErrorCode error = check(discussionId);
        if (error == null) {
            List<String> members = sDiscussions.get(discussionId).getMemberIdList();
            for (String userId : userIds) {
                if (!members.contains(userId)) {
                    members.add(userId);
                }
            }
        }
        answer(callback, error);
    }

    public void removeMemberFromDiscussion(String discussionId, String userId, RongIMClient.OperationCallback callback) {
        ErrorCode error = check(discussionId);
        if (error == null) {
            sDiscussions.get(discussionId).getMemberIdList().remove(userId);
        }
        answer(callback, error);
    }

    public void quitDiscussion(String discussionId, RongIMClient.OperationCallback callback) {
        removeMemberFromDiscussion(discussionId, sUserId, callback);
    }

    public void setDiscussionName(String discussionId, String name, RongIMClient.OperationCallback callback) {
        ErrorCode error = check(discussionId);
        if (error == null) {
            sDiscussions.get(discussionId).setName(name);
        }
        answer(callback, error);
    }

    /** Sends content as the connected user; the callback gets the sender's copy. */
    public void sendMessage(ConversationType type, String targetId, MessageContent content,
                            RongIMClient.ResultCallback<Message> callback) {
        // Delivery is immediate and in-process: every member's copy is stored at once, with no
        // server round trip, unlike the real SDK.
        ErrorCode error = sStatus != ConnectionStatus.CONNECTED ? ErrorCode.IPC_DISCONNECT : null;
        Message message = error == null ? deliver(sUserId, type, targetId, content) : null;
        answer(callback, error == null && message == null ? ErrorCode.NOT_IN_DISCUSSION : error, message);
    }

    /**
     * Delivers content from senderId (any user): each member of the conversation stores a copy, it counts as
     * unread for all but the sender, and the connected user's copy goes to the receive listener. Returns the
     * sender's copy, or null when the sender is not in the discussion.
     */
    public static Message deliver(String senderId, ConversationType type, String targetId, MessageContent content) {
        List<String> members;
        if (type == ConversationType.DISCUSSION) {
            Discussion discussion = sDiscussions.get(targetId);
            if (discussion == null || !discussion.getMemberIdList().contains(senderId)) {
                return null;
            }
            members = discussion.getMemberIdList();
        } else {
            members = Arrays.asList(senderId, targetId);
        }
        long now = System.currentTimeMillis();
        UserInfo sender = RongIM.findUserInfo(senderId, false);
        Message own = null;
        for (String member : new LinkedHashSet<>(members)) {
            String target = type == ConversationType.PRIVATE && !member.equals(senderId) ? senderId : targetId;
            final Message message = new Message(type, target, senderId, content, now);
            Conversation conversation = conversation(member, type, target);
            sMessages.get(key(member, type, target)).add(message);
            sConversations.put(key(member, type, target), sConversations.remove(key(member, type, target)));
            conversation.setLatestMessage(content);
            conversation.setSenderUserId(senderId);
            conversation.setSenderUserName(sender != null ? sender.getName() : null);
            if (member.equals(senderId)) {
                own = message;
                continue;
            }
            conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
            final RongIMClient.OnReceiveMessageListener listener = RongIM.sReceiveListener;
            if (member.equals(sUserId) && sStatus == ConnectionStatus.CONNECTED) {
                if (listener != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onReceived(message, 0);
                        }
                    });
                }
                fireUnreadChanged();
            }
        }
        fireWatchers();
        return own;
    }

    /** A watcher runs on the main thread after each message or user info change (the conversation screen). */
    public static void addWatcher(Runnable watcher) {
        sWatchers.add(watcher);
    }

    public static void removeWatcher(Runnable watcher) {
        sWatchers.remove(watcher);
    }

    static void fireWatchers() {
        for (Runnable watcher : new ArrayList<>(sWatchers)) {
            post(watcher);
        }
    }

    static void fireUnreadChanged() {
        final RongIM.OnReceiveUnreadCountChangedListener listener = RongIM.sUnreadListener;
        if (listener != null && sUserId != null && sStatus == ConnectionStatus.CONNECTED) {
            final int count = unreadCount(RongIM.sUnreadTypes);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onMessageIncreased(count);
                }
            });
        }
    }

    private static int unreadCount(List<ConversationType> types) {
        int count = 0;
        for (Map.Entry<String, Conversation> entry : sConversations.entrySet()) {
            if (entry.getKey().startsWith(sUserId + "|") && types.contains(entry.getValue().getConversationType())) {
                count += entry.getValue().getUnreadMessageCount();
            }
        }
        return count;
    }

    private static String key(String userId, ConversationType type, String targetId) {
        return userId + "|" + type + "|" + targetId;
    }

    private static Conversation conversation(String userId, ConversationType type, String targetId) {
        String key = key(userId, type, targetId);
        Conversation conversation = sConversations.get(key);
        if (conversation == null) {
            conversation = new Conversation(type, targetId);
            sConversations.put(key, conversation);
            sMessages.put(key, new ArrayList<Message>());
        }
        return conversation;
    }

    private static ErrorCode check(String discussionId) {
        if (sStatus != ConnectionStatus.CONNECTED) {
            return ErrorCode.IPC_DISCONNECT;
        }
        Discussion discussion = sDiscussions.get(discussionId);
        return discussion != null && discussion.getMemberIdList().contains(sUserId) ? null : ErrorCode.NOT_IN_DISCUSSION;
    }

    private static <T> void answer(final RongIMClient.ResultCallback<T> callback, final ErrorCode error, final T value) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onError(error);
                } else {
                    callback.onSuccess(value);
                }
            }
        });
    }

    private static void answer(final RongIMClient.OperationCallback callback, final ErrorCode error) {
        if (callback == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onError(error);
                } else {
                    callback.onSuccess();
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
