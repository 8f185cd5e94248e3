/*
 * Shows the members of a chat discussion as a sorted, tappable list, building the member set one
 * of three ways depending on the MemberType passed in the intent. For common discussions it
 * resolves the discussion's member ids. For group activities it merges the server's member list
 * with the discussion ids, and for championships it adds the server's ids to them. Members outside
 * the discussion are flagged as join requests with priority 1. Each id is resolved from the local
 * UserProfileDao or, failing that, from the profile endpoint. All network and RongIM replies
 * arrive as messages on mHandler, are routed by handleMessage, and end in refreshList re-sorting
 * the shared mAllMemberList.
 */
package com.brateren.pongladder.activity.chatroom;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.OtherSideProfileActivity;
import com.brateren.pongladder.activity.player.NearByPlayerDetailsActivity;
import com.brateren.pongladder.adapter.AllMemberAdapter;
import com.brateren.pongladder.app.WeplayContext;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.common.Constants;
import com.brateren.pongladder.database.UserProfileDao;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.DefaultResultCallback;
import com.brateren.pongladder.listener.ProgressDialogCallback;
import com.brateren.pongladder.model.DiscussionGroupMember;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.view.CommonOperDialog;
import com.brateren.pongladder.xlistview.XListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Discussion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllMemberActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        XListView.IXListViewListener, ProgressDialogCallback {
    private static String TAG = "AllMemberActivity";
    /**
     * Intent extra key for the activity or championship id, which is stored in mId and sent to the
     * matching members endpoint.
     */
    public static String BUNDLE_VALUE_KEY_ID = "id";

    private ImageView mIvBack = null;
    private XListView mLvAllMember = null;
    private String mAuthToken = null;
    private String mUserId = null;
    private String mId = null;
    private AllMemberAdapter mAllMemberAdapter = null;
    private UserProfileDao mUserProfileDao = null;
    /**
     * Member ids still to be resolved into profiles. It is reset from the discussion, then shrunk
     * by the activity path or grown by the championship path.
     */
    private List<String> mUserIdLists = null;
    /**
     * Backing list handed to the adapter by reference, so it is always mutated in place and
     * followed by notifyDataSetChanged rather than replaced.
     */
    private List<DiscussionGroupMember> mAllMemberList = new ArrayList<DiscussionGroupMember>();
    /**
     * Ids added by the championship path that are not discussion members. Nothing else fills it,
     * so in the other paths no member is flagged through it.
     */
    private List<String> mApplyUserIdList = null;
    private Discussion mDiscussion = null;
    /**
     * msg.what values; callbacks put the result code in arg1 and the response in obj, and
     * handleMessage dispatches on them.
     */
    private static final int SIGNAL_REQUEST_DISCUSSION_DATA = 1;
    private static final int SIGNAL_REQUEST_USER_INFO = 0;
    private static final int SIGNAL_GET_DISCUSSION_MEMBER_DATA = 2;
    private static final int SIGNAL_HANDLE_REQUEST_USER_INFO = 3;
    private static final int SIGNAL_HANDLE_REQUEST_CHAMPIONSHIP_MEMBERS = 4;
    private static final int SIGNAL_REQUEST_ACTIVITY_MEMBERS = 5;
    private final BaseHandler<AllMemberActivity> mHandler = new BaseHandler<>(this);
    /**
     * Stays COMMON_MEMBER only when the intent carries no extras at all.
     */
    private Constants.Discussion.MemberType memberType = Constants.Discussion.MemberType.COMMON_MEMBER;
    private CommonOperDialog mDialog = null;
    /**
     * Last posted lookup, kept so that a newer request can cancel it if it has not run yet.
     */
    private GetDiscussionMemberDataRunnable getDiscussionMemberDataRunnable = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setContent() {
        setContentView(R.layout.activity_all_members);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mLvAllMember = (XListView) findViewById(R.id.lv_all_member);
    }

    @Override
    public void initData() {
        mUserProfileDao = new UserProfileDao(getApplicationContext());
        setCenterTitle(getString(R.string.all_members));
        Bundle _bundle = getIntent().getExtras();
        if (_bundle != null) {
            mDiscussion = _bundle.getParcelable(Discussion.class.getName());
            // The discussion's id list is copied, so later removals and additions leave the
            // discussion object untouched.
            mUserIdLists = new ArrayList<String>(mDiscussion != null ? mDiscussion.getMemberIdList() : null);
            mId = _bundle.getString(BUNDLE_VALUE_KEY_ID, null);
            memberType = (Constants.Discussion.MemberType) _bundle
                    .getSerializable(Constants.Discussion.MemberType.class.getName());
        }
        mAuthToken = PreferencesUtils.getString(getActivity(), "auth_token");
        mUserId = PreferencesUtils.getString(getActivity(), "user_id");
        mApplyUserIdList = new ArrayList<String>();
        refreshData();
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mLvAllMember.setOnItemClickListener(this);
        // Pull-to-refresh is wired only for the activity and championship chatrooms; load-more is
        // off for every type.
        switch (memberType) {
            case GROUP_ACT_CHATROOM_MEMBER:
            case GROUP_ACT_CHATROOM_MANAGER:
            case CHAMPIONSHIP_CHATROOM_MEMBER:
            case CHAMPIONSHIP_CHATROOM_MANAGER:
                mLvAllMember.setPullRefreshEnable(true);
                mLvAllMember.setPullLoadEnable(false);
                mLvAllMember.setXListViewListener(this);
                break;
            default:
                mLvAllMember.setPullRefreshEnable(false);
                mLvAllMember.setPullLoadEnable(false);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ActivityUtil.goBack(this);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle _bundle = new Bundle();
        // List positions run one ahead of mAllMemberList, so tapped position 1 maps to index 0.
        final DiscussionGroupMember _discussionGroupMember = mAllMemberList.get(position - 1);
        _bundle.putString("user_id", _discussionGroupMember.getDiscussionGroupUserId());
        _bundle.putString("user_nick_name", _discussionGroupMember.getDiscussionGroupUserName());
        // Tapping the row whose id equals the stored user_id opens OtherSideProfileActivity; any
        // other row opens NearByPlayerDetailsActivity.
        if (_discussionGroupMember.getDiscussionGroupUserId().equals(mUserId)) {
            ActivityUtil.next(getActivity(), OtherSideProfileActivity.class, _bundle);
        } else {
            ActivityUtil.next(getActivity(), NearByPlayerDetailsActivity.class, _bundle, 1);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SIGNAL_REQUEST_DISCUSSION_DATA:
                handleRefreshDiscussionData(msg.obj, msg.arg1);
                break;
            case SIGNAL_GET_DISCUSSION_MEMBER_DATA:
                // Both the discussion lookup and the championship reply stop the pull-to-refresh
                // indicator before the list is rebuilt.
                onLoad();
                handleGetDiscussionMemberData();
                break;
            case SIGNAL_REQUEST_USER_INFO:
                handleRequestUserInfo((String) msg.obj, msg.arg1, msg.getData());
                break;
            case SIGNAL_HANDLE_REQUEST_USER_INFO:
                refreshList();
                break;
            case SIGNAL_HANDLE_REQUEST_CHAMPIONSHIP_MEMBERS:
                onLoad();
                handleChampionshipMembersList((String) msg.obj, msg.arg1);
                break;
            case SIGNAL_REQUEST_ACTIVITY_MEMBERS:
                handleRequestActivityMembers((String) msg.obj, msg.arg1);
                break;
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        if (isNetworkAvailable()) {
            // Re-fetches the discussion itself; its reply goes through
            // SIGNAL_REQUEST_DISCUSSION_DATA to handleRefreshDiscussionData, which rebuilds
            // everything.
            RongIM.getInstance().getRongIMClient().getDiscussion(mDiscussion.getId(),
                    new DefaultResultCallback<Discussion>(SIGNAL_REQUEST_DISCUSSION_DATA, mHandler));
        }
    }

    /**
     * 加载更多－未使用
     */
    @Override
    public void onLoadMore() {

    }

    private void getDiscussionMemberData(List<String> userIdList) {
        // Cancelling the pending runnable means two quick calls resolve only the latest id list,
        // not both.
        if (getDiscussionMemberDataRunnable != null) {
            mHandler.removeCallbacks(getDiscussionMemberDataRunnable);
        }
        getDiscussionMemberDataRunnable = new GetDiscussionMemberDataRunnable(userIdList);
        mHandler.post(getDiscussionMemberDataRunnable);
    }

    private void refreshData() {
        // Without a network nothing is loaded and no progress dialog is shown.
        if (isNetworkAvailable()) {
            showProgressDialog();
            switch (memberType) {
                case GROUP_ACT_CHATROOM_MEMBER:
                case GROUP_ACT_CHATROOM_MANAGER:
                    getActivityMembers(mId);
                    break;
                case CHAMPIONSHIP_CHATROOM_MEMBER:
                case CHAMPIONSHIP_CHATROOM_MANAGER:
                    getChampionshipMembersList(mId);
                    break;
                case COMMON_MEMBER:
                case COMMON_MANAGER:
                    getDiscussionMemberData(mUserIdLists);
                    break;
            }
        }
    }

    /**
     * The id also travels in the callback's Bundle because the reply handler needs it to build the
     * member and to check it against mUserIdLists.
     */
    private void requestUserInfo(String userId) {
        final HashMap<String, String> _params = new HashMap<String, String>();
        _params.put("id", userId);
        final Bundle _bundle = new Bundle();
        _bundle.putString("user_id", userId);
        OkHttpUtil.getJsonWithToken(
                HttpUtils.spLiteUrl("https://api.example/api/v1/", "user/profile", _params), mAuthToken,
                new CallbackDefault(AllMemberActivity.SIGNAL_REQUEST_USER_INFO, mHandler, _bundle));
    }

    private void handleGetDiscussionMemberData() {
        // Dismisses the progress dialog once the local lookups finish. Ids fetched over the
        // network may still arrive later through SIGNAL_HANDLE_REQUEST_USER_INFO.
        dismissProgressDialog();
        refreshList();
    }

    private void handleRequestUserInfo(String message, int code, Bundle extras) {
        final HandleRequestUserInfoRunnable _runnable = new HandleRequestUserInfoRunnable(message, code, extras);
        mHandler.post(_runnable);
    }

    private void refreshList() {
        // Sorting uses DiscussionGroupMember's natural order, so rows move as late profiles are
        // added.
        Collections.sort(mAllMemberList);
        if (mAllMemberAdapter == null) {
            mAllMemberAdapter = new AllMemberAdapter(getActivity(), mAllMemberList);
            // Only group-activity adapters get the discussion id, this activity as refresh
            // listener and progress callback, and the confirmation dialog.
            if (memberType.getValue() == Constants.Discussion.MemberType.GROUP_ACT_CHATROOM_MEMBER.getValue()
                    || memberType.getValue() == Constants.Discussion.MemberType.GROUP_ACT_CHATROOM_MANAGER.getValue()) {
                mAllMemberAdapter.setDiscussionId(mDiscussion.getId());
                mAllMemberAdapter.setListViewListener(this);
                mAllMemberAdapter.setProgressDialogCallback(this);
                // The dialog is built once and reused when the adapter is recreated after a
                // refresh.
                if (mDialog == null) {
                    mDialog = new CommonOperDialog(getActivity(), R.style.background);
                    mDialog.setShowText(getString(R.string.text_add_member_to_discussion));
                    mDialog.setOperatorText(getString(R.string.ok));
                    mDialog.setOperatorListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                        }
                    });
                }
                mAllMemberAdapter.setCommonDialog(mDialog);
            }
            mLvAllMember.setAdapter(mAllMemberAdapter);
        } else {
            mAllMemberAdapter.notifyDataSetChanged();
        }
    }

    private void handleRefreshDiscussionData(Object obj, int code) {
        switch (code) {
            // Only a success replaces the discussion; any other code leaves the current list as it
            // is.
            case DefaultResultCallback.ResultType.RESULT_SUCCESS:
                mDiscussion = (Discussion) obj;
                mUserIdLists = new ArrayList<String>(mDiscussion.getMemberIdList());
                // Clearing the list and dropping the adapter makes the next refreshList build a
                // fresh adapter instead of only notifying the old one.
                mAllMemberList.clear();
                mAllMemberAdapter = null;
                refreshData();
                break;
            default:
                break;
        }
    }

    /**
     * @return 刷新时间
     */
    private String getTime() {
        // Minute-precision local time shown as the list's last refresh time.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
    }

    /**
     * 停止刷新和加载，并更新刷新时间
     */
    private void onLoad() {
        mLvAllMember.stopRefresh();
        mLvAllMember.stopLoadMore();
        mLvAllMember.setRefreshTime(getTime());
    }

    private void getActivityMembers(String mActivityId) {
        // Starts from the full discussion membership; handleRequestActivityMembers then removes
        // the ids the server already reports.
        mUserIdLists = new ArrayList<String>(mDiscussion.getMemberIdList());
        HashMap<String, String> _params = new HashMap<String, String>();
        _params.put("activity_id", mActivityId);
        _params.put("type", "player");
        OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://api.example/api/v1/", "activity/group/members", _params),
                PreferencesUtils.getString(this, "auth_token"), new CallbackDefault(SIGNAL_REQUEST_ACTIVITY_MEMBERS,
                        mHandler));
    }

    private void handleRequestActivityMembers(String message, int code) {
        // The progress dialog and refresh indicator are cleared before parsing, so they go away on
        // failure as well.
        dismissDialog();
        onLoad();
        if (HttpUtils.isSuccued(code)) {
            try {
                JSONObject _json = new JSONObject(message);
                JSONArray _jsonArrayMembers = _json.getJSONArray("members");
                mAllMemberList.clear();
                for (int i = 0; i < _jsonArrayMembers.length(); i++) {
                    JSONObject _jsonMember = _jsonArrayMembers.getJSONObject(i);
                    String _userId = _jsonMember.getString("member");
                    JSONObject _jsonProfile = _jsonMember.getJSONObject("profile");
                    String _userName = _jsonProfile.getString("nick_name");
                    String _avatar = _jsonProfile.getString("avatar");
                    // An empty avatar falls back to the name default_avatar.png.
                    if (TextUtils.isEmpty(_avatar)) {
                        _avatar = "default_avatar.png";
                    }
                    DiscussionGroupMember _member = new DiscussionGroupMember();
                    _member.setDiscussionGroupUserId(_userId);
                    _member.setDiscussionGroupUserHead(_avatar);
                    _member.setDiscussionGroupUserName(_userName);
                    // Example: discussion ids [a, b, c] and server members [b, d]. Then b is a
                    // normal member, d becomes a join request with priority 1, and mUserIdLists is
                    // left as [a, c].
                    if (mUserIdLists.contains(_userId)) {
                        mUserIdLists.remove(_userId);
                        _member.setIsRequestJoinDiscussion(false);
                    } else {
                        _member.setIsRequestJoinDiscussion(true);
                        _member.setPriority(1);
                    }
                    mAllMemberList.add(_member);
                }
                // The leftover ids are discussion members the server did not list. They are
                // resolved by the posted runnable, while refreshList shows the server members at
                // once.
                getDiscussionMemberData(mUserIdLists);
                refreshList();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            toastErrFromServer(message);
        }
    }

    private void getChampionshipMembersList(String championshipId) {
        final HashMap<String, String> _params = new HashMap<String, String>();
        _params.put("championship_id", championshipId);
        OkHttpUtil.getJsonWithToken(
                HttpUtils.spLiteUrl("https://api.example/api/v1/", "championship/members", _params), mAuthToken,
                new CallbackDefault(SIGNAL_HANDLE_REQUEST_CHAMPIONSHIP_MEMBERS, mHandler));
    }

    private void handleChampionshipMembersList(String message, int code) {
        // Reset on each reply so that join-request flags reflect only the latest championship
        // data.
        mApplyUserIdList.clear();
        if (HttpUtils.isSuccued(code)) {
            try {
                JSONObject _json = new JSONObject(message);
                JSONArray _dataArray = _json.getJSONArray("data");
                for (int i = 0; i < _dataArray.length(); i++) {
                    String _userId = _dataArray.getString(i);
                    // Example: discussion ids [a, b] and data [b, c, c] give mUserIdLists [a, b,
                    // c] and mApplyUserIdList [c]. The second c is skipped because it was already
                    // added.
                    if (!mUserIdLists.contains(_userId)) {
                        mUserIdLists.add(_userId);
                        mApplyUserIdList.add(_userId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even after a parse error, resolving whatever ids were collected before it.
            getDiscussionMemberData(mUserIdLists);
        } else {
            dismissProgressDialog();
            toastErrFromServer(message);
        }
    }

    @Override
    public void showDialog() {
        showProgressDialog();
    }

    @Override
    public void dismissDialog() {
        dismissProgressDialog();
    }

    /**
     * Handles the profile reply for one id that was missing locally, after handleRequestUserInfo
     * posts it to mHandler.
     */
    private class HandleRequestUserInfoRunnable implements Runnable {
        private String message = null;
        private int code = 0;
        private Bundle extras = null;

        public HandleRequestUserInfoRunnable(String message, int code, Bundle extras) {
            this.message = message;
            this.code = code;
            this.extras = extras;
        }

        @Override
        public void run() {
            if (HttpUtils.isSuccued(code)) {
                String userId = extras.getString("user_id");
                // saveUserInfo parses the reply and returns the profile. A null result or a failed
                // request adds no row for that id.
                UserProfile _userProfile = WeplayContext.getInstance().saveUserInfo(userId, message);
                if (_userProfile != null) {
                    DiscussionGroupMember _member = new DiscussionGroupMember();
                    _member.setDiscussionGroupUserId(userId);
                    _member.setDiscussionGroupUserName(_userProfile.getNickName());
                    // Avatars from profiles are prefixed with the asset host; server-listed
                    // activity members keep the value as received.
                    _member.setDiscussionGroupUserHead("http://assets.example/" + _userProfile.getAvatar());
                    // Ids absent from mUserIdLists or listed in mApplyUserIdList are shown as join
                    // requests with priority 1.
                    if (mUserIdLists.contains(userId) && !mApplyUserIdList.contains(userId)) {
                        _member.setIsRequestJoinDiscussion(false);
                    } else {
                        _member.setIsRequestJoinDiscussion(true);
                        _member.setPriority(1);
                    }
                    mAllMemberList.add(_member);
                    Message _message = mHandler.obtainMessage();
                    _message.what = SIGNAL_HANDLE_REQUEST_USER_INFO;
                    // Asks handleMessage to re-sort and redisplay, without touching the progress
                    // dialog.
                    mHandler.sendMessage(_message);
                }
            }
            // Drops any other queued posting of this same instance.
            mHandler.removeCallbacks(this);
        }
    }

    /**
     * Turns an id list into members, reading each profile from the local database and requesting
     * the unknown ones over the network.
     */
    private class GetDiscussionMemberDataRunnable implements Runnable {
        private List<String> mIdList = null;

        public GetDiscussionMemberDataRunnable(List<String> idList) {
            // Keeps the caller's list reference, usually mUserIdLists itself, so changes made to
            // it before run are seen.
            mIdList = idList;
        }

        @Override
        public void run() {
            for (String id : mIdList) {
                UserProfile _userProfile = mUserProfileDao.findUserProfileById(id);
                if (_userProfile != null) {
                    DiscussionGroupMember _member = new DiscussionGroupMember();
                    // Only championship ids outside the discussion are in mApplyUserIdList, so
                    // only those get priority 1 here.
                    if (mApplyUserIdList.contains(id)) {
                        _member.setPriority(1);
                        _member.setIsRequestJoinDiscussion(true);
                    } else {
                        _member.setIsRequestJoinDiscussion(false);
                    }
                    _member.setDiscussionGroupUserId(id);
                    _member.setDiscussionGroupUserHead("http://assets.example/" + _userProfile.getAvatar());
                    _member.setDiscussionGroupUserName(_userProfile.getNickName());
                    mAllMemberList.add(_member);
                } else {
                    // Unknown ids are fetched asynchronously; their rows are added later by
                    // HandleRequestUserInfoRunnable.
                    requestUserInfo(id);
                }
            }
            // Sent once after the loop whether or not network requests are still pending, so the
            // list first appears with only the locally known profiles.
            Message _message = mHandler.obtainMessage();
            _message.what = SIGNAL_GET_DISCUSSION_MEMBER_DATA;
            mHandler.sendMessage(_message);
        }
    }
}
