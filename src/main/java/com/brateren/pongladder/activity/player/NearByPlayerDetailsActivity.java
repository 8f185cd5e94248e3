/*
 * Shows another player's profile and recent match schedule, and lets the current user follow or
 * unfollow, block, report, message or challenge that player. Profile data arrives from
 * UserBasicInfoView through dataInitComplete, which sets the follow and challenge buttons and the
 * flags isFollowingUser and isWePlay. Clicks read those flags to choose between sending a request
 * at once and opening a confirmation dialog first. Each request is posted with the saved auth
 * token and a CallbackDefault carrying one of the message codes, and its reply comes back in
 * handleMessage. handleMessage hands the reply to a per-action callback that updates buttons,
 * flags and the shared FriendShips object, and for follow, unfollow and block also sends a
 * broadcast. The pending invitation id is kept in a field between these steps so a later cancel
 * can post it.
 */
package com.brateren.pongladder.activity.player;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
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
import com.brateren.pongladder.activity.messages.SendInvitationActivity;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.DataInitCompleteCallback;
import com.brateren.pongladder.listener.ProgressDialogCallback;
import com.brateren.pongladder.listener.RefreshListener;
import com.brateren.pongladder.model.FriendShips;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.HandleFriendShipUtils;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.MQViewUtil;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ReceiveSenderUtils;
import com.brateren.pongladder.util.StringUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.brateren.pongladder.view.CompetitionScheduleView;
import com.brateren.pongladder.view.UserBasicInfoView;
import com.brateren.pongladder.xlistview.XScrollView;

import io.rong.imkit.RongIM;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户详情页
 */
public class NearByPlayerDetailsActivity extends BaseActivity implements View.OnClickListener,
    DataInitCompleteCallback, XScrollView.IXScrollViewListener, ProgressDialogCallback {
    /**
     * Message codes: each request below passes one of these to CallbackDefault together with
     * mHandler, and handleMessage switches on msg.what to route the reply to its callback.
     */
    private static final int ADD_FRIEND = 0x01;    //添加好友
    private static final int DELETE_FRIEND = 0x02; //取消关注
    private static final int SHIELD = 0x03; //屏蔽
    private static final int SEND_PVP_ACTIVITY_INVITATION = 0x04;    //发送对战邀请
    private static final int CANCEL_PVP_ACTIVITY_INVITATION = 0x05;    //取消对战邀请
    /**
     * Reply code for the sent-invitations lookup started from dataInitComplete; it only fills
     * mInvitationId and shows no dialog or toast.
     */
    private static final int GET_SENT_INVITATIONS = 0x06;

    /**
     * Stays empty until initData reads the extras; it is also passed as the chat title when
     * starting a private chat.
     */
    private String mNickName = "";
    private XScrollView mXScrollView; //下拉刷新
    private TextView mTvAddOrDeleteFriend; //添加或者取消关注好友文字提示
    private TextView mTvWePlayOrCancel; //我们对战或者取消对战的文字提示
    private LinearLayout mLlAddOrDeleteFriend; //添加取消关注好友
    private LinearLayout mLlSendMessage; //发送消息
    private LinearLayout mLlWePlay; //我们对战
    private ImageView mIvBack; //返回
    private ImageView mIvRightImage; //上方右边图标
    private ImageView mIvAddOrDeleteFriend; //添加，取消关注
    private ImageView mIvWePlay; //我们对战
    private TextView mTvShield; //屏蔽
    private TextView mTvReport; //举报
    /**
     * Built lazily on the first tap of the top-right icon and reused after that; mView is its
     * content.
     */
    private PopupWindow mPopHeadRightImage; //右上角
    /**
     * Popup content holding the block and report items, inflated once in initUI so the listeners
     * set in initEvent stay attached across showings.
     */
    private View mView; //视图
    private UserBasicInfoView mUserHeadGender; //头像，用户基本信息
    private CompetitionScheduleView mCsvCompetitionScheduleList; //近期比赛安排
    private HandleFriendShipUtils mHandleFriendshipUtil; //取消，关注好友，发送广播

    /**
     * Set from the profile in dataInitComplete and flipped by the follow and unfollow replies; it
     * decides whether a tap follows at once or asks to confirm unfollowing.
     */
    private boolean isFollowingUser; //是否关注用户
    /**
     * Same pattern for the match challenge: true means the button offers to cancel the pending
     * invitation instead of sending a new one.
     */
    private boolean isWePlay; //是否已提出对战邀请
    /**
     * Last FriendShips handed to dataInitComplete; it is passed to HandleFriendShipUtils and put
     * in broadcasts, and its invited flag is kept in step with isWePlay.
     */
    private FriendShips mFriendShips; //对方基本信息
    private String mUserId; //用户id
    /**
     * Inflated without a parent in initUI and handed to the scroll view at the end of initData.
     */
    private View mContentView;

    /**
     * Each dialog field is replaced with a new Dialog every time its show method runs; the click
     * handler dismisses whichever instance was shown last.
     */
    private Dialog mCancelFollowSuccessDialog; //取消关注成功
    private Dialog mCancelFollowDialog; //取消关注信息
    private Dialog mCancelBlockSuccessDialog; //屏蔽成功信息
    private Dialog mCancelBlockDialog; //屏蔽信息
    private Dialog mCancelInvitationDialog; //取消邀请
    private Dialog mCancelInvitationSuccessDialog; //取消邀请


    /* Handler */
    private final BaseHandler<NearByPlayerDetailsActivity> mHandler = new BaseHandler<>(this);

    /**
     * 下拉刷新监听
     */
    private final RefreshListener mRefreshListener = new RefreshListener() {

        // Called by the schedule view when its loading ends; it stops the pull-to-refresh header
        // and takes down the progress dialog started in initData.
        @Override
        public void onLoad() {
            onLoadFinish();
            dismissProgressDialog();
        }
    };

    /**
     * Read once in initData and sent with every request made on this screen.
     */
    private String mAuthToken = null;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_near_by_player_detail);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mIvRightImage = (ImageView) findViewById(R.id.iv_right);
        mIvRightImage.setImageResource(R.mipmap.icon_threedots);
        // Only pull-to-refresh is enabled; load-more and auto-load stay off, which is why
        // onLoadMore does nothing.
        mXScrollView = (XScrollView)findViewById(R.id.lv_for_near_by_details);
        mXScrollView.setPullRefreshEnable(true);
        mXScrollView.setPullLoadEnable(false);
        mXScrollView.setAutoLoadEnable(false);
        mXScrollView.setRefreshTime(getCurrentTimeString());
        // The profile and schedule views live in a separate layout that is attached to the scroll
        // view only in initData, so these lookups go through mContentView rather than the
        // activity.
        mContentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_pull_to_refresh, null);
        mUserHeadGender = (UserBasicInfoView)mContentView.findViewById(R.id.user_head_gender); //头像，用户基本信息
        mCsvCompetitionScheduleList = (CompetitionScheduleView)mContentView.findViewById(R.id.csv_competition_list); //近期比赛安排
        // The schedule view reports the end of loading through mRefreshListener and drives this
        // screen's progress dialog through showDialog and dismissDialog.
        mCsvCompetitionScheduleList.setRefreshListener(mRefreshListener);
        mCsvCompetitionScheduleList.setProgressDialogCallback(this);
        mUserHeadGender.setFocusable(true);
        mUserHeadGender.setFocusableInTouchMode(true);
        mUserHeadGender.requestFocus();
        mLlAddOrDeleteFriend = (LinearLayout)findViewById(R.id.ll_add_or_delete_friend); //添加取消关注好友
        mLlSendMessage = (LinearLayout)findViewById(R.id.ll_send_message);//发送消息
        mLlWePlay = (LinearLayout)findViewById(R.id.ll_we_play);
        mIvAddOrDeleteFriend = (ImageView)findViewById(R.id.iv_add_or_delete_image);
        mTvAddOrDeleteFriend = (TextView)findViewById(R.id.tv_add_or_delete_friend);
        mIvWePlay = (ImageView)findViewById(R.id.iv_we_play_image);
        mTvWePlayOrCancel = (TextView)findViewById(R.id.tv_we_play_success_or_fail);
        // Inflated here so the popup items already exist when initEvent wires them, before any
        // popup has been created.
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_near_by_player_shield_report, null);
        mTvShield = (TextView)mView.findViewById(R.id.tv_block); //屏蔽
        mTvReport = (TextView)mView.findViewById(R.id.tv_report); //举报
    }

    @Override
    public void initData() {
        // Relies on initUI having run first, since the views it fills are used below.
        mAuthToken = PreferencesUtils.getString(getActivity(), "auth_token");
        mUserHeadGender.setDataInitCompleteCallback(this);
        mHandleFriendshipUtil = new HandleFriendShipUtils(this);
        // Without extras, mUserId stays null and the title is not set; the id is still passed on
        // below as it is.
        Bundle _bundle = getIntent().getExtras();
        if (_bundle != null) {
            mNickName = _bundle.getString("user_nick_name");
            mUserId = _bundle.getString("user_id");
            setCenterTitle(mNickName);
        }
        mUserHeadGender.setId(mUserId);
        // Online, the profile and the schedule are both requested behind one progress dialog;
        // offline, the schedule shows its empty state and the profile is not requested.
        if( isNetworkAvailable() ) {
            showProgressDialog();
            mUserHeadGender.requestUserInfo(mUserId); //用户基本信息
            mCsvCompetitionScheduleList.requestCompetitionList( mUserId ); //请求赛程安排
        } else {
            mCsvCompetitionScheduleList.noSchedule();
        }
        // Attached in both branches, after the requests have been started.
        mXScrollView.setView(mContentView);
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mLlAddOrDeleteFriend.setOnClickListener(this);
        mLlSendMessage.setOnClickListener(this);
        mLlWePlay.setOnClickListener(this);
        mIvRightImage.setOnClickListener(this);
        mXScrollView.setIXScrollViewListener(this);
        mTvShield.setOnClickListener(this);
        mTvReport.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Handles the screen's buttons, the popup items and the buttons of every dialog built
        // below, since each show method registers this activity as their listener.
        switch (v.getId()) {
            case R.id.iv_back :
                ActivityUtil.goBack(this);
                break;
            case R.id.iv_right: //显示屏蔽、举报菜单
                showPopRightImage(mIvRightImage);
                break;
            // Dialog buttons only exist once their dialog has been shown, so the matching dialog
            // field is set whenever these cases run.
            case R.id.btn_cancel_block_success_yes :
                mCancelBlockSuccessDialog.dismiss(); //屏蔽成功
                break;
            case R.id.btn_cancel_block_no :
                mCancelBlockDialog.dismiss(); //屏蔽确认: 取消
                break;
            // The network is checked before the dialog closes, so offline the confirmation stays
            // open and a toast appears.
            case R.id.btn_cancel_block_yes :
                if (isNetworkAvailable()) {
                    showProgressDialog();
                    mCancelBlockDialog.dismiss(); //屏蔽确认: 是
                    blockPlayer(); //屏蔽请求
                } else {
                    ToastRemind.toast(getActivity(), R.string.network_error);
                }
                break;
            case R.id.tv_block: //点击屏蔽
                // The popup exists here, because its items can only be tapped after
                // showPopRightImage has built it.
                mPopHeadRightImage.dismiss();
                showBlockPlayerConfirmationDialog(); //屏蔽确认提示
                break;
            case R.id.tv_report: //点击举报
                mPopHeadRightImage.dismiss();
                Bundle _bundle = new Bundle();
                _bundle.putString("user_id", mUserId);
                ActivityUtil.next(getActivity(), ReportActivity.class, _bundle);
                break;
            case R.id.ll_add_or_delete_friend: //添加取消好友

                // Following is sent right away, while unfollowing goes through a confirmation
                // dialog first.
                if (isFollowingUser) { //取消关注
                    showUnfollowConfirmationDialog(); //显示取消关注确认提示
                } else { //添加关注
                    if (isNetworkAvailable()) {
                        showProgressDialog();
                        followUser();
                    } else {
                        ToastRemind.toast(getActivity(), R.string.network_error);
                    }
                }

                break;
            case R.id.ll_send_message:
                // Opens the private chat and then closes this screen; with no chat instance the
                // tap does nothing.
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startPrivateChat(getActivity(), mUserId, mNickName); //开始私信
                    ActivityUtil.goBack(this);
                }
                break;
            case R.id.ll_we_play:
                // A pending invitation leads to the cancel dialog; otherwise a new invitation is
                // sent.
                if (isWePlay) {
                    showCancelInvitationDialog(); //取消对战邀请弹框
                } else {
                    if (isNetworkAvailable()) {
                        showProgressDialog();
                        inviteForMatch(); //发送对战邀请
                        // The flag flips in the callback, together with the icon, label and
                        // FriendShips, once the server accepts the request.
                    } else {
                        ToastRemind.toast(getActivity(), R.string.network_error);
                    }
                }

                break;

            case R.id.btn_cancel_yes : //点击取消邀请
                // Unlike the block confirmation, this dialog closes before the network check, so
                // offline only the toast remains; unfollow below works the same way.
                mCancelInvitationDialog.dismiss();
                if (isNetworkAvailable()) {
                    showProgressDialog();
                    cancelInvitation();
                } else {
                    ToastRemind.toast(getActivity(), R.string.network_error);
                }
                break;

            case R.id.btn_cancel_invitation : //点击返回
                mCancelInvitationDialog.dismiss();
                break;
            case R.id.btn_cancel_follow_yes :
                mCancelFollowDialog.dismiss(); //点击取消关注
                if (isNetworkAvailable()) {
                    showProgressDialog();
                    unfollowPlayer(); //取消关注用户请求
                } else {
                    ToastRemind.toast(getActivity(), R.string.network_error);
                }
                break;
            case R.id.btn_cancel_follow_no :mCancelFollowDialog.dismiss();
                break;
            case R.id.btn_cancel_follow_success_yes : //点击取消关注成功
                mCancelFollowSuccessDialog.dismiss();
                break;
            case R.id.btn_cancel_invitation_success_yes :
                mCancelInvitationSuccessDialog.dismiss(); //点击取消邀请
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the popup keeps its window from staying attached to the destroyed activity.
        if (mPopHeadRightImage != null) {
            mPopHeadRightImage.dismiss();
        }

        if( mCsvCompetitionScheduleList != null ) {
            // The schedule view frees its resources and the reference is dropped.
            mCsvCompetitionScheduleList.releaseRes();
            mCsvCompetitionScheduleList = null;
        }

    }

    /**
     * Registered on the profile view in initData and called with the loaded profile data.
     */
    @Override //获取对方基本信息
    public <T> void dataInitComplete(T data) {
        // Only a FriendShips payload replaces mFriendShips; any other type keeps the previous
        // object but still refreshes the buttons below.
        if( data instanceof FriendShips ) {
            mFriendShips = (FriendShips)data; //对方基本信息
        }

        // Button state is read from the profile view's own FriendShips, not from the data
        // argument.
        if(mUserHeadGender.getmFriendShips().isFollowed()) { //判断是否关注对方
            mIvAddOrDeleteFriend.setImageResource(R.mipmap.icon_delete_friend); //删除好友
            mTvAddOrDeleteFriend.setText(getString(R.string.near_by_delete_friend));
            isFollowingUser = true;
        } else {
            mIvAddOrDeleteFriend.setImageResource(R.mipmap.icon_add_people); //添加好友
            mTvAddOrDeleteFriend.setText(getString(R.string.near_by_add_friend));
            isFollowingUser = false;
        }

        // Invited: the play icon is hidden and the label offers to cancel. For example, a profile
        // with isInvited true and no id held yet sets isWePlay and starts the sent-list lookup.
        if (mUserHeadGender.getmFriendShips().isInvited()) { //是否已提出对战
            mIvWePlay.setVisibility(View.GONE);
            mTvWePlayOrCancel.setText(getString(R.string.near_by_cancel_we_play)); //取消对战邀请
            isWePlay = true;
            // The profile carries no invitation id, so the cancel takes it from the sent list.
            if (mInvitationId == null) {
                // Skipped once an id is held, for example after a send on this screen, so repeated
                // refreshes do not repeat the lookup.
                OkHttpUtil.getJsonWithToken("https://api.example/api/v1/invitation/activities", mAuthToken,
                        new CallbackDefault(GET_SENT_INVITATIONS, mHandler));
            }
        } else {
            mIvWePlay.setVisibility(View.VISIBLE);
            mIvWePlay.setImageResource(R.mipmap.icon_play);
            mTvWePlayOrCancel.setText(getString(R.string.near_by_we_play));
            isWePlay = false;
        }

    }

    @Override //重新获取对方基本信息和赛程安排
    public void onRefresh() {
        // Offline, the header stops at once; online, it stops when the schedule view calls
        // mRefreshListener.onLoad. Unlike initData, no progress dialog is shown here.
        if( isNetworkAvailable() ) {
            mUserHeadGender.requestUserInfo(mUserId);
            mCsvCompetitionScheduleList.requestCompetitionList( mUserId );
        } else {
            onLoadFinish();
        }
    }

    /**
     * Left empty because load-more is disabled in initUI.
     */
    @Override
    public void onLoadMore() {
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Each reply carries the response body in obj and the status code in arg1, as the casts
        // below assume.
        switch (msg.what) {
            case ADD_FRIEND :
                // For follow, the progress dialog closes before the success dialog opens; the
                // other cases close it after handling the reply.
                dismissProgressDialog();
                handleMessageAddFriendCallback((String)msg.obj, msg.arg1); //添加关注回调
                break;
            case DELETE_FRIEND :
                handleMessageDeleteFriendCallback((String)msg.obj, msg.arg1); //取消关注回调
                dismissProgressDialog();
                break;
            case SHIELD :
                handleMessageShieldCallback((String)msg.obj, msg.arg1); //屏蔽回调
                dismissProgressDialog();
                break;
            case SEND_PVP_ACTIVITY_INVITATION:
                handleMessagePvpActivityCallback((String)msg.obj, msg.arg1); //对战邀请回调
                dismissProgressDialog();
                break;
            case CANCEL_PVP_ACTIVITY_INVITATION:
                handleMessageCancelPvpActivityCallback((String)msg.obj, msg.arg1); //取消求战回调
                dismissProgressDialog();
                break;
            case GET_SENT_INVITATIONS:
                // A failed lookup, or one that finds no match, leaves mInvitationId as it was.
                if (HttpUtils.isSuccued(msg.arg1)) {
                    String _sentId = new ReceiveSenderUtils(getActivity()).getSentInvitationIdTo((String) msg.obj, mUserId);
                    if (_sentId != null) {
                        mInvitationId = _sentId;
                    }
                }
                break;
        }
    }

    /**
     * 添加关注(关注用户)
     */
    private void handleMessageAddFriendCallback(String message, int code) {

        // On success, the button switches to unfollow, the local friendship state is updated, a
        // success dialog opens and a Followed broadcast carries mFriendShips. On failure, two
        // toasts show: the generic failure text, then the server message.
        if( HttpUtils.isSuccued(code) ) { //接口调用成功
            mIvAddOrDeleteFriend.setImageResource(R.mipmap.icon_delete_friend);
            mTvAddOrDeleteFriend.setText(getString(R.string.near_by_delete_friend));
            isFollowingUser = true;
            // mFriendShips is whatever dataInitComplete last stored.
            mHandleFriendshipUtil.followUser(mFriendShips);

            showFollowSucceedDialog(); //显示添加关注成功
            Intent _intent = new Intent(); //发送广播
            _intent.setAction("com.brateren.pongladder.receiver.FriendShipsReceiver.Followed");
            _intent.putExtra(FriendShips.class.getName(), mFriendShips);
            sendBroadcast(_intent);
        } else {
            ToastRemind.toast(getActivity(), R.string.near_by_player_add_friend_failure); //添加关注失败
            ToastRemind.toast(getActivity(), message);
        }

    }

    /**
     * 取消关注用户回调
     */
    private void handleMessageDeleteFriendCallback(String message, int code) {

        // Mirror of the follow reply, but it broadcasts Unfollow and confirms with a plain
        // one-button dialog from MQViewUtil.
        if( HttpUtils.isSuccued(code) ) { //接口调用成功
            mIvAddOrDeleteFriend.setImageResource(R.mipmap.icon_add_people);
            mTvAddOrDeleteFriend.setText(getString(R.string.near_by_add_friend));
            isFollowingUser = false;
            mHandleFriendshipUtil.unfollowUser(mFriendShips);

            Intent _intent = new Intent(); //发送广播
            _intent.setAction("com.brateren.pongladder.receiver.FriendShipsReceiver.Unfollow");
            _intent.putExtra(FriendShips.class.getName(), mFriendShips);
            sendBroadcast(_intent);
            MQViewUtil.showNoActionNeededDialogWithContent(getActivity(), getString(R.string.dialog_content_unfollow_succeed));
        } else {
            ToastRemind.toast(getActivity(), R.string.near_by_player_delete_friend_failure);//取消好友关注失败
            ToastRemind.toast(getActivity(), message);
        }
    }

    /**
     * 屏蔽的返回
     */
    private void handleMessageShieldCallback(String message, int code) {

        // Blocking changes neither the follow button nor isFollowingUser; it updates local state,
        // shows the success dialog and broadcasts Block. Failure toasts use the application
        // context.
        if( HttpUtils.isSuccued(code) ) { //接口调用成功
            mHandleFriendshipUtil.blockUser(mFriendShips);
            showBlockSucceedDialog(); //显示屏蔽成功
            Intent _intent = new Intent(); //发送广播
            _intent.setAction("com.brateren.pongladder.receiver.FriendShipsReceiver.Block");
            _intent.putExtra(FriendShips.class.getName(), mFriendShips);
            sendBroadcast(_intent);
        } else {
            ToastRemind.toast(getApplicationContext(), R.string.near_by_player_shield_failure); //屏蔽对方好友失败
            ToastRemind.toast(getApplicationContext(), message);
        }
    }

    /**
     * 对战邀请回调
     */
    private void handleMessagePvpActivityCallback(String message, int code) {

        // The flags and UI flip before the id is parsed. If the body lacks data.invitation_id, the
        // JSONException is printed, mInvitationId keeps its old value and SendInvitationActivity
        // is not opened.
        if( HttpUtils.isSuccued(code) ) {
            mIvWePlay.setVisibility(View.GONE);
            mTvWePlayOrCancel.setText(getString(R.string.near_by_cancel_we_play));
            isWePlay = true;
            if (mFriendShips != null) {
                mFriendShips.setIsInvited(true);
            }
            try {
                mInvitationId = new JSONObject(message).getJSONObject("data").getString("invitation_id"); //邀请id
                ActivityUtil.next(getActivity(), SendInvitationActivity.class); //发送成功，显示在求战列表中
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Any failure code shows the same blocked-user message; the server text is not
            // displayed.
            MQViewUtil.showNoActionNeededDialogWithContent(this, getString(R.string.dialog_content_invite_for_match_user_blocked)); //邀请失败
        }

    }

    /**
     * 取消邀请求战回调
     */
    private void handleMessageCancelPvpActivityCallback(String message, int code) {

        // Restores the play icon and label and clears the invited flag; a failure shows only the
        // server message.
        if( HttpUtils.isSuccued(code) ) {
            mIvWePlay.setVisibility(View.VISIBLE);
            mIvWePlay.setImageResource(R.mipmap.icon_play);
            mTvWePlayOrCancel.setText(getString(R.string.near_by_we_play));
            isWePlay = false;
            if (mFriendShips != null) {
                mFriendShips.setIsInvited(false);
            }
            MQViewUtil.showNoActionNeededDialogWithContent(getActivity(), getString(R.string.dialog_content_cancel_match_succeed));
        } else {
            ToastRemind.toast(getApplicationContext(), message);
        }

    }

    /**
     * popupWindow显示屏蔽
     */
    private void showPopRightImage(View view) {
        // Built only once; the empty BitmapDrawable background lets outside touches dismiss it.
        if (mPopHeadRightImage == null) {
            mPopHeadRightImage = new PopupWindow(mView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopHeadRightImage.setOutsideTouchable(true);
            mPopHeadRightImage.setFocusable(true);
            mPopHeadRightImage.update();
            mPopHeadRightImage.setBackgroundDrawable(new BitmapDrawable());
            mPopHeadRightImage.setContentView(mView);
        }

        // Offsets are measured from the top-right corner. Since width - (width - a) is just a, the
        // popup sits 16dp in from the right and 64dp down from the top, whatever width and height
        // hold. Example: if dip2px turns 16dp into 48px, x is 48.
        mPopHeadRightImage.showAtLocation(view, Gravity.RIGHT | Gravity.TOP,
            width - (width - StringUtils.dip2px(getActivity(), 16.0F)), height - (height
                                                                                                        - StringUtils
                                                                                                            .dip2px(
                                                                                                                getActivity(),
                                                                                                                64.0F)));
    }
    /**
     * Filled from data.invitation_id in a successful send response on this screen or, when the
     * profile shows a pending invitation, from the sent invitations list. cancelInvitation posts
     * whatever it holds at that moment.
     */
    private String mInvitationId; //邀请id

    /**
     * 发送邀请求战
     */
    private void inviteForMatch() {
        // Posts the target user id with type pvp_activity; the reply's data.invitation_id is
        // stored in handleMessagePvpActivityCallback.
        HashMap<String, Object> _data = new HashMap<>();
        _data.put("user_id", mUserId); //用户id
        _data.put("type", "pvp_activity");
        OkHttpUtil.postJsonWithToken(mAuthToken, "https://api.example/api/v1/invitation/activity/pvp/send/", HttpUtils.hashMapToJson(_data),
                new CallbackDefault(SEND_PVP_ACTIVITY_INVITATION, mHandler));
    }

    /**
     * 邀请取消
     */
    private void cancelInvitation() {
        // Sends only the invitation id, so which invitation is cancelled depends on mInvitationId
        // alone; the target user id is not included.
        HashMap<String, Object> _data = new HashMap<>();
        _data.put("invitation_id", mInvitationId); //得到邀请id
        OkHttpUtil.postJsonWithToken(mAuthToken, "https://api.example/api/v1/invitation/activity/pvp/cancel", HttpUtils.hashMapToJson(_data),
            new CallbackDefault(CANCEL_PVP_ACTIVITY_INVITATION, mHandler));
    }

    /**
     * 关注某人
     */
    private void followUser() {
        // The follow is sent as a friendship invitation with a fixed greeting, and its reply is
        // handled under ADD_FRIEND.
        HashMap<String, Object> _data = new HashMap<>();
        _data.put("user_id", mUserId);
        _data.put("message", "Hello");
        OkHttpUtil.postJsonWithToken(mAuthToken, "https://api.example/api/v1/invitation/friendship/send", HttpUtils.hashMapToJson(_data),
                new CallbackDefault(ADD_FRIEND, mHandler));
    }

    /**
     * 取消关注某人
     */
    private void unfollowPlayer() {
        // Only the target user id is sent; the reply is handled under DELETE_FRIEND.
        HashMap<String, Object> _data = new HashMap<>();
        _data.put("user_id", mUserId);
        OkHttpUtil.postJsonWithToken(mAuthToken, "https://api.example/api/v1/user/friendship/remove", HttpUtils.hashMapToJson(_data),
                new CallbackDefault(DELETE_FRIEND, mHandler));

    }

    /**
     * 屏蔽某人
     */
    private void blockPlayer() {
        // The reply is handled under SHIELD, which updates local state and broadcasts Block.
        HashMap<String, Object> _data = new HashMap<>();
        _data.put("user_id", mUserId);
        OkHttpUtil.postJsonWithToken(mAuthToken, "https://api.example/api/v1/user/friendship/block", HttpUtils.hashMapToJson(_data),
                new CallbackDefault(SHIELD, mHandler));
    }

    /**
     * Lets the schedule view show this screen's progress dialog, through the callback registered
     * in initUI.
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
     * Ends both the header and footer animations and stamps the header with the current time.
     */
    private void onLoadFinish() {
        mXScrollView.stopRefresh();
        mXScrollView.stopLoadMore();
        mXScrollView.setRefreshTime(getCurrentTimeString()); //更新刷新时间
    }

    /* 时间格式 */
    private String getCurrentTimeString() {
        // Locale.US keeps the digits Latin whatever the device language; with a four-digit year
        // the stamp is 16 characters long, the same format set in initUI.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    /**
     * Bottom confirmation sheet: a fresh Dialog on each call, slid in with up_from_down and
     * filling the screen width. Outside taps close it.
     */
    private void showBlockPlayerConfirmationDialog() {
        View mCancelBlock = LayoutInflater.from( getActivity() ).inflate( R.layout.dialog_block, null);
        mCancelBlockDialog = new Dialog( getActivity(), R.style.background);
        mCancelBlockDialog.setContentView(mCancelBlock, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));

        Window mCancelBlockWindow = mCancelBlockDialog.getWindow();
        mCancelBlockWindow.setWindowAnimations(R.style.up_from_down);
        WindowManager.LayoutParams wl = mCancelBlockWindow.getAttributes();
        wl.x = 0;
        wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mCancelBlockDialog.onWindowAttributesChanged(wl);
        mCancelBlockDialog.setCanceledOnTouchOutside(true);
        mCancelBlockDialog.show();

        // The buttons are looked up after show and routed to onClick, which either just closes the
        // dialog or runs the network check and block request.
        Button mCancelBlockYes = (Button)mCancelBlock.findViewById(R.id.btn_cancel_block_yes);
        Button mCancelBlockCancel = (Button)mCancelBlock.findViewById(R.id.btn_cancel_block_no);

        mCancelBlockYes.setOnClickListener(this);
        mCancelBlockCancel.setOnClickListener(this);
    }

    /**
     * Full-screen success dialog without animation; outside taps do not close it, and its OK
     * button is handled in onClick.
     */
    private void showBlockSucceedDialog() {
        View mCancelBlockSuccess = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_block_success, null);
        mCancelBlockSuccessDialog = new Dialog(getActivity(), R.style.background);
        mCancelBlockSuccessDialog.setContentView(mCancelBlockSuccess, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));

        Window mCancelBlockSuccessWindow = mCancelBlockSuccessDialog.getWindow();

        WindowManager.LayoutParams wl = mCancelBlockSuccessWindow.getAttributes(); //获取对话框当前的参数值
        wl.x = 0;
        wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        mCancelBlockSuccessDialog.onWindowAttributesChanged(wl);
        mCancelBlockSuccessDialog.setCanceledOnTouchOutside(false);
        mCancelBlockSuccessDialog.show();

        Button mCancelBlockSuccessOK = (Button)mCancelBlockSuccess.findViewById(R.id.btn_cancel_block_success_yes);
        mCancelBlockSuccessOK.setOnClickListener(this);
    }

    /**
     * 添加关注成功显示
     */
    private void showFollowSucceedDialog() {
        // Same full-screen setup as the block success dialog; its OK button is handled in onClick.
        View mCancelFollowSuccess = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_follow_success, null);
        mCancelFollowSuccessDialog = new Dialog(getActivity(), R.style.background);
        mCancelFollowSuccessDialog.setContentView(mCancelFollowSuccess, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));

        Window mCancelFollowSuccessWindow = mCancelFollowSuccessDialog.getWindow();

        WindowManager.LayoutParams wl = mCancelFollowSuccessWindow.getAttributes(); //获取对话框当前的参数值
        wl.x = 0;
        wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        mCancelFollowSuccessDialog.onWindowAttributesChanged(wl);
        mCancelFollowSuccessDialog.setCanceledOnTouchOutside(false);
        mCancelFollowSuccessDialog.show();

        Button mCancelFollowSuccessOK = (Button)mCancelFollowSuccess.findViewById(R.id.btn_cancel_follow_success_yes);
        mCancelFollowSuccessOK.setOnClickListener(this);
    }

    /**
     * 取消关注确认提示
     */
    private void showUnfollowConfirmationDialog() {
        // Same bottom-sheet setup as the block confirmation; yes starts the unfollow request after
        // a network check, and no just closes it.
        View mCancelFollow = LayoutInflater.from( getActivity() ).inflate( R.layout.dialog_cancel_follow, null);
        mCancelFollowDialog = new Dialog( getActivity(), R.style.background);
        mCancelFollowDialog.setContentView( mCancelFollow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT) );

        Window mCancelFollowWindow = mCancelFollowDialog.getWindow();
        mCancelFollowWindow.setWindowAnimations(R.style.up_from_down);
        WindowManager.LayoutParams wl = mCancelFollowWindow.getAttributes();
        wl.x = 0;
        wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mCancelFollowDialog.onWindowAttributesChanged(wl);
        mCancelFollowDialog.setCanceledOnTouchOutside(true);
        mCancelFollowDialog.show();

        Button mCancelFollowYes = (Button)mCancelFollow.findViewById(R.id.btn_cancel_follow_yes);
        Button mCancelFollowCancel = (Button)mCancelFollow.findViewById(R.id.btn_cancel_follow_no);

        mCancelFollowYes.setOnClickListener(this);
        mCancelFollowCancel.setOnClickListener(this);
    }

    /**
     * Same bottom-sheet setup; yes cancels the pending invitation using mInvitationId, and the
     * other button only closes it.
     */
    private void showCancelInvitationDialog() {
        View mCancelInvitation = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_cancel_invitation, null);
        mCancelInvitationDialog = new Dialog(getActivity(), R.style.background);
        mCancelInvitationDialog.setContentView( mCancelInvitation, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT) );

        Window mCancelInvitationWindow = mCancelInvitationDialog.getWindow();
        mCancelInvitationWindow.setWindowAnimations(R.style.up_from_down);
        WindowManager.LayoutParams wl = mCancelInvitationWindow.getAttributes();
        wl.x = 0;
        wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mCancelInvitationDialog.onWindowAttributesChanged(wl);
        mCancelInvitationDialog.setCanceledOnTouchOutside(true);
        mCancelInvitationDialog.show();

        Button mCancelInvitationYes = (Button)mCancelInvitation.findViewById(R.id.btn_cancel_yes);
        Button mCancelInvitationCancel = (Button)mCancelInvitation.findViewById(R.id.btn_cancel_invitation);

        mCancelInvitationYes.setOnClickListener(this);
        mCancelInvitationCancel.setOnClickListener(this);
    }

    private void showInviteForMatchSucceedDialog() {
        View mCancelInvitationSuccess = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_invitation_success, null);
        mCancelInvitationSuccessDialog = new Dialog(getActivity(), R.style.background);
        mCancelInvitationSuccessDialog.setContentView(mCancelInvitationSuccess, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));

        Window mCancelInvitationSuccessWindow = mCancelInvitationSuccessDialog.getWindow();

        WindowManager.LayoutParams wl = mCancelInvitationSuccessWindow.getAttributes(); //获取对话框当前的参数值
        wl.x = 0;
        wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        mCancelInvitationSuccessDialog.onWindowAttributesChanged(wl);
        mCancelInvitationSuccessDialog.setCanceledOnTouchOutside(false);
        mCancelInvitationSuccessDialog.show();

        Button mCancelInvitationSuccessOK = (Button)mCancelInvitationSuccess.findViewById(R.id.btn_cancel_invitation_success_yes);
        mCancelInvitationSuccessOK.setOnClickListener(this);
    }

}
