/*
 * Helpers the chat tests build on. They create users in the stub server's store and log in,
 * waiting until the IM connection and the local friend list are both ready. They also follow the
 * conversation route the app starts, walk the create-chat flow, and search view trees for
 * fragments and texts. Several helpers end with waitFor(() -> true) so that work queued by a tap
 * has run before the caller asserts. Writes to the stub store hold server.store's lock because the
 * server shares it.
 */
package com.brateren.pongladder.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brateren.pongladder.AppTestBase;
import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.HomeActivity;
import com.brateren.pongladder.activity.chatroom.ConversationActivity;
import com.brateren.pongladder.activity.chatroom.CreateChatRoomActivity;
import com.brateren.pongladder.database.FriendShipsDao;
import com.brateren.pongladder.fragment.TabChatRoomFragment;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.util.OkHttpUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;

import org.robolectric.RuntimeEnvironment;

import stubserver.Store;

/** Chat users, logging in until the IM is connected, and finding the IM screens' own views. */
public abstract class ChatTestBase extends AppTestBase {
    /**
     * Counter that, together with System.nanoTime, keeps every generated username distinct within
     * a run.
     */
    private static int sCount;

    /**
     * Each call makes a new account with the password that home() logs in with, so two calls with
     * the same nickname still give distinct users.
     */
    protected static Store.User user(String nickName) {
        return server.store.addUser("chat" + (++sCount) + System.nanoTime() + "@example.com", "secret1", nickName);
    }

    /**
     * Writes both directed edges, a to b and b to a, so each user sees the other as a friend.
     */
    protected static void befriend(Store.User a, Store.User b) {
        synchronized (server.store) {
            server.store.edge(a, b, true).friend = true;
            server.store.edge(b, a, true).friend = true;
        }
    }

    /** Logs in, waits for the IM connection and for the friend list to reach the local DB. */
    protected static HomeActivity home(Store.User u, int friends) {
        HomeActivity home = logIn(u.username, "secret1", HomeActivity.class);
        FriendShipsDao dao = new FriendShipsDao(RuntimeEnvironment.getApplication());
        // The friend count is a lower bound: with 0 the wait ends on the connection alone, with 2
        // it also needs at least two rows for the user in the local DB.
        waitFor(() -> RongIM.getInstance().getRongIMClient().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED
                && dao.searchAll(String.valueOf(u.id)).size() >= friends);
        return home;
    }

    protected static String id(Store.User u) {
        return String.valueOf(u.id);
    }

    /** Opens the rong:// conversation route the activity started last, as the system resolves it. */
    protected static ConversationActivity conversation() {
        // Takes the next queued started intent from the application, so each call consumes one
        // start.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("rong", next.getData().getScheme());
        // Resolved through the package manager, so the check also covers the manifest routing the
        // rong URI to ConversationActivity.
        assertEquals(ConversationActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);
        ConversationActivity c = launch(ConversationActivity.class, next);
        waitFor(() -> true);
        return c;
    }

    /** Chat tab, "+", New chat room: picks the named friends and taps Done. */
    protected static CreateChatRoomActivity pickFriends(HomeActivity home, String... names) {
        home.findViewById(R.id.btn_chat_room).performClick();
        fragmentView(home, TabChatRoomFragment.class).findViewById(R.id.iv_right).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.tv_create_chat_room).performClick();
        CreateChatRoomActivity create = follow(home, CreateChatRoomActivity.class);
        ListView friends = (ListView) create.findViewById(R.id.lv_friend_list);
        // Waits until every adapter row has a child view, because the clicks below use
        // getChildAt(i) with the adapter's index.
        waitFor(() -> friends.getAdapter() != null && friends.getChildCount() == friends.getAdapter().getCount());
        for (String name : names) {
            // Every row whose nickname matches is clicked, and names with no row are skipped
            // silently. With no names, Done is tapped on an empty selection.
            for (int i = 0; i < friends.getAdapter().getCount(); i++) {
                if (((UserProfile) friends.getAdapter().getItem(i)).getNickName().equals(name)) {
                    friends.performItemClick(friends.getChildAt(i), i, i);
                }
            }
        }
        create.findViewById(R.id.tv_right_title).performClick();
        waitFor(() -> true);
        return create;
    }

    protected static View fragmentView(FragmentActivity a, Class<? extends Fragment> type) {
        // Throws instead of returning null, so a missing fragment fails with its class name.
        View v = fragmentView(a.getSupportFragmentManager(), type);
        if (v == null) {
            throw new AssertionError("no " + type.getSimpleName());
        }
        return v;
    }

    private static View fragmentView(FragmentManager fm, Class<? extends Fragment> type) {
        // A null fragment list is treated as empty.
        for (Fragment f : fm.getFragments() != null ? fm.getFragments() : new ArrayList<Fragment>()) {
            // Depth first: null entries are skipped, and a fragment of another type has its child
            // fragments searched in turn.
            View v = f == null ? null : type.isInstance(f) ? f.getView() : fragmentView(f.getChildFragmentManager(), type);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The first view of the type under root whose text is text (any text when null). */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, Class<T> type, String text) {
        // Matching on text casts to TextView, so a non-null text only suits TextView types such as
        // Button or EditText.
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().equals(text))) {
            return (T) root;
        }
        // Children are searched in order, depth first, so the first match in layout order wins.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until no request is out and its answer has been handled. */
    protected static void settle() {
        // Polls the shared HTTP client's dispatcher until no call is running; the second wait lets
        // callbacks queued by the finished calls run.
        waitFor(() -> OkHttpUtil.getClient().getDispatcher().getRunningCallCount() == 0);
        waitFor(() -> true);
    }

    /** Types and sends a text through the conversation screen's input bar. */
    protected static void send(Activity a, String text) {
        View root = a.getWindow().getDecorView();
        // The first EditText under the root and the button labelled Send are taken to be the input
        // bar's.
        find(root, EditText.class, null).setText(text);
        find(root, Button.class, "Send").performClick();
        waitFor(() -> true);
    }
}
