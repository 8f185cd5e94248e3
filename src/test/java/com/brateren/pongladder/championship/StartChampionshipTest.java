/*
 * Drives a championship start through the organizer's screens and then checks what the server
 * stored. Each step clicks a view, and follow takes up the next activity of the given type, so the
 * calls must run in screen order. Seeds are chosen slot by slot through a pick screen, and deliver
 * carries each choice back to the seed screen. Once the stages screen shows, types, names, groups
 * and matches turn the server's records into strings and counts that single assertions compare.
 */
package com.brateren.pongladder.championship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ToggleButton;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.championship.ChampionshipChooseKeyPlayerWithoutGroupActivity;
import com.brateren.pongladder.activity.championship.ChampionshipDetailActivity;
import com.brateren.pongladder.activity.championship.ChampionshipGameStagesActivity;
import com.brateren.pongladder.activity.championship.ChampionshipKnockoutRoundActivity;
import com.brateren.pongladder.activity.championship.ChampionshipSetNumOfAdvancePlayerActivity;
import com.brateren.pongladder.activity.championship.ChooseKeyPlayerActivity;
import com.brateren.pongladder.activity.championship.SelectSeedActivity;
import com.brateren.pongladder.activity.championship.SetChampionshipNumberActivity;
import com.brateren.pongladder.activity.championship.StartChampionshipActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Starting a championship from its detail screen, with and without a group stage. */
public class StartChampionshipTest extends ChampionshipStageTestBase {

    @Test
    public void startWithGroupStage() {
        // Six players, so the pick list below waits for six rows and the two groups split them
        // three and three.
        championship(6);
        ChampionshipDetailActivity detail = openFromProfile(organizer, ChampionshipDetailActivity.class);
        // The start button is only tapped once the details have loaded and shown it.
        waitFor(() -> detail.findViewById(R.id.tv_championship_details_start_championship).isShown());
        click(detail, R.id.tv_championship_details_start_championship);
        StartChampionshipActivity start = follow(detail, StartChampionshipActivity.class);
        // Picks the third row of the set list. With the open toggle on, the flow passes through
        // the group count and advance screens; the test without groups leaves it off and skips
        // both.
        tap((AdapterView<?>) start.findViewById(R.id.lv_choose_set_list), 2);
        ((ToggleButton) start.findViewById(R.id.tb_is_open)).setChecked(true);
        click(start, R.id.tv_right_title);
        SetChampionshipNumberActivity count = follow(start, SetChampionshipNumberActivity.class);
        // One press of plus before saving; the check at the end expects two groups.
        click(count, R.id.tv_plus);
        click(count, R.id.tv_right_title);
        ChooseKeyPlayerActivity seeds = follow(count, ChooseKeyPlayerActivity.class);
        // Slot 1 is tapped while slot 0 holds no seed, so the screen refuses it with a toast.
        tap((AdapterView<?>) seeds.findViewById(R.id.gv_choose_key_player), 1);
        assertTrue(toasted("Choose the seeds in order"));
        // {seed slot, player row}: seed 1 is picked as P3, seed 2 as P2, then seed 1 is changed to P1.
        int[][] picks = {{0, 2}, {1, 1}, {0, 0}};
        for (int[] p : picks) {
            tap((AdapterView<?>) seeds.findViewById(R.id.gv_choose_key_player), p[0]);
            SelectSeedActivity pick = follow(seeds, SelectSeedActivity.class);
            AdapterView<?> list = (AdapterView<?>) pick.findViewById(R.id.lv_friend_list);
            // The pick list fills asynchronously, so the tap waits until all six players are
            // listed.
            waitFor(() -> list.getCount() == 6);
            tap(list, p[1]);
            click(pick, R.id.tv_right_title);
            // Carries the pick back to the seed screen before the next slot is tapped.
            deliver(pick, seeds);
        }
        click(seeds, R.id.tv_right_title);
        ChampionshipSetNumOfAdvancePlayerActivity adv = follow(seeds, ChampionshipSetNumOfAdvancePlayerActivity.class);
        click(adv, R.id.tv_right_title);
        // The stages screen is only taken up after the base class's started check holds.
        waitFor(ChampionshipStageTestBase::started);
        ChampionshipGameStagesActivity stages = follow(adv, ChampionshipGameStagesActivity.class);
        // One stage row, the group stage, whose label is matched exactly as the app shows it.
        waitFor(() -> ((AdapterView<?>) stages.findViewById(R.id.rv_tempniese_game_stage)).getCount() == 1);
        assertTrue(texts(stages.getWindow().getDecorView()).contains("Group State"));

        Map<String, Object> d = details();
        // Numbers in the parsed replies are Long, so the expected values are long literals.
        assertEquals(2L, d.get("state"));
        assertEquals(true, d.get("has_group_stage"));
        // In join order P1 to P6, type 2 marks the two seeds chosen above, P1 and P2, and type 1
        // the rest.
        assertEquals("[2, 2, 1, 1, 1, 1]", types().toString());
        List<Map<String, Object>> made = groups();
        assertEquals(2, made.size());
        // Each seed heads its own group: P1 with P4 and P5, P2 with P3 and P6.
        assertEquals("[P1, P4, P5]", names(made.get(0)));
        assertEquals("[P2, P3, P6]", names(made.get(1)));
        assertEquals(7L, made.get(1).get("max_games"));
        // Three players give three pairings, so three matches are made for the group.
        assertEquals(3, matches(made.get(1).get("id")).size());
    }

    /** Each player's type in join order (2 seeded, 1 normal). */
    @SuppressWarnings("unchecked")
    private List<Object> types() {
        // Lists the players as the organizer sees them and keeps only each one's type, so one
        // string comparison checks the whole seeding.
        List<Object> out = new java.util.ArrayList<>();
        for (Map<String, Object> p : (List<Map<String, Object>>) api(orgToken, "GET",
                "championship/players?championship_id=" + champId, null).get("data")) {
            out.add(p.get("type"));
        }
        return out;
    }

    /**
     * Gives the nick names of a group's players in the server's order, as a list string such as
     * [P1, P4, P5].
     */
    @SuppressWarnings("unchecked")
    private static String names(Map<String, Object> group) {
        List<Object> out = new java.util.ArrayList<>();
        for (Map<String, Object> p : (List<Map<String, Object>>) group.get("players")) {
            out.add(((Map<String, Object>) p.get("user_profile")).get("nick_name"));
        }
        return out.toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void startWithoutGroups() {
        // Nine players, to be placed in a draw of sixteen places.
        championship(9);
        ChampionshipDetailActivity detail = openFromProfile(organizer, ChampionshipDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.tv_championship_details_start_championship).isShown());
        click(detail, R.id.tv_championship_details_start_championship);
        StartChampionshipActivity start = follow(detail, StartChampionshipActivity.class);
        // With the toggle left off, the title button leads straight to the seed screen without
        // groups.
        click(start, R.id.tv_right_title);
        ChampionshipChooseKeyPlayerWithoutGroupActivity seeds = follow(start, ChampionshipChooseKeyPlayerWithoutGroupActivity.class);
        tap((AdapterView<?>) seeds.findViewById(R.id.gv_choose_key_player), 1);
        assertTrue(toasted("Choose the seeds in order"));
        // {seed slot, player row}: seed 1 is picked as P7, seed 2 as P8, then seed 1 is changed to P9.
        int[][] picks = {{0, 6}, {1, 7}, {0, 8}};
        for (int[] p : picks) {
            tap((AdapterView<?>) seeds.findViewById(R.id.gv_choose_key_player), p[0]);
            SelectSeedActivity pick = follow(seeds, SelectSeedActivity.class);
            AdapterView<?> list = (AdapterView<?>) pick.findViewById(R.id.lv_friend_list);
            // All nine players must be listed before a row's checkbox is built and clicked.
            waitFor(() -> list.getCount() == 9);
            // Here the player's box takes the tap, not the row.
            ((ListAdapter) list.getAdapter()).getView(p[1], null, list).findViewById(R.id.cb_is_checked).performClick();
            click(pick, R.id.tv_right_title);
            deliver(pick, seeds);
        }
        click(seeds, R.id.tv_right_title);
        waitFor(ChampionshipStageTestBase::started);
        ChampionshipGameStagesActivity stages = follow(seeds, ChampionshipGameStagesActivity.class);
        AdapterView<?> list = (AdapterView<?>) stages.findViewById(R.id.rv_tempniese_game_stage);
        waitFor(() -> list.getCount() == 1);
        // Nine players need the next power of two, sixteen places, so the first stage is a round
        // of 16.
        assertTrue(texts(stages.getWindow().getDecorView()).contains("Round of 16"));
        tap(list, 0);
        ChampionshipKnockoutRoundActivity round = follow(stages, ChampionshipKnockoutRoundActivity.class);
        AdapterView<?> matches = (AdapterView<?>) round.findViewById(R.id.lv_knockout_round_matches);
        waitFor(() -> matches.getCount() == 10);
        // The top seed, P9, is drawn against a bye.
        assertEquals(List.of("P9", "1", "-", "Bye", "2"), row(matches, 1));
        // The round cannot be ended right after the draw.
        assertFalse(round.findViewById(R.id.tv_knockout_round_end).isEnabled());

        assertEquals(false, details().get("has_group_stage"));
        // P8 and P9, the last two to join, are now the seeds.
        assertEquals("[1, 1, 1, 1, 1, 1, 1, 2, 2]", types().toString());
        // Matches of the first knockout round: sixteen places make eight matches.
        List<Map<String, Object>> drawn = matches(((List<Map<String, Object>>) details().get("final_rounds")).get(0).get("id"));
        assertEquals(8, drawn.size());
        // A match with an empty second place is a bye. Sixteen places minus nine players leaves
        // seven empty, one in each of seven matches.
        int byes = 0;
        for (Map<String, Object> m : drawn) {
            byes += slot(m, 1) == null ? 1 : 0;
        }
        assertEquals(7, byes);
        // Seed 1, P9, opens match 0 and seed 2, P8, opens match 4, so the seeds start in opposite
        // halves of the eight matches.
        assertEquals((long) players.get(8).id, slot(drawn.get(0), 0));
        assertEquals((long) players.get(7).id, slot(drawn.get(4), 0));
    }
}
