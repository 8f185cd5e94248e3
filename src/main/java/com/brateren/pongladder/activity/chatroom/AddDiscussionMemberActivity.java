/*
 * Lets the user pick friends who are not yet in a discussion group and adds them to it. initData
 * reads the discussion id and current member ids from the launching intent, then posts
 * MFriendShipsDataRunnable, which loads the remaining friends and sends
 * SIGNAL_FRIENDSHIPS_DATA_DATABASE so refreshAdapter sorts them and binds a multiple-choice list.
 * List taps update mChooseItemMap. The done button sends its ids to RongIM, whose result comes
 * back to mHandler as SIGNAL_ADD_MEMBER_TODISCUSSION; on success a refresh is broadcast and the
 * screen closes. mUserProfileList, mAdapter and mChooseItemMap are shared by the runnable, the
 * adapter callback and the click handlers.
 */
package com.brateren.pongladder.activity.chatroom;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.adapter.CreateChatRoomListAdapter;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.comparator.UserProfilePinYinComparator;
import com.brateren.pongladder.listener.CheckedChangeCallback;
import com.brateren.pongladder.listener.DefaultOperationCallback;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.HandleFriendShipUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.brateren.pongladder.view.SideBar;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 加群成员
 * 
 */
public class AddDiscussionMemberActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    
    private TextView mTvComplete = null;
    private ListView mLvFriends = null;
    private List<UserProfile> mUserProfileList = null;
    private CreateChatRoomListAdapter mAdapter = null;
    /**
     * Keyed by user id, so a friend selected twice keeps a single entry; its keys become the ids
     * sent when done is tapped.
     */
    private HashMap<String, UserProfile> mChooseItemMap = null;       // 选中了的user
    
    /**
     * Keeps mChooseItemMap in step with the ListView's own checked state: the position's checked
     * flag decides between put and remove, so the map mirrors what the ListView reports rather
     * than toggling by itself. Positions index the sorted mUserProfileList, the same list the
     * adapter shows.
     */
    private final CheckedChangeCallback mCheckedChangeCallback = new CheckedChangeCallback() {
        
        @Override
        public void checkedStateChanged(final int position) {
            
            UserProfile _userProfile = mUserProfileList.get(position);
            
            if (mLvFriends.isItemChecked(position)) {
                mChooseItemMap.put(_userProfile.getUserId(), _userProfile);
            } else {
                mChooseItemMap.remove(_userProfile.getUserId());
            }
            
            // Redraws only this row so its check mark matches the new state.
            mAdapter.updateView(position);
        }
    };
    
    private SideBar mSbSidebar = null;
    private TextView mTvSidebarDialog = null;
    
    private UserProfilePinYinComparator pinyinComparator = null;
    
    private static final int SIGNAL_ADD_MEMBER_TODISCUSSION = 0;                        // 加群成员
    private static final int SIGNAL_FRIENDSHIPS_DATA_DATABASE = 1;                      // 好友列表
    private final BaseHandler<AddDiscussionMemberActivity> mHandler = new BaseHandler<AddDiscussionMemberActivity>(this);
    /**
     * These members are excluded from the loaded friend list, so existing members cannot be picked
     * again; it stays null when the intent has no extras.
     */
    private List<String> mDiscussionUserIds = null;                                     // 群组成员id
    private String mDiscussionId = null;                                                // 讨论组id
    private HandleFriendShipUtils mHandleFriendShipUtils = null;
    private MFriendShipsDataRunnable mFriendShipsDataRunnable = null;
    
    @Override
    public void setContent() {
        
        setContentView(R.layout.activity_add_friends_discussion);
    }
    
    @Override
    public void initUI(final Bundle savedInstanceState) {
        
        setCenterTitle(getString(R.string.text_add_discussion_member));
        
        ImageView mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        
        mTvComplete = (TextView) findViewById(R.id.tv_right_title);
        mTvComplete.setText(getString(R.string.done_label));
        mTvComplete.setVisibility(View.VISIBLE);
        
        mLvFriends = (ListView) findViewById(R.id.lv_friend_list);
        mTvSidebarDialog = (TextView) findViewById(R.id.tv_dialog_sidebar);
        mSbSidebar = (SideBar) findViewById(R.id.sb_sidebar);
    }
    
    @Override
    public void initData() {
        
        Bundle _bundle = getIntent().getExtras();
        // Without extras both fields stay null, and the done button then sends nothing because the
        // discussion id is empty.
        if (null != _bundle) {
            mDiscussionUserIds = _bundle.getStringArrayList("discussionUserIds");
            mDiscussionId = _bundle.getString("discussionId");
        }
        
        pinyinComparator = new UserProfilePinYinComparator();
        mHandleFriendShipUtils = new HandleFriendShipUtils(getActivity());
        mChooseItemMap = new HashMap<String, UserProfile>();
        
        // 加载好友列表【放在后面】
        mFriendShipsDataRunnable = new MFriendShipsDataRunnable();
        // Posted rather than run inline, so the friend list loads on a later pass of the handler's
        // looper, after initData has returned.
        mHandler.post(mFriendShipsDataRunnable);
    }
    
    @Override
    public void initEvent() {
        
        mSbSidebar.setTextView(mTvSidebarDialog);
        
        mSbSidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            
            @Override
            public void onTouchingLetterChanged(final String s) {
                // 该字母首次出现的位置
                int position = mAdapter.getPositionForSection(s.charAt(0));
                // getPositionForSection gives -1 when no friend's section starts with the touched
                // letter; the list then stays where it is.
                if (position != -1) {
                    mLvFriends.setSelection(position);
                }
            }
        });
        
        mLvFriends.setOnItemClickListener(this);
        mTvComplete.setOnClickListener(this);
    }
    
    @Override
    public void onClick(final View v) {
        
        int _length = mChooseItemMap.size();
        // With no selection only a toast is shown and no request is made.
        if (_length <= 0) {
            ToastRemind.toast(getActivity(), R.string.toast_create_chatroom_no_choise);
            
        } else {
            // Copies the selected ids out of the map; their order follows HashMap iteration, not
            // the order of the list.
            List<String> mUserIds = new ArrayList<String>(mChooseItemMap.keySet());
            
            // 加群聊成员
            if (!TextUtils.isEmpty(mDiscussionId) && isNetworkAvailable()) {
                RongIM.getInstance().getRongIMClient().addMemberToDiscussion(mDiscussionId, mUserIds, new DefaultOperationCallback(SIGNAL_ADD_MEMBER_TODISCUSSION, mHandler));
            }
        }
    }
    
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        
        mCheckedChangeCallback.checkedStateChanged(position);
    }
    
    /**
     * 更新好友列表
     */
    private void refreshAdapter() {
        
        // Sorted in place by pinyin before binding, so adapter positions and section lookups
        // follow this order, and mCheckedChangeCallback reads the same list by position.
        Collections.sort(mUserProfileList, pinyinComparator);
        
        // The first load creates the adapter, turns on multiple choice and wires the checked
        // callback; a later load only notifies the existing adapter.
        if (null == mAdapter) {
            mAdapter = new CreateChatRoomListAdapter(getActivity(), mUserProfileList);
            mAdapter.setListView(mLvFriends);
            mLvFriends.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            mAdapter.setCheckedChangeCallback(mCheckedChangeCallback);
            mLvFriends.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if (null != mHandleFriendShipUtils) {
            // The helper may be null if the screen is destroyed before initData has run.
            mHandleFriendShipUtils.releaseResource();
        }
    }
    
    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        
        switch (msg.what) {
            case SIGNAL_ADD_MEMBER_TODISCUSSION:            // 群组中添加成员
                // msg.arg1 carries the result type of the discussion call, compared against
                // DefaultOperationCallback.ResultType.
                handleMessageAddMemberToDiscussion(msg.arg1);
                break;
            
            case SIGNAL_FRIENDSHIPS_DATA_DATABASE:         // 好友列表
                refreshAdapter();
                break;
            
            default:
                break;
        }
    }
    
    /** 讨论组添加成员 **/
    private void handleMessageAddMemberToDiscussion(final int arg1) {
        
        switch (arg1) {
            
            // Only a success broadcasts the refresh and closes the screen. Any other status leaves
            // the screen open with its selection.
            case DefaultOperationCallback.ResultType.RESULT_SUCCESS:
                Intent _intent = new Intent("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
                _intent.putExtra("refreshType", "refreshDiscussion");
                getActivity().sendBroadcast(_intent);
                
                ActivityUtil.goBack(this);
                break;
            
            default:
                break;
        }
    }
    
    /**
     * 加载好友列表，读数据库
     * 
     */
    private class MFriendShipsDataRunnable implements Runnable {
        
        @Override
        public void run() {
            
            // Friends minus the current member ids; the map's values become a new list whose order
            // is arbitrary until refreshAdapter sorts it.
            HashMap<String, UserProfile> mFriendShipMaps = mHandleFriendShipUtils.getExceptSpecialFriendsMap(mDiscussionUserIds);
            mUserProfileList = new ArrayList<UserProfile>(mFriendShipMaps.values());
            
            Message _message = mHandler.obtainMessage();
            _message.what = SIGNAL_FRIENDSHIPS_DATA_DATABASE;
            mHandler.sendMessage(_message);
            
            // Removes any queued copy of this runnable and drops the field, so the load runs once
            // per initData.
            mHandler.removeCallbacks(this);
            mFriendShipsDataRunnable = null;
        }
    }
}
