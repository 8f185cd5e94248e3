/*
 * Lists matches whose score has not been uploaded yet, and opens PVPMatchDetailActivity in upload
 * mode when one is tapped. Offline, initData calls refreshDataList directly; online, it calls the
 * inherited requestUploadConfirmCompetitionList. refreshDataList either reads matches from the
 * inherited mMatchesDao when mMatchesTotalList is null, or filters mMatchesTotalList down to
 * MATCH_STATUS_DEFAULT. Either way it then sends SIGNAL_REFRESH_ADAPTER. A receiver registered for
 * the UploadCompetition action delivers SIGNAL_REFRESH_DATA; the intent's "position" names the row
 * to drop from the list and delete from matchesDao. onResume sorts and redraws each time.
 */
package com.brateren.pongladder.activity.messages;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.BaseCompetitionListActivity;
import com.brateren.pongladder.activity.pvp.PVPMatchDetailActivity;
import com.brateren.pongladder.adapter.UploadGameAdapter;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.database.MatchesDao;
import com.brateren.pongladder.model.Matches;
import com.brateren.pongladder.receiver.RefreshMessageReceiver;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.CommonUtils;
import com.brateren.pongladder.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 上传比分界面
 */

public class UploadGameActivity extends BaseCompetitionListActivity implements
        AdapterView.OnItemClickListener{
    /**
     * The displayed list, shared with the adapter. It is cleared and refilled in place, never
     * reassigned once created.
     */
    private List<Matches> mMatchesList = null;

    /**
     * msg.what codes: SIGNAL_REFRESH_DATA carries a broadcast Intent from the receiver,
     * SIGNAL_REFRESH_ADAPTER asks for sort and redraw.
     */
    private static final int SIGNAL_REFRESH_DATA = 2;

    /**
     * Registered once in initData and unregistered and nulled in onDestroy.
     */
    private RefreshMessageReceiver mRefreshMessageReceiver = null;

    private ListView mUploadScoreGameListView;

    private final BaseHandler<UploadGameActivity> mHandler = new BaseHandler<UploadGameActivity>(this);

    /**
     * Used for deletions. Loading in refreshDataList goes through the inherited mMatchesDao
     * instead.
     */
    private MatchesDao matchesDao = null;

    private static final int SIGNAL_REFRESH_ADAPTER = 3;

    private UploadGameAdapter mUploadGameAdapter;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_upload_game);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        ((ImageView) findViewById(R.id.iv_back)).setVisibility(View.VISIBLE);

        setCenterTitle(getString(R.string.text_upload_competition_score));

        mUploadScoreGameListView = (ListView) findViewById(R.id.lv_upload_game);
    }

    @Override
    public void initData() {
        super.initData();

        // The offline branch only posts a runnable, so mMatchesList is assigned below before that
        // runnable uses it.
        if(!CommonUtils.isNetworkAvailable(getActivity())) {
            // 从本地读取数据
            refreshDataList();
        } else {
            // If this second check fails, nothing is loaded until the parent calls
            // refreshDataList.
            if(this.isNetworkAvailable()) {
                this.showProgressDialog();
                // 从网络获取数据
                requestUploadConfirmCompetitionList(mAuthToken);
            }
        }

        mMatchesList = new ArrayList<>();

        matchesDao = new MatchesDao(getApplicationContext());

        // Registered after the list exists, so a broadcast handled later finds a list to remove
        // from.
        registerReceiver();
    }

    @Override
    public void initEvent() {
        mUploadScoreGameListView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen re-sorts and redraws. The first call creates the adapter from
        // the current list.
        refreshAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mRefreshMessageReceiver!=null) {
            unregisterReceiver(mRefreshMessageReceiver);
            mRefreshMessageReceiver = null;
        }
    }

    @Override
    protected void refreshDataList() {
        // With no total list from the parent, matches are read from the local store. The list is
        // cleared first so repeated loads don't add duplicates.
        if(mMatchesTotalList== null) {
            // 从本地读取数据
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mMatchesList.clear();
                    mMatchesList.addAll(mMatchesDao.searchAll(0));

                    Message _message = mHandler.obtainMessage();
                    _message.what = SIGNAL_REFRESH_ADAPTER;
                    mHandler.sendMessage(_message);
                    mHandler.removeCallbacks(this);
                }
            });
        }else {
            // The list is emptied now, and the posted runnable fills it later from the parent's
            // total list.
            if(mMatchesList == null) {
                mMatchesList = new ArrayList<Matches>();
            }else {
                mMatchesList.clear();
            }

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 只保留未上传比分的比赛
                    for(Matches matches:mMatchesTotalList) {
                        // Only matches still in the default status, meaning no score uploaded yet,
                        // are kept.
                        if(matches.getStatus()== Matches.MATCH_STATUS_DEFAULT) {
                            mMatchesList.add(matches);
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
        // The first call builds and attaches the adapter and sets the item listener again. Later
        // calls sort in place and notify.
        if(mUploadGameAdapter == null) {
            mUploadGameAdapter = new UploadGameAdapter(getActivity(),mMatchesList);
            mUploadScoreGameListView.setAdapter(mUploadGameAdapter);
            sortMessageList();
            mUploadScoreGameListView.setOnItemClickListener(this);
        }else {
            sortMessageList();
            mUploadGameAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same sorted list the adapter shows.
        Matches _matches = mMatchesList.get(position);

        Bundle _bundle = new Bundle();
        _bundle.putString("id", _matches.get_id());
        // The UploadCompetition broadcast handled below reads a "position" extra with this same
        // meaning.
        _bundle.putInt("position",position);

        // Tells the detail screen to open in its score-upload mode.
        _bundle.putInt(PVPMatchDetailActivity.class.getName(),PVPMatchDetailActivity.PVP_UPLOAD_SCORE);

        ActivityUtil.next(getActivity(), PVPMatchDetailActivity.class, _bundle);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SIGNAL_REFRESH_DATA:
                handleMessageRefreshData((Intent) msg.obj);
                break;
            case SIGNAL_REFRESH_ADAPTER:
                refreshAdapter();
                break;
            default:
                break;
        }
    }

    /**
     * The null check keeps a second call from registering a second receiver.
     */
    private void registerReceiver() {
        if (mRefreshMessageReceiver == null) {
            mRefreshMessageReceiver = new RefreshMessageReceiver(
                    SIGNAL_REFRESH_DATA, mHandler);
            IntentFilter _refreshMessageIntentFilter = new IntentFilter(
                    "com.brateren.pongladder.receiver.RefreshMessageReceiver.UploadCompetition");
            registerReceiver(mRefreshMessageReceiver, _refreshMessageIntentFilter);
        }
    }

    private void handleMessageRefreshData(Intent intent) {
        // Other actions reaching the handler are ignored.
        if("com.brateren.pongladder.receiver.RefreshMessageReceiver.UploadCompetition".equals(intent.getAction())) {
            // A missing extra becomes 0. An index outside the list is ignored: with 3 rows, a
            // position of 3 or -1 returns without any change.
            int _position = intent.getIntExtra("position", 0);

            if(mMatchesList == null || _position < 0 || _position >= mMatchesList.size()) {
                return;
            }

            Matches _matches = mMatchesList.get(_position);
            // Removing shifts the later rows down by one. A position taken before this removal,
            // for row 2 of 3, now points past the end and is ignored.
            mMatchesList.remove(_position);

            matchesDao.deleteMatches(_matches);
            // Assumes the adapter was built by refreshAdapter before any broadcast arrives.
            mUploadGameAdapter.notifyDataSetChanged();
        }
    }

    private void sortMessageList() {
        Collections.sort(mMatchesList, new Comparator<Matches>() {
            @Override
            public int compare(Matches match1, Matches match2) {
                String _match1Time = match1.getStartTime();
                String _match2Time = match2.getStartTime();

                // This screen's start times use "yyyy-MM-dd HH:mm:ss" with a space, not the T/Z
                // form, so both strings are parsed in every comparison.
                Date _time1 = DateUtils.getDateFromString(_match1Time,"yyyy-MM-dd HH:mm:ss");
                Date _time2 = DateUtils.getDateFromString(_match2Time,"yyyy-MM-dd HH:mm:ss");

                // Newest start time first, using "yyyy-MM-dd HH:mm:ss" rather than the ISO form
                // used on the message screens. Times that cannot be parsed sort after valid ones.
                return DateUtils.compareNewestFirst(_time1, _time2);
            }
        });
    }

}// end of class
