/*
 * Shows one two-player match: both players' names, avatars and ratings, the time and address with
 * a map marker, and the score action that fits the match's state. initData picks one of two detail
 * requests from the intent's page type. The HTTP callback delivers the reply to handleMessage,
 * which posts a parsing Runnable onto the same handler; that Runnable fills matchArrange or
 * matches and then sends a refresh message that redraws the views and the map. Every click,
 * including those on buttons inside the two bottom dialogs, goes through onClick and leads to a
 * confirm, reject, remove or navigation call whose reply returns through the same handler.
 */
package com.brateren.pongladder.activity.pvp;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.LocationDetailsActivity;
import com.brateren.pongladder.app.ActivityManagers;
import com.brateren.pongladder.app.MQAppUtil;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.DefaultInfoWindowAdapter;
import com.brateren.pongladder.model.Elo;
import com.brateren.pongladder.model.MatchArrange;
import com.brateren.pongladder.model.Matches;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.DateUtils;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.MQViewUtil;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PicassoUtils;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.StringUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener both for its own views and for the buttons of the dialogs it
 * inflates, and as the map's click and marker listener.
 */
public class PVPMatchDetailActivity extends BaseActivity implements View.OnClickListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener {

    private ImageView mIvBack = null;
    /**
     * Receives every HTTP callback result and every refresh message, and is also the queue the
     * parsing Runnables are posted to; handleMessage dispatches on msg.what.
     */
    private final BaseHandler<PVPMatchDetailActivity> mHandler = new BaseHandler<>(this);
    /**
     * The first four codes carry a server reply, with the body in obj and the status code in arg1,
     * and they dismiss the progress dialog; the last two are sent by the parse jobs and only
     * trigger a redraw.
     */
    private static final int HANDLE_PVP_DETAILS = 0;
    private static final int HANDLE_COMPETITION_DETAILS = 1;
    private static final int HANDLE_MATCH_CONFIRM = 2;
    private static final int HANDLE_ACTIVITY_REMOVE = 3;
    private static final int REFRESH_PVP_DETAILS = 4;
    private static final int REFRESH_MATCHES_DETAILS = 5;


    /**
     * Page types arrive in the intent under this class's full name. PERSON_PVP_DETAILS loads
     * through the pvp details request into matchArrange; the two score types load through the
     * match details request into matches.
     */
    public static final int PERSON_PVP_DETAILS = 0;
    public static final int PVP_UPLOAD_SCORE = 1; //上传成绩
    public static final int PVP_CONFIRM_SCORE = 2; //确认、拒绝成绩

    /**
     * WePlayTopic发起的比赛，请求比赛详情获取信息
     */
    private MatchArrange matchArrange = null;

    /**
     * Both are read from preferences in initData. mAuth is sent as the token with every request,
     * and mUserId decides which player entry in a reply belongs to the current user.
     */
    private String mAuth = null;
    /**
     * Taken from the intent and used in every request; it is also passed on to the edit and upload
     * pages.
     */
    private String mId = null;
    private String mUserId = null;

    /**
     * 可能的比赛的状态，发起，上传成绩，确认成绩
     */
    private int mActivityType = PERSON_PVP_DETAILS;

    /**
     * 比赛获取的实体类
     */
    private Matches matches = null;

    /**
     * 上个界面传递过来的position
     */
    private int mPosition = 0;

    /**
     * Gets the lifecycle calls forwarded below, and must receive onCreate in initUI before getMap
     * is called in initData.
     */
    private MapView mapView = null;
    /**
     * At most one parse job of each kind is pending: a new reply removes the older queued job
     * before posting its own, and onDestroy removes whatever is still queued.
     */
    private HandleMatchesDetailsRunnable handleMatchesDetailsRunnable = null;
    private HandlePVPDetailsRunnable handlePVPDetailsRunnable = null;

    private TextView mTvNameMe;
    private RoundedImageView mRivHeadIconMe;
    private TextView mTvIntegrationMe;
    private RoundedImageView mRivHeadIconMatcher;
    private TextView mTvIntegrationMatcher;
    private TextView mTvNameMatcher;
    private TextView mTvDate;
    private TextView mTvLocation;
    private TextView mTvMemo;
    private TextView mTvMemoTips;

    private LinearLayout mLlResultScore;
    private TextView mTvScore;

    private LinearLayout mLlConfirmScoreContainer;
    private TextView mTvRefuseScore;
    private TextView mTvConfirmScore;
    private TextView mTvUploadScore;
    /**
     * Holds the modify and cancel controls, and is shown only when a pvp match reports state 1.
     */
    private LinearLayout mLlOperaCompetitionContainer;

    private TextView mTvModifyDetails;
    private TextView mTvQuit;
    /**
     * Pending label, shown by isConfirm when only the current user has confirmed.
     */
    private TextView mTvPending;
    private RelativeLayout mrlOpponentInfo;

    private AMap mAMap = null;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Forwarded so the map view can keep its own state when the activity is recreated.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void setContent() {
        setContentView(R.layout.activity_competition_schedule_person);
        // Registers this page with the app-wide activity manager right after calling
        // clearAllActivity on it; the confirm and reject flows later call finishAllActivity on the
        // same manager.
        ActivityManagers.getAppManager().clearAllActivity();
        ActivityManagers.getAppManager().addActivity(this);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        setCenterTitle(getString(R.string.title_competition_schedule));

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);

        //两个参赛人
        mTvNameMe = (TextView) findViewById(R.id.tv_name_myself);
        mRivHeadIconMe = (RoundedImageView) findViewById(R.id.riv_headicon_myself);
        mTvIntegrationMe = (TextView) findViewById(R.id.tv_integration_myself);
        mRivHeadIconMatcher = (RoundedImageView) findViewById(R.id.riv_headicon_matcher);
        mTvIntegrationMatcher = (TextView) findViewById(R.id.tv_integration_matcher);
        mTvNameMatcher = (TextView) findViewById(R.id.tv_name_matcher);
        mTvDate = (TextView) findViewById(R.id.tv_competition_date);
        mTvLocation = (TextView) findViewById(R.id.tv_competition_location);
        mTvMemo = (TextView) findViewById(R.id.tv_memo);
        mTvMemoTips = (TextView) findViewById(R.id.tv_memo_tips);


        mTvQuit = (TextView) findViewById(R.id.tv_cancel_competition);
        mTvModifyDetails = (TextView) findViewById(R.id.tv_modify_competition_details);

        mLlResultScore = (LinearLayout) findViewById(R.id.ll_result_score);
        mTvScore = (TextView) findViewById(R.id.tv_score);

        //自己无成绩，操作
        mTvUploadScore = (TextView) findViewById(R.id.tv_upload_competition_score);

        mTvRefuseScore = (TextView) findViewById(R.id.tv_refuse_score);
        mTvConfirmScore = (TextView) findViewById(R.id.tv_confirm_score);
        mLlOperaCompetitionContainer = (LinearLayout) findViewById(R.id.ll_operator_competition_container);
        mLlConfirmScoreContainer = (LinearLayout) findViewById(R.id.ll_confirm_score_container);
        mrlOpponentInfo = (RelativeLayout) findViewById(R.id.rl_opponent_info);

        mTvPending = (TextView) findViewById(R.id.tv_upload_competition_pending);

        // The map view is looked up by the platform's widget_frame id, not by an app resource id.
        mapView = (MapView) findViewById(android.R.id.widget_frame);
        // The map view needs onCreate with the saved state before its map is used.
        mapView.onCreate(savedInstanceState);

    }

    @Override
    public void initData() {

        // The map has to be obtained here before setUPMap configures it and before initEvent
        // registers listeners on it.
        mAMap = mapView.getMap();
        setUPMap();
        Intent _intent = getIntent();
        if (_intent != null) {
            Bundle _bundle = _intent.getExtras();
            mId = _bundle.getString("id");
            // If the key is missing, Bundle returns its default of 0, which equals
            // PERSON_PVP_DETAILS, so the page then loads pvp details.
            mActivityType = _bundle.getInt(PVPMatchDetailActivity.class.getName());
            mPosition = _bundle.getInt("position");

            // Sets the first visibility from the intent's type; for the score types,
            // refreshMatchesDetails may change the type again once the reply is parsed.
            switchActivityType(mActivityType);
        }
        // Both values must be read before the requests below, which send mAuth as the token; the
        // parse jobs compare each player id against mUserId.
        mAuth = PreferencesUtils.getString(getActivity(), "auth_token");
        mUserId = PreferencesUtils.getString(getActivity(), "user_id");

        // Without a network nothing is requested and no progress dialog is shown, so both models
        // stay null and the clicks that need them do nothing.
        if (isNetworkAvailable()) {
            showProgressDialog();
            switch (mActivityType) {
                case PERSON_PVP_DETAILS:
                    requestPvpDetails(mId);
                    break;
                case PVP_CONFIRM_SCORE:
                case PVP_UPLOAD_SCORE:
                    requestCompetitionDetails(mId);
                    break;
            }
        }
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mTvModifyDetails.setOnClickListener(this);
        mTvUploadScore.setOnClickListener(this);
        mTvRefuseScore.setOnClickListener(this);
        mTvConfirmScore.setOnClickListener(this);
        mTvQuit.setOnClickListener(this);
        mAMap.setOnMapClickListener(this);
        mAMap.setInfoWindowAdapter(new DefaultInfoWindowAdapter(getActivity()));
        mAMap.setOnMarkerClickListener(this);
        // A click on the whole opponent row opens that player's detail page.
        mrlOpponentInfo.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Removes a parse job that is still queued so it does not run after the activity is
        // destroyed.
        if (handlePVPDetailsRunnable != null) {
            mHandler.removeCallbacks(handlePVPDetailsRunnable);
            handlePVPDetailsRunnable = null;
        }
        if (handleMatchesDetailsRunnable != null) {
            mHandler.removeCallbacks(handleMatchesDetailsRunnable);
            handleMatchesDetailsRunnable = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onClick(View v) {

        // A fresh bundle is made for every click, and only the modify and upload branches fill it.
        Bundle _bundle = new Bundle();

        switch (v.getId()) {
            case R.id.tv_cancel_competition:
                cancelGame();
                break;

            case R.id.tv_modify_competition_details:
                // Until pvp details have been parsed there is no opponent name to pass, so the
                // click is ignored.
                if (matchArrange == null || matchArrange.getMatcherProfile() == null) {
                    break;
                }
                _bundle.putString("id", mId);
                _bundle.putString("startTime", matchArrange.getStartTime());
                _bundle.putString("endTime", matchArrange.getEndTime());
                _bundle.putString("address", matchArrange.getAddress());
                _bundle.putString("address1", matchArrange.getAddress1());
                _bundle.putDouble("latitude", matchArrange.getLatitude());
                _bundle.putDouble("longitude", matchArrange.getLongitude());
                _bundle.putString("memo", matchArrange.getDescription());
                _bundle.putString("matchName", matchArrange.getMatchName());
                _bundle.putString("matcherName", matchArrange.getMatcherProfile().getNickName());
                // The edit page is launched with request code 0.
                ActivityUtil.next(getActivity(), EditPVPMatchDetailActivity.class, _bundle, 0);
                break;

            case R.id.tv_upload_competition_score:
                // The upload page needs both profiles, which exist only after match details have
                // been parsed.
                if (matches == null) {
                    break;
                }
                _bundle.putString("id", mId);
                _bundle.putParcelable("matcherProfile", matches.getMatcherProfile());
                _bundle.putParcelable("myProfile", matches.getMyProifile());
                _bundle.putString("startTime", matches.getStartTime());
                _bundle.putString("endTime", matches.getEndTime());
                _bundle.putString("address", matches.getAddress());
                // The position travels on so the list page that opened this one can be told which
                // row changed.
                _bundle.putInt("position", mPosition);
                ActivityUtil.next(getActivity(), UploadScoreActivity.class, _bundle);
                break;

            case R.id.tv_refuse_score:
                reject();
                break;

            case R.id.tv_confirm_score:
                // Confirming goes straight to the server, while refusing first asks through the
                // dialog built in reject().
                if (isNetworkAvailable()) {
                    showProgressDialog();
                    confirmScore(mId, mAuth, true);
                }
                break;

            case R.id.rl_opponent_info:
                // The PVP details model is preferred when it exists. If neither model holds the
                // opponent, the click does nothing.
                if (matchArrange != null && matchArrange.getMatcherProfile() != null) {
                    MQAppUtil.gotoPlayerDetailPage(this, matchArrange.getMatcherProfile().getUserId(), matchArrange.getMatcherProfile().getNickName());
                } else {
                    if (matches != null && matches.getMatcherProfile() != null) {
                        MQAppUtil.gotoPlayerDetailPage(this, matches.getMatcherProfile().getUserId(), matches.getMatcherProfile().getNickName());
                    }
                }
                break;

            // These buttons belong to the dialog built in cancelGame. This branch depends on that
            // dialog having been shown, because mCancelGameDialog is assigned only there.
            case R.id.btn_quit:
                mCancelGameDialog.dismiss();
                if (isNetworkAvailable()) {
                    showProgressDialog();
                    removeCompetition(mId);
                }
                break;

            case R.id.btn_cancel_quit:
                mCancelGameDialog.dismiss();
                break;

            // These buttons belong to the dialog built in reject(); calling confirmScore with
            // false sends the refusal.
            case R.id.btn_reject_score_yes:
                mRejectScoreDialog.dismiss();
                if (isNetworkAvailable()) {
                    showProgressDialog();
                    confirmScore(mId, mAuth, false);
                }

                break;
            case R.id.btn_reject_score_no:
                mRejectScoreDialog.dismiss();
                break;


            case R.id.iv_back:
                ActivityUtil.goBack(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Network replies dismiss the progress dialog that was opened before their request. The
        // refresh codes come from the parse jobs and leave the dialog alone.
        switch (msg.what) {
            case HANDLE_PVP_DETAILS:
                dismissProgressDialog();
                handlePVPDetails((String) msg.obj, msg.arg1);
                break;

            case HANDLE_COMPETITION_DETAILS:
                dismissProgressDialog();
                handleMatchesDetails((String) msg.obj, msg.arg1);
                break;

            case HANDLE_MATCH_CONFIRM:
                dismissProgressDialog();
                handleConfirmScore((String) msg.obj, msg.arg1, msg.getData());
                break;

            case HANDLE_ACTIVITY_REMOVE:
                dismissProgressDialog();
                handleRemoveCompetition((String) msg.obj, msg.arg1);
                break;
            case REFRESH_PVP_DETAILS:
                refreshPvpDetails();
                break;
            case REFRESH_MATCHES_DETAILS:
                refreshMatchesDetails();
                break;
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // The coordinates come from whichever model this page type loads, and a click before that
        // model exists does nothing.
        Bundle _bundle = new Bundle();

        if (mActivityType == PERSON_PVP_DETAILS) {
            if (matchArrange == null) {
                return;
            }
            _bundle.putDouble("latitude", matchArrange.getLatitude());
            _bundle.putDouble("longitude", matchArrange.getLongitude());
            _bundle.putString("location_address", matchArrange.getAddress());
        } else {
            if (matches == null) {
                return;
            }
            _bundle.putDouble("latitude", matches.getLatitude());
            _bundle.putDouble("longitude", matches.getLongitude());
            _bundle.putString("location_address", matches.getAddress());
        }
        ActivityUtil.next(getActivity(), LocationDetailsActivity.class, _bundle);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();
        // Returning false after showing the info window leaves the map's own marker-click handling
        // in effect.
        return false;
    }

    /*
    *  根据类型切换界面上各控件的显示
    */
    private void switchActivityType(int activityType) {
        // PERSON and upload both show the memo and hide the score row, and only upload shows the
        // upload button. Confirm hides the memo and shows the score row together with the confirm
        // and refuse pair.
        switch (activityType) {
            case PERSON_PVP_DETAILS: //自己创建的详情
                mTvMemoTips.setVisibility(View.VISIBLE);
                mTvMemo.setVisibility(View.VISIBLE);
                mLlResultScore.setVisibility(View.GONE);
                mLlConfirmScoreContainer.setVisibility(View.GONE);
                mTvUploadScore.setVisibility(View.GONE);
                break;

            case PVP_UPLOAD_SCORE:
                mTvMemoTips.setVisibility(View.VISIBLE);
                mTvMemo.setVisibility(View.VISIBLE);
                mLlResultScore.setVisibility(View.GONE);
                mLlConfirmScoreContainer.setVisibility(View.GONE);
                mTvUploadScore.setVisibility(View.VISIBLE);
                break;

            case PVP_CONFIRM_SCORE:
                mTvMemoTips.setVisibility(View.GONE);
                mTvMemo.setVisibility(View.GONE);
                mLlResultScore.setVisibility(View.VISIBLE);
                mLlConfirmScoreContainer.setVisibility(View.VISIBLE);
                mTvUploadScore.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Person--->详情
     */
    private void requestPvpDetails(String id) {
        // Sends a GET with the id as a query parameter built by spLiteUrl; the reply returns to
        // handleMessage as HANDLE_PVP_DETAILS.
        HashMap<String, String> _data = new HashMap<>();
        _data.put("id", id);

        OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://api.tabletennis.example/api/v1/", "activity/pvp/details", _data), mAuth, new CallbackDefault(HANDLE_PVP_DETAILS, mHandler));
    }


    /**
     * PVP界面获取比赛安排的URL
     */
    private void requestCompetitionDetails(String id) {
        HashMap<String, String> _params = new HashMap<>();
        _params.put("id", id);
        // Follows the same pattern with the match details path, and its reply comes back as
        // HANDLE_COMPETITION_DETAILS.
        OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://api.tabletennis.example/api/v1/", "activity/match/details", _params), mAuth, new CallbackDefault(HANDLE_COMPETITION_DETAILS, mHandler));

    }

    private void handlePVPDetails(String message, int code) {
        // Created before the parse job is posted because the job writes into this object. Later
        // replies reuse it, so any field a reply does not set keeps its earlier value.
        if (matchArrange == null) {
            matchArrange = new MatchArrange();
        }
        // On success the body is parsed in a posted Runnable rather than inside this message; on
        // failure the body is shown as a toast.
        if (HttpUtils.isSuccued(code)) {
            if (handlePVPDetailsRunnable != null) {
                mHandler.removeCallbacks(handlePVPDetailsRunnable);
            }
            handlePVPDetailsRunnable = new HandlePVPDetailsRunnable(message);
            mHandler.post(handlePVPDetailsRunnable);
        } else {
            ToastRemind.toast(getActivity(), message);
        }
    }

    /**
     * Parses a pvp details reply into matchArrange and then asks the handler for a redraw.
     */
    private class HandlePVPDetailsRunnable implements Runnable {

        private String message = null;

        public HandlePVPDetailsRunnable(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            try {
                JSONObject _jsonObject = new JSONObject(message);

                // Any missing key makes getString or getInt throw JSONException, which ends
                // parsing at that point; the fields set so far remain and the redraw still
                // follows.
                matchArrange.set_id(_jsonObject.getString("id"));
                matchArrange.setState(_jsonObject.getInt("state"));
                matchArrange.setMatchName(_jsonObject.getString("name"));
                matchArrange.setAddress(_jsonObject.getString("address"));
                matchArrange.setAddress1(_jsonObject.getString("address1"));
                matchArrange.setScoreFrom(_jsonObject.getInt("score_from"));
                matchArrange.setScoreTo(_jsonObject.getInt("score_to"));
                matchArrange.setDescription(_jsonObject.getString("description"));
                matchArrange.setType(_jsonObject.getInt("activity_type"));
                String _startTime = _jsonObject.getString("start_at");
                // Both the literal text "null" and empty text become an empty string.
                // refreshPvpDetails passes it to the date parser and shows the placeholder
                // whenever either date comes back null.
                matchArrange.setStartTime(TextUtils.isEmpty(_startTime) || _startTime.equalsIgnoreCase("null") ? "" : _startTime);

                String _endTime = _jsonObject.getString("until");
                matchArrange.setEndTime(TextUtils.isEmpty(_endTime) || _endTime.equalsIgnoreCase("null") ? "" : _endTime);
                matchArrange.setCreatedId(_jsonObject.getString("created_by"));


                JSONObject _jsonObjectLocation = _jsonObject.getJSONObject("location");
                String _latitude = _jsonObjectLocation.getString("latitude");
                String _longitude = _jsonObjectLocation.getString("longitude");

                // Empty or "null" coordinates are skipped, so the model keeps whatever value it
                // already had.
                if (!TextUtils.isEmpty(_latitude) && !"null".equalsIgnoreCase(_latitude)) {
                    matchArrange.setLatitude(Double.valueOf(_latitude));
                }
                if (!TextUtils.isEmpty(_longitude) && !"null".equalsIgnoreCase(_longitude)) {
                    matchArrange.setLongitude(Double.valueOf(_longitude));
                }

                // Both profiles are new on every parse, and each player entry is written into one
                // of them.
                UserProfile _myProfile = new UserProfile();
                matchArrange.setMyProfile(_myProfile);

                UserProfile _matcherProfile = new UserProfile();
                matchArrange.setMatcherProfile(_matcherProfile);

                JSONArray _jsonArray = _jsonObject.getJSONArray("match_players");

                for (int i = 0; i < _jsonArray.length(); i++) {
                    JSONObject _playerJson = _jsonArray.getJSONObject(i);
                    boolean _isConfirm = _playerJson.getBoolean("score_confirm");

                    UserProfile _tempProfile;
                    String _playerId = _playerJson.getString("player");
                    // The entry whose player id equals the stored user id fills my profile, and
                    // every other entry fills the same opponent profile. With more than two
                    // entries, the last entry that does not match wins.
                    if (mUserId.equals(_playerId)) {
                        _tempProfile = _myProfile;
                    } else {
                        _tempProfile = _matcherProfile;
                    }
                    _tempProfile.setIsConfirm(_isConfirm);
                    _tempProfile.setUserId(_playerId);

                    JSONObject _profileJson = _playerJson.getJSONObject("profile");
                    _tempProfile.setDataOfBirthday(_profileJson.getString("date_of_birth"));
                    _tempProfile.setNickName(_profileJson.getString("nick_name"));
                    String _avatar = _profileJson.getString("avatar");
                    // A missing avatar becomes the default file name, which refreshPvpDetails
                    // appends to the fixed avatar host prefix.
                    _tempProfile.setAvatar(TextUtils.isEmpty(_avatar) || _avatar.equalsIgnoreCase("null") ? "default_avatar.png" : _avatar);
                    _tempProfile.setGender(_profileJson.getBoolean("gender"));
                    _tempProfile.setCellPhone(_profileJson.getString("cell_phone"));

                    Elo _elo = new Elo();
                    _tempProfile.setElo(_elo);

                    _elo.set_id(_playerId);

                    JSONObject _eloJson = _profileJson.getJSONObject("elo");

                    _elo.setTotalMatches(_eloJson.getInt("total_matches"));
                    _elo.setWinMathches(_eloJson.getInt("win_matches"));
                    // The rating may carry a fraction and is truncated toward zero, so 1523.8 is
                    // stored as 1523.
                    _elo.setEloRates((int) _eloJson.getDouble("elo_rates"));
                    _elo.setJoinMatches(_eloJson.getInt("joined_matches"));
                    _elo.setJoinActivities(_eloJson.getInt("joined_activities"));
                    _elo.setTotalActivities(_eloJson.getInt("total_activities"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The refresh message is sent even after a parse error, so the page redraws with
            // whatever was filled; refreshPvpDetails returns early if the profiles were never set.
            Message _message = mHandler.obtainMessage();
            _message.what = REFRESH_PVP_DETAILS;
            mHandler.sendMessage(_message);
            // Clearing the field marks that no parse job is pending, both for onDestroy and for
            // the next reply.
            mHandler.removeCallbacks(this);
            handlePVPDetailsRunnable = null;
        }

    }

    /**
     * Runs only on REFRESH_PVP_DETAILS, after the parse job has filled matchArrange.
     */
    private void refreshPvpDetails() {
        UserProfile _myProfile = matchArrange.getMyProfile();
        UserProfile _matcherProfile = matchArrange.getMatcherProfile();
        if (_myProfile == null || _matcherProfile == null) {
            return;
        }

        boolean _isConfirmMy = _myProfile.isConfirm();
        boolean _isConfirmOther = _matcherProfile.isConfirm();
        // State 1 shows the modify and cancel row, state 2 lets isConfirm pick the score control
        // from the two confirm flags, and state 3 hides every action. Any other state keeps the
        // visibility set by switchActivityType.
        if (matchArrange.getState() == 1) {
            mTvUploadScore.setVisibility(View.GONE);
            mLlOperaCompetitionContainer.setVisibility(View.VISIBLE);
            mLlConfirmScoreContainer.setVisibility(View.GONE);
            mTvPending.setVisibility(View.GONE);
        } else if (matchArrange.getState() == 2) {
            isConfirm(_isConfirmMy, _isConfirmOther);
        } else if (matchArrange.getState() == 3) {
            mTvUploadScore.setVisibility(View.GONE);
            mLlOperaCompetitionContainer.setVisibility(View.GONE);
            mLlConfirmScoreContainer.setVisibility(View.GONE);
            mTvPending.setVisibility(View.GONE);
        }

        // The avatar file name, or the default one, is joined to a fixed host prefix and loaded
        // into the round view.
        PicassoUtils.showHeadIconInView(getApplicationContext(), mRivHeadIconMe, "http://avatars.tabletennis.example/" + _myProfile.getAvatar(), false);
        PicassoUtils.showHeadIconInView(getApplicationContext(), mRivHeadIconMatcher, "http://avatars.tabletennis.example/" + _matcherProfile.getAvatar(), false);

        mTvIntegrationMe.setText(String.valueOf(_myProfile.getElo().getEloRates()));
        mTvNameMe.setText(_myProfile.getNickName());
        mTvIntegrationMatcher.setText(String.valueOf(_matcherProfile.getElo().getEloRates()));
        mTvNameMatcher.setText(_matcherProfile.getNickName());

        String _dateFormat = getString(R.string.format_competition_person_calendar);

        // Both times are parsed with the same pattern. The shown line combines a date part taken
        // from the start with a time range taken from start and end, and each part uses its own
        // format resource.
        Date _startDate = DateUtils.stringToDate(matchArrange.getStartTime(), "yyyy-MM-dd HH:mm:ss");
        String _timeFormat = getString(R.string.format_competition_person_time_filed);

        Date _endDate = DateUtils.stringToDate(matchArrange.getEndTime(), "yyyy-MM-dd HH:mm:ss");
        if (_startDate != null && _endDate != null) {
            mTvDate.setText(getString(R.string.format_competition_group_calendar,
                    DateUtils.dateToString(_startDate, _dateFormat),
                    getString(R.string.format_competition_person_time,
                            DateUtils.dateToString(_startDate, _timeFormat),
                            DateUtils.dateToString(_endDate, _timeFormat))));
        } else {
            mTvDate.setText(getString(R.string.tips_without_null));
        }

        // When the full address is empty, the placeholder string is shown instead.
        if (!TextUtils.isEmpty(matchArrange.getFullAddressString())) {
            mTvLocation.setText(matchArrange.getFullAddressString());
        } else {
            mTvLocation.setText(getString(R.string.tips_without_null));
        }

        mTvMemo.setText(matchArrange.getDescription());

        // Moves the camera and the marker to the parsed coordinate.
        refreshMap();
    }

    private Dialog mRejectScoreDialog;

    /**
     * Builds a new refusal dialog on each call. Its yes and no buttons send their clicks to
     * onClick, which dismisses the dialog through mRejectScoreDialog.
     */
    private void reject() {

        View mRejectScore = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_reject_score, null);
        mRejectScoreDialog = new Dialog(getActivity(), R.style.background);
        mRejectScoreDialog.setContentView(mRejectScore, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window mRejectScoreWindow = mRejectScoreDialog.getWindow();
        mRejectScoreWindow.setWindowAnimations(R.style.up_from_down);
        WindowManager.LayoutParams wl = mRejectScoreWindow.getAttributes();
        wl.x = 0; //这两句设置了对话框的位置.0为中间
        // Setting y to the display height, with match-parent width, pushes the dialog toward the
        // bottom edge, where the up_from_down animation brings it in.
        wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mRejectScoreDialog.onWindowAttributesChanged(wl);
        // Tapping outside the dialog closes it without sending any request.
        mRejectScoreDialog.setCanceledOnTouchOutside(true);
        mRejectScoreDialog.show();

        Button mBtnRejectScore = (Button) mRejectScore.findViewById(R.id.btn_reject_score_yes);
        Button mBtnRejectScoreNo = (Button) mRejectScore.findViewById(R.id.btn_reject_score_no);
        mBtnRejectScore.setOnClickListener(this);
        mBtnRejectScoreNo.setOnClickListener(this);
    }

    private Dialog mCancelGameDialog;

    /**
     * Uses the same window setup as reject() but with the cancel-game layout, and its buttons
     * reach onClick's btn_quit and btn_cancel_quit cases. The two button texts are set in code.
     */
    private void cancelGame() {

        View mCancelGame = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_cancel_game, null);
        mCancelGameDialog = new Dialog(getActivity(), R.style.background);
        mCancelGameDialog.setContentView(mCancelGame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window mCancelGameWindow = mCancelGameDialog.getWindow();
        mCancelGameWindow.setWindowAnimations(R.style.up_from_down);
        WindowManager.LayoutParams wl = mCancelGameWindow.getAttributes();
        wl.x = 0; //这两句设置了对话框的位置.0为中间
        wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mCancelGameDialog.onWindowAttributesChanged(wl);
        mCancelGameDialog.setCanceledOnTouchOutside(true);
        mCancelGameDialog.show();

        Button mQuitGame = (Button) mCancelGame.findViewById(R.id.btn_quit);
        mQuitGame.setText(getString(R.string.give_up_edit_yes));
        Button mQuitCancel = (Button) mCancelGame.findViewById(R.id.btn_cancel_quit);
        mQuitCancel.setText(getString(R.string.no));
        mQuitGame.setOnClickListener(this);
        mQuitCancel.setOnClickListener(this);
    }

    /**
     * Parses a match details reply into matches, including both scores, and then asks the handler
     * for a redraw.
     */
    private class HandleMatchesDetailsRunnable implements Runnable {

        private String message = null;

        public HandleMatchesDetailsRunnable(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            try {
                JSONObject _jsonObject = new JSONObject(message);

                // A missing key throws JSONException and stops parsing, but the redraw message
                // below is still sent.
                matches.set_id(_jsonObject.getString("id"));
                matches.setStatus(_jsonObject.getInt("status"));

                // Address, times and location sit under a nested details object in this reply,
                // whereas the pvp reply keeps them at the top level.
                JSONObject _detailsJson = _jsonObject.getJSONObject("details");
                matches.setAddress(_detailsJson.getString("address"));
                matches.setAddress1(_detailsJson.getString("address1"));

                String _startTime = _detailsJson.getString("start_at");
                matches.setStartTime(TextUtils.isEmpty(_startTime) || _startTime.equalsIgnoreCase("null") ? "" : _startTime);
                String _endTime = _detailsJson.getString("until");
                matches.setEndTime(TextUtils.isEmpty(_endTime) || _endTime.equalsIgnoreCase("null") ? "" : _endTime);

                JSONObject _jsonObjectLocation = _detailsJson.getJSONObject("location");
                String _latitude = _jsonObjectLocation.getString("latitude");
                String _longitude = _jsonObjectLocation.getString("longitude");

                if (!TextUtils.isEmpty(_latitude) && !"null".equalsIgnoreCase(_latitude)) {
                    matches.setLatitude(Double.valueOf(_latitude));
                }
                if (!TextUtils.isEmpty(_longitude) && !"null".equalsIgnoreCase(_longitude)) {
                    matches.setLongitude(Double.valueOf(_longitude));
                }


                JSONArray _playerArray = _jsonObject.getJSONArray("match_players");
                //求出自己的球友
                for (int j = 0; j < _playerArray.length(); j++) {

                    // Each entry gets a new profile. The self entry also sets myScore, while any
                    // other entry sets matcherScore and replaces the opponent profile, so the last
                    // non-self entry wins.
                    UserProfile _tempProfile = new UserProfile();

                    JSONObject _playerObject = _playerArray.getJSONObject(j);

                    boolean _isConfirm = _playerObject.getBoolean("score_confirm");
                    String _playerId = _playerObject.getString("player");

                    if (mUserId.equals(_playerId)) {
                        matches.setMyScore(_playerObject.getInt("score"));
                        matches.setMyProifile(_tempProfile);
                    } else {
                        matches.setMatcherScore(_playerObject.getInt("score"));
                        matches.setMatcherProfile(_tempProfile);
                    }


                    _tempProfile.setIsConfirm(_isConfirm);
                    _tempProfile.setUserId(_playerId);

                    JSONObject _profileJson = _playerObject.getJSONObject("profile");
                    _tempProfile.setDataOfBirthday(_profileJson.getString("date_of_birth"));
                    _tempProfile.setNickName(_profileJson.getString("nick_name"));
                    // The sort letter is computed from the nick name that was just set.
                    _tempProfile.setSortLetters(StringUtils.getSortLetter(_tempProfile.getNickName()));
                    String _avatar = _profileJson.getString("avatar");
                    _tempProfile.setAvatar(TextUtils.isEmpty(_avatar) || _avatar.equalsIgnoreCase("null") ? "default_avatar.png" : _avatar);
                    _tempProfile.setGender(_profileJson.getBoolean("gender"));
                    _tempProfile.setCellPhone(_profileJson.getString("cell_phone"));

                    Elo _elo = new Elo();
                    _tempProfile.setElo(_elo);

                    JSONObject _eloJson = _profileJson.getJSONObject("elo");
                    _elo.set_id(_playerId);
                    _elo.setTotalMatches(_eloJson.getInt("total_matches"));
                    _elo.setWinMathches(_eloJson.getInt("win_matches"));
                    // The rating is truncated to an int here as well, so a value of 1523.8 becomes
                    // 1523.
                    _elo.setEloRates((int) _eloJson.getDouble("elo_rates"));
                    _elo.setJoinMatches(_eloJson.getInt("joined_matches"));
                    _elo.setJoinActivities(_eloJson.getInt("joined_activities"));
                    _elo.setTotalActivities(_eloJson.getInt("total_activities"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Sent even after a parse error; refreshMatchesDetails returns early if either profile
            // is missing.
            Message _message = mHandler.obtainMessage();
            _message.what = REFRESH_MATCHES_DETAILS;
            mHandler.sendMessage(_message);
            mHandler.removeCallbacks(this);
            handleMatchesDetailsRunnable = null;
        }

    }

    /**
     * matches is created once and then reused, so a later reply overwrites the fields it contains
     * and leaves the others as they were.
     */
    private void handleMatchesDetails(String message, int code) {
        if (matches == null) {
            matches = new Matches();
        }
        if (HttpUtils.isSuccued(code)) {
            if (handleMatchesDetailsRunnable != null) {
                mHandler.removeCallbacks(handleMatchesDetailsRunnable);
            }
            handleMatchesDetailsRunnable = new HandleMatchesDetailsRunnable(message);
            mHandler.post(handleMatchesDetailsRunnable);
        } else {
            // On failure the reply body is shown as a toast.
            ToastRemind.toast(getBaseContext(), message);
        }
    }

    /**
     * Runs only on REFRESH_MATCHES_DETAILS, after the parse job has filled matches.
     */
    private void refreshMatchesDetails() {
        // The default status switches the page to score upload and the to-confirm status to score
        // confirmation. Any other status keeps the type that came with the intent.
        switch (matches.getStatus()) {
            case Matches.MATCH_STATUS_DEFAULT:
                mActivityType = PVP_UPLOAD_SCORE;
                break;

            case Matches.MATCH_STATUS_TO_CONFIRM:
                mActivityType = PVP_CONFIRM_SCORE;
                break;
        }

        // Applied before isConfirm below, so for the upload button and the confirm and refuse
        // pair, the choice made by isConfirm wins.
        switchActivityType(mActivityType);


        UserProfile _myProfile = matches.getMyProifile();
        UserProfile _matcherProfile = matches.getMatcherProfile();
        // The profiles are missing when parsing stopped before the player array; the type switch
        // above has already taken effect by then.
        if (_myProfile == null || _matcherProfile == null) {
            return;
        }

        boolean _isConfirmMy = _myProfile.isConfirm();
        boolean _isConfirmOther = _matcherProfile.isConfirm();
        isConfirm(_isConfirmMy, _isConfirmOther);

        // Repeats the parser's empty or "null" check, and in both cases the default avatar file is
        // shown.
        if (TextUtils.isEmpty(_myProfile.getAvatar()) || _myProfile.getAvatar().equalsIgnoreCase("null")) {
            Picasso.with(getApplicationContext())
                    .load("http://avatars.tabletennis.example/default_avatar.png")
                    .into(mRivHeadIconMe);
        } else {
            PicassoUtils.showHeadIconInView(getApplicationContext(), mRivHeadIconMe, "http://avatars.tabletennis.example/" + _myProfile.getAvatar(), false);
        }

        if (TextUtils.isEmpty(_matcherProfile.getAvatar()) || _matcherProfile.getAvatar().equalsIgnoreCase("null")) {
            Picasso.with(getApplicationContext())
                    .load("http://avatars.tabletennis.example/default_avatar.png")
                    .into(mRivHeadIconMatcher);
        } else {
            PicassoUtils.showHeadIconInView(getApplicationContext(), mRivHeadIconMatcher, "http://avatars.tabletennis.example/" + _matcherProfile.getAvatar(), false);
        }

        mTvIntegrationMe.setText(String.valueOf(_myProfile.getElo().getEloRates()));
        mTvNameMe.setText(_myProfile.getNickName());
        mTvIntegrationMatcher.setText(String.valueOf(_matcherProfile.getElo().getEloRates()));
        mTvNameMatcher.setText(_matcherProfile.getNickName());


        String _dateFormat = getString(R.string.format_competition_person_calendar);

        Date _startDate = DateUtils.stringToDate(matches.getStartTime(), "yyyy-MM-dd HH:mm:ss");
        String _timeFormat = getString(R.string.format_competition_person_time_filed);

        Date _endDate = DateUtils.stringToDate(matches.getEndTime(), "yyyy-MM-dd HH:mm:ss");
        if (_startDate != null && _endDate != null) {
            mTvDate.setText(getString(R.string.format_competition_group_calendar,
                    DateUtils.dateToString(_startDate, _dateFormat),
                    getString(R.string.format_competition_person_time,
                            DateUtils.dateToString(_startDate, _timeFormat),
                            DateUtils.dateToString(_endDate, _timeFormat))));
        } else {
            mTvDate.setText(getString(R.string.tips_without_null));
        }

        if (!TextUtils.isEmpty(matches.getFullAddressString())) {
            mTvLocation.setText(matches.getFullAddressString());
        } else {
            mTvLocation.setText(getString(R.string.tips_without_null));
        }

        mTvMemo.setText(matches.getDescription());

        // Shows my score first and the opponent's second through format_score, so my 3 against
        // their 1 fills the format with 3 and then 1.
        mTvScore.setText(getString(R.string.format_score, matches.getMyScore(), matches.getMatcherScore()));

        // refreshMap reads matches here, because on this path mActivityType is always one of the
        // two score types.
        refreshMap();
    }

    /**
     * Chooses the single action control from the two confirm flags. Both true hides everything;
     * only mine shows the pending label; only the opponent's shows confirm and refuse; neither
     * shows upload. The modify and cancel row stays hidden in every case.
     */
    private void isConfirm(boolean isConfirmMy, boolean isConfirmOther) {
        if (isConfirmMy && isConfirmOther) { //1,1
            mTvUploadScore.setVisibility(View.GONE);
            mLlOperaCompetitionContainer.setVisibility(View.GONE);
            mLlConfirmScoreContainer.setVisibility(View.GONE);
            mTvPending.setVisibility(View.GONE);
        } else if (isConfirmMy && !isConfirmOther) { //1,0
            mTvUploadScore.setVisibility(View.GONE);
            mLlOperaCompetitionContainer.setVisibility(View.GONE);
            mLlConfirmScoreContainer.setVisibility(View.GONE);
            mTvPending.setVisibility(View.VISIBLE);
        } else if (!isConfirmMy && isConfirmOther) { //0,1
            mTvUploadScore.setVisibility(View.GONE);
            mLlOperaCompetitionContainer.setVisibility(View.GONE);
            mLlConfirmScoreContainer.setVisibility(View.VISIBLE);
            mTvPending.setVisibility(View.GONE);
        } else {
            mTvUploadScore.setVisibility(View.VISIBLE);
            mLlOperaCompetitionContainer.setVisibility(View.GONE);
            mLlConfirmScoreContainer.setVisibility(View.GONE);
            mTvPending.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the match id and the choice as the text "true" or "false". The same choice also
     * travels as a boolean in the callback bundle so handleConfirmScore knows which action
     * succeeded.
     */
    private void confirmScore(String id, String authToken, boolean isConfirm) {
        HashMap<String, Object> _params = new HashMap<>();
        _params.put("match_id", id);
        _params.put("score_confirm", String.valueOf(isConfirm));

        Bundle _bundle = new Bundle();
        _bundle.putBoolean("score_confirm", isConfirm);

        OkHttpUtil.postJsonWithToken(authToken, "https://api.tabletennis.example/api/v1/activity/match/confirm", HttpUtils.hashMapToJson(_params), new CallbackDefault(HANDLE_MATCH_CONFIRM, mHandler, _bundle));
    }

    private void handleConfirmScore(String message, int code, Bundle extras) {
        if (HttpUtils.isSuccued(code)) {
            // Defaults to the confirm path when the message carries no extras.
            boolean _isConfirm = true;
            if (extras != null) {
                _isConfirm = extras.getBoolean("score_confirm");
            }

            try {
                // The broadcast with the list position goes out first, for both choices, so the
                // list behind this page can update that row.
                Intent _intent = new Intent("com.brateren.pongladder.receiver.RefreshMessageReceiver.ConfirmScore");
                _intent.putExtra("position", mPosition);
                sendBroadcast(_intent);
                if (_isConfirm) {
                    // The won_rates value is shown in the result text; 12 shows the plus string
                    // followed by 12, while 0 and -8 show as "0" and "-8".
                    int resultScore = new JSONObject(message).getInt("won_rates");
                    String _showMessage;
                    if (resultScore > 0) {
                        _showMessage = getString(R.string.result_upload_score, getString(R.string.plus)+resultScore);
                    } else {
                        _showMessage = getString(R.string.result_upload_score, String.valueOf(resultScore));
                    }
                    // For a confirmation, finishing all managed activities waits for the dialog
                    // click, whereas a refusal finishes them at once.
                    MQViewUtil.showActionNeededDialogWithContentListener(this, _showMessage, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityManagers.getAppManager().finishAllActivity();
                            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                        }
                    });
                } else {
                    ActivityManagers.getAppManager().finishAllActivity();
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            ToastRemind.toast(getActivity(), message);
        }
    }

    private void removeCompetition(String id) {

        HashMap<String, Object> _params = new HashMap<>();
        _params.put("id", id);
        // Posts the id as JSON, and the reply comes back to handleMessage as
        // HANDLE_ACTIVITY_REMOVE.
        OkHttpUtil.postJsonWithToken(mAuth, "https://api.tabletennis.example/api/v1/activity/remove", HttpUtils.hashMapToJson(_params), new CallbackDefault(HANDLE_ACTIVITY_REMOVE, mHandler));
    }

    private void handleRemoveCompetition(String message, int code) {
        if (HttpUtils.isSuccued(code)) {
            // On success a refresh broadcast goes out before the page closes.
            Intent _intent = new Intent("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
            sendBroadcast(_intent);
            ActivityUtil.goBack(this);

        } else {
            ToastRemind.toast(getActivity(), message);
        }
    }

    private void handleResultOk(int requestCode) {
        switch (requestCode) {

            case 0:
                requestPvpDetails(mId);
                break;

        }

    }

    private void setUPMap() {
        // Turns on the my-location button and the my-location layer on the map.
        mAMap.getUiSettings().setMyLocationButtonEnabled(true);
        mAMap.setMyLocationEnabled(true);
        mAMap.setMyLocationType(1);
    }

    private void refreshMap() {

        // PERSON reads matchArrange, and both score types read matches.
        if (mActivityType == PERSON_PVP_DETAILS) {
            //定义了一个配置 AMap 对象的 LatLng
            LatLng _latLng = new LatLng(matchArrange.getLatitude(), matchArrange.getLongitude());
            //设置中心点和缩放比例
            CameraUpdate _update = CameraUpdateFactory.newLatLngZoom(_latLng, 14f);
            // Centers the camera on the match coordinate at zoom level 14.
            mAMap.moveCamera(_update);

            //设置图标
            MarkerOptions _markerOptions = new MarkerOptions();
            _markerOptions.title(matchArrange.getAddress()).visible(true).position(_latLng);
            // Clearing before adding means a repeated refresh leaves exactly one marker on the
            // map.
            mAMap.clear();
            mAMap.addMarker(_markerOptions);

        } else {
            //定义了一个配置 AMap 对象的 LatLng
            LatLng _latLng = new LatLng(matches.getLatitude(), matches.getLongitude());
            //设置中心点和缩放比例
            CameraUpdate _update = CameraUpdateFactory.newLatLngZoom(_latLng, 14f);
            mAMap.moveCamera(_update);

            //设置图标
            MarkerOptions _markerOptions = new MarkerOptions();
            _markerOptions.title(matches.getAddress()).visible(true).position(_latLng);
            mAMap.clear();
            mAMap.addMarker(_markerOptions);
        }
    }

}
