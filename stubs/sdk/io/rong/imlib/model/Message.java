// Stand-in for the RongCloud IM SDK: a small in-process replacement used by this project's build.
package io.rong.imlib.model;

/** A message as one member holds it: targetId is that member's conversation target. */
public class Message {

    /**
     * The SDK's Message also holds a message id, a direction and a sent status; this stub keeps
     * only these five fields.
     */
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String senderUserId;
    private final MessageContent content;
    private final long receivedTime;

    public Message(Conversation.ConversationType conversationType, String targetId, String senderUserId,
                   MessageContent content, long receivedTime) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.content = content;
        this.receivedTime = receivedTime;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }

    public long getReceivedTime() {
        return receivedTime;
    }
}
