/*
 * Lets the user pick exactly advanceCount players from a list passed in by the caller, and returns
 * the picks as the result. initData reads the candidates and the count from the extras and sets up
 * a multiple-choice ListView. Each row tap goes through checkedStateChanged, which keeps
 * selectedPlayerList in step with the ListView's checked rows and refuses checks beyond the count.
 * The title button returns the selection with RESULT_OK only once it holds the full count.
 */
package com.brateren.pongladder.activity.championship;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.adapter.championship.ChampionshipSelectAdvancePlayerAdapter;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.listener.CheckedChangeCallback;
import com.brateren.pongladder.model.ChampionshipMatchPlayer;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.ToastRemind;

import java.util.ArrayList;
import java.util.List;

public class ChampionshipSelectAdvancePlayerActivity extends BaseActivity implements CheckedChangeCallback,
        AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView mLvAdvancePlayer = null;

    /**
     * The candidates from the "championship_match_player_list" extra. If the extra is missing this
     * becomes an empty list, so the adapter and get(position) never see null.
     */
    private List<ChampionshipMatchPlayer> advancePlayerNeededSelectList = null;

    private ChampionshipSelectAdvancePlayerAdapter mAdapter = null;

    /**
     * The players checked so far, in the order they were checked; checkedStateChanged keeps its
     * size at or below advanceCount.
     */
    private List<ChampionshipMatchPlayer> selectedPlayerList = null;

    private TextView mTvRight = null;

    private TextView mTvSelectTips = null;

    /**
     * The required number, read from "advance_of_first_count"; it stays 0 when there are no
     * extras.
     */
    private int advanceCount = 0;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_championship_choise_advance_player);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        mLvAdvancePlayer = (ListView) findViewById(R.id.lv_advance_player);
        mTvRight = (TextView) findViewById(R.id.tv_right_title);
        mTvRight.setText(getString(R.string.text_state_completed));
        mTvRight.setVisibility(View.VISIBLE);

        mTvSelectTips = (TextView) findViewById(R.id.tv_tips_select_advance_player);
    }

    @Override
    public void initData() {
        selectedPlayerList = new ArrayList<>();
        Bundle _bundle = getIntent().getExtras();
        if (_bundle != null) {
            advancePlayerNeededSelectList = _bundle.getParcelableArrayList("championship_match_player_list");
            advanceCount = _bundle.getInt("advance_of_first_count");
        }
        setCenterTitle(getString(R.string.title_advance_player_activity));
        // The count is formatted into an HTML string resource, then rendered as styled text.
        mTvSelectTips.setText(Html.fromHtml(getString(R.string.tips_select_advance_player, advanceCount)));
        if (advancePlayerNeededSelectList == null) {
            advancePlayerNeededSelectList = new ArrayList<>();
        }
        refreshAdapter();
    }

    @Override
    public void initEvent() {
        mLvAdvancePlayer.setOnItemClickListener(this);
        mTvRight.setOnClickListener(this);
    }


    private void refreshAdapter() {
        if (mAdapter == null) {
            mAdapter = new ChampionshipSelectAdvancePlayerAdapter(this, advancePlayerNeededSelectList);
            mAdapter.setListView(mLvAdvancePlayer);
            // Multiple-choice mode makes the ListView keep each row's checked state, which
            // checkedStateChanged reads.
            mLvAdvancePlayer.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            mAdapter.setCheckedChangeCallback(this);//回调
            mLvAdvancePlayer.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void checkedStateChanged(int position) {

        ChampionshipMatchPlayer _player = advancePlayerNeededSelectList.get(position);
        if (mLvAdvancePlayer.isItemChecked(position)) {
            if (selectedPlayerList.size() >= advanceCount) {
                ToastRemind.toast(getActivity(), getString(R.string.toast_advance_count_more, advanceCount));
                mLvAdvancePlayer.setItemChecked(position, false);
            } else {
                selectedPlayerList.add(_player);
            }
        } else {
            // On uncheck the player is removed through List.remove, which uses equals; the
            // ListView has already dropped the check.
            selectedPlayerList.remove(_player);
        }
        mAdapter.updateView(position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        checkedStateChanged(position);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right_title:
                complete();
                break;
            default:
                break;

        }
    }


    private void complete() {
        // A pick is refused once the count is reached, so passing this check means exactly
        // advanceCount players are chosen.
        if (selectedPlayerList.size() < advanceCount) {
            ToastRemind.toast(getActivity(), getString(R.string.toast_advance_count_invalid));
        } else {
            Intent _intent = new Intent();
            // The cast holds because selectedPlayerList is created as an ArrayList in initData.
            _intent.putParcelableArrayListExtra("championship_match_player_list", (ArrayList<? extends Parcelable>) selectedPlayerList);
            setResult(RESULT_OK, _intent);
            ActivityUtil.goBack(this);

        }
    }
}
