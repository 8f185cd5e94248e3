/*
 * Shared setup for the group event tests: it creates users and events directly through the stub
 * server's API, taking a fresh token for each call, and wraps Robolectric screen actions such as
 * clicks, popup menu items, list items, dialogs, toasts and results passed between activities. The
 * API helpers return parsed JSON maps and lists, so numbers come back as Long and tests compare
 * Long values. Every user gets the same password, which logIn relies on. Each screen helper ends
 * with an always-true waitFor before it returns.
 */
package com.brateren.pongladder.group;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brateren.pongladder.AppTestBase;
import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.HomeActivity;
import com.brateren.pongladder.activity.groupevents.GroupDetailsActivity;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Json;
import stubserver.Store;

/** Users and events made through the stub server's API, and small screen helpers. */
public abstract class GroupTestBase extends AppTestBase {
    /**
     * Shared by all tests in the run and only ever incremented, so every user gets a distinct
     * address even when nicknames repeat.
     */
    private static int seq;

    protected static Store.User user(String nick) {
        return server.store.addUser(nick.toLowerCase() + (++seq) + "@group.test", "secret1", nick);
    }

    protected static HomeActivity logIn(Store.User u) {
        // Uses the password that user() gives every account.
        return logIn(u.username, "secret1", HomeActivity.class);
    }

    /** Calls the API as the user; returns the parsed answer, or {"status":code,...} when it is not 200. */
    @SuppressWarnings("unchecked")
    protected static Object api(Store.User u, String method, String path, Object body) {
        // A new token is taken on every call, so the request acts as the given user whoever is
        // logged in on screen; a null body is sent as no body.
        Reply r = callApi(server.store.newToken(u), method, path, body == null ? null : Json.write(body));
        Object out = Json.parse(r.body);
        // A non-200 answer must parse to a JSON object, since the code is put into it as "status";
        // a 200 answer is returned as is, whether map or list.
        if (r.code != 200) {
            ((Map<String, Object>) out).put("status", r.code);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    protected static Map<String, Object> details(Store.User u, String id) {
        return (Map<String, Object>) api(u, "GET", "activity/group/details?id=" + id, null);
    }

    protected static Map<?, ?> myInfo(Store.User u, String id) {
        // my_info is the caller's own standing in the event; tests read a missing member_type
        // there as no membership.
        return (Map<?, ?>) details(u, id).get("my_info");
    }

    /** Opens the named event from the nearby events list on the Home screen. */
    protected static GroupDetailsActivity openNearby(HomeActivity home, String name) {
        ListView list = (ListView) home.findViewById(R.id.lv_events_near_by);
        // A one-element array lets the lambda pass the found position out.
        int[] at = {-1};
        waitFor(() -> {
            // Positions 0 and count-1 are skipped, so only the rows between them are searched; a
            // null adapter makes the pass fail, so waitFor keeps trying while the list loads.
            for (int i = 1; list.getAdapter() != null && i < list.getAdapter().getCount() - 1; i++) {
                if (texts(list.getAdapter().getView(i, null, list)).contains(name)) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        });
        // The item is clicked by position only, with no view.
        list.performItemClick(null, at[0], at[0]);
        GroupDetailsActivity details = follow(home, GroupDetailsActivity.class);
        // The details screen is returned only once gdv_group_details is visible.
        waitFor(() -> visible(details, R.id.gdv_group_details));
        return details;
    }

    /** Ids of the group events the user belongs to, from the user's schedule. */
    protected static List<String> eventsOf(Store.User u) {
        List<String> ids = new ArrayList<>();
        // The schedule wraps its entries in "data"; activity_type 2 is the type newEvent posts,
        // and the parsed number is a Long, hence Long.valueOf(2).
        for (Object o : (List<?>) ((Map<?, ?>) api(u, "GET", "match/schedules?user_id=" + u.id, null)).get("data")) {
            if (Long.valueOf(2).equals(((Map<?, ?>) o).get("activity_type"))) {
                ids.add(((Map<?, ?>) o).get("id").toString());
            }
        }
        return ids;
    }

    /** A group event of the manager, running from now for two hours. */
    protected static String newEvent(Store.User manager, String name, int maxMembers, int eloFrom, int eloTo) {
        DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // Both times come from the local clock, are formatted without a zone and get "+00"
        // appended; the event lasts two hours.
        String start = LocalDateTime.now().format(f);
        String until = LocalDateTime.now().plusHours(2).format(f);
        Map<?, ?> r = (Map<?, ?>) api(manager, "POST", "activity/new", Json.obj("name", name, "country", "China",
                "city", "Shanghai", "address", "Century Park", "address1", "Gate 2", "description", "Doubles",
                "start_at", start + "+00", "until", until + "+00", "lt", 31.216, "lg", 121.55, "activity_type", 2,
                "score_from", eloFrom, "score_to", eloTo, "max_members", maxMembers));
        // The new event's id is turned into a string for use in later paths and bodies.
        return r.get("id").toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        waitFor(() -> true);
    }

    /** Opens the manager's menu of the event screen and clicks its item with this id. */
    protected static void menu(GroupDetailsActivity details, int id) {
        click(details, R.id.iv_right);
        // The item is looked up in the latest popup window, so the iv_right click must be what
        // opened that window.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        waitFor(() -> true);
    }

    /** The texts of the latest dialog, joined. */
    protected static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog has been shown, so contains checks fail instead
        // of throwing.
        return d == null ? "" : String.join(" ", texts(d.getWindow().getDecorView()));
    }

    /** Clicks the view with this id in the latest dialog. */
    protected static void clickInDialog(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
        waitFor(() -> true);
    }

    /** The shown row of the list that holds this text. */
    protected static View row(ListView list, String text) {
        // Only attached child views are searched, so a row scrolled out of sight is not found and
        // the test fails with an AssertionError naming the text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    protected static void clickItem(AdapterView<?> list, int position) {
        // Turns the adapter position into a child index; for example, position 5 with first
        // visible 3 clicks child 2, and a row off screen passes a null view.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        waitFor(() -> true);
    }

    /** Whether a visible text on the screen contains this text. */
    protected static boolean shows(Activity a, String text) {
        return texts(a.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text));
    }

    protected static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Hands the result the child set back to the parent that started it for a result. */
    protected static void deliver(Activity child, Activity parent) {
        // The child's starting intent is passed as the request the parent made, together with the
        // code and data the child set.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        waitFor(() -> true);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
