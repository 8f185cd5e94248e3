/*
 * Holds one pairing in a championship, built either from a JSON object or from a Parcel, and
 * carries the players in that pairing. The JSON constructor walks the "players" array in order and
 * turns each entry into a ChampionshipMatchPlayer. writeToParcel and the Parcel constructor form a
 * pair that must keep the same field order. Matches compare by their index, so sorting a list of
 * them puts the lowest number first.
 */
package com.brateren.pongladder.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赛事对阵
 */
public class ChampionshipMatch implements Serializable, Parcelable, Comparable<ChampionshipMatch> {

    /** 标识（用于上传比分）ChampionshipMatch的id */
    private String matchId = null;

    /** 状态 */
    private int state = 0;

    /** 分组id */
    private String roundId = null;

    /** 对阵选手 */
    private List<ChampionshipMatchPlayer> players = null;

    /** 赛事对阵的序号 */
    private int index = 0;

    public ChampionshipMatch() {
    }

    /**
     * Reads "id", the optional "number" (null gives 0) and the "players" array; state and roundId
     * keep their field defaults of 0 and null.
     */
    public ChampionshipMatch(JSONObject matchJson) {
        try {
            // The list is created before any key is read, so even when parsing stops midway the
            // match has a non-null, possibly partial, player list.
            this.players = new ArrayList<ChampionshipMatchPlayer>();
            this.matchId = matchJson.getString("id");
            this.index = matchJson.isNull("number") ? 0 : matchJson.getInt("number");
            JSONArray _matchUsers = matchJson.getJSONArray("players");
            for(int i = 0 ; i < _matchUsers.length() ; i ++ ) {
                JSONObject _matchPlayerJson = _matchUsers.getJSONObject(i);
                // An entry without a user profile still takes a slot: it becomes a player that
                // carries only its number, with no match id, profile or wins. When parsing
                // succeeds, the list therefore has one player per JSON entry.
                if(_matchPlayerJson.isNull("user_profile")) {
                    ChampionshipMatchPlayer _player = new ChampionshipMatchPlayer();
                    _player.setIndex(_matchPlayerJson.isNull("number") ? 0 : _matchPlayerJson.getInt("number"));
                    this.players.add(_player);
                } else {
                    UserProfile _playerProfile = new UserProfile();
                    JSONObject _groupUser = _matchPlayerJson.getJSONObject("user_profile");
                    // The user id arrives as an int and is stored as its decimal string, so 42
                    // becomes "42".
                    _playerProfile.setUserId(_groupUser.getInt("user") + "");
                    _playerProfile.setNickName(_groupUser.getString("nick_name"));
                    _playerProfile.setAvatar(_groupUser.getString("avatar"));
                    _playerProfile.setGender(_groupUser.getBoolean("gender"));

                    ChampionshipMatchPlayer _player = new ChampionshipMatchPlayer();
                    _player.setMatchId(matchId);
                    _player.setWonGames(_matchPlayerJson.getInt("won_games"));
                    _player.setState(_matchPlayerJson.getInt("state"));
                    _player.setPlayerProfile(_playerProfile);
                    // A null player_type falls back to PLAYER_TYPE_NO; otherwise the int is mapped
                    // through PlayerType.getPlayerTypeByValue.
                    _player.setPlayerType(_matchPlayerJson.isNull("player_type") ? PlayerType.PLAYER_TYPE_NO : PlayerType.getPlayerTypeByValue(_matchPlayerJson.getInt("player_type")));
                    _player.setIndex(_matchPlayerJson.isNull("number") ? 0 : _matchPlayerJson.getInt("number"));
                    this.players.add(_player);
                }
            }
        } catch (JSONException e) {
            // On a missing or mistyped key the trace is printed, and the object keeps the fields
            // and players set before the failure; the caller receives no error.
            e.printStackTrace();
        }
    }

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getRoundId() {
        return roundId;
    }

    public void setRoundId(String roundId) {
        this.roundId = roundId;
    }

    public List<ChampionshipMatchPlayer> getPlayers() {
        return players;
    }

    public void setPlayers(List<ChampionshipMatchPlayer> players) {
        this.players = players;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public String toString() {
        return "ChampionshipMatch{" +
                "matchId='" + matchId + '\'' +
                ", state=" + state +
                ", roundId='" + roundId + '\'' +
                ", index=" + index +
                ", players=" + players +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(this.matchId);
        dest.writeInt(this.state);
        dest.writeString(this.roundId);
        dest.writeInt(this.index);
        // Players are written last, matching the read order in the Parcel constructor.
        dest.writeTypedList(players);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; changing one side alone
     * shifts every later value.
     */
    protected ChampionshipMatch(Parcel in) {
        this.matchId = in.readString();
        this.state = in.readInt();
        this.roundId = in.readString();
        this.index = in.readInt();
        this.players = in.createTypedArrayList(ChampionshipMatchPlayer.CREATOR);
    }

    public static final Parcelable.Creator<ChampionshipMatch> CREATOR = new Parcelable.Creator<ChampionshipMatch>() {
        @Override
        public ChampionshipMatch createFromParcel(Parcel source) {
            return new ChampionshipMatch(source);
        }

        @Override
        public ChampionshipMatch[] newArray(int size) {
            return new ChampionshipMatch[size];
        }
    };

    @Override
    public int compareTo(@NonNull ChampionshipMatch another) {
        // Orders by ascending index: indexes 2 against 5 give -1, equal indexes give 0, and a
        // higher index gives 1. A null argument also returns 1, so null sorts before this match.
        if (another != null && index <= another.index) {
            return index == another.index? 0 : -1;
        } else {
            return 1;
        }
    }
}
