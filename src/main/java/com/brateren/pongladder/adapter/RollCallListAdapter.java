/*
 * Lists group members for a roll call. Each row has a checkbox, a head image whose address is a
 * fixed image host plus the avatar path, and a nickname. Checked state is mirrored into the
 * attached ListView's item-checked set. getView writes each member's joined flag there, and a
 * checkbox click writes the box's new state there and then passes the position to the
 * CheckedChangeCallback. updateView refreshes one visible row from that set without rebinding the
 * list. setListView must be called before rows are shown, and setCheckedChangeCallback before any
 * click, because these fields are used without null checks.
 */
package com.brateren.pongladder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.listener.CheckedChangeCallback;
import com.brateren.pongladder.model.GroupMember;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.PicassoUtils;

import java.util.List;

/**
 * Team Roll Call List Adapter
 */
public class RollCallListAdapter extends android.widget.BaseAdapter {
    /**
     * May be null; getCount then reports no rows.
     */
    private List<GroupMember> mUserProfileList = null;
    private LayoutInflater mInflater = null;
    private Context mContext = null;
    private ListView mListView = null;
    private CheckedChangeCallback mCheckedChangeCallback = null;

    public RollCallListAdapter(Context mContext, List<GroupMember> mUserProfileList) {
        this.mContext = mContext;
        this.mUserProfileList = mUserProfileList;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListView(ListView mListView) {
        this.mListView = mListView;
    }

    public void setCheckedChangeCallback(CheckedChangeCallback checkedChangeCallback) {
        mCheckedChangeCallback = checkedChangeCallback;
    }

    /**
     * Only rows on screen have child views: with first visible 10 and last visible 15, index 12
     * maps to child 2, while index 20 is skipped and gets its state when getView binds it.
     */
    public void updateView(int itemIndex) {
        int visiblePosition = mListView.getFirstVisiblePosition();
        int lastPosition = mListView.getLastVisiblePosition();
        if (itemIndex >= visiblePosition && itemIndex <= lastPosition) {
            View view = mListView.getChildAt(itemIndex - visiblePosition);
            // Leaves alone a child that carries no holder as its tag.
            if (view.getTag() instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.mCheckBox.setChecked(mListView.isItemChecked(itemIndex));
            }
        }
    }

    @Override
    public int getCount() {
        return mUserProfileList == null ? 0 : mUserProfileList.size();
    }

    @Override
    public Object getItem(int position) {
        return mUserProfileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.item_rollcall_list, null);
            mHolder = new ViewHolder();
            mHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.cb_is_checked);
            mHolder.mRivHeadIcon = (RoundedImageView) convertView.findViewById(R.id.riv_head_icon);
            mHolder.mTvUserName = (TextView) convertView.findViewById(R.id.tv_username);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        GroupMember rollcallUserProfile = mUserProfileList.get(position);
        UserProfile userProfile = rollcallUserProfile.getmUserprofile();
        mHolder.mCheckBox.setChecked(mListView.isItemChecked(position));
        // The avatar value is appended to a fixed base address to form the image location.
        PicassoUtils.showHeadIconInView(mContext.getApplicationContext(), mHolder.mRivHeadIcon, "http://images.example/" + userProfile.getAvatar(), false);
        mHolder.mTvUserName.setText(userProfile.getNickName());
        // The listener holds this bind's position and replaces any listener left from the row this
        // view showed before.
        mHolder.mCheckBox.setOnClickListener(new MOnClickListener(position));
        // The member's joined flag decides the box and is written back into the ListView's checked
        // set, so that set follows the data each time a row is bound.
        mHolder.mCheckBox.setChecked(rollcallUserProfile.isJoined());
        mListView.setItemChecked(position, rollcallUserProfile.isJoined());
        return convertView;
    }

    private class ViewHolder {
        private CheckBox mCheckBox = null;
        private RoundedImageView mRivHeadIcon = null;
        private TextView mTvUserName = null;
    }

    private class MOnClickListener implements View.OnClickListener {

        private int position = 0;

        public MOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The CheckBox has already toggled itself when onClick runs, so isChecked is the new
            // state; it is copied into the ListView before the callback is told.
            if (v instanceof CheckBox) {
                CheckBox mChecbox = (CheckBox) v;
                mListView.setItemChecked(position, mChecbox.isChecked());
                mCheckedChangeCallback.checkedStateChanged(position);
            }
        }
    }
}
