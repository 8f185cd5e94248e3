/*
 * Drives the championship screens and the stub server's API as several users, and checks that bad
 * input and disallowed actions leave the championship unchanged. Each test makes its own users and
 * championship. It works through the real activities (create, detail, invite, players) by clicking
 * views and following the activity each click starts, then reads the server's view through member
 * lists or ids. The screen's answer is read back from toasts or the latest dialog. Server refusals
 * are collected from the "detail" field of each reply.
 */
package com.brateren.pongladder.championship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.HomeActivity;
import com.brateren.pongladder.activity.championship.ChampionshipDetailActivity;
import com.brateren.pongladder.activity.championship.ChampionshipPlayerActivity;
import com.brateren.pongladder.activity.championship.CreateSingleTournamentsActivity;
import com.brateren.pongladder.activity.championship.InviteFriendChampionshipActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Json;
import stubserver.Store;

/** The rules and error paths the championship jobs rest on: form checks, invite caps and the server's refusals. */
public class ChampionshipRulesTest extends ChampionshipTestBase {

    /**
     * The create form checks the name before the place. A save click with nothing filled gives
     * only the name toast, and the address toast appears only once a name has been typed.
     */
    @Test
    public void createNeedsANameAndAPlace() throws Exception {
        Store.User creator = user("Creator");
        HomeActivity home = logIn(creator);
        home.findViewById(R.id.fb_single_tournament).performClick();
        CreateSingleTournamentsActivity create = follow(home, CreateSingleTournamentsActivity.class);
        create.findViewById(R.id.tv_right_title).performClick();
        assertTrue(toasted("Please enter a name"));
        type(create, R.id.et_activity_name, "Nameless Cup");
        create.findViewById(R.id.tv_right_title).performClick();
        assertTrue(toasted("Please enter the address"));
        waitFor(() -> true);
        // No championship named "Nameless Cup" exists for the creator, and the screen stays open,
        // so the refused form sent nothing and did not close.
        assertEquals(null, idOf(creator, "Nameless Cup"));
        assertFalse(create.isFinishing());
    }

    /**
     * The championship is made for 2 with Amy already in. The three friends cannot all be invited,
     * but once one row is unticked the send goes through. The member list then holds Amy and Bob
     * once each, so a friend who had already joined is not added twice.
     */
    @Test
    public void inviteIsCappedByFreePlacesAndSkipsPlayers() throws Exception {
        Store.User creator = user("Creator"), amy = user("Amy"), bob = user("Bob"), cat = user("Cat");
        for (Store.User f : new Store.User[]{amy, bob, cat}) {
            friends(creator, f);
        }
        String id = championship(creator, "Capped Open", 2);
        join(amy, id);
        ChampionshipDetailActivity detail = openDetail(logIn(creator), "Capped Open");
        menu(detail, R.id.tv_invitation_friends_manager);
        InviteFriendChampionshipActivity invite = follow(detail, InviteFriendChampionshipActivity.class);
        ListView list = (ListView) invite.findViewById(R.id.lv_friend_list);
        // All three friends are listed, Amy included, although she has already joined.
        waitFor(() -> list.getAdapter().getCount() == 3);

        // A send with no row chosen is stopped by a dialog on the screen.
        invite.findViewById(R.id.tv_right_title).performClick();
        assertEquals("Nobody chosen", dialogText());
        // Clicking every row chooses all three; clicking row 2 again below unchooses it, leaving
        // rows 0 and 1.
        for (int row = 0; row < 3; row++) {
            list.performItemClick(null, row, 0);
        }
        invite.findViewById(R.id.tv_right_title).performClick();
        assertEquals("Too many people chosen", dialogText());
        list.performItemClick(null, 2, 0);
        invite.findViewById(R.id.tv_right_title).performClick();
        // The screen finishes only after the send is accepted, so waiting on it makes the member
        // check run after the server has the invite.
        waitFor(invite::isFinishing);
        assertEquals(Arrays.asList("Amy:1", "Bob:1"), members("championship/players", id));
    }

    @Test
    public void serverRefusesWhatTheRolesDoNotAllow() throws Exception {
        Store.User creator = user("Creator"), amy = user("Amy"), bob = user("Bob");
        // Each call below is made by a user whose role forbids it, and only the reply's "detail"
        // text is kept.
        String id = championship(creator, "Strict Open", 8);
        join(amy, id);
        List<Object> refusals = Arrays.asList(
                api(amy, "championship/player/join", Json.obj("championship_id", id)).get("detail"),
                api(bob, "championship/player/quit", Json.obj("championship_id", id)).get("detail"),
                api(amy, "championship/modify", Json.obj("id", id, "name", "Mine", "start_at", "2030-05-01 10:00:00+00",
                        "until", "2030-05-01 12:00:00+00")).get("detail"),
                api(amy, "invitation/event/championship/player", Json.obj("championship_id", id, "users", Arrays.asList(bob.id))).get("detail"),
                api(amy, "championship/players/remove", Json.obj("championship_id", id, "users", Arrays.asList("" + amy.id))).get("detail"),
                api(creator, "championship/referee/quit", Json.obj("championship_id", id)).get("detail"),
                api(creator, "championship/referees/remove", Json.obj("championship_id", id, "users", Arrays.asList("" + creator.id))).get("detail"));
        // The refusals match the calls one to one: joining twice, quitting without being a player,
        // three creator-only actions tried by Amy, and the creator quitting as referee or removing
        // himself.
        assertEquals(Arrays.asList("You have already joined.", "You are not a player.", "Only the creator may do this.",
                "Only the creator may do this.", "Only the creator may do this.", "The creator cannot quit.",
                "The creator cannot be removed."), refusals);
        // Both lists are unchanged afterwards, so no refused call had a partial effect, and the
        // creator is still the only referee.
        assertEquals(Arrays.asList("Amy:1"), members("championship/players", id));
        assertEquals(Arrays.asList("Creator"), members("championship/referees", id));
    }

    @Test
    public void joiningAfterTheStartShowsTheServersAnswer() throws Exception {
        Store.User creator = user("Creator"), amy = user("Amy"), bob = user("Bob"), cat = user("Cat");
        String id = championship(creator, "Late Open", 8);
        join(amy, id);
        join(bob, id);
        // Cat is not a player, so the detail screen is opened as an outsider who could still join.
        ChampionshipDetailActivity detail = openDetail(logIn(cat), "Late Open");
        detail.findViewById(R.id.rl_tg_detail_attendees).performClick();
        ChampionshipPlayerActivity players = follow(detail, ChampionshipPlayerActivity.class);
        // The players screen offers Cat no right-title action.
        assertFalse(visible(players, R.id.tv_right_title));

        // The championship is started through the API after the detail screen is already open. The
        // screen therefore still offers joining, and the click reaches the server and draws its
        // refusal.
        api(creator, "championship/start", Json.obj("championship_id", id, "max_games", 3, "has_group_stage", false,
                "group_number", 0, "advance_of_first", 0, "seeded_players", Arrays.asList()));
        detail.findViewById(R.id.tv_join_championship).performClick();
        // The toast shows the server's reply body as raw JSON, detail field included, so the test
        // waits for that exact string.
        waitFor(() -> toasted("{\"detail\":\"Registration for this championship has closed.\"}"));
        // Cat was not added by the refused join.
        assertEquals(Arrays.asList("Amy:1", "Bob:1"), members("championship/players", id));
    }

    /**
     * Checks that the latest dialog is showing, then returns the first text in its view tree. The
     * dialog is dismissed first so that, if a later call finds no new dialog, this same one fails
     * the showing check instead of passing again.
     */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.dismiss();
        return texts(d.getWindow().getDecorView()).get(0);
    }
}
