// Stand-in for the RongCloud IM SDK: a small in-process replacement used by this project's build.
package io.rong.notification;

import io.rong.imlib.model.Conversation;

/** A push about a message. No push service runs in process, so these only come from whoever builds one. */
public class PushNotificationMessage {

    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String senderId;
    private final String pushTitle;
    private final String pushContent;
    private final long receivedTime;

    public PushNotificationMessage(Conversation.ConversationType conversationType, String targetId, String senderId,
                                   String pushTitle, String pushContent, long receivedTime) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.senderId = senderId;
        this.pushTitle = pushTitle;
        this.pushContent = pushContent;
        this.receivedTime = receivedTime;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public String getPushContent() {
        return pushContent;
    }

    public long getReceivedTime() {
        return receivedTime;
    }
}
