/*
 * Helpers shared by the contacts tests. Relations are written straight into the stub server's
 * store, and screens are read through rows built from each list's adapter. pull fakes a finger's
 * drag. recorded notes the API requests made while some actions run by adding an interceptor to
 * the app's OkHttp client and removing it afterwards.
 */
package com.brateren.pongladder.contacts;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.brateren.pongladder.AppTestBase;
import com.brateren.pongladder.activity.HomeActivity;
import com.brateren.pongladder.fragment.TabContactsFragment;
import com.brateren.pongladder.util.OkHttpUtil;
import com.squareup.okhttp.Interceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okio.Buffer;


import stubserver.Store;

/** Helpers for the contacts tests: relations in the server, the contacts tab, list rows. */
public abstract class ContactsTestBase extends AppTestBase {

    protected static Store.User user(String nick) {
        // The nanosecond clock makes each username unique, so tests can reuse nicks such as Me.
        // Every user gets the password that logInAs types.
        return server.store.addUser(nick.toLowerCase() + System.nanoTime() + "@example.com", "secret1", nick);
    }

    protected static void follows(Store.User from, Store.User to) {
        // Sets the friend flag on the store's edge from one user to the other, so follows(a, b)
        // means a follows b and says nothing about b following a.
        server.store.edge(from, to, true).friend = true;
    }

    protected static void blocks(Store.User from, Store.User to) {
        server.store.edge(from, to, true).blocked = true;
    }

    protected static HomeActivity logInAs(Store.User u) {
        return logIn(u.username, "secret1", HomeActivity.class);
    }

    /** The contacts tab's view, once its friend list has loaded. */
    protected static View contactsTab(HomeActivity home) {
        // Returns the view of the first TabContactsFragment found. The AssertionError fails the
        // test when the home screen holds none.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabContactsFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no contacts tab");
    }

    /** The texts of each row the list's adapter makes. */
    protected static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        // The adapter is checked for null on every pass, so a list that has none yet yields an
        // empty result. The count comes from the unwrapped adapter, which leaves header rows out.
        for (int i = 0; list.getAdapter() != null && i < adapter(list).getCount(); i++) {
            out.add(String.join(" ", texts(row(list, i))));
        }
        return out;
    }

    /** A new view of the adapter's row i (headers of pull lists not counted). */
    protected static View row(AdapterView<?> list, int i) {
        // A null convert view makes the adapter build a fresh row, so the texts read reflect the
        // current data.
        return adapter(list).getView(i, null, (ViewGroup) list);
    }

    private static ListAdapter adapter(AdapterView<?> list) {
        Object a = list.getAdapter();
        // Pull-to-refresh lists wrap their adapter with headers; unwrapping makes row numbers
        // start at the first data row.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : (ListAdapter) a;
    }

    protected static void clickRow(AdapterView<?> list, int position) {
        // Unlike row, this position is in the list's own adapter, so in a list with headers it
        // counts them.
        ListAdapter a = (ListAdapter) list.getAdapter();
        list.performItemClick(a.getView(position, null, list), position, a.getItemId(position));
    }

    /** Pulls the list down from its top, as a finger would, to refresh it. */
    protected static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        // Four events: down at y 10, moves to 300 and 700 in 50 ms steps, and up after 150 ms.
        // Math.min repeats the last y, 700, for the up event.
        int[] ys = {10, 300, 700};
        for (int i = 0; i <= ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, 50, ys[Math.min(i, ys.length - 1)], 0));
        }
    }

    /** The API requests the actions make, each noted as "path body" before it is sent on. */
    protected static List<String> recorded(Runnable actions) {
        // A copy-on-write list, since the interceptor may add to it from the client's network
        // threads.
        List<String> into = new CopyOnWriteArrayList<>();
        Interceptor recorder = chain -> {
            Buffer body = new Buffer();
            if (chain.request().body() != null) {
                // The body is copied into a buffer rather than consumed, so the request still goes
                // out with it.
                chain.request().body().writeTo(body);
            }
            String path = chain.request().httpUrl().encodedPath();
            // Only API paths are noted; any other request passes through unrecorded.
            if (path.startsWith("/api/")) {
                into.add(path + " " + body.readUtf8());
            }
            return chain.proceed(chain.request());
        };
        OkHttpUtil.getClient().interceptors().add(recorder);
        try {
            actions.run();
        } finally {
            // Removed in finally, so later requests are never recorded, even when the actions
            // throw.
            OkHttpUtil.getClient().interceptors().remove(recorder);
        }
        return into;
    }

    /** Waits until the screens have handled the replies to their requests. */
    protected static void awaitReplies() {
        settle();
    }
}
