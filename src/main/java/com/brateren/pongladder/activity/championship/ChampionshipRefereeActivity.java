/*
 * Loads a championship's referee list from the server and shows it in a list, with the organizer
 * placed first. initData reads the login data and the intent extras, then requests the list; the
 * reply reaches handleMessage, which empties the list and posts a RefereeRunnable. That runnable
 * parses the JSON into mUserProfileLists and sends SIGNAL_REFRESH_ADAPTER, so the adapter is
 * created on the first load and only notified afterwards. When the caller grants authority, a
 * title-bar button toggles the adapter's delete buttons, and closing the screen sends a refresh
 * broadcast. Tapping a row opens a profile screen for that user.
 */
package com.brateren.pongladder.activity.championship;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.OtherSideProfileActivity;
import com.brateren.pongladder.activity.player.NearByPlayerDetailsActivity;
import com.brateren.pongladder.adapter.championship.ChampionshipDetailRefereeAdapter;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.ProgressDialogCallback;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.brateren.pongladder.view.SideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChampionshipRefereeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ProgressDialogCallback {

    /**
     * Message codes: CHAMPIONSHIP_REFEREES tags the network reply, and SIGNAL_REFRESH_ADAPTER is
     * sent by RefereeRunnable once parsing has finished.
     */
    private static final int CHAMPIONSHIP_REFEREES = 0;
    private static final int SIGNAL_REFRESH_ADAPTER = 1;

    private ImageView mIvBack;

    private ListView mLvFriends;

    /**
     * The adapter is built with this same list object, so after the adapter exists the list must
     * be changed in place (clear and add) rather than replaced, or the ListView would keep showing
     * the old object.
     */
    private List<UserProfile> mUserProfileLists;

    private String mUserId;

    private String mChampionshipId;

    private final BaseHandler<ChampionshipRefereeActivity> mHandler = new BaseHandler<>(this);

    private String mAuthToken;

    private RefereeRunnable mRefereeRunnable;

    /**
     * Comes from the "has_authority" extra; it decides whether the edit button is shown and
     * whether onDestroy broadcasts a refresh.
     */
    private boolean hasAuthrityToDelete = false;
    /**
     * Flipped by the edit button and pushed to the adapter, which shows or hides its delete
     * buttons.
     */
    private boolean isShowDeleteBtn = false;

    private TextView mTvRight = null;

    private ChampionshipDetailRefereeAdapter mChampionshipDetailPlayerOrRefereeAdapter;

    /**
     * Any referee whose id equals this value is inserted at index 0 while parsing, so the
     * organizer is always the first row.
     */
    private String mCreatorUserId = null;

    @Override
    public void setContent() {
        setContentView(R.layout.championship_details_player_list);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mLvFriends = (ListView) findViewById(R.id.lv_friend_list);
        SideBar mSBSideBar = (SideBar) findViewById(R.id.sb_sidebar);
        mSBSideBar.setVisibility(View.GONE);

        mTvRight = (TextView) findViewById(R.id.tv_right_title);
        mTvRight.setText(getString(R.string.edit));

    }

    @Override
    public void initData() {
        setCenterTitle(getActivity().getString(R.string.tg_detail_umpires));
        mUserProfileLists = new ArrayList<>();
        mAuthToken = PreferencesUtils.getString(getActivity(), "auth_token");
        mUserId = PreferencesUtils.getString(getActivity(), "user_id");
        Bundle _bundle = getIntent().getExtras();
        if (_bundle != null) {
            mChampionshipId = _bundle.getString("championship_list_id");
            hasAuthrityToDelete = _bundle.getBoolean("has_authority");
            mCreatorUserId = _bundle.getString("organizer_userId");//获取创建者id

        }
        // Without authority the edit button stays gone, so delete mode can never be switched on.
        mTvRight.setVisibility(hasAuthrityToDelete ? View.VISIBLE : View.GONE);

        // When offline no request is made, the list stays empty and no adapter is ever created.
        if (isNetworkAvailable()) {
            showProgressDialog();
            getRefereeListData(mChampionshipId);
        }

    }

    /**
     * Sends a GET request with championship_id as a query parameter plus the auth token;
     * CallbackDefault delivers the reply to handleMessage under CHAMPIONSHIP_REFEREES, with the
     * body in obj and the status code in arg1.
     */
    private void getRefereeListData(String mChampionshipId) {
        HashMap<String, String> _params = new HashMap<>();
        _params.put("championship_id", mChampionshipId);
        OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://app.example/api/v1/",
                "championship/referees", _params),
                mAuthToken, new CallbackDefault(CHAMPIONSHIP_REFEREES, mHandler));
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mLvFriends.setOnItemClickListener(this);

        mTvRight.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ActivityUtil.goBack(this);
                break;
            case R.id.tv_right_title:
                // Each tap flips the mode, then refreshUIByIsShowDelete passes it to the adapter
                // and switches the label between edit and done.
                isShowDeleteBtn = !isShowDeleteBtn;
                refreshUIByIsShowDelete();
                break;
            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle _bundle = new Bundle();
        // The position indexes mUserProfileLists directly, which matches the rows because the
        // adapter shares this list, organizer first.
        UserProfile _userProfile = mUserProfileLists.get(position);
        String _userId = _userProfile.getUserId();
        String _userName = _userProfile.getNickName();

        // The comparison with the logged-in user id ignores case. A match opens
        // OtherSideProfileActivity and any other user opens NearByPlayerDetailsActivity, both with
        // the same extras and request code 1.
        if (_userId.equalsIgnoreCase(mUserId)) {
            _bundle.putString("user_id", _userId);
            _bundle.putString("user_nick_name", _userName);
            ActivityUtil.next(getActivity(), OtherSideProfileActivity.class,
                    _bundle, 1);
        } else {
            _bundle.putString("user_id", _userId);
            _bundle.putString("user_nick_name", _userName);
            ActivityUtil.next(getActivity(), NearByPlayerDetailsActivity.class,
                    _bundle, 1);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case CHAMPIONSHIP_REFEREES:
                // The progress dialog is closed before the result is checked, so it goes away on
                // failure too.
                dismissProgressDialog();
                handleRefereeList((String) msg.obj, msg.arg1);
                break;
            case SIGNAL_REFRESH_ADAPTER:
                refreshAdapter();
                break;

        }
    }

    private void handleRefereeList(String message, int code) {
        // The list is emptied in place so the adapter, which holds the same object, sees the
        // change.
        if (mUserProfileLists == null) {
            mUserProfileLists = new ArrayList<>();
        } else {
            mUserProfileLists.clear();
        }

        // Notifying right after clearing stops the ListView from drawing rows that no longer exist
        // while the runnable waits in the queue.
        if (mChampionshipDetailPlayerOrRefereeAdapter != null) {
            mChampionshipDetailPlayerOrRefereeAdapter.notifyDataSetChanged();
        }

        if (HttpUtils.isSuccued(code)) {
            // A parse still pending from an earlier reply is removed first, so two replies can't
            // both append to the list.
            if (mRefereeRunnable != null) {
                mHandler.removeCallbacks(mRefereeRunnable);
            }
            mRefereeRunnable = new RefereeRunnable(message);
            // Parsing runs later from the handler queue, not inside this message.
            mHandler.post(mRefereeRunnable);
        } else {
            // On failure the reply body is shown as a toast, and the list stays empty.
            ToastRemind.toast(getActivity(), message);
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

    private void refreshUIByIsShowDelete() {

        // If the list has not loaded yet there is no adapter, so only the title label changes.
        if (mChampionshipDetailPlayerOrRefereeAdapter != null) {
            mChampionshipDetailPlayerOrRefereeAdapter.refreshUIByIsShowDeleteBtn(isShowDeleteBtn);
        }

        if (isShowDeleteBtn) {
            mTvRight.setText(getString(R.string.done_label));
        } else {
            mTvRight.setText(getString(R.string.edit));

        }
    }

    private void refreshAdapter() {

        // The first call builds the adapter with the shared list, the championship id and the
        // creator id, and registers this activity for its progress dialogs. Later calls only
        // notify it.
        if (mChampionshipDetailPlayerOrRefereeAdapter == null) {
            mChampionshipDetailPlayerOrRefereeAdapter = new ChampionshipDetailRefereeAdapter(getActivity(), mUserProfileLists, mChampionshipId, mCreatorUserId);
            mChampionshipDetailPlayerOrRefereeAdapter.setProgressDialogCallback(this);//回调
            mLvFriends.setAdapter(mChampionshipDetailPlayerOrRefereeAdapter);
        } else {

            mChampionshipDetailPlayerOrRefereeAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a parse that has not run yet so it can't touch the list after the screen is
        // gone.
        if (mRefereeRunnable != null) {
            mHandler.removeCallbacks(mRefereeRunnable);
            mRefereeRunnable = null;
        }
        // The broadcast is sent only when this user could delete referees, so other screens
        // holding this action can reload.
        if (hasAuthrityToDelete) {
            notifyUpdateUi();
        }
    }

    private void notifyUpdateUi() {
        Intent _intent = new Intent("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
        _intent.putExtra("refreshType", "refreshUI");
        getActivity().sendBroadcast(_intent);

    }


    /**
     * Parses one reply body into UserProfile objects and appends them to the shared list.
     */
    private class RefereeRunnable implements Runnable {

        private String message = null;

        public RefereeRunnable(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            try {
                // Expects a top-level object with a "data" array, where each entry holds a
                // "user_profile" object with "user", "avatar" and "nick_name". A missing key
                // throws JSONException: entries already added stay in the list, and no refresh
                // message is sent.
                JSONArray _jsonArrayData = new JSONObject(message).getJSONArray("data");
                for (int i = 0; i < _jsonArrayData.length(); i++) {
                    JSONObject _jsonObjectUserProfileList = _jsonArrayData.getJSONObject(i);
                    final UserProfile _userProfile = new UserProfile();
                    JSONObject _jsonObjectUserProfile = _jsonObjectUserProfileList.getJSONObject("user_profile");
                    _userProfile.setUserId(_jsonObjectUserProfile.getString("user"));
                    _userProfile.setAvatar(_jsonObjectUserProfile.getString("avatar"));
                    _userProfile.setNickName(_jsonObjectUserProfile.getString("nick_name"));
                    // Example: if the data order is A, B, C and B is the creator, then A gives
                    // [A], B is inserted at 0 to give [B, A], and C gives [B, A, C].
                    if (_userProfile.getUserId().equals(mCreatorUserId)) {
                        mUserProfileLists.add(0, _userProfile);//保证 创建者 也就是组织者 在第一位显示
                    } else {
                        mUserProfileLists.add(_userProfile);
                    }

                }


                // The adapter is refreshed through a second message rather than a direct call, and
                // refreshAdapter runs from handleMessage.
                Message _message = mHandler.obtainMessage();
                _message.what = SIGNAL_REFRESH_ADAPTER;
                mHandler.sendMessage(_message);
                mHandler.removeCallbacks(this);
                // The field is cleared so onDestroy and later replies don't try to remove a
                // runnable that has already finished.
                mRefereeRunnable = null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
