/*
 * Lets the user pick one player of a championship for a numbered seed slot and returns that pick
 * to the caller. The intent supplies the championship id, the slot number shown in the title and,
 * under "ids", user ids already given to other slots. Players are fetched from the server, parsed
 * by FriendRunnable on mHandler, and shown through SelectSeedAdapter. checkedStateChanged keeps at
 * most one player chosen in mChooseKeyPlayer, and pressing Next returns that player with the slot
 * number minus one, or goes back with no result when nobody is chosen.
 */
package com.brateren.pongladder.activity.championship;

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
import com.brateren.pongladder.adapter.SelectSeedAdapter;
import com.brateren.pongladder.app.ActivityManagers;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.CheckedChangeCallback;
import com.brateren.pongladder.model.ChooseKeyPlayer;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ToastRemind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single-choice picker screen; the ListView choice mode is not set, so the choice is tracked
 * through the isChoosed flag on each ChooseKeyPlayer.
 */
public class SelectSeedActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CheckedChangeCallback {

    /**
     * Message codes: 0 routes the players reply, 1 asks for an adapter refresh.
     */
    private static final int SIGNAL_CHAMPIONSHIP_PLAYERS = 0;
    private static final int SIGNAL_REFRESH_ADAPTER = 1;

    private final BaseHandler<SelectSeedActivity> mHandler = new BaseHandler<SelectSeedActivity>(this);

    private ImageView mIvBack;
    private ListView mLvSelectSeed;
    private TextView mTvRight;


    private List<ChooseKeyPlayer> mFriendLists;
    private SelectSeedAdapter mSelectSeedAdapter;

    private String mChampionshipId;
    /**
     * Slot number from the caller; it is shown in the title and sent back as mPosition - 1, e.g. 3
     * in the title gives 2 in the result.
     */
    private int mPosition;

    /**
     * The player currently chosen, or null when none is; only one is held at a time.
     */
    private ChooseKeyPlayer mChooseKeyPlayer;

    /**
     * Ids already taken; rows for these users cannot be toggled.
     */
    private ArrayList<String> mChooseUserIdList;

    private String mAuthToken;

    private FriendRunnable mFriendRunnable;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_select_seed);
        // Registers this activity with the app-wide ActivityManagers list.
        ActivityManagers.getAppManager().addActivity(this);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);

        mTvRight = (TextView) findViewById(R.id.tv_right_title);
        mTvRight.setText(getActivity().getString(R.string.tournament_start_next));
        mTvRight.setVisibility(View.VISIBLE);

        // The letter sidebar is hidden because this list is not sorted by letter.
        findViewById(R.id.sb_sidebar).setVisibility(View.GONE);
        mLvSelectSeed = (ListView) findViewById(R.id.lv_friend_list);

    }

    @Override
    public void initData() {
        mAuthToken = PreferencesUtils.getString(getActivity(), "auth_token");
        mFriendLists = new ArrayList<ChooseKeyPlayer>();

        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null) {
            mChampionshipId = mBundle.getString("championship_list_id");
            mPosition = mBundle.getInt("position");
            // The title is set only when extras are present, formatted with the slot number.
            setCenterTitle(getActivity().getString(R.string.select_seed, mPosition));
            mChooseUserIdList = (ArrayList<String>) mBundle.getSerializable("ids");
        }

        if (isNetworkAvailable()) {
            showProgressDialog();
            requestCompionshipPlayers(mChampionshipId);
            // Binds the still-empty list first; the parsed players arrive later through
            // SIGNAL_REFRESH_ADAPTER.
            refreshAdapter();
        }
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mTvRight.setOnClickListener(this);
        mLvSelectSeed.setOnItemClickListener(this);
    }

    private void requestCompionshipPlayers(String championship_id) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("championship_id", championship_id);
        OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://sportsapp.example/api/v1/", "championship/players", params), mAuthToken, new CallbackDefault(SIGNAL_CHAMPIONSHIP_PLAYERS, mHandler));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                SelectSeedActivity.this.finish();
                // Back closes the screen with a left-to-right slide and sets no result.
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.tv_right_title:
                // With nobody chosen no result is set, so the caller gets Android's default
                // RESULT_CANCELED.
                if (mChooseKeyPlayer != null) {
                    Intent mIntent = new Intent();
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable(ChooseKeyPlayer.class.getName(), mChooseKeyPlayer);
                    mBundle.putInt("position", mPosition - 1);
                    mIntent.putExtras(mBundle);
                    SelectSeedActivity.this.setResult(RESULT_OK, mIntent);
                }
                ActivityUtil.goBack(this);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        checkedStateChanged(position);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SIGNAL_CHAMPIONSHIP_PLAYERS:
                dismissProgressDialog();
                handleInvitationFriendsList((String) msg.obj, msg.arg1);
                break;

            case SIGNAL_REFRESH_ADAPTER:
                refreshAdapter();
                break;
        }
    }

    /**
     * 处理分种子的队员
     */
    private void handleInvitationFriendsList(String result, int statusCode) {
        // Cleared in place because the adapter holds this same list instance.
        if (mFriendLists == null) {
            mFriendLists = new ArrayList<ChooseKeyPlayer>();
        } else {
            mFriendLists.clear();
        }

        if (HttpUtils.isSuccued(statusCode)) {
            // Cancels an earlier parse that has not run yet, so two replies cannot both append.
            if (mFriendRunnable != null) mHandler.removeCallbacks(mFriendRunnable);
            mFriendRunnable = new FriendRunnable(result);
            mHandler.post(mFriendRunnable);
        } else {
            ToastRemind.toast(getActivity(), result);
        }
    }

    /**
     * 刷新适配器
     */
    private void refreshAdapter() {
        if (mSelectSeedAdapter == null) {
            mSelectSeedAdapter = new SelectSeedAdapter(getActivity(), mFriendLists);
            mSelectSeedAdapter.setListView(mLvSelectSeed);
            mSelectSeedAdapter.setCheckedChangeCallback(this);
            // Passes the taken ids to the adapter along with the list.
            mSelectSeedAdapter.setUserId(mChooseUserIdList);
            mLvSelectSeed.setAdapter(mSelectSeedAdapter);
        } else {
            mSelectSeedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void checkedStateChanged(int position) {
        ChooseKeyPlayer player = mFriendLists.get(position);
        // Taken players are skipped, and only their row is redrawn. Otherwise the tapped player's
        // flag is flipped; if a different player was chosen, that one's flag is flipped off and
        // its row redrawn. For example, with A chosen, tapping B leaves B on, A off and B held;
        // tapping B again leaves nobody held.
        if (!mChooseUserIdList.contains(player.getUserId())) {
            player.setIsChoosed(!player.isChoosed());
            if (mChooseKeyPlayer != null && mChooseKeyPlayer.compareTo(player) != 0) {
                mChooseKeyPlayer.setIsChoosed(mChooseKeyPlayer.isChoosed() ? false : true);
                // getPosition is the index stored while parsing, which equals the row index
                // because this list is never reordered.
                mSelectSeedAdapter.updateView(mChooseKeyPlayer.getPosition());
            }
            if (player.isChoosed()) {
                mChooseKeyPlayer = player;
            } else {
                mChooseKeyPlayer = null;
            }
        }
        // The tapped row is always redrawn, including taken rows that did not change.
        mSelectSeedAdapter.updateView(position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops a parse still queued so it does not run after the activity is destroyed.
        if (mFriendRunnable != null) {
            mHandler.removeCallbacks(mFriendRunnable);
            mFriendRunnable = null;
        }
    }

    /**
     * Parses one players reply into ChooseKeyPlayer entries, storing each one's list index.
     */
    private class FriendRunnable implements Runnable {

        private String message = null;

        public FriendRunnable(String string) {
            this.message = string;
        }

        @Override
        public void run() {
            try {
                JSONObject jsonObject = new JSONObject(message);
                JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                JSONObject previousJson;
                for (int i = 0; i < jsonArrayData.length(); i++) {
                    previousJson = jsonArrayData.getJSONObject(i);
                    ChooseKeyPlayer mChooseKeyPlayer = new ChooseKeyPlayer();
                    // Each item's details sit under "user_profile", with nick_name, avatar and
                    // user read from it.
                    JSONObject profileJson = previousJson.getJSONObject("user_profile");
                    mChooseKeyPlayer.setPosition(i);
                    mChooseKeyPlayer.setUserNickName(profileJson.getString("nick_name"));
                    String userHead = profileJson.getString("avatar");
                    // An empty avatar or the literal string "null" is replaced by the default
                    // avatar file name.
                    if (TextUtils.isEmpty(userHead) || "null".equalsIgnoreCase(userHead)) {
                        userHead = "default_avatar.png";
                    }
                    mChooseKeyPlayer.setUserHead(userHead);
                    mChooseKeyPlayer.setUserId(profileJson.getString("user"));
                    mFriendLists.add(mChooseKeyPlayer);
                }

                Message msg = mHandler.obtainMessage();
                msg.what = SIGNAL_REFRESH_ADAPTER;
                mHandler.sendMessage(msg);
                // Clears the pending reference once parsing has finished.
                mHandler.removeCallbacks(this);
                mFriendRunnable = null;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
