/*
 * Holds one player's running tally in a game: the linked UserProfile, a RoundPlayerState that
 * starts as READY, and score, winCount and totalCount, which all start at 0. The setters store
 * values as given, with no range checks.
 */
package com.brateren.pongladder.model;

public class GameScore {
    /**
     * Null until setUserProfile is called, so toString prints null for it until then.
     */
    private UserProfile userProfile = null;
    private RoundPlayerState state = RoundPlayerState.READY;
    private int score = 0;
    private int winCount = 0;
    private int totalCount = 0;

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getWinCount() {
        return winCount;
    }

    public void setWinCount(int winCount) {
        this.winCount = winCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public RoundPlayerState getState() {
        return state;
    }

    public void setState(RoundPlayerState state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "GameScore{" +
                "userProfile=" + userProfile +
                ", state=" + state +
                ", score=" + score +
                ", winCount=" + winCount +
                ", totalCount=" + totalCount +
                '}';
    }
}
