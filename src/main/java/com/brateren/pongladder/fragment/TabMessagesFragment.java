/*
 * Keeps the five message counters in step with local storage and the server. refreshNumbers is the
 * single place that reads counts: the unread preference and two DAOs, then the home listener.
 * getNewMessageNumber starts two network requests whose replies arrive in handleMessage through
 * the shared handler, replace the stored data and recount; the broadcast receiver posts to the
 * same handler, so any of the five refresh actions triggers a full reload. Counts are also redrawn
 * on resume and after the system message entry is opened.
 */
package com.brateren.pongladder.fragment;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.BaseCompetitionListActivity;
import com.brateren.pongladder.activity.messages.ReceiveInvitationActivity;
import com.brateren.pongladder.activity.messages.SendInvitationActivity;
import com.brateren.pongladder.activity.messages.SystemMessageActivity;
import com.brateren.pongladder.activity.messages.UploadGameActivity;
import com.brateren.pongladder.activity.pvp.ConfirmScoreActivity;
import com.brateren.pongladder.app.App;
import com.brateren.pongladder.base.BaseFragment;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.database.MatchesDao;
import com.brateren.pongladder.database.ReceiveInvitationDao;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.RefreshHomeListener;
import com.brateren.pongladder.receiver.RefreshMessageReceiver;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.CommonUtils;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ReceiveSenderUtils;

/**
 * Messages tab: entries with counts for system messages, received and sent invitations, and
 * scores to upload or to confirm. The system message count is the unread count kept under
 * "unread_message" (raised by pushes); it is also the home badge, reported through
 * RefreshHomeListener. The other counts come from the stored invitations and matches, which
 * getNewMessageNumber reloads from the server.
 */
public class TabMessagesFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Message codes on mHandler for the two request replies and the broadcast refresh; each must
     * stay distinct.
     */
    private static final int SIGNAL_INVITATIONS = 0;
    private static final int SIGNAL_MATCHES = 1;
    private static final int SIGNAL_REFRESH_MESSAGE = 2;

    private TextView mTvSystemMessageNumber = null;
    private TextView mTvReceiveInvitationNumber = null;
    private TextView mTvSendInvitationNumber = null;
    private TextView mTvUploadScoreNumber = null;
    private TextView mTvConfirmScoreNumber = null;

    private RefreshHomeListener mRefreshHomeListener = null;
    private RefreshMessageReceiver mRefreshMessageReceiver = null;
    /**
     * Receives every reply and broadcast signal, so handleMessage runs them one after another on
     * the handler's thread.
     */
    private final BaseHandler<TabMessagesFragment> mHandler = new BaseHandler<>(this);

    public void setMRefreshHomeListener(RefreshHomeListener refreshHomeListener) {
        mRefreshHomeListener = refreshHomeListener;
    }

    @Override
    public void setContent() {
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tab_messages, null);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        setCenterTitle(getString(R.string.messages));
        mTvSystemMessageNumber = (TextView) mView.findViewById(R.id.tv_system_message_number);
        mTvReceiveInvitationNumber = (TextView) mView.findViewById(R.id.tv_receive_invitation_number);
        mTvSendInvitationNumber = (TextView) mView.findViewById(R.id.tv_send_invitation_number);
        mTvUploadScoreNumber = (TextView) mView.findViewById(R.id.tv_upload_score_number);
        mTvConfirmScoreNumber = (TextView) mView.findViewById(R.id.tv_confirm_score_number);
    }

    @Override
    public void initData() {
        refreshNumbers();
    }

    @Override
    public void initEvent() {
        mView.findViewById(R.id.rl_system_message).setOnClickListener(this);
        mView.findViewById(R.id.rl_receive_invitation).setOnClickListener(this);
        mView.findViewById(R.id.rl_send_invitation).setOnClickListener(this);
        mView.findViewById(R.id.rl_upload_score).setOnClickListener(this);
        mView.findViewById(R.id.rl_confirm_score).setOnClickListener(this);

        // Registered once; the field is cleared in onDestroyView so a rebuilt view registers
        // again.
        if (mRefreshMessageReceiver == null) {
            // The receiver turns each matching broadcast into a SIGNAL_REFRESH_MESSAGE message on
            // mHandler.
            mRefreshMessageReceiver = new RefreshMessageReceiver(SIGNAL_REFRESH_MESSAGE, mHandler);
            IntentFilter _filter = new IntentFilter();
            _filter.addAction(RefreshMessageReceiver.ACTION_REFRESH_SYSTEM_MESSAGE);
            _filter.addAction(RefreshMessageReceiver.ACTION_REFRESH_RECEIVED_INVITATION);
            _filter.addAction(RefreshMessageReceiver.ACTION_REFRESH_SEND_INVITATION);
            _filter.addAction(RefreshMessageReceiver.ACTION_REFRESH_UPLOAD_COMPETITION);
            _filter.addAction(RefreshMessageReceiver.ACTION_REFRESH_CONFIRM_SCORE);
            // Registered on the activity, so it must be unregistered against the same activity.
            getActivity().registerReceiver(mRefreshMessageReceiver, _filter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset keep this to one unregister per registration; unregistering a
        // receiver twice would throw.
        if (mRefreshMessageReceiver != null) {
            getActivity().unregisterReceiver(mRefreshMessageReceiver);
            mRefreshMessageReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recounts from storage each time the tab comes back, since other screens may have changed
        // the stored data.
        refreshNumbers();
    }

    /**
     * Reloads invitations and pending matches from the server (when online) and recounts. It may
     * run before the fragment is attached, so it works on the application context.
     */
    public void getNewMessageNumber() {
        Context _context = App.getContext();
        // Offline, nothing is requested and the counts are redrawn only from stored data.
        if (CommonUtils.isNetworkAvailable(_context)) {
            String _authToken = PreferencesUtils.getString(_context, "auth_token");
            // Both requests run side by side; each reply comes back on its own signal and triggers
            // its own recount.
            OkHttpUtil.getJsonWithToken("https://api.example/api/v1/invitation/activities", _authToken,
                    new CallbackDefault(SIGNAL_INVITATIONS, mHandler));
            OkHttpUtil.getJsonWithToken(BaseCompetitionListActivity.URL_MATCH_LISTINGS, _authToken,
                    new CallbackDefault(SIGNAL_MATCHES, mHandler));
        }
        // Shows the stored counts at once, before either reply returns.
        refreshNumbers();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Context _context = App.getContext();
        switch (msg.what) {
            case SIGNAL_INVITATIONS:
                // A failed reply leaves the stored invitations and the counts as they were.
                if (HttpUtils.isSuccued(msg.arg1)) {
                    // The server list replaces the stored invitations (the DAO's delete-all).
                    new ReceiveInvitationDao(_context).deleteAllSystemMessage();
                    // The reply body text is handed to ReceiveSenderUtils; the recount afterwards
                    // reads whatever it stored.
                    new ReceiveSenderUtils(_context).getSentInvitedData((String) msg.obj);
                    refreshNumbers();
                }
                break;
            case SIGNAL_MATCHES:
                if (HttpUtils.isSuccued(msg.arg1)) {
                    // Stores the match list for the current user id, which the upload and confirm
                    // counts are drawn from.
                    BaseCompetitionListActivity.saveMatchesList(new MatchesDao(_context), (String) msg.obj,
                            PreferencesUtils.getString(_context, "user_id"));
                    refreshNumbers();
                }
                break;
            case SIGNAL_REFRESH_MESSAGE:
                // Every broadcast action maps to this one signal, so any change reloads both
                // lists.
                getNewMessageNumber();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_system_message:
                // SystemMessageActivity fetches only when it is given a positive unread count.
                Bundle _bundle = new Bundle();
                // The count is read before it is reset below, so the opened screen still receives
                // it.
                _bundle.putInt("number", PreferencesUtils.getInt(getActivity(), "unread_message", 0));
                ActivityUtil.next(getActivity(), SystemMessageActivity.class, _bundle);
                // Clearing the count lets refreshNumbers hide this badge and report zero to home.
                PreferencesUtils.putInt(getActivity(), "unread_message", 0);
                refreshNumbers();
                break;
            case R.id.rl_receive_invitation:
                ActivityUtil.next(getActivity(), ReceiveInvitationActivity.class);
                break;
            case R.id.rl_send_invitation:
                ActivityUtil.next(getActivity(), SendInvitationActivity.class);
                break;
            case R.id.rl_upload_score:
                ActivityUtil.next(getActivity(), UploadGameActivity.class);
                break;
            case R.id.rl_confirm_score:
                ActivityUtil.next(getActivity(), ConfirmScoreActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the counts (when the view exists) and reports the unread system messages to the home
     * badge.
     */
    private void refreshNumbers() {
        Context _context = App.getContext();
        // Read even when the view is gone, because the home badge is reported either way.
        int _unread = PreferencesUtils.getInt(_context, "unread_message", 0);
        // Without a view the text fields do not exist, so only the home report happens.
        if (mView != null) {
            ReceiveInvitationDao _invitationDao = new ReceiveInvitationDao(_context);
            MatchesDao _matchesDao = new MatchesDao(_context);
            showNumber(mTvSystemMessageNumber, _unread);
            // Status 1 rows were received by this user, status 0 rows were sent.
            showNumber(mTvReceiveInvitationNumber, _invitationDao.getSenderInvitedCountOfStatus(1));
            showNumber(mTvSendInvitationNumber, _invitationDao.getSenderInvitedCountOfStatus(0));
            // Matches with status 0 are counted as scores to upload, status 2 as scores to
            // confirm.
            showNumber(mTvUploadScoreNumber, _matchesDao.getMatchesCountOfStatus(0));
            showNumber(mTvConfirmScoreNumber, _matchesDao.getMatchesCountOfStatus(2));
        }
        // The listener is optional; without it the home badge is simply not updated.
        if (mRefreshHomeListener != null) {
            mRefreshHomeListener.refreshUnReadMessage(_unread);
        }
    }

    private void showNumber(TextView textView, long number) {
        // Zero, and any negative count, hides the badge instead of showing a number.
        if (number > 0) {
            textView.setText(String.valueOf(number));
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
