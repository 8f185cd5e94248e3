/*
 * Callbacks to remove a key player or clear a position's content.
 */
package com.brateren.pongladder.listener;

/**
 * 接口:选中/取消某个球员
 */
public interface ChooseKeyPlayerListener {

    void deleteKeyPlayer(int position);

    // 清空位置上的球员
    void clearContent(int position);
}
