/*
 * Static wrappers around one private SharedPreferences file, looked up by name on each call
 * through get. Writes use apply: they reach the in-memory map at once and are written to disk in
 * the background, so reads in the same process see them immediately. The login helpers write or
 * remove their four keys in a single edit each. getLoggedInUserId reads back user_id with "" for
 * none.
 */
package com.brateren.pongladder.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brateren.pongladder.model.LoginUserInfo;

/**
 * The app's settings, all in one SharedPreferences file. Keys in use: auth_token, user_id,
 * rong_cloud_token, jpush_reg_id, current_country_code, currentCityCode (String); unread_message,
 * elo_min, elo_max (int); is_success_reg_jpush.
 */
public class PreferencesUtils {

    private static final String PREFERENCES_NAME = "pongladder";

    /**
     * getSharedPreferences returns the same cached instance for a name within a process, so
     * looking it up on each access does not reload the file.
     */
    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * null when the key is absent.
     */
    public static String getString(Context context, String key) {
        // A missing key gives null rather than ""; getLoggedInUserId turns that into "".
        return get(context).getString(key, null);
    }

    /**
     * Storing a null value removes the key, so a later getString gives null again.
     */
    public static void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return get(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    public static void clearKey(Context context, String key) {
        get(context).edit().remove(key).apply();
    }

    /**
     * Stores the signed-in user's token, id, RongCloud token and JPush registration id.
     */
    public static void putLoginUserInfo(Context context, LoginUserInfo loginUserInfo) {
        get(context).edit()
                .putString("auth_token", loginUserInfo.getAuthToken())
                .putString("user_id", loginUserInfo.get_id())
                .putString("rong_cloud_token", loginUserInfo.getRongCloudToken())
                .putString("jpush_reg_id", loginUserInfo.getjPushRegId())
                .apply();
    }

    /**
     * Removes exactly the four login keys; other settings such as elo_min and elo_max stay.
     */
    public static void clearLoginUserInfo(Context context) {
        get(context).edit()
                .remove("auth_token")
                .remove("user_id")
                .remove("rong_cloud_token")
                .remove("jpush_reg_id")
                .apply();
    }

    /**
     * The signed-in user's id, or "" when nobody is signed in.
     */
    public static String getLoggedInUserId(Context context) {
        String _userId = getString(context, "user_id");
        return _userId == null ? "" : _userId;
    }

    public static boolean isUserLoggedInUser(Context context, String userId) {
        // With nobody signed in the stored id reads as "", so passing "" gives true, and passing
        // null always gives false.
        return getLoggedInUserId(context).equals(userId);
    }
}
