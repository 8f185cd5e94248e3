/*
 * Parses one game's result and puts the two players' scores into fixed first and second slots
 * chosen by user id, so callers read them in their own order whatever order the JSON uses.
 */
package com.brateren.pongladder.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChampionshipMatchGame {

    /** 比赛id */
    private String id = null;

    /** 第一种组合选手的用户成绩组合(无论选手类型) */
    private GameScore firstGameScore = null;

    /** 第二种组合选手的用户成绩组合(无论选手类型) */
    private GameScore secondGameScore = null;

    /** 上传比分的人 */
    private String uploadBy = null;

    /**
     * firstUserId and secondUserId must be non-null, since equals is called on them; each is
     * compared with the "user" string of every player entry.
     */
    public ChampionshipMatchGame(JSONObject gameJson, String firstUserId, String secondUserId) {
        try {
            this.id = gameJson.getString("id");
            this.uploadBy = gameJson.getString("uploaded_by");

            JSONArray _playerArray = gameJson.getJSONArray("players");
            for(int j = 0 ; j < _playerArray.length() ; j ++ ) {
                JSONObject _playerJson = _playerArray.getJSONObject(j);
                GameScore _gameScore = new GameScore();

                UserProfile _userProfile = new UserProfile();
                _gameScore.setUserProfile(_userProfile);

                // Every player entry needs "points" and a complete user_profile, or parsing stops
                // at that entry.
                _gameScore.setScore(_playerJson.getInt("points"));

                JSONObject _profileJson = _playerJson.getJSONObject("user_profile");
                _userProfile.setUserId(_profileJson.getString("user"));
                _userProfile.setNickName(_profileJson.getString("nick_name"));
                _userProfile.setAvatar(_profileJson.getString("avatar"));
                _userProfile.setGender(_profileJson.getBoolean("gender"));

                // An entry whose id matches neither argument is dropped, and a repeated id
                // replaces the earlier score. A slot that no entry matches stays null.
                if (firstUserId.equals(_userProfile.getUserId())) {
                    this.firstGameScore = _gameScore;
                } else if  (secondUserId.equals(_userProfile.getUserId())){
                    this.secondGameScore = _gameScore;
                }
            }
        } catch (JSONException e) {
            // A parse error is printed and swallowed, leaving whatever was set so far; id,
            // uploadBy or either score may then be null.
            e.printStackTrace();

        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public GameScore getFirstGameScore() {
        return firstGameScore;
    }

    public void setFirstGameScore(GameScore firstGameScore) {
        this.firstGameScore = firstGameScore;
    }

    public GameScore getSecondGameScore() {
        return secondGameScore;
    }

    public void setSecondGameScore(GameScore secondGameScore) {
        this.secondGameScore = secondGameScore;
    }

    public String getUploadBy() {
        return uploadBy;
    }

    public void setUploadBy(String uploadBy) {
        this.uploadBy = uploadBy;
    }

    @Override
    public String toString() {
        return "ChampionshipMatchGame{" +
                "id='" + id + '\'' +
                ", firstGameScore=" + firstGameScore +
                ", secondGameScore=" + secondGameScore +
                ", uploadBy='" + uploadBy + '\'' +
                '}';
    }
}
