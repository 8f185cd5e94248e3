/*
 * Lists candidate players for choosing seeds. Each row has a checkbox, a head image whose address
 * is a fixed image host plus the user's head path, and a nickname. Checked state lives on each
 * ChooseKeyPlayer's isChoosed flag rather than in the ListView. getView and updateView read that
 * flag, and a checkbox click hands the position to the CheckedChangeCallback. Users whose ids are
 * in mChooseUserIdLists get a grey tick drawable instead of the green selector. setUserId must be
 * called before rows are bound, setListView before updateView, and setCheckedChangeCallback before
 * any click, because these fields are used without null checks.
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
import com.brateren.pongladder.model.ChooseKeyPlayer;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.PicassoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Select Seed Adapter
 */
public class SelectSeedAdapter extends android.widget.BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Held by reference: click handling writes isChoosed into these shared objects.
     */
    private List<ChooseKeyPlayer> mFriendOrRefereeLists;
    private ListView mListView;
    private CheckedChangeCallback mCheckedChangeCallback;
    /**
     * Ids that get the grey tick drawable; getView calls contains on it for every row bound.
     */
    private ArrayList<String> mChooseUserIdLists;

    public SelectSeedAdapter(Context mContext, List<ChooseKeyPlayer> mFriendOrRefereeLists) {
        this.mContext = mContext;
        this.mFriendOrRefereeLists = mFriendOrRefereeLists;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    public void setUserId(ArrayList<String> chooseUserIdLists) {
        this.mChooseUserIdLists = chooseUserIdLists;
    }

    public void setListView(ListView mListView) {
        this.mListView = mListView;
    }

    public void setCheckedChangeCallback(CheckedChangeCallback mCheckedChangeCallback) {
        this.mCheckedChangeCallback = mCheckedChangeCallback;
    }


    /**
     * Redraws only one visible row's checkbox from the model: with first visible 4 and last
     * visible 9, position 6 uses child 2, while positions off screen are left for getView.
     */
    public void updateView(int position) {

        int visiblePosition = mListView.getFirstVisiblePosition();
        int lastPosition = mListView.getLastVisiblePosition();
        if (position >= visiblePosition && position <= lastPosition) {
            View view = mListView.getChildAt(position - visiblePosition);
            if (view.getTag() instanceof ViewHolder) {
                ViewHolder mViewHolder = (ViewHolder) view.getTag();

                mViewHolder.mCheckBox.setChecked(mFriendOrRefereeLists.get(position).isChoosed());
            }
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.item_invitation_friend_choise_list, null);
            mViewHolder = new ViewHolder();
            mViewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.cb_is_checked);
            mViewHolder.mRivHeadIcon = (RoundedImageView) convertView.findViewById(R.id.riv_head_icon);
            mViewHolder.mTvUserName = (TextView) convertView.findViewById(R.id.tv_username);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        ChooseKeyPlayer mChooseKeyPlayer = mFriendOrRefereeLists.get(position);
        // Set on every bind from the model, since a recycled view may still show another player's
        // state.
        mViewHolder.mCheckBox.setChecked(mChooseKeyPlayer.isChoosed());


        // The head value is appended to a fixed base address to form the image location.
        PicassoUtils.showHeadIconInView(mContext.getApplicationContext(), mViewHolder.mRivHeadIcon, "http://images.example/" + mChooseKeyPlayer.getUserHead(), false);

        mViewHolder.mTvUserName.setText(mChooseKeyPlayer.getUserNickName());
        mViewHolder.mCheckBox.setOnClickListener(new MOnClickListener(position));

        // The drawable is set in both branches, so a recycled row loses the grey tick when its new
        // player is not listed. Only the look changes: the click listener stays attached either
        // way.
        if (mChooseUserIdLists.contains(mChooseKeyPlayer.getUserId())) {
            mViewHolder.mCheckBox.setButtonDrawable(R.mipmap.icon_greytick);
        } else {
            mViewHolder.mCheckBox.setButtonDrawable(R.drawable.selector_checkbox_green);
        }
        return convertView;
    }

    private class ViewHolder {
        private CheckBox mCheckBox;
        private RoundedImageView mRivHeadIcon;
        private TextView mTvUserName;
    }

    private class MOnClickListener implements View.OnClickListener {

        private int position = 0;

        /**
         * The position is captured at bind time; getView attaches a new listener on every bind, so
         * it follows whatever row the view currently shows.
         */
        public MOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (v instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) v;
                // The box has already flipped itself; it is put back, the model gets the old
                // state, and the callback (SelectSeedActivity.checkedStateChanged) makes the one
                // flip and redraws the row.
                checkBox.setChecked(!checkBox.isChecked());
                mFriendOrRefereeLists.get(position).setIsChoosed(checkBox.isChecked());

                mCheckedChangeCallback.checkedStateChanged(position);
            }
        }
    }
}
