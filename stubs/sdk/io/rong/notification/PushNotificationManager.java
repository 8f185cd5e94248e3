// Stand-in for the RongCloud IM SDK: a small in-process replacement used by this project's build.
package io.rong.notification;

/** The SDK's own push display. The app posts its own notification, so this one shows nothing. */
public class PushNotificationManager {

    private static final PushNotificationManager sInstance = new PushNotificationManager();

    public static PushNotificationManager getInstance() {
        return sInstance;
    }

    public void onReceivePush(PushNotificationMessage message) {
    }
}
