/*
 * Runs each contacts job end to end against the stub server. Each test writes users and follow or
 * block relations straight into the server's store, logs in, and drives the home screen's contacts
 * tab and the screens it opens. It then checks both what the screens show and what the store
 * recorded. In these tests the friend list starts with two fixed rows: row 0 opens the followers
 * list and row 1 the blocked list, so friends start at row 2. qrPicture draws the camera picture
 * that the scanning test needs.
 */
package com.brateren.pongladder.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.ChoiceFriendActivity;
import com.brateren.pongladder.activity.HomeActivity;
import com.brateren.pongladder.activity.chatroom.AddNewUserActivity;
import com.brateren.pongladder.activity.contacts.FollowerAndBlockListActivity;
import com.brateren.pongladder.activity.contacts.QRCodeActivity;
import com.brateren.pongladder.activity.nearby.QuickUploadScoreActivity;
import com.brateren.pongladder.activity.player.NearByPlayerDetailsActivity;
import com.brateren.pongladder.activity.player.ReportActivity;
import com.brateren.pongladder.activity.player.ReportSuccessActivity;
import com.brateren.pongladder.util.QRCodeUtils;
import com.brateren.pongladder.view.SideBar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** The jobs of the contacts area, each run from the login screen through the app's own screens. */
public class ContactsJobsTest extends ContactsTestBase {

    @Test
    public void friendsListIsSortedWithSideBarSearchAndRows() {
        Store.User me = user("Me"), carl = user("Carl");
        // Me follows twenty users, made in reverse from Tox down to Aox, so the A-to-T order
        // asserted below can only come from sorting.
        for (char c = 'T'; c >= 'A'; c--) {
            follows(me, user(c + "ox"));
        }
        // Carl follows Me but Me does not follow Carl, so Carl stays out of the friend list and
        // turns up only among the followers.
        follows(carl, me);
        HomeActivity home = logInAs(me);
        home.findViewById(R.id.btn_friends_circle).performClick();
        View tab = contactsTab(home);
        ListView list = (ListView) tab.findViewById(R.id.lv_friend_list);
        // 22 rows: the two fixed rows plus the twenty friends.
        waitFor(() -> list.getAdapter().getCount() == 22);
        List<String> rows = rows(list);
        // Aox, the first friend, sits at row 2 under the section letter A; Tox, the twentieth,
        // sits at row 2 + 19 = 21.
        assertEquals("A Aox", rows.get(2));
        assertEquals("T Tox", rows.get(21));

        SideBar bar = (SideBar) tab.findViewById(R.id.sb_sidebar);
        // Touches the middle of the sidebar's eleventh letter slot (index 10, hence 10.5 out of
        // LETTERS.length slots), which the checks below expect to be K.
        float y = bar.getHeight() * (10.5f / SideBar.LETTERS.length);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        // An always-true wait, used only to give the touch's pending work a turn before the letter
        // popup is read.
        waitFor(() -> true);
        assertEquals("K", text(home, R.id.tv_dialog_sidebar));
        // The list jumps to Kox: the two fixed rows and the ten friends A to J come before it, so
        // its position is 2 + 10 = 12.
        assertEquals(12, list.getFirstVisiblePosition());

        type(home, R.id.et_search_friend, "Ko");
        // The filter keeps the two fixed rows and the one matching friend, Kox, giving 3 rows.
        assertEquals(3, list.getAdapter().getCount());
        // Row 2 is now Kox, and his page receives the nick through the user_nick_name extra.
        clickRow(list, 2);
        assertEquals("Kox", follow(home, NearByPlayerDetailsActivity.class).getIntent().getStringExtra("user_nick_name"));
        // Row 0 still opens the followers list after filtering, and Carl must appear there.
        clickRow(list, 0);
        FollowerAndBlockListActivity followers = follow(home, FollowerAndBlockListActivity.class);
        waitFor(() -> rows((ListView) followers.findViewById(R.id.lv_followed_me)).toString().contains("Carl"));
    }

    @Test
    public void findAUserAndFollowThem() {
        Store.User me = user("Me"), ilsa = user("Ilsabet");
        // Near-miss names that the two searches below must leave out.
        user("Ilsabella");
        user("Tom & Jerry");
        user("Tom Sawyer");
        HomeActivity home = logInAs(me);
        home.findViewById(R.id.btn_friends_circle).performClick();
        contactsTab(home).findViewById(R.id.iv_right).performClick();
        AddNewUserActivity add = follow(home, AddNewUserActivity.class);
        // The query is lower case while the nick is not, so the search must ignore case.
        type(add, R.id.set_search, "ilsabet");
        ListView found = (ListView) add.findViewById(R.id.lv_searched_user);
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        assertEquals("[Ilsabet]", rows(found).toString());
        clickRow(found, 0);
        NearByPlayerDetailsActivity page = follow(add, NearByPlayerDetailsActivity.class);
        waitFor(() -> text(page, R.id.tv_user_info_name).equals("Ilsabet"));
        page.findViewById(R.id.ll_add_or_delete_friend).performClick();
        // The label flips to Unfollow once the follow has gone through, and the store must then
        // hold it.
        waitFor(() -> text(page, R.id.tv_add_or_delete_friend).equals("Unfollow"));
        assertTrue(server.store.follows(me, ilsa));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel_follow_success_yes).performClick();
        // The contacts tab, still under the search screen, already lists Ilsabet at row 2, the
        // first row after the fixed ones.
        ListView friends = (ListView) contactsTab(home).findViewById(R.id.lv_friend_list);
        assertEquals("I Ilsabet", rows(friends).get(2));
        // Back on the search: a name with a space and an '&' is searched as typed.
        type(add, R.id.set_search, "tom & jerry");
        awaitReplies();
        assertEquals("[Tom & Jerry]", rows(found).toString());
    }

    /**
     * Native graphics mode, so the Bitmap that qrPicture fills really holds its pixels and
     * compresses to a readable PNG.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanAPlayersQrCodeOpensTheirPage() throws Exception {
        Store.User me = user("Me"), quinn = user("Quinn");
        // The camera picture is a QR code of Quinn's rules text. The property is set only while
        // the scan screen opens and is cleared before asserting, because system properties are
        // shared by the whole JVM and would otherwise reach later tests.
        System.setProperty("pongladder.camera.image", qrPicture("qr-" + quinn.id, QRCodeUtils.getRulesQRCode(String.valueOf(quinn.id))).getPath());
        HomeActivity home = logInAs(me);
        contactsTab(home).findViewById(R.id.iv_right).performClick();
        AddNewUserActivity add = follow(home, AddNewUserActivity.class);
        add.findViewById(R.id.iv_right).performClick();
        QRCodeActivity scan = follow(add, QRCodeActivity.class);
        System.clearProperty("pongladder.camera.image");
        // A valid code makes the scan screen finish itself and open the player's page.
        assertTrue(scan.isFinishing());
        NearByPlayerDetailsActivity page = follow(scan, NearByPlayerDetailsActivity.class);
        waitFor(() -> texts(page.getWindow().getDecorView()).contains("Quinn"));
    }

    @Test
    public void followBackAFollowerRefreshAndUnblock() {
        Store.User me = user("Me"), carl = user("Carl"), dan = user("Dan"), eve = user("Eve");
        // Carl follows Me without being followed back, and Me has blocked Dan, so the followers
        // list and the blocked list get one entry each.
        follows(carl, me);
        blocks(me, dan);
        HomeActivity home = logInAs(me);
        ListView contacts = (ListView) contactsTab(home).findViewById(R.id.lv_friend_list);
        awaitReplies();
        clickRow(contacts, 0);
        FollowerAndBlockListActivity followers = follow(home, FollowerAndBlockListActivity.class);
        ListView list = (ListView) followers.findViewById(R.id.lv_followed_me);
        // This is an exact row text: Carl's button offers Follow because Me does not yet follow
        // him.
        waitFor(() -> rows(list).contains("Carl Follow"));
        row(list, 0).findViewById(R.id.tv_follower_btn_follow).performClick();
        waitFor(() -> rows(list).toString().contains("Carl Following"));
        assertTrue(server.store.follows(me, carl));

        // Eve follows Me in the store only after the list has loaded, so she can appear only
        // through the pull-to-refresh below.
        follows(eve, me);
        pull(list);
        waitFor(() -> rows(list).contains("Eve Follow"));

        // Row 1 opens the blocked list, where Dan's row offers Unblock.
        clickRow(contacts, 1);
        FollowerAndBlockListActivity blocked = follow(home, FollowerAndBlockListActivity.class);
        ListView blockedList = (ListView) blocked.findViewById(R.id.lv_followed_me);
        assertEquals("[Dan Unblock]", rows(blockedList).toString());
        row(blockedList, 0).findViewById(R.id.tv_blocked_user_btn_unblock).performClick();
        // Unblocking both empties the list and clears the block in the store.
        waitFor(() -> rows(blockedList).isEmpty());
        assertFalse(server.store.blocks(me, dan));
    }

    @Test
    public void playersPageFollowsChallengesBlocksAndMessages() {
        Store.User me = user("Me"), paula = user("Paula");
        // Stats the page must show: the rating as given, and the record as 6 wins / 10 games.
        paula.eloRates = 1623;
        paula.totalMatches = 10;
        paula.winMatches = 6;
        follows(me, paula);
        HomeActivity home = logInAs(me);
        ListView contacts = (ListView) contactsTab(home).findViewById(R.id.lv_friend_list);
        // Three rows: the two fixed rows and Paula.
        waitFor(() -> contacts.getAdapter().getCount() == 3);
        clickRow(contacts, 2);
        NearByPlayerDetailsActivity page = follow(home, NearByPlayerDetailsActivity.class);
        waitFor(() -> text(page, R.id.tv_add_or_delete_friend).equals("Unfollow"));
        settle(); // the page's friendship comes with its profile
        assertTrue(texts(page.getWindow().getDecorView()).containsAll(Arrays.asList("Paula", "1623", "6 wins / 10 games")));

        // Unfollowing asks for confirmation first. Confirming drops Paula from the store and from
        // the contacts list, leaving only the two fixed rows.
        page.findViewById(R.id.ll_add_or_delete_friend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel_follow_yes).performClick();
        waitFor(() -> text(page, R.id.tv_add_or_delete_friend).equals("Follow"));
        assertFalse(server.store.follows(me, paula));
        assertEquals(2, contacts.getAdapter().getCount());

        // The first tap sends a challenge. Once its reply has come, the second tap offers to
        // cancel it, and confirming sends the cancel, so exactly these two API calls are expected,
        // in this order.
        List<String> calls = recorded(() -> {
            page.findViewById(R.id.ll_we_play).performClick();
            awaitReplies();
            page.findViewById(R.id.ll_we_play).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel_yes).performClick();
            awaitReplies();
        });
        // Each recorded call is the path, a space and the JSON body. The send must carry Paula's
        // id as a string in user_id.
        assertTrue(calls.get(0), calls.get(0).matches("/api/v1/invitation/activity/pvp/send/ .*\"user_id\":\"" + paula.id + "\".*"));
        assertTrue(calls.get(1), calls.get(1).startsWith("/api/v1/invitation/activity/pvp/cancel {\"invitation_id\""));

        // Blocking goes through the page's popup menu and then a confirming dialog.
        page.findViewById(R.id.iv_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_block).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel_block_yes).performClick();
        waitFor(() -> server.store.blocks(me, paula));

        page.findViewById(R.id.ll_send_message).performClick();
        Intent chat;
        // Skips activities started earlier in the test until one carries a data URI, the chat
        // route, whose targetId must be Paula's id.
        do {
            chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (chat.getData() == null);
        assertEquals(String.valueOf(paula.id), chat.getData().getQueryParameter("targetId"));
        // Opening the chat also finishes the player page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void reportAPlayer() {
        Store.User me = user("Me"), rex = user("Rex");
        follows(me, rex);
        HomeActivity home = logInAs(me);
        ListView contacts = (ListView) contactsTab(home).findViewById(R.id.lv_friend_list);
        waitFor(() -> contacts.getAdapter().getCount() == 3);
        clickRow(contacts, 2);
        NearByPlayerDetailsActivity page = follow(home, NearByPlayerDetailsActivity.class);
        // The report entry is in the page's popup menu.
        page.findViewById(R.id.iv_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_report).performClick();
        ReportActivity report = follow(page, ReportActivity.class);
        ListView reasons = (ListView) report.findViewById(R.id.lv_report_list);
        waitFor(() -> reasons.getAdapter() != null);
        // Row 1 of the reasons is the one picked, and its text is sent as the complaint's content.
        assertEquals("Harassment or abuse", rows(reasons).get(1));
        clickRow(reasons, 1);
        // The comment is typed with a space on each side, and the store must receive it trimmed,
        // as Rude in chat.
        type(report, R.id.et_report_content, " Rude in chat ");
        report.findViewById(R.id.tv_right_title).performClick();
        waitFor(report::isFinishing);
        follow(report, ReportSuccessActivity.class);
        // The newest complaint is the last one in the store's list.
        Map<String, Object> c = server.store.complaints.get(server.store.complaints.size() - 1);
        assertEquals(Arrays.asList(me.id, rex.id, "Harassment or abuse", "Rude in chat"),
                Arrays.asList(c.get("reporter"), c.get("user_id"), c.get("content"), c.get("comment")));
    }

    @Test
    public void chooseAFriendAsOpponent() {
        Store.User me = user("Me"), olga = user("Olga"), nina = user("Nina");
        olga.eloRates = 1580;
        follows(me, olga);
        follows(nina, me);
        HomeActivity home = logInAs(me);
        // Waits for the contacts tab's three rows (the two fixed rows and Olga) before leaving
        // home.
        waitFor(() -> ((ListView) contactsTab(home).findViewById(R.id.lv_friend_list)).getAdapter().getCount() == 3);
        home.findViewById(R.id.fb_upload_score).performClick();
        QuickUploadScoreActivity upload = follow(home, QuickUploadScoreActivity.class);
        upload.findViewById(R.id.ll_opponent).performClick();
        ChoiceFriendActivity choice = follow(upload, ChoiceFriendActivity.class);
        ListView friends = (ListView) choice.findViewById(R.id.lv_friend_list);
        // Only Olga is offered: Me follows her, while Nina merely follows Me.
        assertEquals("[Olga]", rows(friends).toString());
        clickRow(friends, 0);
        assertTrue(choice.isFinishing());
        // Robolectric does not hand a finished activity's result back to its caller, so the
        // chooser's result code and intent are passed to the upload screen by hand.
        shadowOf(upload).receiveResult(choice.getIntent(), shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        // The opponent's rating, 1580, and name are filled in from the chosen friend.
        waitFor(() -> text(upload, R.id.tv_game_matches_other_score).equals("1580"));
        assertEquals("Olga", text(upload, R.id.tv_game_matches_other_name));
    }

    /** target/NAME.png: a picture of a QR code of this text, drawn as MyQRCodeActivity draws its code. */
    static File qrPicture(String name, String text) throws Exception {
        // Asks for 300 by 300. The matrix size is then read back rather than assumed, and each
        // cell becomes one pixel: black where set, white elsewhere.
        BitMatrix m = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // Written relative to the working directory, so the target directory must already exist
        // for the stream to open. The name keeps different tests' pictures apart.
        File f = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // PNG is lossless, so the quality of 100 changes nothing. Try-with-resources closes
            // the stream even if compress throws.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
