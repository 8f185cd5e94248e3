// Stand-in for the MobTech SMSSDK: a small in-process replacement used by this project's build.
// No SMS is sent. getVerificationCode makes a random 4-digit code for the phone, logs it with
// android.util.Log under tag "SMSSDK" ("code for <country> <phone>: <code>") and keeps it in a map
// that a run reads with SMSSDK.getLastCode(phone). submitVerificationCode checks against it.
// Results reach the registered EventHandlers on the main thread, posted (like the real SDK, later
// than the call). A failure is RESULT_ERROR with a Throwable whose message is JSON
// {"status":..., "detail":...}, the form the app parses (603 invalid phone, 468 wrong code).
package cn.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsMessage;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    private static final String TAG = "SMSSDK";
    private static final List<EventHandler> sHandlers = new ArrayList<>();
    // phone -> {country, code}
    private static final Map<String, String[]> sCodes = new HashMap<>();
    private static final SecureRandom sRandom = new SecureRandom();

    public interface VerifyCodeReadListener {
        void onReadVerifyCode(String code);
    }

    /**
     * The keys and context are ignored here; SMSSDK itself sets up with the app key and secret.
     */
    public static void initSDK(Context context, String appKey, String appSecret) {
    }

    /** The last code "sent" to this phone, or null. */
    public static synchronized String getLastCode(String phone) {
        String[] kept = sCodes.get(phone);
        return kept == null ? null : kept[1];
    }

    public static synchronized void registerEventHandler(EventHandler handler) {
        if (!sHandlers.contains(handler)) {
            sHandlers.add(handler);
        }
    }

    public static synchronized void unregisterEventHandler(EventHandler handler) {
        sHandlers.remove(handler);
    }

    public static synchronized void unregisterAllEventHandler() {
        sHandlers.clear();
    }

    /**
     * The OnSendMessageHandler is never called here; SMSSDK calls it before sending, and a true
     * result cancels the send.
     */
    public static void getVerificationCode(String country, String phone, OnSendMessageHandler handler) {
        if (phone == null || !phone.matches("\\d{5,15}")) {
            deliver(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, error(603, "invalid phone number"));
            return;
        }
        String code = String.format("%04d", sRandom.nextInt(10000));
        synchronized (SMSSDK.class) {
            sCodes.put(phone, new String[]{country, code});
        }
        Log.i(TAG, "code for " + country + " " + phone + ": " + code);
        deliver(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String[] kept;
        synchronized (SMSSDK.class) {
            kept = sCodes.get(phone);
        }
        if (kept != null && kept[0].equals(country) && kept[1].equals(code)) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("country", country);
            data.put("phone", phone);
            deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            deliver(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, error(468, "invalid verification code"));
        }
    }

    /** Hands the first 4-digit number of the message body to the listener. */
    public static void readVerificationCode(SmsMessage message, VerifyCodeReadListener listener) {
        String body = message.getMessageBody();
        Matcher m = Pattern.compile("(?<!\\d)\\d{4}(?!\\d)").matcher(body == null ? "" : body);
        if (m.find() && listener != null) {
            listener.onReadVerifyCode(m.group());
        }
    }

    private static Throwable error(int status, String detail) {
        return new Throwable("{\"status\":" + status + ",\"detail\":\"" + detail + "\"}");
    }

    private static void deliver(final int event, final int result, final Object data) {
        final List<EventHandler> handlers;
        synchronized (SMSSDK.class) {
            handlers = new ArrayList<>(sHandlers);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventHandler h : handlers) {
                    h.afterEvent(event, result, data);
                }
            }
        });
    }
}
