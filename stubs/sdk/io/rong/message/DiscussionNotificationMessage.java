// Stand-in for the RongCloud IM SDK: a small in-process replacement used by this project's build.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class DiscussionNotificationMessage extends MessageContent {

    private final String operator;
    private final String extension;

    private DiscussionNotificationMessage(String operator, String extension) {
        this.operator = operator;
        this.extension = extension;
    }

    public static DiscussionNotificationMessage obtain(String operator, String extension) {
        return new DiscussionNotificationMessage(operator, extension);
    }

    public String getOperator() {
        return operator;
    }

    @Override
    public String toString() {
        return operator + ": " + extension;
    }
}
