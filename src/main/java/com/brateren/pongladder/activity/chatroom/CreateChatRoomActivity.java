/*
 * Shows the user's friends sorted by pinyin with a letter sidebar, lets several be ticked, and on
 * "done" opens a private chat for one pick or creates a RongIM discussion for two or more.
 * initData posts a runnable on the handler that copies the friend map into mUserProfileList and
 * sends SIGNAL_REFRESH_LIST, which handleMessage turns into a sort and adapter bind. Ticked rows
 * are mirrored in mChooseItemMap, whose size drives onClick. If the RongIM client is disconnected,
 * the reconnect result comes back through the same handler and the discussion is created there
 * instead.
 */
package com.brateren.pongladder.activity.chatroom;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.adapter.CreateChatRoomListAdapter;
import com.brateren.pongladder.app.WeplayContext;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.comparator.UserProfilePinYinComparator;
import com.brateren.pongladder.listener.CheckedChangeCallback;
import com.brateren.pongladder.listener.DefaultConnectCallback;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.HandleFriendShipUtils;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.brateren.pongladder.view.SideBar;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/** 创建聊天室 */
public class CreateChatRoomActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener {

    /**
     * These are the message codes routed in handleMessage; the connect code is handed to
     * DefaultConnectCallback so its outcome arrives with this code and the status in arg1.
     */
    private static final int SIGNAL_CONNECT_RONG_CLOUD = 0;//连接融云服务器
    private static final int SIGNAL_REFRESH_LIST       = 1;//刷新ListView

    private TextView mTvComplete = null;
    private ListView mLvFriends = null;
    private List<UserProfile> mUserProfileList = null;
    private CreateChatRoomListAdapter mAdapter = null;
    /**
     * Keyed by user id, so ticking and unticking the same row adds then removes a single entry and
     * a friend is never counted twice.
     */
    private HashMap<String,UserProfile> mChooseItemMap = null;
    private final CheckedChangeCallback mCheckedChangeCallback  = new CheckedChangeCallback() {
        @Override
        public void checkedStateChanged(final int position) {
            // The position indexes mUserProfileList directly, which works because refreshAdapter
            // sorts that same list in place before the adapter shows it.
            final UserProfile userProfile = mUserProfileList.get(position);
            // Membership follows the list's own check state rather than toggling the map, so the
            // map cannot drift from what the rows show.
            if (mLvFriends.isItemChecked(position)) {
                mChooseItemMap.put(userProfile.getUserId(), userProfile);
            }
            else {
                mChooseItemMap.remove(userProfile.getUserId());
            }
            // Only the touched row is redrawn, not the whole list.
            mAdapter.updateView(position);
        }
    };

    private SideBar mSbSidebar      = null;
    private TextView mTvSidebarDialog = null;
    private UserProfilePinYinComparator pinyinComparator = null;

    private final BaseHandler<CreateChatRoomActivity> mHandler = new BaseHandler<>(this);

    /**
     * Set in onClick when two or more friends are chosen, and reused after a reconnect so the
     * discussion gets the same members.
     */
    private List<String> mUserIds = null;

    /**
     * On success the discussion chat opens under the shared discussion title and this screen
     * closes; errors are ignored, leaving the screen open with the selection intact.
     */
    private final RongIMClient.CreateDiscussionCallback createDiscussionCallback = new RongIMClient.CreateDiscussionCallback() {
        @Override
        public void onSuccess(String discussionId) {
            RongIM.getInstance().startDiscussionChat(getActivity(), discussionId,
                    getString(R.string.discussion_group_group_text));
            ActivityUtil.goBack(CreateChatRoomActivity.this);
        }

        @Override
        public void onError(RongIMClient.ErrorCode e) {
            // do nothing
        }
    };

    private HandleFriendShipUtils mHandleFriendShipUtils = null;
    private GetFriendShipsRunnable getFriendShipsRunnable = null;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_chat_friend_choise);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        setCenterTitle(getString(R.string.center_title_create_chatroom));

        final ImageView mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mTvComplete = (TextView) findViewById(R.id.tv_right_title);
        mTvComplete.setText(getString(R.string.done_label));
        mTvComplete.setVisibility(View.VISIBLE);

        mLvFriends   = (ListView) findViewById(R.id.lv_friend_list);

        mTvSidebarDialog = (TextView) findViewById(R.id.tv_dialog_sidebar);
        mSbSidebar  = (SideBar) findViewById(R.id.sb_sidebar);
        mSbSidebar.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        pinyinComparator = new UserProfilePinYinComparator();
        mHandleFriendShipUtils = new HandleFriendShipUtils( getActivity());
        mChooseItemMap = new HashMap<>();

        /** 加载好友列表 **/
        getFriendShipsRunnable = new GetFriendShipsRunnable();
        // The load runs later on the handler's thread rather than inline, and the list is only
        // bound once the follow-up refresh message is handled.
        mHandler.post(getFriendShipsRunnable);
    }

    @Override
    public void initEvent() {
        mSbSidebar.setTextView(mTvSidebarDialog);
        mSbSidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged( String s) {
                // 该字母首次出现的位置
                final int position = mAdapter.getPositionForSection(s.charAt(0));
                // -1 means no friend starts with the touched letter, so the list stays where it
                // is.
                if (position != -1) {
                    mLvFriends.setSelection(position);
                }
            }
        });
        mLvFriends.setOnItemClickListener(this);
        mTvComplete.setOnClickListener(this);
    }

    /** 设置Adapter **/
    private void refreshAdapter(){
        // 根据a-z进行排序源数据
        Collections.sort(mUserProfileList, pinyinComparator);
        if (mAdapter == null) {
            mAdapter = new CreateChatRoomListAdapter(getActivity(),mUserProfileList);
            mAdapter.setListView(mLvFriends);
            /** 设置listview的item点击事件模式 **/
            mLvFriends.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            // The adapter gets the same callback as onItemClick, so both paths update
            // mChooseItemMap identically.
            mAdapter.setCheckedChangeCallback(mCheckedChangeCallback);
            mLvFriends.setAdapter(mAdapter);
        }else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mCheckedChangeCallback.checkedStateChanged( position);
    }

    @Override
    public void onClick( View v) {
        // For example, 0 picks shows a toast, 1 pick opens a private chat, and 3 picks create a
        // discussion with those 3 user ids.
        final int length = mChooseItemMap.size();
        if (length <= 0) {
            ToastRemind.toast(getActivity(), R.string.toast_create_chatroom_no_choise);
        }else if (length > 1) {
            mUserIds = new ArrayList<>(mChooseItemMap.keySet());
            // Only the DISCONNECTED state triggers a reconnect with the stored token; the
            // discussion is then created in handleConnectRongCloud. Any other state goes to the
            // else branch, where nothing happens if the network is unavailable.
            if (RongIM.getInstance().getRongIMClient().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED) {
                final String mToken = PreferencesUtils.getString(getActivity(), "rong_cloud_token");
                WeplayContext.getInstance().connectToRongCloud(getActivity(), mToken,new DefaultConnectCallback(SIGNAL_CONNECT_RONG_CLOUD,mHandler));
            } else {
                if (isNetworkAvailable()) {
                    RongIM.getInstance().getRongIMClient().createDiscussion(getString(R.string.discussion_group_group_text), mUserIds, createDiscussionCallback);
                }
            }
        }else {
            /** 只选择了一个好友  带用户信息   和 用户 进行私聊 **/
            final Iterator<String> i = mChooseItemMap.keySet().iterator();
            final UserProfile userProfile = mChooseItemMap.get(i.next());
            // If there is no RongIM instance, nothing happens and the screen stays open.
            if (RongIM.getInstance() != null) {
                RongIM.getInstance().startPrivateChat(getActivity(), userProfile.getUserId(), userProfile.getNickName());
                ActivityUtil.goBack(this);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // The base handler runs first, then this activity's own codes are dispatched.
        super.handleMessage(msg);
        switch (msg.what) {
            case SIGNAL_CONNECT_RONG_CLOUD://连接融云服务器
                handleConnectRongCloud(msg.arg1);
                break;
            case SIGNAL_REFRESH_LIST:
                refreshAdapter();
                break;
            default:
                break;
        }
    }

    /** 连接融云服务器结果 **/
    private void handleConnectRongCloud(final int arg1){
        switch (arg1) {
            // Every value other than success shows the failure toast.
            case DefaultConnectCallback.ConnectStatus.CONNECT_SUCCESS:
                // mUserIds is normally set by onClick before connecting; this fallback rebuilds it
                // from the current selection.
                if (mUserIds == null){
                    mUserIds = new ArrayList<>(mChooseItemMap.keySet());
                }
                RongIM.getInstance().getRongIMClient().createDiscussion(getString(R.string.discussion_group_group_text), mUserIds, createDiscussionCallback);
                break;
            default:
                ToastRemind.toast(getActivity(), R.string.failed_to_connect_rong_cloud);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the friendship helper created in initData; the null check covers a destroy
        // before initData ran.
        if (mHandleFriendShipUtils != null){
            mHandleFriendShipUtils.releaseResource();
        }
        if (getFriendShipsRunnable != null){
            // Drops the load if it is still queued, so it cannot post a refresh after the activity
            // is gone.
            mHandler.removeCallbacks(getFriendShipsRunnable);
            getFriendShipsRunnable = null;
        }
    }

    /** 好友关系获取 */
    private class GetFriendShipsRunnable implements Runnable{

        @Override
        public void run() {
            // Runs on the handler's thread; the map values come in no particular order, which is
            // why refreshAdapter sorts them.
            final HashMap<String,UserProfile> friendShipMaps = mHandleFriendShipUtils.getmFriendMap();
            mUserProfileList = new ArrayList<>(friendShipMaps.values());
            final Message msg = mHandler.obtainMessage();
            msg.what = SIGNAL_REFRESH_LIST;
            mHandler.sendMessage(msg);
            // Clears any other queued copy of this runnable and the field, so onDestroy finds
            // nothing left to remove.
            mHandler.removeCallbacks(this);
            getFriendShipsRunnable = null;
        }
    }

}
