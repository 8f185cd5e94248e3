// Stand-in for the RongCloud IM SDK: a small in-process replacement used by this project's build.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

/** An image. Nothing is uploaded in process, so the remote Uri is the sender's local one. */
public class ImageMessage extends MessageContent {

    private final Uri thumUri;
    private final Uri localUri;
    private final Uri remoteUri;

    private ImageMessage(Uri thumUri, Uri localUri, Uri remoteUri) {
        this.thumUri = thumUri;
        this.localUri = localUri;
        this.remoteUri = remoteUri;
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri) {
        return new ImageMessage(thumUri, localUri, localUri);
    }

    public Uri getThumUri() {
        return thumUri;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }

    @Override
    public String toString() {
        return "[Image] " + remoteUri;
    }
}
