/*
 * Shows the members of a multi-person conversation in a list and lets the user switch the rows
 * between a normal mode and a removal mode. initData reads the conversation id and member ids from
 * the intent, then posts GetDiscussionMemberRunnable to mHandler. That runnable builds one
 * DiscussionGroupMember per id, shows each with its id as the name, and, when the network is
 * available, fills in names and avatars from the local UserProfileDao or, for ids not stored
 * locally, from a user/profile request. Server replies come back through mHandler as
 * DISCUSSION_GROUP_MEMBER_MANAGER messages and update the matching member found in
 * mDiscussionGroupMemberHashMap. List refreshes and progress-dialog changes go through
 * handleMessage as messages carrying a Boolean in Message.obj.
 */
package com.brateren.pongladder.activity.chatroom;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.player.NearByPlayerDetailsActivity;
import com.brateren.pongladder.adapter.RemoveDiscussionMemberAdapter;
import com.brateren.pongladder.app.WeplayContext;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.database.UserProfileDao;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.model.DiscussionGroupMember;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @ClassName: 类名:多人会话成员管理界面
 */
public class RemoveDiscussionMemberActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /** Handler消息签名 */

    /** 获取多人会话信息成功后更新UI签名 */
    private static final int DISCUSSION_GROUP_MEMBER_MANAGER = 0;
    /** 刷新界面签名 */
    private static final int SIGNAL_REFRESH_ADAPTER = 1;
    /** 显示进度条 */
    private static final int SIGNAL_SHOW_DIALOG = 2;

    /**
     * Carries the posted loading runnable, the HTTP callbacks created with CallbackDefault and the
     * refresh and dialog signals; all of them end up in handleMessage or run in this handler's
     * queue.
     */
    private final BaseHandler<RemoveDiscussionMemberActivity> mHandler = new BaseHandler<RemoveDiscussionMemberActivity>(
            this);

    /** 返回 */
    private ImageView mIvBack = null;
    /** 右上角编辑按钮 */
    private TextView mTvRightEdit = null;
    /** 右上角完成按钮 */
    private TextView mTvRightDone = null;
    /** 成员删除 */
    private ListView mLvRemoveMember = null;

    /** 成员删除适配器 */
    private RemoveDiscussionMemberAdapter mRemoveDiscussionMemberAdapter = null;
    /** 手机数据库操作类 */
    private UserProfileDao mUserProfileDao = null;
    /** 显示多人会话成员ID集合 */
    private List<String> mShowIdLists = null;
    /** 所有多人会话成员ID集合 */
    private List<String> mUserIdLists = null;
    /** 多人会话成员ArrayLists */
    private List<DiscussionGroupMember> mDiscussionGroupMemberArrayLists = new ArrayList<DiscussionGroupMember>();
    /** 多人会话成员HashMap */
    private HashMap<String, DiscussionGroupMember> mDiscussionGroupMemberHashMap = null;

    /** 多人会话成员 */
    private GetDiscussionMemberRunnable getDiscussionMemberRunnable = null;

    /** 多人会话ID */
    private String mDiscussionId = null;
    /** 用户AuthToken */
    private String mAuthToken = null;
    /** 用户ID */
    private String mUserId = null;

    /**
     * 设置布局
     */
    @Override
    public void setContent() {
        setContentView(R.layout.activity_remove_discussion_member);
    }

    /**
     * 初始化控件
     */
    @Override
    public void initUI(Bundle poSavedInstanceState) {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);

        mTvRightEdit = (TextView) findViewById(R.id.tv_right_title);
        mTvRightEdit.setText(getString(R.string.edit));
        mTvRightEdit.setVisibility(View.VISIBLE);

        mTvRightDone = (TextView) findViewById(R.id.tv_right_title_done);
        mTvRightDone.setText(getString(R.string.done_label));

        mLvRemoveMember = (ListView) findViewById(R.id.lv_remove_discussion_member_list);
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        setCenterTitle(getString(R.string.group_details_edit_attendees));

        // The member map is created here, before the runnable is posted, because initMembers fills
        // it and getData and the reply handler read from it.
        mUserProfileDao = new UserProfileDao(getApplicationContext());
        mDiscussionGroupMemberHashMap = new HashMap<String, DiscussionGroupMember>();
        // The token and user id are read from preferences only when they are empty, so values
        // already set on the fields are kept.
        if (TextUtils.isEmpty(mAuthToken)) {
            mAuthToken = PreferencesUtils.getString(getActivity(),
                    "auth_token");
        }
        if (TextUtils.isEmpty(mUserId)) {
            mUserId = PreferencesUtils.getString(getActivity(),
                    "user_id");
        }
        /// get origin data from intent
        Bundle _poBundle = getIntent().getExtras();
        if (null != _poBundle) {
            mDiscussionId = _poBundle.getString("discussionId");
            mUserIdLists = _poBundle
                    .getStringArrayList("discussionUserIds");
            // The own id is dropped only when the stored user id matches the IM client's current
            // user, so the list shows the other members; List.remove(Object) drops just the first
            // matching entry.
            if (mUserId.equalsIgnoreCase(RongIM.getInstance().getRongIMClient()
                    .getCurrentUserId())) {
                mUserIdLists.remove(mUserId);
            }
        }
        // A runnable still queued from an earlier call is cancelled first, so only one loading
        // pass runs at a time.
        if (null != getDiscussionMemberRunnable) {
            mHandler.removeCallbacks(getDiscussionMemberRunnable);
        }
        getDiscussionMemberRunnable = new GetDiscussionMemberRunnable();
        mHandler.post(getDiscussionMemberRunnable);
    }

    /**
     * 初始化事件
     */
    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mTvRightEdit.setOnClickListener(this);
        mTvRightDone.setOnClickListener(this);

        mLvRemoveMember.setOnItemClickListener(this);
    }

    /**
     * After this, mShowIdLists and mUserIdLists refer to the same list object, so a change to one
     * is seen through the other.
     */
    private void separateIds() {
        /// all member ids are shown
        mShowIdLists = mUserIdLists;
    }

    /**
     * Each member starts with its id as its display name, so the list can be drawn at once, before
     * any profile lookup finishes.
     */
    private void initMembers() {
        /// create the member list, using the id as the name for now
        mDiscussionGroupMemberArrayLists = new ArrayList<>();
        for (String userId : mShowIdLists) {
            DiscussionGroupMember _discussionGroupMember = new DiscussionGroupMember();
            _discussionGroupMember.setDiscussionGroupUserId(userId);
            _discussionGroupMember.setDiscussionGroupUserName(userId);
            mDiscussionGroupMemberArrayLists.add(_discussionGroupMember);
            // The map is keyed by user id. If an id appears twice, the list gets two rows but the
            // map keeps only the second object, so later lookups update only that row.
            mDiscussionGroupMemberHashMap.put(
                    _discussionGroupMember.getDiscussionGroupUserId(),
                    _discussionGroupMember);
        }
    }

    /**
     * Runs inside GetDiscussionMemberRunnable, after initMembers, so every id in mShowIdLists
     * already has a map entry for the lookups below.
     */
    private void getData() {
        /// fill the member info from the local database or the server
        for (String _userId : mShowIdLists) {
            /// look up the local user profile
            UserProfile _userProfile = mUserProfileDao
                    .findUserProfileById(_userId);
            if (null != _userProfile) {
                DiscussionGroupMember _member = mDiscussionGroupMemberHashMap
                        .get(_userId);
                // The avatar URL is the API base address followed by the stored avatar value, the
                // same way handleGroupMembersManagerMessage builds it.
                _member.setDiscussionGroupUserHead("https://api.server.example/api/v1/"
                        + _userProfile.getAvatar());
                _member.setDiscussionGroupUserName(_userProfile.getNickName());
            } else {
                // Ids with no local profile are fetched one request each; their replies update the
                // row later through handleMessage.
                requestUserInfo(_userId);
            }
        }

        // These two messages are queued right after the local lookups, so the progress dialog is
        // dismissed once the local pass is done and does not wait for the server replies.
        Message _message = mHandler.obtainMessage();
        _message.what = SIGNAL_REFRESH_ADAPTER;
        _message.obj = false;
        mHandler.sendMessage(_message);
        _message = mHandler.obtainMessage();
        _message.what = SIGNAL_SHOW_DIALOG;
        _message.obj = false;
        mHandler.sendMessage(_message);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ActivityUtil.goBack(this);
                break;
            case R.id.tv_right_title:
                /// handle edit click
                mTvRightEdit.setVisibility(View.GONE);
                mTvRightDone.setVisibility(View.VISIBLE);
                // Edit and Done are shown one at a time; Edit switches the adapter into removal
                // mode with true, and Done switches it back with false.
                refreshAdapter(true);
                break;
            case R.id.tv_right_title_done:
                /// handle done click
                mTvRightDone.setVisibility(View.GONE);
                mTvRightEdit.setVisibility(View.VISIBLE);
                refreshAdapter(false);
                break;
            default:
                break;
        }
    }

    /**
     * 显示删除按钮
     */
    private void refreshAdapter(boolean _isShow) {
        /// initial the adapter
        if (null == mRemoveDiscussionMemberAdapter) {
            // The first call only builds the adapter and ignores _isShow; the flag and the
            // conversation id are applied only on later calls, which reuse the same adapter.
            mRemoveDiscussionMemberAdapter = new RemoveDiscussionMemberAdapter(
                    getActivity(), mDiscussionGroupMemberArrayLists, true,
                    mDiscussionId);
            mLvRemoveMember.setAdapter(mRemoveDiscussionMemberAdapter);
        } else {
            /// refresh the remove member list by refresh the adapter
            mRemoveDiscussionMemberAdapter.setDiscussionGroupId(mDiscussionId);
            mRemoveDiscussionMemberAdapter.setIsShow(_isShow);
            mRemoveDiscussionMemberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 请求用户信息
     *
     * @param poUserId
     */
    private void requestUserInfo(String poUserId) {
        /// request user profile info from the server via userID
        HashMap<String, String> _params = new HashMap<String, String>();
        // The server looks the profile up by the id query parameter.
        _params.put("id", poUserId);
        /// create bundle to transmit the call back parameter
        Bundle _bundle = new Bundle();
        // The id also travels in the callback's Bundle, which handleMessage hands to
        // handleGroupMembersManagerMessage through getData().
        _bundle.putString("user_id", poUserId);
        /// call the http transmit
        OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl(
                        "https://api.server.example/api/v1/", "user/profile", _params),
                mAuthToken, new CallbackDefault(DISCUSSION_GROUP_MEMBER_MANAGER,
                        mHandler, _bundle));
    }

    /**
     * 点击成员进入用户详情
     */
    @Override
    public void onItemClick(AdapterView<?> poAdapterView, View poView,
                            int piPosition, long piId) {
        /// enter the detail of user info page
        Bundle _bundle = new Bundle();
        // piPosition indexes mDiscussionGroupMemberArrayLists, so the rows must follow that list's
        // order; the name passed on is the id until a profile has filled it in.
        _bundle.putString("user_id",
                mDiscussionGroupMemberArrayLists.get(piPosition)
                        .getDiscussionGroupUserId());
        _bundle.putString("user_nick_name",
                mDiscussionGroupMemberArrayLists.get(piPosition)
                        .getDiscussionGroupUserName());
        // The detail page is opened with request code 1.
        ActivityUtil.next(getActivity(), NearByPlayerDetailsActivity.class,
                _bundle, 1);
    }

    /**
     * Handler处理主线程通讯
     */
    @Override
    public void handleMessage(Message poMessage) {
        super.handleMessage(poMessage);
        // For DISCUSSION_GROUP_MEMBER_MANAGER, obj holds the response body, arg1 the result code
        // and the data Bundle the requested user id.
        switch (poMessage.what) {
            case DISCUSSION_GROUP_MEMBER_MANAGER:
                /// handle user profile call back
                handleGroupMembersManagerMessage((String) poMessage.obj,
                        poMessage.arg1, poMessage.getData());
                break;
            /// refresh adapter
            case SIGNAL_REFRESH_ADAPTER:
                /// Thread will refresh the adapter while data ready
                boolean _b = (Boolean) poMessage.obj;
                // refreshAdapter is called with the Boolean from obj, which decides whether the
                // rows are in removal mode.
                refreshAdapter(_b);
                break;
            /// handle bar dialog
            case SIGNAL_SHOW_DIALOG:
                /// handle with the progress bar
                _b = (Boolean) poMessage.obj;
                // A true value shows the progress dialog and false dismisses it; the loading
                // runnable sends true only when the network is available.
                if (_b) {
                    showProgressDialog();
                } else {
                    dismissProgressDialog();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 处理多人会话成员列表信息
     *
     * @param poMessage 用户信息返回结果
     * @param poCode    结果编码
     */
    private void handleGroupMembersManagerMessage(String poMessage, int poCode,
                                                  Bundle poBundle) {
        /// while success , add the user profile info to the adapter
        if (HttpUtils.isSuccued(poCode)) {
            /// get the user id
            String _userId = poBundle.getString("user_id");
            /// save the user info to the data base
            WeplayContext _weplayContext = WeplayContext.getInstance();
            // The reply is stored as a local profile, so the next load finds it in UserProfileDao
            // without a request.
            UserProfile _userProfile = _weplayContext.saveUserInfo(_userId,
                    poMessage);
            // The member is found by the user id of the saved profile, not by the id in the
            // Bundle.
            if (null != _userProfile) {
                /// get the exist member
                DiscussionGroupMember _member = mDiscussionGroupMemberHashMap
                        .get(_userProfile.getUserId());
                _member.setDiscussionGroupUserName(_userProfile.getNickName());
                _member.setDiscussionGroupUserHead("https://api.server.example/api/v1/"
                        + _userProfile.getAvatar());
                // Refreshes with false, so the rows are redrawn in normal mode after each profile
                // arrives.
                refreshAdapter(false);
            }
        }
    }

    /**
     * destroy the activity and remove all the thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable keeps it from running after the activity is destroyed.
        if (null != getDiscussionMemberRunnable) {
            mHandler.removeCallbacks(getDiscussionMemberRunnable);
            getDiscussionMemberRunnable = null;
        }
    }

    /**
     * @ClassName: 类名:获取多人会话成员
     */
    private class GetDiscussionMemberRunnable implements Runnable {

        /**
         * 加载成员数据
         */
        @Override
        public void run() {
            // The order matters: the ids must be chosen before members are built, and members must
            // exist before getData looks them up.
            separateIds();
            initMembers();
            /// set the rong yun id to show
            Message _message = mHandler.obtainMessage();
            // This first refresh creates the adapter, so the id-only list appears even when the
            // network is not available.
            _message.what = SIGNAL_REFRESH_ADAPTER;
            _message.obj = false;
            mHandler.sendMessage(_message);
            // When offline, no lookups run and every member keeps its id as its name.
            if (isNetworkAvailable()) {
                _message = mHandler.obtainMessage();
                _message.what = SIGNAL_SHOW_DIALOG;
                _message.obj = true;
                mHandler.sendMessage(_message);
                getData();
            }
            // Clearing the field lets initData and onDestroy see that no pass is pending.
            mHandler.removeCallbacks(this);
            getDiscussionMemberRunnable = null;
        }

    }

}
