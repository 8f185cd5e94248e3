/*
 * Models one group of a championship, built from a JSON object whose fields the constructor copies
 * along with the group's players. The class is Serializable, so serializing it also needs the
 * player list's elements to be serializable. The setters let callers change values after parsing.
 */
package com.brateren.pongladder.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChampionshipGroup implements Serializable {
    //组标识
    private String id;
    //组别索引
    private int index;
    //当前组状态
    private int state;
    //最大游戏总数
    private int maxGames;
    //组别名
    private String roundName;
    //比赛标识
    private String championshipId;
    //创建时间
    private String createdAt;
    //最后更新时间
    private String updatedAt;
    //小组用户列表
    private List<UserProfile> players;

    /**
     * The players list is created first, so it is not null after construction even when parsing
     * fails. On a JSONException the exception is printed, and any field not yet read keeps its
     * default of null or 0.
     */
    public ChampionshipGroup(JSONObject groupJson) {
        try {
            players = new ArrayList<>();
            id = groupJson.getString("id");
            index = groupJson.getInt("index");
            state = groupJson.getInt("state");
            maxGames = groupJson.getInt("max_games");
            roundName = groupJson.getString("round_name");
            championshipId = groupJson.getString("championship");
            createdAt = groupJson.getString("created_at");
            updatedAt = groupJson.getString("updated_at");

            JSONArray _groupUsers = groupJson.getJSONArray("players");
            for (int i = 0; i < _groupUsers.length(); i++) {
                JSONObject _groupUser = _groupUsers.getJSONObject(i).getJSONObject("user_profile");
                UserProfile _player = new UserProfile();
                // The user id is read as an int and turned into text, so 42 becomes "42". A value
                // that cannot be read as an int throws JSONException, which ends the parse but
                // keeps the players added so far.
                _player.setUserId(_groupUser.getInt("user") + "");
                _player.setNickName(_groupUser.getString("nick_name"));
                _player.setAvatar(_groupUser.getString("avatar"));
                _player.setGender(_groupUser.getBoolean("gender"));
                players.add(_player);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public List<UserProfile> getPlayers() {
        return players;
    }

    public void setPlayers(List<UserProfile> players) {
        this.players = players;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getMaxGames() {
        return maxGames;
    }

    public void setMaxGames(int maxGames) {
        this.maxGames = maxGames;
    }

    public String getRoundName() {
        return roundName;
    }

    public void setRoundName(String roundName) {
        this.roundName = roundName;
    }

    public String getChampionshipId() {
        return championshipId;
    }

    public void setChampionshipId(String championshipId) {
        this.championshipId = championshipId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public String toString() {
        // Shows only the scalar fields; the player list is left out.
        return "{" +
                "id: " + id +
                ", index: " + index +
                ", state: " + state +
                ", maxGames: " + maxGames +
                ", roundName: " + roundName +
                ", championshipId: " + championshipId +
                ", createdAt: " + createdAt +
                ", updatedAt: " + updatedAt +
                '}';
    }
}
