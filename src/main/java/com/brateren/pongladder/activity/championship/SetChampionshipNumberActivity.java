/*
 * Lets the organiser choose how many groups a championship's players are split into, before key
 * players are picked. initData reads the extras passed in (start type, championship id,
 * group-stage flag, player total and the parcelable detail) and caps the plus/minus control at
 * half the players. On the next button the chosen count is checked and sent, with the other
 * extras, to ChooseKeyPlayerActivity. initData uses views found in initUI, so initUI has to run
 * first.
 */
package com.brateren.pongladder.activity.championship;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.app.ActivityManagers;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.model.ChampionshipDetail;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.ToastRemind;
import com.brateren.pongladder.view.PlusMinusRangeView;

/**
 * 用于开始比赛时设置分组数量
 */
public class SetChampionshipNumberActivity extends BaseActivity implements View.OnClickListener{
    private ImageView mIvBack;
    private TextView mTvRight,mTvTotalPlayer;
    private PlusMinusRangeView mPlayerNumber;
    private String mChampionshipId;
    private ChampionshipDetail mChampionshipDetail;
    /**
     * mStartType is the game count set on the previous screen (3, 5 or 7) and is passed on
     * unchanged; mTotalPlayer also sets the upper bound on groups.
     */
    private int mStartType,mTotalPlayer;
    private boolean mHasGroupStage;
    @Override
    public void setContent() {
        setContentView(R.layout.activity_championship_set_group_number);
        ActivityManagers.getAppManager().addActivity(this);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mTvRight = (TextView) findViewById(R.id.tv_right_title);
        mTvRight.setText(getActivity().getString(R.string.tournament_start_next));
        mTvRight.setVisibility(View.VISIBLE);
        mTvTotalPlayer = (TextView) findViewById(R.id.tv_total_player);
        mPlayerNumber = (PlusMinusRangeView) findViewById(R.id.player_number);
    }

    @Override
    public void initData() {
        setCenterTitle(getActivity().getString(R.string.tournamentp_set_group_number));
        // Starts at one group, the smallest choice.
        setLimitPersonNum(1);
        Bundle _bundle = getIntent().getExtras();
        if(_bundle != null){
            mStartType = _bundle.getInt("championship_start");
            mChampionshipId = _bundle.getString("championship_list_id");
            mHasGroupStage = _bundle.getBoolean("has_group_stage");
            mTotalPlayer = _bundle.getInt("championship_details_player");
            // Integer division rounds down, so 9 players give a limit of 4 groups in the tip.
            mTvTotalPlayer.setText(Html.fromHtml(getString(R.string.set_group_number_tip,(mTotalPlayer/2))));
            mChampionshipDetail = _bundle.getParcelable("championship_detail");
        }
        // This runs even when there are no extras; mTotalPlayer is then 0 and the maximum becomes
        // 0.
        mPlayerNumber.setMaxNum(mTotalPlayer/2);
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mTvRight.setOnClickListener(this);
    }


    /**
     * 获得选组的组数
     */
    private int getLimitPersonNum(){
        return mPlayerNumber.getNum();
    }

    private void setLimitPersonNum(int num){
        mPlayerNumber.setNum(num);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                ActivityUtil.goBack(this);
                break;
            case R.id.tv_right_title:
                if(mPlayerNumber.isValidInput()){
                    Bundle _bundle = new Bundle();
                    int groupNumber = getLimitPersonNum();
                    // Checked as well as isValidInput: with 10 players, choosing 6 groups fails
                    // because 6 > 5, so a toast shows and the screen stays open.
                    if(groupNumber > mTotalPlayer/2 ){//分组数大于总人数一半时跳出
                        ToastRemind.toast(getActivity(),getString(R.string.set_group_number_tip,(mTotalPlayer/2)));
                        return;
                    }
                    _bundle.putInt("championship_start_group_number",groupNumber);
                    _bundle.putString("championship_list_id",mChampionshipId);
                    _bundle.putInt("championship_start",mStartType);
                    _bundle.putBoolean("has_group_stage",mHasGroupStage);
                    _bundle.putInt("total_player",mTotalPlayer);
                    _bundle.putParcelable("championship_detail",mChampionshipDetail);
                    ActivityUtil.next(getActivity(),ChooseKeyPlayerActivity.class,_bundle);
                }else{
                    // The message shows the control's allowed range, from its minimum to its
                    // maximum.
                    ToastRemind.toast(getActivity(),getString(R.string.toast_input_tournament_group_num_invalid,mPlayerNumber.getMinNum(),mPlayerNumber.getMaxNum()));
                }
                break;
        }
    }

    /**
     * 触屏监听
     */

    @Override
    public boolean onTouchEvent(MotionEvent poEvent){
        // Stays false when the keyboard is not hidden or the call throws.
        boolean loRet = false;

        try {
            InputMethodManager loInputMgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus; the resulting exception is
            // caught and ignored, so a touch with nothing focused just returns false.
            loRet = loInputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {

        }

        return loRet;
    }
}
