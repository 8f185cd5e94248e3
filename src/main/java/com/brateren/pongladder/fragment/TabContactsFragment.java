/*
 * Shows the signed-in user's friends as a searchable, letter-indexed list, with two fixed entries
 * on top for followers and blocked users. initData either fetches friendships from the server,
 * when the local database holds none for the user and a network is available, or loads them
 * locally. Either way, a runnable on mHandler fills mFriendMap and then queues
 * SIGNAL_REFRESH_LIST; the server path does this only after a successful reply. handleMessage
 * routes the server reply and the refresh signals, and each refresh rebuilds the list through
 * refreshFriendList and filterData. HandleFriendShipUtils holds the friend, follower and blocked
 * maps that all these paths read.
 */
package com.brateren.pongladder.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.chatroom.AddNewUserActivity;
import com.brateren.pongladder.activity.contacts.FollowerAndBlockListActivity;
import com.brateren.pongladder.activity.player.NearByPlayerDetailsActivity;
import com.brateren.pongladder.adapter.WeplayFriendListAdapter;
import com.brateren.pongladder.base.BaseFragment;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.comparator.UserProfilePinYinComparator;
import com.brateren.pongladder.database.FriendShipsDao;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.receiver.FriendShipsReceiver;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.CharacterParser;
import com.brateren.pongladder.util.HandleFriendShipUtils;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.brateren.pongladder.view.ClearEditText;
import com.brateren.pongladder.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TabContactsFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Values of Message.what handled in handleMessage; SIGNAL_FRIENDSHIPS is also the code handed
     * to CallbackDefault for the server reply.
     */
    private static final int SIGNAL_FRIENDSHIPS = 0;    // 返回的好友列表数据
    private static final int SIGNAL_SHIELD = 1;     // 屏蔽
    private static final int SIGNAL_REFRESH_LIST = 2;   // 刷新好友

    private ImageView mIvRightAdd;
    private ClearEditText mCetSearch = null;
    private ListView mLvFriendList = null;
    private TextView mTvSidebarDialog = null;
    private SideBar mSbSidebar = null;

    /**
     * Maps taken from mHandleFriendShipUtils; mFriendMap stays null until the first load or
     * refresh, and until then filterData yields an empty list.
     */
    private HashMap<String, UserProfile> mFriendMap = null;
    private HashMap<String, UserProfile> mFollowedMeMap = null;
    private HashMap<String, UserProfile> mBlockedMap = null;

    private WeplayFriendListAdapter mAdapter = null;
    /**
     * Runs the two load runnables and receives the server callback and refresh messages.
     */
    private final BaseHandler<TabContactsFragment> mHandler = new BaseHandler<>(this);

    private CharacterParser characterParser = null;
    private UserProfilePinYinComparator pinyinComparator = null;

    /**
     * Rows shown below the two fixed entries; onItemClick indexes it with position minus 2, so it
     * must be the same list last handed to the adapter.
     */
    private List<UserProfile> filteredFriendList = null;
    private FriendShipsReceiver mFriendShipsReceiver = null;
    private HandleFriendShipUtils mHandleFriendShipUtils = null;

    /**
     * Kept so onDestroy and handleFriendshipsCallback can remove a run still pending on mHandler.
     */
    private GetFriendShipsDataFromSqlRunnable getFriendShipsDataFromSqlRunnable = null;
    private HandleFriendshipsRunnable handleFriendshipsRunnable = null;

    @Override
    public void setContent() {
        // Inflated with no parent; mView is the root that initUI searches for its views.
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_friend_circle, null);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        setCenterTitle(getString(R.string.friends_circle));

        mIvRightAdd = (ImageView) mView.findViewById(R.id.iv_right);
        mIvRightAdd.setImageResource(R.mipmap.icon_create);
        mCetSearch = (ClearEditText) mView.findViewById(R.id.et_search_friend);
        mLvFriendList = (ListView) mView.findViewById(R.id.lv_friend_list);
        mTvSidebarDialog = (TextView) mView.findViewById(R.id.tv_dialog_sidebar);
        mSbSidebar = (SideBar) mView.findViewById(R.id.sb_sidebar);
    }

    @Override
    public void initData() {
        // Created first because refreshFriendList, both runnables, onItemClick and onDestroyView
        // use it.
        mHandleFriendShipUtils = new HandleFriendShipUtils(getContext());

        String mAuthToken = PreferencesUtils.getString(getActivity(), "auth_token");
        String mUserId = PreferencesUtils.getString(getActivity(), "user_id");
        FriendShipsDao mFriendShipsDao = new FriendShipsDao(getContext().getApplicationContext());

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new UserProfilePinYinComparator();
        filteredFriendList = new ArrayList<>();

        // Goes to the server only when the database has no friendship rows for this user and a
        // network is up; otherwise, including offline with an empty database, it loads the local
        // data.
        if (mFriendShipsDao.getFriendshipsCountOfUser(mUserId) <= 0 && isNetworkAvailable()) {
            showProgressDialog();
            requestFriendShipData(mAuthToken);
        } else {
            getFriendShipsDataFromSqlRunnable = new GetFriendShipsDataFromSqlRunnable();
            mHandler.post(getFriendShipsDataFromSqlRunnable);
        }
    }

    @Override
    public void initEvent() {
        mSbSidebar.setTextView(mTvSidebarDialog);
        mSbSidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // getPositionForSection gives an index among the friend rows, or -1 when no friend
                // falls under the letter; adding 2 skips the fixed entries, matching onItemClick,
                // so index 0 selects list row 2.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mLvFriendList.setSelection(position + 2);
                }
            }
        });

        mCetSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke; clearing the box shows all friends again.
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        registerBroadcast();

        mIvRightAdd.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The receiver was registered on the activity, so it is unregistered there.
        if (mFriendShipsReceiver != null) {
            getActivity().unregisterReceiver(mFriendShipsReceiver);
        }

        mHandleFriendShipUtils.releaseResource();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops load runs still queued on mHandler so they do not run once the fragment is
        // destroyed.
        if (getFriendShipsDataFromSqlRunnable != null) {
            mHandler.removeCallbacks(getFriendShipsDataFromSqlRunnable);
        }

        if (handleFriendshipsRunnable != null) {
            mHandler.removeCallbacks(handleFriendshipsRunnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("TabContactsFragment","onResume");
        // Rebuilds the list from the helper's data each time the fragment resumes.
        refreshFriendList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_right: //新的朋友
                ActivityUtil.next(getActivity(), AddNewUserActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle _bundle = new Bundle();

        // Rows 0 and 1 are the fixed follower and blocked entries and friend rows start at 2, so
        // position 5 opens filteredFriendList entry 3.
        switch (position) {
            case 0:     // 新的朋友
                // The bundle carries 0 under the Type class name for followers (the blocked case
                // uses 1), and the list itself under UserProfile's class name.
                _bundle.putInt(FollowerAndBlockListActivity.Type.class.getName(), 0);
                // mFollowedMeMap and mBlockedMap are assigned by the two load runnables below;
                // until then the helper's maps, read from the database, are used.
                if (mFollowedMeMap == null) {
                    mFollowedMeMap = mHandleFriendShipUtils.getmFollowedMeMap();
                }
                // Copies the map values into an ArrayList because putParcelableArrayList takes
                // one.
                ArrayList<UserProfile> _followedMeList = new ArrayList<>(mFollowedMeMap.values());
                _bundle.putParcelableArrayList(UserProfile.class.getName(), _followedMeList);
                ActivityUtil.next(getActivity(), FollowerAndBlockListActivity.class, _bundle);
                break;

            case 1:     // 黑名单
                _bundle.putInt(FollowerAndBlockListActivity.Type.class.getName(), 1);
                if (mBlockedMap == null) {
                    mBlockedMap = mHandleFriendShipUtils.getmBlockedMap();
                }
                ArrayList<UserProfile> _blockedList = new ArrayList<>(mBlockedMap.values());
                _bundle.putParcelableArrayList(UserProfile.class.getName(), _blockedList);
                ActivityUtil.next(getActivity(), FollowerAndBlockListActivity.class, _bundle);
                break;

            default:
                // Passes the chosen friend's id and nickname to the player details screen.
                UserProfile _userProfile = filteredFriendList.get(position - 2);
                _bundle.putString("user_id", _userProfile.getUserId());
                _bundle.putString("user_nick_name", _userProfile.getNickName());
                ActivityUtil.next(getActivity(), NearByPlayerDetailsActivity.class, _bundle);
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case SIGNAL_FRIENDSHIPS :   // 获取好友列表回调
                handleFriendshipsCallback((String) msg.obj, msg.arg1);
                break;
            // Both remaining signals only rebuild the list from the helper's current data.
            case SIGNAL_SHIELD :    // 好友关系变化广播
                refreshFriendList();
                break;

            case SIGNAL_REFRESH_LIST : //　好友列表刷新
                refreshFriendList();
                break;

            default:
                break;
        }
    }

    // 注册广播
    private void registerBroadcast() {
        // Guarded so a second initEvent call does not register a second receiver; the receiver is
        // handed mHandler.
        if (mFriendShipsReceiver == null) {
            mFriendShipsReceiver = new FriendShipsReceiver(1, mHandler);
            IntentFilter _filter = new IntentFilter();
            _filter.addAction("com.brateren.pongladder.receiver.FriendShipsReceiver.Block");
            _filter.addAction("com.brateren.pongladder.receiver.FriendShipsReceiver.Unblock");
            _filter.addAction("com.brateren.pongladder.receiver.FriendShipsReceiver.Followed");
            _filter.addAction("com.brateren.pongladder.receiver.FriendShipsReceiver.Unfollow");
            _filter.addAction("com.brateren.pongladder.receiver.FriendShipsReceiver.refresh");

            getActivity().registerReceiver(mFriendShipsReceiver, _filter);
        }
    }

    // 请求加载好友数据
    private void requestFriendShipData (String authToken) {
        String _url = HttpUtils.spLiteUrl("https://app.example/api/v1/", "user/friendships", null);
        // handleMessage reads the reply's obj as the response body and arg1 as the status code.
        OkHttpUtil.getJsonWithToken(_url, authToken, new CallbackDefault(SIGNAL_FRIENDSHIPS, mHandler));
    }

    // 处理好友列表回调
    private void handleFriendshipsCallback (String message, int code) {
        // Dismissed on every reply, success or not, because initData showed the dialog before the
        // request.
        dismissProgressDialog();

        if (HttpUtils.isSuccued(code)) {
            // Cancels an earlier parse still queued so only the newest reply is applied.
            if (handleFriendshipsRunnable != null) {
                mHandler.removeCallbacks(handleFriendshipsRunnable);
            }
            handleFriendshipsRunnable = new HandleFriendshipsRunnable(message);
            mHandler.post(handleFriendshipsRunnable);
        } else {
            // On failure the body text itself becomes the toast.
            ToastRemind.toast(getActivity(), message);
        }
    }

    // 刷新好友列表
    private void refreshFriendList() {
        // The helper prepares its data before the friend map is read back.
        mHandleFriendShipUtils.prepareRetrieveData();
        mFriendMap = mHandleFriendShipUtils.getmFriendMap();

        // The adapter and click listener are set once; later refreshes only hand a new list over
        // through filterData.
        if (mAdapter == null) {//列表配置一次
            mAdapter = new WeplayFriendListAdapter(getActivity(), filteredFriendList);
            mLvFriendList.setAdapter(mAdapter);
            mLvFriendList.setOnItemClickListener(this);
        }

        // Resets to the full sorted list; text still in the search box is not reapplied until it
        // changes.
        filterData("");
    }

    // 过滤数据
    private void filterData(String filterStr) {
        // A fresh list each call, so the adapter and onItemClick move to it together; when
        // mFriendMap is null it stays empty.
        filteredFriendList = new ArrayList<>();

        if (mFriendMap != null) {
            if (TextUtils.isEmpty(filterStr)) {
                filteredFriendList = new ArrayList<>(mFriendMap.values());
            } else {
                filteredFriendList.clear();
                ArrayList<UserProfile> _mFriendList = new ArrayList<>(mFriendMap.values());
                for (UserProfile profile : _mFriendList) {
                    String name = profile.getNickName();
                    // A friend matches when the nickname contains the text anywhere or when
                    // characterParser.getSelling of the nickname starts with it; a filter "ab"
                    // matches nickname "xaby" by containment.
                    if (name.contains(filterStr) || characterParser.getSelling(name).startsWith(filterStr)) {
                        filteredFriendList.add(profile);
                    }
                }
            }
            // Both branches are sorted, so shown rows follow pinyinComparator order.
            Collections.sort(filteredFriendList, pinyinComparator);
        }

        if (mAdapter != null) {
            // Before the first refreshFriendList the adapter is null, so keystrokes then only
            // rebuild filteredFriendList.
            mAdapter.updateListView(filteredFriendList);
        }
    }

    // 从服务器加载好友列表
    private class HandleFriendshipsRunnable implements Runnable {
        private String message = null;

        public HandleFriendshipsRunnable(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            // Parses the server reply into the helper's maps, then reads the friend map back.
            mHandleFriendShipUtils.resolveToFriendData(message);
            mFriendMap = mHandleFriendShipUtils.getmFriendMap();
            filteredFriendList = new ArrayList<>(mFriendMap.values());

            // sendMessage only queues SIGNAL_REFRESH_LIST, so refreshFriendList runs after this
            // run returns, by which time the follower and blocked maps below are set.
            Message _message = mHandler.obtainMessage();
            _message.what = SIGNAL_REFRESH_LIST;
            mHandler.sendMessage(_message);
            mHandler.removeCallbacks(this);

            // From here onItemClick uses these maps instead of fetching them from the helper.
            mFollowedMeMap = mHandleFriendShipUtils.getmFollowedMeMap();
            mBlockedMap = mHandleFriendShipUtils.getmBlockedMap();

            mHandler.removeCallbacks(this);
        }
    }

    // 从本地加载好友列表数据
    private class GetFriendShipsDataFromSqlRunnable implements Runnable {
        @Override
        public void run() {
            // Reads the friend map without parsing anything; the list built here is replaced when
            // SIGNAL_REFRESH_LIST reaches refreshFriendList.
            mFriendMap = mHandleFriendShipUtils.getmFriendMap();
            filteredFriendList = new ArrayList<>(mFriendMap.values());

            Message _message = mHandler.obtainMessage();
            _message.what = SIGNAL_REFRESH_LIST;
            mHandler.sendMessage(_message);
            mHandler.removeCallbacks(this);

            // Stored after the refresh message is queued; that message is handled only after this
            // run returns.
            mFollowedMeMap = mHandleFriendShipUtils.getmFollowedMeMap();
            mBlockedMap = mHandleFriendShipUtils.getmBlockedMap();
        }
    }
}
