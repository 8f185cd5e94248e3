/*
 * Lists an activity's attendees, followed by a "waiting list" header row and the candidates, with
 * an optional delete button on attendee rows. The caller switches the delete buttons on or off
 * through refreshUIByIsShowDeleteBtn. A delete tap shows the caller's progress dialog and posts a
 * removal request. The result comes back through mHandler to handleMessage and then
 * handleRemoveMembers, which closes the dialog and, on success, sends two refresh broadcasts and
 * notifies the refresh listener. Both lists are held by reference, so the caller's later changes
 * to them show after notifyDataSetChanged.
 */
package com.brateren.pongladder.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.HandleMessageCallback;
import com.brateren.pongladder.listener.ProgressDialogCallback;
import com.brateren.pongladder.listener.RefreshDataListener;
import com.brateren.pongladder.model.Attendees;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PicassoUtils;
import com.brateren.pongladder.util.PreferencesUtils;

import java.util.HashMap;
import java.util.List;

public class ActAttendeesAdapter extends android.widget.BaseAdapter implements HandleMessageCallback {

    //删除组中成员
    private static final int SIGNAL_DELETE_MEMBER = 0x00;
    private Context mContext = null;
    private List<Attendees> mAttendeesLists = null;
    /**
     * Candidates shown under the header row; they never get a delete button.
     */
    private List<Attendees> mCandidatesLists = null;
    private LayoutInflater mInflater = null;
    /**
     * Set through refreshUIByIsShowDeleteBtn; it controls delete buttons on attendee rows only.
     */
    private boolean isShowDeleteBtn = false;

    private RefreshDataListener refreshDataListener = null;

    /**
     * Used without a null check on every delete tap and every result, so it must be set before any
     * delete button can be tapped.
     */
    private ProgressDialogCallback progressDialogCallback = null;

    //用户id
    private String mUserId = null;

    //handler对象
    private final BaseHandler<ActAttendeesAdapter> mHandler = new BaseHandler<ActAttendeesAdapter>(this);

    public ActAttendeesAdapter(Context context, List<Attendees> attendessList, List<Attendees> candidatesLists) {
        mContext = context;
        mAttendeesLists = attendessList;
        mCandidatesLists = candidatesLists;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Logged-in user's id, compared with each row so that users never get a delete button on
        // their own row.
        mUserId = PreferencesUtils.getLoggedInUserId(context);
    }

    /**
     * 刷新数据的更新
     *
     * @param refreshDataListener
     */
    public void setRefreshDataListener(RefreshDataListener refreshDataListener) {
        this.refreshDataListener = refreshDataListener;
    }

    /**
     * 定义一个页面显示的进度条的对话框对象
     *
     * @param progressDialogCallback
     */
    public void setProgressDialogCallback(ProgressDialogCallback progressDialogCallback) {
        this.progressDialogCallback = progressDialogCallback;
    }

    /**
     * Rebinds every visible row, so each delete button's visibility follows the new flag.
     */
    public void refreshUIByIsShowDeleteBtn(boolean isShowDeleteBtn) {
        this.isShowDeleteBtn = isShowDeleteBtn;
        //刷新界面的显示
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int _count = 0;
        if (mAttendeesLists == null) {
            _count = 0;
        } else {
            _count = mAttendeesLists.size();
        }
        // The header row is counted only when candidates exist; for example, 3 attendees and 2
        // candidates give 3 + 2 + 1 = 6 rows, while 3 attendees with no candidates give 3.
        return _count + (mCandidatesLists == null || mCandidatesLists.isEmpty() ? 0 : mCandidatesLists.size() + 1);
    }

    @Override
    public Object getItem(int position) {
        // Positions below the attendee count map to attendees, that exact count is the header
        // (null), and later positions shift back by one; with 3 attendees, position 3 is the
        // header and position 4 is candidate 0.
        return position < mAttendeesLists.size() ? mAttendeesLists.get(position) : position == mAttendeesLists.size() ? null :
                mCandidatesLists.get(position - mAttendeesLists.size() - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // The header is inflated fresh each time and has no tag, so getAttendeesView never reuses
        // it as a member row.
        if (position == mAttendeesLists.size()) {
            TextView _textView = (TextView) mInflater.inflate(R.layout.layout_textview_center, null);
            _textView.setText(R.string.text_waiting_list);
            view = _textView;
        } else {
            view = getAttendeesView(convertView, position);
        }
        return view;
    }

    /**
     * 获取成员的view对象
     *
     * @param convertView
     * @param position
     * @return
     */
    private View getAttendeesView(View convertView, int position) {
        ViewHolder _viewHolder = null;
        // A recycled view is reused only when it carries a holder tag, which rules out header
        // views.
        if (convertView != null && convertView.getTag() != null) {
            _viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = mInflater.inflate(R.layout.item_attendees_manager_list, null);
            _viewHolder = new ViewHolder();
            _viewHolder.roundedImageView = (RoundedImageView) convertView.findViewById(R.id.riv_head_icon);
            _viewHolder.tvNickName = (TextView) convertView.findViewById(R.id.tv_username);
            _viewHolder.ivDeleteMembers = (ImageView) convertView.findViewById(R.id.iv_red_trash);
            convertView.setTag(_viewHolder);
        }
        Attendees _attendees = (Attendees) getItem(position);
        // An empty avatar or the literal text "null" falls back to the default avatar image.
        if (TextUtils.isEmpty(_attendees.getHeadImage()) || _attendees.getHeadImage().equalsIgnoreCase("null")) {
            PicassoUtils.showHeadIconInView(mContext.getApplicationContext(),
                    _viewHolder.roundedImageView, "http://images.example/default_avatar.png", false);
        } else {
            PicassoUtils.showHeadIconInView(mContext.getApplicationContext(),
                    _viewHolder.roundedImageView, "http://images.example/" + _attendees.getHeadImage(), false);
        }
        _viewHolder.tvNickName.setText(_attendees.getNickName());
        // The button is hidden on the user's own row, when the flag is off, and on every candidate
        // row (position past the attendee count).
        if (mUserId.equals(_attendees.getUserId()) || !isShowDeleteBtn || position >= mAttendeesLists.size()) {
            _viewHolder.ivDeleteMembers.setVisibility(View.GONE);
        } else {
            _viewHolder.ivDeleteMembers.setVisibility(View.VISIBLE);
            // A new listener is set on each bind, because a recycled row would otherwise keep the
            // previous row's attendee.
            _viewHolder.ivDeleteMembers.setOnClickListener(new DeleteMemberListsClickListener(_attendees));
        }
        return convertView;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case SIGNAL_DELETE_MEMBER:
                // Only the result code is used; the response body is ignored.
                handleRemoveMembers(msg.arg1);
                break;
        }
    }

    /**
     * 处理删除成员的结果，成功后发送刷新广播
     *
     * @param resultCode
     */
    private void handleRemoveMembers(int resultCode) {
        // The dialog shown on the click closes for every result; the refresh shows its own.
        progressDialogCallback.dismissDialog();
        // Two separate refresh broadcasts go out, and then the listener, if one is set, reloads
        // the data.
        if (HttpUtils.isSuccued(resultCode)) {
            Intent _broadIntent = new Intent("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
            mContext.sendBroadcast(_broadIntent);
            Intent _intent = new Intent("com.brateren.pongladder.receiver.GroupMembersReceiver");
            mContext.sendBroadcast(_intent);
            if (refreshDataListener != null) {
                refreshDataListener.refreshData();
            }
        }
    }

    private class ViewHolder {
        RoundedImageView roundedImageView;
        //用户名昵称
        TextView tvNickName;
        //删除成员的按钮
        ImageView ivDeleteMembers;
    }

    /**
     * 删除成员的监听器
     */
    private class DeleteMemberListsClickListener implements View.OnClickListener {

        /**
         * Attendee whose activity id and user id make up the removal request.
         */
        private Attendees attendees = null;

        public DeleteMemberListsClickListener(Attendees attendees) {
            this.attendees = attendees;
        }

        @Override
        public void onClick(View v) {
            //显示进度条
            progressDialogCallback.showDialog();
            // The request identifies the member by activity id plus user id and uses the stored
            // auth token.
            HashMap<String, Object> _data = new HashMap<>();
            _data.put("activity_id", attendees.getActivityId());
            _data.put("id", attendees.getUserId());
            String _authToken = PreferencesUtils.getString(mContext, "auth_token");
            OkHttpUtil.postJsonWithToken(_authToken, "https://api.example/api/v1/activity/group/members/remove",
                    HttpUtils.hashMapToJson(_data), new CallbackDefault(SIGNAL_DELETE_MEMBER, mHandler));
        }
    }
}
