/*
 * Drives a championship from its group stage into the final through the stage timeline screen,
 * then checks what the server stored. Every group gets its first match decided and is ended
 * through the API before any screen opens. The organizer then ends the whole stage from the group
 * round screen, which leads to the start screen for the next stage; confirming it returns to a
 * timeline with two rows, newest first. Each row is tapped to check that it opens its own screen,
 * and the ended group round is shown without its bottom buttons.
 */
package com.brateren.pongladder.championship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.AdapterView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.championship.ChampionshipDetailActivity;
import com.brateren.pongladder.activity.championship.ChampionshipFinalRoundActivity;
import com.brateren.pongladder.activity.championship.ChampionshipGameStagesActivity;
import com.brateren.pongladder.activity.championship.ChampionshipGroupRoundActivity;
import com.brateren.pongladder.activity.championship.StartChampionshipActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The stage timeline: the group stage ended from its screen, then each stage row opens its own screen. */
public class ChampionshipStagesTest extends ChampionshipStageTestBase {

    @Test
    public void timelineOpensEachStage() {
        championship(4);
        start(3, 2, 1, "");
        // Each group has one result and is ended on the server, so only the stage as a whole is
        // left to close from the UI below.
        for (Map<String, Object> g : groups()) {
            win(matches(g.get("id")).get(0), 0, 3);
            api(orgToken, "POST", "championship/rounds/group_round/end",
                    "{\"championship_id\":\"" + champId + "\",\"round_id\":\"" + g.get("id") + "\"}");
        }

        ChampionshipGameStagesActivity stages = openFromProfile(organizer, ChampionshipGameStagesActivity.class);
        AdapterView<?> list = (AdapterView<?>) stages.findViewById(R.id.rv_tempniese_game_stage);
        // Before the stage ends, the timeline has a single row whose only text is the group stage
        // label, spelled as the app shows it.
        assertEquals(List.of("Group State"), row(list, 0));
        tap(list, 0);
        ChampionshipGroupRoundActivity groups = follow(stages, ChampionshipGroupRoundActivity.class);
        // The test waits for the end button to become enabled before clicking it.
        waitFor(() -> groups.findViewById(R.id.tv_end_group_stage).isEnabled());
        click(groups, R.id.tv_end_group_stage);
        StartChampionshipActivity next = follow(groups, StartChampionshipActivity.class);
        // When the start screen is reached from an ended group stage, its group settings block is
        // not shown.
        assertFalse(next.findViewById(R.id.rl_group_state).isShown());
        click(next, R.id.tv_right_title);
        waitFor(ChampionshipStageTestBase::started);

        ChampionshipGameStagesActivity stages2 = follow(next, ChampionshipGameStagesActivity.class);
        AdapterView<?> list2 = (AdapterView<?>) stages2.findViewById(R.id.rv_tempniese_game_stage);
        // The newest stage comes first: the final is at row 0 and the ended group stage is at row
        // 1, whose first text is its label.
        waitFor(() -> list2.getCount() == 2);
        assertEquals(List.of("Final"), row(list2, 0));
        assertEquals("Group State", row(list2, 1).get(0));
        tap(list2, 0);
        ChampionshipFinalRoundActivity fin = follow(stages2, ChampionshipFinalRoundActivity.class);
        // P1 fills the final's first player slot.
        waitFor(() -> text(fin, R.id.tv_nickname_player1).equals("P1"));
        tap(list2, 1);
        ChampionshipGroupRoundActivity ended = follow(stages2, ChampionshipGroupRoundActivity.class);
        // The ended group round still lists its four rows, but its bottom button bar is gone.
        waitFor(() -> ((AdapterView<?>) ended.findViewById(R.id.lv_championship_groups)).getAdapter().getCount() == 4);
        assertEquals(View.GONE, ended.findViewById(R.id.rl_bottom_button).getVisibility());
        // The details bar on the timeline leads to the championship's detail screen.
        click(stages2, R.id.rl_tg_details);
        follow(stages2, ChampionshipDetailActivity.class);

        // No best-of row was tapped on the start screen, and the final is stored with max_games 5;
        // every group ends in state 4.
        assertEquals(5L, ((Map<?, ?>) ((List<?>) details().get("final_rounds")).get(0)).get("max_games"));
        for (Map<String, Object> g : groups()) {
            assertEquals(4L, g.get("state"));
        }
    }
}
