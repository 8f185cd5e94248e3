/*
 * Shows a list of people fetched from the server for one championship, lets the user tick several
 * of them and posts their user ids as referee invitations. initData reads the saved auth token and
 * the "championship_list_id" extra, then requests the list with organizer=true and player=false.
 * Each network reply reaches mHandler as a message whose what code selects the branch in
 * handleMessage, with the body in obj and the status in arg1. The list body is parsed by
 * FriendOrRefereeRunnable, which appends to mFriendOrRefereeLists and then asks for an adapter
 * refresh. Ticks are mirrored into mChooseUserIds, which Done posts; on success the screen
 * broadcasts a refresh and closes.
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
import com.brateren.pongladder.adapter.RefereeChampionshipListAdapter;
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

/**
 * 邀请裁判
 */
public class InviteRefereeChampionshipActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CheckedChangeCallback {

    /**
     * 刷新适配器
     */
    private static final int SIGNAL_REFRESH_ADAPTER = 1;

    /**
     * Message code for the reply to the list request; it must differ from the other two codes so
     * handleMessage can tell the replies apart.
     */
    private static final int CHAMPIONSHIP_INVITATION_ORGANIZER = 0;

    /**
     * 邀请裁判返回信息
     */
    private static final int SIGNAL_AS_REFEREE = 2;

    /**
     * Receives the network callbacks and runs the parse runnable, so the list is filled and the
     * adapter refreshed from the same handler queue.
     */
    private final BaseHandler<InviteRefereeChampionshipActivity> mHandler = new BaseHandler<InviteRefereeChampionshipActivity>(this);

    private ImageView mIvBack;
    private TextView mTvSidebarDialog;
    private SideBar mSbSidebar;
    private ListView mLvFriends;

    private WePlayReceiver wePlayReceiver;

    private FriendOrRefereeRunnable mFriendOrRefereeRunnable;

    /**
     * The adapter is built on this very instance, so it is cleared and refilled in place;
     * replacing it with a new list would leave the adapter showing the old one.
     */
    private List<FriendOrReferee> mFriendOrRefereeLists;

    private RefereeChampionshipListAdapter mRefereeChampionshipListAdapter;
    private FriendOrRefereePinYinComparator pinYinComparator = null;

    private CommonOperDialog commonOperDialog;

    private TextView mTvDone;
    /**
     * User ids of the ticked rows whose organizer field is the literal "null"; this is the payload
     * sent by Done.
     */
    private List<String> mChooseUserIds;

    private String mAuthToken;
    private String mChampionshipId;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_invitation_friends);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        setCenterTitle(getString(R.string.invite_umpire));
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);

        mTvDone = (TextView) findViewById(R.id.tv_right_title);
        mTvDone.setVisibility(View.VISIBLE);
        mTvDone.setText(getString(R.string.done_label));

        mLvFriends = (ListView) findViewById(R.id.lv_friend_list);

        // One dialog is kept and reused as the warning when Done is pressed with nobody chosen.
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
        mAuthToken = PreferencesUtils.getString(getActivity(), "auth_token");
        mFriendOrRefereeLists = new ArrayList<FriendOrReferee>();
        mChooseUserIds = new ArrayList<String>();

        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            mChampionshipId = mBundle.getString("championship_list_id");
        }

        pinYinComparator = new FriendOrRefereePinYinComparator();

        // Without a network neither the request nor the adapter is made, so the adapter stays
        // null, which the sidebar listener checks for.
        if (isNetworkAvailable()) {
            showProgressDialog();
            requestInvitationOrganizerList(mAuthToken, mChampionshipId, true, false);
            // Binds the still-empty list straight away so the ListView has an adapter before the
            // reply; later refreshes only call notifyDataSetChanged.
            refreshAdapter();
        }
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mTvDone.setOnClickListener(this);
        mLvFriends.setOnItemClickListener(this);
        mSbSidebar.setTextView(mTvSidebarDialog);
        mSbSidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (mRefereeChampionshipListAdapter == null) {
                    return;
                }
                // The first character of the touched sidebar letter is mapped to the first row in
                // that section; -1 means no row has that letter, so the list is left where it is.
                int position = mRefereeChampionshipListAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mLvFriends.setSelection(position);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ActivityUtil.goBack(this);
                break;
            case R.id.tv_right_title:
                // With no chosen ids Done only shows the warning and sends nothing.
                if (mChooseUserIds.size() <= 0) {
                    commonOperDialog.setShowText(getString(R.string.no_person_choise));
                    commonOperDialog.show();
                } else {
                    if (isNetworkAvailable()) {
                        showProgressDialog();
                        invitationReferee();
                    }
                }
                break;
        }
    }

    /**
     * 邀请裁判
     */
    private void invitationReferee() {
        // Posts a body built from the championship id and the chosen ids; the reply is routed back
        // as SIGNAL_AS_REFEREE.
        OkHttpUtil.postJsonWithToken(mAuthToken,
                "https://sportsapp.example/api/v1/invitation/event/championship/organizer",
                StringUtils.getUploadChampionship(mChampionshipId, mChooseUserIds),
                new CallbackDefault(SIGNAL_AS_REFEREE, mHandler));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        checkedStateChanged(position);
    }

    /**
     * 获取好友或者裁判
     */
    private void requestInvitationOrganizerList(String token, String championshipId, boolean organizer, boolean player) {
        // Query built from three values, e.g. championship_id plus organizer "true" and player
        // "false", which HttpUtils.spLiteUrl joins onto the base URL and path.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("championship_id", championshipId);
        params.put("organizer", String.valueOf(organizer));
        params.put("player", String.valueOf(player));

        OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://sportsapp.example/api/v1/", "championship/invitation_friends", params), token,
                new CallbackDefault(CHAMPIONSHIP_INVITATION_ORGANIZER, mHandler));
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {

            case CHAMPIONSHIP_INVITATION_ORGANIZER:
                dismissProgressDialog();
                handleInvitationOrganizerList((String) msg.obj, msg.arg1);
                break;

            case SIGNAL_REFRESH_ADAPTER:
                refreshAdapter();
                break;

            case SIGNAL_AS_REFEREE:
                dismissProgressDialog();
                handleAsReferee((String) msg.obj, msg.arg1);
                break;
        }
    }

    /**
     * 处理可邀请的好友或者裁判列表
     */
    private void handleInvitationOrganizerList(String result, int statusCode) {
        // The old entries are dropped before the status is checked, so a failed reply also leaves
        // the list empty.
        if (mFriendOrRefereeLists == null) {
            mFriendOrRefereeLists = new ArrayList<FriendOrReferee>();
        } else {
            mFriendOrRefereeLists.clear();
        }

        if (HttpUtils.isSuccued(statusCode)) {
            // A still-pending parse from an earlier reply is cancelled so two replies cannot both
            // append to the list.
            if (mFriendOrRefereeRunnable != null) mHandler.removeCallbacks(mFriendOrRefereeRunnable);
            mFriendOrRefereeRunnable = new FriendOrRefereeRunnable(result);
            mHandler.post(mFriendOrRefereeRunnable);
        } else {
            ToastRemind.toast(getActivity(), result);
        }
    }

    /**
     * 刷新适配器
     */
    private void refreshAdapter() {
        // Sorts in place with the pinyin comparator on every refresh, so row positions, sidebar
        // sections and the indexes used in checkedStateChanged all follow this sorted order.
        Collections.sort(mFriendOrRefereeLists, pinYinComparator);
        if (mRefereeChampionshipListAdapter == null) {
            mRefereeChampionshipListAdapter = new RefereeChampionshipListAdapter(getActivity(), mFriendOrRefereeLists);
            mRefereeChampionshipListAdapter.setListView(mLvFriends);
            // Multiple-choice mode makes the ListView keep a checked state for each row, which
            // checkedStateChanged reads with isItemChecked.
            mLvFriends.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            mRefereeChampionshipListAdapter.setCheckedChangeCallback(this);
            mLvFriends.setAdapter(mRefereeChampionshipListAdapter);
        } else {
            mRefereeChampionshipListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 邀请裁判时返回
     */
    private void handleAsReferee(String result, int statusCode) {
        // Only a successful status closes the screen; otherwise the reply body is shown as a toast
        // and the selection is kept.
        if (HttpUtils.isSuccued(statusCode)) {
            finishInvitation();
        } else {
            ToastRemind.toast(getActivity(), result);
        }
    }

    /**
     * 完成邀请发送广播
     */
    private void finishInvitation() {
        // Tells receivers listening for this action, with refreshType "refreshUI", to reload
        // before this screen goes back.
        Intent previousIntent = new Intent("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
        previousIntent.putExtra("refreshType", "refreshUI");
        getActivity().sendBroadcast(previousIntent);
        ActivityUtil.goBack(this);
    }

    @Override
    public void checkedStateChanged(int position) {
        // The position indexes mFriendOrRefereeLists directly, which matches the rows because the
        // adapter was built on the same sorted list.
        FriendOrReferee friendOrReferee = mFriendOrRefereeLists.get(position);
        String championshipOrganizerId = friendOrReferee.getChampionshipOrganizer();
        if (mLvFriends.isItemChecked(position)) {
            // Only a person whose organizer field is the string "null" is added; any other row can
            // show as ticked without its id being sent. Unticking removes the id whether or not it
            // was added, and remove is a no-op when absent.
            if (championshipOrganizerId.equalsIgnoreCase("null"))
                mChooseUserIds.add(friendOrReferee.getUser());
        } else {
            mChooseUserIds.remove(friendOrReferee.getUser());
        }

        // Redraws just this row rather than the whole list.
        mRefereeChampionshipListAdapter.updateView(position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wePlayReceiver != null) {
            unregisterReceiver(wePlayReceiver);
            wePlayReceiver = null;
        }

        // Cancels a parse still queued on the handler so it does not touch the list after the
        // activity is gone.
        if (mFriendOrRefereeRunnable != null) {
            mHandler.removeCallbacks(mFriendOrRefereeRunnable);
            mFriendOrRefereeRunnable = null;
        }
    }

    /**
     * Parses one list reply into FriendOrReferee entries on the handler.
     */
    private class FriendOrRefereeRunnable implements Runnable {

        private String message = null;

        public FriendOrRefereeRunnable(String string) {
            this.message = string;
        }

        @Override
        public void run() {
            try {
                // Expects an object with a "data" array whose items each carry
                // championship_organizer, championship_player, nick_name, avatar and user; a
                // missing key throws and stops the loop.
                JSONObject jsonObject = new JSONObject(message);
                JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArrayData.length(); i++) {
                    JSONObject jsonObjectInviteFriends = jsonArrayData.getJSONObject(i);
                    FriendOrReferee friendOrReferee = new FriendOrReferee();
                    friendOrReferee.setChampionshipOrganizer(jsonObjectInviteFriends.getString("championship_organizer"));
                    friendOrReferee.setChampionshipPlayer(jsonObjectInviteFriends.getString("championship_player"));
                    friendOrReferee.setNickName(jsonObjectInviteFriends.getString("nick_name"));
                    // The sort letter is derived from the nick name and drives both the comparator
                    // and the sidebar sections.
                    friendOrReferee.setSortLetters(StringUtils.getSortLetter(friendOrReferee.getNickName()));
                    friendOrReferee.setAvatar(jsonObjectInviteFriends.getString("avatar"));
                    friendOrReferee.setUser(jsonObjectInviteFriends.getString("user"));
                    mFriendOrRefereeLists.add(friendOrReferee);
                }

                // The refresh is sent as a message, so it runs after this runnable returns, from
                // the handler queue.
                Message msg = mHandler.obtainMessage();
                msg.what = SIGNAL_REFRESH_ADAPTER;
                mHandler.sendMessage(msg);
                // Clears the pending reference so onDestroy and the next reply do not try to
                // cancel a finished parse.
                mHandler.removeCallbacks(this);
                mFriendOrRefereeRunnable = null;
            } catch (JSONException e) {
                // On a parse error, entries added before the bad item stay in the list and are
                // refreshed.
                e.printStackTrace();
                mHandler.sendEmptyMessage(SIGNAL_REFRESH_ADAPTER);
            }
        }
    }
}
