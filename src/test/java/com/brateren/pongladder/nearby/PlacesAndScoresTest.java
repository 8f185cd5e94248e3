/*
 * Covers choosing a place by typed search, showing an event's place on a map and sending a
 * location in a private chat. It also covers the quick score upload and the Elo change it brings.
 * Most tests reach their screen from home through quickUpload or chatWith and step through each
 * chooser with follow. They then hand the chooser's result back with returnResult, or wait for the
 * chat to show the sent message. Maps are MapSurface views whose camera and shown texts are read
 * directly. Whether AMap or Google is used follows the country passed to at: CN or elsewhere.
 */
package com.brateren.pongladder.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.AMapLocationActivity;
import com.brateren.pongladder.activity.ChoiceFriendActivity;
import com.brateren.pongladder.activity.ChooseLocationActivity;
import com.brateren.pongladder.activity.GoogleMapLocationActivity;
import com.brateren.pongladder.activity.HomeActivity;
import com.brateren.pongladder.activity.LocationDetailsActivity;
import com.brateren.pongladder.activity.chatroom.ConversationActivity;
import com.brateren.pongladder.activity.groupevents.GroupDetailsActivity;
import com.brateren.pongladder.activity.player.NearByPlayerDetailsActivity;
import com.brateren.pongladder.activity.nearby.QuickUploadScoreActivity;
import com.brateren.pongladder.selectablemapfragment.library.MSupportMapFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sdkstub.MapSurface;
import stubserver.Store;

/** Choosing a place by typing, places on maps and in chat, and the quick score upload. */
public class PlacesAndScoresTest extends NearbyBase {

    /** Opens the quick score upload from the home screen's add menu. */
    static QuickUploadScoreActivity quickUpload(HomeActivity home) {
        settle(); // the friend list reaches the local store from Home's requests
        home.findViewById(R.id.fb_upload_score).performClick();
        return follow(home, QuickUploadScoreActivity.class);
    }

    /** Types in ChooseLocationActivity and picks the suggestion with this name. */
    static void choosePlace(QuickUploadScoreActivity quick, String typed, String name) {
        // The chooser must finish itself on the tap, since returnResult asserts that before
        // handing the place back.
        quick.findViewById(R.id.tv_address).performClick();
        ChooseLocationActivity choose = follow(quick, ChooseLocationActivity.class);
        type(choose, R.id.et_keyword_input, typed);
        ListView list = (ListView) choose.findViewById(R.id.lv_suggestion_inputs);
        waitFor(() -> rows(list).contains(name));
        tap(list, name);
        returnResult(quick, choose);
    }

    @Test
    public void choosePlaceByTypingWithGooglePlaces() {
        at("GB", "51.5450,-0.0210");
        QuickUploadScoreActivity quick = quickUpload(logIn(user("Placechooser", null).username, "secret1", HomeActivity.class));
        // Typing london brings Copper Box Arena among the Google Places suggestions, and its name
        // becomes the upload's address.
        choosePlace(quick, "london", "Copper Box Arena");
        assertEquals("Copper Box Arena", text(quick, R.id.tv_address));
    }

    @Test
    public void quickScoreUploadStoresTheMatchAndElo() throws Exception {
        at("CN", "31.2304,121.4737");
        Store.User me = user("Quickuploader", null), friend = user("Buddy", null);
        // The friend edge is set before login, so the chooser's list should hold exactly Buddy,
        // which the wait for a count of 1 checks.
        server.store.edge(me, friend, true).friend = true;
        QuickUploadScoreActivity quick = quickUpload(logIn(me.username, "secret1", HomeActivity.class));
        choosePlace(quick, "世纪公园", "世纪公园 Century Park");
        quick.findViewById(R.id.ll_opponent).performClick();
        ChoiceFriendActivity choice = follow(quick, ChoiceFriendActivity.class);
        ListView friends = (ListView) choice.findViewById(R.id.lv_friend_list);
        waitFor(() -> friends.getCount() == 1);
        tap(friends, "Buddy");
        returnResult(quick, choice);
        assertEquals("Buddy", text(quick, R.id.tv_game_matches_other_name));
        type(quick, R.id.et_own_score, "11");
        type(quick, R.id.et_competitor_score, "7");
        quick.findViewById(R.id.tv_right_title).performClick();
        // The result dialog already shows +16 before any confirmation.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .toString().contains("+16"));
        // The friend's own listing holds the pending match, and the id of its first entry is what
        // the confirmation names.
        String match = new JSONObject(api(friend, "match/listings", null)).getJSONArray("data").getJSONObject(0).getString("id");
        api(friend, "activity/match/confirm", "{\"match_id\":\"" + match + "\",\"score_confirm\":\"true\"}");
        // Ratings move only after the confirmation: 1516 and 1484 lie 16 on either side of 1500,
        // the gain the dialog showed.
        assertEquals(1516, me.eloRates, 0);
        assertEquals(1484, friend.eloRates, 0);
    }

    @Test
    public void placeOfAnEventOnTheMap() {
        at("CN", "31.2304,121.4737");
        api(user("Maporg", null), "activity/new", event("Nanjing Road Open", 31.23, 121.47));
        HomeActivity home = logIn(user("Mapviewer", null).username, "secret1", HomeActivity.class);
        home.findViewById(R.id.tv_nearby_activity).performClick();
        ListView events = (ListView) home.findViewById(R.id.lv_events_near_by);
        waitFor(() -> rows(events).contains("Nanjing Road Open"));
        tap(events, "Nanjing Road Open");
        GroupDetailsActivity group = follow(home, GroupDetailsActivity.class);
        MapSurface small = (MapSurface) group.findViewById(android.R.id.widget_frame);
        // An exact compare, because the camera is set to the event's lt as posted, 31.23.
        waitFor(() -> small.getCameraLatitude() == 31.23);
        // A lifted touch on the small map opens the place's details screen.
        small.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        LocationDetailsActivity details = follow(group, LocationDetailsActivity.class);
        MapSurface map = (MapSurface) details.findViewById(android.R.id.widget_frame);
        assertEquals(121.47, map.getCameraLongitude(), 1e-9);
        map.performClick();
        // The marker's text is the address that event() built, the name plus " Hall".
        assertTrue(texts(map).contains("Nanjing Road Open Hall"));
    }

    /** Opens a private chat with a nearby player from the player's page. */
    static ConversationActivity chatWith(HomeActivity home, String nick) {
        ListView list = (ListView) home.findViewById(R.id.lv_near_by_player);
        waitFor(() -> rows(list).contains(nick));
        tap(list, nick);
        NearByPlayerDetailsActivity page = follow(home, NearByPlayerDetailsActivity.class);
        page.findViewById(R.id.ll_send_message).performClick();
        // The conversation intent is taken off the queue and launched directly rather than
        // followed.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return launch(ConversationActivity.class, chat);
    }

    @Test
    public void chatLocationWithAmap() {
        at("CN", "31.2323,121.4706");
        user("Amapfriend", 31.22, 121.42);
        ConversationActivity chat = chatWith(logIn(user("Amapchatter", null).username, "secret1", HomeActivity.class), "Amapfriend");
        click(chat.getWindow().getDecorView(), "Location");
        AMapLocationActivity pick = follow(chat, AMapLocationActivity.class);
        // The picker is ready once its title shows the looked-up address of the device position.
        waitFor(() -> text(pick, android.R.id.title).equals("上海市黄浦区南京西路231号"));
        pick.findViewById(R.id.tv_right_title).performClick();
        // The sent message joins the address with the coordinates given to at, latitude first.
        String sent = "[Location] 上海市黄浦区南京西路231号 (31.2323, 121.4706)";
        waitFor(() -> texts(chat.getWindow().getDecorView()).contains(sent));
        // Tapping the message opens the AMap picker again, centred on the sent latitude.
        click(chat.getWindow().getDecorView(), sent);
        MapSurface map = (MapSurface) follow(chat, AMapLocationActivity.class).findViewById(android.R.id.widget_frame);
        assertEquals(31.2323, map.getCameraLatitude(), 1e-9);
        map.performClick();
        assertTrue(texts(map).contains("上海市黄浦区南京西路231号"));
    }

    /** Clicks the view that shows the text. */
    static void click(View root, String text) {
        // Only touchable views are searched, and only TextViews whose whole text equals text; the
        // first one in getTouchables order is clicked.
        for (View v : root.getTouchables()) {
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("nothing to click shows " + text);
    }

    @Test
    public void chatLocationWithGoogleMap() {
        at("GB", "51.5313,-0.1570");
        user("Googlefriend", 51.54, -0.02);
        HomeActivity home = logIn(user("Googlechatter", null).username, "secret1", HomeActivity.class);
        ConversationActivity chat = chatWith(home, "Googlefriend");
        click(chat.getWindow().getDecorView(), "Location");
        GoogleMapLocationActivity pick = follow(chat, GoogleMapLocationActivity.class);
        waitFor(() -> text(pick, android.R.id.title).equals("Chester Rd, London NW1 4NR, UK"));
        MSupportMapFragment map = (MSupportMapFragment) pick.getSupportFragmentManager().findFragmentById(R.id.map_fragment);
        ((View) map.getView().getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 5, 0));
        // A drag over the map's parent hides the address title.
        assertEquals(View.GONE, pick.findViewById(android.R.id.title).getVisibility());
        pick.findViewById(R.id.tv_right_title).performClick();
        // The sent position is still the located one; -0.1570 is printed as -0.157 by Double's
        // text form.
        waitFor(() -> texts(chat.getWindow().getDecorView()).contains("[Location] Chester Rd, London NW1 4NR, UK (51.5313, -0.157)"));
    }
}
