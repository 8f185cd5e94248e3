/*
 * Drives the profile edit screens and the match history screen through Robolectric, and calls the
 * server's profile and record API directly. Each test adds its users to server.store and logs in
 * through logIn. Afterwards it reads the same Store.User objects, so whatever the server stored is
 * checked on the objects the test made. The UI tests move between screens with follow and hand
 * results back with receiveResult. The server test sends raw JSON through api and compares status
 * codes and detail texts.
 */
package com.brateren.pongladder.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.HomeActivity;
import com.brateren.pongladder.activity.profile.EditNickNameActivity;
import com.brateren.pongladder.activity.profile.EditProfileActivity;
import com.brateren.pongladder.activity.profile.HistoryRecordActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** The checks that editing the profile and the match history rest on, in the app and in the server. */
public class ProfileRulesTest extends ProfileTestBase {

    @Test
    public void blankNameIsRefusedAndDiscardKeepsTheProfile() throws Exception {
        Store.User me = server.store.addUser("blank@example.com", "secret1", "Bea");
        HomeActivity home = logIn("blank@example.com", "secret1", HomeActivity.class);
        myTab(home, "Bea").findViewById(R.id.tv_right_title).performClick();
        EditProfileActivity edit = follow(home, EditProfileActivity.class);
        edit.findViewById(R.id.ll_username_container).performClick();
        // Only peeked, not taken, so this request intent can be handed back later together with
        // the name screen's result.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        EditNickNameActivity nick = follow(edit, EditNickNameActivity.class);
        // The name screen refuses an empty input by itself: it toasts, stays open and sends
        // nothing back.
        type(nick, R.id.et_info_input, "");
        nick.findViewById(R.id.tv_right_title).performClick();
        assertEquals(nick.getString(R.string.tips_null_while_complete_clicked), ShadowToast.getTextOfLatestToast());
        assertFalse(nick.isFinishing());
        // Spaces pass the name screen, but the profile screen trims them and refuses to save.
        type(nick, R.id.et_info_input, "   ");
        nick.findViewById(R.id.tv_right_title).performClick();
        // Delivers the three-space name to the profile screen as the system would, with the peeked
        // intent as the request.
        shadowOf(edit).receiveResult(asked, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        edit.findViewById(R.id.tv_right_title).performClick();
        assertEquals(edit.getString(R.string.text_create_new), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        // With unsaved changes, Back does not close the profile screen; it raises a dialog, and
        // that dialog's give-up button is what closes it.
        edit.findViewById(R.id.ll_gender_container).performClick();
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(edit.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_give_up).performClick();
        assertTrue(edit.isFinishing());
        // Nothing was posted: after giving up, the stored user still has nickName Bea and gender
        // true.
        assertEquals("Bea", me.nickName);
        assertTrue(me.gender);
    }

    @Test
    public void historyWithoutMatchesShowsNone() throws Exception {
        server.store.addUser("none@example.com", "secret1", "Nell");
        HomeActivity home = logIn("none@example.com", "secret1", HomeActivity.class);
        myTab(home, "Nell").findViewById(R.id.ll_history_record).performClick();
        HistoryRecordActivity history = follow(home, HistoryRecordActivity.class);
        // The empty-history image turns visible only once the records reply has arrived, so both
        // counters are read after that.
        waitFor(() -> history.findViewById(R.id.iv_no_history).getVisibility() == View.VISIBLE);
        assertEquals("None", text(history, R.id.tv_win));
        assertEquals("None", text(history, R.id.tv_total));
    }

    @Test
    public void serverProfileAndRecordRules() throws Exception {
        Store.User me = server.store.addUser("rules@example.com", "secret1", "Rita");
        Store.User rival = server.store.addUser("rules2@example.com", "secret1", "Ron");
        me.cellPhone = "8613800000000";
        // Each pair is a refused body and the exact detail text of its 400 reply: a blank
        // nick_name, a gender that is neither true nor false, and a date written 1990-2-30.
        String[][] refused = {{"{\"nick_name\":\" \"}", "nick_name may not be blank."},
                {"{\"gender\":\"yes\"}", "gender must be true or false."},
                {"{\"date_of_birth\":\"1990-2-30\"}", "date_of_birth must be yyyy-MM-dd."}};
        for (String[] r : refused) {
            assertEquals(r[1], new JSONObject(api(me, "POST", "user/profile", r[0], 400)).getString("detail"));
        }
        // What the edit screen sends: cell_phone "" is ignored, a missing date keeps the stored one.
        me.dateOfBirth = "1990-03-07";
        api(me, "POST", "user/profile", "{\"avatar\":\"default_avatar.png\",\"nick_name\":\"Rita\",\"gender\":\"false\","
                + "\"cell_phone\":\"\"}", 200);
        // Joining the three fields lets one assert cover them all: the phone is unchanged despite
        // the empty cell_phone, gender is now false and the date is kept.
        assertEquals("8613800000000 false 1990-03-07", me.cellPhone + " " + me.gender + " " + me.dateOfBirth);
        // Without a token the profile read gives 401; with a token, id 1 is refused with 400 for
        // both the profile and the match records.
        api(null, "GET", "user/profile?id=" + me.id, null, 401);
        api(me, "GET", "user/profile?id=1", null, 400);
        api(me, "GET", "match/records?user_id=1", null, 400);

        // Only confirmed matches count and are listed.
        api(me, "POST", "activity/new", "{\"activity_type\":1,\"name\":\"PongLadder\",\"start_at\":\"2024-05-01 10:00:00+00\","
                + "\"until\":\"2024-05-01 11:00:00+00\",\"competitor_id\":\"" + rival.id + "\",\"own_score\":\"11\","
                + "\"competitor_score\":\"4\"}", 200);
        // The upload above was never confirmed, so wins, total and the record list all stay at
        // zero.
        JSONObject data = new JSONObject(api(me, "GET", "match/records?user_id=" + me.id, null, 200)).getJSONObject("data");
        assertEquals("0 0 0", data.getInt("win_matches") + " " + data.getInt("total_matches") + " "
                + data.getJSONArray("records").length());
        // Once the rival's 11–8 win is confirmed by me, the record holds one match and no wins.
        play(rival, me, 11, 8);
        data = new JSONObject(api(me, "GET", "match/records?user_id=" + me.id, null, 200)).getJSONObject("data");
        assertEquals("0 1 1", data.getInt("win_matches") + " " + data.getInt("total_matches") + " "
                + data.getJSONArray("records").length());
    }
}
