/*
 * Maps one row of the ORMLite table "history_record", combining a user's running totals (matches,
 * wins, activities) with the details of a single match against an opponent (both avatars,
 * nicknames, Elo ratings, scores, time and address). Most numeric counters are Integer wrappers,
 * so they can be null until set, while the two Elo ratings are primitives that default to 0.
 * Several columns use names different from their fields, so any raw query must use the column
 * names given in the annotations, not the Java names.
 */
package com.brateren.pongladder.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "history_record")
public class HistoryRecord {
    /**
     * The database generates this key on insert, which is why there is no setter; it stays null on
     * an object that has not yet been saved.
     */
    @DatabaseField(columnName = "history_record_id", generatedId = true)
    private Integer historyRecordId;
    /**
     * The counters are nullable Integers; unboxing one that was never set, for example into an
     * int, throws NullPointerException.
     */
    @DatabaseField(columnName = "total_matches")
    private Integer totalMatches;
    @DatabaseField(columnName = "win_matches")
    private Integer winMatches;
    @DatabaseField(columnName = "joined_matches")
    private Integer joinedMatches;
    @DatabaseField(columnName = "joined_activities")
    private Integer joinedActivities;
    @DatabaseField(columnName = "total_activities")
    private Integer totalActivities;
    @DatabaseField(columnName = "score")
    private Integer score;
    /**
     * A primitive double, so an unset rating reads as 0.0 rather than null, unlike the Integer
     * counters.
     */
    @DatabaseField(columnName = "elo_rates")
    private double eloRates;
    @DatabaseField(columnName = "nick_name")
    private String nickName;
    @DatabaseField(columnName = "avatar")
    private String avatar;
    /**
     * The column keeps the camel-case name "userId", unlike the snake-case columns around it.
     */
    @DatabaseField(columnName = "userId")
    private Integer userId;
    /**
     * From here on the fields describe the opponent in one match, mirroring the user's avatar,
     * nickname, rating and score above.
     */
    @DatabaseField(columnName = "avatar_opponent")
    private String avatarOpponent;
    @DatabaseField(columnName = "nick_name_opponent")
    private String nickNameOpponent;
    @DatabaseField(columnName = "elo_rates__opponent")
    private double eloRatesOpponent;
    @DatabaseField(columnName = "score_opponent")
    private Integer scoreOpponent;
    /**
     * Stored under column "start_at"; the value is kept as given, with no 'T'/'Z' rewriting as the
     * other models do.
     */
    @DatabaseField(columnName = "start_at")
    private String matchBeginTime;
    /**
     * Stored under column "until".
     */
    @DatabaseField(columnName = "until")
    private String matchEndTime;
    /**
     * Stored under column "address", although the field is named matchAddress.
     */
    @DatabaseField(columnName = "address")
    private String matchAddress;
    /**
     * The opponent's user id is stored under column "player_opponent", the only opponent column
     * without an "_opponent" suffix.
     */
    @DatabaseField(columnName = "player_opponent")
    private Integer opponentUserId;
    
    /**
     * Read-only from Java; the value comes from the database after insert or query.
     */
    public Integer getHistoryRecordId() {
        return historyRecordId;
    }

    public Integer getTotalMatches() {
        return totalMatches;
    }

    public void setTotalMatches(Integer totalMatches) {
        this.totalMatches = totalMatches;
    }

    public Integer getWinMatches() {
        return winMatches;
    }

    public void setWinMatches(Integer winMatches) {
        this.winMatches = winMatches;
    }

    public Integer getJoinedMatches() {
        return joinedMatches;
    }

    public void setJoinedMatches(Integer joinedMatches) {
        this.joinedMatches = joinedMatches;
    }

    public Integer getJoinedActivities() {
        return joinedActivities;
    }

    public void setJoinedActivities(Integer joinedActivities) {
        this.joinedActivities = joinedActivities;
    }

    public Integer getTotalActivities() {
        return totalActivities;
    }

    public void setTotalActivities(Integer totalActivities) {
        this.totalActivities = totalActivities;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public double getEloRates() {
        return eloRates;
    }

    public void setEloRates(double eloRates) {
        this.eloRates = eloRates;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }
    
    public String getAvatarOpponent() {
        return avatarOpponent;
    }

    public void setAvatarOpponent(String avatarOpponent) {
        this.avatarOpponent = avatarOpponent;
    }

    public String getNickNameOpponent() {
        return nickNameOpponent;
    }

    public void setNickNameOpponent(String nickNameOpponent) {
        this.nickNameOpponent = nickNameOpponent;
    }

    public double getEloRatesOpponent() {
        return eloRatesOpponent;
    }

    public void setEloRatesOpponent(double eloRatesOpponent) {
        this.eloRatesOpponent = eloRatesOpponent;
    }

    public Integer getScoreOpponent() {
        return scoreOpponent;
    }

    public void setScoreOpponent(Integer scoreOpponent) {
        this.scoreOpponent = scoreOpponent;
    }

    public String getMatchBeginTime() {
        return matchBeginTime;
    }

    public void setMatchBeginTime(String matchBeginTime) {
        this.matchBeginTime = matchBeginTime;
    }

    public String getMatchEndTime() {
        return matchEndTime;
    }

    public void setMatchEndTime(String matchEndTime) {
        this.matchEndTime = matchEndTime;
    }

    public String getMatchAddress() {
        return matchAddress;
    }

    public void setMatchAddress(String matchAddress) {
        this.matchAddress = matchAddress;
    }

    public Integer getOpponentUserId() {
        return opponentUserId;
    }

    /**
     * The parameter is named userId but is written to opponentUserId, not to the user's own userId
     * field.
     */
    public void setOpponentUserId(Integer userId) {
        this.opponentUserId = userId;
    }
	
    @Override
    public String toString() {
        // Lists every field; nulls in the Integer fields print as "null".
        return "HistoryRecord{" +
                "historyRecordId='" + historyRecordId + '\'' +
                ", totalMatches=" + totalMatches +
                ", winMatches=" + winMatches +
                ", joinedMatches=" + joinedMatches +
                ", joinedActivities=" + joinedActivities +
                ", totalActivities=" + totalActivities +
                ", score=" + score +
                ", eloRates=" + eloRates +
                ", nickName='" + nickName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", userId=" + userId +
                ", avatarOpponent='" + avatarOpponent + '\'' +
                ", nickNameOpponent='" + nickNameOpponent + '\'' +
                ", eloRatesOpponent=" + eloRatesOpponent +
                ", scoreOpponent=" + scoreOpponent +
                ", matchBeginTime='" + matchBeginTime + '\'' +
                ", matchEndTime='" + matchEndTime + '\'' +
                ", matchAddress='" + matchAddress + '\'' +
                ", opponentUserId=" + opponentUserId +
                '}';
    }
}
