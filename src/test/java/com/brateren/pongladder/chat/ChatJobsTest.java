/*
 * Drives each chat feature end to end through the app's screens, against the stub server and the
 * IM client. Every test creates fresh users with user() and logs in through home(). It then
 * reaches chat screens by tapping views and following the intents the app starts. Messages from
 * other users come in through RongIMClientWrapper.deliver. The current IM user changes with
 * RongIM.connect on that user's token, so the order of the connect calls decides whose side the
 * later im() queries see. Results are checked on visible texts, on intents and on the client's own
 * stored state, with waitFor polling until asynchronous work has landed.
 */
package com.brateren.pongladder.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.AMapLocationActivity;
import com.brateren.pongladder.activity.HomeActivity;
import com.brateren.pongladder.activity.OtherSideProfileActivity;
import com.brateren.pongladder.activity.PhotoActivity;
import com.brateren.pongladder.activity.account.LoginActivity;
import com.brateren.pongladder.activity.chatroom.AddDiscussionMemberActivity;
import com.brateren.pongladder.activity.chatroom.AllMemberActivity;
import com.brateren.pongladder.activity.chatroom.ConversationActivity;
import com.brateren.pongladder.activity.chatroom.GroupDiscussionDetailActivity;
import com.brateren.pongladder.activity.chatroom.RemoveDiscussionMemberActivity;
import com.brateren.pongladder.activity.groupevents.EditGroupNameActivity;
import com.brateren.pongladder.model.DiscussionType;
import com.brateren.pongladder.util.PreferencesUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.tools.PhotoFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation.ConversationNotificationStatus;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdkstub.MapSurface;
import stubserver.Store;

/** The chat jobs, each run from the login screen through the app's own screens. */
public class ChatJobsTest extends ChatTestBase {
    /**
     * Bytes put into the stub store as image objects, so the photo and avatar loads in these tests
     * have a body to fetch.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /**
     * Reads a discussion's member ids through the IM client and blocks until the callback answers.
     * On error it substitutes a discussion with an empty member list, so callers get an empty list
     * rather than null.
     */
    private static List<String> members(String discussionId) {
        // One-element array, so the anonymous callback can hand its result back to this method.
        Discussion[] d = new Discussion[1];
        im().getDiscussion(discussionId, new RongIMClient.ResultCallback<Discussion>() {
            @Override
            public void onSuccess(Discussion discussion) {
                d[0] = discussion;
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                d[0] = new Discussion(discussionId, null, null, new ArrayList<String>());
            }
        });
        // The callbacks run asynchronously, so the slot is polled until either of them has filled
        // it.
        waitFor(() -> d[0] != null);
        return d[0].getMemberIdList();
    }

    /**
     * Answers for whichever user was connected last through RongIM.connect.
     */
    private static RongIMClientWrapper im() {
        return RongIM.getInstance().getRongIMClient();
    }

    /**
     * An incoming private message must raise the home badge to 1 above the Chat tab and show in
     * the conversation list. Opening that conversation must then hide the badge again.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes for the layout
    public void chatTabListsConversationsAndHomeBadgeFollowsUnread() {
        Store.User me = user("Mia"), bo = user("Bo");
        HomeActivity home = home(me, 0);
        RongIMClientWrapper.deliver(id(bo), ConversationType.PRIVATE, id(me), TextMessage.obtain("Ping?"));
        TextView badge = (TextView) home.findViewById(R.id.de_num);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        TextView chatTab = (TextView) home.findViewById(R.id.btn_chat_room);
        // Compares window coordinates: the badge's bottom may not reach below the point where the
        // Chat label's text begins, which is the tab's top plus its padding above the text.
        assertTrue(inWindow(badge).bottom <= inWindow(chatTab).top + chatTab.getTotalPaddingTop()); // above "Chat"

        home.findViewById(R.id.btn_chat_room).performClick();
        // The list fragment only exists once the tab has been clicked, so its view is looked up
        // after the click.
        View list = fragmentView(home, ConversationListFragment.class);
        // A list row is expected to join the title and the unread count, then a newline, then the
        // last message, e.g. Bo (1) followed by Ping?.
        waitFor(() -> texts(list).contains("Bo (1)\nPing?"));
        find(list, TextView.class, "Bo (1)\nPing?").performClick();
        ConversationActivity chat = conversation();
        assertTrue(texts(chat.getWindow().getDecorView()).contains("Ping?"));
        // The badge is expected to disappear once opening the conversation has cleared its one
        // unread message.
        waitFor(() -> badge.getVisibility() == View.GONE);
    }

    /**
     * One picked friend must lead to a private chat whose route carries that friend's id as
     * targetId. Two picked friends must lead to a discussion whose members are all three users.
     */
    @Test
    public void startChatWithOneFriendOrADiscussionWithTwo() {
        Store.User me = user("Mia"), bo = user("Bo"), cy = user("Cy");
        befriend(me, bo);
        befriend(me, cy);
        HomeActivity home = home(me, 2);
        // Picking exactly one friend must finish the picker straight away.
        assertTrue(pickFriends(home, "Bo").isFinishing());
        ConversationActivity chat = conversation();
        assertEquals("Bo", text(chat, R.id.tv_center_title));
        assertEquals(id(bo), chat.getIntent().getData().getQueryParameter("targetId"));

        Locale.setDefault(new Locale("tr", "TR")); // where "discussion" uppercases to "DİSCUSSİON"
        // The locale is changed before this pick, so the discussion route is built under it, and
        // its last path segment must still come out lower-case.
        pickFriends(home, "Bo", "Cy");
        ConversationActivity group = conversation();
        assertEquals("discussion", group.getIntent().getData().getLastPathSegment());
        // The title fills in asynchronously as the default name plus the member count, here three:
        // Mia, Bo and Cy.
        waitFor(() -> text(group, R.id.tv_center_title).equals("Group chat (3)"));
        // Compared as sets, because this test does not rely on the order in which the client
        // returns members.
        assertEquals(new HashSet<>(Arrays.asList(id(me), id(bo), id(cy))),
                new HashSet<>(members(group.getIntent().getData().getQueryParameter("targetId"))));
    }

    /**
     * Mia sends and Bo reads, then Cy creates a discussion that the stub server links to
     * group_activity content 77. The detail screen must report that type and id.
     */
    @Test
    public void talkInAPrivateChatAndInADiscussionTiedToAnEvent() {
        Store.User me = user("Mia"), bo = user("Bo"), cy = user("Cy");
        befriend(me, bo);
        HomeActivity home = home(me, 1);
        pickFriends(home, "Bo");
        ConversationActivity chat = conversation();
        send(chat, "Table 3 at six?");
        assertTrue(texts(chat.getWindow().getDecorView()).contains("Table 3 at six?"));
        // With Bo connected, im() answers from his side, where Mia's message is one unread item in
        // the private conversation keyed by her id.
        RongIM.connect(bo.rongToken, null);
        assertEquals(1, im().getUnreadCount(ConversationType.PRIVATE, id(me)));
        assertEquals("Table 3 at six?", im().getLatestMessages(ConversationType.PRIVATE, id(me), 1).get(0).getContent().toString());

        // Cy opens a discussion for his group activity with Mia and Bo, and writes in it.
        RongIM.connect(cy.rongToken, null);
        // Filled by onSuccess of the asynchronous create; it stays null until that runs.
        String[] discussion = new String[1];
        im().createDiscussion("Friday league", Arrays.asList(id(me), id(bo)), new RongIMClient.CreateDiscussionCallback() {
            @Override
            public void onSuccess(String id) {
                discussion[0] = id;
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
        waitFor(() -> discussion[0] != null);
        // The store is shared with the stub server, so writes to it hold its lock. This entry ties
        // the new discussion id to its group-activity content.
        synchronized (server.store) {
            Store.Discussion d = new Store.Discussion();
            d.contentType = "group_activity";
            d.contentId = "77";
            server.store.discussions.put(discussion[0], d);
        }
        RongIMClientWrapper.deliver(id(cy), ConversationType.DISCUSSION, discussion[0], TextMessage.obtain("Bring balls"));
        // Mia is connected again only after Cy's message is delivered, so the rest of the test
        // runs as her.
        RongIM.connect(me.rongToken, null);

        home.findViewById(R.id.btn_chat_room).performClick();
        View list = fragmentView(home, ConversationListFragment.class);
        waitFor(() -> texts(list).contains("Friday league (1)\nBring balls"));
        find(list, TextView.class, "Friday league (1)\nBring balls").performClick();
        ConversationActivity group = conversation();
        // Three members: Cy, who created the discussion, plus Mia and Bo.
        waitFor(() -> text(group, R.id.tv_center_title).equals("Friday league (3)"));
        // Waits for outstanding HTTP calls and their handling to finish before the details button
        // is tapped.
        settle();
        group.findViewById(R.id.iv_right).performClick();
        GroupDiscussionDetailActivity details = follow(group, GroupDiscussionDetailActivity.class);
        // The detail screen receives the discussion type as a serializable extra keyed by the
        // class name. Its id must be the content id stored above.
        DiscussionType type = (DiscussionType) details.getIntent().getSerializableExtra(DiscussionType.class.getName());
        assertEquals(DiscussionType.GROUP_ACTIVITY_DISCUSSION, type);
        assertEquals("77", type.getId());
    }

    /**
     * Sends a picked location and reopens it for display only. Then it opens an incoming image,
     * saves it from the viewer and expects exactly one file in the download folder.
     */
    @Test
    public void sendALocationAndOpenLocationAndImageMessages() throws Exception {
        Store.User me = user("Mia"), bo = user("Bo");
        befriend(me, bo);
        HomeActivity home = home(me, 1);
        pickFriends(home, "Bo");
        ConversationActivity chat = conversation();
        find(chat.getWindow().getDecorView(), Button.class, "Location").performClick();
        AMapLocationActivity pick = follow(chat, AMapLocationActivity.class);
        // The place title becomes visible only once the picker has a place to offer, and that text
        // is what gets sent.
        waitFor(() -> pick.findViewById(android.R.id.title).getVisibility() == View.VISIBLE);
        String place = text(pick, android.R.id.title);
        pick.findViewById(R.id.tv_right_title).performClick();
        // The sent location must show in the chat as text that contains the place name.
        waitFor(() -> texts(chat.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(place)));
        List<Message> sent = im().getLatestMessages(ConversationType.PRIVATE, id(bo), 1);
        LocationMessage location = (LocationMessage) sent.get(0).getContent();
        assertEquals(place, location.getPoi());

        // The bubble is found by the location message's toString text, matched exactly.
        find(chat.getWindow().getDecorView(), TextView.class, location.toString()).performClick();
        AMapLocationActivity shown = follow(chat, AMapLocationActivity.class);
        // The map opened for display must center on the message's latitude, to within 1e-6.
        assertEquals(location.getLat(), ((MapSurface) shown.findViewById(android.R.id.widget_frame)).getCameraLatitude(), 1e-6);
        assertEquals(View.GONE, shown.findViewById(R.id.tv_right_title).getVisibility()); // no OK when only showing

        synchronized (server.store) {
            // The key is the path part of the photo URI below, so the stub server has the image
            // when the viewer asks for it.
            server.store.objects.put("/chat/court.png", PNG);
        }
        Uri photo = Uri.parse("http://oss-bucket.example/chat/court.png");
        RongIMClientWrapper.deliver(id(bo), ConversationType.PRIVATE, id(me), ImageMessage.obtain(photo, photo));
        // Image messages show as [Image] followed by their URI.
        waitFor(() -> find(chat.getWindow().getDecorView(), TextView.class, "[Image] " + photo) != null);
        find(chat.getWindow().getDecorView(), TextView.class, "[Image] " + photo).performClick();
        PhotoActivity viewer = follow(chat, PhotoActivity.class);
        // The save tap is repeated on every poll until the Saved toast appears, so a tap made
        // before the image is ready does not fail the test.
        waitFor(() -> {
            viewer.findViewById(R.id.tv_right_title).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // Picasso batches its answers
            return "Saved".equals(ShadowToast.getTextOfLatestToast());
        });
        assertTrue(find(fragmentView(viewer, PhotoFragment.class), ImageView.class, null).getDrawable() != null);
        // The saved file is expected in this sub-path of the app's external pictures directory.
        File saved = new File(viewer.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "PongLadder/Picture/Download");
        assertEquals(1, saved.list().length);
    }

    /**
     * Walks the discussion detail screen: the member grid, the full list, adding Di, removing Bo,
     * renaming, muting and leaving. Each step is checked against the IM client's member list or
     * conversation state.
     */
    @Test
    public void discussionDetailsMembersRenameMuteAndQuit() {
        Store.User me = user("Mia"), bo = user("Bo"), cy = user("Cy"), di = user("Di");
        befriend(me, bo);
        befriend(me, cy);
        befriend(me, di);
        HomeActivity home = home(me, 3);
        pickFriends(home, "Bo", "Cy");
        ConversationActivity chat = conversation();
        String discussionId = chat.getIntent().getData().getQueryParameter("targetId");
        chat.findViewById(R.id.iv_right).performClick();
        GroupDiscussionDetailActivity details = follow(chat, GroupDiscussionDetailActivity.class);
        GridView grid = (GridView) details.findViewById(R.id.gvfsv_discussion_members);
        waitFor(() -> texts(grid).containsAll(Arrays.asList("Mia", "Bo", "Cy")));
        assertEquals(5, grid.getAdapter().getCount()); // three members, "+" and "-"
        assertEquals("All members (3)", text(details, R.id.tv_all_members));

        details.findViewById(R.id.rl_all_members).performClick();
        AllMemberActivity all = follow(details, AllMemberActivity.class);
        waitFor(() -> texts(all.findViewById(R.id.lv_all_member)).containsAll(Arrays.asList("Mia", "Bo", "Cy")));

        // Position 3 is the + tile, right after the three members.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        AddDiscussionMemberActivity add = follow(details, AddDiscussionMemberActivity.class);
        ListView friends = (ListView) add.findViewById(R.id.lv_friend_list);
        // Di is the only friend not already in the discussion, so the picker holds exactly one
        // row.
        waitFor(() -> friends.getChildCount() == 1);
        friends.performItemClick(friends.getChildAt(0), 0, 0);
        add.findViewById(R.id.tv_right_title).performClick();
        waitFor(() -> text(details, R.id.tv_all_members).equals("All members (4)"));
        assertTrue(members(discussionId).contains(id(di)));

        // With four members, the - tile has moved to position 5.
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        RemoveDiscussionMemberActivity remove = follow(details, RemoveDiscussionMemberActivity.class);
        ListView list = (ListView) remove.findViewById(R.id.lv_remove_discussion_member_list);
        waitFor(() -> texts(list).contains("Bo"));
        // The title button is tapped before the trash icon; the test relies on this order for the
        // trash tap to remove Bo.
        remove.findViewById(R.id.tv_right_title).performClick();
        list.getChildAt(texts(list).indexOf("Bo")).findViewById(R.id.iv_red_trash).performClick();
        waitFor(() -> text(details, R.id.tv_all_members).equals("All members (3)"));
        // Compared as a list, so the remaining members must keep their order, with Di last.
        assertEquals(Arrays.asList(id(me), id(cy), id(di)), members(discussionId));

        details.findViewById(R.id.rl_group_name).performClick();
        EditGroupNameActivity rename = follow(details, EditGroupNameActivity.class);
        type(rename, R.id.et_info_input, "Doubles");
        rename.findViewById(R.id.tv_right_title).performClick();
        waitFor(rename::isFinishing);
        // Robolectric does not deliver activity results by itself, so the rename's result code and
        // intent are handed back to details by hand.
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent,
                shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertEquals("Doubles", text(details, R.id.tv_group_name));
        // The chat title must follow the new name and still carry the member count.
        waitFor(() -> text(chat, R.id.tv_center_title).equals("Doubles (3)"));

        details.findViewById(R.id.tb_mute_notification).performClick();
        // Muting must add a drawable on the right of the chat title; index 2 of
        // getCompoundDrawables is the right side, in the order left, top, right, bottom.
        waitFor(() -> chat.<TextView>findViewById(R.id.tv_center_title).getCompoundDrawables()[2] != null);
        assertEquals(ConversationNotificationStatus.DO_NOT_DISTURB,
                im().getConversation(ConversationType.DISCUSSION, discussionId).getNotificationStatus());

        details.findViewById(R.id.tv_delete_and_leave).performClick();
        // Confirms quitting in the dialog; leaving must end on the home screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_quit).performClick();
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        follow(details, HomeActivity.class);
        assertFalse(members(discussionId).contains(id(me)));
    }

    /**
     * Sender names and avatars must load from profiles, and tapping a head must open that user's
     * profile. A kick by another client must show a dialog, log out and clear the stored auth
     * token.
     */
    @Test
    public void namesAndAvatarsComeFromProfilesAndAKickLogsOut() {
        Store.User me = user("Mia"), cy = user("Cy");
        befriend(me, cy);
        synchronized (server.store) {
            cy.avatar = "cy.png";
            server.store.objects.put("/cy.png", PNG);
        }
        HomeActivity home = home(me, 1);
        pickFriends(home, "Cy");
        ConversationActivity chat = conversation();
        RongIMClientWrapper.deliver(id(cy), ConversationType.PRIVATE, id(me), TextMessage.obtain("Rematch?"));
        send(chat, "Sure");
        View messages = fragmentView(chat, ConversationFragment.class);
        // The first four texts must be each message's sender name followed by its body, Cy's
        // message first, then Mia's.
        waitFor(() -> texts(messages).subList(0, 4).equals(Arrays.asList("Cy", "Rematch?", "Mia", "Sure")));
        // The name's parent view holds the avatar as its first child, and that child is checked
        // for a drawable below.
        ViewGroup cyHead = (ViewGroup) find(messages, TextView.class, "Cy").getParent();
        ViewGroup miaHead = (ViewGroup) find(messages, TextView.class, "Mia").getParent(); // Mia has the default avatar
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // Picasso batches its answers
            return ((ImageView) cyHead.getChildAt(0)).getDrawable() != null
                    && ((ImageView) miaHead.getChildAt(0)).getDrawable() != null;
        });
        cyHead.performClick();
        OtherSideProfileActivity profile = follow(chat, OtherSideProfileActivity.class);
        assertEquals(id(cy), profile.getIntent().getStringExtra("user_id"));
        settle();

        // Simulates the IM server reporting that the same account has signed in on another client.
        RongIMClientWrapper.kickedByOtherClient();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Your account signed in on another device"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_action).performClick();
        // The dialog's action must lead to the login screen.
        follow(profile, LoginActivity.class);
        assertTrue(TextUtils.isEmpty(PreferencesUtils.getString(profile, "auth_token")));
    }
}
