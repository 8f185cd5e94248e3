// Stand-in for the RongCloud IM SDK: a small in-process replacement used by this project's build.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class ContactNotificationMessage extends MessageContent {

    private final String message;
    private final String extra;

    private ContactNotificationMessage(String message, String extra) {
        this.message = message;
        this.extra = extra;
    }

    public static ContactNotificationMessage obtain(String message, String extra) {
        return new ContactNotificationMessage(message, extra);
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return message;
    }
}
