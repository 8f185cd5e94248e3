/*
 * Two floating action button kinds, each carrying a fixed integer code returned by getValue:
 * MenuActionButton 0, NormalActionButton 1.
 */
package com.brateren.pongladder.floatingactionbutton;

/**
 * 悬浮按钮类型
 */

public enum FloatingActionButtonType {
    MenuActionButton(0),
    NormalActionButton(1);
    private int value = 0;

    private FloatingActionButtonType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
