/*
 * Checks a group in which each of the three players wins once, leaving a three-way tie, and the
 * screens the organizer uses to close that group. Results are set on the server first. The UI then
 * walks from the timeline to the group list, the cross table and its ranking. Ending the group
 * opens a picker where the advancing player must be chosen from the tied ones, and the choice is
 * then checked in the server's ranking.
 */
package com.brateren.pongladder.championship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.AdapterView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.championship.ChampionshipGameStagesActivity;
import com.brateren.pongladder.activity.championship.ChampionshipGroupMatchResultActivity;
import com.brateren.pongladder.activity.championship.ChampionshipGroupRoundActivity;
import com.brateren.pongladder.activity.championship.ChampionshipRankActivity;
import com.brateren.pongladder.activity.championship.ChampionshipSelectAdvancePlayerActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The group stage: the groups, a group's cross table and ranking, and ending a group with a tie at the cut. */
public class GroupStageTest extends ChampionshipStageTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void endGroupWithTieAtTheCut() {
        championship(6);
        start(3, 2, 1, "");
        Map<String, Object> g1 = groups().get(0);
        List<Map<String, Object>> m = matches(g1.get("id"));
        // The first group's three matches are decided before any screen opens; the table and
        // ranking below show one win for each player.
        win(m.get(0), 0, 3);
        win(m.get(1), 1, 3);
        win(m.get(2), 0, 3);

        ChampionshipGameStagesActivity stages = openFromProfile(organizer, ChampionshipGameStagesActivity.class);
        tap((AdapterView<?>) stages.findViewById(R.id.rv_tempniese_game_stage), 0);
        ChampionshipGroupRoundActivity round = follow(stages, ChampionshipGroupRoundActivity.class);
        AdapterView<?> list = (AdapterView<?>) round.findViewById(R.id.lv_championship_groups);
        waitFor(() -> list.getAdapter().getCount() == 4);
        // Row 1 is the first group, still in progress because its results are set but the group
        // has not been ended.
        assertEquals(List.of("Group 1", "In progress"), row(list, 1));
        tap(list, 1);
        ChampionshipGroupMatchResultActivity table = follow(round, ChampionshipGroupMatchResultActivity.class);
        ViewGroup grid = (ViewGroup) table.findViewById(R.id.table_group_match_result);
        // Cells are read as (row, column), and row -1 reads the header. The wait ends when the
        // loaded 2 : 0 appears at row 0, column 1.
        waitFor(() -> "2 : 0".equals(cell(grid, 0, 1)));
        assertTrue(cell(grid, -1, 2).contains("P5"));
        assertEquals("0 : 2", cell(grid, 0, 2));
        // The table is mirrored: the 0 : 2 at row 0, column 2 reads 2 : 0 at row 2, column 0.
        assertEquals("2 : 0", cell(grid, 2, 0));

        click(table, R.id.tv_right_title);
        ChampionshipRankActivity rank = follow(table, ChampionshipRankActivity.class);
        AdapterView<?> ranking = (AdapterView<?>) rank.findViewById(R.id.lv_rank_list);
        waitFor(() -> ranking.getCount() == 3);
        // The ranking lists the three group players, with P5 third on one win from two games.
        assertTrue(row(ranking, 2).containsAll(List.of("P5", "1 wins / 2 games")));

        // Ending the group is clicked on the table screen, not on the ranking.
        click(table, R.id.tv_end_group_match);
        waitFor(ChampionshipStageTestBase::started);
        ChampionshipSelectAdvancePlayerActivity pick = follow(table, ChampionshipSelectAdvancePlayerActivity.class);
        AdapterView<?> tied = (AdapterView<?>) pick.findViewById(R.id.lv_advance_player);
        assertEquals(3, tied.getCount());
        click(pick, R.id.tv_right_title);
        // Confirming with nothing picked is refused with a toast; one tap on row 1 is enough for
        // the second confirm to pass.
        assertTrue(toasted("Not enough players chosen"));
        tap(tied, 1);
        click(pick, R.id.tv_right_title);
        // The picker's result is handed back to the table, which then finishes.
        deliver(pick, table);
        waitFor(table::isFinishing);

        // After ending, the group is in state 3. In the ranking, state 1 goes only to the picked
        // player (players index 3) and state 2 goes to everyone else.
        assertEquals(3L, groups().get(0).get("state"));
        Map<String, Object> ranks = (Map<String, Object>) api(orgToken, "GET",
                "championship/rounds/group_round/ranks?round_id=" + g1.get("id"), null).get("data");
        for (Map<String, Object> r : (List<Map<String, Object>>) ranks.get("ranking_listings")) {
            Object user = ((Map<String, Object>) r.get("user_profile")).get("user");
            assertEquals(user.equals((long) players.get(3).id) ? 1L : 2L, r.get("state"));
        }
    }
}
