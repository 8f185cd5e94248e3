/*
 * Shows one championship's details and turns the signed-in user's role into the controls they can
 * use: join, quit as player or referee, edit, start, invite and open the group chat. Each request
 * this class sends goes through OkHttpUtil with a CallbackDefault that posts a result message to
 * mHandler, and handleMessage routes each signal to the method that updates the screen. When no
 * discussion exists yet, opening the chat is a chain of messages: fetch players, fetch referees,
 * build a member list, create the discussion, register it with the server, then open it. Broadcast
 * receivers and result handlers ask the embedded ChampionshipDetailView to reload, and the view is
 * given this activity as its data callback, whose dataInitComplete redraws the controls.
 */
package com.brateren.pongladder.activity.championship;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.app.ActivityManagers;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.DataInitCompleteCallback;
import com.brateren.pongladder.listener.ProgressDialogCallback;
import com.brateren.pongladder.model.ChampionshipDetail;
import com.brateren.pongladder.model.ChampionshipStates;
import com.brateren.pongladder.model.OrganizerType;
import com.brateren.pongladder.receiver.ChampionshipReceiver;
import com.brateren.pongladder.receiver.WePlayReceiver;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.MQViewUtil;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.StringUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.brateren.pongladder.view.ChampionshipDetailView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both of the view's callbacks and acts as the one click listener for its own buttons,
 * the popup entries and the dialog buttons.
 */
public class ChampionshipDetailActivity extends BaseActivity implements View.OnClickListener, DataInitCompleteCallback, ProgressDialogCallback {

    /**
     * Message codes for mHandler. Result signals carry the response body in obj and the status
     * code in arg1, while the others only trigger a step; handleMessage switches on msg.what
     * alone, so a new code must differ from every one here.
     */
    private static final int SIGNAL_REFRESH_CHAMPIONSHIP_DETAILS = 0;
    private static final int SIGNAL_REFRESH_MANAGER = 1;
    private static final int PLAYER_JOIN_CHAMPIONSHIP = 2;
    private static final int PLAYER_QUIT_CHAMPIONSHIP = 3;
    private static final int REFEREE_QUIT_CHAMPIONSHIP = 4;
    private static final int PLAYER_JOIN_CHAMPIONSHIP_MANAGER = 5;
    private static final int SIGNAL_REFRESH_RECEIVER = 6;
    private static final int SIGNAL_CHAMPIONSHIP_PLAYERS = 7;
    private static final int SIGNAL_CREATE_CHATROOM = 8;
    private static final int SIGNAL_ATTACH_DISCUSSION_CHAMPIONSHIP_MANAGER = 9;
    private static final int SIGNAL_CHAMPIONSHIP_REFEREES = 16;
    private static final int SIGNAL_CHAMPIONSHIP_REFEREES_COMPLETE = 17;
    private static final int SIGNAL_QUIT_DISCUSSION = 18;

    // common value
    private final BaseHandler<ChampionshipDetailActivity> mHandler = new BaseHandler<>(this);
    private ImageView mIvBack;
    private ImageView mIvRight;
    private String mTGMatchDate;
    private String mTGMatchStartUntil;
    private String mAuthToken;
    private ChampionshipReceiver mChampionshipReceiver;
    private Dialog mPlayerQuitDialog;
    private Dialog mPlayerJoinDialog;
    private Dialog mRefereeQuitDialog;
    private PopupWindow mPopWindow;
    private TextView mTvInviteFriend;
    private TextView mTvInviteOrganizer;
    private TextView mTvStartChampionship;
    private String mUserId;
    private TextView mTvChatRoom;
    private String mChampionshipName;
    /**
     * Member ids gathered from the players and referees responses for the chat; it excludes the
     * current user, holds no duplicates and is what createChatRoom passes to the chat client.
     */
    private List<String> mPlayersIdList = null;
    /**
     * Chat discussion id, taken from the detail or from a fresh createDiscussion; an empty value
     * and the literal text "null" both mean no discussion exists yet.
     */
    private String mDiscussionId = null;
    /**
     * Three receivers listen for the same refresh action: the friend and referee ones post
     * SIGNAL_REFRESH_RECEIVER and the third posts SIGNAL_REFRESH_MANAGER, so one refresh broadcast
     * yields three messages.
     */
    private WePlayReceiver wePlayReceiverFriend;
    private WePlayReceiver wePlayReceiverReferee;
    private WePlayReceiver wePlayReceiver;

    // championship_details value
    private ChampionshipDetailView mChampionshipDetailView;
    /**
     * Championship id read from the "championship_list_id" extra; every request, reload and next
     * screen uses it.
     */
    private String mChampionshipId;
    private TextView mTvChampionshipJoin;
    private TextView mTvChampionshipQuitChampionship;
    private TextView mTvChampionshipQuitReferees;
    private LinearLayout mLlChampionshipCreator;
    private TextView mTvChampionshipChatRoom;
    private TextView mTvQuitPlayer;
    private TextView mTvJoinManager;
    private TextView mTvEditChampionship;
    /**
     * Current detail, possibly null until the view delivers one; initByChampionshipDetails,
     * editChampionship, invitationFriends and the start button all read from it.
     */
    private ChampionshipDetail mChampionshipDetail;


    /**
     * Inflates the layout and makes this activity the only one tracked by ActivityManagers, since
     * the tracked list is cleared before this one is added.
     */
    @Override
    public void setContent() {
        setContentView(R.layout.activity_championship_detail);
        ActivityManagers.getAppManager().clearAllActivity();
        ActivityManagers.getAppManager().addActivity(this);
    }

    /**
     * Looks up the views and builds the overflow popup once; the popup's three entries live in its
     * own inflated layout, so they are found through _view and not through the activity.
     */
    @Override
    public void initUI(Bundle savedInstanceState) {
        // common view init
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mIvRight = (ImageView) findViewById(R.id.iv_right);

        // championship_details view init
        mChampionshipDetailView = (ChampionshipDetailView) findViewById(R.id.tgdv_tg_detail);
        // The embedded view gets each lifecycle call forwarded from this activity, starting with
        // onCreate here and followed by onPause, onResume, onSaveInstanceState and onDestroy
        // below.
        mChampionshipDetailView.onCreate(savedInstanceState);
        mTvChampionshipJoin = (TextView) findViewById(R.id.tv_join_championship);
        mTvChampionshipQuitChampionship = (TextView) findViewById(R.id.tv_quit_championship);
        mTvChampionshipQuitReferees = (TextView) findViewById(R.id.tv_quit_referee);
        mLlChampionshipCreator = (LinearLayout) findViewById(R.id.ll_championship_details_creator);
        mTvChatRoom = (TextView) findViewById(R.id.tv_chatroom);
        mTvQuitPlayer = (TextView) findViewById(R.id.tv_championship_details_quit_player);
        mTvJoinManager = (TextView) findViewById(R.id.tv_championship_details_join);
        mTvEditChampionship = (TextView) findViewById(R.id.tv_championship_details_edit_championship);
        mTvStartChampionship = (TextView) findViewById(R.id.tv_championship_details_start_championship);

        // popwindow view init
        View _view = LayoutInflater.from(this).inflate(R.layout.layout_championship_details_popwindow, null);
        // A focusable popup sized to its content; with outside touch enabled and a background set,
        // a tap outside closes it.
        mPopWindow = new PopupWindow(_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0x00000000)); // 控制点击外面的控件可用
        mTvInviteFriend = (TextView) _view.findViewById(R.id.tv_invitation_friends_manager);
        mTvInviteOrganizer = (TextView) _view.findViewById(R.id.tv_invite_referee_manager);
        mTvChampionshipChatRoom = (TextView) _view.findViewById(R.id.tv_championship_chat_manager);
    }

    /**
     * Reads the detail and id from the extras, loads the auth token and user id from preferences
     * when they are not set yet, and wires the view's callbacks before handing it the detail.
     */
    @Override
    public void initData() {
        // get content from intent
        Bundle _bundle = getIntent().getExtras();
        if (_bundle != null) {
            // The detail is stored under the class's full name as key, while the id uses a plain
            // string key; either may be absent, which leaves the field null.
            mChampionshipDetail = _bundle.getParcelable(ChampionshipDetail.class.getName());
            mChampionshipId = _bundle.getString("championship_list_id");
        }
        if (mChampionshipDetail != null) {
            mDiscussionId = mChampionshipDetail.getmDiscussionId();
        }
        mChampionshipDetailView.setChampionshipId(mChampionshipId);

        // With this activity as both callbacks, the view's load results come back to
        // dataInitComplete and its progress requests to showDialog and dismissDialog.
        mChampionshipDetailView.setDataInitCompleteCallback(this);
        mChampionshipDetailView.setProgressDialogCallback(this);

        getActivity().getString(R.string.format_competition_person_calendar);
        if (TextUtils.isEmpty(mAuthToken)) {
            this.mAuthToken = PreferencesUtils.getString(getActivity(), "auth_token");
        }

        if (TextUtils.isEmpty(mUserId)) {
            this.mUserId = PreferencesUtils.getString(getActivity(), "user_id");
        }

        // if championship_details detail valid, just make use of the detail
        if (mChampionshipDetail != null) {
            // With a detail already in the extras the role-based controls are set at once;
            // otherwise that setup waits for dataInitComplete.
            initByChampionshipDetails();
        }
        // Passed even when it is null.
        mChampionshipDetailView.setChampionshipDetail(mChampionshipDetail);
    }

    /**
     * Wires every clickable view to onClick, the popup entries included, and registers the three
     * refresh receivers; the championship receiver is registered in onResume instead.
     */
    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mIvRight.setOnClickListener(this);

        mTvChampionshipJoin.setOnClickListener(this);
        mTvChampionshipQuitChampionship.setOnClickListener(this);
        mTvChampionshipQuitReferees.setOnClickListener(this);
        mLlChampionshipCreator.setOnClickListener(this);
        mTvQuitPlayer.setOnClickListener(this);
        mTvJoinManager.setOnClickListener(this);
        mTvEditChampionship.setOnClickListener(this);
        mTvStartChampionship.setOnClickListener(this);
        mTvInviteFriend.setOnClickListener(this);
        mTvInviteOrganizer.setOnClickListener(this);
        mTvChampionshipChatRoom.setOnClickListener(this);
        mTvChatRoom.setOnClickListener(this);
        registerBroadcastFriend();
        registerBroadcastReferee();
        registerBroadcast();
    }

    /**
     * Forwards to the embedded view after the activity's own handling.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mChampionshipDetailView.onPause();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mChampionshipDetailView.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mChampionshipDetailView.onResume();
        // Registers the championship receiver only the first time, because registerReceiver checks
        // for an existing instance; onDestroy unregisters it.
        registerReceiver();
    }

    /**
     * Unregisters every receiver this activity registered and clears each field after the view has
     * been told to destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mChampionshipDetailView.onDestroy();
        if (mChampionshipReceiver != null) {
            getActivity().unregisterReceiver(mChampionshipReceiver);
            mChampionshipReceiver = null;
        }
        if (wePlayReceiver != null) {
            unregisterReceiver(wePlayReceiver);
            wePlayReceiver = null;
        }
        if (wePlayReceiverFriend != null) {
            unregisterReceiver(wePlayReceiverFriend);
            wePlayReceiverFriend = null;
        }
        if (wePlayReceiverReferee != null) {
            unregisterReceiver(wePlayReceiverReferee);
            wePlayReceiverReferee = null;
        }
    }

    /**
     * Each case is keyed on the clicked view's id. The shared _bundle is filled only by the cases
     * that open another screen.
     */
    @Override
    public void onClick(View v) {
        Bundle _bundle = new Bundle();
        switch (v.getId()) {
            case R.id.tv_join_championship:
                joinChampionship();
                break;
            case R.id.tv_quit_championship:
                playerQuitResult();
                break;
            case R.id.tv_quit_referee:
                refereeQuitResult();
                break;
            case R.id.tv_chatroom:
            case R.id.tv_championship_chat_manager:
                // The popup's chat entry and the on-screen chat button share this path, so the
                // popup is closed first in case it is open.
                if (mPopWindow != null) {
                    mPopWindow.dismiss();
                }
                clickCreateChatRoomBtn();
                break;
            case R.id.tv_championship_details_quit_player:
                playerQuitResult();
                break;
            case R.id.tv_championship_details_join:
                joinChampionshipManager();
                break;
            case R.id.tv_championship_details_edit_championship:
                editChampionship();
                break;
            case R.id.tv_championship_details_start_championship:
                // Starting needs at least two joined players: with 1 a toast is shown, while with
                // 2 or more the count, id and detail go to StartChampionshipActivity with type 0.
                // The detail must be loaded by the time this button is tapped.
                if (mChampionshipDetail.getJoinedPlayerCount() > 1) {
                    _bundle.putInt("championship_details_player", mChampionshipDetail.getJoinedPlayerCount());
                    _bundle.putString("championship_list_id", mChampionshipId);
                    _bundle.putParcelable("championship_detail", mChampionshipDetail);
                    _bundle.putInt("type", 0);
                    ActivityUtil.next(getActivity(), StartChampionshipActivity.class, _bundle);
                } else {
                    ToastRemind.toast(getActivity(), R.string.one_player);
                }
                break;
            // Confirm in the player-quit dialog; the field holds the dialog made by the latest
            // playerQuitResult call, which both quit buttons open.
            case R.id.btn_quit:
                mPlayerQuitDialog.dismiss();
                // Without network nothing is sent and no progress dialog appears.
                if (isNetworkAvailable()) {
                    showProgressDialog();
                    playerQuitChampionship();
                }
                break;
            case R.id.btn_cancel_quit:
                mPlayerQuitDialog.dismiss();
                break;
            case R.id.btn_cancel_join_success_yes:
                mPlayerJoinDialog.dismiss();
                break;
            case R.id.btn_quit_referee_confirm:
                mRefereeQuitDialog.dismiss();
                if (isNetworkAvailable()) {
                    showProgressDialog();
                    refereeQuitChampionship();
                }
                break;
            case R.id.btn_quit_referee_cancel:
                mRefereeQuitDialog.dismiss();
                break;
            case R.id.iv_back:
                ActivityUtil.goBack(this);
                break;
            case R.id.tv_invitation_friends_manager:
                mPopWindow.dismiss();
                invitationFriends();
                break;
            case R.id.tv_invite_referee_manager:
                mPopWindow.dismiss();
                _bundle.putString("championship_list_id", mChampionshipId);
                ActivityUtil.next(getActivity(), InviteRefereeChampionshipActivity.class, _bundle);
                break;
            case R.id.iv_right:
                clickRightIcon();
                break;
        }
    }

    /**
     * A value that is not a ChampionshipDetail leaves the previously held detail in place, and
     * that detail must then already be non-null, since its discussion id is read next.
     */
    @Override
    public <T> void dataInitComplete(T data) {
        if (data instanceof ChampionshipDetail) {
            mChampionshipDetail = (ChampionshipDetail) data;
        }
        mDiscussionId = mChampionshipDetail.getmDiscussionId();
        initByChampionshipDetails();
    }

    /**
     * Result cases close the progress dialog before calling the matching result method; refresh
     * cases reload details through the view; the chat cases form the chain that
     * clickCreateChatRoomBtn starts.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SIGNAL_REFRESH_CHAMPIONSHIP_DETAILS:
                handleChampionshipDetailsReceiver((Intent) msg.obj);
                break;
            // Posted by the manager refresh receiver: any refresh broadcast reloads the details
            // when the network is available.
            case SIGNAL_REFRESH_MANAGER:
                if (isNetworkAvailable()) {
                    mChampionshipDetailView.requestChampionshipDetails(mChampionshipId);
                }
                break;
            case PLAYER_JOIN_CHAMPIONSHIP:
                dismissProgressDialog();
                playerJoinChampionship((String) msg.obj, msg.arg1);
                break;
            case PLAYER_QUIT_CHAMPIONSHIP:
                dismissProgressDialog();
                playerQuitChampionship((String) msg.obj, msg.arg1);
                break;
            case REFEREE_QUIT_CHAMPIONSHIP:
                dismissProgressDialog();
                refereeQuitChampionship((String) msg.obj, msg.arg1);
                break;
            case PLAYER_JOIN_CHAMPIONSHIP_MANAGER:
                dismissProgressDialog();
                playerJoinChampionshipManager((String) msg.obj, msg.arg1);
                break;
            // Posted by the friend and referee receivers; handleRefreshReceiver reloads only for
            // the "refreshUI" type.
            case SIGNAL_REFRESH_RECEIVER:
                handleRefreshReceiver((Intent) msg.obj);
                break;
            // Chat chain, step two: the players response has arrived; the following signals fetch
            // referees, create the discussion and then register it with the server.
            case SIGNAL_CHAMPIONSHIP_PLAYERS:
                handleChampionshipPlayers((String) msg.obj, msg.arg1);
                break;
            case SIGNAL_CREATE_CHATROOM:
                createChatRoom();
                break;
            case SIGNAL_ATTACH_DISCUSSION_CHAMPIONSHIP_MANAGER:
                handleAttachDiscussionManagerActivity((String) msg.obj, msg.arg1);
                break;
            // Step three, sent by the parser once the players are in mPlayersIdList.
            case SIGNAL_CHAMPIONSHIP_REFEREES:
                requestChampionshipReferees(mChampionshipId);
                break;
            case SIGNAL_CHAMPIONSHIP_REFEREES_COMPLETE:
                handleChampionshipReferees((String) msg.obj, msg.arg1);
                break;
        }
    }

    /**
     * Called by the view to show or hide this activity's progress dialog.
     */
    @Override
    public void showDialog() {
        showProgressDialog();
    }

    @Override
    public void dismissDialog() {
        dismissProgressDialog();
    }

    /**
     * Fetches the championship's players with the id as a query parameter; the response comes back
     * as SIGNAL_CHAMPIONSHIP_PLAYERS.
     */
    private void requestChampionshipPlayers(String championshipId) {
        HashMap<String, String> _params = new HashMap<>();
        _params.put("championship_id", championshipId);

        OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://tournament-app.example/api/v1/", "championship/players", _params),
                mAuthToken, new CallbackDefault(SIGNAL_CHAMPIONSHIP_PLAYERS, mHandler));
    }

    /**
     * Starts a fresh member list for the chat; emptying it first keeps a second attempt from
     * holding ids gathered by the first. On success the parser runs and then signals the referee
     * request, and on failure the progress dialog closes and the server message is shown.
     */
    private void handleChampionshipPlayers(String message, int code) {
        if (mPlayersIdList == null) {
            mPlayersIdList = new ArrayList<>();
        } else {
            mPlayersIdList.clear();
        }
        if (HttpUtils.isSuccued(code)) {
            ResolveChampionshipPlayerIdListFromJson resolveChampionshipPlayerIdListRunnable = new ResolveChampionshipPlayerIdListFromJson(message, mPlayersIdList, SIGNAL_CHAMPIONSHIP_REFEREES);

            // post queues the parse on mHandler's looper, so it runs after the current message has
            // been handled.
            mHandler.post(resolveChampionshipPlayerIdListRunnable);
        } else {
            dismissDialog();
            toastErrFromServer(message);
        }
    }

    /**
     * Same request shape as the players call but for referees; its result comes back as
     * SIGNAL_CHAMPIONSHIP_REFEREES_COMPLETE.
     */
    private void requestChampionshipReferees(String championshipId) {
        HashMap<String, String> _params = new HashMap<>();
        _params.put("championship_id", championshipId);

        OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://tournament-app.example/api/v1/", "championship/referees", _params),
                mAuthToken, new CallbackDefault(SIGNAL_CHAMPIONSHIP_REFEREES_COMPLETE, mHandler));
    }

    /**
     * Unlike handleChampionshipPlayers this keeps the list, so referees are added to the players
     * already gathered, and the parser skips ids already present. On success the chain moves on to
     * SIGNAL_CREATE_CHATROOM.
     */
    private void handleChampionshipReferees(String message, int code) {
        if (mPlayersIdList == null) {
            mPlayersIdList = new ArrayList<>();
        }
        if (HttpUtils.isSuccued(code)) {
            ResolveChampionshipPlayerIdListFromJson resolveChampionshipPlayerIdListRunnable = new ResolveChampionshipPlayerIdListFromJson(message, mPlayersIdList, SIGNAL_CREATE_CHATROOM);

            mHandler.post(resolveChampionshipPlayerIdListRunnable);
        } else {
            dismissDialog();
            toastErrFromServer(message);
        }
    }


    /**
     * Builds the friend refresh receiver once, then registers it for the refresh action; it posts
     * SIGNAL_REFRESH_RECEIVER.
     */
    private void registerBroadcastFriend() {
        if (wePlayReceiverFriend == null) {
            wePlayReceiverFriend = new WePlayReceiver(SIGNAL_REFRESH_RECEIVER, mHandler);
        }
        IntentFilter _filter = new IntentFilter();
        _filter.addAction("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
        registerReceiver(wePlayReceiverFriend, _filter);
    }

    /**
     * Same setup as the friend receiver but with its own instance and field, so onDestroy can
     * unregister each one separately.
     */
    private void registerBroadcastReferee() {
        if (wePlayReceiverReferee == null) {
            wePlayReceiverReferee = new WePlayReceiver(SIGNAL_REFRESH_RECEIVER, mHandler);
        }
        IntentFilter _filter = new IntentFilter();
        _filter.addAction("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
        registerReceiver(wePlayReceiverReferee, _filter);
    }

    /**
     * Receiver for the same action that posts SIGNAL_REFRESH_MANAGER, which reloads details on any
     * refresh broadcast whatever its extras.
     */
    private void registerBroadcast() {
        if (wePlayReceiver == null) {
            wePlayReceiver = new WePlayReceiver(SIGNAL_REFRESH_MANAGER, mHandler);
        }
        IntentFilter _filter = new IntentFilter();
        _filter.addAction("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
        registerReceiver(wePlayReceiver, _filter);
    }

    /**
     * Shows the progress dialog only once the network check passes; the PLAYER_JOIN_CHAMPIONSHIP
     * case in handleMessage closes it.
     */
    private void joinChampionship() {
        if (isNetworkAvailable()) {
            showProgressDialog();
            playerJoinChampionship();
        }
    }

    /**
     * Sends the same join request as joinChampionship, but the result goes to the organizer's
     * handler, which swaps the organizer panel buttons instead.
     */
    private void joinChampionshipManager() {
        if (isNetworkAvailable()) {
            showProgressDialog();
            playerJoinChampionshipManager();
        }
    }

    /**
     * Posts the id as a JSON body with the auth token; the reply arrives as
     * PLAYER_JOIN_CHAMPIONSHIP.
     */
    private void playerJoinChampionship() {
        HashMap<String, Object> _params = new HashMap<>();
        _params.put("championship_id", mChampionshipId);

        OkHttpUtil.postJsonWithToken(mAuthToken, "https://tournament-app.example/api/v1/championship/player/join"
                , HttpUtils.hashMapToJson(_params), new CallbackDefault(PLAYER_JOIN_CHAMPIONSHIP, mHandler));
    }

    /**
     * Same endpoint and body as playerJoinChampionship; only the result signal differs, so the two
     * join buttons get different screen updates.
     */
    private void playerJoinChampionshipManager() {
        HashMap<String, Object> _params = new HashMap<>();
        _params.put("championship_id", mChampionshipId);

        OkHttpUtil.postJsonWithToken(mAuthToken, "https://tournament-app.example/api/v1/championship/player/join"
                , HttpUtils.hashMapToJson(_params), new CallbackDefault(PLAYER_JOIN_CHAMPIONSHIP_MANAGER, mHandler));
    }

    /**
     * Leaves as a player; reached from both quit buttons through the quit dialog, and the reply
     * arrives as PLAYER_QUIT_CHAMPIONSHIP.
     */
    private void playerQuitChampionship() {
        HashMap<String, Object> _params = new HashMap<>();
        _params.put("championship_id", mChampionshipId);

        OkHttpUtil.postJsonWithToken(mAuthToken, "https://tournament-app.example/api/v1/championship/player/quit"
                , HttpUtils.hashMapToJson(_params), new CallbackDefault(PLAYER_QUIT_CHAMPIONSHIP, mHandler));
    }

    /**
     * Leaves as a referee; the reply arrives as REFEREE_QUIT_CHAMPIONSHIP.
     */
    private void refereeQuitChampionship() {
        HashMap<String, Object> _params = new HashMap<>();
        _params.put("championship_id", mChampionshipId);

        OkHttpUtil.postJsonWithToken(mAuthToken, "https://tournament-app.example/api/v1/championship/referee/quit"
                , HttpUtils.hashMapToJson(_params), new CallbackDefault(REFEREE_QUIT_CHAMPIONSHIP, mHandler));
    }

    /**
     * Copies the detail's fields into extras for EditChampionshipActivity, falling back to the
     * view's detail when none is held yet.
     */
    private void editChampionship() {
        // After this fallback the detail and its location are read without checks, so the view
        // must have one loaded by now.
        if (mChampionshipDetail == null) {
            mChampionshipDetail = mChampionshipDetailView.getChampionshipDetails();
            mDiscussionId = mChampionshipDetail.getmDiscussionId();
        }
        Bundle _bundle = new Bundle();
        _bundle.putString("championship_list_id", mChampionshipId);
        _bundle.putString("championship_name", mChampionshipDetail.getName());
        _bundle.putString("group_details_country", mChampionshipDetail.getCountry());
        _bundle.putString("group_details_city", mChampionshipDetail.getCity());
        _bundle.putString("location_address", mChampionshipDetail.getSummaryLocation());
        _bundle.putString("group_details_address1", mChampionshipDetail.getAddress());
        _bundle.putDouble("latitude", mChampionshipDetail.getLatLng().latitude);
        _bundle.putDouble("longitude", mChampionshipDetail.getLatLng().longitude);
        _bundle.putString("start_at", mChampionshipDetail.getStartTime());
        // The end time goes under the key "util", and the edit screen has to read it under that
        // same name.
        _bundle.putString("util", mChampionshipDetail.getEndTime());
        _bundle.putInt("max_members", mChampionshipDetail.getMaxMembers());
        _bundle.putString("description", mChampionshipDetail.getDescription());
        ActivityUtil.next(getActivity(), EditChampionshipActivity.class, _bundle);

    }

    /**
     * Toggles the popup, so a second tap on the icon closes it.
     */
    private void clickRightIcon() {
        if (mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        } else {
            // Each offset reduces to the dp conversion alone because width and height cancel out:
            // the popup sits 16dp in from the right and 64dp down from the top.
            int _xOffSet = width - (width - StringUtils.dip2px(getActivity(), 16.0F));
            int _yOffSet = height - (height - StringUtils.dip2px(getActivity(), 64.0F));
            mPopWindow.showAtLocation(this.mIvRight, Gravity.TOP | Gravity.RIGHT, _xOffSet, _yOffSet);
        }
    }

    /**
     * Opens the friend invite screen with the id and the number of open places.
     */
    private void invitationFriends() {
        Bundle _bundle = new Bundle();
        _bundle.putString("championship_list_id", mChampionshipId);
        int _count = 0;
        if (mChampionshipDetailView != null) {
            // Open places are max members minus joined players; for example 16 minus 10 gives 6.
            _count = mChampionshipDetail.getMaxMembers() - mChampionshipDetail.getJoinedPlayerCount();
        }
        _bundle.putInt("count", _count);
        ActivityUtil.next(getActivity(), InviteFriendChampionshipActivity.class, _bundle);
    }

    /**
     * Sets the title and the role-dependent controls from mChampionshipDetail.
     */
    private void initByChampionshipDetails() {
        mChampionshipName = mChampionshipDetail.getName();
        setCenterTitle(mChampionshipName);
        // In any state other than the default, the role switch is skipped, so no join, quit or
        // organizer control is made visible here.
        if (mChampionshipDetail.getState() != ChampionshipStates.CHAMPIONSHIP_STATES_DEFAULT) {
            // Only a superuser organizer gets the chat button outside the default state.
            if (mChampionshipDetail.getMySelfUserInfo().getOrganizerType() == OrganizerType.ORGANIZER_TYPES_SUPERUSER) {
                mTvChatRoom.setVisibility(View.VISIBLE);
            }
        } else {
            // Managers and non-player organizers both get the menu icon and the organizer panel; a
            // manager adds the quit-player button and a non-player the join button. Members,
            // referees and those not joined get quit, referee-quit and join respectively. Any
            // other value changes nothing. Apart from
            // mIvRight, this only shows buttons, so hiding ones that no longer apply is left to
            // the result handlers.
            switch (mChampionshipDetail.getMySelfUserInfo().getMemberType()) {
                case ChampionshipDetail.MemberType.MEMBER_TYPE_MANAGER:
                    mIvRight.setVisibility(View.VISIBLE);
                    mIvRight.setImageResource(R.mipmap.icon_threedots);
                    mLlChampionshipCreator.setVisibility(View.VISIBLE);
                    mTvQuitPlayer.setVisibility(View.VISIBLE);
                    break;

                case ChampionshipDetail.MemberType.MEMBER_TYPE_MEMBER:
                    mIvRight.setVisibility(View.GONE);
                    mTvChampionshipQuitChampionship.setVisibility(View.VISIBLE);
                    break;

                case ChampionshipDetail.MemberType.MEMBER_TYPE_REFEREES:
                    mIvRight.setVisibility(View.GONE);
                    mTvChampionshipQuitReferees.setVisibility(View.VISIBLE);
                    break;

                case ChampionshipDetail.MemberType.MEMBER_TYPE_NOT_JOIN:
                    mIvRight.setVisibility(View.GONE);
                    mTvChampionshipJoin.setVisibility(View.VISIBLE);
                    break;

                case ChampionshipDetail.MemberType.MEMBER_TYPE_NOT_PLAYER:
                    mIvRight.setVisibility(View.VISIBLE);
                    mIvRight.setImageResource(R.mipmap.icon_threedots);
                    mLlChampionshipCreator.setVisibility(View.VISIBLE);
                    mTvJoinManager.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Reloads details only when the intent's action is the championship receiver's action; other
     * actions are ignored.
     */
    private void handleChampionshipDetailsReceiver(Intent intent) {
        String _action = intent.getAction();
        if ("com.brateren.pongladder.receiver.ChampionshipReceiver".equals(_action)) {
            mChampionshipDetailView.requestChampionshipDetails(mChampionshipId);
        }
    }

    /**
     * Reloads only for a "refreshUI" refreshType extra; refresh broadcasts sent by this class
     * carry no extra, so for those this does nothing.
     */
    private void handleRefreshReceiver(Intent intent) {
        String _type = intent.getStringExtra("refreshType");
        if ("refreshUI".equals(_type)) {
            mChampionshipDetailView.requestChampionshipDetails(mChampionshipId);
        }
    }

    /**
     * On success swaps the join button for the quit button, shows the success dialog, reloads
     * details and broadcasts a refresh, which also reaches this activity's own receivers. On
     * failure only the server message is shown.
     */
    private void playerJoinChampionship(String message, int code) {
        if (HttpUtils.isSuccued(code)) {
            mTvChampionshipJoin.setVisibility(View.GONE);
            mTvChampionshipQuitChampionship.setVisibility(View.VISIBLE);
            playerJoinResult();
            mChampionshipDetailView.requestChampionshipDetails(mChampionshipId);
            // The broadcast carries the action only, with no extras.
            Intent _broadIntent = new Intent("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
            sendBroadcast(_broadIntent);
        } else {
            ToastRemind.toast(getActivity(), message);
        }
    }

    /**
     * Organizer joining as a player: the quit-player button replaces the join button, and then the
     * same dialog, reload and broadcast follow as for a normal join.
     */
    private void playerJoinChampionshipManager(String message, int code) {
        if (HttpUtils.isSuccued(code)) {
            mTvQuitPlayer.setVisibility(View.VISIBLE);
            mTvJoinManager.setVisibility(View.GONE);
            playerJoinResult();
            mChampionshipDetailView.requestChampionshipDetails(mChampionshipId);
            Intent _broadIntent = new Intent("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
            sendBroadcast(_broadIntent);
        } else {
            ToastRemind.toast(getActivity(), message);
        }
    }

    /**
     * Hides both quit buttons, since either one may have started this request, then reloads and
     * broadcasts.
     */
    private void playerQuitChampionship(String message, int code) {
        if (HttpUtils.isSuccued(code)) {
            mTvQuitPlayer.setVisibility(View.GONE);
            mTvChampionshipQuitChampionship.setVisibility(View.GONE);
            mChampionshipDetailView.requestChampionshipDetails(mChampionshipId);
            Intent _broadIntent = new Intent("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
            sendBroadcast(_broadIntent);
        } else {
            ToastRemind.toast(getActivity(), message);
        }
    }

    private void quitDiscussion() {
        if (!TextUtils.isEmpty(mDiscussionId) && !"null".equalsIgnoreCase(mDiscussionId)) {
            RongIM.getInstance().getRongIMClient().getDiscussion(mDiscussionId, new RongIMClient.ResultCallback<Discussion>() {
                @Override
                public void onSuccess(Discussion discussion) {
                    List<String> _userIdList = discussion.getMemberIdList();
                    if(_userIdList.contains(mUserId)){
                        RongIM.getInstance().getRongIMClient().quitDiscussion(mDiscussionId, new RongIMClient.OperationCallback() {
                            @Override
                            public void onSuccess() {
                                RongIM.getInstance().getRongIMClient().removeConversation(Conversation.ConversationType.DISCUSSION, mDiscussionId);
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                            }
                        });
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            });
        }
    }

    /**
     * Hides the referee-quit button, reloads details and broadcasts a refresh; a failure only
     * shows the server message.
     */
    private void refereeQuitChampionship(String message, int code) {
        if (HttpUtils.isSuccued(code)) {
            mTvChampionshipQuitReferees.setVisibility(View.GONE);
            mChampionshipDetailView.requestChampionshipDetails(mChampionshipId);
            Intent _broadIntent = new Intent("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
            sendBroadcast(_broadIntent);
        } else {
            ToastRemind.toast(getActivity(), message);
        }
    }

    /**
     * Builds a new full-screen success dialog on each call; its button's click goes to onClick,
     * which dismisses it through mPlayerJoinDialog. Touching outside does not close it.
     */
    private void playerJoinResult() {
        View mJoinSuccess = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_join_success, null);
        mPlayerJoinDialog = new Dialog(getActivity(), R.style.background);
        mPlayerJoinDialog.setContentView(mJoinSuccess, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Window mJoinSuccessWindow = mPlayerJoinDialog.getWindow();
        WindowManager.LayoutParams wl = mJoinSuccessWindow.getAttributes();
        wl.x = 0;
        wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;

        mPlayerJoinDialog.onWindowAttributesChanged(wl);
        mPlayerJoinDialog.setCanceledOnTouchOutside(false);
        mPlayerJoinDialog.show();

        Button mJoinSuccessOK = (Button) mJoinSuccess.findViewById(R.id.btn_cancel_join_success_yes);
        mJoinSuccessOK.setOnClickListener(this);
    }

    /**
     * Builds a new confirm dialog on each call and replaces mPlayerQuitDialog, so onClick
     * dismisses the latest one; it opens with the up_from_down animation and closes on an outside
     * tap.
     */
    private void playerQuitResult() {
        View mPlayerQuit = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_cancellation, null);
        mPlayerQuitDialog = new Dialog(getActivity(), R.style.background);
        mPlayerQuitDialog.setContentView(mPlayerQuit, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window mQuitViewWindow = mPlayerQuitDialog.getWindow();
        mQuitViewWindow.setWindowAnimations(R.style.up_from_down);
        WindowManager.LayoutParams wl = mQuitViewWindow.getAttributes();
        wl.x = 0;
        wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        mPlayerQuitDialog.onWindowAttributesChanged(wl);
        mPlayerQuitDialog.setCanceledOnTouchOutside(true);
        mPlayerQuitDialog.show();

        // Both buttons go to onClick, where btn_quit sends the quit request and btn_cancel_quit
        // only closes the dialog.
        Button mQuit = (Button) mPlayerQuit.findViewById(R.id.btn_quit);
        Button mQuitCancel = (Button) mPlayerQuit.findViewById(R.id.btn_cancel_quit);
        mQuit.setText(getString(R.string.sure_to_quit_yes));
        mQuit.setOnClickListener(this);
        mQuitCancel.setOnClickListener(this);
    }

    /**
     * Same dialog setup as playerQuitResult but with the referee layout; confirm sends the referee
     * quit request through onClick, and cancel only closes it.
     */
    private void refereeQuitResult() {
        View mRefereeQuit = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_quit_referee, null);
        mRefereeQuitDialog = new Dialog(getActivity(), R.style.background);
        mRefereeQuitDialog.setContentView(mRefereeQuit, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window mQuitViewWindow = mRefereeQuitDialog.getWindow();
        mQuitViewWindow.setWindowAnimations(R.style.up_from_down);
        WindowManager.LayoutParams wl = mQuitViewWindow.getAttributes();
        wl.x = 0;
        wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        mRefereeQuitDialog.onWindowAttributesChanged(wl);
        mRefereeQuitDialog.setCanceledOnTouchOutside(true);
        mRefereeQuitDialog.show();

        Button mQuit = (Button) mRefereeQuit.findViewById(R.id.btn_quit_referee_confirm);
        Button mQuitCancel = (Button) mRefereeQuit.findViewById(R.id.btn_quit_referee_cancel);
        mQuit.setOnClickListener(this);
        mQuitCancel.setOnClickListener(this);
    }

    /**
     * ChampionshipReceiver posts SIGNAL_REFRESH_CHAMPIONSHIP_DETAILS; the null check keeps
     * repeated onResume calls from registering it again.
     */
    private void registerReceiver() {
        if (mChampionshipReceiver == null) {
            mChampionshipReceiver = new ChampionshipReceiver(SIGNAL_REFRESH_CHAMPIONSHIP_DETAILS, mHandler);
            IntentFilter _filter = new IntentFilter();
            _filter.addAction("com.brateren.pongladder.receiver.ChampionshipReceiver");
            getActivity().registerReceiver(mChampionshipReceiver, _filter);
        }
    }

    /**
     * Sends the new discussion id to the server together with the championship id; the reply
     * arrives as SIGNAL_ATTACH_DISCUSSION_CHAMPIONSHIP_MANAGER.
     */
    private void attachDiscussionActivity(String championshipId, String discussionId) {
        HashMap<String, Object> _params = new HashMap<>();
        _params.put("championship_id", championshipId);
        _params.put("discussion_id", discussionId);

        OkHttpUtil.postJsonWithToken(mAuthToken, "https://tournament-app.example/api/v1/imessage/discussion/championship/upload"
                , HttpUtils.hashMapToJson(_params), new CallbackDefault(SIGNAL_ATTACH_DISCUSSION_CHAMPIONSHIP_MANAGER, mHandler));
    }

    /**
     * Last step of the chain: on success opens the discussion chat titled with the championship
     * name and leaves this screen; on failure closes the progress dialog and shows the server
     * message. createChatRoom has already set mDiscussionId by this point.
     */
    private void handleAttachDiscussionManagerActivity(String message, int code) {
        if (HttpUtils.isSuccued(code)) {
            RongIM.getInstance().startDiscussionChat(getActivity(), mDiscussionId, mChampionshipName);
            ActivityUtil.goBack(this);
        } else {
            dismissProgressDialog();
            toastErrFromServer(message);
        }
    }

    /**
     * Creates a chat discussion named after the championship with the gathered member ids. On
     * success the id is stored and sent to the server; on error only the progress dialog is
     * closed.
     */
    private void createChatRoom() {
        if (isNetworkAvailable()) {
            showProgressDialog();
            RongIM.getInstance().getRongIMClient().createDiscussion(mChampionshipName, mPlayersIdList, new RongIMClient.CreateDiscussionCallback() {
                @Override
                public void onSuccess(String s) {
                    // Stored before the server call so that handleAttachDiscussionManagerActivity
                    // opens this discussion.
                    mDiscussionId = s;
                    attachDiscussionActivity(mChampionshipId, mDiscussionId);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    dismissDialog();
                }
            });
        }
    }

    /**
     * Entry point for both chat controls. With no discussion id the build chain starts with the
     * players request; otherwise the existing discussion opens only when the current user is one
     * of its members, and a notice is shown when not.
     */
    private void clickCreateChatRoomBtn() {
        showProgressDialog();
        if (TextUtils.isEmpty(mDiscussionId) || "null".equalsIgnoreCase(mDiscussionId)) {
            requestChampionshipPlayers(mChampionshipId);
        } else {
            RongIM.getInstance().getRongIMClient().getDiscussion(mDiscussionId, new RongIMClient.ResultCallback<Discussion>() {
                @Override
                public void onSuccess(Discussion discussion) {
                    List<String> _userIdList = discussion.getMemberIdList();
                    // Membership is checked by user id, so a user left out when the discussion was
                    // made gets the notice instead of the chat.
                    if(_userIdList.contains(mUserId)){
                        RongIM.getInstance().startDiscussionChat(getActivity(), mDiscussionId, mChampionshipName);
                        ActivityUtil.goBack(ChampionshipDetailActivity.this);
                    }else {
                        dismissProgressDialog();
                        MQViewUtil.showNoActionNeededDialogWithContent(ChampionshipDetailActivity.this, getString(R.string.toast_user_not_in_discussion_room_message));
                    }
                }

                // A lookup failure is logged and shows the same notice as a non-member.
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Log.d(BaseActivity.class.getSimpleName(), errorCode.getMessage());
                    dismissProgressDialog();
                    MQViewUtil.showNoActionNeededDialogWithContent(ChampionshipDetailActivity.this, getString(R.string.toast_user_not_in_discussion_room_message));
                }
            });
        }
    }

    /**
     * Parses a players or referees response into the list it is given, then sends its stored
     * signal to mHandler to move the chat chain on. It expects a "data" array of objects, each
     * with user_profile.user; for entries A, self, A the list gains only A.
     */
    private class ResolveChampionshipPlayerIdListFromJson implements Runnable {
        private String message = null;
        private List<String> playerIdList = null;
        private int signal = 0;

        public ResolveChampionshipPlayerIdListFromJson(String message, List<String> playerIdLists, int signal) {
            this.message = message;
            this.playerIdList = playerIdLists;
            this.signal = signal;
        }

        /**
         * The signal is sent even when parsing throws, so the chain goes on with whatever ids were
         * added before the error.
         */
        @Override
        public void run() {
            JSONObject _dataJson = null;
            JSONArray _dataArray = null;

            try {
                _dataJson = new JSONObject(message);
                _dataArray = _dataJson.getJSONArray("data");
                for (int i = 0; i < _dataArray.length(); i++) {
                    String _userId = _dataArray.getJSONObject(i).getJSONObject("user_profile").getString("user");
                    // mUserId must be non-null here. The current user is left out, and the
                    // contains check keeps repeat ids out, which matters because referees are
                    // added on top of players.
                    if (!mUserId.equals(_userId) && !playerIdList.contains(_userId)) {
                        playerIdList.add(_userId);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Sent only after the loop ends, so the next step sees the whole list.
            Message _message = mHandler.obtainMessage();
            _message.what = signal;
            mHandler.sendMessage(_message);
        }
    }
}
