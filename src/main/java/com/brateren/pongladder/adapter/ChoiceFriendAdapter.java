/*
 * Shows a list of user profiles as rows holding an avatar and nickname in the item_choise_matcher
 * layout. Each avatar URL is the image host prefix followed by the profile's avatar path, loaded
 * through PicassoUtils with the application context. Row views are reused through a tagged
 * ViewHolder.
 */
package com.brateren.pongladder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.PicassoUtils;

import java.util.List;

public class ChoiceFriendAdapter extends android.widget.BaseAdapter {
    private Context mContext = null;
    private List<UserProfile> mUserProfileLists = null;

    public ChoiceFriendAdapter(Context context, List<UserProfile> UserProfileLists) {
        mContext = context;
        this.mUserProfileLists = UserProfileLists;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return mUserProfileLists == null ? 0 : mUserProfileLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mUserProfileLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;
        // Only a recycled view that carries a holder tag is reused; otherwise a new row is
        // inflated.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_choise_matcher, null);
            mHolder = new ViewHolder();
            mHolder.mRivHeadIcon = (RoundedImageView) convertView.findViewById(R.id.riv_head_icon);
            mHolder.mTvUserName = (TextView) convertView.findViewById(R.id.tv_username);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        UserProfile userProfile = mUserProfileLists.get(position);
        // The avatar path is appended to the host as it is, so an empty or null path still
        // produces a URL.
        PicassoUtils.showHeadIconInView(mContext.getApplicationContext(), mHolder.mRivHeadIcon, "http://images.example/" + userProfile.getAvatar(), false);

        mHolder.mTvUserName.setText(userProfile.getNickName());

        return convertView;
    }

    private class ViewHolder {
        private RoundedImageView mRivHeadIcon = null;
        private TextView mTvUserName = null;
    }
}
