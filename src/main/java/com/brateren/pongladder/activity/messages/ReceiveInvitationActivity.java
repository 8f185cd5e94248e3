/*
 * Shows the invitations the user has received and lets them accept or ignore one, or chat with its
 * sender. When the device is online the list is fetched from the server, and the reply is parsed
 * by a runnable posted to mHandler. Offline, the list is read from ReceiveSenderUtils without any
 * request. Network replies arrive through CallbackDefault as handler messages, and every list
 * change ends in a SIGNAL_REFRESH_LIST message, which sorts the list and rebinds the adapter.
 * Accept and ignore record the row in mPosition, and their reply handlers then delete that row
 * from the local database and the list and broadcast refresh intents.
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
import com.brateren.pongladder.activity.pvp.PVPMatchDetailActivity;
import com.brateren.pongladder.adapter.ReceiveInvitationAdapter;
import com.brateren.pongladder.app.MQAppUtil;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.database.ReceiveInvitationDao;
import com.brateren.pongladder.listener.AcceptOrIgnoreListener;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.ProgressDialogCallback;
import com.brateren.pongladder.model.ReceiveInvitation;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.CommonUtils;
import com.brateren.pongladder.util.DateUtils;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ReceiveSenderUtils;
import com.brateren.pongladder.util.ToastRemind;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveInvitationActivity extends BaseActivity implements AdapterView.OnItemClickListener, AcceptOrIgnoreListener, ProgressDialogCallback {
    private final BaseHandler<ReceiveInvitationActivity> mHandler = new BaseHandler<>(this);
    private ListView mLvReceiveInvitation;
    private ReceiveInvitationAdapter mReceiveInvitationAdapter;
    private List<ReceiveInvitation> mReceiveInvitationLists;
    /**
     * Parses the invitation reply into a received list and also serves that list when offline; it
     * is released in onDestroy.
     */
    private ReceiveSenderUtils mReceiveSenderUtils = null;
    /**
     * Holds at most one pending parse; a new reply replaces it, and running or destroying clears
     * it.
     */
    private HandlerReceiveInvitationRunnable handlerReceiveInvitationRunnable = null;
    private String mAuthToken;
    private ReceiveInvitationDao mReceiveInvitationDao;
    /**
     * Index of the row whose accept or ignore request is in flight; the reply handler removes this
     * row, so a second tap before the first reply arrives overwrites it.
     */
    private int mPosition = 0;

    /**
     * Codes 0, 1 and 3 tag network replies, while 2 is an internal signal to rebuild the list
     * view.
     */
    private static final int GET_INVITATION_INFO = 0;
    private static final int IGNORE_INVITATION = 1;
    private static final int SIGNAL_REFRESH_LIST = 2;
    private static final int ACCEPT_INVITATION = 3;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_receive_invitation);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        setCenterTitle(getString(R.string.receive_challenge_opponent_title));
        ((ImageView) findViewById(R.id.iv_back)).setVisibility(View.VISIBLE);
        mLvReceiveInvitation = (ListView) findViewById(R.id.lv_receive_invitation);
    }

    @Override
    public void initData() {
        mAuthToken = PreferencesUtils.getString(getActivity(), "auth_token");
        mReceiveSenderUtils = new ReceiveSenderUtils(getActivity());
        mReceiveInvitationLists = new ArrayList<>();
        mReceiveInvitationDao = new ReceiveInvitationDao(getApplicationContext());

        // Offline path: the cached list is read on the handler and then refreshed, and no progress
        // dialog is shown.
        if (!CommonUtils.isNetworkAvailable(getActivity())) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mReceiveInvitationLists = mReceiveSenderUtils.getReceiveLists();
                    Message _message = mHandler.obtainMessage();
                    _message.what = SIGNAL_REFRESH_LIST;
                    mHandler.sendMessage(_message);
                }
            });
        } else {
            // If BaseActivity's own network check also fails, nothing is loaded and the list stays
            // empty.
            if (isNetworkAvailable()){
                showProgressDialog();
                getDataFromNetWork();
            }
        }
    }

    @Override
    public void initEvent() {
        mLvReceiveInvitation.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the helper and dropping any posted parse keeps that parse from running after
        // the screen is gone.
        if (mReceiveSenderUtils != null) {
            mReceiveSenderUtils.releaseResource();
            mReceiveSenderUtils = null;
        }
        if (handlerReceiveInvitationRunnable != null) {
            mHandler.removeCallbacks(handlerReceiveInvitationRunnable);
            handlerReceiveInvitationRunnable = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what){
            case GET_INVITATION_INFO:
                // The progress dialog from initData closes before the reply is handled, whether it
                // succeeded or not.
                dismissProgressDialog();
                mHandlerReceiveInvitationCallBack((String) msg.obj, msg.arg1);
                break;
            case IGNORE_INVITATION:
                // Accept, ignore and refresh all close the progress dialog; showDialog and
                // dismissDialog are handed to the adapter through setProgressCallback.
                dismissDialog();
                handlerIgnoreCallBack(msg.arg1);
                break;
            case SIGNAL_REFRESH_LIST:
                dismissDialog();
                setRefreshAdapter();
                break;
            case ACCEPT_INVITATION:
                dismissDialog();
                handlerAcceptCallBack((String) msg.obj, msg.arg1);
                break;
            default:
                break;
        }

    }

    @Override
    public void accept(int position) {
        // The position must index the current list; the reply is handled in handlerAcceptCallBack
        // under ACCEPT_INVITATION.
        mPosition = position;
        HashMap<String, Object> _data = new HashMap<>();
        _data.put("invitation_id", mReceiveInvitationLists.get(mPosition).getInvitationId());

        OkHttpUtil.postJsonWithToken(mAuthToken, "https://api.example/api/v1/invitation/activity/pvp/apply", HttpUtils.hashMapToJson(_data), new CallbackDefault(ACCEPT_INVITATION, mHandler));
    }

    @Override
    public void ignore(int position) {
        // Same flow as accept, but posted to the reject endpoint; the reply comes back as
        // IGNORE_INVITATION.
        mPosition = position;
        HashMap<String, Object> _data = new HashMap<>();
        _data.put("invitation_id", mReceiveInvitationLists.get(position).getInvitationId());
        OkHttpUtil.postJsonWithToken(mAuthToken, "https://api.example/api/v1/invitation/activity/pvp/reject", HttpUtils.hashMapToJson(_data), new CallbackDefault(IGNORE_INVITATION, mHandler));
    }

    @Override
    public void sendMessage(int position) {
        ReceiveInvitation _sendMessage = mReceiveInvitationLists.get(position);
        // When RongIM has no instance nothing happens; otherwise a private chat with the sender
        // opens and this screen finishes with the slide animation.
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().startPrivateChat(getActivity(), _sendMessage.getmUserProfileSender().getUserId(), _sendMessage.getmUserProfileSender().getNickName());
            this.finish();
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    @Override
    public void showDialog() {
        showProgressDialog();
    }

    @Override
    public void dismissDialog() {
        dismissProgressDialog();
    }

    private void getDataFromNetWork() {
        // The token is sent with the GET request, and the reply comes back as GET_INVITATION_INFO.
        OkHttpUtil.getJsonWithToken("https://api.example/api/v1/invitation/activities", mAuthToken, new CallbackDefault(GET_INVITATION_INFO, mHandler));
    }

    private void mHandlerReceiveInvitationCallBack(String message, int code) {
        if (HttpUtils.isSuccued(code)) {
            // Any parse still waiting from an earlier reply is cancelled, so only the newest body
            // is turned into the list.
            if (handlerReceiveInvitationRunnable != null) {
                mHandler.removeCallbacks(handlerReceiveInvitationRunnable);
            }
            handlerReceiveInvitationRunnable = new HandlerReceiveInvitationRunnable(message);
            mHandler.post(handlerReceiveInvitationRunnable);
        } else {
            ToastRemind.toast(getActivity(), message);
        }
    }

    private void setRefreshAdapter() {
        // On the first refresh the adapter is created, wired to this activity and set after the
        // sort; later refreshes sort the list and pass it to updateListView, since the parser may
        // have replaced the list object.
        if (mReceiveInvitationAdapter == null) {
            mReceiveInvitationAdapter = new ReceiveInvitationAdapter(getActivity(), mReceiveInvitationLists);
            mReceiveInvitationAdapter.setAcceptOrIgnoreListener(this);
            mReceiveInvitationAdapter.setProgressCallback(this);
            sortMessageList();
            mLvReceiveInvitation.setAdapter(mReceiveInvitationAdapter);
        } else {
            sortMessageList();
            mReceiveInvitationAdapter.updateListView(mReceiveInvitationLists);
        }
    }

    private void handlerIgnoreCallBack(int code) {
        // A failed reject shows no message, and the row stays in the list.
        if (HttpUtils.isSuccued(code)) {
            // The row is removed from the database and from the list before the refresh signal, so
            // the rebuilt view no longer shows it.
            mReceiveInvitationDao.deleteDataByReceiveInvitation(mReceiveInvitationLists.get(mPosition));
            mReceiveInvitationLists.remove(mPosition);

            // Receivers listening for these action strings refresh their views; one intent goes
            // out before the list refresh and one after it.
            Intent _intent = new Intent("com.brateren.pongladder.receiver.RefreshMessageReceiver.ReceivedInvitation");
            getActivity().sendBroadcast(_intent);

            Message _message = mHandler.obtainMessage();
            _message.what = SIGNAL_REFRESH_LIST;
            mHandler.sendMessage(_message);

            Intent _broadIntent = new Intent("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
            getActivity().sendBroadcast(_broadIntent);
        }
    }

    private void handlerAcceptCallBack(String message, int code) {
        if (HttpUtils.isSuccued(code)) {
            try {
                JSONObject _returnInfo = new JSONObject(message);
                // activity_id is read before anything is removed, so a reply without it throws
                // JSONException and leaves the database, the list and the screen unchanged.
                String activityId = _returnInfo.getString("activity_id");
                mReceiveInvitationDao.deleteDataByReceiveInvitation(mReceiveInvitationLists.get(mPosition));
                mReceiveInvitationLists.remove(mPosition);

                Intent _intent = new Intent("com.brateren.pongladder.receiver.RefreshMessageReceiver.ReceivedInvitation");
                getActivity().sendBroadcast(_intent);

                Intent _broadIntent = new Intent("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
                getActivity().sendBroadcast(_broadIntent);

                // Home is reopened first so the match detail opens on top of it. The detail screen
                // gets the new activity id under "id".
                MQAppUtil.gotoHomeActivity(this, 4, true);
                Bundle _bundle = new Bundle();
                _bundle.putString("id", activityId);
                // The detail screen's mode is passed under its own class name as
                // PERSON_PVP_DETAILS.
                _bundle.putInt(PVPMatchDetailActivity.class.getName(), PVPMatchDetailActivity.PERSON_PVP_DETAILS);
                ActivityUtil.next(getActivity(), PVPMatchDetailActivity.class, _bundle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastRemind.toast(getActivity(), message);
        }
    }

    private void sortMessageList() {
        Collections.sort(mReceiveInvitationLists, new Comparator<ReceiveInvitation>() {
            @Override
            public int compare(ReceiveInvitation message1, ReceiveInvitation message2) {
                // Sorts newest first by times parsed with the pattern below. Times that do not
                // parse sort after those that do, and count as equal to each other.
                String _message1Time = message1.getMinute();
                String _message2Time = message2.getMinute();
                // Both time strings are parsed again on every comparison.
                Date _time1 = DateUtils.getDateFromString(_message1Time, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                Date _time2 = DateUtils.getDateFromString(_message2Time, "yyyy-MM-dd'T'HH:mm:ss'Z'");
                return DateUtils.compareNewestFirst(_time1, _time2);
            }
        });
    }

    /**
     * Parses a saved reply body off the click path, then hands control back through a refresh
     * message.
     */
    private class HandlerReceiveInvitationRunnable implements Runnable {
        private String message = null;

        public HandlerReceiveInvitationRunnable(String message) {
            this.message = message;
        }

        @Override
        public void run() {
            mReceiveSenderUtils.getSentInvitedData(message);
            // This replaces the list reference, which is why setRefreshAdapter passes the current
            // list to the adapter.
            mReceiveInvitationLists = mReceiveSenderUtils.getReceiveLists();

            Message _message = mHandler.obtainMessage();
            _message.what = SIGNAL_REFRESH_LIST;
            mHandler.sendMessage(_message);
            mHandler.removeCallbacks(this);
            // Clearing the field means later cancels in onDestroy or the next reply skip this
            // finished runnable.
            handlerReceiveInvitationRunnable = null;
        }
    }
}
