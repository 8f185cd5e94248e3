/*
 * Lets a user choose friends and invite them as players of a championship. initData requests the
 * friend list for the championship, and the reply comes back on mHandler. FriendOrRefereeRunnable
 * parses the reply into mFriendOrRefereeLists and signals SIGNAL_REFRESH_ADAPTER, and
 * refreshAdapter then sorts the list and binds it to a multiple-choice ListView. Row taps and
 * checked changes update mChooseUserIds. Done posts those ids when there is at least one and no
 * more than mCount, and a successful invitation sends a refresh broadcast and closes the screen.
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
import com.brateren.pongladder.adapter.FriendChampionshipListAdapter;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.comparator.FriendOrRefereePinYinComparator;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.CheckedChangeCallback;
import com.brateren.pongladder.model.FriendOrReferee;
import com.brateren.pongladder.receiver.WePlayReceiver;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.StringUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.brateren.pongladder.view.CommonOperDialog;
import com.brateren.pongladder.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendChampionshipActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, CheckedChangeCallback {

    /**
     * Message what codes. Each request's CallbackDefault and the parse step use one, and
     * handleMessage routes on it.
     */
    private static final int SIGNAL_REFRESH_ADAPTER = 1;
    private static final int CHAMPIONSHIP_INVITATION_FRIENDS = 0;
    private static final int SIGNAL_AS_PLAYER = 2;

    private ImageView mIvBack = null;
    private TextView mTvDone = null;
    private ListView mLvFriends = null;

    private TextView mTvSidebarDialog = null;

    private SideBar mSbSidebar = null;

    private FriendChampionshipListAdapter mFriendChampionshipListAdapter = null;
    private WePlayReceiver wePlayReceiver;

    private String mAuthToken = null;
    private String mChampionshipId = null;
    /**
     * One reusable dialog for both selection errors; its text is set before each show.
     */
    private CommonOperDialog commonOperDialog;

    private List<FriendOrReferee> mFriendOrRefereeLists = null;
    /**
     * User ids of checked friends who are not yet players; these are sent on Done.
     */
    private List<String> mChooseUserIds = null;

    /**
     * The pending parse task, kept so that a newer reply or onDestroy can remove it from mHandler
     * before it runs.
     */
    private FriendOrRefereeRunnable mFriendOrRefereeRunnable = null;

    private final BaseHandler<InviteFriendChampionshipActivity> mHandler = new BaseHandler<>(this);

    /**
     * The most friends that may be invited at once, read from the "count" extra. It is 0 when the
     * extra is absent, which makes any selection too many.
     */
    private int mCount = 0;

    private FriendOrRefereePinYinComparator pinYinComparator = null;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_invitation_friends);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        this.setCenterTitle(getString(R.string.text_challenge_friends));
        mIvBack = (ImageView) this.findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mTvDone = (TextView) this.findViewById(R.id.tv_right_title);
        mTvDone.setVisibility(View.VISIBLE);
        mTvDone.setText(getString(R.string.done_label));

        mLvFriends = (ListView) this.findViewById(R.id.lv_friend_list);

        commonOperDialog = new CommonOperDialog(getActivity(), R.style.background);
        commonOperDialog.setShowText(getString(R.string.no_person_choise));
        commonOperDialog.setOperatorText(getString(R.string.ok));
        commonOperDialog.setOperatorListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonOperDialog.dismiss();
            }
        });

        mTvSidebarDialog = (TextView) findViewById(R.id.tv_dialog_sidebar);
        mSbSidebar = (SideBar) findViewById(R.id.sb_sidebar);
        mSbSidebar.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        final Bundle _bundle = this.getIntent().getExtras();
        if (_bundle != null) {
            mChampionshipId = _bundle.getString("championship_list_id");
            mCount = _bundle.getInt("count");
        }
        mAuthToken = PreferencesUtils.getString(getActivity(), "auth_token");
        mFriendOrRefereeLists = new ArrayList<>();
        mChooseUserIds = new ArrayList<>();

        pinYinComparator = new FriendOrRefereePinYinComparator();

        // Without a network no request is made, but refreshAdapter below still binds the empty
        // list so the ListView has an adapter.
        if (isNetworkAvailable()) {
            showProgressDialog();
            requestInvitationFriendsList(mAuthToken, mChampionshipId, false, true);
        }
        refreshAdapter();
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mTvDone.setOnClickListener(this);
        mLvFriends.setOnItemClickListener(this);

        mSbSidebar.setTextView(mTvSidebarDialog);
        mSbSidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // Jumps to the first row for the touched letter. A result of -1 means no row has
                // that letter, and the list does not move.
                int _position = mFriendChampionshipListAdapter.getPositionForSection(letter.charAt(0));
                if(_position != -1){
                    mLvFriends.setSelection(_position);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.tv_right_title:
            // Done needs at least one and at most mCount chosen ids. For example, with mCount 3,
            // four picks show the "more" dialog, while one to three picks send the invitation.
            if(mChooseUserIds.size()<=0){
                    commonOperDialog.setShowText(getString(R.string.no_person_choise));
                    commonOperDialog.show();
                }else if(mChooseUserIds.size()>mCount){
                    commonOperDialog.setShowText(getString(R.string.more_person_choise));
                    commonOperDialog.show();
                }else{
                    if (isNetworkAvailable()) {
                        showProgressDialog();
                        invitationFriends();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void invitationFriends() {
        // The body comes from StringUtils.getUploadChampionship with the championship id and the
        // chosen user ids; the reply arrives as SIGNAL_AS_PLAYER.
        OkHttpUtil.postJsonWithToken(mAuthToken, "https://api.tabletennis.example/api/v1/invitation/event/championship/player",
                StringUtils.getUploadChampionship(mChampionshipId, mChooseUserIds),
                new CallbackDefault(SIGNAL_AS_PLAYER, mHandler));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // A row tap goes through the same path as a checked change reported by the adapter.
        checkedStateChanged(position);
    }

    /**
     * Asks for this championship's friend list with organizer=false and player=true as text query
     * parameters; the reply arrives as CHAMPIONSHIP_INVITATION_FRIENDS. The parameters shadow the
     * fields of the same names.
     */
    private void requestInvitationFriendsList(String mAuthToken, String mChampionshipId, boolean isOrganizer, boolean isPlayer) {
        final HashMap<String, String> _params = new HashMap<>();
        _params.put("championship_id", mChampionshipId);
        _params.put("organizer", String.valueOf(isOrganizer));
        _params.put("player", String.valueOf(isPlayer));
        OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://api.tabletennis.example/api/v1/", "championship/invitation_friends",_params),
                mAuthToken, new CallbackDefault(CHAMPIONSHIP_INVITATION_FRIENDS, mHandler));
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case CHAMPIONSHIP_INVITATION_FRIENDS:
                dismissProgressDialog();
                handleInvitationFriendsList((String)msg.obj, msg.arg1);
                break;
            case SIGNAL_REFRESH_ADAPTER:
                refreshAdapter();
                break;
            case SIGNAL_AS_PLAYER:
                dismissProgressDialog();
                handleAsPlayer((String)msg.obj, msg.arg1);
                break;
            default:
                break;
        }

    }


    /**
     * The old list is cleared first, even when the reply is a failure. On success any parse still
     * pending is removed before a new one is posted, so only the latest reply is parsed.
     */
    private void handleInvitationFriendsList(final String message, final int code) {
        if (mFriendOrRefereeLists == null) {
            mFriendOrRefereeLists = new ArrayList<>();
        } else {
            mFriendOrRefereeLists.clear();
        }

        if (HttpUtils.isSuccued(code)) {
            if (mFriendOrRefereeRunnable != null) {
                mHandler.removeCallbacks(mFriendOrRefereeRunnable);
            }

            mFriendOrRefereeRunnable = new FriendOrRefereeRunnable(message);
            mHandler.post(mFriendOrRefereeRunnable);
        } else {
            ToastRemind.toast(getActivity(), message);
        }
    }

    /**
     * Parses the "data" array into one FriendOrReferee per entry. Every field is required. A
     * missing one throws, parsing stops with the entries added so far, and those are refreshed.
     */
    private class FriendOrRefereeRunnable implements Runnable {

        private String message = null;

        public FriendOrRefereeRunnable(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            JSONArray _jsonArrayData;
            JSONObject _jsonObjectInviteFriends;
            try {
                _jsonArrayData = new JSONObject(message).getJSONArray("data");

                for(int i = 0; i < _jsonArrayData.length(); i++) {
                    _jsonObjectInviteFriends = _jsonArrayData.getJSONObject(i);
                    FriendOrReferee _friendOrReferee = new FriendOrReferee();
                    _friendOrReferee.setChampionshipOrganizer(_jsonObjectInviteFriends.getString("championship_organizer"));
                    _friendOrReferee.setChampionshipPlayer(_jsonObjectInviteFriends.getString("championship_player"));
                    _friendOrReferee.setNickName(_jsonObjectInviteFriends.getString("nick_name"));
                    // The sort letter is derived from the nickname, so setNickName must run first.
                    _friendOrReferee.setSortLetters(StringUtils.getSortLetter(_friendOrReferee.getNickName()));
                    _friendOrReferee.setAvatar(_jsonObjectInviteFriends.getString("avatar"));
                    _friendOrReferee.setUser(_jsonObjectInviteFriends.getString("user"));
                    mFriendOrRefereeLists.add(_friendOrReferee);
                }
                // The refresh is sent as a message rather than called directly, so the sort and
                // the adapter update run through handleMessage.
                final Message _message = mHandler.obtainMessage();
                _message.what = SIGNAL_REFRESH_ADAPTER;
                mHandler.sendMessage(_message);

                // The task clears its own reference so that onDestroy and the next reply see
                // nothing pending.
                mHandler.removeCallbacks(this);
                mFriendOrRefereeRunnable = null;
            } catch (JSONException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(SIGNAL_REFRESH_ADAPTER);
            }
        }

    }

    private void refreshAdapter() {
        // Sorts in place before binding, so the positions later passed to checkedStateChanged
        // index the sorted list.
        Collections.sort(mFriendOrRefereeLists,pinYinComparator);

        if (mFriendChampionshipListAdapter == null) {
            mFriendChampionshipListAdapter = new FriendChampionshipListAdapter(getActivity(), mFriendOrRefereeLists);
            mFriendChampionshipListAdapter.setListView(mLvFriends);
            // Multiple choice mode lets isItemChecked report each row's state in
            // checkedStateChanged. The adapter is built once; later calls only notify it.
            mLvFriends.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            mFriendChampionshipListAdapter.setCheckedChangeCallback(this);
            mLvFriends.setAdapter(mFriendChampionshipListAdapter);
        } else {
            mFriendChampionshipListAdapter.notifyDataSetChanged();
        }
    }

    private void handleAsPlayer(String message, int code) {
        if (HttpUtils.isSuccued(code)) {
            finishInvitation();
        } else {
            ToastRemind.toast(getActivity(), message);
        }
    }

    private void finishInvitation() {
        // The broadcast carries refreshType "refreshUI" for its receiver, and then the screen
        // closes.
        final Intent _intent = new Intent("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
        _intent.putExtra("refreshType", "refreshUI");
        getActivity().sendBroadcast(_intent);
        ActivityUtil.goBack(this);
    }

    @Override
    public void checkedStateChanged(int position) {
        FriendOrReferee _friendOrReferee = mFriendOrRefereeLists.get(position);
        String _isPlayer = _friendOrReferee.getChampionshipPlayer();

        // Only friends who are not yet players of the championship can be invited
        if (mLvFriends.isItemChecked(position)) {
            // The text "null", compared ignoring case, marks a friend who is not yet a player.
            // Other friends can be checked but are never added. Unchecking removes the id, which
            // does nothing if it was never added.
            if(_isPlayer.equalsIgnoreCase("null")){
                mChooseUserIds.add(_friendOrReferee.getUser());
            }
        } else {
            mChooseUserIds.remove(_friendOrReferee.getUser());
        }

        mFriendChampionshipListAdapter.updateView(position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (wePlayReceiver != null) {
            unregisterReceiver(wePlayReceiver);
            wePlayReceiver = null;
        }

        // A parse still queued on mHandler is removed so that it does not run after the screen is
        // destroyed.
        if (mFriendOrRefereeRunnable != null) {
            mHandler.removeCallbacks(mFriendOrRefereeRunnable);
            mFriendOrRefereeRunnable = null;
        }
    }
}
