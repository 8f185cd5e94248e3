/*
 * Lists the matches that are waiting for a score confirmation. When offline, the list is read from
 * the local database. Otherwise, the list is filtered from the inherited mMatchesTotalList after
 * the server request. Loading work is posted to mHandler, which then sends SIGNAL_REFRESH_ADAPTER
 * so that the adapter is created or refreshed with the list sorted newest first. A registered
 * broadcast receiver turns confirm broadcasts into SIGNAL_CONFIRM_SCORE messages, and each one
 * removes the addressed row from the list and from the local database.
 */
package com.brateren.pongladder.activity.pvp;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.BaseCompetitionListActivity;
import com.brateren.pongladder.adapter.ConfirmScoreAdapter;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.database.MatchesDao;
import com.brateren.pongladder.model.Matches;
import com.brateren.pongladder.receiver.RefreshMessageReceiver;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ConfirmScoreActivity extends BaseCompetitionListActivity implements AdapterView.OnItemClickListener {

    /**
     * Message kind the receiver is built with; its messages carry the broadcast Intent in obj.
     */
    private static final int SIGNAL_CONFIRM_SCORE = 2;

    private static final int SIGNAL_REFRESH_ADAPTER = 3;

    private ListView mLvConfirmScore;

    private ConfirmScoreAdapter mConfirmScoreAdapter;

    /**
     * Holds only the rows on screen, and is the list the adapter displays and onItemClick indexes
     * into.
     */
    private List<Matches> mMatchesList = null;

    private RefreshMessageReceiver mRefreshMessageReceiver = null;

    private final BaseHandler<ConfirmScoreActivity> mHandler = new BaseHandler<>(this);

    private MatchesDao matchesDao = null;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_confirm_score);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        ImageView _ivBack = (ImageView) findViewById(R.id.iv_back);
        _ivBack.setVisibility(View.VISIBLE);
        setCenterTitle(getString(R.string.confirm_score));

        mLvConfirmScore = (ListView) findViewById(R.id.lv_confirm_score);
    }

    @Override
    public void initData() {
        super.initData();

        // Without a network, only stored matches can be shown, so the list is built right away.
        // Otherwise the list is built once the server request has filled mMatchesTotalList.
        if (!isNetworkAvailable()) {
            refreshDataList(); // local data
        }
        else {
            showProgressDialog();
            requestUploadConfirmCompetitionList(mAuthToken);
        }
        // Created after the list is requested. It is only used to delete confirmed matches, which
        // happens on a later broadcast.
        matchesDao = new MatchesDao(getApplicationContext());

    }

    @Override
    public void initEvent() {
        mLvConfirmScore.setOnItemClickListener(this);
        registerReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check together with the reset lets registerReceiver add the receiver again
        // later, and avoids unregistering it twice.
        if (mRefreshMessageReceiver != null) {
            unregisterReceiver(mRefreshMessageReceiver);
            mRefreshMessageReceiver = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Matches _matches = mMatchesList.get(position);

        Bundle _bundle = new Bundle();
        _bundle.putString("id", _matches.get_id());
        // The list index travels under the same "position" key that handleMessageConfirmScore
        // reads from the confirm broadcast.
        _bundle.putInt("position", position);
        _bundle.putInt(PVPMatchDetailActivity.class.getName(), PVPMatchDetailActivity.PVP_CONFIRM_SCORE);
        ActivityUtil.next(getActivity(), PVPMatchDetailActivity.class, _bundle);
    }

    @Override
    protected void refreshDataList() {
        // A null total list means no server data is available, so the rows come from the inherited
        // mMatchesDao instead of being filtered.
        if (mMatchesTotalList == null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mMatchesList = mMatchesDao.searchAll(2);

                    Message _message = mHandler.obtainMessage();
                    _message.what = SIGNAL_REFRESH_ADAPTER;
                    mHandler.sendMessage(_message);

                    // Drops any copies of this runnable still queued, so the load runs once per
                    // post.
                    mHandler.removeCallbacks(this);
                }
            });
        }
        else {
            if (mMatchesList == null) {
                mMatchesList = new ArrayList<Matches>();
            }
            // The list is cleared at once, but it is refilled only when the posted runnable runs.
            mMatchesList.clear();

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (Matches _matches : mMatchesTotalList) {
                        // Only matches whose status is MATCH_STATUS_TO_CONFIRM belong on this
                        // screen. For example, from three loaded matches of which one awaits
                        // confirmation, one row is shown.
                        if (_matches.getStatus() == Matches.MATCH_STATUS_TO_CONFIRM) {
                            mMatchesList.add(_matches);
                        }
                    }

                    Message _message = mHandler.obtainMessage();
                    _message.what = SIGNAL_REFRESH_ADAPTER;
                    mHandler.sendMessage(_message);

                    mHandler.removeCallbacks(this);
                }
            });
        }
    }

    @Override
    protected void refreshAdapter() {
        if (mConfirmScoreAdapter == null) {
            mConfirmScoreAdapter = new ConfirmScoreAdapter(getActivity(), mMatchesList);
            // Sorting before setAdapter means the first drawing is already newest first.
            sortMessageList();
            mLvConfirmScore.setAdapter(mConfirmScoreAdapter);
            // This repeats the listener set in initEvent.
            mLvConfirmScore.setOnItemClickListener(this);
        }
        else {
            sortMessageList();
            mConfirmScoreAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case SIGNAL_CONFIRM_SCORE:
            handleMessageConfirmScore((Intent) msg.obj);
            break;
        case SIGNAL_REFRESH_ADAPTER:
            refreshAdapter();
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent poEvent) {
        boolean _result = false;
        try {
            InputMethodManager loInputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard when the screen is touched. If nothing has focus,
            // getCurrentFocus returns null, the exception is swallowed and false is returned.
            _result = loInputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        catch (Exception loErr) {

        }

        return _result;
    }

    private void registerReceiver() {
        // The guard keeps a second call from registering a second receiver.
        if (mRefreshMessageReceiver == null) {
            mRefreshMessageReceiver = new RefreshMessageReceiver(SIGNAL_CONFIRM_SCORE, mHandler);
            IntentFilter _filter = new IntentFilter("com.brateren.pongladder.receiver.RefreshMessageReceiver.ConfirmScore");
            // From API 33 the receiver is registered as not exported, so it accepts only
            // broadcasts sent from this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mRefreshMessageReceiver, _filter, Context.RECEIVER_NOT_EXPORTED);
            }
            else {
                registerReceiver(mRefreshMessageReceiver, _filter);
            }
        }
    }

    private void handleMessageConfirmScore(Intent intent) {
        // Messages with any other action are ignored.
        if ("com.brateren.pongladder.receiver.RefreshMessageReceiver.ConfirmScore".equals(intent.getAction())) {
            // A missing extra defaults to 0, which means the first row. Out-of-range indexes are
            // dropped, for example 5 when only 3 rows remain.
            int _position = intent.getIntExtra("position", 0);
            if (mMatchesList == null || _position < 0 || _position >= mMatchesList.size()) {
                return;
            }
            Matches _matches = mMatchesList.get(_position);
            // The row is removed by index, so a later broadcast's position refers to the list
            // after this shift.
            mMatchesList.remove(_position);
            matchesDao.deleteMatches(_matches);
            mConfirmScoreAdapter.notifyDataSetChanged();
        }
    }

    private void sortMessageList() {
        // sort the message list, newest start time first
        if (mMatchesList != null) {
            // Newest first: start times are compared in reverse. Times that do not parse are
            // placed after all parsed times, and two of them count as equal.
            Collections.sort(mMatchesList, new Comparator<Matches>() {
                @Override
                public int compare(Matches match1, Matches match2) {
                    String _match1Time = match1.getStartTime();
                    String _match2Time = match2.getStartTime();
                    // Both start times are parsed with the same pattern, so that strings in
                    // another format fall to the unparsed case.
                    Date _time1 = DateUtils.getDateFromString(_match1Time, "yyyy-MM-dd HH:mm:ss");
                    Date _time2 = DateUtils.getDateFromString(_match2Time, "yyyy-MM-dd HH:mm:ss");
                    return DateUtils.compareNewestFirst(_time1, _time2);
                }
            });
        }
    }

}
