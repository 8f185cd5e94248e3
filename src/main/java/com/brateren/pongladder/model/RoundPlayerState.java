/*
 * Lists a player's state within a round under the codes 1 to 4 and converts between each constant
 * and its code.
 */
package com.brateren.pongladder.model;

public enum RoundPlayerState {

    ADVANCED_STATE(1), ELIMINATED_STATE(2), IN_PLAY_STATE(3), READY(4);

    private int value = 0;

    RoundPlayerState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Overloads the valueOf(String) that every enum gets. Unknown codes, including 0, yield READY,
     * and valueOf(s.value()) returns s for each of the four constants.
     */
    public static RoundPlayerState valueOf(int value) {
        RoundPlayerState status;
        switch (value) {
            case 1:
                status = ADVANCED_STATE;
                break;
            case 2:
                status = ELIMINATED_STATE;
                break;
            case 3:
                status = IN_PLAY_STATE;
                break;
            case 4:
                status = READY;
                break;
            default:
                status = READY;
                break;
        }
        return status;
    }
}
