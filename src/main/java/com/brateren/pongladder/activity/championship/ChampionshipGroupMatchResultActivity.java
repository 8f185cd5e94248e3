/*
 * Shows the round-robin result grid for one championship group. On every resume it fetches the
 * round's matches and places each one into a square grid indexed by the player id order from the
 * launching intent. It then hands names, seed flags and score strings to a fixed-header table
 * adapter. Tapping a cell opens score upload while the round is open and the user may upload
 * scores, and opens the score view otherwise. Ending the group posts to the server; when the reply
 * asks for a choice among tied players, a selection screen opens and its result re-posts the end
 * request with the chosen players.
 */
package com.brateren.pongladder.activity.championship;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.adapter.championship.ChampionshipGroupMatchResultAdapter;
import com.brateren.pongladder.app.App;
import com.brateren.pongladder.app.MQAppUtil;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.model.ChampionshipDetail;
import com.brateren.pongladder.model.ChampionshipMatch;
import com.brateren.pongladder.model.ChampionshipMatchPlayer;
import com.brateren.pongladder.model.PlayerType;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.StringUtils;
import com.brateren.pongladder.util.Utils;
import com.brateren.pongladder.view.CustomProgressDialog;
import com.inqbarna.tablefixheaders.TableFixHeaders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChampionshipGroupMatchResultActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Message codes that CallbackDefault posts to mHandler; handleMessage switches on them to send
     * each network reply to its handler.
     */
    private static final int SIGNAL_REQUEST_GROUP_MATCH_RESULTS = 1;
    private static final int SIGNAL_COMPLETE_CURRENT_GROUP = 2;
    /**
     * Request code for the advance-player selection screen; onActivityResult acts only on results
     * that carry it.
     */
    private static final int REQUEST_CODE_SELECT_ADVANCE_PLYER = 0;
    private TextView mTvRight = null;
    private TextView mtvEndGroupMatch;
    private RelativeLayout rlEndGroupContainer = null;

    private ChampionshipDetail mChampionshipDetail;

    private ChampionshipGroupMatchResultAdapter mMatchResultAdapter;

    private String mRoundId;
    /**
     * Player user ids in intent order; a player's index here is both its row and its column in
     * every grid below.
     */
    private ArrayList<String> mPlayerIds;
    /**
     * Row labels, filled with ids first and overwritten with nicknames for players found in a
     * server match.
     */
    private ArrayList<String> mPlayerNames;
    /**
     * Per-row flag, true when that player's type is PLAYER_TYPES_SEEDED.
     */
    private ArrayList<Boolean> mIsSeekPlayers;

    private String mGroupName;
    private List<ChampionshipMatch> mRoundMatches;

    /**
     * N×N grid where cells [i][j] and [j][i] refer to the same match object; cells with no server
     * match keep an empty ChampionshipMatch.
     */
    private List<List<ChampionshipMatch>> mMatchesForDisplay;
    /**
     * Score text per cell, written from the row player's side, so the mirrored cell holds the
     * reversed score.
     */
    private List<List<String>> mMatchesScoreStringsForDisplay;
    private TableFixHeaders mTableMatchResults;

    /**
     * round_state from the last fetch; values 3 and 4 are treated as a finished round.
     */
    private int mRoundState;
    /**
     * Maximum games per match, used to derive the wins needed to take a match.
     */
    private int mRoundMaxGames;

    private CustomProgressDialog mProgressDialog;
    /**
     * Tied players parsed from the last end-group reply and passed to the selection screen.
     */
    private List<ChampionshipMatchPlayer> championshipMatchPlayers = null;

    /**
     * Handler bound to this activity; network callbacks reach handleMessage through it.
     */
    private BaseHandler<ChampionshipGroupMatchResultActivity> mHandler =
            new BaseHandler<>(this);

    @Override
    public void setContent() {
        setContentView(R.layout.activity_championship_group_match_result);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        ImageView mIvBack =(ImageView)findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mTableMatchResults =
                (TableFixHeaders) findViewById(R.id.table_group_match_result);
        mtvEndGroupMatch = (TextView) findViewById(R.id.tv_end_group_match);
        mTvRight = (TextView) findViewById(R.id.tv_right_title);
        mTvRight.setText(R.string.group_matches_rank);
        mTvRight.setVisibility(View.VISIBLE);
        rlEndGroupContainer = (RelativeLayout) findViewById(R.id.rl_bottom_button);
    }

    @Override
    public void initData() {
        // The intent must carry player_ids, because the lists below are sized from it.
        Bundle _bundle = getIntent().getExtras();
        if (_bundle != null) {
            mPlayerIds = _bundle.getStringArrayList("player_ids");

            mRoundId = _bundle.getString("group_id", "");

            mGroupName = _bundle.getString("group_name", "");

            mChampionshipDetail =
                    _bundle.getParcelable("championship_detail");

            mRoundMaxGames = _bundle.getInt("max_games");
            setCenterTitle(mGroupName);
        }

        mIsSeekPlayers = new ArrayList<>(mPlayerIds.size());
        mPlayerNames = new ArrayList<>();

        mRoundMatches = new ArrayList<>();

        mMatchesForDisplay = new ArrayList<>();
        mMatchesScoreStringsForDisplay = new ArrayList<>();
        // The adapter keeps these list instances, so later updates clear and refill the same lists
        // instead of replacing them.
        mMatchResultAdapter =
                new ChampionshipGroupMatchResultAdapter(this,
                        mPlayerNames, mIsSeekPlayers, mMatchesScoreStringsForDisplay);
        mTableMatchResults.setAdapter(mMatchResultAdapter);
        championshipMatchPlayers = new ArrayList<>();
    }

    @Override
    public void initEvent() {
        mMatchResultAdapter.setOnItemClickListener(this);
        mTvRight.setOnClickListener(this);
        mtvEndGroupMatch.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on each resume makes scores entered on the upload page appear when the user
        // comes back.
        getGroupMatchResultsFromServer();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_end_group_match:
                // A null list sends the end request without advanced_players.
                completeCurrentGroup(null);
                break;
            case R.id.tv_right_title:
             switchToRanking();
         default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
                            int row, long col) {

        // clicked self
        if (row == -1 || col == -1 || row == col) {
            return;
        }

        // rounds in state 3 or 4 are finished
        boolean _isRoundComplete = mRoundState == 4
                || mRoundState == 3;

        boolean _isAuthorized = mChampionshipDetail
                .getMySelfUserInfo().isAuthorizedForUploadScore();

        // Either mirrored cell yields the same match, so the player order inside it has to be
        // worked out below.
        ChampionshipMatch _selectedMatch =
                mMatchesForDisplay.get(row).get((int) col);
       if (mMatchesForDisplay.size()<=row) {
            MQAppUtil.gotoViewScorePage(this,
                    mChampionshipDetail,
                    _selectedMatch);
            return;
        }
        if (!_isRoundComplete && _isAuthorized) {

            // self < other which should be the normal case
            ChampionshipMatchPlayer _player1;
            ChampionshipMatchPlayer _player2;
            // Row is the tapped player and col the opponent; both grid cells share one match, so
            // the stored player order is swapped when the match's first player is not the row player.
            if (mPlayerIds.indexOf(_selectedMatch.getPlayers().get(0).getPlayerProfile().getUserId()) == row) {

                _player1 = _selectedMatch.getPlayers().get(0);
                _player2 = _selectedMatch.getPlayers().get(1);
            } else {

                _player1 = _selectedMatch.getPlayers().get(1);
                _player2 = _selectedMatch.getPlayers().get(0);
            }

            // Row player goes first and the score is from that player's side; for example, row
            // player 3 games won and opponent 1 gives "3 : 1".
            MQAppUtil.gotoUploadScorePage(getActivity(),
                    _selectedMatch.getMatchId(),
                    _player1.getPlayerProfile().getUserId(),
                    _player2.getPlayerProfile().getUserId(),
                    mRoundMaxGames,
                    mChampionshipDetail.getId(),
                    mChampionshipDetail
                            .getMySelfUserInfo()
                            .isAuthorizedForUploadScore(),
                    _player1.getWonGames() + " : " + _player2.getWonGames(),
                    mGroupName);
            String TAG = "ChampionshipGroupMatchResultActivity";
            Log.d(TAG, "Clicked match: " + _selectedMatch.toString());
        } else {
            // Finished rounds and users without upload rights only get the read-only score page.
            MQAppUtil.gotoViewScorePage(this,
                    mChampionshipDetail,
                    _selectedMatch);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed selection ends the group; a cancelled screen or a missing list leaves
        // the group open.
        switch (resultCode) {
            case Activity.RESULT_OK:
               if(requestCode==REQUEST_CODE_SELECT_ADVANCE_PLYER){
                   List<ChampionshipMatchPlayer> _selectedPlayerList = data
                           .getParcelableArrayListExtra("championship_match_player_list");
                   if(_selectedPlayerList != null) {
                       completeCurrentGroup(_selectedPlayerList);
                   }
               }
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SIGNAL_REQUEST_GROUP_MATCH_RESULTS:
                // obj carries the response text and arg1 the status code that HttpUtils.isSuccued
                // checks.
                handleRequestGroupMatchResults((String) msg.obj, msg.arg1);
                break;
            case SIGNAL_COMPLETE_CURRENT_GROUP:
                handleCompleteCurrentGroup((String) msg.obj, msg.arg1);
                break;
            default:
                break;
        }
    }

    private void switchToRanking() {
        Bundle _bundle = new Bundle();
        // The ranking screen is keyed by the same round id used to fetch the matches.
        _bundle.putString("round_id", mRoundId);
        _bundle.putString("group_name", mGroupName);
        ActivityUtil.next(getActivity(), ChampionshipRankActivity.class, _bundle);

    }

    private void getGroupMatchResultsFromServer() {
        // Without a round id there is nothing to query, and no dialog is shown.
        if (StringUtils.isEmpty(mRoundId)) {
            return;
        }
        if (!isNetworkAvailable()) {
            showToastMsg(getString(R.string.rc_notice_network_unavailable));
        }
        HashMap<String, String> _params = new HashMap<>();
        _params.put("round_id", mRoundId);

        showProgressDialog();
        // GET with round_id as a query parameter and the stored auth token; the reply comes back
        // as SIGNAL_REQUEST_GROUP_MATCH_RESULTS.
        OkHttpUtil.getJsonWithToken(
                HttpUtils.spLiteUrl("https://tabletennis-app.example/api/v1/",
                        "championship/round/matches", _params),
                PreferencesUtils.getString(App.getContext(), "auth_token"),
                new CallbackDefault(SIGNAL_REQUEST_GROUP_MATCH_RESULTS, mHandler));

    }

    private void handleRequestGroupMatchResults(String message, int code) {

        // Closed before checking the result, so a failed request doesn't leave the dialog up.
        dismissProgressDialog();
        if (HttpUtils.isSuccued(code)) {
            try {
                JSONObject _jsonResponse = new JSONObject(message);
                // If parsing fails later on, the exception is printed and the grid and page keep
                // their previous content.
                mRoundMatches.clear();
                JSONObject _roundObject = _jsonResponse.getJSONObject("data");

                JSONArray _matchArray = _roundObject.getJSONArray("matches");

                for (int i = 0; i < _matchArray.length(); i++) {
                    JSONObject _matchJson = _matchArray.getJSONObject(i);
                    ChampionshipMatch _match = new ChampionshipMatch(_matchJson);
                    mRoundMatches.add(_match);
                }

                // round_state is read from the same data object as matches and decides editability
                // in refreshPageContent and onItemClick.
                mRoundState = _roundObject.getInt("round_state");

                // Convert raw matches to two dimensional array for simplifying displays
                convertMatchesToTwoDimensionalArrayForDisplay(mRoundMatches);

                refreshPageContent();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {

            toastErrFromServer(message);
        }
    }

    /**
     * First builds an N×N grid of placeholders, then drops each match into both mirrored cells.
     * Example: with ids [a, b, c] and a match of b (3 won) against c (1 won), x=1 and y=2, so cell
     * [1][2] reads "3 : 1" and [2][1] reads "1 : 3". Both players of every match must be in
     * mPlayerIds, since indexOf returns -1 otherwise and set(-1, …) throws.
     */
    private void convertMatchesToTwoDimensionalArrayForDisplay(List<ChampionshipMatch> roundMatches) {

        mMatchesForDisplay.clear();
        mMatchesScoreStringsForDisplay.clear();
        mPlayerNames.clear();
        mIsSeekPlayers.clear();

        // pre-initialize the two-dimensional array of matches
        for (int i = 0; i < mPlayerIds.size(); i++) {

            List<ChampionshipMatch> _matchesForPlayer = new ArrayList<>();
            List<String> _matchStringsForPlayer = new ArrayList<>();

            for (int j = 0; j < mPlayerIds.size(); j++) {

                _matchesForPlayer.add(new ChampionshipMatch());
                if (i == j) {

                    // Diagonal cells are a player against themself and get the not-available text
                    // instead of a score.
                    _matchStringsForPlayer.add(getString(R.string.score_not_available));
                } else {

                    _matchStringsForPlayer.add("");
                }
            }

            // The id stands as the row label until a match supplies the nickname, so a player with
            // no matches keeps showing the id.
            mPlayerNames.add(mPlayerIds.get(i));
            mIsSeekPlayers.add(false);
            mMatchesForDisplay.add(_matchesForPlayer);
            mMatchesScoreStringsForDisplay.add(_matchStringsForPlayer);
        }

        for(ChampionshipMatch _match : roundMatches) {

            ChampionshipMatchPlayer _player1 = _match.getPlayers().get(0);
            ChampionshipMatchPlayer _player2 = _match.getPlayers().get(1);

            int x = mPlayerIds.indexOf(_player1.getPlayerProfile().getUserId());
            int y = mPlayerIds.indexOf(_player2.getPlayerProfile().getUserId());

            mPlayerNames.set(x, _player1.getPlayerProfile().getNickName());
            mPlayerNames.set(y, _player2.getPlayerProfile().getNickName());

            // The seed flag is rewritten by every match the player appears in, so the last match
            // read decides it.
            mIsSeekPlayers.set(x, _player1.getPlayerType() == PlayerType.PLAYER_TYPES_SEEDED);
            mIsSeekPlayers.set(y, _player2.getPlayerType() == PlayerType.PLAYER_TYPES_SEEDED);

            mMatchesForDisplay.get(x).set(y, _match);
            mMatchesForDisplay.get(y).set(x, _match);

            // A 0 : 0 match keeps its blank cell, so unplayed and scoreless matches look the same.
            if (_player1.getWonGames() > 0 || _player2.getWonGames() > 0) {
                mMatchesScoreStringsForDisplay.get(x).set(y,
                        _player1.getWonGames() + " : " + _player2.getWonGames());
                mMatchesScoreStringsForDisplay.get(y).set(x,
                        _player2.getWonGames() + " : " + _player1.getWonGames());
            }
        }
    }

    /**
     * The end-group bar shows only for an open round and an authorized user, and its button is
     * enabled only once every match is decided.
     */
    private void refreshPageContent() {

        boolean _isRoundComplete = mRoundState == 4
                || mRoundState == 3;

        boolean _isAuthorized = mChampionshipDetail
                .getMySelfUserInfo().isAuthorizedForUploadScore();

        boolean _isValidForEnding = isValidForEndingGroup();

        if (!_isRoundComplete && _isAuthorized) {

            rlEndGroupContainer.setVisibility(View.VISIBLE);

            if (!_isValidForEnding) {

                mtvEndGroupMatch.setEnabled(false);
                Utils.setTextColor(getActivity(),mtvEndGroupMatch,R.color.gray);
            } else {

                mtvEndGroupMatch.setEnabled(true);
                Utils.setTextColor(getActivity(),mtvEndGroupMatch,R.color.white);

            }
        } else {

            rlEndGroupContainer.setVisibility(View.GONE);
        }

        // Passes the same list instances the adapter already holds, after they were refilled in
        // place.
        mMatchResultAdapter.refreshTable(mPlayerNames, mMatchesScoreStringsForDisplay);
    }

    /**
     * True only if every off-diagonal cell has a two-player match in which one side reached the
     * wins needed; each pair is checked twice because cells are mirrored.
     */
    private boolean isValidForEndingGroup() {

        // Wins needed to take a match, using integer division: a maximum of 5 gives 3, 7 gives 4,
        // and 4 gives 2.
        int _maxWins = (mRoundMaxGames + 1)/2;

        for (int i = 0; i < mMatchesForDisplay.size(); i++) {

            List<ChampionshipMatch> _matchesForPlayer = mMatchesForDisplay.get(i);
            for (int j = 0; j < _matchesForPlayer.size(); j++) {

                if (i != j) {
                    ChampionshipMatch _match = _matchesForPlayer.get(j);
                    // A cell whose match has fewer than two players blocks ending the group.
                    if (_match.getPlayers().size() < 2) {
                        return false;
                    }
                    ChampionshipMatchPlayer _player1 = _match.getPlayers().get(0);
                    ChampionshipMatchPlayer _player2 = _match.getPlayers().get(1);

                    // Example with a maximum of 5 games: a 2 : 1 match has neither side at 3, so
                    // ending stays disabled.
                    if (_player1.getWonGames() < _maxWins
                    && _player2.getWonGames() < _maxWins) {

                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Called with null from the end button and with the chosen players after the selection screen,
     * which adds advanced_players to the body.
     */
    private void completeCurrentGroup(List<ChampionshipMatchPlayer> selectedPlayerList) {
        if (StringUtils.isEmpty(mRoundId)) {
            return;
        }
        if (!isNetworkAvailable()) {
            showToastMsg(getString(R.string.rc_notice_network_unavailable));
        }
        showProgressDialog();

        // The reply comes back as SIGNAL_COMPLETE_CURRENT_GROUP and is handled in
        // handleCompleteCurrentGroup.
        OkHttpUtil.postJsonWithToken(
                PreferencesUtils.getString(App.getContext(), "auth_token"),
                "https://tabletennis-app.example/api/v1/championship/rounds/group_round/end",
                getCompleteGroupJson(
                        mChampionshipDetail.getId(), mRoundId, selectedPlayerList),
                new CallbackDefault(SIGNAL_COMPLETE_CURRENT_GROUP, mHandler));

    }

    /**
     * The parameters shadow the fields of the same name, so the values passed in are the ones
     * written.
     */
    private String getCompleteGroupJson(String mChampionshipId,
                                        String mRoundId,
                                        List<ChampionshipMatchPlayer> selectedPlayerList) {
        JSONObject _jsonObject = new JSONObject();
        try {
            _jsonObject.put("championship_id", mChampionshipId);
            _jsonObject.put("round_id", mRoundId);
            if (selectedPlayerList != null) {
                JSONArray _jsonArray = new JSONArray();
                for (ChampionshipMatchPlayer _player : selectedPlayerList) {
                    // User ids are sent as JSON numbers, so each id must be a numeric string;
                    // Integer.valueOf throws NumberFormatException otherwise, and the catch below
                    // only handles JSONException.
                    _jsonArray.put(Integer.valueOf(_player.getPlayerProfile().getUserId()));
                }
                _jsonObject.put("advanced_players", _jsonArray);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return _jsonObject.toString();
    }

    private void handleCompleteCurrentGroup(String message, int code) {
        dismissProgressDialog();
        // The list is emptied on every reply so tied players from an earlier attempt are not
        // carried over.
        if(championshipMatchPlayers!=null){
            championshipMatchPlayers.clear();
        }else{
            championshipMatchPlayers = new ArrayList<>();
        }
        if (HttpUtils.isSuccued(code)) {
            JSONObject _jsonResponse = null;
            try {
                _jsonResponse = new JSONObject(message);
                // advance_of_first is the number of advancing places the user still has to choose;
                // zero or less means the group ended and the screen closes.
                int advanceCountNeedingChoose = _jsonResponse.getInt("advance_of_first");
                if(advanceCountNeedingChoose<=0){
                    finish();
                }else{
                    JSONArray _tiedPlayersArray = _jsonResponse.getJSONArray("tied_players");
                    for (int i = 0; i < _tiedPlayersArray.length(); i++) {
                        JSONObject _tiedPlayerJson = _tiedPlayersArray.getJSONObject(i);
                        // Each tied player is rebuilt from won_games, player_id and the nested
                        // profile's nick_name and avatar.
                        ChampionshipMatchPlayer _championshipMatchPlayer = new ChampionshipMatchPlayer();
                        _championshipMatchPlayer.setWonGames(_tiedPlayerJson.getInt("won_games"));
                        UserProfile _userProfile = new UserProfile();
                        _userProfile.setUserId(_tiedPlayerJson.getString("player_id"));
                        JSONObject _profileJson = _tiedPlayerJson.getJSONObject("profile");
                        _userProfile.setNickName(_profileJson.getString("nick_name"));
                        _userProfile.setAvatar(_profileJson.getString("avatar"));
                        _championshipMatchPlayer.setPlayerProfile(_userProfile);
                        championshipMatchPlayers.add(_championshipMatchPlayer);
                    }
                    Bundle _bundle = new Bundle();
                    _bundle.putInt("advance_of_first_count", advanceCountNeedingChoose);
                    // The cast holds because this field is always created as an ArrayList, either
                    // in initData or just above.
                    _bundle.putParcelableArrayList("championship_match_player_list", (ArrayList<? extends Parcelable>) championshipMatchPlayers);
                    // Started for a result, so the chosen players come back through
                    // onActivityResult and trigger completeCurrentGroup again.
                    ActivityUtil.next(this, ChampionshipSelectAdvancePlayerActivity.class, _bundle, REQUEST_CODE_SELECT_ADVANCE_PLYER);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {

            toastErrFromServer(message);
        }
    }

}
