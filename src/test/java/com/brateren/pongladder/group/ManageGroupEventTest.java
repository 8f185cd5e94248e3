/*
 * Covers an organizer managing a group event: editing it, inviting a friend, removing attendees
 * and taking roll call. Each test creates the event with newEvent, logs the organizer in, opens
 * the event from the nearby list and then drives the management screens. Results are read back
 * from the server through details and myInfo, or from counters on the Store's users.
 */
package com.brateren.pongladder.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.HomeActivity;
import com.brateren.pongladder.activity.groupevents.ActAttendeesActivity;
import com.brateren.pongladder.activity.groupevents.EditGroupEventActivity;
import com.brateren.pongladder.activity.groupevents.GroupDetailsActivity;
import com.brateren.pongladder.activity.groupevents.GroupEventInviteFriendsActivity;
import com.brateren.pongladder.activity.groupevents.RollCallActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Json;
import stubserver.Store;

public class ManageGroupEventTest extends GroupTestBase {

    @Test
    public void editsEvent() {
        Store.User boss = user("Boss");
        // Four places and a score range of 600 to 5000. One plus press below makes five places,
        // and the left bound becomes 1000.
        String id = newEvent(boss, "Old name", 4, 600, 5000);
        GroupDetailsActivity details = openNearby(logIn(boss), "Old name");
        click(details, R.id.tv_group_details_edit_event);
        EditGroupEventActivity edit = follow(details, EditGroupEventActivity.class);
        assertEquals("Old name", text(edit, R.id.et_activity_name));
        type(edit, R.id.et_activity_name, "New name");
        click(edit, R.id.tv_plus);
        type(edit, R.id.et_range_left, "1000");
        click(edit, R.id.tv_right_title);
        // Saving returns to the home screen.
        follow(edit, HomeActivity.class);
        Map<String, Object> e = details(boss, id);
        // The five fields are joined so that one assertion checks them all. The address and
        // location were not edited, so they keep newEvent's values.
        assertEquals("New name 5 1000 5000 Century Park", e.get("name") + " " + e.get("max_members") + " "
                + e.get("score_from") + " " + e.get("score_to") + " " + e.get("address"));
        assertEquals(Map.of("latitude", 31.216, "longitude", 121.55), e.get("location"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes for the layout
    public void invitesFriends() {
        Store.User boss = user("Boss");
        Store.User friend = user("Friend");
        // The friendship flag puts the friend in the invite list.
        server.store.edge(boss, friend, true).friend = true;
        String id = newEvent(boss, "Invite night", 4, 600, 5000);
        GroupDetailsActivity details = openNearby(logIn(boss), "Invite night");
        menu(details, R.id.tv_invitation_friends);
        GroupEventInviteFriendsActivity invite = follow(details, GroupEventInviteFriendsActivity.class);
        ListView list = (ListView) invite.findViewById(R.id.lv_friend_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(shows(invite, "Friend"));
        // A row's checkbox must not overlap the side index bar, both measured in window
        // coordinates.
        assertFalse(android.graphics.Rect.intersects(inWindow(list.getChildAt(0).findViewById(R.id.cb_is_checked)),
                inWindow(invite.findViewById(R.id.sb_sidebar))));
        clickItem(list, 0);
        click(invite, R.id.tv_right_title);
        waitFor(invite::isFinishing);
        // The invitee's membership in the event now has type 2.
        assertEquals(2L, myInfo(friend, id).get("member_type"));
    }

    @Test
    public void removesAttendeeAndDetailsFollow() {
        Store.User boss = user("Boss");
        // Three places, filled by the organizer and two joiners, so the details read 3 of 3.
        String id = newEvent(boss, "Crowded", 3, 600, 5000);
        Store.User gone = user("Leaver"), stay = user("Stayer");
        api(gone, "POST", "activity/group/join", Json.obj("activity_id", id));
        api(stay, "POST", "activity/group/join", Json.obj("activity_id", id));
        GroupDetailsActivity details = openNearby(logIn(boss), "Crowded");
        assertTrue(shows(details, "Players(3/3)"));
        click(details, R.id.rl_group_details_attendees);
        ActAttendeesActivity attendees = follow(details, ActAttendeesActivity.class);
        ListView list = (ListView) attendees.findViewById(R.id.lv_attendees_list);
        // The two extra rows stay in the count while the attendees drop from three to two.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 + 2);
        // The title button is pressed before the trash icon is used.
        click(attendees, R.id.tv_right_title);
        View row = row(list, "Leaver");
        row.findViewById(R.id.iv_red_trash).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2 + 2);
        assertTrue(!shows(attendees, "Leaver") && shows(attendees, "Stayer"));
        // The removed player has no membership type left.
        assertEquals(null, myInfo(gone, id).get("member_type"));
        // The details screen underneath updates its count as well.
        waitFor(() -> shows(details, "Players(2/3)"));
        // A player who left meanwhile is refused by the server, and the spinner still closes.
        api(stay, "POST", "activity/group/quit", Json.obj("activity_id", id));
        row(list, "Stayer").findViewById(R.id.iv_red_trash).performClick();
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void takesRollCall() {
        Store.User boss = user("Boss");
        String id = newEvent(boss, "Roll night", 4, 600, 5000);
        Store.User here = user("Present"), away = user("Absent");
        api(here, "POST", "activity/group/join", Json.obj("activity_id", id));
        api(away, "POST", "activity/group/join", Json.obj("activity_id", id));
        GroupDetailsActivity details = openNearby(logIn(boss), "Roll night");
        menu(details, R.id.tv_roll_call);
        RollCallActivity roll = follow(details, RollCallActivity.class);
        ListView list = (ListView) roll.findViewById(R.id.lv_friend_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The child index works as the item position because the two-row list starts at its top.
        clickItem(list, list.indexOfChild(row(list, "Present")));
        click(roll, R.id.tv_right_title);
        waitFor(roll::isFinishing);
        // Only the ticked player gets a joined activity counted.
        assertEquals(1, here.joinedActivities);
        assertEquals(0, away.joinedActivities);
    }
}
