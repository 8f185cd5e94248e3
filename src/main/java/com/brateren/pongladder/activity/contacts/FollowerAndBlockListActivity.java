/*
 * Shows one of two user lists, picked by an int extra: the users who follow the signed-in user, or
 * the users that user has blocked. Both lists are copied from maps held by a HandleFriendShipUtils
 * helper. For the followers list, when the network is up, the server's friendships are fetched
 * first, parsed by a runnable posted to mHandler, and then the rows are rebuilt. Network replies
 * come back as messages on mHandler: the what field picks the handler method, obj holds the
 * response text and arg1 the status code. Follow and unblock actions come from the adapter through
 * the listener interface and post to the server; on success they update the helper's maps and
 * rebuild the list.
 */
package com.brateren.pongladder.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.player.NearByPlayerDetailsActivity;
import com.brateren.pongladder.adapter.FollowerAndBlockListAdatper;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.database.FriendShipsDao;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.FollowAndBlockUserListener;
import com.brateren.pongladder.listener.ProgressDialogCallback;
import com.brateren.pongladder.model.FriendShips;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.HandleFriendShipUtils;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.brateren.pongladder.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FollowerAndBlockListActivity extends BaseActivity implements View.OnClickListener, FollowAndBlockUserListener,
        AdapterView.OnItemClickListener, XListView.IXListViewListener, ProgressDialogCallback {
    /**
     * Message codes that CallbackDefault sends back to mHandler. handleMessage switches on them,
     * so each value must stay distinct.
     */
    private static final int SIGNAL_SHIELD = 0;// 屏蔽用户
    private static final int SIGNAL_UNBLOCK = 1;// 取消屏蔽
    private static final int SIGNAL_FRIENDSHIPS = 3;// 获取好友消息
    private static final int SIGNAL_REFRESH_LIST = 4;// 刷新好友列表
    private static final int SIGNAL_FOLLOW_USER = 5;// 关注用户
    private static final int SIGNAL_UNBLOCK_USER = 6;// 取消屏蔽

    /**
     * The chosen value is read from the intent extra keyed by this interface's class name, and it
     * is also passed to the adapter.
     */
    public interface Type {
        int TYPE_FOLLOWED = 0;// 跟随你列表
        int TYPE_BLOCKED = 1;// 已屏蔽列表
    }

    private ImageView mIvBack;
    /**
     * If the extras exist but lack the key, getInt returns 0, which selects TYPE_FOLLOWED. This
     * blocked default holds only when there are no extras at all.
     */
    private int mType = Type.TYPE_BLOCKED;

    private XListView mLvFollowedBlocked = null;
    /**
     * Rebuilt by refreshFriendList and by the parsing runnable. onItemClick indexes into it, so it
     * has to match the rows the adapter shows.
     */
    private List<UserProfile> mUserProfileList = null;
    private FollowerAndBlockListAdatper mAdapter = null;
    /**
     * Receives the network callbacks as messages and also runs the parsing runnable, which
     * onDestroy removes if it is still pending.
     */
    private final BaseHandler<FollowerAndBlockListActivity> mHandler = new BaseHandler<>(this);

    private String mAuthToken;
    private FriendShipsDao mFriendshipDao;
    private HandleFriendShipUtils mHandleFriendShipUtils;
    /**
     * The pending parse job, kept so that a newer response or onDestroy can cancel it before it
     * runs.
     */
    private HandleFriendshipsRunnable handleFriendshipsRunnable = null;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_followed_blocked);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);

        mLvFollowedBlocked = (XListView) findViewById(R.id.lv_followed_me);
    }

    @Override
    public void initData() {
        Bundle _bundle = getIntent().getExtras();
        if (_bundle != null) {
            // The key is the fully qualified name of the Type interface.
            this.mType = _bundle.getInt(Type.class.getName());

            // The helper supplies the followed-me and blocked maps that both lists are copied
            // from.
            mHandleFriendShipUtils = new HandleFriendShipUtils(getActivity());
            switch (mType) {
                case Type.TYPE_FOLLOWED:
                    setCenterTitle(getString(R.string.title_followed_me));
                    // Only the followers list gets pull-to-refresh and row clicks. The blocked
                    // list sets no listeners, so onRefresh and onItemClick never fire for it.
                    mLvFollowedBlocked.setPullRefreshEnable(true);
                    mLvFollowedBlocked.setPullLoadEnable(false);
                    mLvFollowedBlocked.setAutoLoadEnable(false);
                    mLvFollowedBlocked.setXListViewListener(this);
                    mLvFollowedBlocked.setOnItemClickListener(this);

                    // A copy of the map's values, so the row order follows the map's iteration
                    // order.
                    mUserProfileList = new ArrayList<>(mHandleFriendShipUtils.getmFollowedMeMap().values());
                    break;
                case Type.TYPE_BLOCKED:
                    setCenterTitle(getString(R.string.title_blocked));
                    mLvFollowedBlocked.setPullRefreshEnable(false);
                    mLvFollowedBlocked.setPullLoadEnable(false);
                    mLvFollowedBlocked.setAutoLoadEnable(false);

                    mUserProfileList = new ArrayList<>(mHandleFriendShipUtils.getmBlockedMap().values());
                    break;
                default:
                    break;
            }
        }
        mFriendshipDao = new FriendShipsDao(this);
        mAuthToken = PreferencesUtils.getString(this, "auth_token");

        // The blocked list is never fetched and shows only what the helper already holds. For
        // followers, the progress dialog shown here is dismissed in the SIGNAL_FRIENDSHIPS branch.
        if (isNetworkAvailable() && mType == Type.TYPE_FOLLOWED) {
            showProgressDialog();
            requestFriendShipData(mAuthToken);
        } else {
            // On this first call mAdapter is still null, so refreshList builds the adapter.
            refreshList();
        }
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending runnable keeps it from touching the helper after releaseResource.
        if (handleFriendshipsRunnable != null) {
            mHandler.removeCallbacks(handleFriendshipsRunnable);
            handleFriendshipsRunnable = null;
        }
        if (mHandleFriendShipUtils != null) {
            mHandleFriendShipUtils.releaseResource();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ActivityUtil.goBack(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position counts one row ahead of the data rows, hence the minus one; tapping
        // position 3 opens the profile at index 2.
        UserProfile _userProfile = mUserProfileList.get(position - 1);
        Bundle _bundle = new Bundle();
        _bundle.putString("user_id", _userProfile.getUserId());
        _bundle.putString("user_nick_name", _userProfile.getNickName());
        ActivityUtil.next(getActivity(), NearByPlayerDetailsActivity.class, _bundle);
    }

    @Override
    public void onRefresh() {
        // The fetched data goes through SIGNAL_FRIENDSHIPS and then SIGNAL_REFRESH_LIST, where
        // onLoad ends the refresh animation.
        if (isNetworkAvailable()) {
            requestFriendShipData(mAuthToken);
        }
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Through ProgressDialogCallback, the adapter shows and hides this screen's progress dialog
     * around its actions.
     */
    @Override
    public void showDialog() {
        showProgressDialog();
    }

    @Override
    public void dismissDialog() {
        dismissProgressDialog();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Both codes share one handler, and the signal is passed along so the two can be told
            // apart.
            case SIGNAL_SHIELD:
            case SIGNAL_UNBLOCK:
                dismissDialog();
                handleShieldOrCancelShield(msg.what, (String) msg.obj, msg.arg1);
                break;
            case SIGNAL_FRIENDSHIPS:
                dismissProgressDialog();
                handleFriendshipsCallback((String) msg.obj, msg.arg1);
                break;
            case SIGNAL_REFRESH_LIST:
                handleRefreshList();
                break;
            // The extras bundle carrying user_id is read back from the message data, which tells
            // the handler which user the reply concerns.
            case SIGNAL_FOLLOW_USER:
                handleFollowUser((String) msg.obj, msg.arg1, msg.getData());
                break;
            case SIGNAL_UNBLOCK_USER:
                handleUnblockUser((String) msg.obj, msg.arg1, msg.getData());
                break;
            default:
                break;
        }
    }

    /**
     * ------------------------------------关注用户------------------------------------
     */
    @Override
    public void followUser(String userId) {
        // The target id travels in the callback extras rather than in a field, so each reply
        // carries its own user.
        Bundle _extras = new Bundle();
        _extras.putString("user_id", userId);

        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        // The follow request is sent with an empty invitation message.
        params.put("message", "");
        OkHttpUtil.postJsonWithToken(mAuthToken, "https://api.example/api/v1/invitation/friendship/send",
                HttpUtils.hashMapToJson(params), new CallbackDefault(SIGNAL_FOLLOW_USER, mHandler, _extras));
    }

    /**
     * 关注用户
     */
    private void handleFollowUser(String message, int code, Bundle extras) {
        // Closes the dialog the adapter opened through showDialog, whatever the result.
        dismissDialog();
        if (HttpUtils.isSuccued(code)) {
            String _userId = null;
            if (extras != null) {
                _userId = extras.getString("user_id");
            }
            // Looks up the local friendship record between the signed-in user and the target. The
            // helper then moves it within its maps, and the list is rebuilt from them.
            FriendShips _friendshipWithUser = mFriendshipDao
                    .getMyFriendShipWithUser(PreferencesUtils.getLoggedInUserId(this), _userId);
            mHandleFriendShipUtils.followUser(_friendshipWithUser);
            refreshFriendList();
        } else {
            toastErrFromServer(message);
        }
    }

    /**
     * ------------------------------------取消屏蔽------------------------------------
     */
    @Override
    public void unblockUser(String userId) {
        // As with following, the user id rides in the extras so handleUnblockUser can find the
        // matching local record.
        Bundle _extras = new Bundle();
        _extras.putString("user_id", userId);

        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        OkHttpUtil.postJsonWithToken(mAuthToken, "https://api.example/api/v1/user/friendship/unblock",
                HttpUtils.hashMapToJson(params), new CallbackDefault(SIGNAL_UNBLOCK_USER, mHandler, _extras));
    }

    /**
     * 取消屏蔽
     */
    private void handleUnblockUser(String messsage, int code, Bundle extras) {
        dismissDialog();
        if (HttpUtils.isSuccued(code)) {
            String _userId = null;
            if (extras != null) {
                _userId = extras.getString("user_id");
            }
            // The helper updates its blocked map from this record, so refreshFriendList drops the
            // user from the blocked rows.
            FriendShips _friendshipWithUser = mFriendshipDao
                    .getMyFriendShipWithUser(PreferencesUtils.getLoggedInUserId(this), _userId);
            mHandleFriendShipUtils.unblockUser(_friendshipWithUser);
            refreshFriendList();
        } else {
            toastErrFromServer(messsage);
        }
    }

    /**
     * 刷新listview
     */
    private void refreshList() {
        // The first call creates the adapter and wires this activity in as its listener and dialog
        // callback; later calls rebuild the rows from the helper's maps.
        if (mAdapter == null) {
            mAdapter = new FollowerAndBlockListAdatper(getActivity(), mUserProfileList, mType);
            mAdapter.setShieldUserListener(this);
            mAdapter.setProgressCallback(this);
            mLvFollowedBlocked.setAdapter(mAdapter);
        } else {
            refreshFriendList();
        }
    }

    /**
     * 屏蔽或取消屏蔽
     */
    private void handleShieldOrCancelShield(int signal, String message, int code) {
        if (HttpUtils.isSuccued(code)) {
            int mPosition = 0;
            UserProfile _userProfile = mUserProfileList.get(mPosition);// 更改UI显示
            mUserProfileList.remove(_userProfile);
            mAdapter.notifyDataSetChanged();
            switch (signal) {

                default:
                    break;
            }
        } else {
            ToastRemind.toast(this, message);

        }
    }

    /**
     * The reply arrives as SIGNAL_FRIENDSHIPS without extras and carries the raw friendships text.
     */
    private void requestFriendShipData(String authToken) {
        OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://api.example/api/v1/", "user/friendships", null),
                authToken, new CallbackDefault(SIGNAL_FRIENDSHIPS, mHandler));
    }

    /**
     * 获取好友数据
     */
    private void handleFriendshipsCallback(String message, int code) {
        if (HttpUtils.isSuccued(code)) {
            // Cancels any earlier job that has not run yet, so only the latest response is parsed;
            // two quick refreshes leave just one job.
            if (handleFriendshipsRunnable != null) {
                mHandler.removeCallbacks(handleFriendshipsRunnable);
            }
            handleFriendshipsRunnable = new HandleFriendshipsRunnable(message);
            mHandler.post(handleFriendshipsRunnable);
        } else {
            // On failure the server message is shown as a toast and the list keeps its current
            // rows.
            ToastRemind.toast(getActivity(), message);
        }
    }

    /**
     * 刷新好友列表数据
     */
    private void refreshFriendList() {
        // Repeats the adapter setup so that this path works even when refreshList never ran.
        if (mAdapter == null) {
            mAdapter = new FollowerAndBlockListAdatper(getActivity(), mUserProfileList, mType);
            mAdapter.setShieldUserListener(this);
            mAdapter.setProgressCallback(this);
            mLvFollowedBlocked.setAdapter(mAdapter);
        } else {
            // Rereads the maps because a follow, an unblock or a parse may have changed them, then
            // hands the adapter the new copy.
            switch (mType) {
                case Type.TYPE_FOLLOWED:
                    mUserProfileList = new ArrayList<>(mHandleFriendShipUtils.getmFollowedMeMap().values());
                    break;
                case Type.TYPE_BLOCKED:
                    mUserProfileList = new ArrayList<>(mHandleFriendShipUtils.getmBlockedMap().values());
                    break;
                default:
                    break;
            }
            mAdapter.updateListView(mUserProfileList);
        }
    }

    private void onLoad() {
        mLvFollowedBlocked.stopRefresh();
        mLvFollowedBlocked.stopLoadMore();
        mLvFollowedBlocked.setRefreshTime(getTime());
    }

    private String getTime() {
        // The pattern gives year-month-day hour:minute for the refresh header's last-updated
        // label.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /**
     * 数据查询完毕后刷新列表
     */
    private void handleRefreshList() {
        // The rows are rebuilt first and the refresh indicators stopped, then a broadcast tells
        // any receiver for that action that friendships changed.
        refreshFriendList();
        onLoad();
        Intent _intent = new Intent("com.brateren.pongladder.receiver.FriendShipsReceiver.refresh");
        sendBroadcast(_intent);
    }

    /**
     * Sends the given action with the FriendShips record and the friend's user id as extras.
     */
    private void sendFriendshipBroadcast(String action, FriendShips friendShips) {
        Intent _intent = new Intent();
        _intent.setAction(action);
        _intent.putExtra(FriendShips.class.getName(), friendShips);
        _intent.putExtra("user_id",
                friendShips.getmFriendUserProfile().getUserId());
        sendBroadcast(_intent);
    }

    /**
     * 解析好友数据并刷新列表
     */
    private class HandleFriendshipsRunnable implements Runnable {
        private String message = null;

        public HandleFriendshipsRunnable(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            // prepareRetrieveData is called before resolveToFriendData parses the response text
            // into the helper's maps.
            mHandleFriendShipUtils.prepareRetrieveData();
            mHandleFriendShipUtils.resolveToFriendData(message);

            HashMap<String, UserProfile> mFollowedMeMap = mHandleFriendShipUtils.getmFollowedMeMap();
            // Always takes the followers map, since only the followers list fetches from the
            // server.
            mUserProfileList = new ArrayList<UserProfile>(mFollowedMeMap.values());

            // The rows are rebuilt through SIGNAL_REFRESH_LIST, which also stops the refresh
            // header and sends the broadcast.
            Message _message = mHandler.obtainMessage();
            _message.what = SIGNAL_REFRESH_LIST;
            mHandler.sendMessage(_message);
            mHandler.removeCallbacks(this);
            // Clears the field so that neither onDestroy nor the next response tries to remove a
            // job that has already finished.
            handleFriendshipsRunnable = null;
        }
    }
}
