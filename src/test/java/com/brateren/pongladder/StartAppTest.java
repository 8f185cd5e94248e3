/*
 * Drives the app's entry path in Robolectric: the package's launch intent is resolved and started,
 * then a seeded user logs in and each bottom button of HomeActivity is clicked in turn. Each step
 * prints a screenshot name and the visible texts, so a run leaves a record of every screen it
 * passed through.
 */
package com.brateren.pongladder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.brateren.pongladder.activity.HomeActivity;
import com.brateren.pongladder.activity.account.LoginActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as the README's start command runs it: the launcher opens LoginActivity; a login
 * opens HomeActivity, whose five tabs each render.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends AppTestBase {

    @Test
    public void launcherShowsLogin() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher entry must resolve to LoginActivity itself, and that same intent is then
        // used to start it.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        Activity login = launch(LoginActivity.class, launch);
        System.out.println("LoginActivity: " + screenshot(login, "start-login") + " " + texts(login.getWindow().getDecorView()));
        assertNotNull(login.findViewById(R.id.tv_login));
    }

    @Test
    public void loginOpensHomeWithFiveTabs() throws Exception {
        server.store.addUser("start@example.com", "secret1", "Starter");
        HomeActivity home = logIn("start@example.com", "secret1", HomeActivity.class);
        ViewPager pager = (ViewPager) home.findViewById(R.id.main_viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        // The buttons are listed in page order, so clicking buttons[i] must land the pager on page
        // i.
        int[] buttons = {R.id.btn_we_play, R.id.btn_friends_circle, R.id.btn_chat_room, R.id.btn_chat_message, R.id.btn_myself};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pager's page change runs with the clock
            assertEquals(i, pager.getCurrentItem());
            System.out.println("HomeActivity tab " + i + ": " + screenshot(home, "start-home-" + i) + " "
                    + texts(home.getWindow().getDecorView()));
            // Pages sit side by side, so page i starts i widths in: with a 480-pixel pager, tab 3
            // would be at scrollX 1440. This catches a pager whose current item changed but whose
            // scroll never followed.
            assertEquals(i * pager.getWidth(), pager.getScrollX());
        }
        // The nickname given when the user was added must appear somewhere on the home screen once
        // all tabs have rendered.
        assertTrue(texts(home.getWindow().getDecorView()).contains("Starter"));
    }
}
