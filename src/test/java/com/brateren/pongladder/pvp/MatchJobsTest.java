/*
 * Runs the one-on-one match jobs through the app's screens against the stub server. The setup
 * helpers challenge, accepted, arranged and upload bring a match to each stage before login. Each
 * test then logs in, takes up screens with open and waits for list sizes with list. It checks the
 * server's view through api replies, read as strings or parsed JSON. Several tests keep the home
 * screen open so that later steps can check its counters refresh.
 */
package com.brateren.pongladder.pvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.HomeActivity;
import com.brateren.pongladder.activity.chatroom.ConversationActivity;
import com.brateren.pongladder.activity.messages.ReceiveInvitationActivity;
import com.brateren.pongladder.activity.messages.SendInvitationActivity;
import com.brateren.pongladder.activity.messages.SystemMessageActivity;
import com.brateren.pongladder.activity.messages.UploadGameActivity;
import com.brateren.pongladder.activity.player.NearByPlayerDetailsActivity;
import com.brateren.pongladder.activity.pvp.ConfirmScoreActivity;
import com.brateren.pongladder.activity.pvp.EditPVPMatchDetailActivity;
import com.brateren.pongladder.activity.pvp.PVPMatchDetailActivity;
import com.brateren.pongladder.activity.pvp.UploadScoreActivity;
import com.brateren.pongladder.database.AlarmNoticeDao;
import com.brateren.pongladder.model.AlarmNotice;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import stubserver.Store;

/** The jobs of one-on-one matches, each run through the app's own screens. */
public class MatchJobsTest extends PvpTestBase {

    @Test
    public void challengeFromPlayerPageListAndCancel() throws Exception {
        Store.User ann = user("Ann"), ben = user("Ben");
        // Marks the two as friends so the challenger's friend list shows the opponent.
        server.store.edge(ann, ben, true).friend = true;
        HomeActivity home = logIn(ann.username, PASSWORD, HomeActivity.class);
        click(home, R.id.btn_friends_circle);
        ListView friends = list(home, R.id.lv_friend_list, 3);
        // Position 2 of the three rows is the opponent's.
        friends.performItemClick(null, 2, 2);
        NearByPlayerDetailsActivity page = open(NearByPlayerDetailsActivity.class);
        waitFor(() -> texts(page.getWindow().getDecorView()).contains("Ben"));
        settle(); // the page has its friendship once the profile has come
        click(page, R.id.ll_we_play);
        SendInvitationActivity sent = open(SendInvitationActivity.class);
        // Once the challenge is sent, the page's label offers to cancel it.
        assertEquals(page.getString(R.string.near_by_cancel_we_play), text(page, R.id.tv_we_play_success_or_fail));
        ListView rows = list(sent, R.id.lv_send_invitation, 1);
        assertTrue(texts(row(rows, 0)).contains("Ben"));
        // The opponent's pending list names the challenger as creator, by id as a string.
        JSONArray pending = new JSONArray(api(ben, "GET", "invitation/activities", null));
        assertEquals(String.valueOf(ann.id), pending.getJSONObject(0).getJSONObject("creator_profile").getString("user"));

        // Cancelling from the sent list empties it and the opponent's pending list.
        row(rows, 0).findViewById(R.id.tv_cancel).performClick();
        list(sent, R.id.lv_send_invitation, 0);
        assertEquals("[]", api(ben, "GET", "invitation/activities", null));

        // A challenge already pending when the page opens is cancelled from the page.
        challenge(ann, ben);
        // The page is reopened from the same friend row.
        friends.performItemClick(null, 2, 2);
        NearByPlayerDetailsActivity again = open(NearByPlayerDetailsActivity.class);
        waitFor(() -> text(again, R.id.tv_we_play_success_or_fail).equals(page.getString(R.string.near_by_cancel_we_play)));
        settle();
        click(again, R.id.ll_we_play);
        // Confirms the cancel in its dialog.
        dialogClick(R.id.btn_cancel_yes);
        settle();
        assertEquals("[]", api(ben, "GET", "invitation/activities", null));
    }

    @Test
    public void acceptReceivedChallengeAndIgnoreOneInChat() throws Exception {
        Store.User ann = user("Ann"), ben = user("Ben"), cid = user("Cid");
        challenge(ann, ben);
        // Two challenges, so the received count reads 2.
        challenge(cid, ben);
        HomeActivity home = logIn(ben.username, PASSWORD, HomeActivity.class);
        click(home, R.id.btn_chat_message);
        waitFor(() -> "2".equals(text(home, R.id.tv_receive_invitation_number)));
        click(home, R.id.rl_receive_invitation);
        ReceiveInvitationActivity received = open(ReceiveInvitationActivity.class);
        ListView rows = list(received, R.id.lv_receive_invitation, 2);
        // The challenger's row is found by name and accepted, which opens the match details.
        row(rows, rowWith(rows, "Ann")).findViewById(R.id.tv_receive).performClick();
        PVPMatchDetailActivity match = open(PVPMatchDetailActivity.class);
        waitFor(() -> "Ann".equals(text(match, R.id.tv_name_matcher)));
        // The challenger's schedule now holds the match, with activity type 1.
        assertTrue(api(ann, "GET", "match/schedules?user_id=" + ann.id, null).contains("\"activity_type\":1"));

        click(home, R.id.rl_receive_invitation);
        received = open(ReceiveInvitationActivity.class);
        rows = list(received, R.id.lv_receive_invitation, 1);
        // The other challenge is opened in chat. Cancelling there hides the invitation bar and
        // removes the challenge from the server.
        row(rows, 0).findViewById(R.id.iv_chat_room).performClick();
        ConversationActivity chat = open(ConversationActivity.class);
        waitFor(() -> chat.findViewById(R.id.ll_is_receive_invitation).getVisibility() == View.VISIBLE);
        click(chat, R.id.tv_cancel);
        waitFor(() -> chat.findViewById(R.id.ll_is_receive_invitation).getVisibility() == View.GONE);
        assertEquals("[]", api(ben, "GET", "invitation/activities", null));
    }

    @Test
    public void matchDetailsFromMyScheduleThenCancelTheMatch() throws Exception {
        Store.User ann = user("Ann"), ben = user("Ben");
        String id = accepted(ann, ben);
        HomeActivity home = logIn(ann.username, PASSWORD, HomeActivity.class);
        PVPMatchDetailActivity match = openMyMatch(home);
        waitFor(() -> "Ben".equals(text(match, R.id.tv_name_matcher)));
        // An accepted match can be edited or cancelled, but it offers no score upload yet.
        assertEquals(View.VISIBLE, match.findViewById(R.id.ll_operator_competition_container).getVisibility());
        assertEquals(View.GONE, match.findViewById(R.id.tv_upload_competition_score).getVisibility());

        click(match, R.id.tv_cancel_competition);
        dialogClick(R.id.btn_quit);
        waitFor(match::isFinishing);
        // The opponent can no longer read the match; the reply starts with status 400.
        assertTrue(api(ben, "GET", "activity/pvp/details?id=" + id, null).startsWith("400"));
    }

    @Test
    public void setTimeAndPlaceWithAReminderThatOpensTheMatch() throws Exception {
        Store.User ann = user("Ann"), ben = user("Ben");
        String id = accepted(ann, ben);
        HomeActivity home = logIn(ann.username, PASSWORD, HomeActivity.class);
        PVPMatchDetailActivity match = openMyMatch(home);
        waitFor(() -> "Ben".equals(text(match, R.id.tv_name_matcher)));
        click(match, R.id.tv_modify_competition_details);
        EditPVPMatchDetailActivity edit = open(EditPVPMatchDetailActivity.class);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        // Two days ahead at 19:30, with the date parts, month included, taken straight from
        // Calendar.
        pick(edit, R.id.tv_start_date, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        pick(edit, R.id.tv_start_time, 19, 30, 0);
        click(edit, R.id.rl_location_address);
        // Chooses the place from the search tips for the keyword.
        choosePlace(edit, "Stadium", "上海体育场 Shanghai Stadium");
        type(edit, R.id.et_memo, "Bring balls");
        // Turns the reminder on.
        click(edit, R.id.tb_isalarm);
        click(edit, R.id.tv_right_title);
        // Saving finishes the edit screen.
        waitFor(edit::isFinishing);
        settle(); // Home's schedule, shown again on the edit's refresh, sets the reminder anew; the match keeps one
        // Only one alarm is scheduled for the match.
        assertEquals(1, shadowOf((AlarmManager) edit.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

        JSONObject pvp = new JSONObject(api(ben, "GET", "activity/pvp/details?id=" + id, null));
        // %tF gives the date as year-month-day; the end is one hour after the 19:30 start.
        String date = String.format("%tF", day);
        assertEquals(date + "T19:30:00Z", pvp.getString("start_at"));
        assertEquals(date + "T20:30:00Z", pvp.getString("until"));
        assertEquals("上海体育场 Shanghai Stadium", pvp.getString("address"));
        assertEquals("Bring balls", pvp.getString("description"));

        // The reminder falls one hour before the start, at 18:30. day still carries the seconds
        // and milliseconds from getInstance, so both times are compared in whole minutes.
        day.set(Calendar.HOUR_OF_DAY, 18);
        day.set(Calendar.MINUTE, 30);
        AlarmNotice notice = new AlarmNoticeDao(edit).queryById(id);
        assertTrue(notice.isNotice());
        assertEquals(day.getTimeInMillis() / 60000, notice.getNoticeTime() / 60000);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) edit.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        // The scheduled alarm fires at the stored notice time, and sending its intent acts as the
        // alarm going off.
        assertEquals(notice.getNoticeTime(), alarm.getTriggerAtMs());
        alarm.operation.send();
        ShadowNotificationManager notices = shadowOf((NotificationManager) edit.getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor(() -> notices.size() == 1);
        // The notification's intent opens the match details with the chosen place.
        notices.getAllNotifications().get(0).contentIntent.send();
        PVPMatchDetailActivity reminded = open(PVPMatchDetailActivity.class);
        waitFor(() -> text(reminded, R.id.tv_competition_location).contains("Shanghai Stadium"));
    }

    @Test
    public void uploadMyScoreFromTheMessagesTab() throws Exception {
        Store.User ann = user("Ann"), ben = user("Ben");
        String id = arranged(ann, ben);
        HomeActivity home = logIn(ann.username, PASSWORD, HomeActivity.class);
        click(home, R.id.btn_chat_message);
        // One match is waiting for a score upload.
        waitFor(() -> "1".equals(text(home, R.id.tv_upload_score_number)));
        click(home, R.id.rl_upload_score);
        UploadGameActivity games = open(UploadGameActivity.class);
        list(games, R.id.lv_upload_game, 1).performItemClick(null, 0, 0);
        PVPMatchDetailActivity match = open(PVPMatchDetailActivity.class);
        waitFor(() -> "Ben".equals(text(match, R.id.tv_name_matcher)));
        click(match, R.id.tv_upload_competition_score);
        UploadScoreActivity upload = open(UploadScoreActivity.class);
        type(upload, R.id.et_my_score, "11");
        type(upload, R.id.et_matcher_score, "7");
        click(upload, R.id.tv_right_title);
        // An 11 to 7 win shows a gain of 16 rating points.
        dialogShows("+16");
        // The uploaded match leaves the upload list.
        list(games, R.id.lv_upload_game, 0);

        JSONObject details = new JSONObject(api(ben, "GET", "activity/match/details?id=" + id, null));
        // The opponent's view shows status 2, and the match now appears in the listings.
        assertEquals(2, details.getInt("status"));
        assertTrue(api(ben, "GET", "match/listings", null).contains("\"id\":\"" + id + "\""));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes for the layout
    public void confirmOneScoreWithEloAndRejectAnother() throws Exception {
        Store.User ann = user("Ann"), ben = user("Ben"), cid = user("Cid");
        String won = arranged(ann, ben, 2), redo = arranged(cid, ben);
        // Two scores to confirm: 11 to 7 in one match and 11 to 9 in the other.
        upload(ann, ben, won, 11, 7);
        upload(cid, ben, redo, 11, 9);
        HomeActivity home = logIn(ben.username, PASSWORD, HomeActivity.class);
        click(home, R.id.btn_chat_message);
        waitFor(() -> "2".equals(text(home, R.id.tv_confirm_score_number)));
        click(home, R.id.rl_confirm_score);
        ConfirmScoreActivity confirm = open(ConfirmScoreActivity.class);
        ListView rows = list(confirm, R.id.lv_confirm_score, 2);
        assertEquals(1, rowWith(rows, "Ann")); // newest first
        rows.performItemClick(null, 1, 0);
        PVPMatchDetailActivity match = open(PVPMatchDetailActivity.class);
        // The confirmer's points come first, so the 11 to 7 upload reads 7 : 11.
        waitFor(() -> "7 : 11".equals(text(match, R.id.tv_score)));
        // With real text sizes, the opponent's name stays inside the window.
        assertTrue(inWindow(match.getWindow().getDecorView()).contains(inWindow(match.findViewById(R.id.tv_name_matcher))));
        click(match, R.id.tv_confirm_score);
        dialogShows("-16");
        dialogClick(R.id.btn_dialog_action);
        assertTrue(match.isFinishing());
        assertEquals(1516, (int) ann.eloRates);
        // Both players started at 1500: 1500 plus 16 is 1516 and 1500 minus 16 is 1484.
        assertEquals(1484, (int) ben.eloRates);
        assertEquals(0, rowWith(list(confirm, R.id.lv_confirm_score, 1), "Cid")); // the confirmed row left the list

        click(home, R.id.rl_confirm_score);
        rows = list(open(ConfirmScoreActivity.class), R.id.lv_confirm_score, 1);
        rows.performItemClick(null, 0, 0);
        PVPMatchDetailActivity other = open(PVPMatchDetailActivity.class);
        waitFor(() -> "9 : 11".equals(text(other, R.id.tv_score)));
        // Refusing the other score returns that match to status 0.
        click(other, R.id.tv_refuse_score);
        dialogClick(R.id.btn_reject_score_yes);
        waitFor(other::isFinishing);
        assertEquals(0, new JSONObject(api(cid, "GET", "activity/match/details?id=" + redo, null)).getInt("status"));

        click(home, R.id.btn_myself);
        // Pulling the profile refreshes it and shows the new 1484 rating.
        pull(home.findViewById(R.id.xsv_my_profile));
        waitFor(() -> texts(home.findViewById(R.id.user_head_gender)).contains("1484"));
    }

    @Test
    public void messagesTabCountsAndSystemMessagesThatOpenTheMatch() throws Exception {
        Store.User ben = user("Ben"), ann = user("Ann"), cid = user("Cid"), dan = user("Dan"), eve = user("Eve");
        // The setup makes one received and one sent challenge, an arranged match waiting for this
        // user's upload, and a played match whose score the opponent uploaded for confirmation.
        HomeActivity home = logInWithPush(ben);
        challenge(cid, ben);
        challenge(ben, dan);
        arranged(ann, ben);
        String played = arranged(ben, eve);
        upload(eve, ben, played, 11, 4);
        click(home, R.id.btn_chat_message);
        // Waits until both the confirm count and the four system messages have arrived.
        waitFor(() -> "1".equals(text(home, R.id.tv_confirm_score_number)) && "4".equals(text(home, R.id.tv_system_message_number)));
        assertEquals("1", text(home, R.id.tv_receive_invitation_number));
        assertEquals("1", text(home, R.id.tv_send_invitation_number));
        assertEquals("1", text(home, R.id.tv_upload_score_number));

        click(home, R.id.rl_system_message);
        // Opening the system messages hides their count at once.
        assertEquals(View.GONE, home.findViewById(R.id.tv_system_message_number).getVisibility());
        SystemMessageActivity system = open(SystemMessageActivity.class);
        ListView rows = list(system, R.id.lv_system_message, 4);
        assertTrue(texts(row(rows, rowWith(rows, "Cid challenged you to a match."))).contains("Cid"));
        // The acceptance message opens the match it names.
        rows.performItemClick(null, rowWith(rows, "Eve accepted your challenge. Set the time and place of the match."), 0);
        PVPMatchDetailActivity match = open(PVPMatchDetailActivity.class);
        waitFor(() -> "Eve".equals(text(match, R.id.tv_name_matcher)));
        // Once shown, the system messages are gone from the server's listing.
        assertEquals("[]", api(ben, "GET", "message/listings?msg_type=system", null));
    }

    @Test
    public void pushesRaiseTheCountsOpenTheMessagesTabAndReceiversRefreshTheTabs() throws Exception {
        Store.User ben = user("Ben"), ann = user("Ann");
        HomeActivity home = logInWithPush(ben);
        challenge(ann, ben);
        // With the push login, a challenge raises the tab badge and the received count without any
        // manual refresh.
        waitFor(() -> "1".equals(text(home, R.id.tv_message)) && "1".equals(text(home, R.id.tv_receive_invitation_number)));
        ShadowNotificationManager notices = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification opens Home on page 3, the messages tab, and clears all notifications.
        notices.getAllNotifications().get(0).contentIntent.send();
        HomeActivity messages = open(HomeActivity.class);
        assertEquals(3, ((ViewPager) messages.findViewById(R.id.main_viewpager)).getCurrentItem());
        assertEquals(0, notices.size());

        click(messages, R.id.rl_receive_invitation);
        ListView rows = list(open(ReceiveInvitationActivity.class), R.id.lv_receive_invitation, 1);
        row(rows, 0).findViewById(R.id.tv_receive).performClick();
        // Accepting adds the match to the schedule list on the open home screen, and the received
        // count hides.
        list(messages, R.id.sdlv_user_competition_list, 1);
        String id = new JSONObject(api(ann, "GET", "match/schedules?user_id=" + ann.id, null)).getJSONArray("data")
                .getJSONObject(0).getString("id");
        waitFor(() -> messages.findViewById(R.id.tv_receive_invitation_number).getVisibility() == View.GONE);

        // The challenger sets a place and time and then uploads 11 to 5. The pushed result raises
        // the confirm count on the open tab.
        api(ann, "POST", "activity/modify", "{\"id\":\"" + id + "\",\"address\":\"Hall\",\"start_at\":\"2020-01-01 19:00:00+00\","
                + "\"until\":\"2020-01-01 20:00:00+00\"}");
        upload(ann, ben, id, 11, 5);
        waitFor(() -> "1".equals(text(messages, R.id.tv_confirm_score_number)));
    }
}
