/*
 * Lists the members of a discussion group. Each row shows a head image and a nickname, plus a red
 * trash icon when mIsShow is set. Tapping the icon opens a progress dialog and asks the RongIM
 * client to remove that member from mDiscussionGroupId. On success the member is dropped from the
 * shared list and a refresh broadcast is sent. Both success and failure send a REMOVE_MEMBERS
 * message to mHandler, and handleMessage then closes the dialog and redraws the list, so the
 * dialog and the visible change are handled in one place.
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
import com.brateren.pongladder.listener.HandleMessageCallback;
import com.brateren.pongladder.model.DiscussionGroupMember;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.PicassoUtils;
import com.brateren.pongladder.view.CustomProgressDialog;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.List;

/**
 * Remove discussion MemberAdapter
 */
public class RemoveDiscussionMemberAdapter extends android.widget.BaseAdapter implements HandleMessageCallback {
    /**
     * Held by reference, not copied: the delete success path removes entries from it, so the
     * caller's list shrinks as well.
     */
    private List<DiscussionGroupMember> mDiscussionGroupMemberArrayLists;
    private Context mContext;
    /**
     * Decides whether rows show the trash icon; setIsShow only changes the flag, and rows change
     * on their next getView, for example after notifyDataSetChanged.
     */
    private boolean mIsShow = false;
    /**
     * Built with this adapter, which implements HandleMessageCallback; both the success and error
     * paths of a removal send their message here.
     */
    private final BaseHandler<RemoveDiscussionMemberAdapter> mHandler = new BaseHandler<>(this);
    private String mDiscussionGroupId;
    /**
     * Created on the first delete and reused for every later one.
     */
    private CustomProgressDialog mProgressDialog;
    /**
     * The only message code sent; handleMessage does not look at it.
     */
    private static final int REMOVE_MEMBERS = 0;


    public RemoveDiscussionMemberAdapter(Context mContext, List<DiscussionGroupMember> mDiscussionGroupMemberArrayLists, boolean mIsShow, String mDiscussionGroupId) {
        this.mContext = mContext;
        this.mDiscussionGroupMemberArrayLists = mDiscussionGroupMemberArrayLists;
        this.mIsShow = mIsShow;
        this.mDiscussionGroupId = mDiscussionGroupId;
    }

    public void setDiscussionGroupId(String mDiscussionGroupId) {
        this.mDiscussionGroupId = mDiscussionGroupId;
    }

    public void setIsShow(boolean isShow) {
        this.mIsShow = isShow;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows rather than failing.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder;
        // A recycled view without a tag is treated like no view, and a fresh row with its own
        // holder is inflated.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_attendees_manager_list, null);
            mViewHolder = new ViewHolder();
            mViewHolder.roundedImageView = (RoundedImageView) convertView.findViewById(R.id.riv_head_icon);
            mViewHolder.tvNickName = (TextView) convertView.findViewById(R.id.tv_username);
            mViewHolder.ivDeleteMembers = (ImageView) convertView.findViewById(R.id.iv_red_trash);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        DiscussionGroupMember discussionGroupMember = mDiscussionGroupMemberArrayLists.get(position);
        // The head value may be a String, passed to PicassoUtils as an image location, or an
        // Integer, loaded as a resource id with default_avatar on error; any other type leaves the
        // image as the recycled row had it.
        if (discussionGroupMember.getDiscussionGroupUserHead() instanceof String) {
            PicassoUtils.showHeadIconInView(mContext.getApplicationContext(), mViewHolder.roundedImageView, (String) discussionGroupMember.getDiscussionGroupUserHead(), false);
        } else if (discussionGroupMember.getDiscussionGroupUserHead() instanceof Integer) {
            Picasso.with(mContext.getApplicationContext()).load((int) discussionGroupMember.getDiscussionGroupUserHead()).error(R.mipmap.default_avatar).into(mViewHolder.roundedImageView);
        }
        mViewHolder.tvNickName.setText(discussionGroupMember.getDiscussionGroupUserName());
        // Set on every bind because views are recycled, so a row last shown with the icon does not
        // keep it.
        if (mIsShow) {
            mViewHolder.ivDeleteMembers.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.ivDeleteMembers.setVisibility(View.GONE);
        }

        // A new listener per bind captures this row's position and replaces the one left by the
        // row this view showed before.
        mViewHolder.ivDeleteMembers.setOnClickListener(new DeleteMemberListsClickListener(position));
        return convertView;
    }

    private class DeleteMemberListsClickListener implements View.OnClickListener {

        private int mPosition = 0;

        public DeleteMemberListsClickListener(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // The dialog stays up until handleMessage runs, which both the success and error paths trigger.
            showProgressDialog();
            // The member id is read from the shared list at tap time, using the position captured
            // when the row was bound.
            RongIM.getInstance().getRongIMClient().removeMemberFromDiscussion(mDiscussionGroupId, mDiscussionGroupMemberArrayLists.get(mPosition).getDiscussionGroupUserId(), new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    // Removal by index on the shared list; the rows only change once handleMessage
                    // calls notifyDataSetChanged.
                    mDiscussionGroupMemberArrayLists.remove(mPosition);
                    // The action string and the refreshType extra "refreshDiscussion" tell
                    // listening receivers to reload the discussion.
                    Intent intent = new Intent("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
                    intent.putExtra("refreshType", "refreshDiscussion");
                    mContext.sendBroadcast(intent);
                    Message message = mHandler.obtainMessage();
                    message.what = REMOVE_MEMBERS;
                    mHandler.sendMessage(message);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Message message = mHandler.obtainMessage();
                    message.what = REMOVE_MEMBERS;
                    mHandler.sendMessage(message);
                }
            });
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // msg is not read, so success and error are handled the same way here.
        dismissProgressDialog();
        notifyDataSetChanged();
    }

    private class ViewHolder {
        RoundedImageView roundedImageView;
        TextView tvNickName;
        ImageView ivDeleteMembers;
    }

    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new CustomProgressDialog(mContext, R.anim.my_anim);
        }
        // Skips show() while the dialog is already up from an earlier tap.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        // Does nothing if no delete was ever started or the dialog is already closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
