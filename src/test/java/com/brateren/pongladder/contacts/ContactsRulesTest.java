/*
 * Checks the refusals and edge cases of the contacts features, both in the app and on the stub
 * server behind it. Most tests launch a screen for a given user with open, act through its views,
 * then compare toasts, labels and the server's Store. Follows and blocks that a test needs in
 * advance are made on the Store before login. The DAO test works on local rows only. The last test
 * bypasses the app and posts raw HTTP, so it checks status codes directly.
 */
package com.brateren.pongladder.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.HomeActivity;
import com.brateren.pongladder.activity.OtherSideProfileActivity;
import com.brateren.pongladder.activity.chatroom.AddNewUserActivity;
import com.brateren.pongladder.activity.contacts.QRCodeActivity;
import com.brateren.pongladder.activity.player.NearByPlayerDetailsActivity;
import com.brateren.pongladder.activity.player.ReportActivity;
import com.brateren.pongladder.database.FriendShipsDao;
import com.brateren.pongladder.model.FriendShips;
import com.brateren.pongladder.model.UserProfile;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** The rules and error paths under the contacts jobs. */
public class ContactsRulesTest extends ContactsTestBase {

    /**
     * Starts a user screen with two extras: that user's id as a string and their nick name.
     */
    private static <T extends android.app.Activity> T open(Class<T> type, Store.User who) {
        return launch(type, new Intent().putExtra("user_id", String.valueOf(who.id)).putExtra("user_nick_name", who.nickName));
    }

    @Test
    public void reportNeedsAReason() {
        Store.User me = user("Me"), rex = user("Rex");
        logInAs(me);
        // Complaints are counted before the attempt, so the final check holds whatever earlier
        // setup stored.
        int before = server.store.complaints.size();
        ReportActivity report = open(ReportActivity.class, rex);
        type(report, R.id.et_report_content, "no reason picked");
        // Text alone, with no reason chosen: submitting shows a toast, the screen stays open and
        // no complaint reaches the server.
        report.findViewById(R.id.tv_right_title).performClick();
        assertTrue(ShadowToast.showedToast("Please choose a reason for the report"));
        assertFalse(report.isFinishing());
        assertEquals(before, server.store.complaints.size());
    }

    @Test
    public void followIsRefusedByABlockerAndOnMyOwnAccount() {
        Store.User me = user("Me"), bea = user("Bea");
        // The block exists before login, so the follow attempt meets it on the server.
        blocks(bea, me);
        logInAs(me);
        NearByPlayerDetailsActivity page = open(NearByPlayerDetailsActivity.class, bea);
        // The follow button is only used once the profile has loaded.
        waitFor(() -> text(page, R.id.tv_user_info_name).equals("Bea"));
        page.findViewById(R.id.ll_add_or_delete_friend).performClick();
        awaitReplies();
        // The toast shows the server's error body exactly as it came back.
        assertTrue(ShadowToast.showedToast("{\"detail\":\"This user has blocked you.\"}"));
        assertEquals("Follow", text(page, R.id.tv_add_or_delete_friend));
        assertFalse(server.store.follows(me, bea));

        // On one's own id the follow is refused by the server as well.
        NearByPlayerDetailsActivity mine = open(NearByPlayerDetailsActivity.class, me);
        waitFor(() -> text(mine, R.id.tv_user_info_name).equals("Me"));
        mine.findViewById(R.id.ll_add_or_delete_friend).performClick();
        awaitReplies();
        assertTrue(ShadowToast.showedToast("{\"detail\":\"That is your own account.\"}"));
    }

    @Test
    public void searchLeavesMeOutAndAnEmptyBoxFindsNobody() {
        Store.User me = user("Zorbu");
        // A second user whose name begins with the first one's, so the lowercase query matches
        // both and only the searcher is left out.
        user("Zorbulina");
        HomeActivity home = logInAs(me);
        contactsTab(home).findViewById(R.id.iv_right).performClick();
        AddNewUserActivity add = follow(home, AddNewUserActivity.class);
        ListView found = (ListView) add.findViewById(R.id.lv_searched_user);
        type(add, R.id.set_search, "zorbu");
        waitFor(() -> found.getAdapter() != null && !found.getAdapter().isEmpty());
        assertEquals("[Zorbulina]", rows(found).toString());
        // Clearing the box empties the results instead of listing everyone.
        type(add, R.id.set_search, "");
        waitFor(() -> found.getAdapter().isEmpty());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aForeignQrCodeIsRejected() throws Exception {
        Store.User me = user("Me");
        // The picture encodes a link to another host. The property must be set before the launch
        // for the scan to read it.
        System.setProperty("pongladder.camera.image", ContactsJobsTest.qrPicture("x", "https://elsewhere.example/42").getPath());
        logInAs(me);
        QRCodeActivity scan = launch(QRCodeActivity.class, new Intent());
        // Cleared at once so later tests do not scan this picture.
        System.clearProperty("pongladder.camera.image");
        assertTrue(ShadowToast.showedToast("This is not a valid QR code"));
        // A rejected code leaves the scanner open.
        assertFalse(scan.isFinishing());
    }

    @Test
    public void otherSideProfileActsAndHidesActionsOnMyOwnId() {
        Store.User me = user("Me"), olaf = user("Olaf");
        logInAs(me);
        OtherSideProfileActivity mine = open(OtherSideProfileActivity.class, me);
        // On one's own id, the bottom actions and the menu icon are hidden.
        assertEquals(View.GONE, mine.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.iv_right).getVisibility());

        OtherSideProfileActivity page = open(OtherSideProfileActivity.class, olaf);
        waitFor(() -> text(page, R.id.tv_user_info_name).equals("Olaf"));
        // The follow succeeds, the label turns to Unfollow, and the success dialog is closed.
        page.findViewById(R.id.ll_add_or_delete_friend).performClick();
        waitFor(() -> text(page, R.id.tv_add_or_delete_friend).equals("Unfollow"));
        assertTrue(server.store.follows(me, olaf));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel_follow_success_yes).performClick();

        // Blocks the user through the menu popup and its confirmation dialog.
        page.findViewById(R.id.iv_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_block).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel_block_yes).performClick();
        waitFor(() -> server.store.blocks(me, olaf));

        // recorded captures the request paths sent while the block is in place.
        List<String> calls = recorded(() -> {
            page.findViewById(R.id.ll_we_play).performClick();
            awaitReplies();
        });
        assertTrue(calls.toString(), calls.get(0).startsWith("/api/v1/invitation/activity/pvp/send/ "));
        // The server refused it, so a second tap invites again rather than offering to cancel.
        List<String> again = recorded(() -> {
            page.findViewById(R.id.ll_we_play).performClick();
            awaitReplies();
        });
        assertTrue(again.toString(), !again.isEmpty() && again.get(0).startsWith("/api/v1/invitation/activity/pvp/send/ "));

        // Opened on a challenge that is still pending, the page cancels it.
        Store.User pia = user("Pia");
        // The challenge is sent through the API before the page opens, so the page finds it
        // pending.
        String token = server.store.newToken(me);
        callApi(token, "POST", "invitation/activity/pvp/send/", "{\"user_id\":" + pia.id + ",\"type\":\"pvp_activity\"}");
        OtherSideProfileActivity piaPage = open(OtherSideProfileActivity.class, pia);
        waitFor(() -> text(piaPage, R.id.tv_we_play_success_or_fail).equals(piaPage.getString(R.string.near_by_cancel_we_play)));
        awaitReplies();
        piaPage.findViewById(R.id.ll_we_play).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel_yes).performClick();
        awaitReplies();
        // After the cancel, the challenger's pending list on the server is empty.
        assertEquals("[]", callApi(token, "GET", "invitation/activities", null).body);
    }

    @Test
    public void friendshipRowsBelongOnlyToTheirOwner() {
        FriendShipsDao dao = new FriendShipsDao(RuntimeEnvironment.getApplication());
        // Ids 125, 126 and 127 all begin with 1, and two begin with 12. The counts of 1 and 2
        // below show that the given id is matched exactly, not as a prefix.
        for (String[] pair : new String[][]{{"1", "25"}, {"12", "6"}, {"12", "7"}}) {
            FriendShips row = new FriendShips();
            row.set_id(pair[0] + pair[1]);
            row.setmFriendUserProfile(new UserProfile());
            row.getmFriendUserProfile().setUserId(pair[1]);
            row.getmFriendUserProfile().setNickName("Friend " + pair[1]);
            row.getmFriendUserProfile().setSortLetters("F");
            dao.addFriendships(row);
        }
        assertEquals(1, dao.deleteAllFriendShipsById("1"));
        assertEquals(2, dao.getFriendshipsCountOfUser("12"));
    }

    @Test
    public void serverRefusesUnknownReasonsAndUsers() throws Exception {
        Store.User me = user("Me"), rex = user("Rex");
        String token = server.store.newToken(me);
        // An unknown reason and an unknown user each get 400, a wrong token gets 401, and the
        // refused block leaves no record.
        assertEquals(400, post(token, "complaint/send", "{\"user_id\":\"" + rex.id + "\",\"content\":\"Made up\"}"));
        assertEquals(400, post(token, "invitation/friendship/send", "{\"user_id\":\"1\"}"));
        assertEquals(401, post("wrong", "user/friendship/block", "{\"user_id\":\"" + rex.id + "\"}"));
        assertFalse(server.store.blocks(me, rex));
    }

    /**
     * Posts JSON with a Token header to the stub server and returns only the status code,
     * discarding the body.
     */
    private static int post(String token, String path, String json) throws Exception {
        HttpRequest r = HttpRequest.newBuilder(URI.create(server.baseUrl() + "/api/v1/" + path))
                .header("Authorization", "Token " + token).POST(HttpRequest.BodyPublishers.ofString(json)).build();
        return HttpClient.newHttpClient().send(r, HttpResponse.BodyHandlers.discarding()).statusCode();
    }
}
