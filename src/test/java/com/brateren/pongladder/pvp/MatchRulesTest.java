/*
 * Checks the rules the match jobs rest on. The stub server's refusals come back through api as
 * bodies starting with 400, and the upload and edit screens check their input before anything is
 * sent. Each test makes fresh users and reaches the state it needs with the base class's helpers.
 */
package com.brateren.pongladder.pvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.HomeActivity;
import com.brateren.pongladder.activity.messages.UploadGameActivity;
import com.brateren.pongladder.activity.player.NearByPlayerDetailsActivity;
import com.brateren.pongladder.activity.pvp.EditPVPMatchDetailActivity;
import com.brateren.pongladder.activity.pvp.PVPMatchDetailActivity;
import com.brateren.pongladder.activity.pvp.UploadScoreActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** The rules and error paths the match jobs rest on: the server's rules, and the checks the screens make. */
public class MatchRulesTest extends PvpTestBase {

    /**
     * Posts an invitation action such as cancel, apply or reject on the id; the id is put inside
     * quotes, so "null" is sent as a literal string, not JSON null.
     */
    private static String inv(Store.User u, String path, String invitation) {
        return api(u, "POST", "invitation/activity/pvp/" + path, "{\"invitation_id\":\"" + invitation + "\"}");
    }

    @Test
    public void invitationRules() throws Exception {
        Store.User ann = user("Ann"), ben = user("Ben");
        // Challenging oneself is refused.
        assertTrue(challenge(ann, ann).startsWith("400"));
        String first = challenge(ann, ben);
        // A repeat challenge to the same player returns the same body, naming the pending
        // invitation, instead of making a second one.
        assertEquals("a second challenge returns the pending one", first, challenge(ann, ben));
        String id = new JSONObject(first).getJSONObject("data").getString("invitation_id");
        assertTrue("only the creator cancels", inv(ben, "cancel", id).startsWith("400"));
        assertTrue("only the invited user accepts", inv(ann, "apply", id).startsWith("400"));
        assertTrue(inv(ann, "cancel", "null").startsWith("400"));
        // After Ben rejects, the invitation leaves Ann's list and can no longer be accepted.
        inv(ben, "reject", id);
        assertTrue("closed invitations are not listed", api(ann, "GET", "invitation/activities", null).equals("[]"));
        assertTrue(inv(ben, "apply", id).startsWith("400"));

        // A block edge from Ben to Ann makes any further challenge from Ann fail.
        server.store.edge(ben, ann, true).blocked = true;
        assertTrue(challenge(ann, ben).startsWith("400"));
    }

    @Test
    public void aBlockedChallengeShowsItsDialogOnThePlayerPage() {
        Store.User ann = user("Ann"), ben = user("Ben");
        server.store.edge(ann, ben, true).friend = true;
        // Ben blocks Ann, so the challenge from the player page shows the blocked dialog and no
        // invitation reaches Ben.
        server.store.edge(ben, ann, true).blocked = true;
        HomeActivity home = logIn(ann.username, PASSWORD, HomeActivity.class);
        click(home, R.id.btn_friends_circle);
        list(home, R.id.lv_friend_list, 3).performItemClick(null, 2, 2);
        NearByPlayerDetailsActivity page = open(NearByPlayerDetailsActivity.class);
        waitFor(() -> texts(page.getWindow().getDecorView()).contains("Ben"));
        click(page, R.id.ll_we_play);
        dialogShows(page.getString(R.string.dialog_content_invite_for_match_user_blocked));
        assertEquals("[]", api(ben, "GET", "invitation/activities", null));
    }

    @Test
    public void matchRulesAndElo() throws Exception {
        Store.User ann = user("Ann"), ben = user("Ben"), cid = user("Cid");
        String id = accepted(ann, ben);
        // Accepted but with no time yet, the match is not in Ann's listings.
        assertTrue("a match waits for a score once it has its time", api(ann, "GET", "match/listings", null).equals("{\"data\":[]}"));
        // Cid plays no part in the match, so he can neither edit it nor upload its score, and Ben
        // cannot confirm before any score exists.
        assertTrue(api(cid, "POST", "activity/modify", "{\"id\":\"" + id + "\",\"address\":\"Hall\"}").startsWith("400"));
        assertTrue(upload(cid, ben, id, 11, 3).startsWith("400"));
        assertTrue(api(ben, "POST", "activity/match/confirm", "{\"match_id\":\"" + id + "\",\"score_confirm\":\"true\"}")
                .startsWith("400"));
        // Ann uploads a loss, 8 to 11; a second upload, a cancel, and a confirm by the uploader
        // are then all refused.
        upload(ann, ben, id, 8, 11);
        assertTrue("one upload", upload(ben, ann, id, 11, 8).startsWith("400"));
        assertTrue("no cancel after a score", api(ann, "POST", "activity/remove", "{\"id\":\"" + id + "\"}").startsWith("400"));
        assertTrue("the uploader does not confirm",
                api(ann, "POST", "activity/match/confirm", "{\"match_id\":\"" + id + "\",\"score_confirm\":\"true\"}").startsWith("400"));

        // Ben's rejection puts the match back at state 1 with the scores reset to 0, which lets
        // Ben upload instead.
        api(ben, "POST", "activity/match/confirm", "{\"match_id\":\"" + id + "\",\"score_confirm\":\"false\"}");
        JSONObject redo = new JSONObject(api(ann, "GET", "activity/pvp/details?id=" + id, null));
        assertEquals(1, redo.getInt("state"));
        assertEquals(0, redo.getJSONArray("match_players").getJSONObject(0).getInt("score"));

        // Ann now stands 200 above Ben, who ends at 1524 after gaining 24. Losing as the favourite
        // costs her 24, where the level match in MatchJobsTest moved 16, and the confirmed match
        // ends at state 3.
        ann.eloRates = 1700;
        upload(ben, ann, id, 11, 8);
        JSONObject won = new JSONObject(api(ann, "POST", "activity/match/confirm",
                "{\"match_id\":\"" + id + "\",\"score_confirm\":\"true\"}"));
        assertEquals("the favourite loses more", -24, won.getInt("won_rates"));
        assertEquals(1676, (int) ann.eloRates);
        assertEquals(1524, (int) ben.eloRates);
        assertEquals(3, new JSONObject(api(ben, "GET", "activity/pvp/details?id=" + id, null)).getInt("state"));
    }

    @Test
    public void screensCheckAMissingScoreAndAMissingPlace() throws Exception {
        Store.User ann = user("Ann"), ben = user("Ben");
        String id = arranged(ann, ben);
        HomeActivity home = logIn(ann.username, PASSWORD, HomeActivity.class);
        click(home, R.id.btn_chat_message);
        click(home, R.id.rl_upload_score);
        list(open(UploadGameActivity.class), R.id.lv_upload_game, 1).performItemClick(null, 0, 0);
        PVPMatchDetailActivity match = open(PVPMatchDetailActivity.class);
        waitFor(() -> "Ben".equals(text(match, R.id.tv_name_matcher)));
        click(match, R.id.tv_upload_competition_score);
        UploadScoreActivity upload = open(UploadScoreActivity.class);
        // Only the opponent's score is typed, so the screen toasts for the user's own score and
        // nothing reaches the server: the status stays 0.
        type(upload, R.id.et_matcher_score, "7");
        click(upload, R.id.tv_right_title);
        assertEquals(upload.getString(R.string.enter_your_own_score), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new JSONObject(api(ben, "GET", "activity/match/details?id=" + id, null)).getInt("status"));

        PVPMatchDetailActivity details = openMyMatch(home);
        waitFor(() -> "Hall".equals(text(details, R.id.tv_competition_location)));
        click(details, R.id.tv_modify_competition_details);
        EditPVPMatchDetailActivity edit = open(EditPVPMatchDetailActivity.class);
        // Clearing the address and saving toasts and keeps the edit screen open.
        type(edit, R.id.tv_address, "");
        click(edit, R.id.tv_right_title);
        assertEquals(edit.getString(R.string.toast_activity_address_null), ShadowToast.getTextOfLatestToast());
        assertTrue(!edit.isFinishing());
    }
}
