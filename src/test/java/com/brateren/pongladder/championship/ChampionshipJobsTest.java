/*
 * Runs each championship task through the app's screens against the stub server: creating one,
 * viewing and refreshing its details, editing, joining and quitting as player, organizer or
 * umpire, inviting friends, removing members, and opening the group chat. Setup such as users,
 * championships, joins and friendships goes through the server API from ChampionshipTestBase.
 * Results are checked twice: on screen through screen and visible, and in the server through
 * details, api and members. Waits run the main looper until a condition holds, since answers from
 * the stub server arrive asynchronously.
 */
package com.brateren.pongladder.championship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps.MapView;
import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.ChooseLocationActivity;
import com.brateren.pongladder.activity.HomeActivity;
import com.brateren.pongladder.activity.championship.ChampionshipDetailActivity;
import com.brateren.pongladder.activity.championship.ChampionshipPlayerActivity;
import com.brateren.pongladder.activity.championship.ChampionshipRefereeActivity;
import com.brateren.pongladder.activity.championship.CreateSingleTournamentsActivity;
import com.brateren.pongladder.activity.championship.EditChampionshipActivity;
import com.brateren.pongladder.activity.championship.InviteFriendChampionshipActivity;
import com.brateren.pongladder.activity.championship.InviteRefereeChampionshipActivity;
import com.brateren.pongladder.activity.chatroom.ConversationActivity;
import com.brateren.pongladder.receiver.ChampionshipReceiver;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Discussion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.Json;
import stubserver.Store;

/** The championship jobs, each run through the app's own screens from LoginActivity. */
public class ChampionshipJobsTest extends ChampionshipTestBase {

    @Test
    public void createChampionship() throws Exception {
        Store.User creator = user("Creator");
        HomeActivity home = logIn(creator);
        home.findViewById(R.id.fb_single_tournament).performClick();
        CreateSingleTournamentsActivity create = follow(home, CreateSingleTournamentsActivity.class);
        type(create, R.id.et_activity_name, "Spring Cup");
        create.findViewById(R.id.tv_country).performClick();
        // As in the phone sign-up, the true condition is only a looper pass, so the country picker
        // is attached before it is looked up by tag.
        waitFor(() -> true);
        // The picker's first child is its search field and its second the country list; after
        // filtering by "China", position 0 is taken.
        Fragment picker = create.getSupportFragmentManager().findFragmentByTag("COUNTRY_CODE_PICKER");
        ((EditText) ((ViewGroup) picker.getView()).getChildAt(0)).setText("China");
        ((ListView) ((ViewGroup) picker.getView()).getChildAt(1)).performItemClick(null, 0, 0);
        type(create, R.id.et_city, "Shanghai");
        // The chosen place becomes the championship's address compared below.
        pickPlace(create, "Stadium");
        type(create, R.id.et_address1, "Gate 3");
        // Each press of the plus button adds one to the player limit: here it yields the 3
        // asserted below, and in editChampionship it turns 8 into 9.
        create.findViewById(R.id.pmrv_limit_num).findViewById(R.id.tv_plus).performClick();
        type(create, R.id.et_memo, "Bring a racket");
        create.findViewById(R.id.tv_right_title).performClick();
        // Saving starts a new HomeActivity, which follow then takes up.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        home = follow(create, HomeActivity.class);

        String id = idOf(creator, "Spring Cup");
        // The toast after creating shows the new championship's id.
        assertTrue(toasted(id));
        Map<String, Object> details = details(creator, id);
        // The time fields are copied from the reply itself, so only the other fields are compared
        // exactly; numbers come back as Long, hence 3L and the cast of the creator id.
        assertEquals(Json.obj("created_at", details.get("created_at"), "name", "Spring Cup", "country", "China",
                "city", "Shanghai", "address", "上海体育场 Shanghai Stadium", "address1", "Gate 3",
                "description", "Bring a racket", "start_at", details.get("start_at"), "until", details.get("until"),
                "max_members", 3L, "type", 1L, "created_by", (long) creator.id), details);
        // home is reassigned above, so the lambda needs an effectively final copy.
        HomeActivity shown = home;
        waitFor(() -> screen(shown).contains("Spring Cup"));
        home.findViewById(R.id.tv_nearby_tournaments).performClick();
        ListView list = (ListView) home.findViewById(R.id.lv_championship);
        // The new championship must also appear in the nearby list.
        waitFor(() -> list.getAdapter() != null && row(list, "Spring Cup") > 0);
    }

    @Test
    public void viewChampionshipAndRefreshOnChampionshipBroadcast() throws Exception {
        Store.User creator = user("Creator"), p1 = user("Pia"), p2 = user("Paul");
        String id = championship(creator, "View Open", 8);
        join(p1, id);
        join(p2, id);
        ChampionshipDetailActivity detail = openDetail(logIn(creator), "View Open");

        // Two joins against a limit of 8 give "Players 2/8", and the creator alone counts as
        // umpire.
        assertEquals(Arrays.asList("View Open", "People's Park", "Wed, May 1 10:00-12:00", "Players 2/8", "Umpires 1",
                "Bring a racket", "Join", "Edit", "Start"), screen(detail));
        // The map sits under android.R.id.widget_frame, and its camera is centred on the
        // championship's place to within 1e-9 degrees.
        MapView map = (MapView) detail.findViewById(android.R.id.widget_frame);
        assertEquals(31.2323, map.getCameraLatitude(), 1e-9);
        assertEquals(121.4706, map.getCameraLongitude(), 1e-9);
        assertTrue(visible(detail, R.id.riv_tg_detail_join_center) && !visible(detail, R.id.riv_tg_detail_join_left));
        assertTrue(visible(detail, R.id.riv_tg_details_referees_right) && visible(detail, R.id.iv_right));

        // The third player joins through the API, so the screen only learns of it when the refresh
        // broadcast below reaches it.
        join(user("Pete"), id);
        detail.sendBroadcast(new Intent(ChampionshipReceiver.ACTION_REFRESH_CHAMPIONSHIP_DETAILS));
        // The count reaching 3/8 shows the broadcast made the screen reload.
        waitFor(() -> screen(detail).contains("Players 3/8"));
    }

    @Test
    public void editChampionship() throws Exception {
        Store.User creator = user("Creator");
        String id = championship(creator, "Edit Open", 8);
        ChampionshipDetailActivity detail = openDetail(logIn(creator), "Edit Open");
        detail.findViewById(R.id.tv_championship_details_edit_championship).performClick();
        EditChampionshipActivity edit = follow(detail, EditChampionshipActivity.class);
        assertEquals("Edit Open", text(edit, R.id.et_activity_name));
        assertEquals("People's Park", text(edit, R.id.tv_address));
        type(edit, R.id.et_activity_name, "Autumn Masters");
        type(edit, R.id.et_memo, "Balls provided");
        edit.findViewById(R.id.pmrv_limit_num).findViewById(R.id.tv_plus).performClick();
        edit.findViewById(R.id.tv_right_title).performClick();
        waitFor(edit::isFinishing);

        Map<String, Object> d = details(creator, id);
        // Only name, memo and limit were changed; the start time and address1 must come back as
        // the helper created them.
        assertEquals(Arrays.asList("Autumn Masters", "Balls provided", 9L, "2030-05-01T10:00:00Z", "Gate 2"),
                Arrays.asList(d.get("name"), d.get("description"), d.get("max_members"), d.get("start_at"), d.get("address1")));
        // The location is read from the top level of the reply, not from details, and must be
        // unchanged by the edit.
        assertEquals(Json.obj("latitude", 31.2323, "longitude", 121.4706), api(creator, "championship/details?id=" + id, null).get("location"));
        // The detail screen left open underneath must show the new values, with 0 of 9 players.
        waitFor(() -> screen(detail).containsAll(Arrays.asList("Autumn Masters", "Balls provided", "Players 0/9")));
    }

    @Test
    public void joinAndQuitAsPlayer() throws Exception {
        Store.User creator = user("Creator"), pia = user("Pia");
        String id = championship(creator, "Join Open", 8);
        ChampionshipDetailActivity detail = openDetail(logIn(pia), "Join Open");
        assertTrue(visible(detail, R.id.tv_join_championship) && !visible(detail, R.id.tv_quit_championship));

        detail.findViewById(R.id.tv_join_championship).performClick();
        // Joining raises the count first; the success dialog is then closed with its yes button.
        waitFor(() -> screen(detail).contains("Players 1/8"));
        clickInDialog(R.id.btn_cancel_join_success_yes);
        assertEquals(Arrays.asList("Pia:1"), members("championship/players", id));
        // After joining, quit replaces join; after quitting below, the two swap back.
        assertTrue(visible(detail, R.id.tv_quit_championship) && !visible(detail, R.id.tv_join_championship));

        detail.findViewById(R.id.tv_quit_championship).performClick();
        clickInDialog(R.id.btn_quit);
        waitFor(() -> screen(detail).contains("Players 0/8"));
        assertTrue(members("championship/players", id).isEmpty());
        assertTrue(visible(detail, R.id.tv_join_championship) && !visible(detail, R.id.tv_quit_championship));
    }

    @Test
    public void creatorJoinsAndQuitsFromTheOrganizerPanel() throws Exception {
        Store.User creator = user("Creator");
        String id = championship(creator, "Panel Open", 8);
        ChampionshipDetailActivity detail = openDetail(logIn(creator), "Panel Open");

        // The creator joins from the organizer panel, whose join and quit buttons are separate
        // from the player ones used in joinAndQuitAsPlayer.
        detail.findViewById(R.id.tv_championship_details_join).performClick();
        waitFor(() -> screen(detail).contains("Players 1/8"));
        clickInDialog(R.id.btn_cancel_join_success_yes);
        assertEquals(Arrays.asList("Creator:1"), members("championship/players", id));
        assertTrue(visible(detail, R.id.tv_championship_details_quit_player) && !visible(detail, R.id.tv_championship_details_join));

        detail.findViewById(R.id.tv_championship_details_quit_player).performClick();
        clickInDialog(R.id.btn_quit);
        waitFor(() -> screen(detail).contains("Players 0/8"));
        assertTrue(members("championship/players", id).isEmpty());
        assertTrue(visible(detail, R.id.tv_championship_details_join) && !visible(detail, R.id.tv_championship_details_quit_player));
    }

    @Test
    public void refereeQuits() throws Exception {
        Store.User creator = user("Creator"), rita = user("Rita");
        String id = championship(creator, "Umpire Open", 8);
        // Inviting Rita through the organizer endpoint makes an umpire alongside the creator,
        // hence "Umpires 2".
        api(creator, "invitation/event/championship/organizer", Json.obj("championship_id", id, "users", Arrays.asList(rita.id)));
        ChampionshipDetailActivity detail = openDetail(logIn(rita), "Umpire Open");
        assertTrue(screen(detail).containsAll(Arrays.asList("Umpires 2", "Quit as umpire")));

        detail.findViewById(R.id.tv_quit_referee).performClick();
        clickInDialog(R.id.btn_quit_referee_confirm);
        waitFor(() -> screen(detail).contains("Umpires 1"));
        assertEquals(Arrays.asList("Creator"), members("championship/referees", id));
        // Once no longer umpire, Rita is offered the player join button.
        assertTrue(visible(detail, R.id.tv_join_championship) && !visible(detail, R.id.tv_quit_referee));
    }

    @Test
    public void inviteFriendsAsPlayersAndReferees() throws Exception {
        Store.User creator = user("Creator"), amy = user("Amy"), bob = user("Bob"), cat = user("Cat");
        for (Store.User f : new Store.User[]{amy, bob, cat}) {
            // The invite lists below show these three friends, hence the counts of 3.
            friends(creator, f);
        }
        String id = championship(creator, "Invite Open", 8);
        // Cat is already a player; the invite list still lists Cat, and the new players are
        // appended after.
        join(cat, id);
        ChampionshipDetailActivity detail = openDetail(logIn(creator), "Invite Open");

        menu(detail, R.id.tv_invitation_friends_manager);
        InviteFriendChampionshipActivity players = follow(detail, InviteFriendChampionshipActivity.class);
        ListView list = (ListView) players.findViewById(R.id.lv_friend_list);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // A row click and a checkbox click both select a friend; positions 0 and 1 turn out to be
        // Amy and Bob, who join after Cat.
        list.performItemClick(null, 0, 0);
        list.getAdapter().getView(1, null, list).findViewById(R.id.cb_is_checked).performClick();
        players.findViewById(R.id.tv_right_title).performClick();
        waitFor(players::isFinishing);
        assertEquals(Arrays.asList("Cat:1", "Amy:1", "Bob:1"), members("championship/players", id));
        waitFor(() -> screen(detail).contains("Players 3/8"));

        menu(detail, R.id.tv_invite_referee_manager);
        InviteRefereeChampionshipActivity referees = follow(detail, InviteRefereeChampionshipActivity.class);
        ListView list2 = (ListView) referees.findViewById(R.id.lv_friend_list);
        waitFor(() -> list2.getAdapter().getCount() == 3);
        // Here the checkbox picks position 0 and the row click position 2, giving Amy and Cat as
        // umpires after the creator.
        list2.getAdapter().getView(0, null, list2).findViewById(R.id.cb_is_checked).performClick();
        list2.performItemClick(null, 2, 0);
        referees.findViewById(R.id.tv_right_title).performClick();
        waitFor(referees::isFinishing);
        assertEquals(Arrays.asList("Creator", "Amy", "Cat"), members("championship/referees", id));
        waitFor(() -> screen(detail).contains("Umpires 3"));
    }

    @Test
    public void listAndRemovePlayersAndReferees() throws Exception {
        Store.User creator = user("Creator"), amy = user("Amy"), bob = user("Bob"), cat = user("Cat"), rita = user("Rita");
        // A limit of 2 with three joins puts the third player on the waiting list.
        String id = championship(creator, "List Open", 2);
        join(amy, id);
        join(bob, id);
        join(cat, id);
        api(creator, "invitation/event/championship/organizer", Json.obj("championship_id", id, "users", Arrays.asList(rita.id)));
        ChampionshipDetailActivity detail = openDetail(logIn(creator), "List Open");

        detail.findViewById(R.id.rl_tg_detail_attendees).performClick();
        ChampionshipPlayerActivity players = follow(detail, ChampionshipPlayerActivity.class);
        ListView list = (ListView) players.findViewById(R.id.lv_friend_list);
        waitFor(() -> list.getAdapter() != null);
        // rows flattens the texts of every adapter item, so the waiting-list header shows up as
        // its own entry between Bob and Cat.
        assertEquals(Arrays.asList("Amy", "Bob", "Waiting list", "Cat"), rows(list));
        players.findViewById(R.id.tv_right_title).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.iv_red_trash).performClick();
        // Removing Bob frees a place, so Cat moves up from the waiting list and the header
        // disappears: Amy, Bob, Waiting list, Cat becomes Amy, Cat.
        waitFor(() -> rows(list).equals(Arrays.asList("Amy", "Cat")));
        assertEquals(Arrays.asList("Amy:1", "Cat:1"), members("championship/players", id));

        detail.findViewById(R.id.rl_tg_detail_referees).performClick();
        ChampionshipRefereeActivity referees = follow(detail, ChampionshipRefereeActivity.class);
        ListView list2 = (ListView) referees.findViewById(R.id.lv_friend_list);
        waitFor(() -> list2.getAdapter() != null);
        assertEquals(Arrays.asList("Creator", "Organizer", "Rita"), rows(list2));
        referees.findViewById(R.id.tv_right_title).performClick();
        // The creator's item yields both "Creator" and "Organizer", so item 1 is Rita's, whose
        // removal leaves only the creator as umpire.
        list2.getAdapter().getView(1, null, list2).findViewById(R.id.iv_red_trash).performClick();
        waitFor(() -> rows(list2).equals(Arrays.asList("Creator", "Organizer")));
        assertEquals(Arrays.asList("Creator"), members("championship/referees", id));
    }

    @Test
    public void organizerOpensTheChampionshipChat() throws Exception {
        Store.User creator = user("Creator"), amy = user("Amy"), rita = user("Rita");
        String id = championship(creator, "Chat Open", 8);
        join(amy, id);
        api(creator, "invitation/event/championship/organizer", Json.obj("championship_id", id, "users", Arrays.asList(rita.id)));
        ChampionshipDetailActivity detail = openDetail(logIn(creator), "Chat Open");
        // Waits until the chat client has connected, shown by a current user id.
        waitFor(() -> RongIM.getInstance().getRongIMClient().getCurrentUserId() != null);

        menu(detail, R.id.tv_championship_chat_manager);
        waitFor(detail::isFinishing);
        // getNextStartedActivity removes the intent it returns, unlike the peek used elsewhere;
        // the intent is resolved through the package manager to check which activity it opens.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(chat, 0).activityInfo.name);
        // The conversation is addressed by a URI whose targetId is the discussion id and whose
        // title is the championship name.
        String discussion = chat.getData().getQueryParameter("targetId");
        assertEquals("Chat Open", chat.getData().getQueryParameter("title"));
        Store.Discussion d = server.store.discussions.get(discussion);
        // The store ties the discussion to this championship, and the championship's details name
        // the same discussion.
        assertEquals(Arrays.asList("championship", id), Arrays.asList(d.contentType, d.contentId));
        assertEquals(discussion, api(creator, "championship/details?id=" + id, null).get("discussion_id"));
        List<List<String>> members = new ArrayList<>();
        // The member list is collected when the client answers; an error adds nothing, so the wait
        // below only ends on success.
        RongIM.getInstance().getRongIMClient().getDiscussion(discussion, new RongIMClient.ResultCallback<Discussion>() {
            @Override
            public void onSuccess(Discussion x) {
                members.add(x.getMemberIdList());
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
        waitFor(() -> !members.isEmpty());
        // The members are the creator, the player and the umpire, in that order, as id strings.
        assertEquals(Arrays.asList("" + creator.id, "" + amy.id, "" + rita.id), members.get(0));
    }

    /** Picks the first place the location screen suggests for the keyword, and hands it back. */
    private static void pickPlace(Activity from, String keyword) {
        from.findViewById(R.id.tv_address).performClick();
        ChooseLocationActivity choose = follow(from, ChooseLocationActivity.class);
        type(choose, R.id.et_keyword_input, keyword);
        ListView list = (ListView) choose.findViewById(R.id.lv_suggestion_inputs);
        // Suggestions arrive asynchronously, so the wait covers both the adapter being set and it
        // having at least one row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        // The chooser's result code and data are delivered to from as the answer to the intent
        // that opened it, which is how the address reaches the form.
        shadowOf(from).receiveResult(new Intent(from, ChooseLocationActivity.class), shadowOf(choose).getResultCode(),
                shadowOf(choose).getResultIntent());
    }

    /**
     * Builds one flat list from the texts of every adapter item, each view made fresh through
     * getView with no recycled view.
     */
    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> details(Store.User u, String id) throws Exception {
        // The details object of the reply is taken as a map; the unchecked cast relies on the JSON
        // object being parsed into one.
        return (Map<String, Object>) api(u, "championship/details?id=" + id, null).get("details");
    }
}
