/*
 * Lists the invitations the current user has sent, binding each row to the invited player's
 * avatar, nickname and rating and the invitation's display time, and giving each row a cancel
 * action and a chat action. Tapping cancel shows a progress dialog and posts the invitation id
 * with the stored auth token. On success, the OkHttp callback deletes the local record through the
 * DAO, sends a refresh broadcast and posts a message carrying the row position to mHandler.
 * handleMessage then removes that row, closes the dialog and redraws. The listeners and the
 * callback keep the position from the last bind, and each later step indexes the shared list with
 * it.
 */
package com.brateren.pongladder.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.database.ReceiveInvitationDao;
import com.brateren.pongladder.listener.HandleMessageCallback;
import com.brateren.pongladder.listener.RefreshListener;
import com.brateren.pongladder.model.ReceiveInvitation;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PicassoUtils;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.view.CustomProgressDialog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import io.rong.imkit.RongIM;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * 发送邀约类
 */
public class SendInvitationAdapter extends android.widget.BaseAdapter implements RefreshListener, HandleMessageCallback {
    /**
     * Shared list of sent invitations; getView, both click listeners, the network callback and
     * handleMessage all index into it by position.
     */
    private List<ReceiveInvitation> mReceiveInvitationLists = null;
    private Context mContext = null;
    private CustomProgressDialog mProgressDialog;
    /**
     * Given this adapter, which implements HandleMessageCallback, so results posted from the
     * network callback come back through handleMessage below.
     */
    private final BaseHandler<SendInvitationAdapter> mHandler = new BaseHandler<>(this);
    private ReceiveInvitationDao mReceiveInvitationDao;
    /**
     * Message codes: CANCEL_INVITATIONS carries the removed row's position in arg1, while
     * CANCEL_FAILED carries nothing else.
     */
    private static final int CANCEL_INVITATIONS = 0;
    private static final int CANCEL_FAILED = 1;

    public SendInvitationAdapter(Context context, List<ReceiveInvitation> sendInvitationList) {
        mContext = context;
        mReceiveInvitationLists = sendInvitationList;
        mReceiveInvitationDao = new ReceiveInvitationDao(context.getApplicationContext());
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of throwing.
        return mReceiveInvitationLists == null ? 0 : mReceiveInvitationLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mReceiveInvitationLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled view without a holder tag is handled like a missing one and inflated afresh.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_send_invitation, null);
            viewHolder = new ViewHolder();
            viewHolder.rivSenderHead = (RoundedImageView) convertView.findViewById(R.id.riv_opponent_head);
            viewHolder.tvSenderName = (TextView) convertView.findViewById(R.id.tv_opponent_name);
            viewHolder.tvSenderScore = (TextView) convertView.findViewById(R.id.tv_elo_score);
            viewHolder.tvMessage = (TextView) convertView.findViewById(R.id.tv_send_invitation_who);
            viewHolder.tvMessageMinute = (TextView) convertView.findViewById(R.id.tv_a_few_minutes_ago);
            viewHolder.tvCancel = (TextView) convertView.findViewById(R.id.tv_cancel);
            viewHolder.ivSendMessage = (ImageView) convertView.findViewById(R.id.iv_chat_room);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ReceiveInvitation receiveInvitation = mReceiveInvitationLists.get(position);

        // The avatar path from the invited player's profile is appended to a fixed base URL, and
        // the trailing flag is passed through unchanged.
        PicassoUtils.showHeadIconInView(mContext.getApplicationContext(), viewHolder.rivSenderHead, "http://avatars.example/" + receiveInvitation.getmUserProfileInvited().getAvatar(), false);
        viewHolder.tvSenderName.setText(receiveInvitation.getmUserProfileInvited().getNickName());
        viewHolder.tvSenderScore.setText(Integer.valueOf(receiveInvitation.getmUserProfileInvited().getElo().getEloRates()) + "");
        // Text is the "you" string, the sent-challenge string and the invited player's nickname,
        // joined by single spaces.
        viewHolder.tvMessage.setText(mContext.getString(R.string.you) + " " + mContext.getString(R.string.you_sent_an_challenge) + " " + receiveInvitation.getmUserProfileInvited().getNickName());
        viewHolder.tvMessageMinute.setText(receiveInvitation.getShowTime());
        // Fresh listeners are attached on every bind so each holds this row's current position,
        // replacing those left from whatever row the recycled view showed before.
        viewHolder.tvCancel.setOnClickListener(new IgnoreInvitationClickListener(position));
        viewHolder.ivSendMessage.setOnClickListener(new SendMessageClickListener(position));

        return convertView;
    }

    @Override
    public void onLoad() {

    }

    private void showProgressDialog() {
        // Created lazily on first use and reused afterwards; the isShowing check keeps a second
        // tap from showing it twice.
        if (mProgressDialog == null) {
            int resId = R.anim.my_anim;
            mProgressDialog = new CustomProgressDialog(mContext, resId);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        // Does nothing if the dialog was never created or is already hidden, so both the success
        // and failure paths can end here.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Only a successful cancel removes the row; a failed one just closes the dialog.
        if (msg.what == CANCEL_INVITATIONS) {
            // arg1 is an int, so this is removal by index: removing 1 from rows 0, 1, 2 moves the
            // old row 2 up to 1.
            mReceiveInvitationLists.remove(msg.arg1);
        }
        dismissProgressDialog();
        // Redrawing rebinds every row, so the click listeners pick up the shifted positions.
        notifyDataSetChanged();
    }

    private class ViewHolder {
        RoundedImageView rivSenderHead;
        TextView tvSenderName, tvSenderScore, tvMessage, tvMessageMinute, tvCancel;
        ImageView ivSendMessage;
    }

    /**
     * 取消邀约监听
     */

    private class IgnoreInvitationClickListener implements View.OnClickListener {
        private int mPosition = 0;

        public IgnoreInvitationClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // The dialog is shown before the request and is closed only by handleMessage, which
            // runs after the callback posts to the handler.
            showProgressDialog();
            HashMap<String, Object> data = new HashMap<String, Object>();
            // The request body is a JSON object holding only the tapped row's invitation id.
            data.put("invitation_id", mReceiveInvitationLists.get(mPosition).getInvitationId());
            String json = HttpUtils.hashMapToJson(data);
            // The token is read from preferences on each tap, not cached by the adapter.
            String token = PreferencesUtils.getString(mContext, "auth_token");
            String url = "https://api.example/api/v1/invitation/activity/pvp/cancel";
            // Only the position goes to the callback, which reads the list again when the response
            // arrives.
            OkHttpUtil.postJsonWithToken(token,url,json,new CallbackSendInvitation(mPosition));
        }
    }

    private class CallbackSendInvitation implements Callback {
        private int mPosition=0;

        public CallbackSendInvitation(int position) {
            mPosition=position;
        }

        @Override
        public void onFailure(Request request, IOException e) {
            // Network errors post CANCEL_FAILED so the dialog still closes and the list stays
            // unchanged.
            mHandler.sendEmptyMessage(CANCEL_FAILED);
        }

        @Override
        public void onResponse(Response response) throws IOException {
            // A response whose status is outside 200 to 299 also counts as a failed cancel.
            if (!response.isSuccessful()) {
                mHandler.sendEmptyMessage(CANCEL_FAILED);
                return;
            }
            // The local record is deleted before the broadcast, so stored data already lacks this
            // invitation when receivers are notified.
            mReceiveInvitationDao.deleteDataByReceiveInvitation(mReceiveInvitationLists.get(mPosition));
            Intent intent = new Intent("com.brateren.pongladder.receiver.RefreshMessageReceiver.SendInvitation");
            mContext.sendBroadcast(intent);
            Message messages = mHandler.obtainMessage();
            messages.what = CANCEL_INVITATIONS;
            messages.arg1 = mPosition;
            // Sent last; the row leaves the list only when handleMessage processes this message.
            mHandler.sendMessage(messages);
        }
    }

    /**
     * 聊天房间监听
     */

    private class SendMessageClickListener implements View.OnClickListener {
        private int mPosition = 0;

        public SendMessageClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            ReceiveInvitation sendMessage = mReceiveInvitationLists.get(mPosition);
            // The chat, titled with the invited player's nickname, opens only if the IM instance
            // exists; otherwise the tap does nothing.
            if (RongIM.getInstance() != null) {
                RongIM.getInstance().startPrivateChat(mContext, sendMessage.getmUserProfileInvited().getUserId(), sendMessage.getmUserProfileInvited().getNickName());
            }
        }
    }
}
