/*
 * Lets code show or dismiss a progress dialog through its owner.
 */
package com.brateren.pongladder.listener;

public interface ProgressDialogCallback {

    void showDialog();

    void dismissDialog();
}
