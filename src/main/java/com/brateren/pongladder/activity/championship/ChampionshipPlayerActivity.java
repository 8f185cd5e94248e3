/*
 * Shows the players of one championship, fetched from the server with the stored auth token and
 * the championship id from the launching intent. The network callback delivers the reply to
 * mHandler, and handleMessage clears both lists and posts a PlayerRunnable. That runnable parses
 * the JSON into a normal-or-seeded list and a candidate list, then sends SIGNAL_REFRESH_ADAPTER,
 * which builds the adapter on first use and only notifies it afterwards. When the intent grants
 * authority, a title button toggles delete mode in the adapter, and destroying the activity sends
 * a refresh broadcast. Tapping a row opens one of two profile screens, depending on whether the
 * row is the current user.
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
import com.brateren.pongladder.adapter.championship.ChampionshipDetailPlayerAdapter;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.ProgressDialogCallback;
import com.brateren.pongladder.listener.RefreshDataListener;
import com.brateren.pongladder.model.PlayerType;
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

/** If authorized, after pressing edit, you can delete player. */
public class ChampionshipPlayerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ProgressDialogCallback {

    /**
     * Message codes on mHandler: the first tags the players response passed to CallbackDefault,
     * and the second is sent by PlayerRunnable once parsing finishes.
     */
    private static final int CHAMPIONSHIP_PLAYERS = 0;
    private static final int SIGNAL_REFRESH_ADAPTER = 1;

    /**
     * Receives the network callback messages and also runs the posted PlayerRunnable, so parsing
     * and adapter updates go through the same message queue in order.
     */
    private final BaseHandler<ChampionshipPlayerActivity> mHandler = new BaseHandler<>(this);

    private ImageView mIvBack;
    private ListView mLvFriends;
    private ChampionshipDetailPlayerAdapter mChampionshipDetailPlayerAdapter;

    private String mAuthToken;
    private String mUserId;
    private String mChampionshipId;

    private List<UserProfile> mCandidateProfileLists; // candidate state cell
    private List<UserProfile> mUserProfileLists; // normal state cell



    /**
     * Pending parse task. It is kept so a newer response or onDestroy can remove it before it
     * runs, and PlayerRunnable nulls it when it finishes.
     */
    private PlayerRunnable mPlayerRunnable;
    private boolean hasAuthrityToDelete = false;//是否有权限删除championship player
    /**
     * Delete-mode flag flipped by the title button and pushed to the adapter. It starts off, so
     * the button first reads edit.
     */
    private boolean isShowDeleteBtn = false;
    private TextView mTvRight = null;


    @Override
    public void setContent() {
        setContentView(R.layout.championship_details_player_list);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        mIvBack = (ImageView)findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);

        mLvFriends = (ListView) findViewById(R.id.lv_friend_list);

        SideBar _mSidebar = (SideBar) findViewById(R.id.sb_sidebar);
        _mSidebar.setVisibility(View.GONE);

        mTvRight = (TextView)findViewById(R.id.tv_right_title);
        mTvRight.setText(getString(R.string.edit));
    }

    @Override
    public void initData() {
        setCenterTitle(getActivity().getString(R.string.group_details_attendees));

        mUserProfileLists = new ArrayList<>();
        mCandidateProfileLists = new ArrayList<>();
        // mAuthToken signs every request, and mUserId decides which profile screen a tapped row
        // opens.
        mAuthToken = PreferencesUtils.getString(getActivity(), "auth_token");
        mUserId = PreferencesUtils.getString(getActivity(), "user_id");
        Bundle _bundle = getIntent().getExtras();
        if (_bundle != null) {
            mChampionshipId = _bundle.getString("championship_list_id");
            // getBoolean yields false when the key is absent, so without this extra the edit
            // button stays hidden and no refresh broadcast is sent on destroy.
            hasAuthrityToDelete = _bundle.getBoolean("has_authority");
        }

        if(hasAuthrityToDelete) {
            mTvRight.setVisibility(View.VISIBLE);
        } else {
            mTvRight.setVisibility(View.GONE);
        }

        // Without network no request is made and the list stays empty, and nothing is shown to the
        // user here.
        if (isNetworkAvailable()) {
            showProgressDialog();
            getChampionshipPlayerListData(mChampionshipId);
        }
    }

    private void getChampionshipPlayerListData(String mChampionshipId) {
        HashMap<String,String> _params = new HashMap<>();
        // The callback tags the reply with CHAMPIONSHIP_PLAYERS, so handleMessage routes it to
        // handlePlayerList with the body in obj and the status code in arg1.
        _params.put("championship_id",mChampionshipId);
        OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://app.example/api/v1/", "championship/players",_params), mAuthToken,new CallbackDefault(CHAMPIONSHIP_PLAYERS, mHandler));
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
                // Each tap flips the mode, so taps alternate between edit and done.
                isShowDeleteBtn = !isShowDeleteBtn;
                refreshUIByIsShowDelete();
                break;
        }
    }

    /**
     * Given to the adapter in refreshAdapter so the adapter can ask for a reload; it repeats the
     * initial load from initData, including the network check and progress dialog.
     */
    private final RefreshDataListener refreshDataListener = new RefreshDataListener() {
        @Override
        public void refreshData() {
            if (isNetworkAvailable()) {
                showProgressDialog();
                getChampionshipPlayerListData(mChampionshipId);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle _bundle = new Bundle();
        // The row's profile is read from the adapter by position, and a null item opens nothing.
        UserProfile _userProfile = (UserProfile) mChampionshipDetailPlayerAdapter.getItem(position);
        if (_userProfile != null) {
            String _userId = _userProfile.getUserId();
            String _userName = _userProfile.getNickName();
            // The comparison ignores case. The current user's own row opens
            // OtherSideProfileActivity, and every other row opens NearByPlayerDetailsActivity,
            // both with the same two extras and request code 1.
            if (_userId.equalsIgnoreCase(mUserId)) {
                _bundle.putString("user_id", _userId);
                _bundle.putString("user_nick_name", _userName);
                ActivityUtil.next(getActivity(), OtherSideProfileActivity.class, _bundle, 1);
            } else {
                _bundle.putString("user_id", _userId);
                _bundle.putString("user_nick_name", _userName);
                ActivityUtil.next(getActivity(), NearByPlayerDetailsActivity.class, _bundle, 1);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case CHAMPIONSHIP_PLAYERS:
                // The dialog is dismissed for success and failure alike, before any parsing
                // starts.
                dismissProgressDialog();
                handlePlayerList((String) msg.obj,msg.arg1);
                break;
            case SIGNAL_REFRESH_ADAPTER:
                refreshAdapter();
                break;
        }

    }

    /**
     * Both lists are emptied and the adapter notified, so a reload never appends to old rows. On a
     * success code, parsing is deferred to a fresh PlayerRunnable that replaces any still-pending
     * one, so only the latest response is parsed. Otherwise the response body is shown as a toast.
     */
    private void handlePlayerList(String message, int code) {
        if(mUserProfileLists == null) {
            mUserProfileLists = new ArrayList<>();
        } else {
            mUserProfileLists.clear();
        }

        if(mCandidateProfileLists == null) {
            mCandidateProfileLists = new ArrayList<>();
        } else {
            mCandidateProfileLists.clear();
        }

        if(mChampionshipDetailPlayerAdapter != null) {
            mChampionshipDetailPlayerAdapter.notifyDataSetChanged();
        }

        if(HttpUtils.isSuccued(code)) {
            if(mPlayerRunnable != null) {
                mHandler.removeCallbacks(mPlayerRunnable);
            }

            mPlayerRunnable = new PlayerRunnable(message);
            mHandler.post(mPlayerRunnable);
        } else {
            ToastRemind.toast(getActivity(), message);
        }

    }

    /**
     * The adapter, if it exists, is updated first; then the title shows done while delete mode is
     * on and edit otherwise.
     */
    private void refreshUIByIsShowDelete() {
        if(mChampionshipDetailPlayerAdapter != null) {
            mChampionshipDetailPlayerAdapter.refreshUIByIsShowDeleteBtn(isShowDeleteBtn);
        }

        if (isShowDeleteBtn) {
            mTvRight.setText(getString(R.string.done_label));
        } else {
            mTvRight.setText(getString(R.string.edit));
        }
    }

    /**
     * ProgressDialogCallback hooks, registered on the adapter so it can show and hide this
     * activity's progress dialog.
     */
    @Override
    public void showDialog() {
        showProgressDialog();
    }

    @Override
    public void dismissDialog() {
        dismissProgressDialog();
    }


    /**
     * Parses one players response on the handler's thread, after the handleMessage call that
     * posted it has returned.
     */
    private class PlayerRunnable implements Runnable {
        private String message = null;

        public PlayerRunnable(String message) {
            super();
            this.message = message;
        }

        public void run() {
            try {
                // Each data entry must hold a user_profile object and an integer type. A missing
                // key throws JSONException, which ends parsing at that entry, and the refresh
                // message is then not sent.
                JSONArray _jsonArrayData = new JSONObject(message).getJSONArray("data");
                JSONObject _jsonObjectUserProfileList;
                for (int i = 0; i < _jsonArrayData.length(); i++) {
                    _jsonObjectUserProfileList = _jsonArrayData.getJSONObject(i);
                    UserProfile _userProfile = new UserProfile();
                    JSONObject _jsonObjectUserProfile = _jsonObjectUserProfileList.getJSONObject("user_profile");
                    _userProfile.setUserId(_jsonObjectUserProfile.getString("user"));
                    _userProfile.setAvatar(_jsonObjectUserProfile.getString("avatar"));
                    _userProfile.setNickName(_jsonObjectUserProfile.getString("nick_name"));
                    PlayerType _type = PlayerType.getPlayerTypeByValue(_jsonObjectUserProfileList.getInt("type"));

                    // Normal and seeded players share the main list, and candidates go to the
                    // other list; any other type is added to neither.
                    switch (_type) {
                        case PLAYER_TYPES_NORMAL :
                        case PLAYER_TYPES_SEEDED :
                            mUserProfileLists.add(_userProfile);
                            break;
                        case PLAYER_TYPES_CANDIDATE:
                            mCandidateProfileLists.add(_userProfile);
                            break;

                    }
                }
                // Adapter work is sent as a separate SIGNAL_REFRESH_ADAPTER message rather than
                // done inside the runnable.
                Message _message = mHandler.obtainMessage();
                _message.what = SIGNAL_REFRESH_ADAPTER;
                mHandler.sendMessage(_message);
                mHandler.removeCallbacks(this);
                // Clearing the reference tells onDestroy and later responses that no parse is
                // pending.
                mPlayerRunnable = null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the adapter on the first completed load and wires in the dialog callback and the
     * reload listener. Later loads only notify it, because it was given the same list instances
     * that handlePlayerList clears and refills.
     */
    private void refreshAdapter() {
        if (mChampionshipDetailPlayerAdapter == null) {
            mChampionshipDetailPlayerAdapter = new ChampionshipDetailPlayerAdapter(this, mUserProfileLists, mCandidateProfileLists, mChampionshipId);
            mChampionshipDetailPlayerAdapter.setProgressDialogCallback(this);
            mChampionshipDetailPlayerAdapter.setRefreshDataListener(refreshDataListener);
            mLvFriends.setAdapter(mChampionshipDetailPlayerAdapter);
        } else {
            mChampionshipDetailPlayerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops a parse task that has not run yet, so it cannot fill the lists or message the
        // handler after destruction.
        if(mPlayerRunnable != null) {
            mHandler.removeCallbacks(mPlayerRunnable);
            mPlayerRunnable = null;
        }

        // Only viewers with delete authority send the refresh broadcast.
        if(hasAuthrityToDelete) {
            notifyUpdateUi();
        }
    }

    private void notifyUpdateUi() {
        // Sends an implicit broadcast with this action and refreshType set to refreshUI, for any
        // receiver registered for it.
        Intent _intent = new Intent("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
        _intent.putExtra("refreshType","refreshUI");
        getActivity().sendBroadcast(_intent);
    }
}
