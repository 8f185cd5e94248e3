// Stand-in for the RongCloud IM SDK: a small in-process replacement used by this project's build.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * Unlike the RongCloud class, this stub offers no getters for the title or image URL.
 */
public class RichContentMessage extends MessageContent {

    private final String title;
    private final String content;
    private final String imgUrl;

    private RichContentMessage(String title, String content, String imgUrl) {
        this.title = title;
        this.content = content;
        this.imgUrl = imgUrl;
    }

    public static RichContentMessage obtain(String title, String content, String imgUrl) {
        return new RichContentMessage(title, content, imgUrl);
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "[" + title + "] " + content + (imgUrl != null ? " " + imgUrl : "");
    }
}
