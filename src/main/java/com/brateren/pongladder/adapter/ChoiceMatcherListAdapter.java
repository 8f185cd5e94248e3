/*
 * Shows group members as rows with avatar and nickname in the item_choise_matcher layout. Each
 * GroupMember wraps a UserProfile reached through getmUserprofile, and that profile supplies both
 * the avatar path and the nickname. The LayoutInflater is fetched once from the system service in
 * the constructor and reused for every new row.
 */
package com.brateren.pongladder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.model.GroupMember;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.PicassoUtils;

import java.util.List;

public class ChoiceMatcherListAdapter extends android.widget.BaseAdapter {
    private List<GroupMember> mUserProfileList = null;
    private LayoutInflater mInflater = null;
    private Context mContext = null;

    public ChoiceMatcherListAdapter(Context context, List<GroupMember> UserProfileList) {
        mContext = context;
        mUserProfileList = UserProfileList;
        // The inflater is looked up once here, so getView does not resolve the service per row.
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;
        // A recycled view is reused only when it carries a holder tag.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.item_choise_matcher, null);
            mHolder = new ViewHolder();
            mHolder.mRivHeadIcon = (RoundedImageView) convertView.findViewById(R.id.riv_head_icon);
            mHolder.mTvUserName = (TextView) convertView.findViewById(R.id.tv_username);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        GroupMember rollCallUserProfile = mUserProfileList.get(position);
        // The nested profile is used directly, so a member without a profile fails on the next
        // line.
        UserProfile userProfile = rollCallUserProfile.getmUserprofile();

        PicassoUtils.showHeadIconInView(mContext.getApplicationContext(), mHolder.mRivHeadIcon,"http://images.example/" + userProfile.getAvatar(), false);
        mHolder.mTvUserName.setText(userProfile.getNickName());

        return convertView;
    }

    private class ViewHolder {
        private RoundedImageView mRivHeadIcon = null;
        private TextView mTvUserName = null;
    }
}
