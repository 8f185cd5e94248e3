/*
 * Shows a friend list that begins with two fixed rows, a followed-me view and a blocked-users
 * entry, followed by friends grouped by their sort letter. Every adapter position from 2 up maps
 * to list index position minus 2. For friend rows, the SectionIndexer methods find the first index
 * holding each sort letter; that index decides whether a row shows its letter header and whether
 * the row above it hides its separator. updateListView swaps in a new list and redraws.
 */
package com.brateren.pongladder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.PicassoUtils;
import com.brateren.pongladder.view.FollowedMeView;

import java.util.List;

public class WeplayFriendListAdapter extends android.widget.BaseAdapter implements SectionIndexer {

    /**
     * 好友列表
     */
    private List<UserProfile> mUserProfileList = null;
    /**
     * inflat布局文件
     */
    private LayoutInflater mInflater = null;
    private Context mContext = null;

    public WeplayFriendListAdapter(Context context, List<UserProfile> userProfileList) {
        mUserProfileList = userProfileList;
        mContext = context;
        // The inflater comes from the application context, so inflated rows do not hold the passed
        // context.
        mInflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void updateListView(List<UserProfile> list) {
        // The new list replaces the old one outright, and the redraw rebinds every row against it.
        this.mUserProfileList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Two is added for the fixed rows, so a null or empty list still shows both.
        return mUserProfileList == null ? 2 : mUserProfileList.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        // the first two rows are fixed header views
        return position > 1 ? mUserProfileList.get(position - 2) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // The two fixed rows are rebuilt on each call and ignore convertView; only friend rows
        // recycle views.
        switch (position) {
            case 0:
                view = new FollowedMeView(mContext.getApplicationContext());
                break;
            case 1:
                view = mInflater.inflate(R.layout.item_weplay_friends_blocked, null);
                break;
            default:
                view = getmFriendView(position, convertView);
                break;
        }
        return view;
    }

    private View getmFriendView(int position, View convertView) {
        // Adapter positions are shifted by the two fixed rows: position 2 is list index 0.
        UserProfile mProfile = mUserProfileList.get(position - 2);
        FriendViewHolder mFriendHolder = null;
        // A recycled view with no tag, such as an inflated blocked row, is replaced by a fresh
        // friend row.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.item_weplay_friends, null);
            mFriendHolder = new FriendViewHolder();
            mFriendHolder.mRivHeadicon = (RoundedImageView) convertView.findViewById(R.id.riv_head_icon);
            mFriendHolder.mTvCatalog = (TextView) convertView.findViewById(R.id.tv_catalog);
            mFriendHolder.mTvUsername = (TextView) convertView.findViewById(R.id.tv_username);
            mFriendHolder.mSeprateView = convertView.findViewById(R.id.v_seprator);
            //存储布局的ViewHolder
            convertView.setTag(mFriendHolder);
        } else {
            mFriendHolder = (FriendViewHolder) convertView.getTag();
        }
        //根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(position);
        //如果当前位置等于该分类首字母的Char的位置 ，则认为此位置为该字母的第一次出现
        if (position == getPositionForSection(section) + 2) {
            mFriendHolder.mTvCatalog.setVisibility(View.VISIBLE);
            mFriendHolder.mTvCatalog.setText(mProfile.getSortLetters());
        } else {
            mFriendHolder.mTvCatalog.setVisibility(View.GONE);
        }

        //前当位置的下一个位置等于下一个位置所对于的分类字母的Char的位置,则此布局不显示分割线
        if (position + 1 < getCount()) {
            section = getSectionForPosition(position + 1);
            // In the A, A, B case, position 3 hides its separator because position 4 starts the B
            // group.
            if (position + 1 == getPositionForSection(section) + 2) {
                mFriendHolder.mSeprateView.setVisibility(View.GONE);
            } else {
                mFriendHolder.mSeprateView.setVisibility(View.VISIBLE);
            }
        }


        mFriendHolder.mTvUsername.setText(mProfile.getNickName());
        //根据头像的Url从服务器端下载图片
        PicassoUtils.showHeadIconInView(mContext.getApplicationContext(), mFriendHolder.mRivHeadicon, "http://avatars.example/" + mProfile.getAvatar(), false);
        return convertView;
    }

    /**
     * 提取UserProfile对象intl的首字母对应的ascii，用作分类
     *
     * @param position 位置
     * @return
     */
    @Override
    public int getSectionForPosition(int position) {
        // Takes an adapter position, not a list index, and returns the first character of the sort
        // letters as an int.
        return mUserProfileList.get(position - 2).getSortLetters().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * 返回分类的字母所在的item的位置
     *
     * @param section 列
     * @return 返回位置，不在该列表中返回-1
     */
    @Override
    public int getPositionForSection(int section) {
        // getCount minus 2 is the friend count; the scan returns the first matching list index,
        // not an adapter position, so callers add 2.
        for (int i = 0; i < getCount() - 2; i++) {
            String sortStr = mUserProfileList.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 提取英文的首字母，非英文字母用"#" 代替
     *
     * @param str 字符串
     * @return
     */
    private String getAlpha(String str) {
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    private class FriendViewHolder {
        private TextView mTvCatalog = null;
        private RoundedImageView mRivHeadicon = null;
        private TextView mTvUsername = null;
        private View mSeprateView=null;//分割线
    }
}
