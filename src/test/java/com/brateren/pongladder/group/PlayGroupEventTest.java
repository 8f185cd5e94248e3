/*
 * Plays one match inside a group event through the screens. A player opens the event, goes from
 * game status to the score form, picks the rival from the player list, enters 11:7 and confirms.
 * The test then checks the Elo change in the stub store, the game status board and the rankings
 * API.
 */
package com.brateren.pongladder.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.ChoiceMatcherActivity;
import com.brateren.pongladder.activity.groupevents.GameStatusActivity;
import com.brateren.pongladder.activity.groupevents.GroupDetailsActivity;
import com.brateren.pongladder.activity.groupevents.UploadGroupScoreActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import stubserver.Json;
import stubserver.Store;

public class PlayGroupEventTest extends GroupTestBase {

    @Test
    public void uploadsScoreAndShowsBoards() {
        Store.User boss = user("Boss");
        String id = newEvent(boss, "Ladder night", 4, 600, 5000);
        Store.User me = user("Winner"), rival = user("Rival");
        api(me, "POST", "activity/group/join", Json.obj("activity_id", id));
        api(rival, "POST", "activity/group/join", Json.obj("activity_id", id));
        GroupDetailsActivity details = openNearby(logIn(me), "Ladder night");
        click(details, R.id.tv_group_details_game_status);
        GameStatusActivity status = follow(details, GameStatusActivity.class);
        click(status, R.id.ll_group_matches_upload_score);
        UploadGroupScoreActivity upload = follow(status, UploadGroupScoreActivity.class);
        click(upload, R.id.ll_opponent);
        ChoiceMatcherActivity choose = follow(upload, ChoiceMatcherActivity.class);
        ListView players = (ListView) choose.findViewById(R.id.lv_friend_list);
        // Two players are listed to choose from.
        waitFor(() -> players.getAdapter() != null && players.getAdapter().getCount() == 2);
        // indexOfChild gives the row's child index, used as the position while the list starts at
        // its top.
        clickItem(players, players.indexOfChild(row(players, "Rival")));
        // The rival picked in the chooser is handed back to the score form as the chooser's
        // result.
        deliver(choose, upload);
        assertEquals("Rival", text(upload, R.id.tv_game_matches_other_name));
        type(upload, R.id.et_own_score, "11");
        type(upload, R.id.et_competitor_score, "7");
        click(upload, R.id.tv_right_title);
        // The result dialog shows the gain of 16 points.
        waitFor(() -> dialogText().contains("+16"));
        clickInDialog(R.id.btn_dialog_action);
        assertTrue(upload.isFinishing());
        // Both players start at 1500 and the exchange is symmetric: 1500 + 16 and 1500 - 16.
        assertEquals(1516.0, me.eloRates, 0);
        assertEquals(1484.0, rival.eloRates, 0);

        click(details, R.id.tv_group_details_game_status);
        GameStatusActivity again = follow(details, GameStatusActivity.class);
        waitFor(() -> shows(again, "11:7"));
        // The first board slot now has a head picture, so its no-head view is hidden.
        assertEquals(View.GONE, again.findViewById(R.id.sbv_first).findViewById(R.id.tv_no_head).getVisibility());
        List<?> ranks = (List<?>) api(boss, "GET", "activity/group/rankings?activity_id=" + id, null);
        // The winner ranks first with one won match.
        assertEquals(1L, ((Map<?, ?>) ranks.get(0)).get("won_matches"));
        assertEquals((long) me.id, ((Map<?, ?>) ((Map<?, ?>) ranks.get(0)).get("user_profile")).get("user"));
    }
}
