/*
 * Binds received challenge invitations to rows showing the sender's avatar, name and Elo score, a
 * message built from the sender's name, and the time text. Each row's ignore, accept and chat
 * buttons show a progress dialog through the ProgressDialogCallback and then hand the row position
 * to the AcceptOrIgnoreListener. When no network is available, the buttons show a network error
 * toast instead. Both setters must be called before any button is clicked, because the click
 * handlers use them without null checks, and updateListView swaps the whole list and redraws.
 */
package com.brateren.pongladder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.listener.AcceptOrIgnoreListener;
import com.brateren.pongladder.listener.ProgressDialogCallback;
import com.brateren.pongladder.model.ReceiveInvitation;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.CommonUtils;
import com.brateren.pongladder.util.PicassoUtils;
import com.brateren.pongladder.util.ToastRemind;

import java.util.List;

/**
 * ReceiveInvitationAdapter
 */
public class ReceiveInvitationAdapter extends android.widget.BaseAdapter {

    private Context mContext;
    /**
     * May be null. getCount then reports zero, but getItem and getView assume the list is set.
     */
    private List<ReceiveInvitation> mReceiveInvitationLists;
    private ProgressDialogCallback mProgressCallback;
    private AcceptOrIgnoreListener acceptOrIgnoreListener;

    public void setAcceptOrIgnoreListener(AcceptOrIgnoreListener acceptOrIgnoreListener) {
        this.acceptOrIgnoreListener = acceptOrIgnoreListener;
    }

    public void setProgressCallback(ProgressDialogCallback callback) {
        mProgressCallback = callback;
    }

    /**
     * Keeps the passed reference rather than a copy, then asks attached views to redraw.
     */
    public void updateListView(List<ReceiveInvitation> mReceiveInvitationLists) {
        this.mReceiveInvitationLists = mReceiveInvitationLists;
        notifyDataSetChanged();
    }

    public ReceiveInvitationAdapter(Context mContext, List<ReceiveInvitation> mReceiveInvitationLists) {
        this.mContext = mContext;
        this.mReceiveInvitationLists = mReceiveInvitationLists;
    }

    @Override
    public int getCount() {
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
        ViewHolder _viewHolder = null;
        // Holders are cached in the view tag, and a view without one is inflated afresh.
        if (null == convertView || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_receive_invitation, null);
            _viewHolder = new ViewHolder();
            //初始化控件
            _viewHolder.rivSenderHead = (RoundedImageView) convertView.findViewById(R.id.riv_opponent_head);
            _viewHolder.tvSenderName = (TextView) convertView.findViewById(R.id.tv_opponent_name);
            _viewHolder.tvSenderScore = (TextView) convertView.findViewById(R.id.tv_elo_score);
            _viewHolder.tvMessage = (TextView) convertView.findViewById(R.id.tv_send_invitation_who);
            _viewHolder.tvMessageMinute = (TextView) convertView.findViewById(R.id.tv_a_few_minutes_ago);
            _viewHolder.tvCancel = (TextView) convertView.findViewById(R.id.tv_cancel);
            _viewHolder.tvAccept = (TextView) convertView.findViewById(R.id.tv_receive);
            _viewHolder.ivSendMessage = (ImageView) convertView.findViewById(R.id.iv_chat_room);
            convertView.setTag(_viewHolder);
        } else {
            _viewHolder = (ViewHolder) convertView.getTag();
        }
        ReceiveInvitation _receiveInvitation = mReceiveInvitationLists.get(position);
        // The avatar path is appended to a fixed image base address. The sender profile and its
        // Elo record must be non-null here.
        PicassoUtils.showHeadIconInView(mContext.getApplicationContext(), _viewHolder.rivSenderHead, "http://images.example/" + _receiveInvitation.getmUserProfileSender().getAvatar(), false);
        _viewHolder.tvSenderName.setText(_receiveInvitation.getmUserProfileSender().getNickName());
        // Concatenating with an empty string turns the numeric score into text, so setText does
        // not read it as a resource id.
        _viewHolder.tvSenderScore.setText("" + _receiveInvitation.getmUserProfileSender().getElo().getEloRates());
        _viewHolder.tvMessage.setText(_receiveInvitation.getmUserProfileSender().getNickName() + " " + mContext.getString(R.string.sent_you_an_challenge));
        _viewHolder.tvMessageMinute.setText(_receiveInvitation.getShowTime());
        // All three listeners are recreated on every bind, so a recycled row reports the position
        // it now shows, not the one it was built for.
        _viewHolder.tvCancel.setOnClickListener(new IgnoreInvitationClickListener(position));
        _viewHolder.tvAccept.setOnClickListener(new AcceptInvitationClickListener(position));
        _viewHolder.ivSendMessage.setOnClickListener(new SendMessageClickListener(position));
        return convertView;
    }

    private class ViewHolder {
        RoundedImageView rivSenderHead;
        TextView tvSenderName;
        TextView tvSenderScore;
        TextView tvMessage;
        TextView tvMessageMinute;
        TextView tvCancel;
        TextView tvAccept;
        ImageView ivSendMessage;
    }

    /**
     * 忽略事件监听器
     */
    private class IgnoreInvitationClickListener implements View.OnClickListener {
        /**
         * Fixed at bind time, so if the list changes without a redraw this position may point at a
         * different invitation.
         */
        private int mPosition = 0;

        public IgnoreInvitationClickListener(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // The dialog is shown before delegating, and this class never hides it, so it stays up
            // until something else dismisses it.
            if (CommonUtils.isNetworkAvailable(mContext)) {
                mProgressCallback.showDialog();
                acceptOrIgnoreListener.ignore(mPosition);
            } else {
                ToastRemind.toast(mContext, R.string.network_error);
            }
        }
    }

    /**
     * 接受邀请点击事件监听器
     */
    private class AcceptInvitationClickListener implements View.OnClickListener {
        private int mPosition = 0;

        public AcceptInvitationClickListener(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // Follows the same network check and dialog sequence as ignore, but delegates to
            // accept.
            if (CommonUtils.isNetworkAvailable(mContext)) {
                mProgressCallback.showDialog();
                acceptOrIgnoreListener.accept(mPosition);
            } else {
                ToastRemind.toast(mContext, R.string.network_error);
            }
        }
    }

    /**
     * 发送信息点击事件监听器
     */
    private class SendMessageClickListener implements View.OnClickListener {
        private int mPosition = 0;

        public SendMessageClickListener(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // Opening a chat also goes through the network check and progress dialog before
            // sendMessage is called.
            if (CommonUtils.isNetworkAvailable(mContext)) {
                mProgressCallback.showDialog();
                acceptOrIgnoreListener.sendMessage(mPosition);
            } else {
                ToastRemind.toast(mContext, R.string.network_error);
            }
        }
    }

}
