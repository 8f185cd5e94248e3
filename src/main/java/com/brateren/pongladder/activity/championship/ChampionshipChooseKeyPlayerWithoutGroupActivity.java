/*
 * Lets the user pick seeded key players for a championship without a group stage and then start
 * the championship on the server. The grid shows slots held in mChooseKeyPlayerLists through
 * ChooseKeyPlayerAdapter. Tapping a slot opens SelectSeedActivity, and its result fills that slot
 * and rebuilds mChooseUserIds. The adapter calls back into clearContent and deleteKeyPlayer to
 * empty or remove a slot. The next button posts the chosen ids, and the reply comes back through
 * mHandler to handleMessage. initUI must run before initData, because refreshList attaches the
 * adapter to the grid view found in initUI.
 */
package com.brateren.pongladder.activity.championship;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.adapter.ChooseKeyPlayerAdapter;
import com.brateren.pongladder.app.ActivityManagers;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.ChooseKeyPlayerListener;
import com.brateren.pongladder.listener.ProgressDialogCallback;
import com.brateren.pongladder.model.ChampionshipDetail;
import com.brateren.pongladder.model.ChooseKeyPlayer;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.StringUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.brateren.pongladder.util.Utils;
import com.brateren.pongladder.view.GridViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class ChampionshipChooseKeyPlayerWithoutGroupActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ProgressDialogCallback, ChooseKeyPlayerListener {

    /**
     * Message what for the start request's reply. It shares the value 0 with
     * REQUEST_CODE_SELECT_SEED, but the two are used in separate channels (handler messages and
     * activity results).
     */
    private static final int UPLOAD_CHAMPIONSHIP_START = 0;
    private String mChampionshipId;
    private int mStartType;
    private boolean mHasGroupStage;
    private String mAuthToken;
    private ImageView mIvBack;
    private TextView mTvRight;
    private int mTotalPlayer;

    private final static int REQUEST_CODE_SELECT_SEED = 0;
    /**
     * Receives the HTTP callback's result and passes it to handleMessage.
     */
    private final BaseHandler<ChampionshipChooseKeyPlayerWithoutGroupActivity> mHandler = new BaseHandler<>(this);
    /**
     * Upper bound on the number of slots, set in initData as the smaller of the player count and
     * 32.
     */
    private int mMaxKeyPlayer;

    private GridViewForScrollView mGVChooseKeyPlayer;
    private TextView mTvChooseKeyPlayer;
    private List<ChooseKeyPlayer> mChooseKeyPlayerLists;
    private ChooseKeyPlayer mChooseKeyPlayer;
    private ChooseKeyPlayerAdapter mChooseKeyPlayerAdapter;
    /**
     * User ids of the filled slots, in slot order, sent when the championship starts and passed to
     * SelectSeedActivity.
     */
    private ArrayList<String> mChooseUserIds;

    private ChampionshipDetail mChampionshipDetail;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_choose_key_play);
        // Registers with ActivityManagers so that finishAllActivity in handleChampionshipStart
        // also closes this screen.
        ActivityManagers.getAppManager().addActivity(ChampionshipChooseKeyPlayerWithoutGroupActivity.this);

    }

    @Override
    public void initUI(Bundle savedInstanceState) {

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mTvRight = (TextView) findViewById(R.id.tv_right_title);
        mTvRight.setText(getActivity().getString(R.string.tournament_start_next));
        mTvRight.setVisibility(View.VISIBLE);
        mGVChooseKeyPlayer = (GridViewForScrollView) findViewById(R.id.gv_choose_key_player);
        mTvChooseKeyPlayer = (TextView) findViewById(R.id.tv_choose_key_player);

    }

    @Override
    public void initData() {
        // Token sent with the start request.
        mAuthToken = PreferencesUtils.getString(getActivity(),
                "auth_token");
        mChooseKeyPlayerLists = new ArrayList<>();
        mChooseUserIds = new ArrayList<>();
        mChooseKeyPlayer = new ChooseKeyPlayer();

        Bundle _bundle = getIntent().getExtras();
        // Without extras the fields keep their defaults; mTotalPlayer stays 0, so mMaxKeyPlayer is
        // 0 and no slots are created.
        if (_bundle != null) {
            mStartType = _bundle.getInt("championship_start");
            mChampionshipId = _bundle.getString("championship_list_id");
            mHasGroupStage = _bundle.getBoolean("has_group_stage");
            mTotalPlayer = _bundle.getInt("championship_details_player");
            mChampionshipDetail = (ChampionshipDetail) _bundle.getParcelable("championship_detail");
            setCenterTitle(getActivity().getString(R.string.choose_key_player));
        }

        // Caps the slots at 32; for example, 40 players give 32 and 12 players give 12.
        mMaxKeyPlayer = mTotalPlayer > 32 ? 32 : mTotalPlayer;

        initChooseKeyPlayer();
    }

    @Override
    public void initEvent() {

        mIvBack.setOnClickListener(this);
        mTvRight.setOnClickListener(this);
        mTvChooseKeyPlayer.setOnClickListener(this);
        mGVChooseKeyPlayer.setOnItemClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tv_choose_key_player:
                // Adds one empty slot while under the cap; at the cap the button is disabled by
                // updateTvChooseKeyPlayer and the toast is shown instead.
                if (mChooseKeyPlayerLists.size() < mMaxKeyPlayer) {
                    ChooseKeyPlayer _chooseKeyPlayer = new ChooseKeyPlayer();
                    _chooseKeyPlayer.setPosition(mChooseKeyPlayerLists.size() + 1);
                    _chooseKeyPlayer.setUserHead("");
                    _chooseKeyPlayer.setUserNickName("");
                    mChooseKeyPlayerLists.add(_chooseKeyPlayer);
                    refreshList();
                } else {
                    ToastRemind.toast(getActivity(), R.string.show_not_add);

                }
                break;
            case R.id.iv_back:
                ActivityUtil.goBack(ChampionshipChooseKeyPlayerWithoutGroupActivity.this);
                break;
            case R.id.tv_right_title:
                // If there is no network, nothing is sent and no dialog is shown.
                if (isNetworkAvailable()) {
                    showProgressDialog();
                    uploadGroupMatchInfo();
                }
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Slots must be filled in order: a slot other than the first opens the picker only when
        // the slot before it already has a user id. For example, tapping index 2 needs index 1 to
        // be filled.
        if (position == 0 || !(mChooseKeyPlayerLists.get(position - 1).getUserId().equals(""))) {

            Bundle _bundle = new Bundle();
            _bundle.putString("championship_list_id", mChampionshipId);
            _bundle.putInt("position", position + 1);
            // Sends the ids already chosen along with the request.
            _bundle.putSerializable("ids", mChooseUserIds);
            ActivityUtil.next(getActivity(), SelectSeedActivity.class, _bundle, REQUEST_CODE_SELECT_SEED);
        } else {
            ToastRemind.toast(getActivity(), R.string.select_by_order);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled picker leaves the slots unchanged.
        switch (resultCode) {
            case RESULT_OK:
                activityResultOk(requestCode, data);
                break;
            default:
                break;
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

    @Override
    public void clearContent(int position) {

        dismissDialog();
        if (mChooseKeyPlayerLists.size() != 0) {

            if (mChooseUserIds.size() != 0) {
                //用于判断是否被赋值
                if (!mChooseKeyPlayerLists.get(position).getUserId().equals("")) {
                    mChooseUserIds.remove(mChooseKeyPlayerLists.get(position).getUserId());
                }
            }
            mChooseKeyPlayerLists.get(position).setUserId("");
            mChooseKeyPlayerLists.get(position).setUserHead("");
            mChooseKeyPlayerLists.get(position).setUserNickName("");
            mChooseKeyPlayerAdapter.updateListView(mChooseKeyPlayerLists);

        }
    }

    @Override
    public void deleteKeyPlayer(int position) {

        dismissDialog();
        if (mChooseKeyPlayerLists.size() != 0) {

            if (mChooseUserIds.size() != 0) {
                //用于判断是否被赋值
                if (!mChooseKeyPlayerLists.get(position).getUserId().equals("")) {
                    mChooseUserIds.remove(mChooseKeyPlayerLists.get(position).getUserId());
                }
            }
            mChooseKeyPlayerLists.remove(position);
            mChooseKeyPlayerAdapter.updateListView(mChooseKeyPlayerLists);
            updateTvChooseKeyPlayer();

        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {

            case UPLOAD_CHAMPIONSHIP_START:

                dismissProgressDialog();
                // CallbackDefault puts the response message in obj and the status code in arg1.
                handleChampionshipStart((String) msg.obj, msg.arg1);

                break;
        }
    }

    private void initChooseKeyPlayer() {

        // Starts with at most eight slots. For example, a cap of 5 gives five slots at positions 0
        // to 4, and a cap of 20 gives eight.
        int _count = 8; //无组赛最多默认显示八个

        if (mMaxKeyPlayer <= _count) {
            _count = mMaxKeyPlayer;
        }

        for (int i = 0; i < _count; i++) {
            ChooseKeyPlayer _chooseKeyPlayer = new ChooseKeyPlayer();
            _chooseKeyPlayer.setPosition(i);
            _chooseKeyPlayer.setUserHead("");
            _chooseKeyPlayer.setUserNickName("");
            mChooseKeyPlayerLists.add(_chooseKeyPlayer);
        }
        refreshList();
    }

    private void handleChampionshipStart(String message, int code) {
        // On success, opens the stages screen with the championship detail and then finishes every
        // activity registered with ActivityManagers. On failure, it shows the server's message.
        if (HttpUtils.isSuccued(code)) {
            Bundle _bundle = new Bundle();
            _bundle.putParcelable("championship_detail", mChampionshipDetail);
            // Takes the id from the parcelled detail, not from mChampionshipId, so the detail
            // extra must be present on success.
            _bundle.putString("championship_list_id", mChampionshipDetail.getId());

            ActivityUtil.next(getActivity(), ChampionshipGameStagesActivity.class, _bundle);

            ActivityManagers.getAppManager().finishAllActivity();
        } else {
            ToastRemind.toast(getActivity(), message);
        }
    }

    private void uploadGroupMatchInfo() {

        // Builds the JSON body from the championship id, start type, group-stage flag, two zero
        // values and the ordered chosen ids.
        String _params = StringUtils.uploadGroupMatchInfo(mChampionshipId,
                mStartType, mHasGroupStage, 0, 0, mChooseUserIds);

        OkHttpUtil.postJsonWithToken(mAuthToken,
                "https://tournament-api.example/api/v1/championship/start",
                _params, new CallbackDefault(UPLOAD_CHAMPIONSHIP_START, mHandler));
    }

    private void refreshList() {
        // Creates the adapter the first time and registers this activity as its dialog and
        // key-player listener. Later calls only push the current list to it.
        if (mChooseKeyPlayerAdapter == null) {
            mChooseKeyPlayerAdapter = new ChooseKeyPlayerAdapter(getActivity(), mChooseKeyPlayerLists);
            mChooseKeyPlayerAdapter.setProgressCallback(this);
            mChooseKeyPlayerAdapter.setChooseKeyPlayerListener(this);
            mGVChooseKeyPlayer.setAdapter(mChooseKeyPlayerAdapter);
        } else {
            mChooseKeyPlayerAdapter.updateListView(mChooseKeyPlayerLists);
        }

        updateTvChooseKeyPlayer();
    }

    /**
     * 更新增加高手按钮
     */
    private void updateTvChooseKeyPlayer() {
        // Enables the add button with the normal icon while slots are below mMaxKeyPlayer, and
        // disables it with the gray icon at the cap.
        if (mChooseKeyPlayerLists != null) {
            if (mChooseKeyPlayerLists.size() < mMaxKeyPlayer) {
                Utils.setTextDrawableLeft(getActivity(), mTvChooseKeyPlayer, R.mipmap.icon_add_key);
                mTvChooseKeyPlayer.setEnabled(true);
            } else {
                Utils.setTextDrawableLeft(getActivity(), mTvChooseKeyPlayer, R.mipmap.icon_add_key_gray);
                mTvChooseKeyPlayer.setEnabled(false);
            }
        }
    }

    private void activityResultOk(int requestCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SELECT_SEED:

                // Reads the picked player from the result intent, keyed by the ChooseKeyPlayer
                // class name.
                mChooseKeyPlayer = (ChooseKeyPlayer) data.getSerializableExtra(ChooseKeyPlayer.class.getName());
                // The returned position is used directly as the list index of the slot to fill.
                int _position = data.getExtras().getInt("position");

                mChooseKeyPlayerLists.get(_position).setUserId(mChooseKeyPlayer.getUserId());
                mChooseKeyPlayerLists.get(_position).setUserHead(mChooseKeyPlayer.getUserHead());
                mChooseKeyPlayerLists.get(_position).setUserNickName(mChooseKeyPlayer.getUserNickName());
                mChooseKeyPlayerAdapter.updateListView(mChooseKeyPlayerLists);
                // The uploaded ids follow the order of the slots, whatever order they were picked in.
                mChooseUserIds.clear();
                // For example, slots holding A, empty and C give ids [A, C].
                for (ChooseKeyPlayer _player : mChooseKeyPlayerLists) {
                    if (!_player.getUserId().equals("")) {
                        mChooseUserIds.add(_player.getUserId());
                    }
                }
                break;
        }
    }

}
