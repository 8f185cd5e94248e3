/*
 * Binds friends or referees to selectable rows grouped by the first character of their sort
 * letters, reusing the invitation row layout. Checked state lives in the attached ListView.
 * getView reads it, a box click writes it and notifies the CheckedChangeCallback, and updateView
 * refreshes one visible row's box from it. Depending on its organizer value, a row is drawn either
 * as a normal selectable entry or as a fixed one. setListView must be called before rows are
 * drawn.
 */
package com.brateren.pongladder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.listener.CheckedChangeCallback;
import com.brateren.pongladder.model.FriendOrReferee;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.PicassoUtils;

import java.util.List;

/**
 * RefereeChampionshipListAdapter
 */
public class RefereeChampionshipListAdapter extends android.widget.BaseAdapter implements SectionIndexer {
    private CheckedChangeCallback mCheckedChangeCallback;
    private List<FriendOrReferee> mFriendOrRefereeLists;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Used by getView, updateView and the click listeners without a null check.
     */
    private ListView mListView;

    public RefereeChampionshipListAdapter(Context context, List<FriendOrReferee> list) {
        mContext = context;
        mFriendOrRefereeLists = list;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    public void setCheckedChangeCallback(CheckedChangeCallback checkedChangeCallback) {
        mCheckedChangeCallback = checkedChangeCallback;
    }

    /**
     * Rows off screen have no child view, so they are skipped, and their next bind reads the
     * checked state anyway.
     */
    public void updateView(int position) {
        int visiblePosition = mListView.getFirstVisiblePosition();
        int lastPosition = mListView.getLastVisiblePosition();
        if (position < visiblePosition || position > lastPosition) {
            return;
        } else {
            // The child index is position minus the first visible position: for example, position
            // 12 with first visible 10 is child 2.
            View view = mListView.getChildAt(position - visiblePosition);
            if (view.getTag() instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) view.getTag();
                holder.mCheckBox.setChecked(mListView.isItemChecked(position));
            }
        }
    }

    @Override
    public int getCount() {
        return mFriendOrRefereeLists == null ? 0 : mFriendOrRefereeLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mFriendOrRefereeLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder _viewHolder;
        // A recycled view without a holder tag is inflated afresh.
        if (null == convertView || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.item_invitation_friend_choise_list, null);
            _viewHolder = new ViewHolder();
            _viewHolder.mTvCatalog = (TextView) convertView.findViewById(R.id.tv_catalog);
            _viewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.cb_is_checked);
            _viewHolder.mRivHeadIcon = (RoundedImageView) convertView.findViewById(R.id.riv_head_icon);
            _viewHolder.mTvUserName = (TextView) convertView.findViewById(R.id.tv_username);
            _viewHolder.mSeperator = convertView.findViewById(R.id.v_seprator);
            convertView.setTag(_viewHolder);
        } else {
            _viewHolder = (ViewHolder) convertView.getTag();
        }
        FriendOrReferee _friendOrReferee = mFriendOrRefereeLists.get(position);
        // A header appears only on the first row of its group. For example, sort letters B, C, C
        // show headers on rows 0 and 1 but not on row 2.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            _viewHolder.mTvCatalog.setVisibility(View.VISIBLE);
            _viewHolder.mTvCatalog.setText(_friendOrReferee.getSortLetters());
        } else {
            _viewHolder.mTvCatalog.setVisibility(View.GONE);
        }
        if ( (position + 1) < getCount() ) {
            // The separator is hidden when the next row opens a new group. With B, C, C, row 0
            // hides it and row 1 shows it.
            section = getSectionForPosition(position + 1);
            if ((position + 1) == (getPositionForSection(section))) {
                _viewHolder.mSeperator.setVisibility(View.GONE);
            }else{
                _viewHolder.mSeperator.setVisibility(View.VISIBLE);
            }
        }

        // The ListView's checked state is applied first, so the organizer rule below can override
        // it.
        _viewHolder.mCheckBox.setChecked(mListView.isItemChecked(position));
        PicassoUtils.showHeadIconInView(mContext.getApplicationContext(), _viewHolder.mRivHeadIcon, "http://images.example/" + _friendOrReferee.getAvatar(), false);
        _viewHolder.mTvUserName.setText(_friendOrReferee.getNickName());
        // The organizer value is compared with the text "null", not with a null reference, so the
        // value itself must be non-null. Any other value marks the row as fixed: the box is forced
        // checked, shown with a grey tick, and has any click listener cleared.
        if(!  _friendOrReferee.getChampionshipOrganizer().equalsIgnoreCase("null")){
            _viewHolder.mCheckBox.setChecked(true);
            _viewHolder.mCheckBox.setOnClickListener(null);
            _viewHolder.mCheckBox.setButtonDrawable(R.mipmap.icon_greytick);
        }else{
            // The green selector is set again on normal rows because a recycled view may still
            // carry the grey tick drawable.
            _viewHolder.mCheckBox.setButtonDrawable(R.drawable.selector_checkbox_green);
            // Recreated on each bind so the listener holds this row's current position.
            _viewHolder.mCheckBox.setOnClickListener(new MOnClickListener(position));
        }
        return convertView;
    }

    /**
     * 选择框点击监听器
     */
    private class MOnClickListener implements View.OnClickListener {
        private int position;

        public MOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (v instanceof CheckBox) {
                CheckBox _checkBox = (CheckBox) v;
                // The ListView state is written before the callback runs, so the callback sees the
                // new value. The callback must be set before any click.
                mListView.setItemChecked(position, _checkBox.isChecked());
                mCheckedChangeCallback.checkedStateChanged(position);
            }
        }
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Linear scan over all items. Returns the first index whose upper-cased first sort
        // character equals the value, or -1 when none matches.
        for (int index = 0; index < getCount(); index++) {
            String sortStr = mFriendOrRefereeLists.get(index).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return index;
            }

        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the raw first character of the sort letters as an int, so empty sort letters
        // would throw here.
        return mFriendOrRefereeLists.get(position).getSortLetters().charAt(0);
    }

    private class ViewHolder {
        private TextView mTvCatalog = null;
        private CheckBox mCheckBox;
        private RoundedImageView mRivHeadIcon;
        private TextView mTvUserName;
        private View mSeperator = null;
    }
}
