// Stand-in for the JPush push SDK: a small in-process replacement used by this project's build.
// No push service is reached. init() makes a random registration id kept for the life of the
// process and announces it, as the real SDK does, by broadcasting ACTION_REGISTRATION_ID (with
// EXTRA_REGISTRATION_ID) to this app's package; getRegistrationID returns "" until then. deliver() is the
// push service's side: it brings a push to the device the way the SDK does (a notification, and broadcasts).
// While the registration id stays the process's, a background thread takes the pushes that the server of the
// pongladder.server setting holds for it (GET /push?registration_id=...) and delivers them on the main thread.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.URL;
import java.security.SecureRandom;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String TAG = "JPush";
    private static String sRegistrationId = "";
    private static int sLastNotification = 0;

    /**
     * Ignored here; in JPush this switches the SDK's debug logging on or off.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        synchronized (JPushInterface.class) {
            if (sRegistrationId.length() == 0) {
                StringBuilder id = new StringBuilder();
                SecureRandom random = new SecureRandom();
                for (int i = 0; i < 19; i++) {
                    id.append(Integer.toHexString(random.nextInt(16)));
                }
                sRegistrationId = id.toString();
                poll(context.getApplicationContext(), sRegistrationId);
            }
        }
        Log.i(TAG, "registration id " + sRegistrationId);
        Intent intent = new Intent(ACTION_REGISTRATION_ID);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, sRegistrationId);
        context.sendBroadcast(intent);
    }

    /** Takes this device's pushes from the server every 200 ms until the registration id changes. */
    private static void poll(final Context context, final String id) {
        final Handler main = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (id.equals(getRegistrationID(context))) {
                    try {
                        Thread.sleep(200);
                        String server = System.getProperty("pongladder.server");
                        if (server == null) {
                            continue;
                        }
                        Scanner in = new Scanner(new URL(server + "/push?registration_id=" + id).openStream(), "UTF-8");
                        JSONArray pushes = new JSONArray(in.useDelimiter("\\A").next());
                        in.close();
                        for (int i = 0; i < pushes.length(); i++) {
                            final JSONObject p = pushes.getJSONObject(i);
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (id.equals(getRegistrationID(context))) {
                                        deliver(context, p.optString("alert"), p.optString("extras"));
                                    }
                                }
                            });
                        }
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        Log.w(TAG, "push poll: " + e);
                    }
                }
            }
        }, "jpush");
        thread.setDaemon(true);
        thread.start();
    }

    public static synchronized String getRegistrationID(Context context) {
        return sRegistrationId;
    }

    /**
     * Only logs: pushes go on being polled and delivered, unlike JPush, where stopPush halts the
     * push service until resumePush.
     */
    public static void stopPush(Context context) {
        Log.i(TAG, "stopPush");
    }

    /**
     * Only logs, since nothing is stopped here; in JPush this restarts the push service after
     * stopPush.
     */
    public static void resumePush(Context context) {
        Log.i(TAG, "resumePush");
    }

    /**
     * Empty here; JPush uses onResume and onPause for its usage statistics.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /** Removes the notifications this service has shown. */
    public static void clearAllNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int id = 1; id <= sLastNotification; id++) {
            manager.cancel(TAG, id);
        }
    }

    /**
     * A push (its alert text, and its extras as JSON text) arrives for this device: shows a notification
     * whose tap broadcasts ACTION_NOTIFICATION_OPENED, and broadcasts ACTION_NOTIFICATION_RECEIVED; both
     * carry the extras as EXTRA_EXTRA.
     */
    public static void deliver(Context context, String alert, String extras) {
        int id;
        synchronized (JPushInterface.class) {
            id = ++sLastNotification;
        }
        Intent opened = new Intent(ACTION_NOTIFICATION_OPENED).setPackage(context.getPackageName()).putExtra(EXTRA_EXTRA, extras);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(alert)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, opened, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(TAG, id, notification);
        context.sendBroadcast(new Intent(ACTION_NOTIFICATION_RECEIVED).setPackage(context.getPackageName())
                .putExtra(EXTRA_EXTRA, extras));
    }
}
