/*
 * Checks the rules behind the chat jobs. Empty input must be refused, a removed member must not be
 * able to write, and the home badge must count only private chats and cap its number. The stub
 * server's discussion API must answer as expected. The tests use ChatTestBase's helpers and switch
 * the acting IM user with RongIM.connect, so the last connect decides who acts.
 */
package com.brateren.pongladder.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.HomeActivity;
import com.brateren.pongladder.activity.chatroom.ConversationActivity;
import com.brateren.pongladder.activity.chatroom.CreateChatRoomActivity;
import com.brateren.pongladder.activity.chatroom.GroupDiscussionDetailActivity;
import com.brateren.pongladder.activity.groupevents.EditGroupNameActivity;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.message.TextMessage;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** The rules and error paths the chat jobs rest on. */
public class ChatRulesTest extends ChatTestBase {

    /**
     * Tapping Done with nobody picked must show a toast and keep the picker open. An empty group
     * name is refused the same way, so the discussion keeps its default title.
     */
    @Test
    public void choosingNobodyOrAnEmptyGroupNameIsRefused() {
        Store.User me = user("Mia"), bo = user("Bo"), cy = user("Cy");
        befriend(me, bo);
        befriend(me, cy);
        HomeActivity home = home(me, 2);
        CreateChatRoomActivity create = pickFriends(home);
        assertEquals("Choose at least one friend", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());

        pickFriends(home, "Bo", "Cy");
        ConversationActivity chat = conversation();
        chat.findViewById(R.id.iv_right).performClick();
        GroupDiscussionDetailActivity details = follow(chat, GroupDiscussionDetailActivity.class);
        details.findViewById(R.id.rl_group_name).performClick();
        EditGroupNameActivity rename = follow(details, EditGroupNameActivity.class);
        type(rename, R.id.et_info_input, "");
        rename.findViewById(R.id.tv_right_title).performClick();
        // An always-true condition only lets queued work run once, so the toast from the tap
        // exists before it is read.
        waitFor(() -> true);
        assertEquals("The name must not be empty", ShadowToast.getTextOfLatestToast());
        assertFalse(rename.isFinishing());
        assertEquals("Group chat", RongIM.getInstance().getRongIMClient()
                .getConversation(ConversationType.DISCUSSION, chat.getIntent().getData().getQueryParameter("targetId"))
                .getConversationTitle());
    }

    /**
     * Bo removes Mia from the discussion. Her next send must then fail with a toast, while the
     * message that came in earlier stays on screen.
     */
    @Test
    public void aMemberRemovedFromADiscussionCanNoLongerWriteInIt() {
        Store.User me = user("Mia"), bo = user("Bo"), cy = user("Cy");
        befriend(me, bo);
        befriend(me, cy);
        HomeActivity home = home(me, 2);
        pickFriends(home, "Bo", "Cy");
        ConversationActivity chat = conversation();
        String discussionId = chat.getIntent().getData().getQueryParameter("targetId");
        RongIMClientWrapper.deliver(id(bo), ConversationType.DISCUSSION, discussionId, TextMessage.obtain("Bye Mia"));
        // Bo removes Mia on his own device.
        RongIM.connect(bo.rongToken, null);
        // No callback is passed, so the removal is not awaited here; the wait after reconnecting
        // Mia lets it land.
        RongIM.getInstance().getRongIMClient().removeMemberFromDiscussion(discussionId, id(me), null);
        RongIM.connect(me.rongToken, null);
        waitFor(() -> true);

        send(chat, "Wait!");
        assertEquals("not in discussion", ShadowToast.getTextOfLatestToast());
        // The failed send must leave no bubble holding the text.
        assertFalse(texts(chat.getWindow().getDecorView()).contains("Wait!"));
        assertTrue(texts(chat.getWindow().getDecorView()).contains("Bye Mia"));
    }

    /**
     * A discussion message must leave the badge hidden. One hundred private messages must show it
     * with 99+ as its text.
     */
    @Test
    public void homeBadgeCountsPrivateChatsOnlyAndShows99PlusFrom100() {
        Store.User me = user("Mia"), bo = user("Bo");
        HomeActivity home = home(me, 0);
        TextView badge = (TextView) home.findViewById(R.id.de_num);
        // Bo creates the discussion, so he is connected first. Mia is reconnected before the
        // create's result is awaited.
        RongIM.connect(bo.rongToken, null);
        String[] discussion = new String[1];
        RongIM.getInstance().getRongIMClient().createDiscussion("Club", java.util.Arrays.asList(id(me)),
                new RongIMClient.CreateDiscussionCallback() {
                    @Override
                    public void onSuccess(String id) {
                        discussion[0] = id;
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
        RongIM.connect(me.rongToken, null);
        waitFor(() -> discussion[0] != null);
        RongIMClientWrapper.deliver(id(bo), ConversationType.DISCUSSION, discussion[0], TextMessage.obtain("Hi all"));
        waitFor(() -> true);
        assertEquals(View.GONE, badge.getVisibility());
        // One hundred deliveries take Mia's private unread count to 100, above 99.
        for (int i = 0; i < 100; i++) {
            RongIMClientWrapper.deliver(id(bo), ConversationType.PRIVATE, id(me), TextMessage.obtain("Hi " + i));
        }
        waitFor(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("99+"));
    }

    /**
     * Talks to the stub server's API directly. A discussion with no link must report a null
     * content type. Uploading a championship link must make the details report it. A join whose
     * members field is not a list must get a 400 with its message.
     */
    @Test
    public void serverKnowsWhatADiscussionBelongsTo() throws Exception {
        String token;
        synchronized (server.store) {
            // Store access holds the store's lock, since the server shares it.
            token = server.store.newToken(user("Mia"));
        }
        assertEquals("200 {\"data\":{\"content_type\":null}}", call("GET", "imessage/discussion/details?discussion_id=d1", null, token));
        assertEquals("200 {}", call("POST", "imessage/discussion/championship/upload", "{\"championship_id\":\"5\",\"discussion_id\":\"d1\"}", token));
        assertEquals("200 {\"data\":{\"content_type\":\"championship\",\"content_id\":\"5\"}}",
                call("GET", "imessage/discussion/details?discussion_id=d1", null, token));
        assertEquals("400 {\"detail\":\"members must be a list of user ids.\"}",
                call("POST", "imessage/discussion/join", "{\"discussion_id\":\"d1\",\"members\":7}", token));
    }

    /**
     * Flattens a reply into its status code, a space and the body, e.g. 200 {} for the upload
     * above.
     */
    private static String call(String method, String path, String body, String token) {
        Reply r = callApi(token, method, path, body);
        return r.code + " " + r.body;
    }
}
