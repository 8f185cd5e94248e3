/*
 * Lifecycle states of a championship, each tied to an integer code.
 */
package com.brateren.pongladder.model;

/**
 * 赛事状态枚举
 */
public enum  ChampionshipStates {

    CHAMPIONSHIP_STATES_DEFAULT(1),// 默认（未开赛）
    CHAMPIONSHIP_STATES_INPLAY(2),//进行中
    CHAMPIONSHIP_STATE_END(3);// 结束

    /**
     * Maps a code back to its state: 2 gives INPLAY and 3 gives END, while 1 or any other value,
     * such as 0 or 7, falls back to DEFAULT.
     */
    public static ChampionshipStates getChampionshipStatesByValue(int value) {
        return  value == CHAMPIONSHIP_STATES_INPLAY.getState() ? CHAMPIONSHIP_STATES_INPLAY :
                value == CHAMPIONSHIP_STATE_END.getState() ? CHAMPIONSHIP_STATE_END :
                        CHAMPIONSHIP_STATES_DEFAULT;
    }

    private int state = 0;

    private ChampionshipStates(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
