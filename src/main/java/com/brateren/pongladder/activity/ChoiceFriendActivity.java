/*
 * Lets the user pick one friend and hands that friend's UserProfile back to the calling screen as
 * the activity result. initData builds the friendship helper and posts a one-shot runnable on
 * mHandler. The runnable copies the helper's friend map into mUserProfileLists and sends
 * SIGNAL_REFRESH_LIST, which handleMessage turns into refreshAdapter. A tap on a row returns the
 * profile at that position with RESULT_OK and leaves the screen. onDestroy releases the helper and
 * drops the runnable if it has not run yet.
 */
package com.brateren.pongladder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.adapter.ChoiceFriendAdapter;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.HandleFriendShipUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChoiceFriendActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView mIvBack = null;                                   /*返回按钮*/

    private ListView mLvFriends = null;

    private ChoiceFriendAdapter mChoiceFriendAdapter;

    /**
     * Filled only once the runnable runs, and then shared by the adapter and onItemClick, so row
     * positions and list indexes match.
     */
    private List<UserProfile> mUserProfileLists = null;                 /*好友列表*/

    private HandleFriendShipUtils mHandleFriendShipUtils = null;


    private final BaseHandler<ChoiceFriendActivity> mHandler = new BaseHandler<>(this);

    private static final int SIGNAL_REFRESH_LIST = 0;                   /*刷新好友好友列表*/

    @Override
    public void setContent() {
        setContentView(R.layout.activity_chat_friend_choise);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {

        setCenterTitle(getString(R.string.text_choose_matcher));

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);

        mLvFriends = (ListView) findViewById(R.id.lv_friend_list);
    }

    @Override
    public void initData() {

        mHandleFriendShipUtils = new HandleFriendShipUtils(getActivity());


        // Keeping the runnable in a field lets onDestroy cancel it if the activity is destroyed
        // before the queued load runs.
        getFriendShipsDataRunnable = new GetFriendShipsDataRunnable();
        // Posting queues the load on the handler instead of running it inside initData, so the
        // friend map is read after initialisation returns.
        mHandler.post(getFriendShipsDataRunnable);
    }


    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);

        mLvFriends.setOnItemClickListener(this);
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

        // position indexes the same list the adapter was built from, so the tapped row and the
        // returned profile agree.
        UserProfile _userProfile = mUserProfileLists.get(position);

        Intent _intent = new Intent();

        // The extra key is UserProfile's class name, the same key ChoiceMatcherActivity uses, so a
        // caller can read a result from either picker the same way.
        _intent.putExtra(UserProfile.class.getName(), _userProfile);

        setResult(RESULT_OK, _intent);

        ActivityUtil.goBack(this);
    }

    private class GetFriendShipsDataRunnable implements Runnable {

        @Override
        public void run() {

            HashMap<String, UserProfile> mFriendShipMaps = mHandleFriendShipUtils.getmFriendMap();

            // The list order follows the HashMap's iteration order of its values, so the friends
            // are not sorted.
            mUserProfileLists = new ArrayList<>(mFriendShipMaps.values());

            Message _message = mHandler.obtainMessage();
            _message.what = SIGNAL_REFRESH_LIST;
            mHandler.sendMessage(_message);

            // Clearing the field after the run tells onDestroy that no pending callback is left to
            // remove.
            mHandler.removeCallbacks(this);
            getFriendShipsDataRunnable = null;
        }
    }

    private GetFriendShipsDataRunnable getFriendShipsDataRunnable = null;

    private void refreshAdapter() {

        // The adapter is created on the first refresh only; later refreshes just notify it, since
        // it keeps the list it was given.
        if (mChoiceFriendAdapter == null) {

            mChoiceFriendAdapter = new ChoiceFriendAdapter(getActivity(), mUserProfileLists);
            mLvFriends.setAdapter(mChoiceFriendAdapter);
        } else {

            mChoiceFriendAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The helper is released only if initData got as far as creating it.
        if (mHandleFriendShipUtils != null) {
            mHandleFriendShipUtils.releaseResource();
        }

        if (getFriendShipsDataRunnable != null) {
            mHandler.removeCallbacks(getFriendShipsDataRunnable);
            getFriendShipsDataRunnable = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case SIGNAL_REFRESH_LIST:

                refreshAdapter();
                break;
        }
    }
}
