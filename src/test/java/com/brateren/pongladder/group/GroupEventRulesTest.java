/*
 * Drives group event rules end to end, mixing screen clicks with direct API calls through the stub
 * server so a test can reach a state quickly and then check one refusal or limit. Every test
 * builds its own users and events through the GroupTestBase helpers, so no test shares an event
 * with another. Checks read the server's answers (member_type, status, detail) as well as the
 * screen, so each rule must hold on the server and not only in the form.
 */
package com.brateren.pongladder.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.HomeActivity;
import com.brateren.pongladder.activity.groupevents.CreateGroupEventActivity;
import com.brateren.pongladder.activity.groupevents.GameStatusActivity;
import com.brateren.pongladder.activity.groupevents.GroupDetailsActivity;
import com.brateren.pongladder.activity.groupevents.GroupEventInviteFriendsActivity;
import com.brateren.pongladder.activity.groupevents.UploadGroupScoreActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import stubserver.Json;
import stubserver.Store;

/** The checks and rules the group event jobs rest on. */
public class GroupEventRulesTest extends GroupTestBase {

    @Test
    public void createFormWantsNameAndPlace() {
        Store.User me = user("Hasty");
        HomeActivity home = logIn(me);
        click(home, R.id.fb_create_event);
        CreateGroupEventActivity create = follow(home, CreateGroupEventActivity.class);
        // The title button submits the form; with nothing typed, the name check fires before the
        // address check is reached.
        click(create, R.id.tv_right_title);
        assertEquals("Please enter a name", toast());
        type(create, R.id.et_activity_name, "No place yet");
        click(create, R.id.tv_right_title);
        assertEquals("Please enter the address", toast());
        // Neither refused submit may leave an event in the user's schedule; eventsOf reads that
        // schedule.
        assertTrue(eventsOf(me).isEmpty());
    }

    @Test
    public void joinKeepsEloRangeThenWaitingListMovesUp() {
        Store.User boss = user("Boss"), first = user("First");
        // The first event accepts only 600 to 1400, while a new user rates 1500 (the score the QR
        // test shows for a fresh user), so that join is refused.
        String easy = newEvent(boss, "Beginners only", 4, 600, 1400);
        // Limit 2: the organizer counts as a player, so the organizer and the first joiner fill it
        // and a third user must wait.
        String full = newEvent(boss, "Full house", 2, 600, 5000);
        api(first, "POST", "activity/group/join", Json.obj("activity_id", full));
        Store.User me = user("Latecomer");
        HomeActivity home = logIn(me);
        GroupDetailsActivity details = openNearby(home, "Beginners only");
        click(details, R.id.lv_group_details_join_in_click);
        waitFor(() -> toast() != null && toast().contains("outside this event's range 600-1400"));
        // A refused join leaves no membership at all, so member_type is absent.
        assertNull(myInfo(me, easy).get("member_type"));

        details = openNearby(home, "Full house");
        click(details, R.id.lv_group_details_join_in_click);
        // A separate variable is needed because details is reassigned, and the lambda below may
        // only capture a value that never changes.
        GroupDetailsActivity waiting = details;
        waitFor(() -> visible(waiting, R.id.ll_group_details_quit_candidate));
        // member_type 3 marks a waiting-list place; 2, checked next, marks a player.
        assertEquals(3L, myInfo(me, full).get("member_type"));
        // When the first joiner quits, the waiting user moves up to player and gets a system
        // message, expected at index 0 of the listing.
        api(first, "POST", "activity/group/quit", Json.obj("activity_id", full));
        assertEquals(2L, myInfo(me, full).get("member_type"));
        List<?> news = (List<?>) api(me, "GET", "message/listings?msg_type=system", null);
        assertTrue(((Map<?, ?>) ((Map<?, ?>) news.get(0)).get("message_body")).get("content").toString()
                .contains("you are now a player of Full house"));
    }

    @Test
    public void onlyTheOrganizerManagesAndPlayersPlayEachOther() {
        Store.User boss = user("Boss"), p1 = user("One"), p2 = user("Two"), out = user("Outsider");
        String id = newEvent(boss, "Rules", 4, 600, 5000);
        api(p1, "POST", "activity/group/join", Json.obj("activity_id", id));
        api(p2, "POST", "activity/group/join", Json.obj("activity_id", id));
        // Each of these four organizer-only calls, made by a plain player, must answer 400; api
        // adds the HTTP code as "status" for non-200 answers.
        for (Object[] call : new Object[][]{{"activity/group/members/remove", Json.obj("activity_id", id, "id", p2.id)},
                {"activity/group/members/absent", Json.obj("activity_id", id, "data", List.of())},
                {"invitation/group/members/send", Json.obj("activity_id", id, "users", List.of())},
                {"activity/modify", Json.obj("id", id, "name", "Mine now")}}) {
            assertEquals(400, ((Map<?, ?>) api(p1, "POST", (String) call[0], call[1])).get("status"));
        }
        // Even the organizer cannot remove himself from his own event.
        assertEquals("The organizer cannot be removed.", ((Map<?, ?>) api(boss, "POST", "activity/group/members/remove",
                Json.obj("activity_id", id, "id", boss.id))).get("detail"));
        // upload always posts a 5:11 loss for the caller, but these two are refused before any
        // score counts.
        assertEquals("You cannot play against yourself.", upload(p1, id, p1).get("detail"));
        assertEquals("The opponent is not a player of this event.", upload(p1, id, out).get("detail"));
        // p2 loses 5:11 to p1 and drops 16 points; this leaves p1 with one win and p2 with one
        // game and no wins.
        assertEquals(-16L, upload(p2, id, p1).get("won_rates"));
        assertEquals("1 1 0", p1.winMatches + " " + p2.totalMatches + " " + p2.winMatches);
    }

    @Test
    public void inviteIsCappedByFreePlaces() {
        Store.User boss = user("Boss"), a = user("Ann"), b = user("Bob"), p = user("Player");
        server.store.edge(boss, a, true).friend = true;
        server.store.edge(boss, b, true).friend = true;
        // Limit 3 with the organizer and one joined player leaves one free place, so choosing both
        // friends must be refused.
        String id = newEvent(boss, "One place left", 3, 600, 5000);
        api(p, "POST", "activity/group/join", Json.obj("activity_id", id));
        GroupDetailsActivity details = openNearby(logIn(boss), "One place left");
        menu(details, R.id.tv_invitation_friends);
        GroupEventInviteFriendsActivity invite = follow(details, GroupEventInviteFriendsActivity.class);
        ListView list = (ListView) invite.findViewById(R.id.lv_friend_list);
        // Both friends are listed once loaded.
        waitFor(() -> list.getAdapter().getCount() == 2);
        clickItem(list, 0);
        clickItem(list, 1);
        click(invite, R.id.tv_right_title);
        // The split keeps the message and drops the dialog's button text, which dialogText joins
        // after it.
        assertEquals("Too many people chosen", dialogText().trim().split(" OK")[0]);
        // The refusal sends no invitation, so the first friend gets no membership.
        assertNull(myInfo(a, id).get("member_type"));
    }

    @Test
    public void uploadWantsOpponent() {
        Store.User boss = user("Boss"), me = user("Eager");
        String id = newEvent(boss, "Scoreless", 4, 600, 5000);
        api(me, "POST", "activity/group/join", Json.obj("activity_id", id));
        GroupDetailsActivity details = openNearby(logIn(me), "Scoreless");
        click(details, R.id.tv_group_details_game_status);
        GameStatusActivity status = follow(details, GameStatusActivity.class);
        click(status, R.id.ll_group_matches_upload_score);
        UploadGroupScoreActivity upload = follow(status, UploadGroupScoreActivity.class);
        // Submitting before an opponent is chosen must stop at a dialog.
        click(upload, R.id.tv_right_title);
        assertTrue(dialogText().contains("Please choose your opponent first."));
    }

    @Test
    public void chatNeedsAPlayer() {
        Store.User boss = user("Boss");
        String id = newEvent(boss, "Lonely", 4, 600, 5000);
        GroupDetailsActivity details = openNearby(logIn(boss), "Lonely");
        // With the organizer as the only member, creating a chat room is refused.
        menu(details, R.id.text_create_chat_room);
        assertTrue(dialogText().contains("A chat room needs at least 2 members"));
        assertEquals("", details(boss, id).get("discussion_id"));
    }

    /**
     * Posts a finished match (status 1) in which the caller scores 5 and the rival 11, so the
     * caller is always the loser; both ids are sent as strings.
     */
    private static Map<?, ?> upload(Store.User u, String id, Store.User rival) {
        return (Map<?, ?>) api(u, "POST", "activity/group/match/upload", Json.obj("activity_id", id, "status", 1,
                "own_id", String.valueOf(u.id), "own_score", "5", "competitor_id", String.valueOf(rival.id), "competitor_score", "11"));
    }
}
