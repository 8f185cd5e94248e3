/*
 * Checks the refusals behind the nearby lists, the place chooser and the score upload, both on the
 * server and in the screens. The server test calls the API directly through api and status and
 * reads the 400 codes. The screen tests set the place with at and log in as a new user who was
 * never located. They then read the toast or dialog text that each save click produces. The shared
 * screen steps come from PlacesAndScoresTest.
 */
package com.brateren.pongladder.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.ChooseLocationActivity;
import com.brateren.pongladder.activity.HomeActivity;
import com.brateren.pongladder.activity.groupevents.CreateGroupEventActivity;
import com.brateren.pongladder.activity.nearby.NearbyFilterActivity;
import com.brateren.pongladder.activity.nearby.QuickUploadScoreActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** The rules and error paths the nearby, place and quick upload jobs rest on. */
public class NearbyRulesTest extends NearbyBase {

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void serverNearbyAndScoreRules() {
        Store.User me = user("Rulecaller", 31.23, 121.47);
        Store.User blocked = user("Ruleblocked", 31.23, 121.47), weak = user("Ruleweak", 31.23, 121.47);
        // Blocks the pair and puts weak's rating below the elo_min used next, so the filtered list
        // leaves out the caller, the blocked user and weak.
        server.store.edge(blocked, me, true).blocked = true;
        weak.eloRates = 900;
        String near = api(me, "location/user/nearby?lt=31.23&lg=121.47&elo_min=1000&elo_max=5000", null);
        assertFalse(near.contains("Rulecaller") || near.contains("Ruleblocked") || near.contains("Ruleweak"));
        // Without an Elo range, weak, at 900, is listed again.
        assertTrue(api(me, "location/user/nearby?lt=31.23&lg=121.47", null).contains("Ruleweak"));
        // Malformed or missing coordinates are refused with 400: a non-numeric lt, an event search
        // without lg, and a position update without lt.
        assertEquals(400, status(me, "location/user/nearby?lt=north&lg=121.47", null));
        assertEquals(400, status(me, "location/event/nearby?lt=31.23", null));
        assertEquals(400, status(me, "location/user/position", "{\"lg\":121.47}"));
        // The first %s fills own_score and the second fills competitor_id.
        String upload = "{\"activity_type\":1,\"name\":\"PongLadder\",\"start_at\":\"2030-01-01 10:00:00+00\","
                + "\"until\":\"2030-01-01 11:00:00+00\",\"own_score\":\"%s\",\"competitor_score\":\"7\",\"competitor_id\":\"%s\"}";
        // A non-numeric score and a match against oneself are both refused with 400.
        assertEquals(400, status(me, "activity/new", String.format(upload, "eleven", weak.id)));
        assertEquals(400, status(me, "activity/new", String.format(upload, "11", me.id)));
    }

    @Test
    public void quickUploadChecksPlaceAndOpponent() {
        at("CN", "31.2304,121.4737");
        HomeActivity home = logIn(user("Hasty", null).username, "secret1", HomeActivity.class);
        QuickUploadScoreActivity quick = PlacesAndScoresTest.quickUpload(home);
        // Saving before a place is chosen gives the pvp_address_null toast; with a place but no
        // opponent, a dialog asks for the opponent instead.
        quick.findViewById(R.id.tv_right_title).performClick();
        assertEquals(string(R.string.pvp_address_null), ShadowToast.getTextOfLatestToast());
        PlacesAndScoresTest.choosePlace(quick, "人民公园", "人民公园 People's Park");
        quick.findViewById(R.id.tv_right_title).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Please choose your opponent first."));
    }

    @Test
    public void filterChecksPlaceAndRange() {
        at("CN", "31.2304,121.4737");
        HomeActivity home = logIn(user("Picky", null).username, "secret1", HomeActivity.class);
        home.findViewById(R.id.rl_search_edit).performClick();
        NearbyFilterActivity filter = follow(home, NearbyFilterActivity.class);
        // Saving without a place is refused first, before any range is looked at.
        filter.findViewById(R.id.tv_right_title).performClick();
        assertEquals(string(R.string.select_address), ShadowToast.getTextOfLatestToast());
        type(filter, R.id.et_keyword_input, "Century");
        ListView tips = (ListView) filter.findViewById(R.id.lv_location_list);
        waitFor(() -> rows(tips).contains("世纪公园 Century Park"));
        tap(tips, "世纪公园 Century Park");
        // With only the left bound at 500 the filter answers less_than, with only the right at
        // 6000 more_than, and with only the right at 600 right_less_than. Each refusal leaves the
        // filter open.
        type(filter, R.id.et_range_left, "500");
        filter.findViewById(R.id.tv_right_title).performClick();
        assertEquals(string(R.string.less_than), ShadowToast.getTextOfLatestToast());
        type(filter, R.id.et_range_left, "");
        type(filter, R.id.et_range_right, "6000");
        filter.findViewById(R.id.tv_right_title).performClick();
        assertEquals(string(R.string.more_than), ShadowToast.getTextOfLatestToast());
        type(filter, R.id.et_range_right, "600");
        filter.findViewById(R.id.tv_right_title).performClick();
        assertEquals(string(R.string.right_less_than), ShadowToast.getTextOfLatestToast());
        assertFalse(filter.isFinishing());
    }

    /** When Google finds nothing, the typed place is offered at 0,0, and saving an event looks its city up instead. */
    @Test
    public void placeGoogleCannotFindStillSavesTheEvent() throws Exception {
        at("GB", "51.5450,-0.0210");
        Store.User me = user("Villager", null);
        HomeActivity home = logIn(me.username, "secret1", HomeActivity.class);
        home.findViewById(R.id.fb_create_event).performClick();
        CreateGroupEventActivity create = follow(home, CreateGroupEventActivity.class);
        type(create, R.id.et_activity_name, "Village Table Tennis");
        // The country and city typed here are what saving relies on when the chosen place has no
        // usable coordinates.
        type(create, R.id.tv_country, "United Kingdom");
        type(create, R.id.et_city, "Littlebury");
        create.findViewById(R.id.tv_address).performClick();
        ChooseLocationActivity choose = follow(create, ChooseLocationActivity.class);
        type(choose, R.id.et_keyword_input, "Village Hall");
        ListView list = (ListView) choose.findViewById(R.id.lv_suggestion_inputs);
        waitFor(() -> rows(list).contains("Village Hall"));
        tap(list, "Village Hall");
        returnResult(create, choose);
        create.findViewById(R.id.tv_right_title).performClick();
        // Saving has worked once the server lists the event among the user's schedules; this polls
        // the API until then.
        waitFor(() -> api(me, "match/schedules?user_id=" + me.id, null).contains("Village Table Tennis"));
    }
}
