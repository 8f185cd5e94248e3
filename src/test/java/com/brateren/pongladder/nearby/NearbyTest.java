/*
 * Tests how the home screen locates the user and fills its nearby lists. at fixes the country and
 * position the app will report, and user creates players with or without coordinates. Each test
 * logs in and waits for the asynchronous loads with waitFor. It then checks rows ordered by
 * distance, the details screens those rows open, and that the filter screen reloads the lists for
 * another place and rating range.
 */
package com.brateren.pongladder.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.HomeActivity;
import com.brateren.pongladder.activity.championship.ChampionshipDetailActivity;
import com.brateren.pongladder.activity.groupevents.GroupDetailsActivity;
import com.brateren.pongladder.activity.nearby.NearbyFilterActivity;
import com.brateren.pongladder.activity.player.NearByPlayerDetailsActivity;
import com.brateren.pongladder.database.EventNearByDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

import stubserver.Store;

/** Locating the user and the nearby lists, in China (AMap) and elsewhere (Google). */
public class NearbyTest extends NearbyBase {

    @Test
    public void locateMeInChinaUsesAmap() {
        // Country and position of the location the app reports after login.
        at("CN", "39.9930,116.3960");
        Store.User me = user("Bei", null);
        HomeActivity home = logIn(me.username, "secret1", HomeActivity.class);
        // The server has the position once the app reports it; the latitude is compared to within
        // 1e-6.
        waitFor(() -> me.lt != null);
        assertEquals(39.993, me.lt, 1e-6);
        assertEquals("北京市", text(home, R.id.tv_city));
        assertEquals("北京市朝阳区国家体育场南路1号", text(home, R.id.tv_location_details));
    }

    @Test
    public void locateMeElsewhereUsesGoogle() {
        at("US", "40.7536,-73.9832");
        Store.User me = user("Nyc", null);
        HomeActivity home = logIn(me.username, "secret1", HomeActivity.class);
        waitFor(() -> me.lt != null);
        // The longitude is checked here; it is negative for this western position.
        assertEquals(-73.9832, me.lg, 1e-6);
        assertEquals("New York", text(home, R.id.tv_city));
        assertEquals("6th Ave & W 42nd St, New York, NY 10018, USA", text(home, R.id.tv_location_details));
    }

    @Test
    public void nearbyPlayersByDistanceOpenTheirPage() {
        at("CN", "31.2304,121.4737");
        user("Farplayer", 39.99, 116.39);
        user("Nearplayer", 31.22, 121.42);
        // No coordinates, so this player must not be listed.
        user("Nowhereplayer", null);
        HomeActivity home = logIn(user("Lookingplayer", null).username, "secret1", HomeActivity.class);
        ListView list = (ListView) home.findViewById(R.id.lv_near_by_player);
        waitFor(() -> rows(list).contains("Farplayer"));
        assertEquals(0, list.getChildAt(0).getHeight()); // the refresh header, while not pulled
        // From the located point, the near player is about 0.01 degrees of latitude and 0.05 of
        // longitude away, while the far one is over eight degrees of latitude away, so near comes
        // first.
        assertTrue(before(rows(list), "Nearplayer", "Farplayer"));
        // Neither the player without coordinates nor the viewer appears.
        assertFalse(rows(list).contains("Nowhereplayer") || rows(list).contains("Lookingplayer"));
        tap(list, "Nearplayer");
        Activity page = follow(home, NearByPlayerDetailsActivity.class);
        waitFor(() -> texts(page.getWindow().getDecorView()).contains("Nearplayer"));
    }

    @Test
    public void nearbyEventsAndChampionshipsOpenTheirDetails() {
        Locale.setDefault(Locale.GERMANY); // distances are formatted with a decimal comma
        at("CN", "31.2304,121.4737");
        Store.User org = user("Eventorg", null);
        user("Eventplayer", 31.22, 121.42);
        api(org, "activity/new", event("Beijing Open", 39.99, 116.39));
        // An event near the located point, which must come before the one in Beijing.
        api(org, "activity/new", event("Peoples Square Cup", 31.23, 121.47));
        api(org, "championship/new", "{\"name\":\"Pudong Masters\",\"start_at\":\"2030-01-01 10:00:00+00\","
                + "\"until\":\"2030-01-01 18:00:00+00\",\"address\":\"Century Park\",\"lt\":31.216,\"lg\":121.55}");
        HomeActivity home = logIn(user("Eventgoer", null).username, "secret1", HomeActivity.class);
        ListView players = (ListView) home.findViewById(R.id.lv_near_by_player);
        waitFor(() -> rows(players).contains("Eventplayer"));
        home.findViewById(R.id.tv_nearby_activity).performClick();
        ListView events = (ListView) home.findViewById(R.id.lv_events_near_by);
        waitFor(() -> before(rows(events), "Peoples Square Cup", "Beijing Open"));
        List<String> cached = new ArrayList<>();
        // The events shown are also cached in the local database.
        new EventNearByDao(home).searchAllEventNearBy().forEach(e -> cached.add(e.getGroupName()));
        assertTrue(cached.toString(), cached.containsAll(Arrays.asList("Beijing Open", "Peoples Square Cup")));
        tap(events, "Peoples Square Cup");
        Activity group = follow(home, GroupDetailsActivity.class);
        waitFor(() -> texts(group.getWindow().getDecorView()).contains("Peoples Square Cup"));
        home.findViewById(R.id.tv_nearby_tournaments).performClick();
        ListView champs = (ListView) home.findViewById(R.id.lv_championship);
        waitFor(() -> rows(champs).contains("Pudong Masters"));
        tap(champs, "Pudong Masters");
        // The details screen is only taken up after the base class's started check holds.
        waitFor(NearbyBase::started);
        Activity champ = follow(home, ChampionshipDetailActivity.class);
        waitFor(() -> texts(champ.getWindow().getDecorView()).contains("Pudong Masters"));
    }

    @Test
    public void filterReloadsTheListsForAPlaceAndEloRange() {
        at("CN", "31.2304,121.4737");
        Store.User strong = user("Strongbj", 39.93, 116.45);
        // The ratings 1700 and, below, 1750 fall inside the 1600 to 1800 range set later. Weakbj
        // keeps its default rating and is expected to be filtered out.
        strong.eloRates = 1700;
        user("Weakbj", 39.93, 116.45);
        user("Strongsh", 31.22, 121.42).eloRates = 1750;
        api(strong, "activity/new", event("Bund Evening", 31.23, 121.47));
        api(strong, "activity/new", event("Arena Night", 39.93, 116.45));
        HomeActivity home = logIn(user("Filterer", null).username, "secret1", HomeActivity.class);
        ListView players = (ListView) home.findViewById(R.id.lv_near_by_player);
        ListView events = (ListView) home.findViewById(R.id.lv_events_near_by);
        // The lists of the located place come first; a late reply of theirs would replace the filtered one.
        waitFor(() -> before(rows(players), "Strongsh", "Strongbj") && before(rows(events), "Bund Evening", "Arena Night"));
        home.findViewById(R.id.rl_search_edit).performClick();
        NearbyFilterActivity filter = follow(home, NearbyFilterActivity.class);
        // The keyword query lists place tips, and the chosen tip moves the search to Beijing.
        type(filter, R.id.et_keyword_input, "Workers");
        ListView tips = (ListView) filter.findViewById(R.id.lv_location_list);
        waitFor(() -> rows(tips).contains("工人体育馆 Workers' Indoor Arena"));
        tap(tips, "工人体育馆 Workers' Indoor Arena");
        type(filter, R.id.et_range_left, "1600");
        type(filter, R.id.et_range_right, "1800");
        filter.findViewById(R.id.tv_right_title).performClick();
        // Passes the filter's result back to home, as a finished screen would.
        returnResult(home, filter);
        // For the new place, Beijing rows come first and the player outside the range is gone.
        waitFor(() -> before(rows(players), "Strongbj", "Strongsh") && !rows(players).contains("Weakbj"));
        waitFor(() -> before(rows(events), "Arena Night", "Bund Evening"));
        // The city label follows the chosen place.
        waitFor(() -> text(home, R.id.tv_city).equals("北京市"));
    }
}
