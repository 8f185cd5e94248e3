/*
 * Callbacks to follow or unblock the user with a given id.
 */
package com.brateren.pongladder.listener;

public interface FollowAndBlockUserListener {

    void followUser(String id);
    void unblockUser(String id);
}
