// Stand-in for the RongCloud IM SDK: a small in-process replacement used by this project's build.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class InformationNotificationMessage extends MessageContent {

    private final String message;
    private final String extra;

    private InformationNotificationMessage(String message, String extra) {
        this.message = message;
        this.extra = extra;
    }

    public static InformationNotificationMessage obtain(String message, String extra) {
        return new InformationNotificationMessage(message, extra);
    }

    public String getMessage() {
        return message;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return message;
    }
}
