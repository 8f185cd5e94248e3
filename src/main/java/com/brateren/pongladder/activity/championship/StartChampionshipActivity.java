/*
 * Lets the organiser pick the match format (two, three or four out, sent on as 3, 5 or 7 games)
 * and, for a new championship, whether it has a group stage. mType decides what the next button
 * does. At 0 it forwards the choice to the group-count screen or straight to key-player selection,
 * depending on the toggle. At 1 it posts a start-next-round request, and when the reply comes back
 * through mHandler it opens the game stages screen. The chosen format is kept as its display text
 * in mSet and turned back into a game count by comparing strings.
 */
package com.brateren.pongladder.activity.championship;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brateren.pongladder.R;
import com.brateren.pongladder.adapter.ChooseSetAdapter;
import com.brateren.pongladder.app.ActivityManagers;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.model.ChampionshipDetail;
import com.brateren.pongladder.model.Report;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开始一场比赛的页面
 */

public class StartChampionshipActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,CompoundButton.OnCheckedChangeListener {

    private ImageView mIvBack;
    private TextView mTvRight,mTvRules,mTvRulesTips;
    private ListViewForScrollView mLvChooseSet;
    private List<Report> mChooseSetLists;
    private ChooseSetAdapter mChooseSetAdapter;
    private String mChampionshipId,mSet;
    private ToggleButton mTbIsOpen;
    private View vSeprator,vSeprator1;
    /**
     * Follows the toggle: 0 means no group stage and 1 means a group stage. It picks the next
     * screen in nextWithStartChampionship.
     */
    private int state;
    private int mTotalPlayer;//比赛总人数
    private boolean mHasGroupStage;
    private RelativeLayout rlGroupState;
    private ChampionshipDetail mChampionshipDetail;
    private int mType = 0;//0代表开始比赛，1代表开始下一轮，默认为开始比赛
    private String mAuthToken = null;
    /**
     * The message code given to CallbackDefault; handleMessage uses it to send the reply to
     * handleStartNextRound.
     */
    private static final int SIGNAL_START_NEXT_ROUND = 0;

    /**
     * Receives the network callback's messages for this activity; they arrive in handleMessage.
     */
    private final BaseHandler<StartChampionshipActivity> mHandler = new BaseHandler<>(this);
    @Override
    public void setContent() {
        setContentView(R.layout.activity_start_championship);
        ActivityManagers.getAppManager().addActivity(this);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mTvRight = (TextView) findViewById(R.id.tv_right_title);
        mTvRight.setText(getActivity().getString(R.string.tournament_start_next));
        mTvRight.setVisibility(View.VISIBLE);
        mLvChooseSet = (ListViewForScrollView) findViewById(R.id.lv_choose_set_list);
        mTbIsOpen = (ToggleButton) findViewById(R.id.tb_is_open);
        vSeprator = findViewById(R.id.seprator);
        vSeprator1 = findViewById(R.id.separator1);
        rlGroupState = (RelativeLayout) findViewById(R.id.rl_group_state);
        mTvRulesTips = (TextView) findViewById(R.id.tv_rules_tips);
        mTvRules = (TextView) findViewById(R.id.tv_rules);
    }

    @Override
    public void initData() {

        mAuthToken = PreferencesUtils.getString(getApplicationContext(), "auth_token");
        mChooseSetLists = new ArrayList<>();
        // Starts with no group stage and the "Three out" format, which matches the adapter's
        // preselected position 1.
        mTbIsOpen.setChecked(false);
        mHasGroupStage = false;
        mSet = getActivity().getString(R.string.tournament_start_Three_out);
        Bundle _bundle = getIntent().getExtras();
        if(_bundle != null){
            mTotalPlayer = _bundle.getInt("championship_details_player");
            mChampionshipId = _bundle.getString("championship_list_id");
            mChampionshipDetail = _bundle.getParcelable("championship_detail");
            // When the "type" extra is missing it reads as 0, so the screen acts as the
            // start-championship flow.
            mType = _bundle.getInt("type");
        }
        // getChooseSetData appends to mChooseSetLists. Building the adapter only once keeps the
        // three entries from being added twice.
        if (mChooseSetAdapter == null) {
            mChooseSetAdapter = new ChooseSetAdapter(getActivity(), getChooseSetData());
            mChooseSetAdapter.setSelectPosition(1);
            mLvChooseSet.setAdapter(mChooseSetAdapter);
        }else{
            mChooseSetAdapter.notifyDataSetChanged();
        }
        switchUIByMType();
    }

    private void switchUIByMType(){
        switch (mType){
            case 0:
                // 0 is View.VISIBLE and 8 is View.GONE. Starting the next round hides the
                // group-stage toggle and the rules text, because only the format is asked for.
                visibleGroupState(0);
                setCenterTitle(getActivity().getString(R.string.tournament_start));
                break;
            case 1:
                visibleGroupState(8);
                setCenterTitle(getActivity().getString(R.string.tournament_draw));
                break;
            default:
                break;
        }
    }

    private void visibleGroupState(int visible){
        vSeprator.setVisibility(visible);
        vSeprator1.setVisibility(visible);
        rlGroupState.setVisibility(visible);
        mTvRulesTips.setVisibility(visible);
        mTvRules.setVisibility(visible);
    }


    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mTvRight.setOnClickListener(this);
        mLvChooseSet.setOnItemClickListener(this);
        mTbIsOpen.setOnCheckedChangeListener(this);
    }

    /**
     * The order sets the list positions: onItemClick looks up mChooseSetLists by position, and
     * position 1 ("Three out") is the default.
     */
    private List<Report> getChooseSetData() {
        Report report = new Report();
        report.setReportText(getActivity().getString(R.string.tournament_start_two_out));
        mChooseSetLists.add(report);

        Report report1 = new Report();
        report1.setReportText(getActivity().getString(R.string.tournament_start_Three_out));
        mChooseSetLists.add(report1);

        Report report2 = new Report();
        report2.setReportText(getActivity().getString(R.string.tournament_start_Four_out));
        mChooseSetLists.add(report2);

        return mChooseSetLists;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ActivityUtil.goBack(this);
                break;
            case R.id.tv_right_title:
                if(mType == 0){
                    nextWithStartChampionship();
                }else{
                    nextWithStartNextState();
                }
                break;
        }
    }

    private void nextWithStartChampionship(){
        Bundle _bundle = new Bundle();
        // Turns the chosen text into a game count: two out gives 3, three out gives 5, four out
        // gives 7. mSet is only ever set from these strings, in initData and onItemClick.
        if(mSet.equalsIgnoreCase(getActivity().getString(R.string.tournament_start_two_out))){
            _bundle.putInt("championship_start",3);
        }else if(mSet.equalsIgnoreCase(getActivity().getString(R.string.tournament_start_Three_out))){
            _bundle.putInt("championship_start",5);
        }else if(mSet.equalsIgnoreCase(getActivity().getString(R.string.tournament_start_Four_out))){
            _bundle.putInt("championship_start",7);
        }
        _bundle.putString("championship_list_id", mChampionshipId);
        _bundle.putBoolean("has_group_stage",mHasGroupStage);
        // SetChampionshipNumberActivity reads this key to cap the group count at half the players.
        _bundle.putInt("championship_details_player",mTotalPlayer);
        _bundle.putParcelable("championship_detail",mChampionshipDetail);
        // With the toggle off there are no groups to set, so the group-count screen is skipped.
        if(state == 0){
            ActivityUtil.next(getActivity(), ChampionshipChooseKeyPlayerWithoutGroupActivity.class,_bundle);
        }else{
            ActivityUtil.next(getActivity(), SetChampionshipNumberActivity.class,_bundle);
        }
    }


    private void nextWithStartNextState(){
        // Stays 0 only if mSet matches none of the three format strings.
        int count = 0;
        if(mSet.equalsIgnoreCase(getActivity().getString(R.string.tournament_start_two_out))){
            count = 3;
        }else if(mSet.equalsIgnoreCase(getActivity().getString(R.string.tournament_start_Three_out))){
            count = 5;
        }else if(mSet.equalsIgnoreCase(getActivity().getString(R.string.tournament_start_Four_out))){
            count = 7;
        }
        startNextRound(count);
    }

    private void startNextRound(int count){
        // Posts JSON using the stored auth token. CallbackDefault sends the result to mHandler
        // tagged SIGNAL_START_NEXT_ROUND.
        OkHttpUtil.postJsonWithToken(mAuthToken,
                "https://tournament-app.example/api/v1/championship/round/start",getNextRoundJson(count),
                new CallbackDefault(SIGNAL_START_NEXT_ROUND, mHandler));
    }

    private String getNextRoundJson(int count){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("championship_id",mChampionshipId);
            // For "Three out" the body is {"championship_id": <id>, "max_games": 5}. If put
            // throws, the object may come out partly filled.
            jsonObject.put("max_games",count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Report report = mChooseSetLists.get(position);
        mSet = report.getReportText();
        // initData has already built the adapter, so normally only the highlighted position
        // changes and the list redraws.
        if(mChooseSetAdapter == null){
            mChooseSetAdapter = new ChooseSetAdapter(getActivity(),getChooseSetData());
            mLvChooseSet.setAdapter(mChooseSetAdapter);
        }else{
            mChooseSetAdapter.setSelectPosition(position);
            mChooseSetAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            state = 1;
            mHasGroupStage = true;
        }else {
            state = 0;
            mHasGroupStage = false;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what){
            case SIGNAL_START_NEXT_ROUND:
                // The reply text comes in msg.obj and the status code in msg.arg1; both are passed
                // on for the success check.
                handleStartNextRound((String) msg.obj, msg.arg1);
                break;
            default:
                break;
        }
    }

    private void handleStartNextRound(String message, int code){
        if (HttpUtils.isSuccued(code)){
            Intent _intent = new Intent(getActivity(), ChampionshipGameStagesActivity.class);
            Bundle _bundle = new Bundle();
            _bundle.putString("championship_list_id", mChampionshipId);
            // CLEAR_TOP removes any screens above an existing game-stages activity in the stack,
            // so going back from there skips this flow.
            _intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            _intent.putExtras(_bundle);
            startActivity(_intent);
        }else{
            // On failure the server's message is shown and the user stays on this screen.
            toastErrFromServer(message);
        }
    }
}
