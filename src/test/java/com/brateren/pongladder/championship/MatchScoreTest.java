/*
 * Covers per-game scores from both sides. In the first test, a user invited through the organizer
 * endpoint opens a group match from the cross table and enters three games on the upload screen.
 * The table then shows the match result, and the server records the winner, the slot states and
 * who uploaded each game. In the second test, games are posted through the API, and a player opens
 * the final to read them on the view screen.
 */
package com.brateren.pongladder.championship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.AdapterView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.championship.ChampionshipFinalRoundActivity;
import com.brateren.pongladder.activity.championship.ChampionshipGameStagesActivity;
import com.brateren.pongladder.activity.championship.ChampionshipGroupMatchResultActivity;
import com.brateren.pongladder.activity.championship.ChampionshipGroupRoundActivity;
import com.brateren.pongladder.activity.championship.ChampionshipUploadScoreActivity;
import com.brateren.pongladder.activity.championship.ChampionshipViewScoreActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import stubserver.Store;

/** Per-game points: entered by a referee on the upload screen, viewed by a player. */
public class MatchScoreTest extends ChampionshipStageTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void refereeUploadsScores() {
        championship(4);
        // The referee goes straight into the store; the championship id in the email ties the
        // account to this run.
        Store.User ref = server.store.addUser("ref" + champId + "@example.com", "secret1", "Ref");
        // ref is invited through the organizer invitation endpoint before start is called; the
        // stored games later name ref as their uploader.
        api(orgToken, "POST", "invitation/event/championship/organizer",
                "{\"championship_id\":\"" + champId + "\",\"users\":[" + ref.id + "]}");
        start(3, 1, 2, "");

        ChampionshipGameStagesActivity stages = openFromProfile(ref, ChampionshipGameStagesActivity.class);
        tap((AdapterView<?>) stages.findViewById(R.id.rv_tempniese_game_stage), 0);
        ChampionshipGroupRoundActivity round = follow(stages, ChampionshipGroupRoundActivity.class);
        AdapterView<?> list = (AdapterView<?>) round.findViewById(R.id.lv_championship_groups);
        waitFor(() -> list.getAdapter().getCount() == 3);
        tap(list, 1);
        ChampionshipGroupMatchResultActivity table = follow(round, ChampionshipGroupMatchResultActivity.class);
        ViewGroup grid = (ViewGroup) table.findViewById(R.id.table_group_match_result);
        // The wait ends when the player's own cell at (0, 0) shows "-".
        waitFor(() -> cell(grid, 0, 0).equals("-"));
        // Clicking grid child 5 + 2 opens the upload screen for the match whose result later
        // appears at row 0, column 1.
        grid.getChildAt(5 + 2).performClick();
        ChampionshipUploadScoreActivity upload = follow(table, ChampionshipUploadScoreActivity.class);
        ViewGroup rows = (ViewGroup) upload.findViewById(R.id.ll_score_input_container);
        // Five child views hold the inputs; game g's inputs are in child 2g, so three games fill
        // children 0, 2 and 4.
        waitFor(() -> rows.getChildCount() == 5);
        // The pairs per game are 11-7, 9-11 and 11-4, so the first player wins two games to one.
        String[] points = {"11", "7", "9", "11", "11", "4"};
        for (int g = 0; g < 3; g++) {
            type(rows.getChildAt(2 * g), R.id.et_first_score, points[2 * g]);
            type(rows.getChildAt(2 * g), R.id.et_second_score, points[2 * g + 1]);
        }
        click(upload, R.id.tv_right_title);
        waitFor(upload::isFinishing);
        assertTrue(toasted("Score uploaded"));
        // Resuming the table makes it show the new result; the wait ends on 2 : 1 at row 0, column
        // 1.
        resume(table);
        waitFor(() -> cell(grid, 0, 1).equals("2 : 1"));

        Map<String, Object> m = matches(groups().get(0).get("id")).get(0);
        // On the server, slot 0 of the first match holds the first player, with two won games and
        // state 2, while slot 1 gets state 3.
        assertEquals((long) players.get(0).id, slot(m, 0));
        List<Map<String, Object>> slots = (List<Map<String, Object>>) m.get("players");
        assertEquals(2L, slots.get(0).get("won_games"));
        assertEquals(2L, slots.get(0).get("state"));
        assertEquals(3L, slots.get(1).get("state"));
        List<Map<String, Object>> games = (List<Map<String, Object>>) api(orgToken, "GET",
                "championship/round/match/games?match_id=" + m.get("id"), null).get("data");
        assertEquals(3, games.size());
        // All three games are stored, and game 1 holds ref's id as a string in uploaded_by.
        assertEquals(String.valueOf(ref.id), games.get(1).get("uploaded_by"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void playerViewsScores() {
        championship(2);
        start(5, 0, 0, "");
        // With two players, the first final round has one match, which is the one used here.
        Map<String, Object> match = matches(((List<Map<String, Object>>) details().get("final_rounds")).get(0).get("id")).get(0);
        // The upload lists slot 1 before slot 0, and each result pair follows that order: 11-8 and
        // then 6-11, for a 1 : 1 match.
        api(orgToken, "POST", "championship/round/match/games/upload", "{\"championship_id\":\"" + champId
                + "\",\"match_id\":\"" + match.get("id") + "\",\"players\":[" + slot(match, 1) + "," + slot(match, 0)
                + "],\"games\":[{\"result\":[11,8]},{\"result\":[6,11]}]}");

        ChampionshipGameStagesActivity stages = openFromProfile(players.get(0), ChampionshipGameStagesActivity.class);
        tap((AdapterView<?>) stages.findViewById(R.id.rv_tempniese_game_stage), 0);
        ChampionshipFinalRoundActivity fin = follow(stages, ChampionshipFinalRoundActivity.class);
        waitFor(() -> text(fin, R.id.tv_game_result).equals("1 : 1"));
        click(fin, R.id.ll_match_players);
        ChampionshipViewScoreActivity view = follow(fin, ChampionshipViewScoreActivity.class);
        AdapterView<?> games = (AdapterView<?>) view.findViewById(R.id.lv_game_scores);
        // The wait ends when the score list has four rows; the screen's texts then include both
        // nicks and the posted points.
        waitFor(() -> games.getCount() == 4);
        assertTrue(texts(view.getWindow().getDecorView()).containsAll(List.of("P1", "P2", "8", "11", "6")));
    }
}
