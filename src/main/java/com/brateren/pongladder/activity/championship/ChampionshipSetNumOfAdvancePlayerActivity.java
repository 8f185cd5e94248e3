/*
 * Lets the organizer set how many players advance and then posts the request that starts the
 * championship. initData reads the championship id, match settings, chosen user ids and group data
 * from the extras, computes the cap mPromotion from total players and group count, and limits the
 * PlusMinusRangeView to it. The next button checks the number and posts championship/start, and
 * the reply comes back through handleMessage. On success it opens ChampionshipGameStagesActivity
 * and finishes every activity registered with ActivityManagers. Touches that no view consumes hide
 * the keyboard.
 */
package com.brateren.pongladder.activity.championship;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.app.ActivityManagers;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.model.ChampionshipDetail;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.StringUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.brateren.pongladder.view.PlusMinusRangeView;

import java.util.ArrayList;

public class ChampionshipSetNumOfAdvancePlayerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Receives the start request's reply in handleMessage, tagged with UPLOAD_CHAMPIONSHIP_START.
     */
    private final BaseHandler<ChampionshipSetNumOfAdvancePlayerActivity> mHandler = new BaseHandler<>(this);

    private static final int UPLOAD_CHAMPIONSHIP_START = 0;

    private ImageView mIvBack;

    private TextView mTvRight;

    //晋级人数控件
    private PlusMinusRangeView mPlayerNumber;

    private String mAuthToken;

    private String mChampionshipId;

    /**
     * Read from the "championship_start" extra and passed unchanged into the start request.
     */
    private int mMaxGames;

    private ArrayList<String> mChooseUserIds;

    /**
     * The largest number of advancing players allowed, from getPromotionNum; it is also the range
     * view's maximum.
     */
    private int mPromotion;

    private boolean mHasGroupStage;

    private int mGroupNum;

    private TextView mTvMinimum;

    private ChampionshipDetail mChampionshipDetail;


    @Override
    public void setContent() {
        setContentView(R.layout.activity_advance_player);
        // Registering here lets finishAllActivity close this screen, together with the other
        // registered screens, once the championship starts.
        ActivityManagers.getAppManager().addActivity(this);//加入activity管理器

    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);

        mTvRight = (TextView) findViewById(R.id.tv_right_title);
        mTvRight.setText(getActivity().getString(R.string.tournament_start_next));
        mTvRight.setVisibility(View.VISIBLE);

        mTvMinimum = (TextView) findViewById(R.id.tv_minimum_tips);

        mPlayerNumber = (com.brateren.pongladder.view.PlusMinusRangeView) findViewById(R.id.player_number);
    }

    @Override
    public void initData() {
        mAuthToken = PreferencesUtils.getString(getActivity(), "auth_token");
        setCenterTitle(getActivity().getString(R.string.tournament_qualified_player));
        // The number starts at 1 before any extras are read.
        setLimitPersonNum(1);//最少设置一个晋级人数
        Bundle _bundle = getIntent().getExtras();
        if (_bundle != null) {
            mChampionshipId = _bundle.getString("championship_list_id");//赛事id
            mMaxGames = _bundle.getInt("championship_start");
            mChooseUserIds = (ArrayList<String>) _bundle.getSerializable("user_id");//选中的用户id
            mHasGroupStage = _bundle.getBoolean("has_group_stage");//是否分组
            int mTotalPlayer = _bundle.getInt("total_player");//总人数
            mGroupNum = _bundle.getInt("championship_start_group_number");
            // The cap is worked out from the total player count and the group count taken from the
            // extras.
            mPromotion = getPromotionNum(mTotalPlayer, mGroupNum);

            mTvMinimum.setText(Html.fromHtml(getString(R.string.tournament_qualified_player_number, mPromotion)));

            // Kept so the success path can forward it and take its id; it comes only from this
            // extra.
            mChampionshipDetail = _bundle.getParcelable("championship_detail");
        }
        //晋级人数控件
        mPlayerNumber.setMaxNum(mPromotion);
    }

    /**
     * Integer-divides the players by the groups, then subtracts one when the result is above one.
     * Example: 16 players in 4 groups gives 4, so the cap is 3; 5 players in 4 groups gives 1,
     * which stays 1; 3 players in 4 groups gives 0.
     */
    private int getPromotionNum(int totalNum, int groupNum) {
        int _tempNum = totalNum / groupNum;
        if (_tempNum > 1) {
            _tempNum = _tempNum - 1;
        }
        return _tempNum;
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mTvRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ActivityUtil.goBack(this);
                break;
            case R.id.tv_right_title:
                // The view validates the input first; an invalid value shows a toast with the
                // view's own minimum and maximum.
                if (mPlayerNumber.isValidInput()) {
                    int groupNumber = getLimitPersonNum();
                    // A second check against the computed cap, apart from the view's own range
                    // check.
                    if (groupNumber > mPromotion) {
                        ToastRemind.toast(getActivity(), R.string.eliminate);
                    } else {
                        // When offline nothing is sent and no dialog appears.
                        if (isNetworkAvailable()) {
                            showProgressDialog();
                            uploadGroupMatchInfo();
                        }
                    }

                } else {
                    ToastRemind.toast(getActivity(), getString(R.string.toast_input_qualified_player_num_invalid,
                            mPlayerNumber.getMinNum(), mPlayerNumber.getMaxNum()));
                }
                break;
            default:
                break;

        }
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case UPLOAD_CHAMPIONSHIP_START:
                dismissProgressDialog();
                handleChampionshipStart((String) msg.obj, msg.arg1);
                break;
            default:
                break;

        }
    }

    private void uploadGroupMatchInfo() {
        // StringUtils builds the JSON body from the id, max games, group flag, group count, the
        // current advancing number and the chosen user ids. It is posted with the token, and the
        // reply comes back under UPLOAD_CHAMPIONSHIP_START.
        OkHttpUtil.postJsonWithToken(mAuthToken, "https://app.example/api/v1/championship/start", StringUtils.uploadGroupMatchInfo(mChampionshipId,
                mMaxGames, mHasGroupStage, mGroupNum, getLimitPersonNum(), mChooseUserIds), new
                CallbackDefault(UPLOAD_CHAMPIONSHIP_START, mHandler));
    }

    private void handleChampionshipStart(String message, int code) {

        if (HttpUtils.isSuccued(code)) {
            Bundle _bundle = new Bundle();
            _bundle.putParcelable("championship_detail", mChampionshipDetail);
            // The next screen gets the detail and its id; this relies on the "championship_detail"
            // extra having been supplied.
            _bundle.putString("championship_list_id", mChampionshipDetail.getId());
            ActivityUtil.next(this, ChampionshipGameStagesActivity.class, _bundle);
            // The next screen is started first, then the registered selection screens, this one
            // included, are finished.
            ActivityManagers.getAppManager().finishAllActivity();//被选中进入下一环节 之前的选择界面全部消失
        } else {
            ToastRemind.toast(getActivity(), message);
        }
    }

    private int getLimitPersonNum() {
        return mPlayerNumber.getNum();
    }

    private void setLimitPersonNum(int value) {
        mPlayerNumber.setNum(value);
    }


    /**
     * Handles touches that no child view consumed by hiding the soft keyboard. If nothing has
     * focus, getCurrentFocus returns null and the call throws; the catch leaves result false.
     * Otherwise result is whatever hideSoftInputFromWindow returns.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // 点击空白区域收起键盘
        boolean result = false;
        try {
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            result = inputManager.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (Exception e) {

        }
        return result;
    }

}
