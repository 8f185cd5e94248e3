/*
 * Shows one championship match between two players and lets a user with upload rights enter and
 * submit its game scores. initData reads the match ids, game count, authority flag and score
 * summary from the intent extras, then starts two profile requests and one game-list request.
 * Every response comes back as a message on mHandler and is routed by its signal in handleMessage.
 * The game list is parsed by a runnable posted to the same handler, which then sends the parsed
 * games back to fill the score input view. The Done label posts a hand-built JSON body, and the
 * call field blocks a second upload until the reply arrives.
 */
package com.brateren.pongladder.activity.championship;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.app.WeplayContext;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.HeadAvatarClickListener;
import com.brateren.pongladder.model.ChampionshipMatchGame;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PicassoUtils;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.brateren.pongladder.view.ScoreInputScrollView;
import com.squareup.okhttp.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 冠军赛比分上传
 */
public class ChampionshipUploadScoreActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Fed with the parsed games and maxCount, and later read back by uploadScore for the rows to
     * send.
     */
    private ScoreInputScrollView scoreInputScrollView = null;

    private String matchId = null;
    /**
     * Shown on the MY_PROFILE side, written first in the upload "players" array and passed first
     * to each ChampionshipMatchGame; secondUserId takes the other position in all three places.
     */
    private String firstUserId = null;
    private String secondUserId = null;

    /**
     * Passed with the parsed games to the score view; Bundle.getInt yields 0 when the extra is
     * absent.
     */
    private int maxCount = 0;
    private String scores = null;

    /**
     * Only decides whether the Done label is made visible; it stays false when there are no
     * extras.
     */
    private boolean hasAuthority = false;

    /**
     * Read from the "championship_list_id" extra and sent as "championship_id" in the upload body.
     */
    private String championshipId = null;
    
    private String groupName = null;
    
    /**
     * Receives every CallbackDefault result and also runs ResolveMatchGamesRunnable, so callbacks
     * and parsing are handled one at a time on its looper.
     */
    private final BaseHandler<ChampionshipUploadScoreActivity> mHandler = new BaseHandler<>(this);

    private String mAuthToken = null;
    private WeplayContext weplayContext = null;

    //头像
    private RoundedImageView mRivMyHead;
    private RoundedImageView mRivMatcherHead;

    //名字
    private TextView mtvPlayer1Nickname;
    private TextView mtvPlayer2Nickname;

    //积分
    private TextView mtvPlayer1Score;
    private TextView mtvPlayer2Score;

    //完成
    private TextView mTvRight;

    //本轮成绩
    private TextView mTvScoreResult;

    /**
     * Holds a parse task that has not run yet, so a newer game-list response can remove it before
     * posting its own.
     */
    private ResolveMatchGamesRunnable resolveMatchGamesRunnable = null;

    /**
     * Carried as "index" in each profile request's bundle, so the reply fills the left widgets (0)
     * or the right widgets (1).
     */
    private static final int MATCHER_PROFILE = 1;
    private static final int MY_PROFILE = 0;

    /**
     * Values for Message.what; they live in a different field from the profile indexes, so the
     * shared value 0 does not clash.
     */
    private static final int SIGNAL_REQUEST_USERINFO = 0;
    private static final int SIGNAL_REQUEST_MATCH_GAMES = 1;
    private static final int SIGNAL_RESOLVE_MATCH_GAMES = 2;
    private static final int SIGNAL_UPLOAD_SCORE = 3;

    /**
     * Non-null while an upload is in flight. It is cleared when SIGNAL_UPLOAD_SCORE arrives.
     */
    private Call call = null;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_championship_upload_score);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        ImageView mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);

        mTvRight = (TextView) findViewById(R.id.tv_right_title);
        mTvRight.setText(getString(R.string.done_label));

        mRivMyHead = (RoundedImageView) findViewById(R.id.riv_championship_myself_head);
        mRivMatcherHead = (RoundedImageView) findViewById(R.id.riv_championship_other_head);

        mtvPlayer1Nickname = (TextView) findViewById(R.id.tv_championship_myself_name);
        mtvPlayer2Nickname = (TextView) findViewById(R.id.tv_championship_other_name);

        mtvPlayer1Score = (TextView) findViewById(R.id.tv_championship_myself_score);
        mtvPlayer2Score = (TextView) findViewById(R.id.tv_championship_other_score);

        mTvScoreResult = (TextView) findViewById(R.id.tv_championship_result);

        scoreInputScrollView = (ScoreInputScrollView) findViewById(R.id.sisv_scores_input);
    }

    @Override
    public void initData() {
        weplayContext = WeplayContext.getInstance();
        // The token is read once and reused for all four request kinds on this screen.
        mAuthToken = PreferencesUtils.getString(getActivity(), "auth_token");

        // Without extras every field keeps its default: null ids, a maxCount of 0 and no
        // authority.
        Bundle _bundle = getIntent().getExtras();
        if(_bundle != null){
            matchId = _bundle.getString("match_id");
            firstUserId = _bundle.getString("first_userid");
            secondUserId = _bundle.getString("second_userid");

            maxCount = _bundle.getInt("max_count");
            hasAuthority = _bundle.getBoolean("has_authority");

            scores = _bundle.getString("scores");

            groupName = _bundle.getString("group_name");

            championshipId = _bundle.getString("championship_list_id");
        }

        setCenterTitle(groupName);

        mTvScoreResult.setText(scores);

        // The label is only ever shown here; nothing on this screen hides it again.
        if(hasAuthority){
            mTvRight.setVisibility(View.VISIBLE);
        }

        //用户信息
        requestUserInfo(firstUserId, MY_PROFILE);
        requestUserInfo(secondUserId, MATCHER_PROFILE);

        //获取比分请求
        requestMatchGames(matchId);
    }

    @Override
    public void initEvent() {
        mTvRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_right_title:
                // With no network the tap does nothing here and no progress dialog is opened.
                if(!isNetworkAvailable()){
                    return;
                }
                // Ignores further taps while an upload is pending.
                if(call != null) return;
                // The dialog is closed either by uploadScore when there are no rows, or by
                // handleUploadScore when the reply arrives.
                showProgressDialog();

                uploadScore();

                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what){
            // obj holds the response body and arg1 the status code; the bundle is the one given to
            // CallbackDefault in requestUserInfo.
            case SIGNAL_REQUEST_USERINFO:
                handleRequestUserInfo((String)msg.obj, msg.arg1, msg.getData());
                break;
            case SIGNAL_REQUEST_MATCH_GAMES:
                resolveMatchGames((String)msg.obj, msg.arg1);
                break;
            case SIGNAL_RESOLVE_MATCH_GAMES:
                handleResolveMatchGameComplete(msg.obj);
                break;
            case SIGNAL_UPLOAD_SCORE:
                // Cleared before the result is handled, so a failed upload can be tapped again.
                call = null;
                handleUploadScore((String)msg.obj, msg.arg1);
                break;
        }
    }

    /**
     * Sends a request only when the input view returns at least one row. A null or empty list
     * closes the dialog and shows a toast instead.
     */
    private void uploadScore(){
        List<HashMap<String, Object>> _scoreList = scoreInputScrollView.getInputScoreList();
        if(_scoreList != null && !_scoreList.isEmpty()){
            call = OkHttpUtil.postJsonWithToken(mAuthToken,
                    "https://api.example/api/v1/championship/round/match/games/upload",
                    getUploadScoreJson(_scoreList),
                    new CallbackDefault(SIGNAL_UPLOAD_SCORE, mHandler));
        }else{
            dismissProgressDialog();
            ToastRemind.toast(getApplicationContext(), R.string.toast_null_upload_score);
        }
    }

    /**
     * Builds the body by joining strings, inserting values as they are. The ids are quoted and the
     * player ids are not. Example: ids c1 and m1, users 5 and 7, rows (key g1, 11, 9) and (key
     * empty, -1, 3) give
     * {"championship_id":"c1","match_id":"m1","players":[5,7],"games":[{"id":"g1","result":[11,9]},{"result":null}]}.
     */
    private String getUploadScoreJson(List<HashMap<String, Object>> scoreList){
        StringBuilder _builder = new StringBuilder();
        _builder
                .append("{");
                _builder.append("\"championship_id\"")
                .append(":")
                .append("\"")
                .append(championshipId)
                .append("\"")
                .append(",")
                .append("\"match_id\"")
                .append(":")
                .append("\"")
                .append(matchId)
                .append("\"")
                .append(",")
                .append("\"players\"")
                .append(":")
                .append("[")
                .append(firstUserId)
                .append(",")
                .append(secondUserId)
                .append("]")
                .append(",")
                .append("\"games\"")
                .append(":")
                .append("[");

        for(int i = 0; i < scoreList.size(); i++){
            HashMap<String, Object> _score = scoreList.get(i);
            // "key" must be a String or null, and both scores must be non-null Integers, or the
            // casts and unboxing throw.
            String _id = (String) _score.get("key");
            int _first = (int) _score.get("first_score");
            int _second = (int) _score.get("second_score");

            _builder.append("{");

            // A null or empty key leaves "id" out of the game object.
            if(!TextUtils.isEmpty(_id)){
                _builder.append("\"id\"")
                        .append(":")
                        .append("\"")
                        .append(_id)
                        .append("\"")
                        .append(",");
            }

            _builder.append("\"result\"")
                    .append(":");

            // Either score below zero sends a null result in place of the pair. The
            // non-short-circuit | still evaluates both sides.
            if(_first <0 | _second < 0){
                _builder.append("null");
            }else{
                _builder.append("[")
                        .append(_first)
                        .append(",")
                        .append(_second)
                        .append("]");
            }

            _builder.append("}")
                    .append(",");
        }

        // The caller ensures at least one row, so the last comma is the one after the final game
        // object.
        _builder.deleteCharAt(_builder.lastIndexOf(","));

        _builder.append("]")
                .append("}");

        return _builder.toString();
    }

    /**
     * On success it shows a toast and leaves the screen. On failure it shows a generic toast plus
     * the server's message, and the user stays on the screen to retry.
     */
    private void handleUploadScore(String message, int code){
        dismissProgressDialog();

        if(HttpUtils.isSuccued(code)){
            ToastRemind.toast(getApplicationContext(), R.string.upload_group_score_success);
            ActivityUtil.goBack(this);
        }else{
            ToastRemind.toast(getApplicationContext(), R.string.upload_group_score_failure);
            toastErrFromServer(message);
        }
    }

    /**
     * 请求用户信息
     * @param userId
     * @param index
     */
    private void requestUserInfo(String userId, int index){
        HashMap<String, String> _params = new HashMap<>();
        _params.put("id", userId);

        Bundle _bundle = new Bundle();
        _bundle.putString("user_id", userId);
        _bundle.putInt("index", index);

        OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://api.example/api/v1/",
                        "user/profile",
                        _params),
                mAuthToken,
                new CallbackDefault(SIGNAL_REQUEST_USERINFO, mHandler, _bundle));
    }

    /**
     * Any index other than MY_PROFILE or MATCHER_PROFILE is ignored. The score text is the
     * profile's Elo rating, so getElo() must not be null.
     */
    private void setUserUiByUserInfo(UserProfile userProfile, int index){
        switch (index){
            case MY_PROFILE:
                PicassoUtils.showHeadIconInView(getApplicationContext(), mRivMyHead,
                        "http://images.example/" + userProfile.getAvatar(), false);
                mtvPlayer1Nickname.setText(userProfile.getNickName());
                mtvPlayer1Score.setText(String.valueOf(userProfile.getElo().getEloRates()));
                mRivMyHead.setOnClickListener(new HeadAvatarClickListener(getActivity(), userProfile));
                break;
            case MATCHER_PROFILE:
                PicassoUtils.showHeadIconInView(getApplicationContext(), mRivMatcherHead,
                        "http://images.example/" + userProfile.getAvatar(), false);
                mtvPlayer2Nickname.setText(userProfile.getNickName());
                mtvPlayer2Score.setText(String.valueOf(userProfile.getElo().getEloRates()));
                mRivMatcherHead.setOnClickListener(new HeadAvatarClickListener(getActivity(), userProfile));
                break;
        }
    }

    /**
     * A failed request is dropped with no message. A null profile from saveUserInfo also leaves
     * the widgets unchanged.
     */
    private void handleRequestUserInfo(String message, int code, Bundle bundle){
        if(HttpUtils.isSuccued(code)){
            String userId = bundle.getString("user_id");
            int index = bundle.getInt("index");
            UserProfile _userProfile = weplayContext.saveUserInfo(userId, message);

            if(_userProfile != null){
                setUserUiByUserInfo(_userProfile, index);
            }
        }
    }

    /**
     * The reply arrives as SIGNAL_REQUEST_MATCH_GAMES and goes to resolveMatchGames.
     */
    private void requestMatchGames(String matchId){
        HashMap<String, String> _params = new HashMap<>();
        _params.put("match_id", matchId);

        OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://api.example/api/v1/",
                        "championship/round/match/games",
                        _params),
                mAuthToken,
                new CallbackDefault(SIGNAL_REQUEST_MATCH_GAMES, mHandler));
    }

    /**
     * Any parse still waiting is removed before the new one is posted, so only the latest response
     * reaches the score view. post runs the task later on the handler's looper, not on another
     * thread.
     */
    private void resolveMatchGames(String message, int code){
        if(HttpUtils.isSuccued(code)){
            if(resolveMatchGamesRunnable != null){
                mHandler.removeCallbacks(resolveMatchGamesRunnable);
            }

            resolveMatchGamesRunnable = new ResolveMatchGamesRunnable(message);
            mHandler.post(resolveMatchGamesRunnable);
        }else{
            toastErrFromServer(message);
        }
    }

    /**
     * The list is always an ArrayList built by the runnable, so the unchecked cast holds.
     */
    private void handleResolveMatchGameComplete(Object obj){
        List<ChampionshipMatchGame> championMatchPointList = (List<ChampionshipMatchGame>) obj;
        scoreInputScrollView.initUIByChampionMatchPointListAndLength(championMatchPointList, maxCount);
    }

    /**
     * Turns the game-list JSON into ChampionshipMatchGame objects built against firstUserId and
     * secondUserId, then sends them back as a message.
     */
    private class ResolveMatchGamesRunnable implements Runnable{
        private String message = null;

        public ResolveMatchGamesRunnable(String message){
            this.message = message;
        }
        @Override
        public void run() {
            // A missing or null "data" yields an empty list. A JSONException partway through keeps
            // the games parsed so far, and the list is still sent.
            ArrayList<ChampionshipMatchGame> _matchPointList = new ArrayList<>();
            try{
                JSONObject _jsonObject = new JSONObject(message);

                if(!_jsonObject.isNull("data")){
                    JSONArray _dataArray = _jsonObject.getJSONArray("data");
                    for(int i = 0; i < _dataArray.length(); i++){
                        JSONObject _dataJson = _dataArray.getJSONObject(i);

                        ChampionshipMatchGame _championMatchPoint = new ChampionshipMatchGame(_dataJson, firstUserId, secondUserId);

                        _matchPointList.add(_championMatchPoint);
                    }
                }
            }catch (JSONException e){
                e.printStackTrace();
            }

            // The result goes back as a message, so the view update runs through handleMessage
            // like the other replies.
            final Message _message = mHandler.obtainMessage();
            _message.what = SIGNAL_RESOLVE_MATCH_GAMES;
            _message.obj = _matchPointList;
            mHandler.sendMessage(_message);

            // Clearing the field stops a later resolveMatchGames from trying to remove this
            // finished task.
            mHandler.removeCallbacks(this);
            resolveMatchGamesRunnable = null;
        }
    }
}
