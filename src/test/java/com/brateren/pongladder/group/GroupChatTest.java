/*
 * Makes an event and has a second user join it through the API. The event's manager then opens a
 * chat room from the event page, and the test checks the discussion the server stored, the chat
 * screen's title and the chat's details screen.
 */
package com.brateren.pongladder.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.chatroom.ConversationActivity;
import com.brateren.pongladder.activity.chatroom.GroupDiscussionDetailActivity;
import com.brateren.pongladder.activity.groupevents.GroupDetailsActivity;


import org.junit.Test;

import stubserver.Json;
import stubserver.Store;

public class GroupChatTest extends GroupTestBase {

    @Test
    public void createsEventChatForMembers() {
        Store.User boss = user("Boss");
        String id = newEvent(boss, "Chat night", 4, 600, 5000);
        Store.User player = user("Talker");
        // The join makes two members, which the chat title shows as (2).
        api(player, "POST", "activity/group/join", Json.obj("activity_id", id));
        GroupDetailsActivity details = openNearby(logIn(boss), "Chat night");
        menu(details, R.id.text_create_chat_room);
        waitFor(details::isFinishing);
        String discussion = (String) details(boss, id).get("discussion_id");
        Store.Discussion d = server.store.discussions.get(discussion);
        // The stored discussion is tied to the event by its content type and id.
        assertEquals("group_activity " + id, d.contentType + " " + d.contentId);

        // The event page only starts the chat route, whose scheme is rong; the test launches the
        // chat screen from that intent itself.
        Intent route = shadowOf(app()).getNextStartedActivity();
        assertEquals("rong", route.getData().getScheme());
        ConversationActivity chat = launch(ConversationActivity.class, route);
        waitFor(() -> shows(chat, "Chat night (2)"));
        settle(); // the chat learns from the server that it belongs to the event
        click(chat, R.id.iv_right);
        GroupDiscussionDetailActivity info = follow(chat, GroupDiscussionDetailActivity.class);
        waitFor(() -> shows(info, "Chat night"));
        // An event's chat keeps the event's name: its name row opens no rename screen.
        click(info, R.id.rl_group_name);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
