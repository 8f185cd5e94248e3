/*
 * Base class for Robolectric tests that drive the app's real screens. Before each class the
 * server's address goes into a system property, and before each test the manifest's permissions
 * are granted. After each test, pending network work is drained and static singletons are reset by
 * reflection. Helpers call the server's API directly, launch and follow activities, log in through
 * the real login screen, type into and read views, and save screenshots; waitFor and settle pump
 * the main looper while answers arrive on other threads.
 */
package com.brateren.pongladder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brateren.pongladder.activity.account.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.Server;

/**
 * Runs the app in Robolectric against the stub server, started once in-process on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static, so one server serves every subclass and test class in the same JVM.
     */
    protected static Server server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            // Only the first test class starts it; later classes reuse the running server.
            server = new Server().start(0);
        }
        // Set again for every class, before any of its tests run.
        System.setProperty("pongladder.server", server.baseUrl());
    }

    /** The manifest's permissions come with the install, as its target SDK (below 23) has it. */
    @Before
    public void grantManifestPermissions() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Grants exactly the permissions the package info lists as requested, which
        // GET_PERMISSIONS makes it include.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** Process-wide singletons of the app and its libraries would otherwise outlive each test's App. */
    @After
    public void resetSingletons() throws Exception {
        // settle throws on timeout; the error is swallowed so the resets below still run.
        try {
            settle(); // answers still under way would otherwise reach the next test's main looper
        } catch (AssertionError | RuntimeException e) {
            // the test has failed already; its own error is the one to report
        }
        // Picasso.with hands back the current singleton, taken before the field is cleared so that
        // this instance can still be shut down.
        com.squareup.picasso.Picasso picasso = com.squareup.picasso.Picasso.with(RuntimeEnvironment.getApplication());
        setStatic(com.squareup.picasso.Picasso.class, "singleton", null);
        picasso.shutdown(); // its late deliveries would otherwise reach the next test's main looper
        // Each static is cleared by reflection so that none of this test's instances stays
        // reachable through it.
        setStatic(com.brateren.pongladder.app.WeplayContext.class, "weplayContext", null);
        setStatic(com.brateren.pongladder.listener.RongCloudEvent.class, "mRongCloudEvent", null);
        setStatic(com.brateren.pongladder.app.HTTPResponseUtil.class, "mInstance", null);
        setStatic(com.brateren.pongladder.app.MQLocationManager.class, "instance", null);
        setStatic(cn.jpush.android.api.JPushInterface.class, "sRegistrationId", ""); // the next App is a new install; this one's push poll stops
        // This test's screens stay resumed and would go on answering later messages and codes.
        clearStatic(io.rong.imkit.RongIMClientWrapper.class, "sWatchers");
        clearStatic(cn.smssdk.SMSSDK.class, "sHandlers");
    }

    /**
     * The field must hold a List; it is emptied in place, so the list object itself stays the
     * same.
     */
    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        ((List<?>) f.get(null)).clear();
    }

    /**
     * Reaches private static fields too; the null receiver in get and set means a static field.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The status and body of a call to the stub server's API. */
    protected static final class Reply {
        public final int code;
        public final String body;

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    /** Calls the stub server's API with the token (null: without one), as a device would. */
    protected static Reply callApi(String token, String method, String path, String body) {
        try {
            // The URL is the server's base, then /api/v1/, then the path as given.
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "/api/v1/" + path).openConnection();
            c.setRequestMethod(method);
            if (token != null) {
                c.setRequestProperty("Authorization", "Token " + token);
            }
            if (body != null) {
                // setDoOutput must be on before getOutputStream; the body is sent as UTF-8 bytes.
                c.setDoOutput(true);
                try (java.io.OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                }
            }
            int code = c.getResponseCode();
            // Only status 200 reads the input stream; every other status reads the error stream.
            try (java.io.InputStream in = code == 200 ? c.getInputStream() : c.getErrorStream()) {
                return new Reply(code, new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            }
        } catch (java.io.IOException e) {
            // IO failures become unchecked, so tests need no throws clause for API calls.
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is 20 seconds of wall time from the first check.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs whatever is posted to the main looper before each check, so callbacks posted
            // from network threads are handled.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // A short pause between polls gives the network threads time to make progress.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until no request is under way and their answers have been handled. */
    protected static void settle() {
        com.squareup.okhttp.Dispatcher d = com.brateren.pongladder.util.OkHttpUtil.getClient().getDispatcher();
        // Both running and queued counts must be 0, so a call queued but not yet started still
        // counts as under way.
        waitFor(() -> d.getRunningCallCount() == 0 && d.getQueuedCallCount() == 0);
        // One more idle after the calls end runs any callback they posted last.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, post-create, resume and visible; the
        // idle then runs what those steps posted.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** Starts the activity that the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Waits only when nothing has been started yet; a timeout is not thrown here, so the
        // message below reports what was started instead.
        if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
            try {
                waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            } catch (AssertionError e) {
                // reported below
            }
        }
        // getNextStartedActivity takes the intent off the queue, unlike peek, so each started
        // activity is followed only once.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null || !next.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        // The activity is built anew from the captured intent, so the extras the first screen put
        // in it arrive.
        return launch(expected, next);
    }

    /** Logs in through LoginActivity's own fields and button, and follows it to the screen it opens. */
    protected static <T extends Activity> T logIn(String account, String password, Class<T> expected) {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        switchToEmailIfNeeded(login, account);
        type(login, R.id.et_login_account, account);
        type(login, R.id.et_login_password, password);
        // By the time a user has typed, the start's country lookup has answered; Home picks its map by it.
        waitFor(() -> com.brateren.pongladder.util.PreferencesUtils.getString(login, "current_country_code") != null);
        login.findViewById(R.id.tv_login).performClick();
        // Stops waiting once either a next screen has been started or the login screen is closing;
        // follow then checks which screen it was.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || login.isFinishing());
        return follow(login, expected);
    }

    private static void switchToEmailIfNeeded(LoginActivity login, String account) {
        TextView code = (TextView) login.findViewById(R.id.tv_phone_code);
        // An account containing @ is treated as an email; a visible phone code view means the form
        // is in phone mode, so the switch is clicked once.
        if (account.contains("@") && code.getVisibility() == View.VISIBLE) {
            login.findViewById(R.id.tv_switch_phone_email).performClick();
        }
    }

    /**
     * Sets the text directly, without key events.
     */
    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Every visible text on the screen, top to bottom. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A view that is not VISIBLE is skipped together with all its children, so hidden and gone
        // subtrees add nothing.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; the order is depth-first by child index.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Where the view lies in its window. */
    protected static android.graphics.Rect inWindow(View v) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        // Left and top come from getLocationInWindow; right and bottom add the view's width and
        // height.
        return new android.graphics.Rect(xy[0], xy[1], xy[0] + v.getWidth(), xy[1] + v.getHeight());
    }

    /** Saves what the activity shows to target/NAME.png. */
    protected static File screenshot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        // A view not yet laid out has size 0, and createBitmap needs at least 1 by 1, so each side
        // is raised to 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must exist or
        // FileOutputStream throws.
        File file = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
