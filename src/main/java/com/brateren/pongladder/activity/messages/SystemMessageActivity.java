/*
 * Shows system messages. Cached rows are always loaded from SystemMessageDao. If the launching
 * intent's "number" extra is positive and the network is available, the server's system message
 * list is fetched as well. The cache load and the reply parser both run as runnables posted to the
 * shared BaseHandler, and both end by sending SIGNAL_REFRESH_LIST, which sorts the shared list
 * newest first and builds or redraws the adapter. Parsed messages are appended to that same list
 * and handed to the DAO, and a broadcast announces the refresh. Tapping a row opens a match or
 * group detail screen, chosen by the message's activity type.
 */
package com.brateren.pongladder.activity.messages;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.groupevents.GroupDetailsActivity;
import com.brateren.pongladder.activity.pvp.PVPMatchDetailActivity;
import com.brateren.pongladder.adapter.SystemMessageAdapter;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.database.SystemMessageDao;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.model.SystemMessage;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.DateUtils;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系统消息界面
 *
 */
public class SystemMessageActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{
    // views
    private ListView mSystemMessage;

    // 返回按钮
    private ImageView mIvBack;

    /**
     * Created lazily by refreshList and then kept, so later refreshes only notify it.
     */
    private SystemMessageAdapter mSystemMessageAdapter;

    /**
     * One list shared by the cache loader, the reply parser and the adapter. Both sources append
     * to it and nothing here clears it, so cached rows and fetched rows sit side by side.
     */
    private  List<SystemMessage> mSystemMessageLists;

    /**
     * Read once in initData and reused for the request.
     */
    private String mAuthToken;
    
    /**
     * Built on the application context, so it is not tied to this activity's lifetime.
     */
    private SystemMessageDao mSystemMessageDao;

    /**
     * msg.what codes: SYSTEM_MESSAGE carries the server reply, SIGNAL_REFRESH_LIST asks for sort
     * and redraw.
     */
    private static final int SYSTEM_MESSAGE = 0;

    private static final int SIGNAL_REFRESH_LIST = 1;

    /**
     * Every load step and the network callback are routed through this one handler.
     */
    private final BaseHandler<SystemMessageActivity> mHandler = new BaseHandler<SystemMessageActivity>(this);

    /**
     * The queued reply parser, if any; onDestroy removes it so it cannot run after the screen is
     * gone.
     */
    private HandlerSystemMessageRunnable handlerSystemMessageRunnable = null;
    @Override
    public void setContent() {
        setContentView(R.layout.activity_system_message);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);

        setCenterTitle(getString(R.string.system_message));
        mSystemMessage = (ListView) findViewById(R.id.lv_system_message);
    }

    @Override
    public void initData() {
        mAuthToken = PreferencesUtils.getString(getActivity(), "auth_token");
        mSystemMessageDao = new SystemMessageDao(getApplicationContext());

        mSystemMessageLists = new ArrayList<>();

        // The launching intent must carry extras. When "number" is absent, Bundle.getInt returns
        // 0, which skips the fetch.
        int _number = getIntent().getExtras().getInt("number");

        // This only queues the cache read, so it runs after initData returns. The network request
        // below is sent straight away.
        getDataFromCache();

        // With a count of 0, refreshList runs before the queued cache read. The adapter is
        // therefore first built on an empty list, then filled when that read sends
        // SIGNAL_REFRESH_LIST and notifies it.
        if(_number >0) {
            // If this second check fails, the screen still ends up with the cached rows, because
            // the cache loader's refresh message builds the adapter.
            if(this.isNetworkAvailable()) {
                this.showProgressDialog();
                getDataFromNetWork();
            }
        }else {
            // 刷新列表
            refreshList();
        }
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mSystemMessage.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a reply parser queued earlier from touching the list or the DAO after destruction.
        if(handlerSystemMessageRunnable != null) {
            mHandler.removeCallbacks(handlerSystemMessageRunnable);
            handlerSystemMessageRunnable = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ActivityUtil.goBack(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same list object the adapter was given. That list is sorted in
        // place, so row and item line up.
        int _type = mSystemMessageLists.get(position).getMessageActivityType();
        String _detailId = mSystemMessageLists.get(position).getMessageActivityId();


        Bundle _bundle = new Bundle();

        // 1: 比赛详情, 2: 群组详情
        if(_type == 1) {
            _bundle.putString("id", _detailId);

            // The detail screen reads its mode from an int keyed by its own class name; here it is
            // the personal match details mode.
            _bundle.putInt(PVPMatchDetailActivity.class.getName(),PVPMatchDetailActivity.PERSON_PVP_DETAILS);

            ActivityUtil.next(getActivity(), PVPMatchDetailActivity.class, _bundle);
        }else if(_type == 2) {
            _bundle.putString("group_details_id", _detailId);
            ActivityUtil.next(getActivity(), GroupDetailsActivity.class, _bundle);
        }

    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SYSTEM_MESSAGE:
                // The dialog shown in initData is closed whether the reply succeeded or not.
                dismissProgressDialog();
                mHandlerSystemMessageCallBack((String)msg.obj,msg.arg1);
                break;
            case SIGNAL_REFRESH_LIST:
                refreshList();
                break;
            default:
                break;
        }
    }

    // 获取网络数据
    private void getDataFromNetWork() {
        String _url = "https://api.ladder-app.example/api/v1/message/listings?msg_type=system";
        // The reply comes back through CallbackDefault as a SYSTEM_MESSAGE message with the body
        // and the status code.
        OkHttpUtil.getJsonWithToken(_url, mAuthToken,new CallbackDefault(SYSTEM_MESSAGE,mHandler));
    }

    // 获取本地保存的数据
    private void getDataFromCache() {
        // Runs on the handler after initData. Each stored row gets its display time filled in
        // before it joins the list.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // 从本地数据库收取数据
                List<SystemMessage> _list = mSystemMessageDao.searchAll();

                for(SystemMessage _systemMessage:_list) {
                    // 设置时间
                    _systemMessage.setTimeShow(DateUtils.getShowTime(getActivity(),_systemMessage.getMinute()));
                }

                // Appended rather than replacing the list, so anything already added stays.
                mSystemMessageLists.addAll(_list);

                Message _message = mHandler.obtainMessage();
                _message.what = SIGNAL_REFRESH_LIST;
                mHandler.sendMessage(_message);

                // Removes any other queued copies of this runnable; the run in progress is not
                // affected.
                mHandler.removeCallbacks(this);
            }
        });
    }

    /**
     * Parses a successful reply, whose top level must be a JSON array of message objects. Any
     * exception stops the parse, and the refresh and broadcast are skipped.
     */
    private class HandlerSystemMessageRunnable implements Runnable {

        private String message = null;

        public HandlerSystemMessageRunnable(String message) {
            this.message = message;
        }


        @Override
        public void run() {
            try {

                JSONArray _jsonArray = new JSONArray(message);

                // One SystemMessage is built for each array element, with every field optional.
                for(int i=0;i<_jsonArray.length();i++) {
                    SystemMessage _systemMessage = new SystemMessage();

                    JSONObject _jsonObject = _jsonArray.getJSONObject(i);

                    // org.json's isNull is true both for a missing key and for an explicit JSON
                    // null, so either case leaves the field unset.
                    if(!_jsonObject.isNull("id")) {
                        _systemMessage.setId(_jsonObject.getString("id"));
                    }

                    if(!_jsonObject.isNull("created_at")) {
                        // created_at is kept raw for sorting, and a formatted copy is kept for
                        // display.
                        _systemMessage.setMinute(_jsonObject.getString("created_at"));

                        // 设置时间
                        _systemMessage.setTimeShow(DateUtils.getShowTime(getActivity(),_systemMessage.getMinute()));
                    }

                    if(!_jsonObject.isNull("message_body")) {
                        JSONObject _senderJson = _jsonObject.getJSONObject("message_body");

                        if(!_senderJson.isNull("sender_profile")) {
                            JSONObject _senderProfile = _senderJson.getJSONObject("sender_profile");

                            if(!_senderProfile.isNull("nick_name")) {
                                _systemMessage.setNickName(_senderProfile.getString("nick_name"));
                            }

                            // A missing or null avatar becomes the default image name, so the
                            // field is never left unset when a sender profile exists.
                            String _avatar = "";
                            if(_senderProfile.isNull("avatar")) {
                                _avatar = "default_avatar.png";
                            }else {
                                _avatar = _senderProfile.getString("avatar");
                            }

                            _systemMessage.setAvatar(_avatar);

                            // The rating is nested as elo.elo_rates and read as a double.
                            if(!_senderProfile.isNull("elo")) {
                                JSONObject _jsonElo = _senderProfile.getJSONObject("elo");

                                if(!_jsonElo.isNull("elo_rates")) {
                                    _systemMessage.setEloRates(_jsonElo.getDouble("elo_rates"));
                                }
                            }
                        }

                        if(!_senderJson.isNull("content")) {
                            _systemMessage.setContent(_senderJson.getString("content"));
                        }

                        // extras.activity.type and extras.activity.id are what onItemClick uses to
                        // pick and open a detail screen.
                        if(!_senderJson.isNull("extras")) {
                            JSONObject _jsonObjectExtras = _senderJson.getJSONObject("extras");

                            if(!_jsonObjectExtras.isNull("activity")) {
                                JSONObject _jsonObjectActivity = _jsonObjectExtras.getJSONObject("activity");

                                if(!_jsonObjectActivity.isNull("type")) {
                                    _systemMessage.setMessageActivityType(_jsonObjectActivity.getInt("type"));
                                }

                                if(!_jsonObjectActivity.isNull("id")) {
                                    _systemMessage.setMessageActivityId(_jsonObjectActivity.getString("id"));
                                }
                            }
                        }

                    }

                    mSystemMessageLists.add(_systemMessage);
                    // After each append, the whole current list is handed to
                    // insertSystemMessageList. That includes the cached rows and the elements
                    // parsed earlier.
                    mSystemMessageDao.insertSystemMessageList(mSystemMessageLists);
                }

                // Sent once, after every element has been parsed.
                Message _message = mHandler.obtainMessage();
                _message.what = SIGNAL_REFRESH_LIST;
                mHandler.sendMessage(_message);

                // 通知刷新系统消息
                Intent _intent = new Intent("com.brateren.pongladder.receiver.RefreshMessageReceiver.SystemMessage");
                sendBroadcast(_intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs on both the success and the error path, so onDestroy never sees a parser that
            // has finished.
            mHandler.removeCallbacks(this);
            handlerSystemMessageRunnable = null;
        }

    }

    private void mHandlerSystemMessageCallBack(String message, int code) {

        // Keeps the parser from running against a null list.
        if(mSystemMessageLists == null) {
            mSystemMessageLists = new ArrayList<SystemMessage>();
        }

        if (HttpUtils.isSuccued(code)) {
            // Only the newest successful reply stays queued for parsing.
            if(handlerSystemMessageRunnable!=null) {
                mHandler.removeCallbacks(handlerSystemMessageRunnable);
            }

            handlerSystemMessageRunnable = new HandlerSystemMessageRunnable(message);
            mHandler.post(handlerSystemMessageRunnable);
        }else {
            // Failures go to the base class's server-error toast, and the list is left untouched.
            toastErrFromServer(message);
        }
    }

    /**
     * Sorts first, then creates the adapter or notifies it. The sort is in place on the list the
     * adapter holds, so one notify covers both changes.
     */
    private void refreshList() {
        sortMessageList();
        if(mSystemMessageAdapter == null) {
            mSystemMessageAdapter = new SystemMessageAdapter(getActivity(),mSystemMessageLists);
            mSystemMessage.setAdapter(mSystemMessageAdapter);
        }else {
            mSystemMessageAdapter.notifyDataSetChanged();
        }
    }

    private void sortMessageList() {
        // The timestamps use the form with a literal T and a trailing Z. Each comparison parses
        // both strings again.
        Collections.sort(mSystemMessageLists, new Comparator<SystemMessage>() {
            @Override
            public int compare(SystemMessage message1, SystemMessage message2) {
                String _message1Time = message1.getMinute();
                String _message2Time = message2.getMinute();

                Date _time1 = DateUtils.getDateFromString(_message1Time,"yyyy-MM-dd'T'HH:mm:ss'Z'");
                Date _time2 = DateUtils.getDateFromString(_message2Time,"yyyy-MM-dd'T'HH:mm:ss'Z'");

                // Newest created_at first. Rows whose time cannot be parsed go last.
                return DateUtils.compareNewestFirst(_time1, _time2);
            }
        });
    }

}// end of class
