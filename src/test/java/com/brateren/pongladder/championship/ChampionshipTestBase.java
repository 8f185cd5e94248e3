/*
 * Gives the championship tests their shared steps against the stub server and the Robolectric UI.
 * Users are added straight to the server's store, and friendships are made by setting flags on the
 * edges in both directions. api wraps callApi with a fresh token for each call and parses the JSON
 * answer into maps and lists. The UI helpers find views by id and read the texts of list rows.
 * They walk from Home through the nearby tab to a detail screen, waiting on each load before the
 * next step.
 */
package com.brateren.pongladder.championship;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.brateren.pongladder.AppTestBase;
import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.HomeActivity;
import com.brateren.pongladder.activity.championship.ChampionshipDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Json;
import stubserver.Store;

/** Shared steps of the championship tests: users, the server's API, and the way to a championship's screen. */
public abstract class ChampionshipTestBase extends AppTestBase {

    protected static Store.User user(String nick) {
        // The nanoTime suffix gives every call its own email, so two calls with the same nick add
        // two separate accounts; all of them share the password that logIn sends.
        return server.store.addUser(nick.toLowerCase() + System.nanoTime() + "@example.com", "secret1", nick);
    }

    protected static HomeActivity logIn(Store.User u) {
        return logIn(u.username, "secret1", HomeActivity.class);
    }

    /** Makes a and b friends both ways. */
    protected static void friends(Store.User a, Store.User b) {
        // Both directed edges are set, so the friendship holds whichever user the server starts
        // from.
        server.store.edge(a, b, true).friend = true;
        server.store.edge(b, a, true).friend = true;
    }

    /** Calls the server's API as the user (POST when there is a body); returns the parsed answer, or {detail} on an error. */
    @SuppressWarnings("unchecked")
    protected static Map<String, Object> api(Store.User u, String path, Object body) throws Exception {
        // A new token is issued for every call, so calls share no session. A null body sends GET
        // with no payload, and anything else is written as JSON. The cast expects the answer to be
        // a JSON object.
        return (Map<String, Object>) Json.parse(callApi(server.store.newToken(u), body == null ? "GET" : "POST", path,
                body == null ? null : Json.write(body)).body);
    }

    /** Creates a championship through the API, as the creation screen does; returns its id. */
    protected static String championship(Store.User creator, String name, int maxMembers) throws Exception {
        // lg and lt lie close to the point that idOf asks the nearby list about (lg 121, lt 31).
        // has_group_stage is sent as the string "true", not as a boolean.
        return (String) api(creator, "championship/new", Json.obj("name", name, "country", "China", "city", "Shanghai",
                "address", "People's Park", "address1", "Gate 2", "description", "Bring a racket",
                "start_at", "2030-05-01 10:00:00+00", "until", "2030-05-01 12:00:00+00", "lg", 121.4706, "lt", 31.2323,
                "type", "individual_event", "score_from", 0, "score_to", 5000, "max_members", maxMembers,
                "has_group_stage", "true")).get("id");
    }

    protected static void join(Store.User u, String id) throws Exception {
        api(u, "championship/player/join", Json.obj("championship_id", id));
    }

    /** The entries of championship/players ("nick:type") or championship/referees ("nick"), in the server's order. */
    @SuppressWarnings("unchecked")
    protected static List<String> members(String path, String id) throws Exception {
        List<String> out = new ArrayList<>();
        // Any stored user can serve as the caller, since only the list is read; iterator().next()
        // throws if the store has no users.
        Store.User any = server.store.users.values().iterator().next();
        for (Object o : (List<Object>) api(any, path + "?championship_id=" + id, null).get("data")) {
            Map<String, Object> e = (Map<String, Object>) o;
            String nick = (String) ((Map<String, Object>) e.get("user_profile")).get("nick_name");
            // Player entries carry a type and come out like "P1:2"; referee entries have none and
            // come out as the bare nick.
            out.add(e.containsKey("type") ? nick + ":" + e.get("type") : nick);
        }
        return out;
    }

    /** The id of the championship of that name, from the nearby list. */
    @SuppressWarnings("unchecked")
    protected static String idOf(Store.User u, String name) throws Exception {
        for (Object o : (List<Object>) api(u, "location/event/nearby?lt=31&lg=121", null).get("data")) {
            // Each row wraps the event under event_details, and the name sits one level deeper,
            // under details; the first exact match wins.
            Map<String, Object> e = (Map<String, Object>) ((Map<String, Object>) o).get("event_details");
            if (name.equals(((Map<String, Object>) e.get("details")).get("name"))) {
                return (String) e.get("id");
            }
        }
        return null;
    }

    /** From Home, the "nearby tournaments" tab, a tap on the row of that name: its detail screen, loaded. */
    protected static ChampionshipDetailActivity openDetail(HomeActivity home, String name) {
        home.findViewById(R.id.tv_nearby_tournaments).performClick();
        ListView list = (ListView) home.findViewById(R.id.lv_championship);
        // The wait ends once the adapter is set and the named row is listed.
        waitFor(() -> list.getAdapter() != null && row(list, name) > 0);
        list.performItemClick(null, row(list, name), 0);
        // The item click only records an intent, so the test waits until Robolectric reports a
        // started activity before following it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        ChampionshipDetailActivity detail = follow(home, ChampionshipDetailActivity.class);
        // The method returns only once the detail layout is visible.
        waitFor(() -> visible(detail, R.id.ll_tg_detail));
        return detail;
    }

    /** The position of the list's row that shows that text, or -1. */
    protected static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter with no recycled view, and its texts are
            // searched for an exact entry; the first matching position is returned.
            View v = list.getAdapter().getView(i, null, list);
            if (texts(v).contains(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Opens the detail screen's ⋮ menu and clicks one of its items. */
    protected static void menu(ChampionshipDetailActivity detail, int item) {
        detail.findViewById(R.id.iv_right).performClick();
        // The menu is a popup window outside the activity's view tree, so the item is looked up in
        // the latest popup's content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    protected static boolean visible(Activity a, int id) {
        View v = a.findViewById(id);
        // isShown also needs every ancestor to be visible, so a view inside a hidden parent counts
        // as not visible; a missing id gives false instead of throwing.
        return v != null && v.isShown();
    }

    protected static List<String> screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** Clicks the button of that id in the showing dialog that has it. */
    protected static void clickInDialog(int id) {
        // Only a dialog that is still showing counts, and the first one holding the id gets the
        // click; if none holds it, the test fails.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                d.findViewById(id).performClick();
                return;
            }
        }
        throw new AssertionError("no dialog shows " + id);
    }

    protected static boolean toasted(String text) {
        // True if any toast shown so far in the test had exactly this text.
        return ShadowToast.showedToast(text);
    }
}
