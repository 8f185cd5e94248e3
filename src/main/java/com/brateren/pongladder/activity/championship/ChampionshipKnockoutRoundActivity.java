/*
 * Lists the matches of one knockout round and lets an authorized user upload scores or end the
 * round. The round id, title, round type and parcelled championship detail come from intent
 * extras; the round type picks one of two adapters, and the matching KnockoutRound is looked up
 * once from the detail. Every onResume requests the round's matches. The reply reaches
 * handleRequestChampionshipRoundMatches through mHandler, which rebuilds mRoundMatches, decides
 * whether the round may end and calls refreshPage to update the list and the end button. Tapping a
 * match opens either the score upload page or the score view page.
 */
package com.brateren.pongladder.activity.championship;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.adapter.championship.ChampionshipKnowout8ToSemiFinalRoundMatchAdapter;
import com.brateren.pongladder.adapter.championship.ChampionshipKnowoutAbove8RoundMatchAdapter;
import com.brateren.pongladder.app.ActivityManagers;
import com.brateren.pongladder.app.MQAppUtil;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.model.ChampionshipDetail;
import com.brateren.pongladder.model.ChampionshipMatch;
import com.brateren.pongladder.model.ChampionshipMatchPlayer;
import com.brateren.pongladder.model.KnockoutRound;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.StringUtils;
import com.brateren.pongladder.util.Utils;
import com.brateren.pongladder.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChampionshipKnockoutRoundActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private XListView mListMatches;
    private ImageView mivBack;
    private List<ChampionshipMatch> mRoundMatches;
    private int mRoundType;
    /**
     * Typed as BaseAdapter because it holds either match adapter; refreshPage casts it back to
     * call updateList.
     */
    private BaseAdapter mCurrentAdapter;
    /**
     * Empty by default, so without extras no request is sent.
     */
    private String mRoundName = "", mRoundId = "";
    private ChampionshipDetail mChampionshipDetail;
    private TextView mTvEndKnockoutRound = null;
    /**
     * Taken from the parcelled detail once in initData and not refreshed from the server response;
     * its state and max games drive the end-button rule and the win threshold.
     */
    private KnockoutRound mCurrentRound;
    /**
     * Recomputed on each successful response; it stays true when there are no matches, or when
     * every match has a player at the win threshold or an empty slot.
     */
    private boolean isAvalibleEndState = true;

    private static final int SIGNAL_REQUEST_CHAMPIONSHIP_ROUND_MATCHES = 0;
    private BaseHandler<ChampionshipKnockoutRoundActivity> mHandler = new BaseHandler<>(this);


    @Override
    public void setContent() {
        setContentView(R.layout.activity_championship_knockout_round_above8);
        ActivityManagers.getAppManager().addActivity(this);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        mivBack = (ImageView) findViewById(R.id.iv_back);
        mivBack.setVisibility(View.VISIBLE);
        mListMatches = (XListView) findViewById(R.id.lv_knockout_round_matches);
        mListMatches.setPullLoadEnable(false);
        mListMatches.setPullRefreshEnable(false);
        mListMatches.setAutoLoadEnable(false);
        mTvEndKnockoutRound = (TextView) findViewById(R.id.tv_knockout_round_end);
    }

    @Override
    public void initData() {
        Bundle _bundle = getIntent().getExtras();
        if (_bundle != null) {
            mRoundName = _bundle.getString("page_title");
            mRoundId = _bundle.getString("round_id");
            mRoundType = _bundle.getInt("championship_round_type");
            mChampionshipDetail = _bundle.getParcelable("championship_detail");
            mCurrentRound = mChampionshipDetail != null ? mChampionshipDetail.getKnockoutRoundWithId(mRoundId) : null;

            setCenterTitle(mRoundName);
            mTvEndKnockoutRound.setText(getString(R.string.text_end_state_format, mRoundName));
        }

        mRoundMatches = new ArrayList<>();
        // Type 2 uses the above-8 adapter and type 3 the 8-to-semi-final adapter; any other value
        // leaves mCurrentAdapter null, so the list gets no adapter and refreshPage updates no
        // list.
        switch (mRoundType) {
            case 2:
                mCurrentAdapter = new ChampionshipKnowoutAbove8RoundMatchAdapter(this, mRoundMatches);
                break;
            case 3:
                mCurrentAdapter = new ChampionshipKnowout8ToSemiFinalRoundMatchAdapter(this, mRoundMatches);
                break;
            default:
                break;
        }
        mListMatches.setAdapter(mCurrentAdapter);


    }

    @Override
    public void initEvent() {
        mListMatches.setOnItemClickListener(this);
        mivBack.setOnClickListener(this);
        mTvEndKnockoutRound.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the matches are fetched again whenever the user comes back from
        // a page opened here.
        getChampionshipRoundMatchesFromServer();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_knockout_round_end:
                endRoundState();
                break;
            case R.id.iv_back:
                ActivityUtil.goBack(this);
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // the list header occupies position 0
        ChampionshipMatch _match = mRoundMatches.get(position - 1);
        // A match opens only when it has at least two players and the first two both have
        // profiles; taps on matches with an unfilled slot do nothing.
        if (_match.getPlayers().size() >= 2 && _match.getPlayers().get(0).getPlayerProfile() != null && _match.getPlayers().get(1).getPlayerProfile() != null) {
            // Uploading is offered only to users allowed to upload scores and only while the round
            // state is not 4; everyone else goes to the score view page.
            if (mChampionshipDetail.getMySelfUserInfo().isAuthorizedForUploadScore() && mCurrentRound.getState() != 4) {
                ChampionshipMatchPlayer _player1 = _match.getPlayers().get(0);
                ChampionshipMatchPlayer _player2 = _match.getPlayers().get(1);
                KnockoutRound _currentRound = mChampionshipDetail.getKnockoutRoundWithId(mRoundId);
                // The current score is passed as text built from the two won counts, e.g. 2 and 1
                // give "2 : 1", together with the round's max games and the round name.
                MQAppUtil.gotoUploadScorePage(
                        getActivity(),
                        _match.getMatchId(),
                        _player1.getPlayerProfile().getUserId(),
                        _player2.getPlayerProfile().getUserId(),
                        _currentRound.getMaxGames(),
                        mChampionshipDetail.getId(),
                        mChampionshipDetail.getMySelfUserInfo().isAuthorizedForUploadScore(),
                        _player1.getWonGames() + " : " + _player2.getWonGames(),
                        mRoundName

                );
            } else {
                MQAppUtil.gotoViewScorePage(this, mChampionshipDetail, _match);
            }
        }

    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SIGNAL_REQUEST_CHAMPIONSHIP_ROUND_MATCHES:
                handleRequestChampionshipRoundMatches((String) msg.obj, msg.arg1);
                break;
        }
    }

    private void getChampionshipRoundMatchesFromServer() {
        // Without a round id there is nothing to query, and no dialog is shown.
        if (StringUtils.isEmpty(mRoundId)) {
            return;
        }

        // Lack of network only shows a toast; execution continues and the request is still
        // attempted.
        if (!isNetworkAvailable()) {
            showToastMsg(getString(R.string.rc_notice_network_unavailable));
        }

        HashMap<String, String> _params = new HashMap<>();
        _params.put("round_id", mRoundId);
        String TAG = "ChampionshipKnockoutRoundActivity";
        Log.d(TAG, _params.toString());

        showProgressDialog();
        // The reply is delivered asynchronously to mHandler under
        // SIGNAL_REQUEST_CHAMPIONSHIP_ROUND_MATCHES, with the body in msg.obj and the status code
        // in arg1.
        OkHttpUtil.getJsonWithToken(
                HttpUtils.spLiteUrl(
                        "https://service.example/api/v1/",
                        "championship/round/matches",
                        _params
                ),
                PreferencesUtils.getString(this, "auth_token"),
                new CallbackDefault(SIGNAL_REQUEST_CHAMPIONSHIP_ROUND_MATCHES, mHandler)
        );
    }

    private void handleRequestChampionshipRoundMatches(final String message, final int code) {
        // Dismissed up front so that both the success and the error path close the dialog.
        dismissProgressDialog();

        if (HttpUtils.isSuccued(code)) {
            // Reset before scanning so the decision reflects only this response.
            isAvalibleEndState = true;
            try {
                JSONObject _jsonResponse = new JSONObject(message);
                mRoundMatches.clear();
                JSONArray _matchArray = _jsonResponse.getJSONObject("data").getJSONArray("matches");
                for (int i = 0; i < _matchArray.length(); i++) {
                    JSONObject _matchJson = _matchArray.getJSONObject(i);
                    ChampionshipMatch _match = new ChampionshipMatch(_matchJson);
                    mRoundMatches.add(_match);

                    // A match with no players runs no iterations and so never clears the flag;
                    // once one match fails the check, the flag stays false and later matches are
                    // not scanned.
                    List<ChampionshipMatchPlayer> _players = _match.getPlayers();
                    // the round can be ended only if every match has a winner or an empty slot
                    if (isAvalibleEndState)
                        for (int j = 0; j < _players.size(); j++) {
                            ChampionshipMatchPlayer _player = _players.get(j);
                            // A player at the win threshold or without a profile breaks out and
                            // the match passes. The threshold uses integer division: maxGames 5
                            // needs 3 wins and maxGames 4 needs 2. With maxGames 5 and scores 2
                            // and 1, neither player breaks, j reaches the last index and the flag
                            // turns false.
                            if (_player.getWonGames() >= (mCurrentRound.getMaxGames() + 1) / 2 || _player.getPlayerProfile() == null)
                                break;
                            if (j == _players.size() - 1)
                                isAvalibleEndState = false;
                        }

                }
                refreshPage();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            toastErrFromServer(message);
        }
    }

    private void refreshPage() {
        // BaseAdapter has no updateList, so the adapter is cast to its concrete type; a null
        // adapter matches neither branch.
        if (mCurrentAdapter instanceof ChampionshipKnowoutAbove8RoundMatchAdapter)
            ((ChampionshipKnowoutAbove8RoundMatchAdapter) mCurrentAdapter).updateList(mRoundMatches);
        else if (mCurrentAdapter instanceof ChampionshipKnowout8ToSemiFinalRoundMatchAdapter)
            ((ChampionshipKnowout8ToSemiFinalRoundMatchAdapter) mCurrentAdapter).updateList(mRoundMatches);

        // The end button is shown only while the round state is not 4 and the user may upload
        // scores; it is enabled with white text when isAvalibleEndState holds, otherwise disabled
        // and gray.
        if (mCurrentRound.getState() != 4 && mChampionshipDetail.getMySelfUserInfo().isAuthorizedForUploadScore()) {
            mTvEndKnockoutRound.setVisibility(View.VISIBLE);
            if (isAvalibleEndState) {
                mTvEndKnockoutRound.setEnabled(true);
                Utils.setTextColor(getActivity(), mTvEndKnockoutRound, R.color.white);
            } else {
                mTvEndKnockoutRound.setEnabled(false);
                Utils.setTextColor(getActivity(), mTvEndKnockoutRound, R.color.gray);
            }
        } else {
            mTvEndKnockoutRound.setVisibility(View.GONE);
        }


    }

    private void endRoundState() {
        // Opens the same StartChampionshipActivity with type 1 as the group screen, but takes the
        // championship id from the parcelled detail.
        Bundle _bundle = new Bundle();
        _bundle.putString("championship_list_id", mChampionshipDetail.getId());
        _bundle.putInt("type", 1);
        ActivityUtil.next(getActivity(), StartChampionshipActivity.class, _bundle);
    }

}
