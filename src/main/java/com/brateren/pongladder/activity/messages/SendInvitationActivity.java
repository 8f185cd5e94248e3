/*
 * Shows the challenges the user has sent. Offline, the list comes from the local store kept by
 * ReceiveSenderUtils; online, it comes from the server. Every load ends by sending
 * SIGNAL_REFRESH_LIST to the shared BaseHandler, and handleMessage then sorts the list newest
 * first and builds or refreshes the adapter. A server reply arrives as a SENDER_INVITATION message
 * with the body in obj and the status code in arg1. On success a HandlerSenderInvitationRunnable
 * stores the body through ReceiveSenderUtils and reads the sent list back, so the screen shows the
 * stored copy. onDestroy releases ReceiveSenderUtils and removes any queued runnable.
 */
package com.brateren.pongladder.activity.messages;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.adapter.SendInvitationAdapter;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.model.ReceiveInvitation;
import com.brateren.pongladder.util.CommonUtils;
import com.brateren.pongladder.util.DateUtils;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ReceiveSenderUtils;
import com.brateren.pongladder.util.ToastRemind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 已发送挑战的页面
 *
 */
public class SendInvitationActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    // views

    private ListView mLvSendInvitation;

    /**
     * Reassigned to the list returned by getSenderLists() on each load, not filled in place; the
     * adapter is built from whichever list this holds at the first refresh.
     */
    private List<ReceiveInvitation> mReceiveInvitationLists;

    private SendInvitationAdapter mSendInvitationAdapter;

    /**
     * Created in initData and released and nulled in onDestroy. It both saves a server reply and
     * reads the sent list back.
     */
    private ReceiveSenderUtils mReceiveSenderUtils = null;

    /**
     * Codes in msg.what, dispatched by handleMessage: SENDER_INVITATION tags the server reply,
     * CANCEL_INVITATIONS closes the dialog and redraws, SIGNAL_REFRESH_LIST rebuilds or redraws
     * the adapter.
     */
    private static final int SENDER_INVITATION = 0;
    private static final int CANCEL_INVITATIONS =1 ;
    private static final int SIGNAL_REFRESH_LIST = 2;

    /**
     * The network callback and the posted loaders all report through this handler, so list changes
     * and adapter updates happen in the order the handler delivers them.
     */
    private final BaseHandler<SendInvitationActivity> mHandler = new BaseHandler<SendInvitationActivity>(this);
    /**
     * Tracks the queued reply handler so that a newer reply can cancel it and onDestroy can remove
     * it. The runnable sets this back to null once it has run.
     */
    private HandlerSenderInvitationRunnable handlerSenderInvitationRunnable = null;
    @Override
    public void setContent() {
        setContentView(R.layout.activity_send_invitation);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        // Slides this screen in from the right as it opens.
        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

        setCenterTitle(getString(R.string.send_challenge_opponent_title));
        ((ImageView) findViewById(R.id.iv_back)).setVisibility(View.VISIBLE);

        mLvSendInvitation = (ListView)findViewById(R.id.lv_send_invitation);
    }

    @Override
    public void initData() {

        mReceiveSenderUtils = new ReceiveSenderUtils(getActivity());

        mReceiveInvitationLists = new ArrayList<>();

        // With no network the stored list is read in a posted runnable. The online branch checks
        // again through BaseActivity's isNetworkAvailable, and if that check fails nothing is
        // loaded.
        if(!CommonUtils.isNetworkAvailable(getActivity())) {
            // 从本地读取数据
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mReceiveInvitationLists = mReceiveSenderUtils.getSenderLists();

                    Message _message = mHandler.obtainMessage();
                    _message.what = SIGNAL_REFRESH_LIST;
                    mHandler.sendMessage(_message);
                }
            });
        }else {
            if(this.isNetworkAvailable()) {
                // The dialog stays up until the SENDER_INVITATION reply reaches handleMessage.
                this.showProgressDialog();
                // 从网络获取数据
                getDataFromNetWork();
            }
        }
    }

    @Override
    public void initEvent() {
        mLvSendInvitation.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mReceiveSenderUtils != null) {
            mReceiveSenderUtils.releaseResource();
            mReceiveSenderUtils = null;
        }

        if(handlerSenderInvitationRunnable != null) {
            mHandler.removeCallbacks(handlerSenderInvitationRunnable);
            handlerSenderInvitationRunnable = null;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case SENDER_INVITATION:
                dismissProgressDialog();
                // obj holds the response text and arg1 the HTTP status code, as CallbackDefault
                // sends them.
                mHandlerSenderInvitationCallBack((String)msg.obj,msg.arg1);
                break;
            case CANCEL_INVITATIONS:
                dismissProgressDialog();
                // Redraws whatever the adapter currently holds.
                mSendInvitationAdapter.notifyDataSetChanged();
                break;
            case SIGNAL_REFRESH_LIST:
                setRefreshAdapter();
                break;
            default:
                break;
        }
    }

    private void getDataFromNetWork() {
        String _url = "https://api.ladder-app.example/api/v1/invitation/activities";

        // The auth token is read from preferences for each request. CallbackDefault posts the
        // result back to mHandler as SENDER_INVITATION.
        OkHttpUtil.getJsonWithToken(_url,PreferencesUtils.getString(getActivity(), "auth_token"),new CallbackDefault(SENDER_INVITATION,mHandler));
    }

    private void mHandlerSenderInvitationCallBack(String message, int code) {
        // On a failed code the response text itself is shown to the user as a toast.
        if (HttpUtils.isSuccued(code)) {
            // A reply already queued but not yet run is dropped, so only the latest body is
            // stored.
            if(handlerSenderInvitationRunnable!=null) {
                mHandler.removeCallbacks(handlerSenderInvitationRunnable);
            }
            handlerSenderInvitationRunnable = new HandlerSenderInvitationRunnable(message);
            mHandler.post(handlerSenderInvitationRunnable);
        } else {
            ToastRemind.toast(getActivity(),message);
        }
    }

    /**
     * Runs on the handler, after handleMessage returns. It stores the raw reply, rereads the list
     * and asks for a refresh.
     */
    private class HandlerSenderInvitationRunnable implements Runnable {
        private String message = null;

        public HandlerSenderInvitationRunnable(String message) {
            this.message = message;
        }


        @Override
        public void run() {

            // 保存发送挑战数据
            mReceiveSenderUtils.getSentInvitedData(message);

            // 获取发送挑战数据结果
            mReceiveInvitationLists = mReceiveSenderUtils.getSenderLists();

            // 设置Adapter
            Message _message = mHandler.obtainMessage();
            _message.what = SIGNAL_REFRESH_LIST;
            mHandler.sendMessage(_message);

            // Clearing the field stops onDestroy from trying to remove a runnable that has already
            // run.
            mHandler.removeCallbacks(this);
            handlerSenderInvitationRunnable = null;
        }
    }

    /**
     * The first call creates the adapter and attaches it. Later calls sort in place and notify,
     * because the adapter keeps the list it was built with.
     */
    private void setRefreshAdapter() {
        if (mSendInvitationAdapter == null) {
            mSendInvitationAdapter = new SendInvitationAdapter(getActivity(),mReceiveInvitationLists);
            // Sorting before setAdapter means the first draw is already in order.
            sortMessageList();
            mLvSendInvitation.setAdapter(mSendInvitationAdapter);
        } else {
            sortMessageList();
            mSendInvitationAdapter.notifyDataSetChanged();
        }
    }

    private void sortMessageList() {
        // Each comparison parses both timestamps again, so a sort of n rows parses about n log n
        // pairs. The stored form has a literal T between date and time and a trailing Z.
        Collections.sort(mReceiveInvitationLists, new Comparator<ReceiveInvitation>() {
            @Override
            public int compare(ReceiveInvitation message1, ReceiveInvitation message2) {
                String _message1Time = message1.getMinute();
                String _message2Time = message2.getMinute();

                Date _time1 = DateUtils.getDateFromString(_message1Time,"yyyy-MM-dd'T'HH:mm:ss'Z'");
                Date _time2 = DateUtils.getDateFromString(_message2Time,"yyyy-MM-dd'T'HH:mm:ss'Z'");

                // Newest first. Times that cannot be parsed go last and count as equal to each other.
                return DateUtils.compareNewestFirst(_time1, _time2);
            }
        });
    }

}// end of class
