/*
 * Names the player categories behind the integer codes 0 to 3 and converts a stored code back into
 * its category.
 */
package com.brateren.pongladder.model;

import java.io.Serializable;

public enum PlayerType implements Serializable {
    PLAYER_TYPE_NO(0),
    PLAYER_TYPES_NORMAL(1), //普通参与者
    PLAYER_TYPES_SEEDED(2), //种子选手
    PLAYER_TYPES_CANDIDATE(3); //预备选手

    private int type = 0;

    private PlayerType(int type) {
        this.type = type;
    }

    /**
     * Codes 1 to 3 give the normal, seeded and candidate constants; 0 and every unknown code, for
     * example 9, give PLAYER_TYPE_NO, so callers never receive null.
     */
    public static PlayerType getPlayerTypeByValue(int value) {
        PlayerType rule;
        switch (value) {
            case 0:
                rule = PLAYER_TYPE_NO;
                break;
            case 1:
                rule = PLAYER_TYPES_NORMAL;
                break;
            case 2:
                rule = PLAYER_TYPES_SEEDED;
                break;
            case 3:
                rule = PLAYER_TYPES_CANDIDATE;
                break;
            default:
                rule = PLAYER_TYPE_NO;
                break;
        }
        return rule;
    }
}
