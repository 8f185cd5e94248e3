/*
 * Shows a championship's final round: one match, its two players, the winner and the score of each
 * game. On every resume it requests the round's matches using the round id from the launch extras
 * and keeps the first match. It fills the header views, then requests that match's games and gives
 * the parsed list to the score adapter. Both requests post their responses through a
 * CallbackDefault to mHandler, and handleMessage routes them by signal, so the games request is
 * only sent after the match response is parsed. Tapping the players row opens a read-only score
 * page or the score upload page, depending on authorization and championship state.
 */
package com.brateren.pongladder.activity.championship;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.adapter.championship.ChampionshipGameScoreDiplayAdapter;
import com.brateren.pongladder.app.MQAppUtil;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.HeadAvatarClickListener;
import com.brateren.pongladder.model.ChampionshipDetail;
import com.brateren.pongladder.model.ChampionshipMatch;
import com.brateren.pongladder.model.ChampionshipMatchGame;
import com.brateren.pongladder.model.ChampionshipMatchPlayer;
import com.brateren.pongladder.model.ChampionshipStates;
import com.brateren.pongladder.model.KnockoutRound;
import com.brateren.pongladder.model.PlayerType;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PicassoUtils;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.StringUtils;
import com.brateren.pongladder.util.Utils;
import com.brateren.pongladder.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 锦标赛，决赛轮比赛结果
 * 
 */
public class ChampionshipFinalRoundActivity extends BaseActivity implements View.OnClickListener
{
    private static String TAG = ChampionshipFinalRoundActivity.class.getSimpleName();
    /**
     * CallbackDefault delivers responses here; handleMessage gets the request constant as
     * msg.what, and arg1 is passed to HttpUtils.isSuccued.
     */
    private final BaseHandler<ChampionshipFinalRoundActivity> mHandler = new BaseHandler<>(this);
    /**
     * Each request passes its own constant to CallbackDefault, and handleMessage switches on it to
     * pick the matching parse method.
     */
    private static final int SIGNAL_REQUEST_FINAL_ROUNDS_MATCH = 0X00;
    private static final int SIGNAL_REQUEST_FINAL_ROUNDS_MATCH_GAMES = 0X01;

    private RoundedImageView mrivWinnerAvatar, mrivPlayer1Avatar, mrivPlayer2Avatar;
    private  TextView mtvWinnerNickname;
    private  TextView mtvPlayer1Nickname;
    private  TextView mtvPlayer2Nickname;
    private  TextView mtvGameResult;
    private  XListView mListGames;
    private LinearLayout mllMatchPlayers;

    /**
     * Both come from the launch extras. mRoundId keys the matches request and the knockout-round
     * lookup in onClick, and mRoundName is passed to the upload page.
     */
    private String mRoundName, mRoundId;
    private ChampionshipDetail mChampionshipDetail;

    /**
     * The same list instance is given to mGameScoreAdapter. It is cleared and refilled in place on
     * each games response, then pushed again through updateList.
     */
    private  List<ChampionshipMatchGame> mGames;
    /**
     * Stays null until a non-empty matches array is parsed, and while null it blocks the games
     * request and the header refresh.
     */
    private ChampionshipMatch mMatch;

    private ChampionshipGameScoreDiplayAdapter mGameScoreAdapter;


    @Override
    public void setContent()
    {
        setContentView(R.layout.activity_championship_final_round);
    }

    @Override
    public void initUI(Bundle savedInstanceState)
    {
        setCenterTitle(getString(R.string.title_final));
        ImageView mivBack = (ImageView) findViewById(R.id.iv_back);
        mivBack.setVisibility(View.VISIBLE);
        mListGames = (XListView) findViewById(R.id.lv_final_round_games);
        mrivWinnerAvatar = (RoundedImageView) findViewById(R.id.riv_winner_avatar);
        mrivPlayer1Avatar = (RoundedImageView) findViewById(R.id.riv_avatar_player1);
        mrivPlayer2Avatar = (RoundedImageView) findViewById(R.id.riv_avatar_player2);

        mtvWinnerNickname = (TextView) findViewById(R.id.tv_winner_nickname);
        mtvPlayer1Nickname = (TextView) findViewById(R.id.tv_nickname_player1);
        mtvPlayer2Nickname = (TextView) findViewById(R.id.tv_nickname_player2);
        mtvGameResult = (TextView) findViewById(R.id.tv_game_result);
        mllMatchPlayers = (LinearLayout) findViewById(R.id.ll_match_players);

        // The header seats are always numbered 1 and 2.
        TextView mtvPlayer1Number = (TextView) findViewById(R.id.tv_number_player1);
        mtvPlayer1Number.setText(String.valueOf(1));
        TextView mtvPlayer2Number = (TextView) findViewById(R.id.tv_number_player2);
        mtvPlayer2Number.setText(String.valueOf(2));
        // The games list is display-only, so pull-to-refresh, pull-to-load and auto-load are all
        // turned off.
        mListGames.setPullLoadEnable(false);
        mListGames.setPullRefreshEnable(false);
        mListGames.setAutoLoadEnable(false);
    }

    @Override
    public void initData()
    {
        // Created before the extras are read, so the adapter always receives a non-null list, even
        // when no extras were passed.
        mGames = new ArrayList<ChampionshipMatchGame>();
        Bundle _bundle = getIntent().getExtras();
        if (_bundle != null)
        {
            mRoundName = _bundle.getString("page_title");
            mRoundId = _bundle.getString("round_id");
            _bundle.getInt("championship_round_type");
            mChampionshipDetail = _bundle.getParcelable("championship_detail");
        }

        // With no championship detail in the extras, the adapter's upload flag is false.
        mGameScoreAdapter = new ChampionshipGameScoreDiplayAdapter(ChampionshipFinalRoundActivity.this, mGames, mChampionshipDetail != null ? mChampionshipDetail.getMySelfUserInfo().isAuthorizedForUploadScore() : false);
        mListGames.setAdapter(mGameScoreAdapter);


    }

    @Override
    public void initEvent()
    {
        mllMatchPlayers.setOnClickListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Refetching on every resume shows new scores after returning from the upload page, which
        // is launched from this screen.
        getChampionshipFinalRoundMatchFromServer();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ll_match_players:
                // The read-only page opens when no match is loaded, the user may not upload
                // scores, or the championship has ended. For example, an authorized user with a
                // loaded match in a running championship gets the upload page.
                if (mMatch == null || !mChampionshipDetail.getMySelfUserInfo().isAuthorizedForUploadScore() || mChampionshipDetail.getState() == ChampionshipStates.CHAMPIONSHIP_STATE_END)
                {
                    MQAppUtil.gotoViewScorePage(getActivity(), mChampionshipDetail, mMatch);
                } else
                {
                    // The upload path reads players at indices 0 and 1, so it expects a two-player
                    // match.
                    ChampionshipMatchPlayer _player1 = mMatch.getPlayers().get(0);
                    ChampionshipMatchPlayer _player2 = mMatch.getPlayers().get(1);
                    KnockoutRound _currentRound = mChampionshipDetail.getKnockoutRoundWithId(mRoundId);
                    // The current score goes as "won1 : won2". For example, players with 2 and 1
                    // games won give "2 : 1". The round's max games comes from the knockout round
                    // looked up by mRoundId.
                    MQAppUtil.gotoUploadScorePage(getActivity(), mMatch.getMatchId(), _player1.getPlayerProfile().getUserId(), _player2.getPlayerProfile().getUserId(), _currentRound.getMaxGames(), mChampionshipDetail.getId(), mChampionshipDetail.getMySelfUserInfo().isAuthorizedForUploadScore(),
                            _player1.getWonGames() + " : " + _player2.getWonGames(), mRoundName);
                }
                break;
            case R.id.iv_back:
                ActivityUtil.goBack(this);
                break;
            default:
                break;
        }
    }


    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);

        switch (msg.what)
        {
            case SIGNAL_REQUEST_FINAL_ROUNDS_MATCH:
                handleRequestFinalRoundsMatch((String) msg.obj, msg.arg1);
                break;
            case SIGNAL_REQUEST_FINAL_ROUNDS_MATCH_GAMES:
                handleRequestChampionshipFinalRoundsMatchGames((String) msg.obj, msg.arg1);
                break;

            default:
                break;
        }
    }

    /**
     * 获取锦标赛中决赛轮的对阵信息
     */
    private  void getChampionshipFinalRoundMatchFromServer()
    {
        // Without a round id nothing is requested, and the views keep their layout defaults.
        if (StringUtils.isEmpty(mRoundId))
        {
            return;
        }
        if (!isNetworkAvailable())
        {
            showToastMsg(getString(R.string.rc_notice_network_unavailable));
        }
        HashMap<String, String> _params = new HashMap<String, String>();
        _params.put("round_id", mRoundId);
        Log.d(TAG, _params.toString());
        // The dialog is dismissed at the start of handleRequestFinalRoundsMatch.
        showProgressDialog();
        // The URL is built from the base, the path and the params, and the stored auth token is
        // sent with the request.
        OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://api.example/api/v1/", "championship/round/matches", _params), PreferencesUtils.getString(this, "auth_token"), new CallbackDefault(SIGNAL_REQUEST_FINAL_ROUNDS_MATCH, mHandler));
    }

    private void handleRequestFinalRoundsMatch(String result, int signal)
    {
        // The dialog is dismissed first, so it closes on success, server error and parse failure
        // alike. The chained games request then shows its own dialog.
        dismissProgressDialog();
        if (HttpUtils.isSuccued(signal))
        {
            try
            {
                JSONObject _jsonResponse = new JSONObject(result);
                // The expected shape is an object whose data holds a matches array, and only its
                // first element is used.
                JSONArray _matchArray = _jsonResponse.getJSONObject("data").getJSONArray("matches");
                // An empty array leaves mMatch unchanged: null on first load, or the previously
                // loaded match on later resumes.
                if (_matchArray.length() > 0)
                {
                    JSONObject _matchJson = _matchArray.getJSONObject(0);
                    mMatch = new ChampionshipMatch(_matchJson);
                }
                refreshMatchInfo();
                // Chained after parsing because the games request needs mMatch's id.
                getChampionshipFinalRoundMatchGamesFromServer();
            } catch (JSONException e)
            {
                // Parse errors are only logged, and the views keep their previous content.
                e.printStackTrace();
            }
        } else
        {
            // On failure the server's message is shown as a toast instead of updating the views.
            toastErrFromServer(result);
        }
    }
    
    /**
     * 获取锦标赛中决赛轮对阵的比赛比分信息
     */
    private  void getChampionshipFinalRoundMatchGamesFromServer()
    {
        // Stops the games request when the matches response gave no match.
        if (mMatch == null)
        {
            return;
        }

        if (!isNetworkAvailable())
        {
            showToastMsg(getString(R.string.rc_notice_network_unavailable));
        }
        HashMap<String, String> _params = new HashMap<String, String>();
        _params.put("match_id", mMatch.getMatchId());
        Log.d(TAG, _params.toString());
        showProgressDialog();
        OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://api.example/api/v1/", "championship/round/match/games", _params), PreferencesUtils.getString(this, "auth_token"), new CallbackDefault(SIGNAL_REQUEST_FINAL_ROUNDS_MATCH_GAMES, mHandler));
    }

    private void handleRequestChampionshipFinalRoundsMatchGames(String result, int signal)
    {
        dismissProgressDialog();
        if (HttpUtils.isSuccued(signal))
        {
            try
            {
                JSONObject _jsonResponse = new JSONObject(result);
                // Both player ids are passed with each game's JSON to ChampionshipMatchGame, which
                // requires the match to have two players.
                String _player1Id = mMatch.getPlayers().get(0).getPlayerProfile().getUserId();
                String _player2Id = mMatch.getPlayers().get(1).getPlayerProfile().getUserId();
                // Cleared before parsing so that repeated resumes do not append duplicate games.
                // If parsing throws midway, the list holds only the games parsed so far and the
                // adapter is not notified.
                mGames.clear();
                // Unlike the matches response, data here is the games array itself.
                JSONArray _gameArray = _jsonResponse.getJSONArray("data");
                for (int i = 0; i < _gameArray.length(); i++)
                {
                    JSONObject _gameJson = _gameArray.getJSONObject(i);
                    ChampionshipMatchGame _gameScore = new ChampionshipMatchGame(_gameJson, _player1Id, _player2Id);
                    mGames.add(_gameScore);
                }
                refreshGameScoreList();
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        } else
        {
            toastErrFromServer(result);
        }
    }


    private  void refreshMatchInfo()
    {
        if (mMatch != null)
        {
            // Placeholder shown for a missing nickname, winner or score.
            String _emptyString = "-";
            ChampionshipMatchPlayer _player1 = mMatch.getPlayers().get(0);
            // The second player may be absent, in which case the player 2 avatar is hidden and the
            // score shows the placeholder.
            ChampionshipMatchPlayer _player2 = mMatch.getPlayers().size() > 1 ? mMatch.getPlayers().get(1) : null;
            ChampionshipMatchPlayer _winner = null;
            // player state 2 marks the winner of the match
            if (_player1.getState() == 2)
            {
                _winner = _player1;
            } else if (_player2 != null && _player2.getState() == 2)
            {
                _winner = _player2;
            }

            // With no player in the winning state, the winner area falls back to the placeholder
            // text and the default avatar.
            if (_winner != null)
            {
                PicassoUtils.showHeadIconInView(this, mrivWinnerAvatar, "http://images.example/" + _winner.getPlayerProfile().getAvatar(), false);
                mtvWinnerNickname.setText(_winner.getPlayerProfile().getNickName());
                mrivWinnerAvatar.setOnClickListener(new HeadAvatarClickListener(getActivity(), _winner.getPlayerProfile()));
            } else
            {
                mtvWinnerNickname.setText(_emptyString);
                mrivWinnerAvatar.setImageResource(R.mipmap.default_avatar);
            }

            String _player1Name = StringUtils.isEmpty(_player1.getPlayerProfile().getNickName())?_emptyString:_player1.getPlayerProfile().getNickName();
            mtvPlayer1Nickname.setText(_player1Name);

            // Seeded players get text_color4 and others white. Both branches set a colour so a
            // reused view does not keep the previous one.
            if (_player1.getPlayerType() == PlayerType.PLAYER_TYPES_SEEDED)
            {
                Utils.setTextColor(this, mtvPlayer1Nickname, R.color.text_color4);
            } else
            {
                Utils.setTextColor(this, mtvPlayer1Nickname, R.color.white);
            }
            PicassoUtils.showHeadIconInView(this, mrivPlayer1Avatar, "http://images.example/" + _player1.getPlayerProfile().getAvatar(), false);
            mrivPlayer1Avatar.setOnClickListener(new HeadAvatarClickListener(getActivity(), _player1.getPlayerProfile()));

            if (_player2 != null)
            {
                mrivPlayer2Avatar.setVisibility(View.VISIBLE);
                String _player2Name = StringUtils.isEmpty(_player2.getPlayerProfile().getNickName()) ? _emptyString : _player2.getPlayerProfile().getNickName();
                mtvPlayer2Nickname.setText(_player2Name);
                if (_player2.getPlayerType() == PlayerType.PLAYER_TYPES_SEEDED)
                {
                    Utils.setTextColor(this, mtvPlayer2Nickname, R.color.text_color4);
                } else
                {
                    Utils.setTextColor(this, mtvPlayer2Nickname, R.color.white);
                }

                PicassoUtils.showHeadIconInView(this, mrivPlayer2Avatar, "http://images.example/" + _player2.getPlayerProfile().getAvatar(), false);
                mrivPlayer2Avatar.setOnClickListener(new HeadAvatarClickListener(getActivity(), _player2.getPlayerProfile()));
                // Games won per player, for example "3 : 1".
                mtvGameResult.setText(_player1.getWonGames() + " : " + _player2.getWonGames());
            } else
            {
                // With only one player, player 2's nickname colour is reset to white and the score
                // shows the placeholder.
                Utils.setTextColor(this, mtvPlayer2Nickname, R.color.white);
                mrivPlayer2Avatar.setVisibility(View.GONE);
                mtvGameResult.setText(_emptyString);
            }
        }
    }

    private  void refreshGameScoreList()
    {
        // Hands the refilled list to the adapter so the rows are redrawn.
        if (mGames != null)
        {
            mGameScoreAdapter.updateList(mGames);
        }
    }
}
