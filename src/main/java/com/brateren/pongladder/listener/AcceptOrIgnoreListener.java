/*
 * Callbacks for messaging, accepting or ignoring the item at a given position.
 */
package com.brateren.pongladder.listener;

public interface AcceptOrIgnoreListener {

    void sendMessage(int position);
    void accept(int position);
    void ignore(int position);
}
