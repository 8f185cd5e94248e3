/*
 * Lets the organiser fill an ordered list of seed slots and passes the chosen user ids on to the
 * next setup screen. initData reads the championship settings from the intent extras, caps the
 * seed count at 32 (or the total player count if lower) and creates up to 8 empty slots.
 * refreshList binds those slots to the grid adapter and enables or disables the add button.
 * Tapping a slot opens a picker for a result, and the result handler fills that slot and rebuilds
 * mChooseUserIds from the filled slots in order. The adapter calls back into clearContent and
 * deleteKeyPlayer, which keep mChooseUserIds and the slot list in step.
 */
package com.brateren.pongladder.activity.championship;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.adapter.ChooseKeyPlayerAdapter;
import com.brateren.pongladder.app.ActivityManagers;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.listener.ChooseKeyPlayerListener;
import com.brateren.pongladder.listener.ProgressDialogCallback;
import com.brateren.pongladder.model.ChampionshipDetail;
import com.brateren.pongladder.model.ChooseKeyPlayer;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.ToastRemind;
import com.brateren.pongladder.util.Utils;
import com.brateren.pongladder.view.GridViewForScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置种子选手类
 */

public class ChooseKeyPlayerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ProgressDialogCallback, ChooseKeyPlayerListener {
    /**
     * Request code passed to the seed picker and matched again in activityResultOk.
     */
    private static final int REQUEST_CODE_SELECT_SEED = 0;
    /**
     * Upper bound on the number of seed slots. It stays 0 when the intent has no extras, so no
     * slots are created and the add button is disabled, because 0 < 0 is false.
     */
    private int mMaxSeekPlayerNum = 0;
    private int mStartType;//赛事类型
    private String mChampionshipId;//赛事ID
    private boolean mHasGroupStage;
    private int mTotalPlayer;
    private int mGroupNumber;
    /**
     * Slot list shared with the adapter, where the list index is the grid position. An empty user
     * id marks an empty slot.
     */
    private List<ChooseKeyPlayer> mChooseKeyPlayerLists;
    /**
     * User ids of the filled slots, in slot order. The same list is sent to the picker as "ids"
     * and to the next screen as "user_id".
     */
    private ArrayList<String> mChooseUserIds;
    private ChooseKeyPlayer mChooseKeyPlayer;
    private ChampionshipDetail mChampionshipDetail;

    private ImageView mIvBack;
    private TextView mTvRight;
    private TextView mTvChooseKeyPlayer;
    private GridViewForScrollView mGVChooseKeyPlayer;
    private ChooseKeyPlayerAdapter mChooseKeyPlayerAdapter;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_choose_key_play);
        ActivityManagers.getAppManager().addActivity(this);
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
        mChooseKeyPlayerLists = new ArrayList<>();
        mChooseUserIds = new ArrayList<>();
        mChooseKeyPlayer = new ChooseKeyPlayer();
        Bundle _bundle = getIntent().getExtras();
        if (_bundle != null) {
            mStartType = _bundle.getInt("championship_start");
            mChampionshipId = _bundle.getString("championship_list_id");
            mHasGroupStage = _bundle.getBoolean("has_group_stage");
            mTotalPlayer = _bundle.getInt("total_player");
            mGroupNumber = _bundle.getInt("championship_start_group_number");
            mChampionshipDetail = _bundle.getParcelable("championship_detail");
            // Caps the seed count at 32, so 40 players give 32 and 12 players give 12.
            mMaxSeekPlayerNum = mTotalPlayer > 32 ? 32 : mTotalPlayer;
            setCenterTitle(getActivity().getString(R.string.choose_key_player) + " (" + mMaxSeekPlayerNum + ")");
        }
        initChooseKeyPlayer();
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mTvRight.setOnClickListener(this);
        mTvChooseKeyPlayer.setOnClickListener(this);
        mGVChooseKeyPlayer.setOnItemClickListener(this);
    }

    private void initChooseKeyPlayer() {

        // Starts with at most 8 slots, so 12 players (cap 12) give 8 slots and 5 players give 5.
        // The rest are added one at a time with the add button.
        int _count = mMaxSeekPlayerNum > 8 ? 8 : mMaxSeekPlayerNum;
        for (int i = 0; i < _count; i++) {
            ChooseKeyPlayer _chooseKeyPlayer = new ChooseKeyPlayer();
            _chooseKeyPlayer.setPosition(i);
            _chooseKeyPlayer.setUserHead("");
            _chooseKeyPlayer.setUserNickName("");
            mChooseKeyPlayerLists.add(_chooseKeyPlayer);
        }
        refreshList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_choose_key_player://添加
                // Adds one empty slot only while the count is below the cap. At the cap it shows a
                // toast instead, although updateTvChooseKeyPlayer normally disables the button
                // first.
                if (mChooseKeyPlayerLists.size() < mMaxSeekPlayerNum) {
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
                ActivityUtil.goBack(this);
                break;
            case R.id.tv_right_title:
                // Forwards every setting read in initData unchanged, plus the chosen ids in slot
                // order.
                Bundle _bundle = new Bundle();
                _bundle.putString("championship_list_id", mChampionshipId);
                _bundle.putInt("championship_start", mStartType);
                _bundle.putBoolean("has_group_stage", mHasGroupStage);
                _bundle.putSerializable("user_id", mChooseUserIds);
                _bundle.putInt("championship_start_group_number", mGroupNumber);
                _bundle.putInt("total_player", mTotalPlayer);
                _bundle.putParcelable("championship_detail", mChampionshipDetail);
                ActivityUtil.next(getActivity(), ChampionshipSetNumOfAdvancePlayerActivity.class, _bundle);
                break;
            default:
                break;

        }
    }

    /**
     * Creates the adapter on first use and wires this activity in as its progress and slot
     * callbacks. Later calls only push the list again. Both paths then refresh the add button.
     */
    private void refreshList() {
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
     * Shows the coloured icon and enables the button while there are fewer slots than the cap. At
     * the cap it greys the button out, so a cap of 12 with 12 slots disables it.
     */
    private void updateTvChooseKeyPlayer() {
        if (mChooseKeyPlayerLists != null) {
            if (mChooseKeyPlayerLists.size() < mMaxSeekPlayerNum) {
                Utils.setTextDrawableLeft(getActivity(), mTvChooseKeyPlayer, R.mipmap.icon_add_key);
                mTvChooseKeyPlayer.setEnabled(true);
            } else {
                Utils.setTextDrawableLeft(getActivity(), mTvChooseKeyPlayer, R.mipmap.icon_add_key_gray);
                mTvChooseKeyPlayer.setEnabled(false);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Enforces filling in order: slot n can be opened only once slot n-1 has a user id. The
        // first slot is always allowed.
        if (position != 0) {
            if (mChooseKeyPlayerLists.get(position - 1).getUserId().equals("")) {
                ToastRemind.toast(getActivity(), R.string.select_by_order);
                return;
            }
        }
        Bundle _bundle = new Bundle();
        _bundle.putString("championship_list_id", mChampionshipId);
        // Sends the picker a one-based slot number and the ids already chosen, and expects a
        // result under REQUEST_CODE_SELECT_SEED.
        _bundle.putInt("position", position + 1);
        _bundle.putSerializable("ids", mChooseUserIds);
        ActivityUtil.next(getActivity(), SelectSeedActivity.class, _bundle, REQUEST_CODE_SELECT_SEED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so cancelling the picker leaves every slot unchanged.
        switch (resultCode) {
            case Activity.RESULT_OK:
                activityResultOk(requestCode, data);
                break;
            default:
                break;
        }
    }

    private void activityResultOk(int requestCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SELECT_SEED:
                // Copies id, head and nickname into the slot at the returned position, then
                // records the id for the next step, in the order of the slots.
                mChooseKeyPlayer = (ChooseKeyPlayer) data.getSerializableExtra(ChooseKeyPlayer.class.getName());
                // The returned "position" is used directly as the list index.
                int position = data.getExtras().getInt("position");
                mChooseKeyPlayerLists.get(position).setUserId(mChooseKeyPlayer.getUserId());
                mChooseKeyPlayerLists.get(position).setUserHead(mChooseKeyPlayer.getUserHead());
                mChooseKeyPlayerLists.get(position).setUserNickName(mChooseKeyPlayer.getUserNickName());
                mChooseKeyPlayerAdapter.updateListView(mChooseKeyPlayerLists);
                // Rebuilds the id list from scratch so it follows slot order and drops any id that
                // was replaced. For example, slots [A, empty, C] give [A, C].
                mChooseUserIds.clear();
                for (ChooseKeyPlayer _player : mChooseKeyPlayerLists) {
                    if (!_player.getUserId().equals("")) {
                        mChooseUserIds.add(_player.getUserId());
                    }
                }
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

    /**
     * Empties one slot but keeps it in the grid. The slot's id is removed from mChooseUserIds
     * before the slot is blanked, because the id can no longer be read once it is overwritten.
     */
    @Override
    public void clearContent(int position) {
        dismissDialog();
        // Guards against a callback arriving after every slot has been deleted.
        if (mChooseKeyPlayerLists.size() == 0) {
            return;
        }
        if (mChooseUserIds.size() != 0) {
            if (!mChooseKeyPlayerLists.get(position).getUserId().equals("")) {
                mChooseUserIds.remove(mChooseKeyPlayerLists.get(position).getUserId());
            }
        }
        mChooseKeyPlayerLists.get(position).setUserId("");
        mChooseKeyPlayerLists.get(position).setUserHead("");
        mChooseKeyPlayerLists.get(position).setUserNickName("");
        mChooseKeyPlayerAdapter.updateListView(mChooseKeyPlayerLists);
    }

    @Override
    public void deleteKeyPlayer(int position) {
        dismissDialog();
        if (mChooseKeyPlayerLists.size() == 0) {
            return;
        }

        if (mChooseUserIds.size() != 0) {
            if (!mChooseKeyPlayerLists.get(position).getUserId().equals("")) {
                mChooseUserIds.remove(mChooseKeyPlayerLists.get(position).getUserId());
            }
        }

        mChooseKeyPlayerLists.remove(position);
        mChooseKeyPlayerAdapter.updateListView(mChooseKeyPlayerLists);
        // The slot count has just dropped, so the add button may need to be enabled again.
        updateTvChooseKeyPlayer();
    }

}
