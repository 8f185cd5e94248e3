/*
 * Shows one group event and lets the viewer act on it according to their role: join, quit, check
 * game status, edit, invite friends, roll call, leave as manager or open the event's group chat.
 * Loading is handed to GroupDetailsView, which calls dataInitComplete with the fetched
 * GroupDetails; that call sets the title, the discussion id and which action rows are visible.
 * Join, quit, leave and chat-link requests post JSON with the stored auth token through
 * OkHttpUtil, and CallbackDefault routes each result to handleMessage under its own message code.
 * Two broadcast receivers feed the same handler to trigger reloads. initData and initEvent use
 * views looked up in initUI, so initUI has to run first.
 */
package com.brateren.pongladder.activity.groupevents;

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
import com.brateren.pongladder.app.MQAppUtil;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.DataInitCompleteCallback;
import com.brateren.pongladder.listener.RefreshListener;
import com.brateren.pongladder.model.GroupDetailMember;
import com.brateren.pongladder.model.GroupDetails;
import com.brateren.pongladder.receiver.GroupMembersReceiver;
import com.brateren.pongladder.receiver.WePlayReceiver;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.DateUtils;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.MQViewUtil;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.StringUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.brateren.pongladder.view.CommonOperDialog;
import com.brateren.pongladder.view.GroupDetailsView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Discussion;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements DataInitCompleteCallback so the details view can report loaded data here, and
 * OnClickListener so every button, popup entry and dialog button goes through the one onClick
 * switch.
 */
public class GroupDetailsActivity extends BaseActivity implements View.OnClickListener, DataInitCompleteCallback {

    /**
     * Log tag, used when chat creation or lookup fails.
     */
    private static String TAG = "GroupDetailsActivity";

    /**
     * Custom view that does the network fetch and display of the event details; it also needs the
     * activity lifecycle callbacks forwarded to it.
     */
    private GroupDetailsView mGroupDetailsView = null;
    private ImageView mIvBack;
    private LinearLayout mLlManager;
    private TextView mLlJoined, mLlCandidate, mTvGroupDetailsGameStatusManager;
    private TextView mTvGroupDetailsQuitEvent, mTvGroupDetailsGameStatus, mTvEditEvent;
    private LinearLayout mLlQuitEventOrGameStatus;
    /**
     * mGroupId comes from the launching intent and is the activity_id in every request; mAuthToken
     * and mUserId fall back to saved preferences when empty.
     */
    private String mGroupId, mAuthToken, mUserId;
    private ImageView mIvRight;
    /**
     * Each dialog is rebuilt every time it is shown, and the field keeps the latest one so onClick
     * can dismiss it.
     */
    private Dialog mQuitViewDialog, mJoinSuccessDialog, mDeleteAndLeaveDialog;
    /**
     * Formatted date and time range passed to the status screen; they keep their earlier values
     * when the matching time field is empty.
     */
    private String mGroupMatchDate, mGroupMatchStartUntil;
    private GroupMembersReceiver mGroupMembersReceiver;
    /**
     * Message.what codes, each given to a CallbackDefault or receiver so handleMessage can tell
     * which request or broadcast the message is for.
     */
    private static final int GROUP_DETAILS_JOIN = 0;
    private static final int GROUP_DETAILS_QUIT = 1;
    private static final int SIGNAL_REFRESH_GROUP_DETAILS = 2;
    private static final int EXIT_GROUP_ACTIVITY_MANAGER = 3;
    private static final int SIGNAL_ATTACH_DISCUSSION_ACTIVITY_MANAGER = 4;
    private static final int SIGNAL_REFRESH_MANAGER = 5;
    private static final int SIGNAL_REMOVE_CONVERSATION_MANAGER = 6;
    /**
     * Handler bound to this activity; network callbacks and both receivers post to it, so their
     * results are handled through handleMessage.
     */
    private final BaseHandler<GroupDetailsActivity> mHandler = new BaseHandler<>(this);
    private String mWeekDateFormat = null;
    /**
     * Null until the details load or a new discussion is created; an empty id makes createChatRoom
     * create a new discussion instead of opening an existing one.
     */
    private String mDiscussionId = null;
    private GroupDetails mGroupDetails;
    /**
     * Manager menu opened from the right-hand icon, holding invite, roll call, leave and create
     * chat entries.
     */
    private PopupWindow mPopWindow = null;
    private TextView mTvInvitation = null;
    private TextView mTvRollCall = null;
    private TextView mTvQuit = null;
    private TextView mTvCreateChatRoom = null;
    /**
     * Member ids collected by createChatRoom for the discussion; the field is appended to on each
     * call.
     */
    private List<String> mEventMemberIds = null;
    private String mGroupName = null;
    /**
     * Listens for the app-wide refresh action, which this screen both receives and sends.
     */
    private WePlayReceiver wePlayReceiver = null;
    /**
     * Built lazily and reused for the fewer-than-two-members alert.
     */
    private CommonOperDialog commonOperDialog = null;

    @Override
    public void setContent() {
        // Screen layout; setContent has to run before initUI so the findViewById calls resolve.
        setContentView(R.layout.activity_group_details);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        // The back icon is forced visible; the right icon stays as the layout sets it until
        // dataInitComplete picks a role.
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mIvRight = (ImageView) findViewById(R.id.iv_right);
        mLlJoined = (TextView) findViewById(R.id.lv_group_details_join_in_click);
        mLlCandidate = (TextView) findViewById(R.id.ll_group_details_quit_candidate);
        mTvGroupDetailsQuitEvent = (TextView) findViewById(R.id.tv_group_details_quit_event);
        mTvGroupDetailsGameStatus = (TextView) findViewById(R.id.tv_group_details_game_status);
        mTvGroupDetailsGameStatusManager = (TextView) findViewById(R.id.tv_group_details_game_status_manager);
        mLlQuitEventOrGameStatus = (LinearLayout) findViewById(R.id.ll_group_details_quit_event_or_game_status);
        mTvEditEvent = (TextView) findViewById(R.id.tv_group_details_edit_event);
        mLlManager = (LinearLayout) findViewById(R.id.ll_group_details_join_manager);
        mGroupDetailsView = (GroupDetailsView) findViewById(R.id.gdv_group_details);
        // The details view receives the saved state here, matching the onSaveInstanceState
        // forwarding below.
        mGroupDetailsView.onCreate(savedInstanceState);
        View popView = LayoutInflater.from(this).inflate(R.layout.layout_group_details_popwindow, null);
        // The last argument makes the popup focusable, so it takes touches and back presses while
        // it is open.
        mPopWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setTouchable(true);
        mPopWindow.setOutsideTouchable(true);
        // Gives the popup a fully transparent background so the menu layout draws without a frame.
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0x0000));
        mTvInvitation = (TextView) popView.findViewById(R.id.tv_invitation_friends);
        mTvRollCall = (TextView) popView.findViewById(R.id.tv_roll_call);
        mTvQuit = (TextView) popView.findViewById(R.id.tv_quit_act);
        mTvCreateChatRoom = (TextView) popView.findViewById(R.id.text_create_chat_room);
    }


    @Override
    public void initData() {
        // Registers for the load callback before the fetch at the end of this method, so the first
        // result reaches dataInitComplete.
        mGroupDetailsView.setDataInitCompleteCallback(this);
        // Pattern string from resources, used by groupDetailsStatus to format the start date.
        mWeekDateFormat = getActivity().getString(R.string.format_competition_person_calendar);
        mGroupDetailsView.setRefreshListener(mRefreshListener);
        mEventMemberIds = new ArrayList<String>();
        if (TextUtils.isEmpty(mAuthToken)) {
            mAuthToken = PreferencesUtils.getString(getActivity(), "auth_token");
        }
        if (TextUtils.isEmpty(mUserId)) {
            mUserId = PreferencesUtils.getString(getActivity(), "user_id");
        }
        // The event id arrives under the "group_details_id" extra; without extras mGroupId stays
        // null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mGroupId = bundle.getString("group_details_id");
        }
        // Shows the progress dialog and starts the first fetch; mRefreshListener hides the dialog
        // when loading ends.
        getDataRefresh();
    }


    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mIvRight.setOnClickListener(this);
        mLlJoined.setOnClickListener(this);
        mLlCandidate.setOnClickListener(this);
        mTvGroupDetailsQuitEvent.setOnClickListener(this);
        mTvGroupDetailsGameStatus.setOnClickListener(this);
        mTvEditEvent.setOnClickListener(this);
        mTvGroupDetailsGameStatusManager.setOnClickListener(this);
        mTvInvitation.setOnClickListener(this);
        mTvRollCall.setOnClickListener(this);
        mTvQuit.setOnClickListener(this);
        mTvCreateChatRoom.setOnClickListener(this);
        // The refresh receiver is registered here once per creation, while the members receiver is
        // registered from onResume.
        registerBroadcast();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lifecycle events are forwarded to the details view, which relies on them.
        mGroupDetailsView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mGroupDetailsView.onResume();
        // Runs on every resume, but registerReceiver only registers when no receiver exists yet,
        // so repeated resumes do not register twice.
        registerReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mGroupDetailsView.onDestroy();
        // Each receiver is unregistered only when its field is non-null, and the field is then
        // cleared; exitGroupIrrelevantManager may already have unregistered the refresh receiver
        // and cleared its field.
        if (mGroupMembersReceiver != null) {
            unregisterReceiver(mGroupMembersReceiver);
            mGroupMembersReceiver = null;
        }
        if (wePlayReceiver != null) {
            unregisterReceiver(wePlayReceiver);
            wePlayReceiver = null;
        }
    }

    /**
     * Called by the details view when a load finishes; it closes the progress dialog opened by
     * getDataRefresh.
     */
    private final RefreshListener mRefreshListener = new RefreshListener() {
        @Override
        public void onLoad() {
            dismissProgressDialog();
        }
    };

    @Override
    public void onClick(View v) {

        // Popup entries dismiss the popup before acting; buttons inside dialogs share this switch
        // because each dialog sets this activity as their listener.
        switch (v.getId()) {
            case R.id.iv_back:
                ActivityUtil.goBack(GroupDetailsActivity.this);
                break;
            case R.id.iv_right:
                clickRightIcon();
                break;
            case R.id.tv_invitation_friends:
                mPopWindow.dismiss();
                invitationFriends();
                break;
            case R.id.text_create_chat_room:
                mPopWindow.dismiss();
                createChatRoom();
                break;
            case R.id.tv_roll_call:
                mPopWindow.dismiss();
                rollCallGroupMember();
                break;
            case R.id.tv_quit_act:
                mPopWindow.dismiss();
                exitGroupWindow();
                break;
            case R.id.lv_group_details_join_in_click:
                // Join is only attempted with a network; getJoinData checks the network again and
                // shows the progress dialog.
                if (isNetworkAvailable()) {
                    getJoinData();
                }
                break;
            case R.id.btn_cancel_join_success_yes:
                mJoinSuccessDialog.dismiss();
                break;
            case R.id.ll_group_details_quit_candidate:
            // Candidates and matchers use the same confirmation dialog and the same quit request.
            case R.id.tv_group_details_quit_event:
                quit();
                break;
            case R.id.btn_cancel_quit:
                mQuitViewDialog.dismiss();
                break;
            // The progress dialog is shown before the request and closed in handleMessage once
            // GROUP_DETAILS_QUIT arrives.
            case R.id.btn_quit:
                if (isNetworkAvailable()) {
                    showProgressDialog();
                    mQuitViewDialog.dismiss();
                    getDataFromNetworkQuit();
                }
                break;
            case R.id.btn_cancel_quit_manager:
                mDeleteAndLeaveDialog.dismiss();
                break;
            // Manager leave uses a separate message code so that success closes the screen instead
            // of refreshing it.
            case R.id.btn_quit_manager:
                mDeleteAndLeaveDialog.dismiss();
                if (isNetworkAvailable()) {
                    showProgressDialog();
                    exitGroupActivity();
                }
                break;
            case R.id.tv_group_details_game_status:
            case R.id.tv_group_details_game_status_manager:
                groupDetailsStatus();
                break;
            case R.id.tv_group_details_edit_event:
                modifyAct();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwards saved state to the details view so it can restore itself in onCreate.
        mGroupDetailsView.onSaveInstanceState(outState);
    }

    /**
     * The member type decides which controls appear: a manager sees the manager row and the
     * three-dot menu, a matcher the quit/status row, a candidate the candidate quit, and someone
     * not joined the join button. Any other state or type leaves visibility as it was.
     */
    @Override
    public <T> void dataInitComplete(T data) {
        if (data instanceof GroupDetails) {
            mGroupDetails = (GroupDetails) data;
            mDiscussionId = mGroupDetails.getDiscussionId();
            mGroupName = mGroupDetails.getGroupDetailsName();
            setCenterTitle(mGroupName);
        }
        // Reads mGroupDetails, which holds the last GroupDetails passed in.
        if (mGroupDetails.getState() == 1) { // active
            if (mGroupDetails.getMemberType() == GroupDetails.MEMBER_TYPE_CANDIDATE) {
                mIvRight.setVisibility(View.GONE);
                mLlJoined.setVisibility(View.GONE);
                mLlCandidate.setVisibility(View.VISIBLE);
                mLlQuitEventOrGameStatus.setVisibility(View.GONE);
            } else if (mGroupDetails.getMemberType() == GroupDetails.MEMBER_TYPE_MATCHER) {
                mIvRight.setVisibility(View.GONE);
                mLlJoined.setVisibility(View.GONE);
                mLlCandidate.setVisibility(View.GONE);
                mLlQuitEventOrGameStatus.setVisibility(View.VISIBLE);
            } else if (mGroupDetails.getMemberType() == GroupDetails.MEMBER_TYPE_NOT_JOIN) {
                mIvRight.setVisibility(View.GONE);
                mLlJoined.setVisibility(View.VISIBLE);
                mLlCandidate.setVisibility(View.GONE);
                mLlQuitEventOrGameStatus.setVisibility(View.GONE);
            } else if (mGroupDetails.getMemberType() == GroupDetails.MEMBER_TYPE_MANAGER) {
                mIvRight.setVisibility(View.VISIBLE);
                // Managers get the three-dot icon, which opens the popup menu through
                // clickRightIcon.
                mIvRight.setImageResource(R.mipmap.icon_threedots);
                mLlJoined.setVisibility(View.GONE);
                mLlCandidate.setVisibility(View.GONE);
                mLlQuitEventOrGameStatus.setVisibility(View.GONE);
                mLlManager.setVisibility(View.VISIBLE);
            }
        } else if (mGroupDetails.getState() == 2) {  //over
            mLlJoined.setVisibility(View.GONE);
            mLlCandidate.setVisibility(View.GONE);
            mLlQuitEventOrGameStatus.setVisibility(View.GONE);
            mLlManager.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // For network results msg.obj carries the server message and arg1 the status code; for the
        // members receiver msg.obj is the received Intent.
        switch (msg.what) {
            case GROUP_DETAILS_JOIN:
                dismissProgressDialog();
                // Join and quit close the progress dialog here; the manager-leave and chat-link
                // handlers close it themselves only on failure.
                handleMessageJoinCallback((String) msg.obj, msg.arg1);
                break;
            case GROUP_DETAILS_QUIT:
                dismissProgressDialog();
                handleMessageQuitCallback((String) msg.obj, msg.arg1);
                break;
            case SIGNAL_REFRESH_GROUP_DETAILS:
                handleGroupDetailsReceiver((Intent) msg.obj);
                break;
            case EXIT_GROUP_ACTIVITY_MANAGER:
                handleExitGroupManagerActivityMessage((String) msg.obj, msg.arg1);
                break;
            case SIGNAL_ATTACH_DISCUSSION_ACTIVITY_MANAGER:
                handleAttachDiscussionManagerActivity((String) msg.obj, msg.arg1);
                break;
            case SIGNAL_REFRESH_MANAGER:
                // Sent by the refresh receiver; reloads through the details view without showing
                // the progress dialog.
                if (isNetworkAvailable()) {
                    mGroupDetailsView.getDataFromNetwork(mGroupId);
                }
                break;
            case SIGNAL_REMOVE_CONVERSATION_MANAGER:
                handleRemoveConversationManager(msg.arg1);
                break;
            default:
                break;

        }
    }

    private void registerBroadcast() {
        if (wePlayReceiver == null) {
            // The receiver is kept across calls, but a new IntentFilter is built and registered on
            // every call.
            wePlayReceiver = new WePlayReceiver(SIGNAL_REFRESH_MANAGER, mHandler);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
        registerReceiver(wePlayReceiver, filter);
    }

    private void registerReceiver() {
        // Created and registered only once, which keeps repeated onResume calls from registering
        // it again.
        if (mGroupMembersReceiver == null) {
            mGroupMembersReceiver = new GroupMembersReceiver(SIGNAL_REFRESH_GROUP_DETAILS, mHandler);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.brateren.pongladder.receiver.GroupMembersReceiver");
            registerReceiver(mGroupMembersReceiver, filter);
        }
    }

    private void handleMessageJoinCallback(String message, int code) {
        // On success: reload the details, confirm with a dialog, and broadcast the refresh action
        // so other screens update; this activity's own refresh receiver also gets it and starts
        // one more reload.
        if (HttpUtils.isSuccued(code)) {
            getDataRefresh();
            showJoinSuccessDialog();
            Intent broadcastIntent = new Intent("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
            sendBroadcast(broadcastIntent);
        } else {
            // On failure the server's message is shown as a toast and the screen is not changed.
            ToastRemind.toast(getActivity(), message);
        }
    }

    private void handleMessageQuitCallback(String message, int code) {
        if (HttpUtils.isSuccued(code)) {
            exitGroupIrrelevant();
        } else {
            ToastRemind.toast(getActivity(), message);
        }
    }

    /**
     * Sets the not-joined layout at once so the user sees the change before the reload finishes;
     * dataInitComplete then applies the server's state.
     */
    private void exitGroupIrrelevant() {
        getDataRefresh();
        mLlQuitEventOrGameStatus.setVisibility(View.GONE);
        mLlCandidate.setVisibility(View.GONE);
        mLlJoined.setVisibility(View.VISIBLE);
        Intent broadcastIntent = new Intent("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
        sendBroadcast(broadcastIntent);
    }

    private void handleGroupDetailsReceiver(Intent intent) {
        String action = intent.getAction();
        // Reloads only for the members action; other actions reaching this handler are ignored.
        if ("com.brateren.pongladder.receiver.GroupMembersReceiver".equals(action)) {
            getDataRefresh();
        }
    }

    private void getDataRefresh() {
        // Offline, no progress dialog is shown and nothing is fetched.
        if (isNetworkAvailable()) {
            showProgressDialog();
            mGroupDetailsView.getDataFromNetwork(mGroupId);
        }
    }

    private void groupDetailsStatus() {
        Bundle bundle = new Bundle();
        // Uses the view's current details, not mGroupDetails, so it works even if dataInitComplete
        // has not stored them yet.
        GroupDetails details = mGroupDetailsView.getGroupDetails();
        if (!TextUtils.isEmpty(details.getGroupDetailsStartTime())) {
            // The start time is parsed as "yyyy-MM-dd HH:mm:ss" and reformatted with the resource
            // pattern for display.
            Date date = DateUtils.stringToDate(details.getGroupDetailsStartTime(), "yyyy-MM-dd HH:mm:ss");
            mGroupMatchDate = DateUtils.dateToString(date, mWeekDateFormat);
        }
        if (!TextUtils.isEmpty(details.getGroupDetailsUntilTime())) {
            // Builds a "start-end" range from the two time strings, joined by a hyphen.
            mGroupMatchStartUntil = DateUtils.getTime(details.getGroupDetailsStartTime()) + "-"
                    + DateUtils.getTime(details.getGroupDetailsUntilTime());
        }
        bundle.putString("group_details_id", mGroupId);
        bundle.putString("group_details_start_date", mGroupMatchDate);
        bundle.putString("group_details_time", mGroupMatchStartUntil);
        bundle.putString("group_details_address", details.getGroupDetailsAddress());
        ActivityUtil.next(getActivity(), GameStatusActivity.class, bundle);
    }

    private void showJoinSuccessDialog() {
        View mJoinSuccess = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_join_success, null);
        mJoinSuccessDialog = new Dialog(getActivity(), R.style.background);
        mJoinSuccessDialog.setContentView(mJoinSuccess, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Window mJoinSuccessWindow = mJoinSuccessDialog.getWindow();
        WindowManager.LayoutParams wl = mJoinSuccessWindow.getAttributes();
        wl.x = 0;
        // Offsets the window downward by the full display height; width and height both fill the
        // screen.
        wl.y = getActivity().getWindowManager().getDefaultDisplay()
                .getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mJoinSuccessDialog.onWindowAttributesChanged(wl);
        // Touching outside does not close this dialog; the OK button, handled in onClick,
        // dismisses it.
        mJoinSuccessDialog.setCanceledOnTouchOutside(false);
        mJoinSuccessDialog.show();
        Button mJoinSuccessOK = (Button) mJoinSuccess.findViewById(R.id.btn_cancel_join_success_yes);
        mJoinSuccessOK.setOnClickListener(this);
    }


    private void quit() {
        // Builds the quit confirmation as a full-width dialog that slides up from the bottom;
        // outside touches cancel it.
        View mQuitView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_cancellation, null);
        mQuitViewDialog = new Dialog(getActivity(), R.style.background);
        mQuitViewDialog.setContentView(mQuitView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window mQuitViewWindow = mQuitViewDialog.getWindow();
        mQuitViewWindow.setWindowAnimations(R.style.up_from_down);
        WindowManager.LayoutParams wl = mQuitViewWindow.getAttributes();
        wl.x = 0;
        wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mQuitViewDialog.onWindowAttributesChanged(wl);
        mQuitViewDialog.setCanceledOnTouchOutside(true);
        mQuitViewDialog.show();
        Button mQuit = (Button) mQuitView.findViewById(R.id.btn_quit);
        Button mQuitCancel = (Button) mQuitView.findViewById(R.id.btn_cancel_quit);
        // The confirm button's text is set here, while both buttons send their clicks to onClick.
        mQuit.setText(getString(R.string.sure_to_quit_yes));
        mQuit.setOnClickListener(this);
        mQuitCancel.setOnClickListener(this);
    }

    private void clickRightIcon() {
        // Toggles the popup: a second tap on the icon closes it.
        if (mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        } else {
            // Each offset reduces to the dp value alone, since width - (width - x) = x; with x =
            // 16dp and 64dp, the popup sits 16dp from the right and 64dp from the top.
            mPopWindow.showAtLocation(mIvRight, Gravity.RIGHT | Gravity.TOP, width - (width - StringUtils.dip2px(getActivity(), (float) 16.0))
                    , height - (height - StringUtils.dip2px(getActivity(), (float) 64.0)));
        }
    }

    private void invitationFriends() {
        Bundle bundle = new Bundle();
        bundle.putString("group_id", mGroupId);
        bundle.putString("discussionId", mDiscussionId);
        int count = 0;
        if (mGroupDetails != null) {
            // Open places are the maximum minus the joined count; for example, max 8 and 5 joined
            // gives 3. Before any details load, 0 is passed.
            count = mGroupDetails.getGroupDetailsMaxNumbers() - mGroupDetails.getGroupDetailsJoined();
        }
        bundle.putInt("count", count);
        ActivityUtil.next(getActivity(), GroupEventInviteFriendsActivity.class, bundle);
    }

    private void createChatRoom() {
        // The discussion needs at least one attendee; with none, the alert dialog is shown
        // instead.
        List<GroupDetailMember> memberList = mGroupDetails.getGroupDetailsAttendees();
        if (memberList != null && memberList.size() > 0) {
            for (GroupDetailMember member : memberList) {
                mEventMemberIds.add(member.getMemberId());
            }
            // The manager's id is added after the attendees so the manager is always part of the
            // discussion.
            mEventMemberIds.add(mGroupDetails.getGroupDetailsManagerId());

            if (isNetworkAvailable()) {
                // With no stored discussion id, a new discussion is created and then linked to the
                // event on the server before the chat opens.
                if (StringUtils.isEmpty(mDiscussionId)) {
                    showProgressDialog();
                    RongIM.getInstance().getRongIMClient().createDiscussion(mGroupName, mEventMemberIds, new RongIMClient.CreateDiscussionCallback() {
                        @Override
                        public void onSuccess(String s) {
                            // The new id is kept so the server-link request and the chat started
                            // after it use the same discussion.
                            mDiscussionId = s;
                            attachDiscussionActivity(mGroupId, mDiscussionId);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            // Creation failure is only logged, and the progress dialog is closed
                            // so the screen can be used again.
                            Log.d(TAG, errorCode.getMessage());
                            dismissProgressDialog();
                        }
                    });
                } else {
                    // An existing id is checked with the IM client first, so a user who is not in
                    // that discussion sees an explanation instead of an empty chat.
                    RongIM.getInstance().getRongIMClient().getDiscussion(mDiscussionId, new RongIMClient.ResultCallback<Discussion>() {
                        @Override
                        public void onSuccess(Discussion discussion) {
                            RongIM.getInstance().startDiscussionChat(getActivity(), mDiscussionId,
                                    mGroupName);

                            // This screen is closed after the chat starts, so going back from the
                            // chat does not return here.
                            ActivityUtil.goBack(GroupDetailsActivity.this);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            Log.d(TAG, errorCode.getMessage());
                            MQViewUtil.showNoActionNeededDialogWithContent(GroupDetailsActivity.this, getString(R.string.toast_user_not_in_discussion_room_message));
                        }
                    });
                }
            }
        } else {
            // The dialog is built once with its text and button and is shown again on later calls.
            if (commonOperDialog == null) {
                commonOperDialog = new CommonOperDialog(getActivity(), R.style.background);
                commonOperDialog.setShowText(getString(R.string.alert_group_member_less_than_2));
                commonOperDialog.setOperatorText(getString(R.string.ok));
                commonOperDialog.setOperatorListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commonOperDialog.dismiss();
                    }
                });
            }
            commonOperDialog.show();
        }
    }

    private void rollCallGroupMember() {
        Bundle bundle = new Bundle();
        bundle.putString("group_id", mGroupId);
        ActivityUtil.next(getActivity(), RollCallActivity.class, bundle);
    }

    private void modifyAct() {
        // Falls back to the view's details when dataInitComplete has not stored any yet.
        if (mGroupDetails == null) {
            mGroupDetails = mGroupDetailsView.getGroupDetails();
        }
        Bundle bundle = new Bundle();
        bundle.putString("group_id", mGroupId);
        bundle.putString("group_details_name", mGroupDetails.getGroupDetailsName());
        bundle.putString("start_at", mGroupDetails.getGroupDetailsStartTime());
        // The end time goes under the key "util", and the edit screen has to read it under that
        // key.
        bundle.putString("util", mGroupDetails.getGroupDetailsUntilTime());
        bundle.putInt("max_members", mGroupDetails.getGroupDetailsMaxNumbers());
        bundle.putInt("elo_min", mGroupDetails.getGroupDetailsScoreFrom());
        bundle.putInt("elo_max", mGroupDetails.getGroupDetailsScoreTo());
        bundle.putString("description", mGroupDetails.getGroupDetailsDescription());
        bundle.putDouble("latitude", mGroupDetails.getGroupDetailsLatitude());
        bundle.putDouble("longitude", mGroupDetails.getGroupDetailsLongitude());
        bundle.putString("group_details_country", mGroupDetails.getGroupDetailsCountry());
        bundle.putString("group_details_city", mGroupDetails.getGroupDetailsCity());
        bundle.putString("location_address", mGroupDetails.getGroupDetailsAddress());
        bundle.putString("group_details_address1", mGroupDetails.getGroupDetailsAddress1());
        ActivityUtil.next(getActivity(), EditGroupEventActivity.class, bundle);
    }

    private void exitGroupWindow() {
        // Manager leave confirmation, built like the quit dialog: full width, slides up, and
        // cancels on outside touch.
        View mDeleteAndLeave = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_exit_group, null);
        mDeleteAndLeaveDialog = new Dialog(getActivity(), R.style.background);
        mDeleteAndLeaveDialog.setContentView(mDeleteAndLeave, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window mDeleteAndLeaveWindow = mDeleteAndLeaveDialog.getWindow();
        mDeleteAndLeaveWindow.setWindowAnimations(R.style.up_from_down);
        WindowManager.LayoutParams wl = mDeleteAndLeaveWindow.getAttributes();
        wl.x = 0;
        wl.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mDeleteAndLeaveDialog.onWindowAttributesChanged(wl);
        mDeleteAndLeaveDialog.setCanceledOnTouchOutside(true);
        mDeleteAndLeaveDialog.show();
        Button mQuit = (Button) mDeleteAndLeave.findViewById(R.id.btn_quit_manager);
        Button mQuitCancel = (Button) mDeleteAndLeave.findViewById(R.id.btn_cancel_quit_manager);
        mQuit.setOnClickListener(this);
        mQuitCancel.setOnClickListener(this);
    }

    /**
     * Same endpoint and body as getDataFromNetworkQuit; only the message code differs, so the
     * result goes to the manager-leave handler.
     */
    private void exitGroupActivity() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("activity_id", mGroupId);
        OkHttpUtil.postJsonWithToken(
                PreferencesUtils.getString(getActivity(), "auth_token"),
                "https://api.service-host.example/api/v1/activity/group/quit",
                HttpUtils.hashMapToJson(data),
                new CallbackDefault(EXIT_GROUP_ACTIVITY_MANAGER, mHandler));
    }

    private void getJoinData() {
        // onClick already checks the network, so the toast only shows if the connection drops in
        // between.
        if (isNetworkAvailable()) {
            showProgressDialog();
            getDataFromNetworkJoin();
        } else {
            ToastRemind.toast(getActivity(), R.string.network_error);
        }
    }

    /**
     * Posts {"activity_id": mGroupId} with the token read fresh from preferences; the result
     * arrives as GROUP_DETAILS_JOIN.
     */
    private void getDataFromNetworkJoin() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("activity_id", mGroupId);
        OkHttpUtil.postJsonWithToken(
                PreferencesUtils.getString(getActivity(), "auth_token"),
                "https://api.service-host.example/api/v1/activity/group/join",
                HttpUtils.hashMapToJson(data),
                new CallbackDefault(GROUP_DETAILS_JOIN, mHandler));
    }

    /**
     * The result comes back as GROUP_DETAILS_QUIT, whose handler resets the screen to the
     * not-joined state.
     */
    private void getDataFromNetworkQuit() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("activity_id", mGroupId);
        OkHttpUtil.postJsonWithToken(
                PreferencesUtils.getString(getActivity(), "auth_token"),
                "https://api.service-host.example/api/v1/activity/group/quit",
                HttpUtils.hashMapToJson(data),
                new CallbackDefault(GROUP_DETAILS_QUIT, mHandler));
    }

    private void handleRemoveConversationManager(int code) {
        // Only code 0 causes the leave-and-go-home step; any other code is ignored.
        switch (code) {
            case 0:
                irrelevantManager();
                break;
            default:
                break;
        }
    }

    private void irrelevantManager() {
        exitGroupIrrelevant();
        // After resetting the layout and broadcasting the refresh, this opens the home activity
        // with the given arguments.
        MQAppUtil.gotoHomeActivity(this, 4, true);
    }

    /**
     * Records the new discussion id against the event on the server so later visits find it and
     * open the existing chat.
     */
    private void attachDiscussionActivity(String activityId, String discussionId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("activity_id", activityId);
        params.put("discussion_id", discussionId);
        // Uses mAuthToken loaded in initData, unlike the other requests, which read the token from
        // preferences on each call.
        OkHttpUtil.postJsonWithToken(
                mAuthToken,
                "https://api.service-host.example/api/v1/imessage/discussion/group_activity/upload",
                HttpUtils.hashMapToJson(params),
                new CallbackDefault(SIGNAL_ATTACH_DISCUSSION_ACTIVITY_MANAGER, mHandler));
    }

    private void handleAttachDiscussionManagerActivity(String message, int code) {
        if (HttpUtils.isSuccued(code)) {
            mEventMemberIds.add(mGroupDetails.getGroupDetailsManagerId());
            // The chat opens only after the server has stored the link; on failure the discussion
            // id stays in mDiscussionId but the screen stays open.
            RongIM.getInstance().startDiscussionChat(getActivity(), mDiscussionId,
                    mGroupName);
            ActivityUtil.goBack(GroupDetailsActivity.this);
        } else {
            dismissProgressDialog();
            // The progress dialog shown by createChatRoom is closed here only on failure, because
            // success leaves the screen.
            toastErrFromServer(message);
        }
    }

    private void handleExitGroupManagerActivityMessage(String message, int code) {
        if (HttpUtils.isSuccued(code)) {
            exitGroupIrrelevantManager();
        } else {
            dismissProgressDialog();
            ToastRemind.toast(getActivity(), message);
        }
    }

    private void exitGroupIrrelevantManager() {
        // Unregisters before broadcasting so this closing screen does not get its own refresh and
        // start another reload; clearing the field makes onDestroy skip a second unregister.
        if (wePlayReceiver != null) {
            unregisterReceiver(wePlayReceiver);
            wePlayReceiver = null;
        }
        Intent broadcastIntent = new Intent("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
        sendBroadcast(broadcastIntent);
        // A manager who left has no role on this event any more, so the screen is closed instead
        // of reloaded.
        ActivityUtil.goBack(this);
    }
}
