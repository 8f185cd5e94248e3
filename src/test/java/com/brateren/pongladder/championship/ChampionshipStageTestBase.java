/*
 * Base for the stage tests. It builds championships straight through the stub server's API and
 * offers helpers to read rounds and matches, to settle a match, and to drive the app's activities
 * by clicks, taps and lifecycle calls. championship(n) must run first: it sets organizer,
 * orgToken, champId and players, which every later helper reads. Server helpers send JSON built by
 * string concatenation and parse replies with Json.parse. Screen helpers read Robolectric's
 * records of toasts, started activities and results.
 */
package com.brateren.pongladder.championship;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brateren.pongladder.AppTestBase;
import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.HomeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Json;
import stubserver.Store;

/**
 * Championships set up through the stub server's own API (created, players joined), and helpers to
 * reach and drive the stage screens.
 */
public abstract class ChampionshipStageTestBase extends AppTestBase {
    /**
     * Static and never reset, so every championship in the run gets new e-mails and a distinct
     * name, such as "Cup 3" on the third call.
     */
    private static int seq;

    protected Store.User organizer;
    protected String orgToken;
    /**
     * Cleared and refilled by each championship(n) call in join order, so players.get(0) is P1.
     */
    protected final List<Store.User> players = new ArrayList<>();
    protected String champId;

    /** Calls the stub server as the given user; returns the parsed body, or throws with the status. */
    @SuppressWarnings("unchecked")
    protected static Map<String, Object> api(String token, String method, String path, String body) {
        // Any status other than 200 throws with the status first in the message; the stage tests'
        // refused() depends on that prefix.
        Reply r = callApi(token, method, path, body);
        if (r.code != 200) {
            throw new IllegalStateException(r.code + " " + r.body);
        }
        return (Map<String, Object>) Json.parse(r.body);
    }

    /** A championship made by a new organizer, with n new players joined in order (P1..Pn). */
    protected void championship(int n) {
        int k = ++seq;
        organizer = server.store.addUser("org" + k + "@example.com", "secret1", "Org" + k);
        orgToken = server.store.newToken(organizer);
        // The id from the create reply is kept as a string so it can be pasted into later bodies
        // and query strings.
        champId = String.valueOf(api(orgToken, "POST", "championship/new", "{\"name\":\"Cup " + k
                + "\",\"city\":\"Shanghai\",\"address\":\"Hall\",\"start_at\":\"2030-05-01 09:00:00+00\","
                + "\"until\":\"2030-05-01 18:00:00+00\",\"lt\":31.2304,\"lg\":121.4737}").get("id"));
        players.clear();
        // Each player joins with its own token, one after another, so join order fixes P1..Pn.
        for (int i = 1; i <= n; i++) {
            Store.User p = server.store.addUser("p" + k + "x" + i + "@example.com", "secret1", "P" + i);
            api(server.store.newToken(p), "POST", "championship/player/join", "{\"championship_id\":\"" + champId + "\"}");
            players.add(p);
        }
    }

    protected Map<String, Object> details() {
        return api(orgToken, "GET", "championship/details?id=" + champId, null);
    }

    /** Starts the championship through the API as its creator; groups 0 draws the knockout at once. */
    protected void start(int maxGames, int groups, int advance, String seeds) {
        // has_group_stage is true only when groups > 0. seeds is pasted raw into the array, so it
        // must be comma-separated ids or empty for no seeds.
        api(orgToken, "POST", "championship/start", "{\"championship_id\":\"" + champId + "\",\"max_games\":" + maxGames
                + ",\"has_group_stage\":" + (groups > 0) + ",\"group_number\":" + groups + ",\"advance_of_first\":"
                + advance + ",\"seeded_players\":[" + seeds + "]}");
    }

    @SuppressWarnings("unchecked")
    protected List<Map<String, Object>> groups() {
        return (List<Map<String, Object>>) ((Map<String, Object>) api(orgToken, "GET",
                "championship/rounds/group_rounds?championship_id=" + champId, null).get("data")).get("rounds");
    }

    @SuppressWarnings("unchecked")
    protected List<Map<String, Object>> matches(Object roundId) {
        return (List<Map<String, Object>>) ((Map<String, Object>) api(orgToken, "GET",
                "championship/round/matches?round_id=" + roundId, null).get("data")).get("matches");
    }

    /** The user id in slot i (0 or 1) of a match from matches(); null for a bye. */
    @SuppressWarnings("unchecked")
    protected static Object slot(Map<String, Object> match, int i) {
        Map<String, Object> p = ((List<Map<String, Object>>) match.get("players")).get(i);
        // A slot without a user_profile is a bye and gives null; otherwise the user id inside the
        // profile is returned.
        return p.get("user_profile") == null ? null : ((Map<String, Object>) p.get("user_profile")).get("user");
    }

    /** Uploads games won 11:5 by the player in slot w until the match is won (best of maxGames). */
    protected void win(Map<String, Object> match, int w, int maxGames) {
        StringBuilder games = new StringBuilder();
        // (maxGames + 1) / 2 is the number of wins needed: 3 gives 2 games, 5 gives 3.
        for (int g = 0; g < (maxGames + 1) / 2; g++) {
            // Results are in slot order, so w chooses which side of each pair gets the 11.
            games.append(g == 0 ? "" : ",").append(w == 0 ? "{\"result\":[11,5]}" : "{\"result\":[5,11]}");
        }
        api(orgToken, "POST", "championship/round/match/games/upload", "{\"championship_id\":\"" + champId
                + "\",\"match_id\":\"" + match.get("id") + "\",\"players\":[" + slot(match, 0) + "," + slot(match, 1)
                + "],\"games\":[" + games + "]}");
    }

    /** The user logs in and opens the championship from the schedule list on the profile tab. */
    protected static <T extends Activity> T openFromProfile(Store.User u, Class<T> expected) {
        // Every user made here has the password "secret1".
        HomeActivity home = logIn(u.username, "secret1", HomeActivity.class);
        home.findViewById(R.id.btn_myself).performClick();
        AdapterView<?> list = (AdapterView<?>) home.findViewById(R.id.sdlv_user_competition_list);
        // The schedule list fills after the server replies, so the first row is clicked only once
        // the adapter has rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        waitFor(ChampionshipStageTestBase::started);
        return follow(home, expected);
    }

    protected static boolean started() {
        // peekNextStartedActivity leaves the started intent in place, so follow() can still take
        // it afterwards.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    protected static boolean toasted(String text) {
        return ShadowToast.showedToast(text);
    }

    /** Clicks a list row as a user's tap would (adapter position, header rows included). */
    protected static void tap(AdapterView<?> list, int position) {
        ListAdapter a = (ListAdapter) list.getAdapter();
        // Passes the row's real view and item id, so listeners that read either see what a real
        // tap gives, unlike performItemClick with a null view.
        list.performItemClick(a.getView(position, null, list), position, a.getItemId(position));
    }

    /** The texts of a list row as its adapter draws it. */
    protected static List<String> row(AdapterView<?> list, int position) {
        return texts(((ListAdapter) list.getAdapter()).getView(position, null, list));
    }

    /** Delivers the result the finished activity set to the one that started it for a result. */
    protected static void deliver(Activity from, Activity to) {
        // Hands the finished activity's result code and data to the starter; from.getIntent()
        // stands for the request that started it.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The screen comes back to the front after the one it opened finished. */
    protected static void resume(Activity a) {
        // Pausing and then resuming runs onResume again, as when the screen comes back to the
        // front.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
    }

    protected static void type(View root, int id, String text) {
        ((android.widget.TextView) root.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The text of cell (row, column) of a group's cross table; -1 is the header row or column. */
    protected static String cell(ViewGroup grid, int row, int column) {
        // The grid is square, n by n, header row and column included. A group of three gives 16
        // children and n = 4. The cell index is (row + 1) * n + column + 1, so row 0, column 1 is
        // child 6, and row -1, column -1 is the corner, child 0. Under 4 children the method gives
        // an empty string.
        int n = (int) Math.round(Math.sqrt(grid.getChildCount()));
        return n < 2 ? "" : String.join(" ", texts(grid.getChildAt((row + 1) * n + column + 1)));
    }
}
