/*
 * Shared steps of the home and profile tests: reaching the Me tab, getting a confirmed match into
 * the server and calling its API with a fresh token. myTab first lets the pager finish its scroll
 * with settle, then finds the profile fragment and polls until the expected text shows. play and
 * api both go through callApi and expect a given status.
 */
package com.brateren.pongladder.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.brateren.pongladder.AppTestBase;
import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.HomeActivity;
import com.brateren.pongladder.fragment.TabMyProfileFragment;

import java.time.Duration;

import org.json.JSONObject;

import stubserver.Store;

/** Shared steps of the home and profile tests. */
abstract class ProfileTestBase extends AppTestBase {

    /** Opens the "Me" tab of the home screen and waits until it shows this text. */
    static View myTab(HomeActivity home, String shown) {
        home.findViewById(R.id.btn_myself).performClick();
        settle(home.getWindow().getDecorView());
        // Only the first TabMyProfileFragment found is used; its view is captured once and read
        // again on every poll until the text appears.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabMyProfileFragment) {
                View tab = f.getView();
                waitFor(() -> texts(tab).contains(shown));
                return tab;
            }
        }
        throw new AssertionError("no profile tab");
    }

    /** Draws frames for a second, so scroll animations (the pager's) run to their end. */
    static void settle(View v) {
        View root = v.getRootView();
        // The root must already have a non-zero size, since Bitmap.createBitmap refuses a zero
        // width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Twenty rounds of 50 ms idle time make up the one second; drawing in each round lets the
        // animations that advance while drawing move on.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(canvas);
        }
    }

    /**
     * Searches depth-first, the view itself before its children in order, and returns the first
     * instance of type, or null when there is none. For a view that is not a ViewGroup the loop
     * condition is false at once.
     */
    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** A final match: the winner uploads the score through the API and the loser confirms it. */
    static void play(Store.User winner, Store.User loser, int won, int lost) throws Exception {
        // The winner's upload answers with the new match id, which the loser's confirmation must
        // name; until that confirmation the match is not counted.
        String id = new JSONObject(api(winner, "POST", "activity/new", "{\"activity_type\":1,\"name\":\"PongLadder\","
                + "\"address\":\"Club\",\"address1\":\"\",\"description\":\"\",\"start_at\":\"2024-05-01 10:00:00+00\","
                + "\"until\":\"2024-05-01 11:00:00+00\",\"competitor_id\":\"" + loser.id + "\",\"own_score\":\"" + won
                + "\",\"competitor_score\":\"" + lost + "\"}", 200)).getString("id");
        api(loser, "POST", "activity/match/confirm", "{\"match_id\":\"" + id + "\",\"score_confirm\":\"true\"}", 200);
    }

    /** Calls the stub server's API as this user (null: without a token), expects the status, returns the body. */
    static String api(Store.User u, String method, String path, String body, int status) throws Exception {
        // Each call asks for a new token for the user; a null user sends no token, which is how a
        // 401 case is made.
        Reply r = callApi(u == null ? null : server.store.newToken(u), method, path, body);
        assertEquals(status, r.code);
        return r.body;
    }
}
