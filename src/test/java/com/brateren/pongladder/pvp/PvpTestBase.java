/*
 * Gives the match tests their shared steps on top of AppTestBase's stub server and screen helpers.
 * Setup goes straight to the server: user creates an account, and challenge, accepted, arranged
 * and upload each build on the one before to carry a match from invitation to a score awaiting
 * confirmation. Screen steps follow started activities with open and wait on list adapters with
 * list. They also work dialogs, pickers, the place chooser and touch gestures as a user would.
 */
package com.brateren.pongladder.pvp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import com.brateren.pongladder.AppTestBase;
import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.ChooseLocationActivity;
import com.brateren.pongladder.activity.HomeActivity;
import com.brateren.pongladder.activity.pvp.PVPMatchDetailActivity;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/**
 * Helpers for the match tests: users with unique accounts, the other player acting through the API as
 * that player's own device would, and following a screen that was started after others.
 */
abstract class PvpTestBase extends AppTestBase {
    /**
     * The one password every test account gets, so logIn can be called with it.
     */
    static final String PASSWORD = "secret1";
    /**
     * Counter that, with the nanosecond clock, keeps each username distinct in the shared store
     * even when two users are made within one clock tick.
     */
    private static int seq;

    static Store.User user(String nick) {
        return server.store.addUser("pvp" + System.nanoTime() + "." + (seq++) + "@example.com", PASSWORD, nick);
    }

    /** Calls the stub server as the user (body: JSON or null); returns the body, or "<status> body" on failure. */
    static String api(Store.User u, String method, String path, String body) {
        // Each call takes a fresh token for the user, so either player can act without logging in
        // on the device; a non-200 reply carries its code first, which tests check with
        // startsWith("400").
        Reply r = callApi(server.store.newToken(u), method, path, body);
        return r.code == 200 ? r.body : r.code + " " + r.body;
    }

    /** Waits for the activity of the given class to be started (skipping others) and starts it as the system would. */
    static <T extends Activity> T open(Class<T> type) {
        // A one-element array lets the polling lambda hand out the intent it found, because a
        // local the lambda captures must stay effectively final.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Each getNextStartedActivity call removes the intent it returns, so intents for other
            // screens are used up during the search; an intent with no component is resolved
            // through the package manager.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                ComponentName c = next.getComponent() != null ? next.getComponent()
                        : next.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
                if (c != null && c.getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        // Robolectric does not start activities by itself, so the found intent is launched here.
        return launch(type, found[0]);
    }

    /** The list, once its adapter holds this many rows. */
    static ListView list(Activity a, int id, int count) {
        ListView l = (ListView) a.findViewById(id);
        // Also used with a count of 0, to wait until a list has emptied.
        waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == count);
        return l;
    }

    /** From Home's own tab, a tap on the only match of the schedule: its detail screen. */
    static PVPMatchDetailActivity openMyMatch(HomeActivity home) {
        click(home, R.id.btn_myself);
        list(home, R.id.sdlv_user_competition_list, 1).performItemClick(null, 0, 0);
        return open(PVPMatchDetailActivity.class);
    }

    /** The row view of a list item, laid out by its adapter. */
    static View row(ListView l, int position) {
        // A null convertView makes the adapter build a new row view rather than return the one on
        // screen, so its children carry whatever listeners the adapter sets.
        return l.getAdapter().getView(position, null, l);
    }

    /** The index of the first row showing the text. */
    static int rowWith(ListView l, String text) {
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            if (texts(row(l, i)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    static String challenge(Store.User from, Store.User to) {
        // The invited user's id goes in as a JSON number.
        return api(from, "POST", "invitation/activity/pvp/send/", "{\"user_id\":" + to.id + ",\"type\":\"pvp_activity\"}");
    }

    /** The id of the PVP activity (and its match) made when the second user accepts the first one's challenge. */
    static String accepted(Store.User from, Store.User to) throws Exception {
        // The invited user accepts by invitation id, and the reply names the new activity.
        String inv = new JSONObject(challenge(from, to)).getJSONObject("data").getString("invitation_id");
        return new JSONObject(api(to, "POST", "invitation/activity/pvp/apply", "{\"invitation_id\":\"" + inv + "\"}"))
                .getString("activity_id");
    }

    /** An accepted challenge whose time and place the second user has set (yesterday evening, in a hall). */
    static String arranged(Store.User from, Store.User to) throws Exception {
        return arranged(from, to, 1);
    }

    static String arranged(Store.User from, Store.User to, int daysAgo) throws Exception {
        String id = accepted(from, to);
        // Formats the day daysAgo days back as yyyy-MM-dd; the long literal keeps the product in
        // long arithmetic. The invited user then sets 19:00 to 21:00 at offset +00 on that day at
        // Hall, so daysAgo orders matches by age.
        String day = String.format("%tF", System.currentTimeMillis() - daysAgo * 86400000L);
        api(to, "POST", "activity/modify", "{\"id\":\"" + id + "\",\"activity_type\":1,\"name\":\"PongLadder\",\"address\":\"Hall\","
                + "\"address1\":\"\",\"description\":\"\",\"start_at\":\"" + day + " 19:00:00+00\",\"until\":\"" + day
                + " 21:00:00+00\",\"lt\":31.2,\"lg\":121.4}");
        return id;
    }

    /** The first user uploads the score of the match against the second user. */
    static String upload(Store.User me, Store.User other, String id, int mine, int theirs) {
        return api(me, "POST", "activity/match/upload", "{\"match_id\":\"" + id + "\",\"status\":1,\"own_id\":\"" + me.id
                + "\",\"own_score\":\"" + mine + "\",\"competitor_id\":\"" + other.id + "\",\"competitor_score\":\"" + theirs + "\"}");
    }

    /** Waits until the dialog shown last shows the text. */
    static void dialogShows(String text) {
        // The dialog's texts are searched as one string, so part of a line, such as "+16", is
        // enough.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains(text));
    }

    /** Pulls the scroll view down, as a finger would, to refresh it. */
    static void pull(View v) {
        long t = SystemClock.uptimeMillis();
        // A down at y 10, moves every 60 pixels down to y 1200 with rising event times, then an up
        // there, all at x 100.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 1200; y += 60) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
    }

    /** Logs in and waits until the server knows this device's push registration. */
    static HomeActivity logInWithPush(Store.User u) {
        HomeActivity home = logIn(u.username, PASSWORD, HomeActivity.class);
        waitFor(() -> {
            synchronized (server.store) {
                // Done once this device's push registration id is among the user's device values
                // on the server, read under the store's lock.
                return u.devices.containsValue(JPushInterface.getRegistrationID(home));
            }
        });
        return home;
    }

    /** Clicks a button of the dialog shown last. */
    static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        waitFor(() -> true);
    }

    /** Opens a date field's picker (year, month, day) or a time field's (hour, minute, -), sets it and presses OK. */
    static void pick(Activity a, int field, int first, int second, int third) {
        click(a, field);
        waitFor(() -> true);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker dialog holds either a DatePicker or a TimePicker; for a date the month is
        // zero-based, and for a time the third value is ignored.
        View v = find(d.getWindow().getDecorView(), DatePicker.class);
        if (v != null) {
            ((DatePicker) v).updateDate(first, second, third);
        } else {
            TimePicker t = (TimePicker) find(d.getWindow().getDecorView(), TimePicker.class);
            t.setHour(first);
            t.setMinute(second);
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
    }

    /** The first view of the type in the tree. */
    static View find(View v, Class<?> type) {
        // Depth-first, so the first match in child order wins; returns null when the tree has
        // none.
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Picks a place in ChooseLocationActivity (started by the given screen) and hands the result back. */
    static void choosePlace(Activity from, String typed, String name) {
        ChooseLocationActivity choose = open(ChooseLocationActivity.class);
        type(choose, R.id.et_keyword_input, typed);
        ListView l = (ListView) choose.findViewById(R.id.lv_suggestion_inputs);
        // Suggestions load after typing, so the wait is for any rows at all before the one showing
        // the name is picked.
        waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > 0);
        int i = rowWith(l, name);
        l.performItemClick(null, i, i);
        // The chooser's result code and intent are handed to the starting screen by hand, since
        // Robolectric does not deliver activity results on its own.
        shadowOf(from).receiveResult(choose.getIntent(), shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }
}
