/*
 * Callbacks to update the unread message count and the chat room.
 */
package com.brateren.pongladder.listener;

public interface RefreshHomeListener {
    void refreshUnReadMessage(int unReadCount);
    void refreshChatRoom();
}
