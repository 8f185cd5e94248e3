/*
 * Runs a four-player championship whose first stage is the semi-final, through to the final. Both
 * semi-final matches are decided on the server. The organizer then ends the round from its screen,
 * picks a best-of on the start screen for the next round, and enters four games for the final on
 * the upload screen. The final screen and the server's details are then checked for the winner,
 * the 4 : 0 result and the stored max_games.
 */
package com.brateren.pongladder.championship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.AdapterView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.championship.ChampionshipFinalRoundActivity;
import com.brateren.pongladder.activity.championship.ChampionshipGameStagesActivity;
import com.brateren.pongladder.activity.championship.ChampionshipKnockoutRoundActivity;
import com.brateren.pongladder.activity.championship.ChampionshipUploadScoreActivity;
import com.brateren.pongladder.activity.championship.StartChampionshipActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/** A knockout round ended, the next round drawn with its best-of, and the final decided on its own screen. */
public class KnockoutRoundTest extends ChampionshipStageTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void semiFinalThenFinal() {
        championship(4);
        start(3, 0, 0, "");
        // The first entry of final_rounds is the semi-final, and both of its matches are decided
        // before any screen opens.
        List<Map<String, Object>> semi = matches(((List<Map<String, Object>>) details().get("final_rounds")).get(0).get("id"));
        win(semi.get(0), 0, 3);
        win(semi.get(1), 1, 3);

        ChampionshipGameStagesActivity stages = openFromProfile(organizer, ChampionshipGameStagesActivity.class);
        tap((AdapterView<?>) stages.findViewById(R.id.rv_tempniese_game_stage), 0);
        ChampionshipKnockoutRoundActivity round = follow(stages, ChampionshipKnockoutRoundActivity.class);
        waitFor(() -> ((AdapterView<?>) round.findViewById(R.id.lv_knockout_round_matches)).getCount() == 4);
        // With both semi-finals decided, the round's end button is enabled.
        assertTrue(round.findViewById(R.id.tv_knockout_round_end).isEnabled());
        click(round, R.id.tv_knockout_round_end);
        StartChampionshipActivity next = follow(round, StartChampionshipActivity.class);
        // Row 2 of the best-of list is chosen; the server later stores the final with max_games 7.
        tap((AdapterView<?>) next.findViewById(R.id.lv_choose_set_list), 2);
        click(next, R.id.tv_right_title);
        waitFor(ChampionshipStageTestBase::started);
        ChampionshipGameStagesActivity stages2 = follow(next, ChampionshipGameStagesActivity.class);
        AdapterView<?> list = (AdapterView<?>) stages2.findViewById(R.id.rv_tempniese_game_stage);
        // The timeline lists the final above the semi-final.
        waitFor(() -> list.getCount() == 2);
        assertEquals("Final", row(list, 0).get(0));
        assertEquals("Semi-final", row(list, 1).get(0));

        tap(list, 0);
        ChampionshipFinalRoundActivity fin = follow(stages2, ChampionshipFinalRoundActivity.class);
        // P3 fills the final's second player slot.
        waitFor(() -> text(fin, R.id.tv_nickname_player2).equals("P3"));
        click(fin, R.id.ll_match_players);
        ChampionshipUploadScoreActivity upload = follow(fin, ChampionshipUploadScoreActivity.class);
        ViewGroup rows = (ViewGroup) upload.findViewById(R.id.ll_score_input_container);
        // The upload screen for this final builds thirteen child views. Game g's inputs sit in
        // child 2g, so four games use children 0, 2, 4 and 6.
        waitFor(() -> rows.getChildCount() == 13);
        for (int g = 0; g < 4; g++) {
            type(rows.getChildAt(2 * g), R.id.et_first_score, "11");
            // Game g is scored 11 to g + 3, so the first player wins 11-3, 11-4, 11-5 and 11-6,
            // which gives the 4 : 0 asserted below.
            type(rows.getChildAt(2 * g), R.id.et_second_score, String.valueOf(g + 3));
        }
        click(upload, R.id.tv_right_title);
        waitFor(upload::isFinishing);
        // The final screen is resumed by hand so that it shows the result after the upload screen
        // closes.
        resume(fin);
        waitFor(() -> text(fin, R.id.tv_winner_nickname).equals("P1"));
        assertEquals("4 : 0", text(fin, R.id.tv_game_result));

        Map<String, Object> d = details();
        // Once the final is decided, the championship is in state 3 and the final round is in
        // state 4, with the max_games 7 chosen above.
        assertEquals(3L, d.get("state"));
        Map<String, Object> last = ((List<Map<String, Object>>) d.get("final_rounds")).get(0);
        assertEquals(7L, last.get("max_games"));
        assertEquals(4L, last.get("state"));
    }
}
