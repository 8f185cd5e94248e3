/*
 * Shows the users of a temporary match session as rows of avatar and nickname. The inflater is
 * fetched once in the constructor, and getView either reuses the holder cached in a recycled row's
 * tag or inflates the row layout and caches a new holder before binding the user at that position.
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

/**
 *临时场次的用户listview显示Adapter
 */

public class TempinessGameStateUserAdapter extends android.widget.BaseAdapter {
    /**
     * 用户列表
     */
    private List<UserProfile> userProfileList = null;

    private Context context = null;
    private LayoutInflater mInflater = null;

    public TempinessGameStateUserAdapter(Context context, List<UserProfile> userHeadList) {
        this.userProfileList = userHeadList;
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is not called for it.
        return userProfileList == null ? 0 : userProfileList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null rather than throwing when no list was given; a valid position otherwise
        // maps straight to the list index.
        return userProfileList == null ? null : userProfileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view with no tag is inflated again, since its holder cannot be recovered.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.item_tempinese_game_state_userlist, null);
            holder = new ViewHolder();
            holder.headImage = (RoundedImageView) convertView.findViewById(R.id.riv_head_icon);
            holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserProfile userProfile = userProfileList.get(position);
        // Here the adapter's own context is passed to the image loader, and the avatar path is
        // appended to a fixed base URL.
        PicassoUtils.showHeadIconInView(context, holder.headImage, "http://avatars.example/" +userProfile.getAvatar(), false);
        // Both fields are set on every bind, so a recycled row never keeps the previous user's
        // name or picture.
        holder.tvUserName.setText(userProfile.getNickName());
        return convertView;
    }

    private class ViewHolder {
        private RoundedImageView headImage = null;
        private TextView tvUserName = null;
    }
}
