/*
 * Runs the home screen and own-profile jobs as a user would: it logs in from LoginActivity, then
 * clicks, swipes, types and reads the views, with native graphics so that screenshots, text layout
 * and pixels are real. Matches and events are put in through the stub server first, and results
 * are checked both on screen and in the stub store's user records. Screenshots are written out
 * with their paths printed, and the QR test decodes one of them to read the code back.
 */
package com.brateren.pongladder.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.HomeActivity;
import com.brateren.pongladder.activity.account.LoginActivity;
import com.brateren.pongladder.activity.profile.EditNickNameActivity;
import com.brateren.pongladder.activity.profile.EditProfileActivity;
import com.brateren.pongladder.activity.profile.HistoryRecordActivity;
import com.brateren.pongladder.activity.profile.MyQRCodeActivity;
import com.brateren.pongladder.photo.BitmapUtils;
import com.brateren.pongladder.util.QRCodeUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.time.Duration;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.joda.time.LocalDate;
import org.joda.time.Years;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** One test per job of the home screen and the own profile, each run from LoginActivity as a user would. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeProfileTest extends ProfileTestBase {

    @Test
    public void homeTabsBadgeAndBackTwice() throws Exception {
        Store.User me = server.store.addUser("home@example.com", "secret1", "Homer");
        Store.User other = server.store.addUser("home2@example.com", "secret1", "Otto");
        HomeActivity home = logIn("home@example.com", "secret1", HomeActivity.class);
        ViewPager pager = (ViewPager) home.findViewById(R.id.main_viewpager);
        home.findViewById(R.id.btn_myself).performClick();
        settle(pager);
        // Page 4 is the own profile; its button is disabled while that page shows.
        assertEquals(4, pager.getCurrentItem());
        assertFalse(home.findViewById(R.id.btn_myself).isEnabled());
        swipeToPrevious(pager);
        // Swiping back to page 3 moves the disabled state to the chat button and enables the
        // profile button again.
        assertEquals(3, pager.getCurrentItem());
        assertFalse(home.findViewById(R.id.btn_chat_message).isEnabled());
        assertTrue(home.findViewById(R.id.btn_myself).isEnabled());

        TextView badge = (TextView) home.findViewById(R.id.de_num);
        assertEquals(View.GONE, badge.getVisibility());
        // Messages arrive one at a time from another user; the badge must show the exact count at
        // 1 and at 99.
        for (int i = 1; i <= 100; i++) {
            RongIMClientWrapper.deliver(String.valueOf(other.id), Conversation.ConversationType.PRIVATE,
                    String.valueOf(me.id), TextMessage.obtain("hi " + i));
            if (i == 1 || i == 99) {
                waitFor(() -> badge.getVisibility() == View.VISIBLE);
                assertEquals(String.valueOf(i), badge.getText().toString());
            }
        }
        // At 100 unread messages the badge shows the no_read_message string instead of a number.
        waitFor(() -> badge.getText().toString().equals(home.getString(R.string.no_read_message)));

        // The first back press only shows the exit toast and leaves the activity running; a second
        // press finishes it.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(home.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void myProfileShowsEloRecordAndSchedule() throws Exception {
        Store.User me = server.store.addUser("view@example.com", "secret1", "Vera");
        // One 11:7 win against a fresh user gives 1516, a +16 rate and 1 win in 1 game, all
        // expected on the tab.
        play(me, server.store.addUser("view2@example.com", "secret1", "Vic"), 11, 7);
        // The event is posted with an expected status of 200 and a start well ahead, so it shows
        // on the schedule in the tab.
        api(me, "POST", "activity/new", "{\"activity_type\":2,\"name\":\"Friday ladder\",\"country\":\"CN\","
                + "\"city\":\"Shanghai\",\"address\":\"Hall\",\"address1\":\"\",\"description\":\"\",\"start_at\":"
                + "\"2099-05-01 10:00:00+00\",\"until\":\"2099-05-01 12:00:00+00\",\"lt\":31.2,\"lg\":121.4,"
                + "\"score_from\":600,\"score_to\":5000,\"max_members\":8}", 200);
        HomeActivity home = logIn("view@example.com", "secret1", HomeActivity.class);
        View tab = myTab(home, "Friday ladder");
        System.out.println("Me tab: " + screenshot(home, "home-my-profile") + " " + texts(tab));
        // The profile must open scrolled to the top.
        assertEquals(0, tab.findViewById(R.id.xsv_my_profile).getScrollY());
        assertTrue(texts(tab).containsAll(Arrays.asList("Vera", "ID: " + me.id, "1516", "1 wins / 1 games",
                "Win rate +16", "Hall")));
    }

    @Test
    public void editProfileNickGenderBirthdayAndAvatar() throws Exception {
        Store.User me = server.store.addUser("edit@example.com", "secret1", "Eddie");
        HomeActivity home = logIn("edit@example.com", "secret1", HomeActivity.class);
        View tab = myTab(home, "Eddie");
        tab.findViewById(R.id.tv_right_title).performClick();
        EditProfileActivity edit = follow(home, EditProfileActivity.class);

        edit.findViewById(R.id.ll_username_container).performClick();
        // The request intent is read first so it can later be given back together with the
        // nickname screen's result.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        EditNickNameActivity nick = follow(edit, EditNickNameActivity.class);
        type(nick, R.id.et_info_input, "Eddie E");
        nick.findViewById(R.id.tv_right_title).performClick();
        assertTrue(nick.isFinishing());
        shadowOf(edit).receiveResult(asked, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());

        // One click on the gender row switches it; the checks below read it as Female on screen
        // and false in the store.
        edit.findViewById(R.id.ll_gender_container).performClick();
        edit.findViewById(R.id.ll_age_container).performClick();
        waitFor(() -> edit.getSupportFragmentManager().findFragmentByTag("datepicker") != null);
        AlertDialog picker = (AlertDialog) ((DialogFragment) edit.getSupportFragmentManager()
                .findFragmentByTag("datepicker")).getDialog();
        // DatePicker months start at 0, so month 2 is March, which is why the stored value has
        // month 03.
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(1990, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        File photo = new File("target/home-picked.png");
        // A solid red 64x64 PNG lets the avatar be recognized later from a single pixel.
        Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The property names the file the album pick should return.
        System.setProperty("pongladder.gallery.image", photo.getAbsolutePath());
        edit.findViewById(R.id.ll_head_icon_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_from_album).performClick();
        waitFor(() -> true);
        // The expected age is computed from the birthday to today, so the check holds on any day
        // the test runs.
        assertEquals(Arrays.asList("Eddie E", "Female", String.valueOf(Years.yearsBetween(
                new LocalDate(1990, 3, 7), new LocalDate()).getYears())),
                Arrays.asList(text(edit, R.id.tv_username), text(edit, R.id.tv_gender), text(edit, R.id.tv_age)));
        edit.findViewById(R.id.tv_right_title).performClick();
        waitFor(edit::isFinishing);
        // The avatar is named after the user id with a .png ending and is uploaded to the object
        // store under that name with a leading slash.
        assertEquals(Arrays.asList("Eddie E", false, "1990-03-07", me.id + ".png"),
                Arrays.asList(me.nickName, me.gender, me.dateOfBirth, me.avatar));
        assertTrue(server.store.objects.containsKey("/" + me.id + ".png"));
        waitFor(() -> texts(tab).contains("Eddie E"));

        // On a device without the local copy, the avatar comes from the object store through Picasso.
        deleteAll(new File(BitmapUtils.getSDPath(home, Environment.DIRECTORY_PICTURES)));
        // A fresh login from LoginActivity builds a new Home screen that must load the profile
        // again.
        HomeActivity again = follow(launch(LoginActivity.class, new Intent()), HomeActivity.class);
        View tab2 = myTab(again, "Eddie E");
        ImageView avatar = (ImageView) tab2.findViewById(R.id.user_info_head).findViewById(R.id.riv_head_icon);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // Picasso batches its answers
            // The pixel at (8,8) must be red, which shows the bitmap came from the uploaded file.
            return avatar.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(8, 8) == Color.RED;
        });
        System.out.println("Me tab after edit: " + screenshot(again, "home-profile-edited") + " " + texts(tab2));
    }

    @Test
    public void myQrCodeDecodesToMyId() throws Exception {
        Store.User me = server.store.addUser("qr@example.com", "secret1", "Quinn");
        HomeActivity home = logIn("qr@example.com", "secret1", HomeActivity.class);
        myTab(home, "Quinn").findViewById(R.id.tv_user_info_qr_code).performClick();
        MyQRCodeActivity qr = follow(home, MyQRCodeActivity.class);
        // The decode reads the saved screenshot, so the check covers what is actually drawn.
        File shot = screenshot(qr, "home-my-qr-code");
        System.out.println("MyQRCodeActivity: " + shot + " " + texts(qr.getWindow().getDecorView()));
        Bitmap screen = BitmapFactory.decodeStream(new FileInputStream(shot));
        int[] pixels = new int[screen.getWidth() * screen.getHeight()];
        screen.getPixels(pixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
        // TRY_HARDER makes ZXing search more thoroughly, since the code is only one part of a
        // whole screen.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(
                screen.getWidth(), screen.getHeight(), pixels))), Collections.singletonMap(DecodeHintType.TRY_HARDER, true))
                .getText();
        // The raw QR text goes through getUnRulesQRCode before it is compared with the user id.
        assertEquals(String.valueOf(me.id), QRCodeUtils.getUnRulesQRCode(text));
        android.graphics.Rect code = inWindow(qr.findViewById(R.id.my_qr_code_image_view));
        Bitmap icon = BitmapFactory.decodeResource(qr.getResources(), R.mipmap.icon_app);
        // The center pixel of the code image must match the center of the app icon, so the icon is
        // drawn over the middle of the code.
        assertEquals(icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2), screen.getPixel(code.centerX(), code.centerY()));
        // A new user shows 1500.
        assertEquals(Arrays.asList("Quinn", "1500"), Arrays.asList(text(qr, R.id.tv_my_nick_name), text(qr, R.id.tv_my_score)));
    }

    @Test
    public void historyRecordShowsPastMatches() throws Exception {
        Store.User me = server.store.addUser("hist@example.com", "secret1", "Hana");
        Store.User rival = server.store.addUser("hist2@example.com", "secret1", "Bartholomew");
        // Three matches: a win 11:7, a loss 9:11 and a win 11:3, giving 2 wins in 3 games.
        play(me, rival, 11, 7);
        play(rival, me, 11, 9);
        play(me, rival, 11, 3);
        HomeActivity home = logIn("hist@example.com", "secret1", HomeActivity.class);
        myTab(home, "2 wins / 3 games").findViewById(R.id.ll_history_record).performClick();
        HistoryRecordActivity history = follow(home, HistoryRecordActivity.class);
        waitFor(() -> text(history, R.id.tv_total).equals("3"));
        assertEquals("2", text(history, R.id.tv_win));
        ListView list = (ListView) history.findViewById(R.id.lv_history_recode);
        assertEquals(3, list.getAdapter().getCount());
        System.out.println("HistoryRecordActivity: " + screenshot(history, "home-history") + " "
                + texts(history.getWindow().getDecorView()));
        // The newest match comes first; a row's fourth text is the score, given from the user's
        // side, so the loss reads 9:11.
        assertEquals("11:3", texts(list.getAdapter().getView(0, null, list)).get(3));
        assertEquals("9:11", texts(list.getAdapter().getView(1, null, list)).get(3));
        // The long rival nickname and the address must each still fit on one line.
        for (int id : new int[] {R.id.tv_game_other_name, R.id.tv_game_address}) {
            assertEquals(1, ((TextView) list.getChildAt(0).findViewById(id)).getLineCount());
        }
    }

    @Test
    public void feedbackOpensAndVersionLine() throws Exception {
        server.store.addUser("feed@example.com", "secret1", "Fay");
        HomeActivity home = logIn("feed@example.com", "secret1", HomeActivity.class);
        myTab(home, "Fay").findViewById(R.id.tv_right_title).performClick();
        EditProfileActivity edit = follow(home, EditProfileActivity.class);
        assertEquals("PongLadder 1.0", text(edit, R.id.tv_app_version_name));
        edit.findViewById(R.id.ll_feedback_container).performClick();
        // Feedback only answers with a toast.
        assertEquals("Feedback is not available in this build", ShadowToast.getTextOfLatestToast());
    }

    /** Drags the pager from left to right over most of its width with the finger. */
    private static void swipeToPrevious(ViewPager pager) {
        // All events share one down time t and are spaced 20 ms apart, so the pager sees a steady
        // drag.
        long t = SystemClock.uptimeMillis();
        float w = pager.getWidth(), y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.1f, y, 0));
        for (int i = 1; i <= 10; i++) {
            // x starts at 10% of the width and moves 8% per step: step 1 is at 18% and step 10 at
            // 90%, where the finger lifts.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.1f + 0.08f * i), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, w * 0.9f, y, 0));
        settle(pager);
    }

    private static void deleteAll(File f) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion there.
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            // Children are deleted first because a folder must be empty before delete can remove
            // it; a failed delete is ignored.
            deleteAll(children[i]);
        }
        f.delete();
    }
}
