/*
 * Lets the nearby tests choose where the device is and which country the ip lookup reports,
 * through two system properties that are cleared after every test. The other helpers read and tap
 * list rows through their adapters and hand finished screens' results back. They also create
 * located users in server.store and call the API as a given user.
 */
package com.brateren.pongladder.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import com.brateren.pongladder.AppTestBase;
import com.brateren.pongladder.app.WeplayContext;
import com.brateren.pongladder.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** Settings of place and country, and helpers of the nearby tests. */
public abstract class NearbyBase extends AppTestBase {

    @After
    public void clearSettings() {
        System.clearProperty("stubserver.country");
        System.clearProperty("pongladder.location");
    }

    /**
     * Sets where the device is and which country the ip lookup answers. The app asks once at its start (before
     * the test could set the server's answer), so after that answer it asks again, as a restart would.
     */
    static void at(String country, String position) {
        Context app = RuntimeEnvironment.getApplication();
        // Waiting for the start-up answer first keeps that earlier reply from arriving after the
        // new one and overwriting the country.
        waitFor(() -> PreferencesUtils.getString(app, "current_country_code") != null);
        System.setProperty("stubserver.country", country);
        System.setProperty("pongladder.location", position);
        WeplayContext.getInstance().requestLocationByIp();
        waitFor(() -> country.equals(PreferencesUtils.getString(app, "current_country_code")));
    }

    /** Whether a screen was started and not yet followed. */
    static boolean started() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    /** Hands the finished screen's result to the screen that started it, as the system would. */
    static void returnResult(Activity to, Activity from) {
        // Fails when the screen did not finish itself, so a tap that should close it is checked
        // here too.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The texts of every row the list's adapter holds, shown or not. */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // getView with no recycled view builds every row afresh, so rows scrolled out of sight
            // are read as well.
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    /** A new user named nick (password secret1), last seen at lt, lg (or never located, when lt is null). */
    static Store.User user(String nick, Double lt, double... lg) {
        Store.User u = server.store.addUser(nick.toLowerCase() + "@nearby.example", "secret1", nick);
        // Both coordinates are set inside one block synchronized on the store, so code that locks
        // the store sees them change together. lg[0] is read only when lt is set, so a caller
        // passing a null lt may pass no lg at all.
        synchronized (server.store) {
            u.lt = lt;
            u.lg = lt == null ? null : lg[0];
        }
        return u;
    }

    /** Whether both texts are present, a first. */
    static boolean before(List<String> texts, String a, String b) {
        // Without the contains check a missing a would give index -1 and pass; a missing b gives
        // -1 and fails.
        return texts.contains(a) && texts.indexOf(a) < texts.indexOf(b);
    }

    /** Taps the list's row that shows the text. */
    static void tap(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                // The row view is built again for the click, and its position doubles as the item
                // id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    static String event(String name, double lt, double lg) {
        // Builds a type 2 event with fixed future times, whose address is the name plus " Hall";
        // lt and lg are written in Double's default text form.
        return "{\"activity_type\":2,\"name\":\"" + name + "\",\"address\":\"" + name + " Hall\",\"start_at\":"
                + "\"2030-01-01 10:00:00+00\",\"until\":\"2030-01-01 12:00:00+00\",\"lt\":" + lt + ",\"lg\":" + lg + "}";
    }

    /** Posts JSON (or GETs, when json is null) to the stub server's API as the user, as that user's own device would. */
    static String api(Store.User u, String path, String json) {
        Reply r = callApi(server.store.newToken(u), json == null ? "GET" : "POST", path, json);
        assertEquals(200, r.code);
        return r.body;
    }

    /** The status of the same request. */
    static int status(Store.User u, String path, String json) {
        return callApi(server.store.newToken(u), json == null ? "GET" : "POST", path, json).code;
    }
}
