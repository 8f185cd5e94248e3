/*
 * Shows the players and per-game scores of one championship match, with no editing on this screen.
 * The match and championship detail arrive as parcelables. initData builds the list adapter with
 * the viewer's upload permission and fills the player header once. The games are fetched on every
 * onResume, parsed in handleRequestChampionshipMatchGames into the shared mGames list and pushed
 * to the adapter.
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
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.HeadAvatarClickListener;
import com.brateren.pongladder.model.ChampionshipDetail;
import com.brateren.pongladder.model.ChampionshipMatch;
import com.brateren.pongladder.model.ChampionshipMatchGame;
import com.brateren.pongladder.model.ChampionshipMatchPlayer;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PicassoUtils;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.StringUtils;
import com.brateren.pongladder.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChampionshipViewScoreActivity extends BaseActivity implements View.OnClickListener {


    private XListView mListGames;
    private ImageView mivBack;

    //比赛信息
    private LinearLayout mllMatchPlayers;
    private RoundedImageView mrivPlayer1Avatar;
    private RoundedImageView mrivPlayer2Avatar;
    private TextView mtvPlayer1Nickname;
    private TextView mtvPlayer2Nickname;
    private TextView mtvGameResult;

    /**
     * GameScoreAdapter
     */
    private ChampionshipGameScoreDiplayAdapter mGameScoreAdapter;

    /**
     * Supplies the player header and the match_id for the games request.
     */
    private ChampionshipMatch mMatch;

    private ChampionshipDetail mChampionshipDetail;

    /**
     * Handed to the adapter at creation and later cleared and refilled in place before updateList.
     */
    private List<ChampionshipMatchGame> mGames;
    private final BaseHandler<ChampionshipViewScoreActivity> mHandler = new BaseHandler<>(this);

    /**
     * 比赛游戏列表消息信号
     */
    private static final int SIGNAL_REQUEST_CHAMPIONSHIP_MATCH_GAMES = 0;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_championship_view_score);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        setCenterTitle(getString(R.string.title_view_scores));

        mivBack = (ImageView) findViewById(R.id.iv_back);
        mivBack.setVisibility(View.VISIBLE);

        mListGames = (XListView) findViewById(R.id.lv_game_scores);
        mrivPlayer1Avatar = (RoundedImageView) findViewById(R.id.riv_avatar_player1);
        mrivPlayer2Avatar = (RoundedImageView) findViewById(R.id.riv_avatar_player2);
        mtvPlayer1Nickname = (TextView) findViewById(R.id.tv_nickname_player1);
        mtvPlayer2Nickname = (TextView) findViewById(R.id.tv_nickname_player2);
        mtvGameResult = (TextView) findViewById(R.id.tv_game_result);


        // The whole game list comes in one request, so pull-to-refresh and load-more are turned
        // off.
        mListGames.setPullRefreshEnable(false);         // 下拉刷新
        mListGames.setPullLoadEnable(false);            // 上拉更多
        mListGames.setAutoLoadEnable(false);
    }

    @Override
    public void initData() {
        Bundle _bundle = getIntent().getExtras();
        if(_bundle != null){
            mMatch = (ChampionshipMatch) _bundle.getParcelable("championship_match");
            mChampionshipDetail = (ChampionshipDetail) _bundle.getParcelable("championship_detail");
        }

        mGames = new ArrayList<>();
        // mChampionshipDetail must be present in the extras; a null value throws here.
        mGameScoreAdapter = new ChampionshipGameScoreDiplayAdapter(this,
                mGames,
                mChampionshipDetail.getMySelfUserInfo().isAuthorizedForUploadScore());
        mListGames.setAdapter(mGameScoreAdapter);

        // The header is filled once from the parcelled match; later game fetches do not change it.
        refreshMatchInfo();
    }

    @Override
    public void initEvent() {
        mivBack.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The games are fetched again on every return to the foreground, so scores changed on
        // another screen appear when coming back.
        getChampionshipMatchGamesFromServer();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what){
            case SIGNAL_REQUEST_CHAMPIONSHIP_MATCH_GAMES:
                handleRequestChampionshipMatchGames((String)msg.obj, msg.arg1);
                break;
            default:
                break;
        }
    }

    private void refreshMatchInfo() {
        // With this guard the header is only filled for matches that list at least two players.
        if(mMatch == null || mMatch.getPlayers().size() < 2){
            return;
        }

        ChampionshipMatchPlayer _player1 = mMatch.getPlayers().get(0);
        ChampionshipMatchPlayer _player2 = null;
        if(mMatch.getPlayers().size() > 1){
            _player2 = mMatch.getPlayers().get(1);
        }
        // "-" stands in when a nickname is empty.
        String _name = "-";
        if(!StringUtils.isEmpty(_player1.getPlayerProfile().getNickName())){
            _name = _player1.getPlayerProfile().getNickName();
        }
        mtvPlayer1Nickname.setText(_name);

        PicassoUtils.showHeadIconInView(this,
                mrivPlayer1Avatar,
                "http://images.example/" + _player1.getPlayerProfile().getAvatar(), false);
        mrivPlayer1Avatar.setOnClickListener(new HeadAvatarClickListener(getActivity(),
                _player1.getPlayerProfile()));

        if(_player2 != null){
            mrivPlayer2Avatar.setVisibility(View.VISIBLE);
        }else{
            mrivPlayer2Avatar.setVisibility(View.GONE);
        }

        if(_player2 != null){
            _name = "-";
            if(!StringUtils.isEmpty(_player2.getPlayerProfile().getNickName())){
                _name = _player2.getPlayerProfile().getNickName();
            }
        }else{
            _name = getString(R.string.bye);
        }
        mtvPlayer2Nickname.setText(_name);

        if(_player2 != null){
            PicassoUtils.showHeadIconInView(this,
                    mrivPlayer2Avatar,
                    "http://images.example/" + _player2.getPlayerProfile().getAvatar(), false);
            mrivPlayer2Avatar.setOnClickListener(new HeadAvatarClickListener(getActivity(),
                    _player2.getPlayerProfile()));
            // Shows games won, for example 3 and 1 displayed as "3 : 1".
            mtvGameResult.setText(_player1.getWonGames()
                    + " : " + _player2.getWonGames());
        }else{
            mrivPlayer2Avatar.setVisibility(View.GONE);
            mtvGameResult.setText("-");
        }
    }

    /**
     * http调用（冠军赛比赛信息）
     */
    private void getChampionshipMatchGamesFromServer() {

        // Without a match no request is made and no dialog is shown.
        if(mMatch == null) return;

        // Only shows a toast; the request below is still sent.
        if (!isNetworkAvailable()) {
            showToastMsg(getString(R.string.rc_notice_network_unavailable));
        }

        HashMap<String, String> _params = new HashMap<String, String>();
        _params.put("match_id", mMatch.getMatchId());
        Log.d(ChampionshipViewScoreActivity.class.getSimpleName(), _params.toString());

        // Closed in handleRequestChampionshipMatchGames whatever the outcome.
        showProgressDialog();
        OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://api.example/api/v1/",
                        "championship/round/match/games", _params),
                PreferencesUtils.getString(this, "auth_token"),
                new CallbackDefault(SIGNAL_REQUEST_CHAMPIONSHIP_MATCH_GAMES, mHandler));
    }

    /**
     * 处理http请求 （冠军赛比赛信息）
     * @param message
     * @param code
     */
    private void handleRequestChampionshipMatchGames(String message, int code) {
        // Closed first so that success, failure and parse errors all clear the dialog.
        dismissProgressDialog();
        if(HttpUtils.isSuccued(code)){
            JSONObject _jsonResponse = null;
            try {
                _jsonResponse = new JSONObject(message);
                // The first two players' ids are passed to every game, so the match must list at
                // least two players.
                String _player1Id = mMatch.getPlayers().get(0).getPlayerProfile().getUserId();
                String _player2Id = mMatch.getPlayers().get(1).getPlayerProfile().getUserId();
                // The list is refilled in place, so the adapter keeps the same instance.
                mGames.clear();
                // A missing "data" throws JSONException, which is caught below and only printed.
                JSONArray _gameArray = _jsonResponse.getJSONArray("data");
                for(int i = 0; i < _gameArray.length(); i++){
                    JSONObject _gameJson = _gameArray.getJSONObject(i);
                    ChampionshipMatchGame _gameScore = new ChampionshipMatchGame(_gameJson, _player1Id, _player2Id);
                    mGames.add(_gameScore);
                }

                // Runs only after every game has parsed.
                refreshGameScoreList();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            toastErrFromServer(message);
        }
    }

    /**
     * 刷新比赛场次列表
     */
    private void refreshGameScoreList() {
        // mGames is set in initData, so this only guards calls made before initData has run.
        if(this.mGames == null) return;
        mGameScoreAdapter.updateList(mGames);
    }
}
