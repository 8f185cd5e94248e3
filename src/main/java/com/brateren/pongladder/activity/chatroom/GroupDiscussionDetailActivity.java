/*
 * Shows the settings screen of one chat discussion: a capped grid of member avatars, the group
 * name, a mute toggle and a delete-and-leave action. The discussion arrives in the launching
 * intent. refreshUIData copies its name and member count into the views, then posts
 * RefreshUIDataRunnable to build member entries, fill them from the local profile store and
 * request missing profiles over HTTP. IM client callbacks, HTTP callbacks and the refresh
 * broadcast receiver are each built with a signal constant and mHandler, and handleMessage routes
 * their results by that constant. Leaving is a chain: quit the discussion, then remove the local
 * conversation, then go home.
 */
package com.brateren.pongladder.activity.chatroom;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.groupevents.EditGroupNameActivity;
import com.brateren.pongladder.app.MQAppUtil;
import com.brateren.pongladder.app.WeplayContext;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.common.Constants;
import com.brateren.pongladder.database.UserProfileDao;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.DefaultOperationCallback;
import com.brateren.pongladder.listener.DefaultResultCallback;
import com.brateren.pongladder.model.DiscussionGroupMember;
import com.brateren.pongladder.model.DiscussionType;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.receiver.WePlayReceiver;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.brateren.pongladder.view.DiscussionMembersView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click and checked-change listener, so onClick also serves the two buttons of the
 * leave dialog built in deleteAndLeave.
 */
public class GroupDiscussionDetailActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * These codes are read as msg.what in handleMessage, and SIGNAL_EDIT_GROUP_NAME is also the
     * request code for startActivityForResult, so values within the handler switch must stay
     * distinct.
     */
    private final static int SIGNAL_EDIT_GROUP_NAME = 0;
    private final static int SIGNAL_REFRESH_RECIVER = 1;
    private final static int SIGNAL_REQUEST_USERINFO = 2;
    private final static int SIGNAL_REQUEST_DISCUSSION_DATA = 3;
    private final static int SIGNAL_REMOVE_CONVERSATION = 4;
    private final static int SIGNAL_QUIT_DISCUSSION = 5;
    private final static int SIGNAL_NOTIFICATION_STATUS_CHANGED = 6;
    private final static int EXIT_GROUP_ACTIVITY = 7;

    /**
     * Sent last by RefreshUIDataRunnable so the member grid redraws after its entries have been
     * filled.
     */
    private final static int SIGNAL_REFRESH_DATA = 8;

    /**
     * Shared by every callback, the receiver and RefreshUIDataRunnable; the messages it carries
     * are read in handleMessage.
     */
    private final BaseHandler<GroupDiscussionDetailActivity> mHandler = new BaseHandler<GroupDiscussionDetailActivity>(this);

    private String mTargetId;
    private ImageView mIvBack;
    private DiscussionMembersView mDiscussionMembersView;
    private ToggleButton mTBMuteNotification;
    private TextView mTvAllMembers;
    private TextView mTvGroupName;
    private TextView mTvCenterTitle;
    private TextView mTvDeleteAndLeave;
    private RelativeLayout mRlGroupName;
    private RelativeLayout mRlAllMembers;
    private Dialog mDeleteAndLeaveDialog;

    private Discussion mDiscussion = null;
    /**
     * The first members of mUserIdLists, capped by mMemberType; rebuilt by separateIds on each
     * refresh as a subList view.
     */
    private List<String> mShowIdLists = null;
    private List<String> mUserIdLists = null;
    private List<DiscussionGroupMember> mDiscussionGroupMemberArrayLists = new ArrayList<DiscussionGroupMember>();
    /**
     * Member entries by user id, so profile lookups and HTTP replies update the same objects the
     * grid holds; it is not cleared between refreshes, so a repeated id replaces its older entry.
     */
    private HashMap<String, DiscussionGroupMember> mDiscussionGroupMemberHashMap;
    /**
     * Decides both the rights passed to the grid and AllMemberActivity and, through getValue, how
     * many members are shown.
     */
    private Constants.Discussion.MemberType mMemberType = Constants.Discussion.MemberType.COMMON_MANAGER;
    private UserProfileDao mUserProfileDao = null;
    private WePlayReceiver wePlayReceiver = null;
    private WeplayContext weplayContext = null;
    /**
     * True when the conversation notifies; the toggle shows the opposite, checked meaning muted.
     */
    private boolean isNotify = false;

    private String mAuthToken;
    private String mUserId;
    private DiscussionType discussionType = DiscussionType.COMMON_DISCUSSION;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops refresh broadcasts from reaching mHandler once the activity is gone.
        if (wePlayReceiver != null) {
            unregisterReceiver(wePlayReceiver);
            wePlayReceiver = null;
        }
        // A refresh still queued would otherwise run against a destroyed activity.
        if (refreshUIDataRunnable != null) {
            mHandler.removeCallbacks(refreshUIDataRunnable);
            refreshUIDataRunnable = null;
        }
    }

    @Override
    public void setContent() {
        setContentView(R.layout.activity_discussion_group);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mDiscussionMembersView = (DiscussionMembersView) findViewById(R.id.gv_member_list);
        mTBMuteNotification = (ToggleButton) findViewById(R.id.tb_mute_notification);
        mTvAllMembers = (TextView) findViewById(R.id.tv_all_members);
        mRlAllMembers = (RelativeLayout) findViewById(R.id.rl_all_members);
        mRlGroupName = (RelativeLayout) findViewById(R.id.rl_group_name);
        mTvGroupName = (TextView) findViewById(R.id.tv_group_name);
        mTvDeleteAndLeave = (TextView) findViewById(R.id.tv_delete_and_leave);
        mTvCenterTitle = (TextView) findViewById(R.id.tv_center_title);
    }

    @Override
    public void initData() {
        weplayContext = WeplayContext.getInstance();
        mUserProfileDao = new UserProfileDao(getApplicationContext());
        mDiscussionGroupMemberHashMap = new HashMap<String, DiscussionGroupMember>();
        mAuthToken = PreferencesUtils.getString(getActivity(), "auth_token");
        mUserId = PreferencesUtils.getString(getActivity(), "user_id");
        // The extras carry the discussion type, the discussion itself and whether it currently
        // notifies, each under the key read below.
        Bundle _bundle = getIntent().getExtras();
        if (_bundle != null) {
            discussionType = (DiscussionType) _bundle.getSerializable(DiscussionType.class.getName());
            mDiscussion = _bundle.getParcelable(Discussion.class.getName());
            isNotify = _bundle.getBoolean("isNotify");
            mTargetId = mDiscussion.getId();
            mTvGroupName.setText(mDiscussion.getName());
            changeNotificationStatus(isNotify);
        }
        // Runs after the extras are read, because the role depends on the discussion type and the
        // creator id.
        initMemberType();
        // Offline the screen keeps only the name and mute state set above.
        if (isNetworkAvailable()) {
            refreshUIData();
        }
    }

    /**
     * Maps the discussion type and whether the current user created it to a role. Example: a
     * championship discussion created by someone else gives CHAMPIONSHIP_CHATROOM_MEMBER.
     */
    private void initMemberType() {
        switch (discussionType) {
            case COMMON_DISCUSSION:
                if(mDiscussion.getCreatorId().equals(mUserId)){
                    mMemberType = Constants.Discussion.MemberType.COMMON_MANAGER;
                }else{
                    mMemberType = Constants.Discussion.MemberType.COMMON_MEMBER;
                }
                break;
            case GROUP_ACTIVITY_DISCUSSION:
                if(mDiscussion.getCreatorId().equals(mUserId)){
                    mMemberType = Constants.Discussion.MemberType.GROUP_ACT_CHATROOM_MANAGER;
                }else{
                    mMemberType = Constants.Discussion.MemberType.GROUP_ACT_CHATROOM_MEMBER;
                }
                break;
            case CHAMPIONSHIP_DISCUSSION:
                if(mDiscussion.getCreatorId().equals(mUserId)){
                    mMemberType = Constants.Discussion.MemberType.CHAMPIONSHIP_CHATROOM_MANAGER;
                }else{
                    mMemberType = Constants.Discussion.MemberType.CHAMPIONSHIP_CHATROOM_MEMBER;
                }
                break;
        }
    }

    /**
     * Builds a fresh entry list for the shown ids, using each id as the name until a profile
     * supplies the nickname, and indexes every entry in the map.
     */
    private void initMembers() {
        mDiscussionGroupMemberArrayLists = new ArrayList<DiscussionGroupMember>();
        for (String _id : mShowIdLists) {
            DiscussionGroupMember _discussionGroupMember = new DiscussionGroupMember();
            _discussionGroupMember.setDiscussionGroupUserId(_id);
            _discussionGroupMember.setDiscussionGroupUserName(_id);
            mDiscussionGroupMemberArrayLists.add(_discussionGroupMember);
            mDiscussionGroupMemberHashMap.put(_discussionGroupMember.getDiscussionGroupUserId(), _discussionGroupMember);
        }
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mRlAllMembers.setOnClickListener(this);
        mRlGroupName.setOnClickListener(this);
        mTvDeleteAndLeave.setOnClickListener(this);
        mTBMuteNotification.setOnCheckedChangeListener(this);
        registerBroadcast();
    }

    /** Event */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked means mute: the IM client is asked for DO_NOT_DISTURB, or NOTIFY when unchecked,
        // and the progress dialog is closed in handleNotifyStatusChanged. Offline nothing is sent
        // and the toggle keeps its new position.
        if (isNetworkAvailable()) {
            showProgressDialog();
            Conversation.ConversationNotificationStatus status = isChecked ? Conversation.ConversationNotificationStatus.DO_NOT_DISTURB : Conversation.ConversationNotificationStatus.NOTIFY;

            RongIM.getInstance().getRongIMClient().setConversationNotificationStatus(Conversation.ConversationType.DISCUSSION,
                    mTargetId, status, new DefaultResultCallback<>(SIGNAL_NOTIFICATION_STATUS_CHANGED, mHandler));
        }
    }

    /** Click Event */
    @Override
    public void onClick(View v) {
        // The quit and cancel buttons belong to the leave dialog and reach here because
        // deleteAndLeave sets this activity as their listener.
        switch (v.getId()) {
            case R.id.tv_delete_and_leave:
                deleteAndLeave();
                break;
            case R.id.rl_all_members:
                // AllMemberActivity gets the discussion, the role and the type's id so it can list
                // every member with the same rights.
                Bundle _bundle = new Bundle();
                _bundle.putParcelable(Discussion.class.getName(), mDiscussion);
                _bundle.putSerializable(Constants.Discussion.MemberType.class.getName(), mMemberType);
                _bundle.putString(AllMemberActivity.BUNDLE_VALUE_KEY_ID, discussionType.getId());
                ActivityUtil.next(getActivity(), AllMemberActivity.class, _bundle);
                break;
            case R.id.rl_group_name:
                modifyGroupName();
                break;
            case R.id.btn_quit:
                okQuit();
                break;
            case R.id.btn_cancel_quit:
                mDeleteAndLeaveDialog.dismiss();
                break;
            case R.id.iv_back:
                ActivityUtil.goBack(this);
                break;
        }
    }

    /** Result */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SIGNAL_EDIT_GROUP_NAME:
                if (data != null) {
                    // EditGroupNameActivity is expected to return the new name under bundle and
                    // then data_nick_name.
                    String _groupName = data.getBundleExtra("bundle").getString("data_nick_name");
                    // The member count comes from the held discussion's id list, which a rename
                    // does not change.
                    setCenterTitle(getString(R.string.discussion_group_name_format, _groupName, mDiscussion.getMemberIdList().size()));
                    mTvGroupName.setText(_groupName);
                    // This activity also listens for this action, but handleRefreshReceiver
                    // ignores refreshDiscussionName, so only other screens react.
                    Intent _intent = new Intent("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
                    _intent.putExtra("refreshType", "refreshDiscussionName");
                    _intent.putExtra("discussionName", _groupName);
                    getActivity().sendBroadcast(_intent);
                }
                break;
        }
    }

    /** Handler */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // arg1 carries the result code and obj the payload; SIGNAL_REQUEST_USERINFO also reads the
        // bundle that requestUserInfo attached.
        switch (msg.what) {
            case SIGNAL_REFRESH_RECIVER:
                handleRefreshReceiver((Intent) msg.obj);
                break;
            case SIGNAL_REQUEST_USERINFO:
                handleRequestUserInfo((String) msg.obj, msg.arg1, msg.getData());
                break;
            case SIGNAL_REQUEST_DISCUSSION_DATA:
                handleRefreshDiscussionData(msg.obj, msg.arg1);
                break;
            case SIGNAL_REMOVE_CONVERSATION:
                handleRemoveConversation(msg.arg1);
                break;
            case SIGNAL_QUIT_DISCUSSION:
                handleQuitDiscussion(msg.arg1);
                break;
            case SIGNAL_NOTIFICATION_STATUS_CHANGED:
                handleNotifyStatusChanged(msg.obj, msg.arg1);
                break;
            case SIGNAL_REFRESH_DATA:
                mDiscussionMembersView.refreshList();
                break;
            case EXIT_GROUP_ACTIVITY:
                handleExitGroupActivityMessage((String) msg.obj, msg.arg1);
                break;
        }
    }


    /** Method */
    private void registerBroadcast() {
        // The receiver object is kept across calls and registered for the refresh action; its
        // messages come back as SIGNAL_REFRESH_RECIVER.
        if (wePlayReceiver == null) {
            wePlayReceiver = new WePlayReceiver(SIGNAL_REFRESH_RECIVER, mHandler);
        }
        IntentFilter _filter = new IntentFilter();
        _filter.addAction("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
        registerReceiver(wePlayReceiver, _filter);
    }

    private void modifyGroupName() {
        // Only common discussions can be renamed here; taps on activity and championship
        // discussions do nothing.
        if (discussionType != DiscussionType.GROUP_ACTIVITY_DISCUSSION && discussionType != DiscussionType.CHAMPIONSHIP_DISCUSSION) {
            Intent _intent = new Intent();
            _intent.setClass(getActivity(), EditGroupNameActivity.class);
            _intent.putExtra("targetId", mTargetId);
            _intent.putExtra("nick_name", mTvGroupName.getText().toString().trim());
            startActivityForResult(_intent, SIGNAL_EDIT_GROUP_NAME);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    private void deleteAndLeave() {
        // Builds a new bottom dialog on each tap and replaces the field, which onClick later uses
        // to dismiss it.
        View mDeleteAndLeave = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_delete_and_leave, null);
        mDeleteAndLeaveDialog = new Dialog(getActivity(), R.style.background);
        mDeleteAndLeaveDialog.setContentView(mDeleteAndLeave, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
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
        // The buttons are looked up on the inflated view, not the activity, because they belong to
        // the dialog layout.
        Button mQuit = (Button) mDeleteAndLeave.findViewById(R.id.btn_quit);
        Button mQuitCancel = (Button) mDeleteAndLeave.findViewById(R.id.btn_cancel_quit);
        mQuit.setOnClickListener(this);
        mQuitCancel.setOnClickListener(this);
    }

    private void okQuit() {
        // Without a client instance the tap does nothing.
        if (RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null) {
            return;
        }
        // First step of leaving; the outcome returns as SIGNAL_QUIT_DISCUSSION.
        RongIM.getInstance().getRongIMClient().quitDiscussion(mTargetId, new DefaultOperationCallback(SIGNAL_QUIT_DISCUSSION, mHandler));
    }

    /**
     * Caps the shown ids at the role's value. Example: 12 members and a cap of 8 give the first 8;
     * 5 members give all 5.
     */
    private void separateIds() {
        int _size = mUserIdLists.size();
        if (_size > mMemberType.getValue()) {
            _size = mMemberType.getValue();
        }
        mShowIdLists = mUserIdLists.subList(0, _size);
    }

    /**
     * Fills avatar and nickname from the local profile store; ids with no stored profile get a
     * network request whose reply is applied in handleRequestUserInfo.
     */
    private void getDiscussionMembersShowData() {
        for (String _id : mShowIdLists) {
            UserProfile _userProfile = mUserProfileDao.findUserProfileById(_id);
            if (_userProfile != null) {
                DiscussionGroupMember _member = mDiscussionGroupMemberHashMap.get(_id);
                _member.setDiscussionGroupUserHead("http://media.app.example/" + _userProfile.getAvatar());
                _member.setDiscussionGroupUserName(_userProfile.getNickName());
            } else {
                requestUserInfo(_id);
            }
        }
    }

    private void handleExitGroupActivityMessage(String message, int code) {
        // On success the broadcast has no refreshType, so this activity's own receiver ignores it
        // before the screen closes; on failure the server message is shown.
        if (HttpUtils.isSuccued(code)) {
            Intent _broadIntent = new Intent("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
            sendBroadcast(_broadIntent);
            ActivityUtil.goBack(this);
        } else {
            ToastRemind.toast(getActivity(), message);
        }
    }

    /** Http Method */
    private void requestUserInfo(String userId) {
        // The id also travels in the callback bundle so the reply handler knows which member the
        // profile belongs to.
        HashMap<String, String> _params = new HashMap<String, String>();
        _params.put("id", userId);
        Bundle _bundle = new Bundle();
        _bundle.putString("user_id", userId);
        OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://api.app.example/api/v1/", "user/profile", _params),
                mAuthToken, new CallbackDefault(SIGNAL_REQUEST_USERINFO, mHandler, _bundle));
    }

    private void handleRequestUserInfo(String message, int code, Bundle extras) {
        // saveUserInfo returns a profile built from the reply, or null, in which case nothing
        // changes; otherwise the entry is found by the profile's user id and the grid redrawn.
        if (HttpUtils.isSuccued(code)) {
            String userId = extras.getString("user_id");
            UserProfile _userProfile = weplayContext.saveUserInfo(userId, message);
            if (_userProfile != null) {
                DiscussionGroupMember _member = mDiscussionGroupMemberHashMap.get(_userProfile.getUserId());
                _member.setDiscussionGroupUserName(_userProfile.getNickName());
                _member.setDiscussionGroupUserHead("http://media.app.example/" + _userProfile.getAvatar());
                mDiscussionMembersView.refreshList();
            }
        }
    }

    /**
     * Last step of leaving: once the local conversation is removed the app returns to its home
     * screen; other codes stay silent.
     */
    private void handleRemoveConversation(int code) {
        switch (code) {
            case DefaultResultCallback.ResultType.RESULT_SUCCESS:
                MQAppUtil.gotoHomeActivity(this, 2, true);
                break;
        }
    }

    private void exitGroupActivity() {
        // Posts the type's activity id with the stored token; the reply returns as
        // EXIT_GROUP_ACTIVITY.
        HashMap<String, Object> _data = new HashMap<>();
        _data.put("activity_id", discussionType.getId());
        OkHttpUtil.postJsonWithToken(PreferencesUtils.getString(getActivity(), "auth_token"), "https://api.app.example/api/v1/activity/group/quit",
                HttpUtils.hashMapToJson(_data), new CallbackDefault(EXIT_GROUP_ACTIVITY, mHandler));
    }

    private void handleRefreshReceiver(Intent intent) {
        // Only refreshDiscussion broadcasts trigger a refetch of the discussion, and only when
        // online; the result arrives as SIGNAL_REQUEST_DISCUSSION_DATA.
        String _type = intent.getStringExtra("refreshType");
        if ("refreshDiscussion".equals(_type) && isNetworkAvailable()) {
            RongIM.getInstance().getRongIMClient().
                    getDiscussion(mTargetId, new DefaultResultCallback<Discussion>(SIGNAL_REQUEST_DISCUSSION_DATA, mHandler));
        }
    }

    private void handleRefreshDiscussionData(Object obj, int code) {
        // On success the fetched discussion replaces the held one and the whole UI is rebuilt;
        // other codes keep the current data.
        switch (code) {
            case DefaultResultCallback.ResultType.RESULT_SUCCESS:
                mDiscussion = (Discussion) obj;
                refreshUIData();
                break;
        }
    }

    /**
     * This is the second step of leaving. After a successful quit, the local conversation is
     * removed. Any code other than success stops the chain without feedback.
     */
    private void handleQuitDiscussion(int code) {
        switch (code) {
            case DefaultOperationCallback.ResultType.RESULT_SUCCESS:
                // The removal's outcome is handled in handleRemoveConversation.
                RongIM.getInstance().getRongIMClient().removeConversation(Conversation.ConversationType.DISCUSSION,
                        mTargetId, new DefaultResultCallback(SIGNAL_REMOVE_CONVERSATION, mHandler));
                break;
        }
    }

    private void handleNotifyStatusChanged(Object obj, int code) {
        // The dialog opened in onCheckedChanged closes whatever the result code.
        dismissProgressDialog();
        switch (code) {
            case DefaultResultCallback.ResultType.RESULT_SUCCESS:
                if (obj instanceof Conversation.ConversationNotificationStatus) {
                    Conversation.ConversationNotificationStatus _status = (Conversation.ConversationNotificationStatus) obj;
                    // isNotify is true only for NOTIFY; the broadcast lets other screens update
                    // their mute state.
                    isNotify = (_status.getValue() == Conversation.ConversationNotificationStatus.NOTIFY.getValue());
                    changeNotificationStatus(isNotify);
                    Intent _intent = new Intent("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
                    _intent.putExtra("refreshType", "refreshDiscussionNotification");
                    _intent.putExtra("isNotify", isNotify);
                    getActivity().sendBroadcast(_intent);
                }
                break;
        }
    }

    private void changeNotificationStatus(boolean isNotify) {
        // The toggle is set to the opposite of isNotify, and a mute icon goes to the right of the
        // title only while muted. CompoundButton notifies the listener only when the checked state
        // actually changes.
        mTBMuteNotification.setChecked(!isNotify);
        Drawable _drawableRight = null;
        if (!isNotify) {
            if (Build.VERSION.SDK_INT >= 21) {
                _drawableRight = getResources().getDrawable(R.mipmap.icon_mute, getTheme());
            } else {
                _drawableRight = getResources().getDrawable(R.mipmap.icon_mute);
            }
        }
        if (_drawableRight != null) {
            // setCompoundDrawables uses the drawable's own bounds, so without them the icon would
            // have zero size.
            _drawableRight.setBounds(0, 0, _drawableRight.getMinimumWidth(), _drawableRight.getMinimumHeight());
        }
        mTvCenterTitle.setCompoundDrawables(null, null, _drawableRight, null);
    }

    private void refreshUIData() {
        // Updates name and counts at once, then defers the member work to RefreshUIDataRunnable; a
        // pending run is removed first so only the latest discussion is processed.
        mDiscussionMembersView.setDiscussion(mDiscussion);
        mUserIdLists = mDiscussion.getMemberIdList();
        setCenterTitle(getString(R.string.discussion_group_name_format, mDiscussion.getName(), mUserIdLists.size()));
        mTvAllMembers.setText(getString(R.string.discussion_group_all_members, mUserIdLists.size()));

        if (refreshUIDataRunnable != null) {
            mHandler.removeCallbacks(refreshUIDataRunnable);
        }
        refreshUIDataRunnable = new RefreshUIDataRunnable();
        mHandler.post(refreshUIDataRunnable);
    }

    private RefreshUIDataRunnable refreshUIDataRunnable = null;
    /**
     * Runs on the handler's thread: cap the ids, build entries, hand them to the grid with the
     * role, fill profiles, then ask for a redraw through SIGNAL_REFRESH_DATA. Clearing the field
     * at the end lets refreshUIData and onDestroy see that nothing is pending.
     */
    private class RefreshUIDataRunnable implements Runnable {
        @Override
        public void run() {
            separateIds();
            initMembers();
            mDiscussionMembersView.initData(mDiscussionGroupMemberArrayLists, mMemberType);
            getDiscussionMembersShowData();
            Message _message = mHandler.obtainMessage();
            _message.what = SIGNAL_REFRESH_DATA;
            mHandler.sendMessage(_message);
            mHandler.removeCallbacks(this);
            refreshUIDataRunnable = null;
        }
    }

}
