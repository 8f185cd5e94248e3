/*
 * Lists candidate players, each with a checkbox, avatar and nickname. The checked state lives in
 * the host `ListView`, not in the adapter. `setListView` must be called before any row is bound or
 * `updateView` runs, because both read `mListView`. Tapping a checkbox writes its new state into
 * the `ListView` and then reports the position through `CheckedChangeCallback`, so the callback
 * must be set before the first tap. `updateView` refreshes one visible row's checkbox from the
 * `ListView`'s checked state.
 */
package com.brateren.pongladder.adapter.championship;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.listener.CheckedChangeCallback;
import com.brateren.pongladder.model.ChampionshipMatchPlayer;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.PicassoUtils;

import java.util.List;

public class ChampionshipSelectAdvancePlayerAdapter extends BaseAdapter {

    // 数据源
    private List<ChampionshipMatchPlayer> advancePlayerList = null;
    private Context mContext = null;
    private LayoutInflater mInflater = null;

    /**
     * Host list that owns the checked positions. It is also used to find the child views of
     * visible rows.
     */
    private ListView mListView = null;

    private CheckedChangeCallback mCheckedChangeCallback = null;

    public ChampionshipSelectAdvancePlayerAdapter(Context context, List<ChampionshipMatchPlayer> advancePlayerList) {
        // 初始化数据
        this.advancePlayerList = advancePlayerList;
        this.mContext = context;
        mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * 设置ListView
     */
    public void setListView(ListView listView){
        this.mListView = listView;
    }

    /**
     * 设置CheckedChange回调
     */
    public void setCheckedChangeCallback(CheckedChangeCallback callback){
        this.mCheckedChangeCallback = callback;
    }

    /**
     * Converts an adapter position to a child index. For example, with the first visible row at 5,
     * position 7 maps to child 2. Rows outside the visible range are skipped, since `getView`
     * reads their state when they scroll in.
     */
    public void updateView(int checkedPosition){
        int visiblePosition = mListView.getFirstVisiblePosition();
        int lastPosition = mListView.getLastVisiblePosition();

        if (checkedPosition >= visiblePosition && checkedPosition <= lastPosition) {
            // 判断是否在可见范围内,不可见范围内的不需要处理
            View view = mListView.getChildAt(checkedPosition - visiblePosition);
            // Only rows carrying this adapter's holder are updated.
            if (view.getTag() instanceof ViewHolder) {
                ViewHolder viewHolder = (ViewHolder)view.getTag();
                viewHolder.mCheckBox.setChecked(mListView.isItemChecked(checkedPosition));
            }
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return advancePlayerList == null ? 0 : advancePlayerList.size();

    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list, although `getView` is never asked for rows then, because
        // the count is 0.
        return advancePlayerList == null ? null : advancePlayerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, which the `ListView`'s checked-position tracking is keyed
        // on.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // Reuses the holder from a recycled row; otherwise the row is inflated and its views are
        // looked up once.
        if (view != null && view.getTag() != null) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            // 控件初始化
            view = mInflater.inflate(R.layout.item_invitation_friend_choise_list, null);
            viewHolder = new ViewHolder();
            viewHolder.mCheckBox = (CheckBox) view.findViewById(R.id.cb_is_checked);
            viewHolder.mRivHeadIcon = (RoundedImageView) view.findViewById(R.id.riv_head_icon);
            viewHolder.mTvUserName = (TextView) view.findViewById(R.id.tv_username);

            view.setTag(viewHolder);
        }

        // 获取锦标赛选手数据
        ChampionshipMatchPlayer playerBean = (ChampionshipMatchPlayer) getItem(position);
        // 获取选手数据
        UserProfile userInfo = playerBean.getPlayerProfile();
        // 设置checkBox状态
        viewHolder.mCheckBox.setChecked(mListView.isItemChecked(position));

        // 将选手数据填充到控件里
        // 设置头像，加载网络头像
        PicassoUtils.showHeadIconInView(mContext.getApplicationContext(),
                viewHolder.mRivHeadIcon, "http://media.example/" + userInfo.getAvatar(), false);

        // 用户名
        viewHolder.mTvUserName.setText(userInfo.getNickName());
        // A new listener is attached on each bind so that a recycled row reports its current
        // position rather than the one it first showed.
        viewHolder.mCheckBox.setOnClickListener(new MOnClickListener(position));

        return view;
    }

    private class ViewHolder {
        // 选择框
        private CheckBox mCheckBox;
        private RoundedImageView mRivHeadIcon;
        private TextView mTvUserName;
    }

    /**
     * Forwards checkbox taps to the `ListView` and the callback for one fixed position.
     */
    private class MOnClickListener implements View.OnClickListener {

        private int position = 0;

        public MOnClickListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Only checkbox clicks are handled; any other view is ignored.
            if (v instanceof CheckBox) {
                CheckBox cb = (CheckBox)v;
                // Stores the checkbox's new state as the `ListView` item state. This takes effect
                // only when the `ListView` has a choice mode set.
                mListView.setItemChecked(position, cb.isChecked());
                // Runs after the state is stored, so the callback can read `isItemChecked` for
                // this position and see the new value.
                mCheckedChangeCallback.checkedStateChanged(position);
            }
        }
    }
}
