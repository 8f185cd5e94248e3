/*
 * Binds a list of friend-or-referee entries into checkable rows grouped by the first letter of
 * each entry's sort letters. The first row of each group shows a letter header, and the separator
 * above the next group is hidden. Check state lives in the attached ListView, not in the entries:
 * getView and updateView read it with isItemChecked, and the click listener writes it with
 * setItemChecked before notifying the CheckedChangeCallback. Entries whose championship-player
 * value is anything but the text "null" show a grey tick and take no clicks. setListView must be
 * called before any row is bound, and setCheckedChangeCallback before any checkbox is clicked.
 */
package com.brateren.pongladder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
 * 好友列表适配器
 */
public class FriendChampionshipListAdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<FriendOrReferee> mFriendOrRefereeLists;
    private ListView mListView;
    private CheckedChangeCallback mCheckedChangeCallback;

    public FriendChampionshipListAdapter(Context context, List<FriendOrReferee> list) {
        this.mContext = context;
        this.mFriendOrRefereeLists = list;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListView(ListView mListView) {
        this.mListView = mListView;
    }

    public void setCheckedChangeCallback(CheckedChangeCallback checkedChangeCallback) {
        mCheckedChangeCallback = checkedChangeCallback;
    }

    /**
     * Refreshes one row's checkbox in place without rebinding the whole list. Positions outside
     * the visible range return at once, because their row reads the checked state when it is next
     * bound.
     */
    public void updateView(int position) {
        int visibleFirstPosi = mListView.getFirstVisiblePosition();
        int visibleLastPosi = mListView.getLastVisiblePosition();
        if (position < visibleFirstPosi || position > visibleLastPosi) {
            return;
        } else {
            // Child indexes count from the first visible row: with rows 10 to 15 on screen,
            // position 12 is child 2.
            View view = mListView.getChildAt(position - visibleFirstPosi);

            // Skips child views whose tag is not this adapter's holder, such as views not built by
            // getView.
            if (view.getTag() instanceof ViewHolder) {
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                viewHolder.mCheckBox.setChecked(mListView.isItemChecked(position));
            } else {
                return;
            }
        }
    }

    public int getCount() {
        return (this.mFriendOrRefereeLists == null) ? 0 : this.mFriendOrRefereeLists.size();
    }

    public Object getItem(int position) {
        return this.mFriendOrRefereeLists.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Inflates a new row when there is no recycled view or it carries no holder; otherwise the
        // holder stored as its tag is reused.
        if (convertView == null || convertView.getTag() == null) {
            convertView = this.mInflater.inflate(R.layout.item_invitation_friend_choise_list, null);
            vh = new ViewHolder();
            vh.mTvCatalog = (TextView) convertView.findViewById(R.id.tv_catalog);
            vh.mCheckBox = (CheckBox) convertView.findViewById(R.id.cb_is_checked);
            vh.mRivHeadIcon = (RoundedImageView) convertView.findViewById(R.id.riv_head_icon);
            vh.mTvUserName = (TextView) convertView.findViewById(R.id.tv_username);
            vh.mSeperator = convertView.findViewById(R.id.v_seprator);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        FriendOrReferee friendEntity = this.mFriendOrRefereeLists.get(position);
        // Only the first row of a group shows the header. With sort letters A, A, B, position 1
        // maps to section 'A', whose first row is 0, so its header is hidden; position 2 is the
        // first 'B' and shows it.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            vh.mTvCatalog.setVisibility(View.VISIBLE);
            vh.mTvCatalog.setText(friendEntity.getSortLetters());
        } else {
            vh.mTvCatalog.setVisibility(View.GONE);
        }

        // Hides the separator when the following row opens a new group. The last row has no
        // following row, so this check is skipped for it.
        if (position + 1 < getCount()) {
            section = getSectionForPosition(position + 1);
            if (position + 1 == getPositionForSection(section)) {
                vh.mSeperator.setVisibility(View.GONE);
            } else {
                vh.mSeperator.setVisibility(View.VISIBLE);
            }
        }

        vh.mCheckBox.setChecked(this.mListView.isItemChecked(position));

        PicassoUtils.showHeadIconInView(mContext.getApplicationContext(), vh.mRivHeadIcon, "http://media.example/" + friendEntity.getAvatar(), false);
        vh.mTvUserName.setText(friendEntity.getNickName());

        // Entries already in the championship are forced checked with a grey tick and lose their
        // click listener. The ListView's checked state for that position is not changed here.
        if (!friendEntity.getChampionshipPlayer().equalsIgnoreCase("null")) {
            vh.mCheckBox.setChecked(true);
            vh.mCheckBox.setButtonDrawable(R.mipmap.icon_greytick);
            vh.mCheckBox.setOnClickListener(null);
        } else {
            vh.mCheckBox.setButtonDrawable(R.drawable.selector_checkbox_green);
            // A fresh listener per bind captures this row's position, because recycled rows move
            // between positions.
            vh.mCheckBox.setOnClickListener(new MOnClickListener(position));
        }

        return convertView;
    }

    public Object[] getSections() {
        return null;
    }

    /**
     * Scans from the start for the first entry whose upper-cased first sort letter equals the
     * section index as a character code, and returns -1 when none matches. Each call is linear in
     * the list size, and getView makes up to two calls per row.
     */
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = this.mFriendOrRefereeLists.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }

        return -1;
    }

    /**
     * The section index is the character code of the first sort letter as it stands, so 'B' gives
     * 66. An empty sort string throws.
     */
    public int getSectionForPosition(int position) {
        return this.mFriendOrRefereeLists.get(position).getSortLetters().charAt(0);
    }

    private class ViewHolder {

        private TextView mTvCatalog = null;
        private CheckBox mCheckBox;
        private RoundedImageView mRivHeadIcon;
        private TextView mTvUserName;
        private View mSeperator = null;
    }

    private class MOnClickListener implements View.OnClickListener {
        private int position = 0;

        public MOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (v instanceof CheckBox) {
                CheckBox chk = (CheckBox) v;
                // The checkbox has already toggled itself before onClick runs.
                mListView.setItemChecked(position, chk.isChecked());
                // Notifies only after the ListView is updated, so the callback sees the new
                // checked state.
                mCheckedChangeCallback.checkedStateChanged(position);
            }
        }
    }
}
