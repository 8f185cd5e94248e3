/*
 * Shows one user's match history and win/total counts, fetching them from the server when a
 * network is available and otherwise reading the local HistoryRecordDao cache. The network
 * request's result comes back through mHandler as a HISTORY_MATCHES message. handleMessage hands
 * it to handleHistoryRecordCallback, which parses each record into a HistoryRecord, rebuilds the
 * cache and calls refreshPage. mHistoryRecordLists is the single list the adapter is bound to, so
 * every path mutates or replaces it before the adapter is notified. The user id comes from the
 * "user_id" extra, or from the logged-in user when that extra is missing or empty.
 */
package com.brateren.pongladder.activity.profile;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.adapter.HistoryRecordAdapter;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.database.HistoryRecordDao;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.model.HistoryRecord;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.brateren.pongladder.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryRecordActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Message "what" value passed to CallbackDefault and matched in handleMessage, so the response
     * is routed to handleHistoryRecordCallback.
     */
    private static final int HISTORY_MATCHES = 0;
    private ImageView mIvBack;
    private ListViewForScrollView mLvHistory;
    /**
     * Backing list for the adapter, cleared and refilled in place on the network path so the bound
     * adapter sees new rows after notifyDataSetChanged.
     */
    private List<HistoryRecord> mHistoryRecordLists;
    private HistoryRecordAdapter mHistoryRecordAdapter;
    private HistoryRecordDao mHistoryRecordDao;
    private TextView mTvWin;
    private TextView mTvTotal;
    private ImageView mIvNoHistory;
    private final BaseHandler<HistoryRecordActivity> mHandler = new BaseHandler<>(this);
    /**
     * Win and total counts taken from the last successful response's "data" object; refreshPage
     * shows them, with 0 meaning no value.
     */
    private int winMatches = 0;
    private int totalMatches = 0;
    private String mUserId;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_history_record);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        setCenterTitle(getString(R.string.history_recode));
        mTvWin = (TextView) findViewById(R.id.tv_win);
        mTvTotal = (TextView) findViewById(R.id.tv_total);
        mLvHistory = (ListViewForScrollView) findViewById(R.id.lv_history_recode);
        mIvNoHistory = (ImageView) findViewById(R.id.iv_no_history);
    }

    @Override
    public void initData() {

        Bundle _bundle = getIntent().getExtras();
        if (_bundle != null) {
            mUserId = _bundle.getString("user_id");
        }

        mHistoryRecordDao = new HistoryRecordDao(getApplicationContext());

        mHistoryRecordLists = new ArrayList<>();

        // Falls back to the logged-in user when the caller gave no id, so the page shows the
        // current user's own history by default.
        mUserId = TextUtils.isEmpty(mUserId) ? PreferencesUtils.getLoggedInUserId(this) : mUserId;

        // Offline, only cached records are shown and the win/total labels are left untouched;
        // online, the network response replaces the cache.
        if (!isNetworkAvailable()) {
            getDataFromCache();
        } else {
            // Dismissed in handleMessage once the HISTORY_MATCHES reply arrives.
            showProgressDialog();
            getHistoryRecordFromNetWork();
        }

    }

    private void getHistoryRecordFromNetWork() {
        HashMap<String, String> _params = new HashMap<String, String>();
        _params.put("user_id", mUserId);
        // Requests match records with user_id as a query parameter and the saved auth token;
        // CallbackDefault delivers the reply to mHandler under HISTORY_MATCHES.
        OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://app.example/api/v1/", "match/records", _params), PreferencesUtils.getString(getActivity(), "auth_token"), new CallbackDefault(HISTORY_MATCHES, mHandler));
    }

    private void getDataFromCache() {

        // Replaces the list reference with the cached rows, so the adapter is created here against
        // this new list rather than reused.
        mHistoryRecordLists = mHistoryRecordDao.searchAll();

        if (mHistoryRecordLists.size() == 0) {
            mIvNoHistory.setVisibility(View.VISIBLE);
        } else {
            mHistoryRecordAdapter = new HistoryRecordAdapter(getActivity(), mHistoryRecordLists);
            mLvHistory.setAdapter(mHistoryRecordAdapter);
            mHistoryRecordAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mLvHistory.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                // finish comes first, and overridePendingTransition then sets the slide-out
                // animation for that closing.
                finish();
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case HISTORY_MATCHES:
                dismissProgressDialog();
                // msg.obj is read as the response body text and arg1 as the status checked by
                // HttpUtils.isSuccued.
                handleHistoryRecordCallback((String) msg.obj, msg.arg1);
                break;
        }
    }

    private void handleHistoryRecordCallback(String obj, int arg1) {

        // Cleared before parsing so the list holds only this response's records; on failure it
        // stays empty.
        if (mHistoryRecordLists != null) {
            mHistoryRecordLists.clear();
        }

        if (HttpUtils.isSuccued(arg1)) {
            try {

                // The cache is emptied before parsing and refilled by the posted runnable, so
                // after a successful parse it mirrors the latest server response.
                if (mHistoryRecordDao.searchAll().size() != 0) {
                    mHistoryRecordDao.deleteAllHistoryRecode();
                }

                JSONObject _dataJson = new JSONObject(obj).getJSONObject("data");
                winMatches = _dataJson.getInt("win_matches");
                totalMatches = _dataJson.getInt("total_matches");
                JSONArray _recordsArray = _dataJson.getJSONArray("records");

                for (int i = 0; i < _recordsArray.length(); i++) {
                    HistoryRecord _historyRecord = new HistoryRecord();
                    JSONObject _recordJson = _recordsArray.getJSONObject(i);
                    JSONArray _jsonArrayPlayers = _recordJson.getJSONArray("match_players");
                    // For each player, the one whose profile "user" equals mUserId fills the
                    // own-side fields and any other player fills the opponent fields. With more
                    // than one other player, the last one read wins.
                    for (int j = 0; j < _jsonArrayPlayers.length(); j++) {
                        JSONObject _jsonObjectMySelf = _jsonArrayPlayers.getJSONObject(j);
                        JSONObject _jsonObjectProfile = _jsonObjectMySelf.getJSONObject("profile");

                        // Compared as strings because mUserId is a String, while the same value is
                        // stored with getInt.
                        if (mUserId.equals(_jsonObjectProfile.getString("user"))) {
                            _historyRecord.setEloRates(_jsonObjectMySelf.getDouble("elo_rates"));
                            _historyRecord.setNickName(_jsonObjectProfile.getString("nick_name"));
                            _historyRecord.setAvatar(_jsonObjectProfile.getString("avatar"));
                            _historyRecord.setScore(_jsonObjectMySelf.getInt("score"));
                            _historyRecord.setUserId(_jsonObjectProfile.getInt("user"));
                        } else {
                            _historyRecord.setScoreOpponent(_jsonObjectMySelf.getInt("score"));
                            _historyRecord.setNickNameOpponent(_jsonObjectProfile.getString("nick_name"));
                            _historyRecord.setAvatarOpponent(_jsonObjectProfile.getString("avatar"));
                            _historyRecord.setEloRatesOpponent(_jsonObjectMySelf.getDouble("elo_rates"));
                            _historyRecord.setOpponentUserId(_jsonObjectProfile.getInt("user"));
                        }
                    }
                    JSONObject _jsonObjectDetails = _recordJson.getJSONObject("details");
                    _historyRecord.setMatchAddress(_jsonObjectDetails.getString("address"));
                    _historyRecord.setMatchBeginTime(_jsonObjectDetails.getString("start_at"));
                    _historyRecord.setMatchEndTime(_jsonObjectDetails.getString("until"));
                    mHistoryRecordLists.add(_historyRecord);
                }

                // Inserts the parsed list through the handler's queue rather than inline.
                // removeCallbacks drops any still-pending posts of this runnable.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mHistoryRecordDao.insertHistoryRecord(mHistoryRecordLists);
                        mHandler.removeCallbacks(this);
                    }
                });

                refreshPage();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // On a failed status the response text itself is shown as the toast.
            ToastRemind.toast(getActivity(), obj);
        }
    }

    private void refreshPage() {

        // For example, winMatches 3 shows "3", while 0 shows the tips_without string instead of
        // "0".
        mTvWin.setText(winMatches > 0 ? String.valueOf(winMatches) : getString(R.string.tips_without));
        mTvTotal.setText(totalMatches > 0 ? String.valueOf(totalMatches) : getString(R.string.tips_without));

        // Only ever made visible here, never hidden again.
        if (mHistoryRecordLists.size() == 0) {
            mIvNoHistory.setVisibility(View.VISIBLE);
        }

        refreshAdapter();
    }

    private void refreshAdapter() {
        // The adapter is created once, bound to the same list object; later refreshes only notify,
        // which works because the list is mutated in place.
        if (mHistoryRecordAdapter == null) {
            mHistoryRecordAdapter = new HistoryRecordAdapter(getActivity(), mHistoryRecordLists);
            mLvHistory.setAdapter(mHistoryRecordAdapter);
        } else {
            mHistoryRecordAdapter.notifyDataSetChanged();
        }
    }
}
