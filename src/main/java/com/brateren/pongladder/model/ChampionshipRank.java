/*
 * Holds a championship's overall standings: a list of scores and how many top places advance to
 * the next round, each set independently through setters.
 */
package com.brateren.pongladder.model;

import java.util.List;

public class ChampionshipRank {

    /** 进入下一轮比赛的名次（即排名前几的才可以一次进入下一轮） */
    private int advanceOfFirst = 0;

    /** 赛事整体排名 */
    private List<GameScore> gameScoreList = null;

    /**
     * Starts with advanceOfFirst 0 and a null list, so the list must be set before it is read.
     */
    public ChampionshipRank() {
    }

    public int getAdvanceOfFirst() {
        return advanceOfFirst;
    }

    public void setAdvanceOfFirst(int advanceOfFirst) {
        this.advanceOfFirst = advanceOfFirst;
    }

    public List<GameScore> getGameScoreList() {
        return gameScoreList;
    }

    public void setGameScoreList(List<GameScore> gameScoreList) {
        this.gameScoreList = gameScoreList;
    }

    @Override
    public String toString() {
        return "ChampionshipRank{" +
                "advanceOfFirst=" + advanceOfFirst +
                ", gameScoreList=" + gameScoreList +
                '}';
    }
}
