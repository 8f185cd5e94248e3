/*
 * Shows one championship's summary and a list of its stages, and opens a round-specific screen
 * when a stage is tapped. The detail comes either as a parcelable in the launching intent or from
 * a token-authenticated HTTP request whose reply is delivered to mHandler. The JSON is parsed in a
 * runnable posted to the same handler, which sends the parsed detail back as a message. Once the
 * detail is set, the header views are filled and a second runnable builds the stage list from the
 * knockout rounds and the group-round players. That list returns as a message and feeds the
 * adapter.
 */
package com.brateren.pongladder.activity.championship;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.adapter.championship.ChampionshipGameStageAdapter;
import com.brateren.pongladder.app.ActivityManagers;
import com.brateren.pongladder.app.MQAppUtil;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.model.ChampionshipDetail;
import com.brateren.pongladder.model.ChampionshipGameStage;
import com.brateren.pongladder.model.KnockoutRound;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.DateUtils;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChampionshipGameStagesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Message codes switched on in handleMessage: 1 carries the raw HTTP reply, 2 a parsed
     * ChampionshipDetail, 0 the built stage list.
     */
    private static final int SIGNAL_CHAMPIONSHIP_DETAILS = 1;
    private static final int SIGNAL_COMBILE_CHAMPIONSHIPGAMESTAGE = 0;
    private static final int SIGNAL_RESOLVE_CHAMPIONSHIP_DETAILS = 2;

    private ImageView mIvBack;
    private RelativeLayout mRlTGDetails;
    private ImageView mIvRank;
    private TextView mTvLocation;
    private TextView mTvDate;
    private TextView mTvAttendees;
    private TextView mTvReferees;
    private ListView mListView = null;

    private ChampionshipGameStageAdapter mAdapter = null;
    /**
     * The HTTP callback and both runnables post to or send messages through this handler.
     */
    private final BaseHandler<ChampionshipGameStagesActivity> mHandler = new BaseHandler<>(this);
    /**
     * Replaced on each code-0 message and indexed by list position in onItemClick, so its order
     * must match the rows shown.
     */
    private ArrayList<ChampionshipGameStage> mGameStages = null;
    private ChampionshipDetail mChampionshipDetail = null;

    /**
     * Created each time a detail becomes available and posted to mHandler to build the stage list.
     */
    private CombineToTempinesesGameStateListRunnable combineToTempinesesGameStateListRunnable = null;

    private String championshipId = null;

    /**
     * Set when a successful reply is handed off for parsing; the runnable clears it when it
     * finishes.
     */
    private HandleRequestChampionshipDetailsRunnable handleRequestChampionshipDetailsRunnable = null;
    @Override
    public void setContent() {
        setContentView(R.layout.activity_tempinese_game);
        ActivityManagers.getAppManager().addActivity(this);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        setCenterTitle(getActivity().getString(R.string.tg_title));
        mIvBack = (ImageView) this.findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mRlTGDetails = (RelativeLayout) this.findViewById(R.id.rl_tg_details);
        mIvRank = (ImageView) this.findViewById(R.id.iv_tempniese_game_rank);
        mTvLocation = (TextView) this.findViewById(R.id.tv_tempinese_game_location);
        mTvDate = (TextView) this.findViewById(R.id.tv_tempniese_game_date);
        mTvAttendees = (TextView) this.findViewById(R.id.tv_tempniese_game_attendees);
        mTvReferees = (TextView) this.findViewById(R.id.tv_tempniese_game_referees);
        mListView = (ListView) this.findViewById(R.id.rv_tempniese_game_stage);
    }

    @Override
    public void initData() {
        // The detail parcelable is keyed by the ChampionshipDetail class name, while the id uses
        // the same "championship_list_id" key that is passed to the next screens.
        Bundle _bundle = this.getIntent().getExtras();
        if (_bundle != null) {
            mChampionshipDetail = _bundle.getParcelable(ChampionshipDetail.class.getName());
            championshipId = _bundle.getString("championship_list_id");
        }
        // With a detail in the extras no request is made; otherwise the detail is fetched with the
        // id extra.
        if (mChampionshipDetail != null) {
            initUIByChampionshipDetail();
            combineToTempinesesGameStateListRunnable = new CombineToTempinesesGameStateListRunnable();
            mHandler.post(combineToTempinesesGameStateListRunnable);

        } else {
            requestChampionshipDetails(championshipId);
        }
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mRlTGDetails.setOnClickListener(this);
        mIvRank.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent!=null){
            // Unlike initData, a new intent always refetches by id, even if a detail parcelable is
            // present.
            championshipId = intent.getExtras().getString("championship_list_id");
        }
        requestChampionshipDetails(championshipId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_tg_details:
                switchToDetails();
                break;
            case R.id.iv_back:
                ActivityUtil.goBack(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Status values are assigned in CombineToTempinesesGameStateListRunnable: 1 group stage, 2
        // rounds above 8, 3 rounds 3 to 8, 4 rounds 2 and below.
        ChampionshipGameStage _selectedStage = mGameStages.get(position);
        switch (_selectedStage.getStatus()) {
            case 1:
                Bundle _bundle = new Bundle();
                _bundle.putString("championship_list_id", mChampionshipDetail.getId());
                _bundle.putParcelable("championship_detail", mChampionshipDetail);
                // The group stage is appended after every knockout round, so it sits at position 0
                // only when there are no knockout rounds; only then is is_ended_stage false.
                _bundle.putBoolean("is_ended_stage", position==0?false:true);
                ActivityUtil.next(this, ChampionshipGroupRoundActivity.class, _bundle);
                break;
            case 2:
                Bundle _knockOut = new Bundle();
                _knockOut.putString("championship_list_id", mChampionshipDetail.getId());
                _knockOut.putString("page_title", _selectedStage.getStageName());
                _knockOut.putString("round_id", _selectedStage.getId());
                // Statuses 2 and 3 both open the knockout screen, so the status is passed on for
                // that screen to tell them apart.
                _knockOut.putInt("championship_round_type", _selectedStage.getStatus());
                _knockOut.putParcelable("championship_detail", mChampionshipDetail);
                ActivityUtil.next(this,ChampionshipKnockoutRoundActivity.class,_knockOut);
                break;
            case 3:
                Bundle _quarterFinal = new Bundle();
                _quarterFinal.putString("championship_list_id", mChampionshipDetail.getId());
                _quarterFinal.putString("page_title", _selectedStage.getStageName());
                _quarterFinal.putString("round_id", _selectedStage.getId());
                _quarterFinal.putInt("championship_round_type", _selectedStage.getStatus());
                _quarterFinal.putParcelable("championship_detail", mChampionshipDetail);
                ActivityUtil.next(this,ChampionshipKnockoutRoundActivity.class,_quarterFinal);
                break;
            case 4:
                Bundle _final = new Bundle();
                _final.putString("championship_list_id", mChampionshipDetail.getId());
                _final.putString("page_title", _selectedStage.getStageName());
                _final.putString("round_id", _selectedStage.getId());
                _final.putInt("championship_round_type", _selectedStage.getStatus());
                _final.putParcelable("championship_detail", mChampionshipDetail);
                // Status 4 opens the final-round screen instead, with the same extras.
                ActivityUtil.next(this,ChampionshipFinalRoundActivity.class,_final);
                break;
            default:
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // obj is expected to hold the response body as a String and arg1 the request status.
            // The dialog is dismissed before the status is checked, so it closes on failure too.
            case SIGNAL_CHAMPIONSHIP_DETAILS:
                dismissProgressDialog();
                resolveChampionshipDetails((String) msg.obj, msg.arg1);
                break;
            case SIGNAL_RESOLVE_CHAMPIONSHIP_DETAILS:
                // Same steps as the detail branch of initData, run once the reply has been parsed.
                mChampionshipDetail = (ChampionshipDetail) msg.obj;
                initUIByChampionshipDetail();
                combineToTempinesesGameStateListRunnable = new CombineToTempinesesGameStateListRunnable();
                mHandler.post(combineToTempinesesGameStateListRunnable);
                break;
            case SIGNAL_COMBILE_CHAMPIONSHIPGAMESTAGE:
                // Unchecked cast; the list was built and sent by
                // CombineToTempinesesGameStateListRunnable.
                mGameStages = (ArrayList<ChampionshipGameStage>) msg.obj;
                refreshAdapter();
                break;
        }
    }

    private void initUIByChampionshipDetail() {
        setCenterTitle(mChampionshipDetail.getName());
        mTvLocation.setText(mChampionshipDetail.getSummaryLocation());
        String _dateFormat = getString(R.string.format_date);
        String _timeFormat = getString(R.string.format_time);
        // Both times are parsed with the full timestamp pattern. Only the start date is shown,
        // using the date-format resource, followed by the start and end times joined by "-".
        Date _startDate = DateUtils.stringToDate(mChampionshipDetail.getStartTime(), "yyyy-MM-dd HH:mm:ss");
        Date _endDate = DateUtils.stringToDate(mChampionshipDetail.getEndTime(), "yyyy-MM-dd HH:mm:ss");
        String _startTime = DateUtils.dateToString(_startDate, _timeFormat);
        String _endTime = DateUtils.dateToString(_endDate, _timeFormat);
        mTvDate.setText(getString(R.string.format_competition_group_calendar, DateUtils.dateToString(_startDate, _dateFormat), _startTime + "-" + _endTime));
        // Fills the attendees format with the joined player count and the maximum number of
        // members.
        mTvAttendees.setText(getString(R.string.text_attendees_format, mChampionshipDetail.getJoinedPlayerCount(), mChampionshipDetail.getMaxMembers()));
        mTvReferees.setText(getString(R.string.text_umpires_format, mChampionshipDetail.getJoinedRefereesCount()));
    }

    /**
     * Request championship details
     *
     * @param competitionId the competition Id
     */
    private void requestChampionshipDetails(String competitionId) {
        // Shown here and dismissed when the code-1 reply is handled.
        showProgressDialog();
        HashMap<String, String> _params = new HashMap<String, String>();
        _params.put("id", competitionId);
        // The id becomes a query parameter on the details endpoint, and the token is read from the
        // "auth_token" preference. CallbackDefault delivers the outcome to mHandler under
        // SIGNAL_CHAMPIONSHIP_DETAILS.
        OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://tabletennis.example/api/v1/", "championship/details", _params), PreferencesUtils.getString(getApplicationContext(), "auth_token"), new CallbackDefault(SIGNAL_CHAMPIONSHIP_DETAILS, mHandler));
    }

    /**
     * Resolve championship details
     *
     * @param message championship details message
     * @param status  request status
     */
    private void resolveChampionshipDetails(String message, int status) {
        // On success the body is parsed in a runnable posted to mHandler rather than inline; on
        // failure the server message is shown as a toast.
        if (HttpUtils.isSuccued(status)) {
            handleRequestChampionshipDetailsRunnable = new HandleRequestChampionshipDetailsRunnable(message);
            mHandler.post(handleRequestChampionshipDetailsRunnable);
        } else {
            toastErrFromServer(message);
        }
    }

    /**
     * Refresh adapter
     */
    private void refreshAdapter() {
        // The adapter is created once, with the first stage list and the championship state; later
        // calls only notify it of changes.
        if (mAdapter == null) {
            mAdapter = new ChampionshipGameStageAdapter(getActivity(), mGameStages, mChampionshipDetail.getState());
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Switch to details
     */
    private void switchToDetails() {
        // Only the championship id is passed on, not the detail parcelable.
        Bundle _bundle = new Bundle();
        _bundle.putString("championship_list_id", mChampionshipDetail.getId());
        ActivityUtil.next(getActivity(), ChampionshipDetailActivity.class, _bundle);
    }

    /**
     * Go back to the home activity
     */
    private void backFinish() {
        MQAppUtil.gotoHomeActivity(this, 0, true);
    }
    /**
     * Resolve request championship runnable
     */
    private class HandleRequestChampionshipDetailsRunnable implements Runnable {

        /**
         * Raw JSON body of a successful details reply.
         */
        private String message = null;

        /**
         * Instantiate the object of {@link HandleRequestChampionshipDetailsRunnable}
         *
         * @param message response with json message
         */
        public HandleRequestChampionshipDetailsRunnable(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            // The parsed entity is sent back as a code-2 message. That message fills the header
            // and starts building the stage list.
            ChampionshipDetail _championshipDetail = ChampionshipDetail.resolveJsonToEntity(this.message);
            Message _message = mHandler.obtainMessage();
            _message.what = SIGNAL_RESOLVE_CHAMPIONSHIP_DETAILS;
            _message.obj = _championshipDetail;
            mHandler.sendMessage(_message);
            // Drops any further pending posts of this runnable, then clears the field that
            // referenced it.
            mHandler.removeCallbacks(this);
            handleRequestChampionshipDetailsRunnable = null;
        }
    }

    /**
     * Combine the knockout rounds and the group round of the championship detail into the stages to display
     */
    private class CombineToTempinesesGameStateListRunnable implements Runnable {
        @Override
        public void run() {
            // Without a detail nothing is sent, so the list keeps its previous contents.
            if(mChampionshipDetail!=null){
            ArrayList<ChampionshipGameStage> _championshipGameStages = new ArrayList<ChampionshipGameStage>();
            List<KnockoutRound> _knockoutRounds = mChampionshipDetail.getKnockoutRoundList();
            List<UserProfile> _groupRoundPlayers = mChampionshipDetail.getGroupRoundList();

            // Knockout rounds become stages in the order the detail returns them, each carrying
            // its round id, name and players.
            if (_knockoutRounds != null) {
                for (KnockoutRound _knockoutRound : _knockoutRounds) {
                    ChampionshipGameStage _championshipGameStage = new ChampionshipGameStage();
                    _championshipGameStage.setId(_knockoutRound.getId());
                    _championshipGameStage.setStageName(_knockoutRound.getRoundName());
                    _championshipGameStage.setmUserprofileList(_knockoutRound.getPlayers());
                    // The round number picks the status. Round 16 gives 2, rounds 8 and 4 give 3,
                    // and rounds 2 and 1 give 4. So the threshold of 8 sends the round of 8 to the
                    // status-3 branch.
                    if (_knockoutRound.getRound() > 8) {
                        _championshipGameStage.setStatus(2);
                    } else if(_knockoutRound.getRound() > 2) {
                        _championshipGameStage.setStatus(3);
                    }else{
                        _championshipGameStage.setStatus(4);
                    }
                    _championshipGameStages.add(_championshipGameStage);
                }
            }
            // A group stage is added only when at least one group-round player exists. It reuses
            // the championship id as its id and always comes after the knockout stages.
            if (_groupRoundPlayers != null&&!_groupRoundPlayers.isEmpty()) {
                ChampionshipGameStage _groupStage = new ChampionshipGameStage();
                _groupStage.setId(mChampionshipDetail.getId());
                _groupStage.setStageName("Group State");
                _groupStage.setmUserprofileList(_groupRoundPlayers);
                _groupStage.setStatus(1);
                _championshipGameStages.add(_groupStage);
            }

            // The new list is sent to handleMessage, which replaces mGameStages and refreshes the
            // adapter.
            Message _message = mHandler.obtainMessage();
            _message.obj = _championshipGameStages;
            _message.what = SIGNAL_COMBILE_CHAMPIONSHIPGAMESTAGE;
            mHandler.sendMessage(_message);
            // Drops any further pending posts of this runnable once the list has been sent.
            mHandler.removeCallbacks(this);
            }
        }
    }
}
