/*
 * Shows another player's profile: a header of basic user info and a list of their competitions
 * inside a pull-to-refresh scroll view. A bottom bar follows or unfollows them and sends or
 * cancels a pvp activity invitation, and an overflow popup blocks or reports them. Each action
 * posts JSON with the stored auth token through OkHttpUtil and tags the reply with a message code,
 * and handleMessage routes that reply to a matching handler. The handler updates the bar and the
 * shared FriendShips object and, for follow, unfollow and block, sends a broadcast. The flags
 * isAddDeleteFriend and isWePlay decide whether a bar tap sends a request or first opens a
 * confirmation dialog, and the header's dataInitComplete callback sets their first values.
 * initData and initEvent rely on the views and popup content that initUI looks up and inflates.
 */
package com.brateren.pongladder.activity;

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
import com.brateren.pongladder.activity.player.ReportActivity;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.DataInitCompleteCallback;
import com.brateren.pongladder.listener.ProgressDialogCallback;
import com.brateren.pongladder.listener.RefreshListener;
import com.brateren.pongladder.model.FriendShips;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ReceiveSenderUtils;
import com.brateren.pongladder.util.StringUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.brateren.pongladder.view.CompetitionScheduleView;
import com.brateren.pongladder.view.UserBasicInfoView;
import com.brateren.pongladder.xlistview.XScrollView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the scroll view's refresh listener, the header's data callback and the competition
 * list's progress callback, so both child views share one progress dialog and one refresh spinner
 * with the activity.
 */
public class OtherSideProfileActivity extends BaseActivity implements View.OnClickListener, DataInitCompleteCallback, XScrollView.IXScrollViewListener, ProgressDialogCallback {

    /**
     * Message codes for the replies: each request passes one to its CallbackDefault and
     * handleMessage switches on it, so the values must stay distinct.
     */
    private static final int ADD_FRIEND = 1;
    private static final int DELETE_FRIEND = 2;
    private static final int SHIELD = 3;
    private static final int SEND_PVP_ACTIVITY_INVITATION = 4;
    private static final int CANCEL_PVP_ACTIVITY_INVITATION = 5;
    private static final int GET_SENT_INVITATIONS = 6;
    /**
     * Given to every request's CallbackDefault; the replies it carries are matched by code in
     * handleMessage.
     */
    private final BaseHandler<OtherSideProfileActivity> mHandler = new BaseHandler<OtherSideProfileActivity>(this);
    private ImageView mIvBack;
    private ImageView mIvRightImage;
    private XScrollView mXScrollView;

    private View mContentView;
    /**
     * Header view that loads user info for mUserId and reports the relationship back through
     * dataInitComplete.
     */
    private UserBasicInfoView mUserHeadGender;
    /**
     * Competition list for mUserId; it ends refreshes through mRefreshListener and drives the
     * progress dialog through this activity.
     */
    private CompetitionScheduleView mCsvCompetitionScheduleList;
    private LinearLayout mLlAddOrDeleteFriend;
    private LinearLayout mLlWePlay;
    private ImageView mIvAddOrDeleteFriend;
    private ImageView mIvWePlay;
    private TextView mTvAddOrDeleteFriend;
    private TextView mTvWePlayOrCancel;
    /**
     * True while the profile is followed: a bar tap then opens the unfollow confirmation instead
     * of sending a follow request. Set from the header's data and from the follow and unfollow
     * replies.
     */
    private boolean isAddDeleteFriend;
    /**
     * True while an invitation is pending or being sent. onClick sets it before the send's reply
     * arrives and clears it before the cancel's reply, and the reply handlers undo those changes
     * on failure, so a second tap during a send opens the cancel dialog instead of sending twice.
     */
    private boolean isWePlay;
    /**
     * Holds the follow and invitation buttons; hidden when the profile is the signed-in user's
     * own.
     */
    private LinearLayout mLlBottom;
    /**
     * Viewed user's id from the launching intent; it is the target of each request and the key for
     * the sent invitation lookup.
     */
    private String mUserId;

    /**
     * Confirmation and success dialogs are rebuilt on each show and stored here, so onClick
     * dismisses whichever one is currently open.
     */
    private Dialog mCancelFollowDialog;
    private Dialog mCancelFollowSuccessDialog;
    private Dialog mCancelInvitationDialog;
    private Dialog mCancelInvitationSuccessDialog;
    private Dialog mCancelBlockDialog;
    private Dialog mCancelBlockSuccessDialog;

    /**
     * Created on the first overflow tap and reused afterwards, with mView as its content.
     */
    private PopupWindow mPopHeadRightImage;
    /**
     * Popup content inflated once in initUI; its block and report listeners are attached once in
     * initEvent and stay with the reused popup.
     */
    private View mView;
    private TextView mTvShield;
    private TextView mTvReport;
    private String mAuthToken;
    /**
     * Relationship state delivered through dataInitComplete; the reply handlers change its
     * followed, blocked and invited flags and put it into the broadcasts they send.
     */
    private FriendShips mFriendShips;
    /**
     * Filled from the reply to a send made on this screen or, when the profile shows a pending
     * invitation, from the sent invitations list. cancelWePlay posts whatever value it holds.
     */
    private String mInvitationId;

    /**
     * Called by the competition list view once its load ends, so it both stops the pull-to-refresh
     * spinner and closes the progress dialog opened in initData or onClick.
     */
    private final RefreshListener mRefreshListener = new RefreshListener() {
        @Override
        public void onLoad() {
            OtherSideProfileActivity.this.onLoad();
            dismissProgressDialog();
        }
    };

    @Override
    public void setContent() {
        setContentView(R.layout.activity_other_side_profile);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        // Requires the launching intent to carry extras with user_nick_name and user_id; getExtras
        // returning null would throw here and in initData.
        setCenterTitle(getIntent().getExtras().getString("user_nick_name"));

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mIvRightImage = (ImageView) findViewById(R.id.iv_right);
        mIvRightImage.setImageResource(R.mipmap.icon_threedots);
        mXScrollView = (XScrollView) findViewById(R.id.lv_for_chat_room_user);

        // Only pull-to-refresh is on; load-more stays off, which is why onLoadMore is empty.
        mXScrollView.setPullRefreshEnable(true);
        mXScrollView.setPullLoadEnable(false);
        mXScrollView.setAutoLoadEnable(false);
        mXScrollView.setRefreshTime(getTime());

        // The header and competition list live in a separately inflated content view that initData
        // hands to the scroll view with setView.
        mContentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_pull_to_refresh, null);
        mUserHeadGender = (UserBasicInfoView) mContentView.findViewById(R.id.user_head_gender);
        mCsvCompetitionScheduleList = (CompetitionScheduleView) mContentView.findViewById(R.id.csv_competition_list);

        // Lets the list end a refresh through mRefreshListener and open or close this activity's
        // progress dialog through showDialog and dismissDialog.
        mCsvCompetitionScheduleList.setRefreshListener(mRefreshListener);
        mCsvCompetitionScheduleList.setProgressDialogCallback(this);

        mUserHeadGender.setFocusable(true);
        mUserHeadGender.setFocusableInTouchMode(true);
        mUserHeadGender.requestFocus();

        mLlBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        mLlAddOrDeleteFriend = (LinearLayout) findViewById(R.id.ll_add_or_delete_friend);
        mLlWePlay = (LinearLayout) findViewById(R.id.ll_we_play);
        mIvAddOrDeleteFriend = (ImageView) findViewById(R.id.iv_add_or_delete_image);
        mTvAddOrDeleteFriend = (TextView) findViewById(R.id.tv_add_or_delete_friend);
        mIvWePlay = (ImageView) findViewById(R.id.iv_we_play_image);
        mTvWePlayOrCancel = (TextView) findViewById(R.id.tv_we_play_success_or_fail);

        // Popup content for the overflow icon; showPopRightImage wraps it in a PopupWindow on
        // first use.
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_near_by_player_shield_report, null);
        mTvShield = (TextView) mView.findViewById(R.id.tv_block);
        mTvReport = (TextView) mView.findViewById(R.id.tv_report);
    }

    @Override
    public void initData() {
        // Token sent with every request this screen makes.
        mAuthToken = PreferencesUtils.getString(getActivity(), "auth_token");

        // The header reports the loaded relationship back through dataInitComplete, which sets the
        // bar's buttons.
        mUserHeadGender.setDataInitCompleteCallback(this);

        mUserId = getIntent().getExtras().getString("user_id");
        mUserHeadGender.setId(mUserId);
        //添加网络判断
        if (isNetworkAvailable()) {
            // Closed later by mRefreshListener when the competition list finishes loading.
            showProgressDialog();
            // On the signed-in user's own profile the overflow icon and bottom bar are hidden, so
            // follow, invite, block and report can't be aimed at oneself; both branches then load
            // the same header and competition data.
            if (mUserId.equals(PreferencesUtils.getString(getActivity(), "user_id"))) {
                mIvRightImage.setVisibility(View.GONE);
                mLlBottom.setVisibility(View.GONE);
                mUserHeadGender.requestUserInfo(mUserId);
                mCsvCompetitionScheduleList.requestCompetitionList(mUserId);
            } else {
                mUserHeadGender.requestUserInfo(mUserId);
                mCsvCompetitionScheduleList.requestCompetitionList(mUserId);
            }
        } else {
            // Offline, no request starts and no progress dialog opens: the competition list shows
            // its empty state, and because the header isn't requested, dataInitComplete never runs
            // and the bar keeps its initial look.
            mCsvCompetitionScheduleList.noSchedule();
        }

        // Runs online or offline, so the scroll view always receives the content view.
        mXScrollView.setView(mContentView);
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mLlAddOrDeleteFriend.setOnClickListener(this);
        mLlWePlay.setOnClickListener(this);
        mIvRightImage.setOnClickListener(this);

        mXScrollView.setIXScrollViewListener(this);

        mTvShield.setOnClickListener(this);
        mTvReport.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = null;
        switch (v.getId()) {
            case R.id.ll_add_or_delete_friend:

                // Unfollow asks for confirmation first and checks the network only once confirmed;
                // follow is sent straight away after the network check.
                if (isAddDeleteFriend) {
                    cancelFollow();
                } else {
                    if (isNetworkAvailable()) {
                        showProgressDialog();

                        addFriend();
                    } else {
                        ToastRemind.toast(getActivity(), R.string.network_error);
                    }
                }
                break;
            case R.id.ll_we_play:
                if (isWePlay) {
                    cancelInvitation();
                } else {
                    if (isNetworkAvailable()) {
                        showProgressDialog();

                        wePlay();

                        // Set before the reply so a repeated tap opens the cancel dialog;
                        // handleMessagePvpActivityCallback resets it to false if the send fails.
                        isWePlay = true;
                    } else {
                        ToastRemind.toast(getActivity(), R.string.network_error);
                    }

                }

                break;
            // Block confirmation: the dialog closes only when the network is available, so offline
            // it stays open behind the toast.
            case R.id.btn_cancel_block_yes:
                if (isNetworkAvailable()) {
                    showProgressDialog();
                    mCancelBlockDialog.dismiss();

                    shield();
                } else {
                    ToastRemind.toast(getActivity(), R.string.network_error);
                }
                break;
            case R.id.btn_cancel_block_no:
                mCancelBlockDialog.dismiss();
                break;
            case R.id.btn_cancel_block_success_yes:
                mCancelBlockSuccessDialog.dismiss();
                break;
            case R.id.btn_cancel_follow_yes:
                // Unlike the block branch, this dialog closes before the network check, so offline
                // only the toast remains.
                mCancelFollowDialog.dismiss();
                if (isNetworkAvailable()) {
                    showProgressDialog();

                    deleteFriend();
                } else {
                    ToastRemind.toast(getActivity(), R.string.network_error);
                }
                break;
            case R.id.btn_cancel_follow_no:
                mCancelFollowDialog.dismiss();
                break;
            case R.id.btn_cancel_yes:
                mCancelInvitationDialog.dismiss();
                if (isNetworkAvailable()) {
                    showProgressDialog();

                    cancelWePlay();

                    // Cleared before the reply; handleMessageCancelPvpActivityCallback sets it
                    // back to true if the cancel fails.
                    isWePlay = false;
                } else {
                    ToastRemind.toast(getActivity(), R.string.network_error);
                }
                break;
            case R.id.btn_cancel_invitation:
                mCancelInvitationDialog.dismiss();
                break;
            case R.id.btn_cancel_follow_success_yes:
                mCancelFollowSuccessDialog.dismiss();
                break;
            case R.id.btn_cancel_invitation_success_yes:
                mCancelInvitationSuccessDialog.dismiss();
                break;
            case R.id.iv_back:
                ActivityUtil.goBack(this);
                break;
            case R.id.tv_block:
                mPopHeadRightImage.dismiss();
                block();
                break;
            case R.id.tv_report:
                mPopHeadRightImage.dismiss();
                // ReportActivity receives the viewed profile's user_id in a bundle.
                bundle = new Bundle();
                bundle.putString("user_id", mUserId);
                ActivityUtil.next(getActivity(), ReportActivity.class, bundle);
                break;
            case R.id.iv_right:
                showPopRightImage(mIvRightImage);
                break;

        }
    }

    /**
     * Builds the popup once, focusable and closed by touches outside it; the background is set as
     * well, which older platform versions need before outside touches dismiss a popup. Each show
     * places it from the top right corner: width - (width - a) reduces to a, so the offsets are
     * just the dip2px results for 16 and 64, whatever width and height hold. If dip2px gave 32 for
     * 16, the popup would sit 32 pixels in from the right edge.
     */
    private void showPopRightImage(View view) {
        if (mPopHeadRightImage == null) {
            mPopHeadRightImage = new PopupWindow(mView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            mPopHeadRightImage.setOutsideTouchable(true);
            mPopHeadRightImage.setFocusable(true);
            mPopHeadRightImage.update();
            mPopHeadRightImage.setBackgroundDrawable(new BitmapDrawable());
            mPopHeadRightImage.setContentView(mView);
        }
        //调起弹出框
        mPopHeadRightImage.showAtLocation(view, Gravity.RIGHT | Gravity.TOP, width - (width - StringUtils.dip2px(getActivity(), 16.0F)), height - (height - StringUtils.dip2px(getActivity(), 64.0F)));
    }

    /**
     * Builds a new unfollow confirmation on each call and stores it in mCancelFollowDialog,
     * replacing any earlier one. A tap outside closes it without firing either button, so no
     * request is sent; its yes and no buttons route back to onClick.
     */
    private void cancelFollow() {
        View mCancelFollow = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_cancel_follow, null);
        mCancelFollowDialog = new Dialog(getActivity(), R.style.background);
        mCancelFollowDialog.setContentView(mCancelFollow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Window mCancelFollowWindow = mCancelFollowDialog.getWindow();
        mCancelFollowWindow.setWindowAnimations(R.style.up_from_down);

        WindowManager.LayoutParams layoutParams = mCancelFollowWindow.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        mCancelFollowDialog.onWindowAttributesChanged(layoutParams);
        mCancelFollowDialog.setCanceledOnTouchOutside(true);
        mCancelFollowDialog.show();

        Button mCancelFollowYes = (Button) mCancelFollow.findViewById(R.id.btn_cancel_follow_yes);
        Button mCancelFollowCancel = (Button) mCancelFollow.findViewById(R.id.btn_cancel_follow_no);

        mCancelFollowYes.setOnClickListener(this);
        mCancelFollowCancel.setOnClickListener(this);
    }

    /**
     * Shown after a successful follow; it fills the screen and ignores outside taps, leaving its
     * OK button, handled in onClick, to close it by touch.
     */
    private void followSuccess() {
        View mCancelFollowSuccess = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_follow_success, null);
        mCancelFollowSuccessDialog = new Dialog(getActivity(), R.style.background);
        mCancelFollowSuccessDialog.setContentView(mCancelFollowSuccess, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Window mCancelFollowSuccessWindow = mCancelFollowSuccessDialog.getWindow();

        WindowManager.LayoutParams layoutParams = mCancelFollowSuccessWindow.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        mCancelFollowSuccessDialog.onWindowAttributesChanged(layoutParams);
        mCancelFollowSuccessDialog.setCanceledOnTouchOutside(false);
        mCancelFollowSuccessDialog.show();

        Button mCancelFollowSuccessOK = (Button) mCancelFollowSuccess.findViewById(R.id.btn_cancel_follow_success_yes);

        mCancelFollowSuccessOK.setOnClickListener(this);
    }

    /**
     * Same pattern as cancelFollow for the invitation cancel confirmation, whose yes button sends
     * the cancel from onClick.
     */
    private void cancelInvitation() {
        View mCancelInvitation = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_cancel_invitation, null);
        mCancelInvitationDialog = new Dialog(getActivity(), R.style.background);
        mCancelInvitationDialog.setContentView(mCancelInvitation, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Window mCancelInvitationWindow = mCancelInvitationDialog.getWindow();
        mCancelInvitationWindow.setWindowAnimations(R.style.up_from_down);

        WindowManager.LayoutParams layoutParams = mCancelInvitationWindow.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        mCancelInvitationDialog.onWindowAttributesChanged(layoutParams);
        mCancelInvitationDialog.setCanceledOnTouchOutside(true);
        mCancelInvitationDialog.show();

        Button mCancelInvitationYes = (Button) mCancelInvitation.findViewById(R.id.btn_cancel_yes);
        Button mCancelInvitationCancel = (Button) mCancelInvitation.findViewById(R.id.btn_cancel_invitation);

        mCancelInvitationYes.setOnClickListener(this);
        mCancelInvitationCancel.setOnClickListener(this);
    }

    /**
     * Success dialog shown after an invitation is sent, built like followSuccess.
     */
    private void invitationSuccess() {
        View mCancelInvitationSuccess = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_invitation_success, null);
        mCancelInvitationSuccessDialog = new Dialog(getActivity(), R.style.background);
        mCancelInvitationSuccessDialog.setContentView(mCancelInvitationSuccess, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Window mCancelInvitationSuccessWindow = mCancelInvitationSuccessDialog.getWindow();

        WindowManager.LayoutParams layoutParams = mCancelInvitationSuccessWindow.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        mCancelInvitationSuccessDialog.onWindowAttributesChanged(layoutParams);
        mCancelInvitationSuccessDialog.setCanceledOnTouchOutside(false);
        mCancelInvitationSuccessDialog.show();

        Button mCancelInvitationSuccessOK = (Button) mCancelInvitationSuccess.findViewById(R.id.btn_cancel_invitation_success_yes);

        mCancelInvitationSuccessOK.setOnClickListener(this);
    }

    /**
     * Block confirmation, built like the other confirmations; its yes branch in onClick sends the
     * block request.
     */
    private void block() {
        View mCancelBlock = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_block, null);
        mCancelBlockDialog = new Dialog(getActivity(), R.style.background);
        mCancelBlockDialog.setContentView(mCancelBlock, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Window mCancelBlockWindow = mCancelBlockDialog.getWindow();
        mCancelBlockWindow.setWindowAnimations(R.style.up_from_down);

        WindowManager.LayoutParams layoutParams = mCancelBlockWindow.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        mCancelBlockDialog.onWindowAttributesChanged(layoutParams);
        mCancelBlockDialog.setCanceledOnTouchOutside(true);
        mCancelBlockDialog.show();

        Button mCancelBlockYes = (Button) mCancelBlock.findViewById(R.id.btn_cancel_block_yes);
        Button mCancelBlockCancel = (Button) mCancelBlock.findViewById(R.id.btn_cancel_block_no);

        mCancelBlockYes.setOnClickListener(this);
        mCancelBlockCancel.setOnClickListener(this);
    }

    /**
     * Shown after a successful block; a block leaves the bar's buttons unchanged.
     */
    private void blockSuccessfully() {
        View mCancelBlockSuccess = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_block_success, null);
        mCancelBlockSuccessDialog = new Dialog(getActivity(), R.style.background);
        mCancelBlockSuccessDialog.setContentView(mCancelBlockSuccess, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Window mCancelBlockSuccessWindow = mCancelBlockSuccessDialog.getWindow();

        WindowManager.LayoutParams layoutParams = mCancelBlockSuccessWindow.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        mCancelBlockSuccessDialog.onWindowAttributesChanged(layoutParams);
        mCancelBlockSuccessDialog.setCanceledOnTouchOutside(false);
        mCancelBlockSuccessDialog.show();

        Button mCancelBlockSuccessOK = (Button) mCancelBlockSuccess.findViewById(R.id.btn_cancel_block_success_yes);

        mCancelBlockSuccessOK.setOnClickListener(this);
    }

    /**
     * Sends a pvp activity invitation to the viewed user; the reply, tagged
     * SEND_PVP_ACTIVITY_INVITATION, carries the invitation id that a later cancel needs.
     */
    private void wePlay() {
        //发送组队邀请
        HashMap<String, Object> data = new HashMap<String, Object>();

        data.put("user_id", mUserId);
        data.put("type", "pvp_activity");

        OkHttpUtil.postJsonWithToken(mAuthToken, "https://app-server.example/api/v1/invitation/activity/pvp/send/", HttpUtils.hashMapToJson(data), new CallbackDefault(SEND_PVP_ACTIVITY_INVITATION, mHandler));
    }

    /**
     * Cancels by invitation id rather than user id, so it depends on mInvitationId having been
     * filled by a send reply or by the sent invitations lookup.
     */
    private void cancelWePlay() {
        HashMap<String, Object> data = new HashMap<String, Object>();

        data.put("invitation_id", mInvitationId);

        OkHttpUtil.postJsonWithToken(mAuthToken, "https://app-server.example/api/v1/invitation/activity/pvp/cancel", HttpUtils.hashMapToJson(data), new CallbackDefault(CANCEL_PVP_ACTIVITY_INVITATION, mHandler));
    }

    private void addFriend() {
        //发送好友邀请
        HashMap<String, Object> data = new HashMap<String, Object>();

        data.put("user_id", mUserId);
        // Every follow request carries the same fixed greeting.
        data.put("message", "Hello");

        OkHttpUtil.postJsonWithToken(mAuthToken, "https://app-server.example/api/v1/invitation/friendship/send", HttpUtils.hashMapToJson(data), new CallbackDefault(ADD_FRIEND, mHandler));
    }

    /**
     * Removes the friendship; the reply is handled by handleMessageDeleteFriendCallback.
     */
    private void deleteFriend() {
        //删除好友
        HashMap<String, Object> data = new HashMap<String, Object>();

        data.put("user_id", mUserId);

        OkHttpUtil.postJsonWithToken(mAuthToken, "https://app-server.example/api/v1/user/friendship/remove", HttpUtils.hashMapToJson(data), new CallbackDefault(DELETE_FRIEND, mHandler));
    }

    /**
     * Blocks the viewed user; this request is reached only through the overflow popup and its
     * confirmation.
     */
    private void shield() {
        HashMap<String, Object> data = new HashMap<String, Object>();

        data.put("user_id", mUserId);

        OkHttpUtil.postJsonWithToken(mAuthToken, "https://app-server.example/api/v1/user/friendship/block", HttpUtils.hashMapToJson(data), new CallbackDefault(SHIELD, mHandler));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A popup still showing when the activity goes away would leak its window, so it is
        // dismissed here.
        if (mPopHeadRightImage != null) {
            mPopHeadRightImage.dismiss();
        }

        // Releases the competition list view and drops the reference to it.
        if (null != mCsvCompetitionScheduleList) {
            mCsvCompetitionScheduleList.releaseRes();
            mCsvCompetitionScheduleList = null;
        }
    }

    /**
     * Called by the header once user info loads. The button state is read from the header's own
     * getmFriendShips() rather than from data, while data is kept only when it is a FriendShips.
     */
    @Override
    public <T> void dataInitComplete(T data) {
        if (data instanceof FriendShips) {
            mFriendShips = (FriendShips) data;
        }

        // Followed selects the unfollow look and makes the next tap open the confirmation.
        if (mUserHeadGender.getmFriendShips().isFollowed()) {
            mIvAddOrDeleteFriend.setImageResource(R.mipmap.icon_delete_friend);
            mTvAddOrDeleteFriend.setText(getString(R.string.near_by_delete_friend));
            isAddDeleteFriend = true;
        } else {
            mIvAddOrDeleteFriend.setImageResource(R.mipmap.icon_add_people);
            mTvAddOrDeleteFriend.setText(getString(R.string.near_by_add_friend));
            isAddDeleteFriend = false;
        }

        // A pending invitation hides the play icon and turns the label into cancel.
        if (mUserHeadGender.getmFriendShips().isInvited()) {
            mIvWePlay.setVisibility(View.GONE);
            mTvWePlayOrCancel.setText(getString(R.string.near_by_cancel_we_play));
            isWePlay = true;
            // The profile carries no invitation id, so the cancel takes it from the sent list.
            if (mInvitationId == null) {
                // This lookup opens no progress dialog, and its reply branch in handleMessage
                // closes none.
                OkHttpUtil.getJsonWithToken("https://app-server.example/api/v1/invitation/activities", mAuthToken,
                        new CallbackDefault(GET_SENT_INVITATIONS, mHandler));
            }
        } else {
            mIvWePlay.setVisibility(View.VISIBLE);
            mIvWePlay.setImageResource(R.mipmap.icon_play);
            mTvWePlayOrCancel.setText(getString(R.string.near_by_we_play));
            isWePlay = false;
        }
    }

    /**
     * Pull-to-refresh reloads the header and competitions, and the spinner stops when the list
     * calls mRefreshListener; offline it is stopped at once through onLoad.
     */
    @Override
    public void onRefresh() {
        if (isNetworkAvailable()) {
            mUserHeadGender.requestUserInfo(mUserId);
            mCsvCompetitionScheduleList.requestCompetitionList(mUserId);
        } else {
            onLoad();
        }
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Stops both the refresh and load-more indicators and stamps the current time as the last
     * refresh.
     */
    private void onLoad() {
        mXScrollView.stopRefresh();
        mXScrollView.stopLoadMore();
        mXScrollView.setRefreshTime(getTime());
    }

    private String getTime() {
        // Minute precision on a 24-hour clock, so five past two in the afternoon prints as 14:05
        // after the date; Locale.US keeps the digits ASCII whatever the device locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        return format.format(new Date());
    }

    /**
     * msg.obj carries the response body as a String and msg.arg1 the status code. Every button's
     * branch closes the progress dialog after handling its reply.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case ADD_FRIEND:
                handleMessageAddFriendCallback((String) msg.obj, msg.arg1);
                dismissProgressDialog();
                break;
            case DELETE_FRIEND:
                handleMessageDeleteFriendCallback((String) msg.obj, msg.arg1);
                dismissProgressDialog();
                break;
            case SHIELD:
                handleMessageShieldCallback((String) msg.obj, msg.arg1);
                dismissProgressDialog();
                break;
            case SEND_PVP_ACTIVITY_INVITATION:
                handleMessagePvpActivityCallback((String) msg.obj, msg.arg1);
                dismissProgressDialog();
                break;
            case CANCEL_PVP_ACTIVITY_INVITATION:
                handleMessageCancelPvpActivityCallback((String) msg.obj, msg.arg1);
                dismissProgressDialog();
                break;
            // The sent invitations list is searched for one addressed to mUserId; a failed request
            // or no match leaves mInvitationId as it was, with no toast.
            case GET_SENT_INVITATIONS:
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
     * On success the bar flips to unfollow, the success dialog opens, and a Followed broadcast
     * carries the updated FriendShips, keyed by its class name, to receivers elsewhere. On failure
     * a generic toast is followed by one with the raw response body.
     */
    private void handleMessageAddFriendCallback(String result, int code) {
        if (HttpUtils.isSuccued(code)) {
            mFriendShips.setIsFollowed(true);
            mIvAddOrDeleteFriend.setImageResource(R.mipmap.icon_delete_friend);
            mTvAddOrDeleteFriend.setText(getString(R.string.near_by_delete_friend));
            isAddDeleteFriend = true;

            followSuccess();

            Intent intent = new Intent();
            intent.setAction("com.brateren.pongladder.receiver.FriendShipsReceiver.Followed");
            intent.putExtra(FriendShips.class.getName(), mFriendShips);
            sendBroadcast(intent);
        } else {
            ToastRemind.toast(getActivity(), R.string.near_by_player_add_friend_failure);
            ToastRemind.toast(getActivity(), result);
        }
    }

    /**
     * Mirrors the follow handler but shows no success dialog; the Unfollow broadcast carries the
     * updated FriendShips.
     */
    private void handleMessageDeleteFriendCallback(String result, int code) {
        if (HttpUtils.isSuccued(code)) {
            mIvAddOrDeleteFriend.setImageResource(R.mipmap.icon_add_people);
            mTvAddOrDeleteFriend.setText(getString(R.string.near_by_add_friend));
            isAddDeleteFriend = false;

            mFriendShips.setIsFollowed(false);

            Intent intent = new Intent();
            intent.setAction("com.brateren.pongladder.receiver.FriendShipsReceiver.Unfollow");
            intent.putExtra(FriendShips.class.getName(), mFriendShips);
            sendBroadcast(intent);
        } else {
            ToastRemind.toast(getActivity(), R.string.near_by_player_delete_friend_failure);
            ToastRemind.toast(getActivity(), result);
        }
    }

    /**
     * Marks the relationship blocked and broadcasts Block; the toasts here use the application
     * context rather than the activity.
     */
    private void handleMessageShieldCallback(String result, int code) {
        if (HttpUtils.isSuccued(code)) {
            mFriendShips.setIsBlocked(true);

            blockSuccessfully();

            Intent intent = new Intent();
            intent.setAction("com.brateren.pongladder.receiver.FriendShipsReceiver.Block");
            intent.putExtra(FriendShips.class.getName(), mFriendShips);
            sendBroadcast(intent);
        } else {
            ToastRemind.toast(getApplicationContext(), R.string.near_by_player_shield_failure);
            ToastRemind.toast(getApplicationContext(), result);
        }
    }

    /**
     * isWePlay is already true from onClick, so success only changes the look, marks the
     * invitation and stores the id, while failure resets the flag.
     */
    private void handleMessagePvpActivityCallback(String result, int code) {
        if (HttpUtils.isSuccued(code)) {
            mIvWePlay.setVisibility(View.GONE);
            mTvWePlayOrCancel.setText(getString(R.string.near_by_cancel_we_play));
            mFriendShips.setIsInvited(true);

            invitationSuccess();

            // The id is read from data.invitation_id in the body; if parsing fails the exception
            // is printed and mInvitationId keeps its previous value.
            try {
                JSONObject jsonObj = new JSONObject(result);
                JSONObject jsonData = jsonObj.getJSONObject("data");
                mInvitationId = jsonData.getString("invitation_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            isWePlay = false;
            ToastRemind.toast(getApplicationContext(), R.string.near_by_player_we_play_failure);
            ToastRemind.toast(getApplicationContext(), result);
        }
    }

    /**
     * Success restores the play icon and label, since isWePlay was already cleared in onClick, and
     * mInvitationId stays as it is until a later send replaces it. Failure sets the flag back so
     * the next tap offers cancel again.
     */
    private void handleMessageCancelPvpActivityCallback(String result, int code) {
        if (HttpUtils.isSuccued(code)) {
            mIvWePlay.setVisibility(View.VISIBLE);
            mIvWePlay.setImageResource(R.mipmap.icon_play);
            mTvWePlayOrCancel.setText(getString(R.string.near_by_we_play));
            mFriendShips.setIsInvited(false);
        } else {
            isWePlay = true;
            ToastRemind.toast(getApplicationContext(), R.string.near_by_player_cancel_we_play_failure);
            ToastRemind.toast(getApplicationContext(), result);
        }
    }

    /**
     * Lets the competition list view open and close this activity's progress dialog.
     */
    @Override
    public void showDialog() {
        showProgressDialog();
    }

    @Override
    public void dismissDialog() {
        dismissProgressDialog();
    }
}
