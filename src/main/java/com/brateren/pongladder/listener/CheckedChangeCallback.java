/*
 * Callback that reports a checked state as an int rather than a boolean.
 */
package com.brateren.pongladder.listener;

public interface CheckedChangeCallback {

    void checkedStateChanged(int isChecked);
}
