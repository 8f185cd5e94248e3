package com.brateren.pongladder.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.brateren.pongladder.R;
import com.brateren.pongladder.app.WeplayContext;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.fragment.TabChatRoomFragment;
import com.brateren.pongladder.fragment.TabContactsFragment;
import com.brateren.pongladder.fragment.TabHomeFragment;
import com.brateren.pongladder.fragment.TabMessagesFragment;
import com.brateren.pongladder.fragment.TabMyProfileFragment;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.DefaultConnectCallback;
import com.brateren.pongladder.listener.RefreshHomeListener;
import com.brateren.pongladder.receiver.RefreshHomeReceiver;
import com.brateren.pongladder.receiver.WePlayReceiver;
import com.brateren.pongladder.util.DeviceInitUtils;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.squareup.okhttp.Call;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts five tab pages in one ViewPager. Pages 0 to 4 are We play, friend circle, chat room,
 * message and myself. The matching button is disabled to mark the current page, so page numbers
 * here, in onClick, onPageSelected, initData and the adapter must agree.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, RefreshHomeListener {
    private Button mBtnWePlay;
    private Button mBtnFriendCircle;
    private Button mBtnChatRoom;
    private Button mBtnChatMessage;
    private Button mBtnMyself;
    private ViewPager mViewPager;
    private TextView mTvMessageNumber;
    private TextView mUnreadNumView;
    private TabHomeFragment mWePlayFragment = null;
    private TabContactsFragment mFriendCircleFragment = null;
    private TabChatRoomFragment mChatRoomFragment = null;
    private TabMessagesFragment mMessageFragment = null;
    private TabMyProfileFragment mMyselfFragment = null;
    private int mCurrentPosition = 0;
    /**
     * What-codes for mHandler. Receivers and callbacks are built with one of these, and
     * handleMessage dispatches on it.
     */
    private static final int SIGNAL_REFRESH_HOME = 0;
    private static final int SIGNAL_CONNECT_RONG_CLOUD = 1;
    private static final int SIGNAL_RECEIVE_UNREADCOUNT_CHANGE = 2;
    private static final int SIGNAL_INIT_DEVICE_INFO = 3;
    private static final int SIGNAL_UPDATE_RONG_CLOUD_TOKEN = 4;
    private final BaseHandler<HomeActivity> mHandler = new BaseHandler<>(this);
    private RefreshHomeReceiver mRefreshHomeReceiver = null;
    private String mRongCloudToken = null;
    private WePlayReceiver wePlayReceiver = null;
    private Call rongCloudUpdateCall = null;
    private long mExitTime;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_main);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        mBtnWePlay = (Button) findViewById(R.id.btn_we_play);
        mBtnFriendCircle = (Button) findViewById(R.id.btn_friends_circle);
        mBtnChatRoom = (Button) findViewById(R.id.btn_chat_room);
        mBtnChatMessage = (Button) findViewById(R.id.btn_chat_message);
        mBtnMyself = (Button) findViewById(R.id.btn_myself);
        mViewPager = (ViewPager) findViewById(R.id.main_viewpager);
        mUnreadNumView = (TextView) findViewById(R.id.de_num);

        mTvMessageNumber = (TextView) findViewById(R.id.tv_message);
    }

    @Override
    public void initData() {
        Intent _intent = getIntent();
        if (_intent != null) {
            // A missing extra selects page 0. A value outside 0 to 4 leaves every button enabled
            // until onPageSelected runs. The selected button is disabled but kept clickable.
            mCurrentPosition = _intent.getIntExtra("current_position", 0);
            switch (mCurrentPosition) {
                case 0: //We play
                    mBtnWePlay.setEnabled(false);
                    mBtnWePlay.setClickable(true);
                    break;
                case 1: //friend_circle
                    mBtnFriendCircle.setEnabled(false);
                    mBtnFriendCircle.setClickable(true);
                    break;
                case 2: //chat room
                    mBtnChatRoom.setEnabled(false);
                    mBtnChatRoom.setClickable(true);
                    break;
                case 3: //message
                    mBtnChatMessage.setEnabled(false);
                    mBtnChatMessage.setClickable(true);
                    break;
                case 4: //myself
                    mBtnMyself.setEnabled(false);
                    mBtnMyself.setClickable(true);
                    break;
            }
        }
        FragmentPagerAdapters mFragmentPagerAdapters = new FragmentPagerAdapters(getSupportFragmentManager());
        mViewPager.setAdapter(mFragmentPagerAdapters);
        mViewPager.setCurrentItem(mCurrentPosition);
        // With five pages, a limit of 4 makes the pager create every page and never destroy one on
        // swipe. getItem therefore fills every fragment field, and they stay in use.
        mViewPager.setOffscreenPageLimit(4);
        // The token must be loaded before initDeviceInfo, because its callback connects with
        // mRongCloudToken.
        mRongCloudToken = PreferencesUtils.getString(getActivity(), "rong_cloud_token");
        // refreshMessage reads mViewPager.getCurrentItem(), so it must run after the adapter and
        // current item are set.
        refreshMessage();
        initDeviceInfo(this);

        Picasso.with(this).setIndicatorsEnabled(false);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A new intent without the extra goes back to page 0, not to the page already shown.
            mCurrentPosition = intent.getIntExtra("current_position", 0);
        }
        if (mViewPager != null) {
            mViewPager.setCurrentItem(mCurrentPosition);
        }
        isReconnectRongCloud(intent);
    }

    @Override
    public void initEvent() {
        mViewPager.setOnPageChangeListener(this);
        mBtnWePlay.setOnClickListener(this);
        mBtnFriendCircle.setOnClickListener(this);
        mBtnChatRoom.setOnClickListener(this);
        mBtnChatMessage.setOnClickListener(this);
        mBtnMyself.setOnClickListener(this);
        registerBroadcast();

        JPushInterface.resumePush(getActivity());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRefreshHomeReceiver != null) {
            unregisterReceiver(mRefreshHomeReceiver);
            mRefreshHomeReceiver = null;
        }
        if (wePlayReceiver != null) {
            unregisterReceiver(wePlayReceiver);
            wePlayReceiver = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_we_play:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.btn_friends_circle:
                mViewPager.setCurrentItem(1);
                // The friend circle page is refreshed on every tap by calling its onResume
                // directly.
                mFriendCircleFragment.onResume();
                break;
            case R.id.btn_chat_room:
                mViewPager.setCurrentItem(2);
                break;
            case R.id.btn_chat_message:
                mViewPager.setCurrentItem(3);
                break;
            case R.id.btn_myself:
                mViewPager.setCurrentItem(4);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Exactly one button is disabled, the one for the new page. Selecting the message page also
     * refreshes its count when the network is available.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                mBtnWePlay.setEnabled(false);
                mBtnFriendCircle.setEnabled(true);
                mBtnChatRoom.setEnabled(true);
                mBtnChatMessage.setEnabled(true);
                mBtnMyself.setEnabled(true);
                break;
            case 1:
                mBtnWePlay.setEnabled(true);
                mBtnFriendCircle.setEnabled(false);
                mBtnChatRoom.setEnabled(true);
                mBtnChatMessage.setEnabled(true);
                mBtnMyself.setEnabled(true);
                break;
            case 2:
                mBtnWePlay.setEnabled(true);
                mBtnFriendCircle.setEnabled(true);
                mBtnChatRoom.setEnabled(false);
                mBtnChatMessage.setEnabled(true);
                mBtnMyself.setEnabled(true);
                break;
            case 3:
                mBtnWePlay.setEnabled(true);
                mBtnFriendCircle.setEnabled(true);
                mBtnChatRoom.setEnabled(true);
                mBtnChatMessage.setEnabled(false);
                mBtnMyself.setEnabled(true);
                if (isNetworkAvailable()) {
                    mMessageFragment.getNewMessageNumber();
                }
                break;
            case 4:
                mBtnWePlay.setEnabled(true);
                mBtnFriendCircle.setEnabled(true);
                mBtnChatRoom.setEnabled(true);
                mBtnChatMessage.setEnabled(true);
                mBtnMyself.setEnabled(false);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Double press to exit. mExitTime starts at 0, so the first press always shows the toast and
     * records the time. Returning false consumes that press. A second press within 2000 ms clears
     * the elo range keys, finishes, and disconnects RongIM.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                ToastRemind.toast(getActivity(), R.string.exit_app);
                mExitTime = System.currentTimeMillis();
            } else {
                PreferencesUtils.clearKey(getActivity(), "elo_min");
                PreferencesUtils.clearKey(getActivity(), "elo_max");
                getActivity().finish();
                RongIM.getInstance().disconnect();
                return super.onKeyDown(keyCode, event);
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK with request code 0 reaches the home fragment, and only if it exists.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 0:
                        if (mWePlayFragment != null) {
                            mWePlayFragment.handleActivityResultOk(requestCode, data);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Runs the what-codes posted to mHandler by the receivers and callbacks. For refresh and
     * unread messages, msg.obj is the broadcast Intent.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SIGNAL_REFRESH_HOME:
                handleMessageRefreshHome((Intent) msg.obj);
                break;
            case SIGNAL_CONNECT_RONG_CLOUD:
                handleConnectRongCloud(msg.arg1);
                break;
            case SIGNAL_RECEIVE_UNREADCOUNT_CHANGE:
                int _count = ((Intent) msg.obj).getIntExtra("count", 0);
                onMessageIncreased(_count);
                break;
            case SIGNAL_INIT_DEVICE_INFO:
                // Connects with the stored token once the device init request has called back,
                // whatever its result.
                WeplayContext.getInstance().connectToRongCloud(getApplicationContext(),
                        mRongCloudToken,
                        new DefaultConnectCallback(SIGNAL_CONNECT_RONG_CLOUD, mHandler));
                break;
            case SIGNAL_UPDATE_RONG_CLOUD_TOKEN:
                handleUpdateRongCloudToken((String) msg.obj, msg.arg1);
                break;
        }
    }

    /**
     * Called through RefreshHomeListener. Storing the count under "unread_message" lets
     * refreshMessage show the badge while another page is current. A count of zero hides it.
     */
    @Override
    public void refreshUnReadMessage(int unReadMessage) {
        mTvMessageNumber.setText(String.valueOf(unReadMessage));
        PreferencesUtils.putInt(getActivity(), "unread_message", unReadMessage);
        if (unReadMessage != 0) {
            PreferencesUtils.putInt(getActivity(), "unread_message", unReadMessage);
            mTvMessageNumber.setVisibility(View.VISIBLE);
        } else {
            mTvMessageNumber.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshChatRoom() {

    }

    /**
     * Tries the stored registration id first, then the one from the JPush SDK. If both are empty,
     * it only initializes JPush. The RefreshJpushRegistrationId broadcast calls this again through
     * handleMessageRefreshHome.
     */
    private void initDeviceInfo(Context context) {
        String _regId = PreferencesUtils.getString(context, "jpush_reg_id");
        if (TextUtils.isEmpty(_regId)) {
            _regId = JPushInterface.getRegistrationID(this);
        }
        if (TextUtils.isEmpty(_regId)) {
            JPushInterface.init(getApplicationContext());
        } else {
            DeviceInitUtils.requestDeviceInit(getActivity(), _regId, new CallbackDefault(SIGNAL_INIT_DEVICE_INFO, mHandler));
        }
    }

    /**
     * The null checks register each receiver at most once. onDestroy unregisters them and resets
     * the fields.
     */
    private void registerBroadcast() {
        if (mRefreshHomeReceiver == null) {
            mRefreshHomeReceiver = new RefreshHomeReceiver(SIGNAL_REFRESH_HOME, mHandler);
            IntentFilter _intentFilter = new IntentFilter();
            _intentFilter.addAction("com.brateren.pongladder.receiver.RefreshHomeReceiver.RefreshChat");
            _intentFilter.addAction("com.brateren.pongladder.receiver.RefreshHomeReceiver.RefreshMessage");
            _intentFilter.addAction("com.brateren.pongladder.receiver.RefreshHomeReceiver.RefreshJpushRegistrationId");
            registerReceiver(mRefreshHomeReceiver, _intentFilter);
        }
        if (wePlayReceiver == null) {
            wePlayReceiver = new WePlayReceiver(SIGNAL_RECEIVE_UNREADCOUNT_CHANGE, mHandler);
            IntentFilter _filter = new IntentFilter();
            _filter.addAction("com.brateren.pongladder.receiver.WePlayReceiver.Rong.Receive.UnreadCount.Change");
            registerReceiver(wePlayReceiver, _filter);
        }
    }

    private void handleMessageRefreshHome(Intent intent) {
        if ("com.brateren.pongladder.receiver.RefreshHomeReceiver.RefreshMessage".equals(intent.getAction())) {
            refreshMessage();
        } else if ("com.brateren.pongladder.receiver.RefreshHomeReceiver.RefreshChat".equals(intent.getAction())) {
        } else if ("com.brateren.pongladder.receiver.RefreshHomeReceiver.RefreshJpushRegistrationId".equals(intent.getAction())) {
            initDeviceInfo(this);
        }
    }

    /**
     * On the message page, asks the fragment for a fresh count, creating it with the listener if
     * needed. On any other page, shows the stored count, hiding the badge when it is 0 or less.
     */
    private void refreshMessage() {
        if (mViewPager.getCurrentItem() != 3) {
            int _count = PreferencesUtils.getInt(getActivity(), "unread_message", 0);
            if (_count > 0) {
                mTvMessageNumber.setVisibility(View.VISIBLE);
                mTvMessageNumber.setText(String.valueOf(_count));
            } else {
                mTvMessageNumber.setVisibility(View.GONE);
            }
        } else {
            if (mMessageFragment == null) {
                mMessageFragment = new TabMessagesFragment();
                mMessageFragment.setMRefreshHomeListener(this);
            }
            mMessageFragment.getNewMessageNumber();
        }
    }

    /**
     * Reloads the token from preferences if it is still null. A "rong" scheme URI with push=true
     * always reconnects. Any other "rong" URI enters the chat room with a slide animation when a
     * client exists, or connects otherwise. Without such a URI, it connects only when the status
     * is DISCONNECTED.
     */
    private void isReconnectRongCloud(Intent _intent) {
        if (mRongCloudToken == null) {
            mRongCloudToken = PreferencesUtils.getString(getActivity(), "rong_cloud_token");
        }
        if (_intent != null && _intent.getData() != null
                && _intent.getData().getScheme().equals("rong")) {
            if (_intent.getData().getQueryParameter("push") != null
                    && _intent.getData().getQueryParameter("push").equals("true")) {
                WeplayContext.getInstance().connectToRongCloud(getApplicationContext(),
                        mRongCloudToken,
                        new DefaultConnectCallback(SIGNAL_CONNECT_RONG_CLOUD, mHandler));
            }
            //进入聊天室
            else if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
                mChatRoomFragment.enterFragment();
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            } else {
                WeplayContext.getInstance().connectToRongCloud(getApplicationContext(),
                        mRongCloudToken,
                        new DefaultConnectCallback(SIGNAL_CONNECT_RONG_CLOUD, mHandler));
            }
        } else if (RongIM.getInstance().getRongIMClient().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED) {
            WeplayContext.getInstance().connectToRongCloud(getApplicationContext(),
                    mRongCloudToken,
                    new DefaultConnectCallback(SIGNAL_CONNECT_RONG_CLOUD, mHandler));
        }
    }

    /**
     * Only a successful connection enters the chat room. Other values are ignored.
     */
    private void handleConnectRongCloud(int status) {
        switch (status) {
            case DefaultConnectCallback.ConnectStatus.CONNECT_SUCCESS:
                mChatRoomFragment.enterFragment();
                break;
        }
    }

    /**
     * The new token is saved before connecting, so later reconnects read it from preferences.
     * Malformed JSON is only logged and no connection is made.
     */
    private void handleUpdateRongCloudToken(String message, int code) {
        if (HttpUtils.isSuccued(code)) {
            try {
                String _rongToken = new JSONObject(message).getString("rong_token");
                PreferencesUtils.putString(this, "rong_cloud_token", _rongToken);
                WeplayContext.getInstance().connectToRongCloud(this,
                        _rongToken,
                        new DefaultConnectCallback(SIGNAL_CONNECT_RONG_CLOUD, mHandler));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            toastErrFromServer(message);
        }
    }

    /**
     * Badge rule: 0 or less hides it, 1 to 99 shows digits (99 shows "99"), and 100 or more shows
     * the no_read_message string.
     */
    private void onMessageIncreased(int count) {
        if (count <= 0) {
            mUnreadNumView.setVisibility(View.GONE);
        } else if (count > 0 && count < 100) {
            mUnreadNumView.setVisibility(View.VISIBLE);
            mUnreadNumView.setText(count + "");
        } else {
            mUnreadNumView.setVisibility(View.VISIBLE);
            mUnreadNumView.setText(R.string.no_read_message);
        }

    }

    /**
     * Each fragment is kept in an activity field and created on first request. getCount must stay
     * 5 to match the buttons. The message fragment gets its listener here and also in
     * refreshMessage, whichever creates it first.
     */
    private class FragmentPagerAdapters extends FragmentPagerAdapter {


        public FragmentPagerAdapters(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment _fragment = null;
            switch (position) {
                case 0:
                    if (mWePlayFragment == null) {
                        mWePlayFragment = new TabHomeFragment();
                    }
                    _fragment = mWePlayFragment;
                    break;
                case 1:
                    if (mFriendCircleFragment == null) {
                        mFriendCircleFragment = new TabContactsFragment();
                    }
                    _fragment = mFriendCircleFragment;
                    break;
                case 2:
                    if (mChatRoomFragment == null) {
                        mChatRoomFragment = new TabChatRoomFragment();
                        _fragment = mChatRoomFragment;
                    } else {
                        _fragment = mChatRoomFragment;
                    }
                    break;
                case 3:
                    if (mMessageFragment == null) {
                        mMessageFragment = new TabMessagesFragment();
                        mMessageFragment.setMRefreshHomeListener(HomeActivity.this);
                    }
                    _fragment = mMessageFragment;
                    break;
                case 4:
                    if (mMyselfFragment == null) {
                        mMyselfFragment = new TabMyProfileFragment();
                    }
                    _fragment = mMyselfFragment;
                    break;
            }
            return _fragment;
        }

        @Override
        public int getCount() {
            return 5;
        }
    }
}
