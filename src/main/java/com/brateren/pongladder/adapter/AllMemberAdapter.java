/*
 * Lists discussion group members with avatar and name, and shows an accept button on rows whose
 * member has a pending join request. Clicking accept shows the progress dialog and takes the
 * member out of the list. It then clears the pending flag and asks RongIM to add that user to the
 * discussion set through setDiscussionId. The outcome comes back through DefaultOperationCallback
 * and mHandler to handleMessage, which dismisses the dialog and either puts the member back or
 * shows the common dialog. The discussion id, progress callback and common dialog have to be set
 * before any accept click, since those paths use them without null checks.
 */
package com.brateren.pongladder.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.DefaultOperationCallback;
import com.brateren.pongladder.listener.HandleMessageCallback;
import com.brateren.pongladder.listener.ProgressDialogCallback;
import com.brateren.pongladder.model.DiscussionGroupMember;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.PicassoUtils;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.brateren.pongladder.view.CommonOperDialog;
import com.brateren.pongladder.xlistview.XListView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AllMemberAdapter extends android.widget.BaseAdapter implements HandleMessageCallback {


    /**
     * The what value given to DefaultOperationCallback; handleMessage matches on it to route the
     * add-member result.
     */
    private static final int SIGNAL_ACCEPT_JOIN_REQUEST = 0;
    private static final int SIGNAL_JOIN_DISCUSSION = 1;
    private static String TAG = AllMemberAdapter.class.getSimpleName();
    /**
     * Built with this adapter and given to the RongIM callback, so results arrive in handleMessage
     * with the signal in msg.what and the result code in msg.arg1.
     */
    private final BaseHandler<AllMemberAdapter> mHandler = new BaseHandler<>(this);
    /**
     * The caller's own list object is kept, so the remove and add done on accept change the
     * caller's list too.
     */
    private List<DiscussionGroupMember> mDiscussionGroupMemberArrayLists = null;
    private Context mContext = null;
    private String mDiscussionId = null;
    private CommonOperDialog mDialog = null;
    private ProgressDialogCallback progressDialogCallback = null;

    public AllMemberAdapter(Context context, List<DiscussionGroupMember> DiscussionGroupMemberArrayLists) {
        mContext = context;
        this.mDiscussionGroupMemberArrayLists = DiscussionGroupMemberArrayLists;

        PreferencesUtils.getString(context, "auth_token");

    }

    public void setDiscussionId(String discussionId) {
        mDiscussionId = discussionId;
    }

    public void setListViewListener(XListView.IXListViewListener IXListViewListener) {

    }

    public void setCommonDialog(CommonOperDialog commonDialog) {
        mDialog = commonDialog;
    }

    public void setProgressDialogCallback(ProgressDialogCallback progressDialogCallback) {
        this.progressDialogCallback = progressDialogCallback;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of failing.
        return mDiscussionGroupMemberArrayLists == null ? 0 : mDiscussionGroupMemberArrayLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mDiscussionGroupMemberArrayLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        // A recycled view is reused only if it carries a ViewHolder tag; otherwise a fresh row is
        // inflated and tagged.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_discussion_all_members, null);
            mViewHolder = new ViewHolder();
            mViewHolder.riUserHead = (RoundedImageView) convertView.findViewById(R.id.riv_head_icon);
            mViewHolder.tvUserNickName = (TextView) convertView.findViewById(R.id.tv_username);
            mViewHolder.mTvAccept = (TextView) convertView.findViewById(R.id.tv_accept);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        DiscussionGroupMember pickUpContentBean = mDiscussionGroupMemberArrayLists.get(position);

        // The head value is loosely typed, and only a String is handed to Picasso; any other type
        // leaves the image view showing whatever it held before.
        if (pickUpContentBean.getDiscussionGroupUserHead() instanceof String) {
            PicassoUtils.showHeadIconInView(mContext.getApplicationContext(), mViewHolder.riUserHead, (String) pickUpContentBean.getDiscussionGroupUserHead(), false);
        }

        mViewHolder.tvUserNickName.setText(pickUpContentBean.getDiscussionGroupUserName());

        // The click listener captures the position at bind time, so it must be rebound on each
        // getView to follow list changes.
        if (pickUpContentBean.isRequestJoinDiscussion()) {
            mViewHolder.mTvAccept.setVisibility(View.VISIBLE);
            mViewHolder.mTvAccept.setOnClickListener(new MClickListener(position));

        } else {
            mViewHolder.mTvAccept.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void handleMessage(Message msg) {

        // Only the accept signal is handled; other what values are ignored.
        switch (msg.what) {
            case SIGNAL_ACCEPT_JOIN_REQUEST:
                handleAddMemberToDiscussion(msg.arg1, msg.getData());
                break;
        }
    }

    /**
     * The member is removed first so its row disappears at once, and is carried in the Bundle so
     * the callback can restore it. For example, accepting B in [A, B, C] leaves [A, C], and on
     * success the list becomes [A, C, B].
     */
    private void accpetJoinDiscussionRequest(List<String> userId, int position) {
        DiscussionGroupMember mDiscussionGroupMember = mDiscussionGroupMemberArrayLists.remove(position);
        mDiscussionGroupMember.setIsRequestJoinDiscussion(false);
        notifyDataSetChanged();

        Bundle extras = new Bundle();
        extras.putSerializable(DiscussionGroupMember.class.getName(), mDiscussionGroupMember);

        RongIM.getInstance().getRongIMClient().addMemberToDiscussion(mDiscussionId, userId, new DefaultOperationCallback(SIGNAL_ACCEPT_JOIN_REQUEST, mHandler, extras));
    }

    private void handleAddMemberToDiscussion(int code, Bundle extras) {
        // The progress dialog is dismissed for every result code before the code is inspected.
        progressDialogCallback.dismissDialog();
        switch (code) {
            // On success the member is appended at the end of the list, not at its old position.
            // Listeners on the WePlayReceiver refresh action are then told to refresh discussions.
            case DefaultOperationCallback.ResultType.RESULT_SUCCESS:
                // The key matches the one used when the Bundle was filled in
                // accpetJoinDiscussionRequest.
                DiscussionGroupMember mDiscussionGroupMember = (DiscussionGroupMember) extras.getSerializable(DiscussionGroupMember.class.getName());

                mDiscussionGroupMemberArrayLists.add(mDiscussionGroupMember);
                notifyDataSetChanged();

                Intent intent = new Intent("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
                intent.putExtra("refreshType", "refreshDiscussion");
                mContext.sendBroadcast(intent);
                break;
            // On error the dialog set through setCommonDialog is shown. For any other code the
            // member stays out of the list.
            case DefaultOperationCallback.ResultType.RESULT_ERROR:
                mDialog.show();
                break;
        }
    }

    /**
     * Reads the "detail" string from a JSON error body and toasts it; malformed JSON or a missing
     * key throws JSONException, which is caught and printed, so no toast appears.
     */
    protected void toastErrFromServer(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String errDetailInfo = jsonObject.getString("detail");

            ToastRemind.toast(mContext, errDetailInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Caches the row's child views in the row tag so getView skips findViewById on reuse.
     */
    private class ViewHolder {
        private RoundedImageView riUserHead = null;
        private TextView tvUserNickName = null;
        private TextView mTvAccept = null;
    }

    /**
     * Holds the row index from bind time; onClick reads the member at that index when clicked, so
     * the index must still be valid then.
     */
    private class MClickListener implements View.OnClickListener {
        private int position = 0;

        public MClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The dialog is shown here and only dismissed in handleAddMemberToDiscussion when the
            // RongIM result arrives.
            progressDialogCallback.showDialog();
            // RongIM takes a list of user ids, so the single id is wrapped in a one-element list.
            List<String> userId = new ArrayList<>();
            userId.add(mDiscussionGroupMemberArrayLists.get(position).getDiscussionGroupUserId());
            accpetJoinDiscussionRequest(userId, position);
        }
    }
}
