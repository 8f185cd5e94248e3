/*
 * Shows the group stage of a championship as a list of groups, and lets an authorized user go on
 * to end the stage. The championship id, its parcelled detail and an ended-stage flag arrive as
 * intent extras in initData. onResume, and onRefresh when the network is up, request the group
 * rounds, and the reply comes back through mHandler to handleMessage and handleRequestGroupData.
 * That handler rebuilds mChampionshipGroups, decides whether the stage may end and finds the group
 * holding the logged-in user. updatePageContent then applies all three to the views; tapping a
 * group opens its match results and the end button opens StartChampionshipActivity.
 */
package com.brateren.pongladder.activity.championship;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.adapter.championship.ChampionshipGroupAdapter;
import com.brateren.pongladder.app.ActivityManagers;
import com.brateren.pongladder.app.App;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.model.ChampionshipDetail;
import com.brateren.pongladder.model.ChampionshipGroup;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.DateUtils;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.Utils;
import com.brateren.pongladder.view.CustomProgressDialog;
import com.brateren.pongladder.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChampionshipGroupRoundActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener, View.OnClickListener {

    private XListView mGroupListView;
    private ChampionshipGroupAdapter mGroupAdapter;
    private List<ChampionshipGroup> mChampionshipGroups;
    private Handler mHandlerPull;
    private CustomProgressDialog mProgressDialog;
    private String mChampionshipID;
    private ChampionshipDetail mChampionshipDetail;
    private TextView mTvMySelfGroup, mtvEndGroupStage;
    /**
     * Starts true and is set back to true on each successful response before the groups are
     * scanned, so it reflects only the latest data; an empty rounds array leaves it true.
     */
    private boolean mIsReadyToEndGroupRound = true;
    private RelativeLayout rlEndGroupState = null;
    /**
     * Read from the "is_ended_stage" extra and never changed here; while it is true the end-stage
     * bar stays hidden.
     */
    private boolean mIsEndedGroupRound = false;


    /**
     * The group whose players include the logged-in user, or null when none does; if several
     * groups contain the user, the last one in the response wins.
     */
    private ChampionshipGroup myGroup = null;

    private static final int SIGNAL_REQUEST_GROUP_DATA = 0;
    private BaseHandler<ChampionshipGroupRoundActivity> mHandler = new BaseHandler<>(this);


    @Override
    public void setContent() {
        setContentView(R.layout.activity_championship_group_round);
        ActivityManagers.getAppManager().addActivity(this);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        setCenterTitle(getString(R.string.tournament_group_stage));
        ImageView mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);

        mGroupListView = (XListView) findViewById(R.id.lv_championship_groups);
        // Pull-to-refresh, pull-to-load and auto-load are all off; the list is filled from
        // onResume.
        mGroupListView.setPullRefreshEnable(false);
        mGroupListView.setPullLoadEnable(false);
        mGroupListView.setAutoLoadEnable(false);
        mGroupListView.setRefreshTime(DateUtils.getCurrentTime());

        mtvEndGroupStage = (TextView) findViewById(R.id.tv_end_group_stage);
        rlEndGroupState = (RelativeLayout) findViewById(R.id.rl_bottom_button);
        mTvMySelfGroup = (TextView) findViewById(R.id.tv_tips_myself_group);

    }

    @Override
    public void initData() {
        // The list given to the adapter is cleared and refilled in place by
        // handleRequestGroupData, then passed again to updateList.
        mChampionshipGroups = new ArrayList<>();
        mGroupAdapter = new ChampionshipGroupAdapter(this, mChampionshipGroups);
        mGroupListView.setAdapter(mGroupAdapter);
        mHandlerPull = new Handler();
        Bundle _bundle = getIntent().getExtras();
        // Without extras the id, detail and flag keep their defaults: null, null and false.
        if (_bundle != null) {
            mChampionshipID = _bundle.getString("championship_list_id");
            mChampionshipDetail = _bundle.getParcelable("championship_detail");
            mIsEndedGroupRound = _bundle.getBoolean("is_ended_stage");
        }

    }

    @Override
    public void initEvent() {
        mGroupListView.setXListViewListener(this);
        mGroupListView.setOnItemClickListener(this);
        mtvEndGroupStage.setOnClickListener(this);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the groups are fetched again when the user returns from the
        // screens this activity opens.
        if (isNetworkAvailable()) {
            getGroupDataFromServer();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_end_group_stage:
                endGroupStage();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // the list header occupies position 0
        ChampionshipGroup _selectedGroup = mChampionshipGroups.get(position - 1);
        String TAG = "ChampionshipGroupRoundActivity";
        Log.d(TAG, position + ": " + _selectedGroup.toString());
        Bundle _bundle = new Bundle();
        _bundle.putString("group_id", _selectedGroup.getId());
        // Group index is zero-based, so a group with index 0 is labelled with the group string
        // followed by " 1".
        _bundle.putString("group_name", getString(R.string.group) + " " + (_selectedGroup.getIndex() + 1));
        _bundle.putInt("max_games", _selectedGroup.getMaxGames());
        _bundle.putParcelable("championship_detail", mChampionshipDetail);
        // Only the player ids are forwarded, in the group's player order.
        ArrayList<String> _playerIds = new ArrayList<>();
        for (UserProfile _player : _selectedGroup.getPlayers()) {
            _playerIds.add(_player.getUserId());
        }
        _bundle.putStringArrayList("player_ids", _playerIds);
        ActivityUtil.next(getActivity(), ChampionshipGroupMatchResultActivity.class, _bundle);

    }

    @Override
    public void onRefresh() {
        // Without network, onLoad only stops the refresh indicator.
        if (isNetworkAvailable())
            getGroupDataFromServer();
        else
            onLoad();


    }

    @Override
    public void onLoadMore() {
        // Fetches nothing: after two seconds it only redraws the adapter and stops the list
        // indicators.
        mHandlerPull.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGroupAdapter.notifyDataSetChanged();
                onLoad();
            }
        }, 2000);
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // msg.obj carries the response text and arg1 the status code handed to
        // HttpUtils.isSuccued.
        switch (msg.what) {
            case SIGNAL_REQUEST_GROUP_DATA:
                handleRequestGroupData((String) msg.obj, msg.arg1);
                break;
        }
    }

    private void getGroupDataFromServer() {
        // onResume and onRefresh test the network first too; here a failure shows a toast and
        // returns before any progress dialog appears.
        if (!isNetworkAvailable()) {
            showToastMsg("Network not available");
            return;
        }
        showProgressDialog();

        HashMap<String, String> _params = new HashMap<>();
        _params.put("championship_id", mChampionshipID);

        // Sends the stored auth token with the championship id; the reply is delivered
        // asynchronously to mHandler under SIGNAL_REQUEST_GROUP_DATA.
        OkHttpUtil.getJsonWithToken(
                HttpUtils.spLiteUrl(
                        "https://service.example/api/v1/",
                        "championship/rounds/group_rounds",
                        _params
                ),
                PreferencesUtils.getString(App.getContext(), "auth_token"),
                new CallbackDefault(SIGNAL_REQUEST_GROUP_DATA, mHandler)
        );
    }

    private void handleRequestGroupData(final String message, final int code) {
        if (HttpUtils.isSuccued(code)) {
            // The dialog is dismissed before parsing, so a JSONException skips updatePageContent
            // and only prints a stack trace.
            dismissProgressDialog();
            try {
                mIsReadyToEndGroupRound = true;
                JSONObject _jsonResponse = new JSONObject(message);
                // Previous groups and myGroup are dropped so that a refresh replaces them instead
                // of appending.
                mChampionshipGroups.clear();

                myGroup = null;
                String _loggedInUserId = PreferencesUtils.getLoggedInUserId(this);
                JSONArray _groupArray = _jsonResponse.getJSONObject("data").getJSONArray("rounds");
                for (int i = 0; i < _groupArray.length(); i++) {
                    JSONObject _groupJson = _groupArray.getJSONObject(i);
                    ChampionshipGroup _group = new ChampionshipGroup(_groupJson);
                    // the stage can only be ended once every group is in state 3
                    if (mIsReadyToEndGroupRound && _group.getState() != 3)
                        mIsReadyToEndGroupRound = false;
                    mChampionshipGroups.add(_group);

                    if (isGroupContainsUser(_group, _loggedInUserId))
                        myGroup = _group;
                }
                updatePageContent();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            dismissProgressDialog();
            toastErrFromServer(message);
        }

    }

    private void onLoad() {
        mGroupListView.stopRefresh();
        mGroupListView.stopLoadMore();
        mGroupListView.setRefreshTime(DateUtils.getCurrentTime());
    }

    private void updatePageContent() {
        // The end-stage bar appears only while the stage is not ended and the current user may
        // upload scores; it is enabled with white text when mIsReadyToEndGroupRound holds,
        // otherwise disabled and gray.
        if (!mIsEndedGroupRound && mChampionshipDetail.getMySelfUserInfo().isAuthorizedForUploadScore()) {
            rlEndGroupState.setVisibility(View.VISIBLE);
            if (mIsReadyToEndGroupRound) {
                mtvEndGroupStage.setEnabled(true);
                Utils.setTextColor(getActivity(), mtvEndGroupStage, R.color.white);
            } else {
                mtvEndGroupStage.setEnabled(false);
                Utils.setTextColor(getActivity(), mtvEndGroupStage, R.color.gray);
            }
        } else {
            rlEndGroupState.setVisibility(View.GONE);
        }

        if (myGroup != null) {
            mTvMySelfGroup.setVisibility(View.VISIBLE);
            // Shown one-based, matching the group labels passed on item click.
            mTvMySelfGroup.setText(getString(R.string.tips_group_round_myself_group, myGroup.getIndex() + 1));
        } else {
            mTvMySelfGroup.setVisibility(View.GONE);
        }
        mGroupAdapter.updateList(mChampionshipGroups);

    }

    private void endGroupStage() {
        // Ending the stage is handed to StartChampionshipActivity with the championship id and
        // type 1; this screen only reloads afterward through onResume.
        Bundle _bundle = new Bundle();
        _bundle.putString("championship_list_id", mChampionshipID);
        _bundle.putInt("type", 1);
        ActivityUtil.next(getActivity(), StartChampionshipActivity.class, _bundle);
    }

    private boolean isGroupContainsUser(ChampionshipGroup group, String userId) {
        // Compares with equals on each player's id, so a null userId never matches and the method
        // returns false.
        for (UserProfile _user : group.getPlayers())
            if (_user.getUserId().equals(userId))
                return true;
        return false;
    }


}
