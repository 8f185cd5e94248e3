/*
 * Drives the event page. A newcomer views, joins and quits an event, and a manager dissolves one;
 * each step is checked both on screen and in the server's record.
 */
package com.brateren.pongladder.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.groupevents.GroupDetailsActivity;

import org.junit.Test;

import sdkstub.MapSurface;
import stubserver.Json;
import stubserver.Store;

public class GroupDetailsTest extends GroupTestBase {

    @Test
    public void viewsJoinsAndQuits() {
        Store.User boss = user("Boss");
        String id = newEvent(boss, "Sunday singles", 4, 600, 5000);
        Store.User me = user("Joiner");
        GroupDetailsActivity details = openNearby(logIn(me), "Sunday singles");
        // newEvent was given 4, 600 and 5000, and before anyone joins the page shows Players(1/4)
        // and 600-5000.
        assertTrue(shows(details, "Players(1/4)") && shows(details, "Century Park") && shows(details, "600-5000"));
        // The map lives under android.R.id.widget_frame, and its camera must be centred on the
        // event's place.
        MapSurface map = (MapSurface) details.findViewById(android.R.id.widget_frame);
        assertEquals(31.216, map.getCameraLatitude(), 1e-9);
        assertEquals(121.55, map.getCameraLongitude(), 1e-9);

        click(details, R.id.lv_group_details_join_in_click);
        waitFor(() -> visible(details, R.id.ll_group_details_quit_event_or_game_status));
        assertTrue(shows(details, "Players(2/4)"));
        // Joining adds the newcomer to the count and sets member_type 2, where the creator has 1.
        assertEquals(2L, myInfo(me, id).get("member_type"));

        click(details, R.id.tv_group_details_quit_event);
        clickInDialog(R.id.btn_quit);
        waitFor(() -> shows(details, "Players(1/4)"));
        assertTrue(visible(details, R.id.lv_group_details_join_in_click));
        // Quitting clears member_type entirely rather than setting another value.
        assertEquals(null, myInfo(me, id).get("member_type"));
    }

    @Test
    public void managerDissolvesEvent() {
        Store.User boss = user("Boss");
        String id = newEvent(boss, "Closing night", 4, 600, 5000);
        Store.User player = user("Player");
        // A second member, so dissolving reaches someone besides the manager.
        api(player, "POST", "activity/group/join", Json.obj("activity_id", id));
        GroupDetailsActivity details = openNearby(logIn(boss), "Closing night");
        assertTrue(visible(details, R.id.ll_group_details_join_manager));
        menu(details, R.id.tv_quit_act);
        clickInDialog(R.id.btn_quit_manager);
        waitFor(details::isFinishing);
        // Dissolving sets status 400 and drops the event from the member's events.
        assertEquals(400, details(boss, id).get("status"));
        assertTrue(eventsOf(player).isEmpty());
    }
}
