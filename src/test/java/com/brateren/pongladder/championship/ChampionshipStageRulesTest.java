/*
 * Checks the stub server's rules for starting a championship, ending group rounds, uploading match
 * games and starting knockout rounds, then walks the start and score screens to check their own
 * input checks. Each test builds a fresh championship with championship(n) and then drives it
 * through api(), start() and win() as the organizer or as a player. refused() turns an expected
 * failure into a check on status 400 and the detail text, so a call that succeeds fails the test.
 * The screen test follows the activities from the profile list through stages and final round to
 * the score upload.
 */
package com.brateren.pongladder.championship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ToggleButton;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.championship.ChampionshipDetailActivity;
import com.brateren.pongladder.activity.championship.ChampionshipFinalRoundActivity;
import com.brateren.pongladder.activity.championship.ChampionshipGameStagesActivity;
import com.brateren.pongladder.activity.championship.ChampionshipUploadScoreActivity;
import com.brateren.pongladder.activity.championship.SetChampionshipNumberActivity;
import com.brateren.pongladder.activity.championship.StartChampionshipActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The server rules the stage screens rest on, and the input checks of those screens. */
public class ChampionshipStageRulesTest extends ChampionshipStageTestBase {

    /** Asserts that the call is refused with status 400 and a detail holding the given text. */
    private static void refused(String token, String path, String body, String detail) {
        // api() throws IllegalStateException with a message of the status code followed by the
        // body, so both the status and the detail are read from that message.
        try {
            api(token, "POST", path, body);
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("400") && e.getMessage().contains(detail));
            return;
        }
        // Reached only when the call returned 200.
        throw new AssertionError(path + " was accepted");
    }

    /**
     * Builds an upload body by hand. a and b go into "players" in the given order, and each game's
     * result pair is read against that order.
     */
    private String upload(Map<String, Object> m, Object a, Object b, String games) {
        return "{\"championship_id\":\"" + champId + "\",\"match_id\":\"" + m.get("id") + "\",\"players\":[" + a + ","
                + b + "],\"games\":[" + games + "]}";
    }

    @SuppressWarnings("unchecked")
    private static Object state(Map<String, Object> m, int i) {
        // The asserts compare this value with longs such as 2L, matching how whole numbers come
        // out of the parsed reply.
        return ((List<Map<String, Object>>) m.get("players")).get(i).get("state");
    }

    @Test
    public void groupStageRules() {
        // Three players, later started with one group and one place to advance.
        championship(3);
        String playerToken = server.store.newToken(players.get(0));
        String c = "{\"championship_id\":\"" + champId + "\"";
        // A player may not start, and two groups for three players are refused with the allowed
        // range "1 to 1".
        refused(playerToken, "championship/start", c + ",\"max_games\":3,\"group_number\":1,\"advance_of_first\":1}", "creator");
        refused(orgToken, "championship/start", c + ",\"max_games\":3,\"group_number\":2,\"advance_of_first\":1}", "groups must be 1 to 1");
        start(3, 1, 1, "");
        // Once started, a second start is refused as closed.
        refused(orgToken, "championship/start", c + ",\"max_games\":3,\"group_number\":1,\"advance_of_first\":1}", "closed");
        Object g = groups().get(0).get("id");
        String end = c + ",\"round_id\":\"" + g + "\"";
        // The group cannot end while its matches are undecided, and the knockout cannot start
        // while any group is still open.
        refused(orgToken, "championship/rounds/group_round/end", end + "}", "must be decided");
        refused(orgToken, "championship/round/start", c + ",\"max_games\":3}", "Every group must be ended");

        List<Map<String, Object>> m = matches(g);
        // p1 and p2 are the two slots of the group's first match.
        Object p1 = slot(m.get(0), 0), p2 = slot(m.get(0), 1);
        refused(playerToken, "championship/round/match/games/upload", upload(m.get(0), p1, p2, "{\"result\":[11,3]}"), "organizers");
        // A player from another match breaks the "two players" rule, and four games in a best of
        // three break "at most 3 games".
        refused(orgToken, "championship/round/match/games/upload", upload(m.get(0), p1, slot(m.get(1), 1), "{\"result\":[11,3]}"), "two players");
        refused(orgToken, "championship/round/match/games/upload", upload(m.get(0), p1, p2,
                "{\"result\":[11,3]},{\"result\":[11,3]},{\"result\":[3,11]},{\"result\":[11,3]}"), "at most 3 games");

        // Players given in reverse order: each result belongs to players[i]. Clearing a game undoes the win.
        api(orgToken, "POST", "championship/round/match/games/upload", upload(m.get(0), p2, p1, "{\"result\":[3,11]},{\"result\":[4,11]}"));
        // The players were sent reversed, so [3,11] and [4,11] are both wins for p1. That gives
        // p1's slot 0 the state 2.
        assertEquals(2L, state(matches(g).get(0), 0));
        List<?> games = (List<?>) api(orgToken, "GET", "championship/round/match/games?match_id=" + m.get(0).get("id"), null).get("data");
        // The second uploaded game's id is looked up so that game alone can be cleared by sending
        // the id with a null result.
        Object id = ((Map<?, ?>) games.get(1)).get("id");
        api(orgToken, "POST", "championship/round/match/games/upload", upload(m.get(0), p1, p2, "{\"id\":\"" + id + "\",\"result\":null}"));
        // With one of the two wins cleared, p1's slot drops to state 1.
        assertEquals(1L, state(matches(g).get(0), 0));

        // P1 beats P2, P2 beats P3, P3 beats P1: all three tie for the one place.
        win(matches(g).get(0), 0, 3);
        win(m.get(1), 1, 3);
        win(m.get(2), 0, 3);
        // Each player has one win and one loss. Ending with no advanced_players therefore returns
        // the tie, one place and three tied players, for the organizer to settle.
        Map<String, Object> tie = api(orgToken, "POST", "championship/rounds/group_round/end", end + "}");
        assertEquals(1L, tie.get("advance_of_first"));
        assertEquals(3, ((List<?>) tie.get("tied_players")).size());
        // Two picks for one place are refused; picking p2 alone ends the group.
        refused(orgToken, "championship/rounds/group_round/end", end + ",\"advanced_players\":[" + p1 + "," + p2 + "]}", "Pick exactly 1");
        api(orgToken, "POST", "championship/rounds/group_round/end", end + ",\"advanced_players\":[" + p2 + "]}");
        // After the group ends, its matches take no more games.
        refused(orgToken, "championship/round/match/games/upload", upload(m.get(0), p1, p2, "{\"result\":[11,3]}"), "closed");
        api(orgToken, "POST", "championship/round/start", c + ",\"max_games\":3}");
        assertEquals(3L, details().get("state"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void knockoutRules() {
        championship(3);
        // No group stage, and P3 is passed as the seed.
        start(3, 0, 0, String.valueOf(players.get(2).id));
        String c = "{\"championship_id\":\"" + champId + "\",\"max_games\":3}";
        List<Map<String, Object>> semi = matches(((List<Map<String, Object>>) details().get("final_rounds")).get(0).get("id"));
        // The seed sits in slot 0 with an empty second slot, a bye, and is already marked with
        // state 2.
        assertEquals((long) players.get(2).id, slot(semi.get(0), 0));
        assertNull(slot(semi.get(0), 1));
        assertEquals(2L, state(semi.get(0), 0));
        // The other semi-final is still open, so the next round is refused.
        refused(orgToken, "championship/round/start", c, "must be decided");
        // Slot 1 of the second semi wins; the final below shows P2 there, so that winner was P2.
        win(semi.get(1), 1, 3);
        api(orgToken, "POST", "championship/round/start", c);

        Map<String, Object> d = details();
        List<Map<String, Object>> rounds = (List<Map<String, Object>>) d.get("final_rounds");
        // The new round is listed first: rounds[0] reads 2 and the earlier round, now rounds[1],
        // reads 4 and has state 4.
        assertEquals(List.of(2L, 4L), List.of(rounds.get(0).get("round"), rounds.get(1).get("round")));
        assertEquals(4L, rounds.get(1).get("state"));
        Map<String, Object> fin = matches(rounds.get(0).get("id")).get(0);
        assertEquals(List.of((long) players.get(2).id, (long) players.get(1).id), List.of(slot(fin, 0), slot(fin, 1)));
        // P2 wins the final. The championship then reads state 3, and any further round start is
        // refused as ended.
        win(fin, 1, 3);
        assertEquals(3L, details().get("state"));
        refused(orgToken, "championship/round/start", c, "ended");
    }

    @Test
    public void screensCheckTheirInput() {
        // Two players, so the screen's group count range is 1 to 1.
        championship(2);
        ChampionshipDetailActivity detail = openFromProfile(organizer, ChampionshipDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.tv_championship_details_start_championship).isShown());
        click(detail, R.id.tv_championship_details_start_championship);
        StartChampionshipActivity start = follow(detail, StartChampionshipActivity.class);
        ((ToggleButton) start.findViewById(R.id.tb_is_open)).setChecked(true);
        click(start, R.id.tv_right_title);
        SetChampionshipNumberActivity count = follow(start, SetChampionshipNumberActivity.class);
        type(count, R.id.et_num, "2");
        click(count, R.id.tv_right_title);
        assertTrue(toasted("Groups must be between 1 and 1"));
        assertFalse(started());

        // The championship is started through the API with no groups instead.
        start(3, 0, 0, "");
        // The stages screen is opened directly, with the championship id in its
        // "championship_list_id" extra.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChampionshipGameStagesActivity.class);
        i.putExtra("championship_list_id", champId);
        ChampionshipGameStagesActivity stages = launch(ChampionshipGameStagesActivity.class, i);
        AdapterView<?> list = (AdapterView<?>) stages.findViewById(R.id.rv_tempniese_game_stage);
        // Two players and no groups give a single knockout round, so one row.
        waitFor(() -> list.getCount() == 1);
        tap(list, 0);
        ChampionshipFinalRoundActivity fin = follow(stages, ChampionshipFinalRoundActivity.class);
        // The final round screen shows "0 : 0" before any games.
        waitFor(() -> text(fin, R.id.tv_game_result).equals("0 : 0"));
        click(fin, R.id.ll_match_players);
        ChampionshipUploadScoreActivity upload = follow(fin, ChampionshipUploadScoreActivity.class);
        ViewGroup rows = (ViewGroup) upload.findViewById(R.id.ll_score_input_container);
        waitFor(() -> rows.getChildCount() == 5);
        // Only the first score of the first row is filled. Saving is refused with a toast, no
        // dialog opens and the screen stays.
        type(rows.getChildAt(0), R.id.et_first_score, "11");
        click(upload, R.id.tv_right_title);
        assertTrue(toasted("Please enter the scores"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(upload.isFinishing());
    }
}
