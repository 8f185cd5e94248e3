/*
 * Renders a list of matches, one row each showing the opponent's avatar, nickname and Elo rating,
 * the match date, its start–end times and the address. Rows are recycled through a holder kept in
 * the view's plain tag. The date and time patterns are read from resources on every getView call.
 * Times that fail to parse fall back to fixed dash placeholders instead of a resource string.
 */
package com.brateren.pongladder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.model.Elo;
import com.brateren.pongladder.model.Matches;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.DateUtils;
import com.brateren.pongladder.util.PicassoUtils;

import java.util.Date;
import java.util.List;

public class ConfirmScoreAdapter extends android.widget.BaseAdapter {

    private LayoutInflater mInflater = null;
    private Context mContext;
    private List<Matches> mMatchesList = null;

    public ConfirmScoreAdapter(Context context, List<Matches> matchesList) {
        mContext = context;
        mMatchesList = matchesList;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn.
        return mMatchesList == null ? 0 : mMatchesList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMatchesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;
        // A row without a holder tag is inflated fresh and its six views are looked up once;
        // otherwise the cached holder is reused.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.item_confirm_score, null);
            mHolder = new ViewHolder();
            mHolder.mRivHeadIcon = (RoundedImageView) convertView.findViewById(R.id.riv_opponent_head);
            mHolder.mTvUsername = (TextView) convertView.findViewById(R.id.tv_opponent_name);
            mHolder.mTvRates = (TextView) convertView.findViewById(R.id.tv_elo_score);
            mHolder.mTvDate = (TextView) convertView.findViewById(R.id.tv_date);
            mHolder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
            mHolder.mTvAddress = (TextView) convertView.findViewById(R.id.tv_address);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        Matches matches = mMatchesList.get(position);
        // Each match must carry an opponent profile with Elo data; both are read without checks.
        UserProfile profile = matches.getMatcherProfile();
        Elo elo = profile.getElo();

        //显示头像
        PicassoUtils.showHeadIconInView(mContext.getApplicationContext(), mHolder.mRivHeadIcon, "http://images.example/" + profile.getAvatar(), false);
        //显示Username
        mHolder.mTvUsername.setText(profile.getNickName());
        //显示积分
        mHolder.mTvRates.setText(String.valueOf(elo.getEloRates()));

        //显示日期
        String mGroupDateFormat = mContext.getString(R.string.format_competition_group_date_ymd);
        // The start time parsed here feeds both the date line and the first half of the time
        // range.
        Date startTimeDate = DateUtils.stringToDate(matches.getStartTime(), "yyyy-MM-dd HH:mm:ss");
        if (startTimeDate != null) {
            mHolder.mTvDate.setText(DateUtils.dateToString(startTimeDate, mGroupDateFormat));
        } else {
            // An unparseable start shows "--/--/--" in place of the date.
            mHolder.mTvDate.setText("--/--/--");
        }

        //显示时间
        String mTimeFormat = mContext.getString(R.string.format_competition_person_time_filed);
        Date endTimeDate = DateUtils.stringToDate(matches.getEndTime(), "yyyy-MM-dd HH:mm:ss");
        // The time range needs both ends. With a valid start but an unparseable end, the row still
        // shows the date but the time reads "--:-- - --:--".
        if (startTimeDate != null && endTimeDate != null) {
            mHolder.mTvTime.setText(mContext.getString(R.string.format_competition_person_time, DateUtils.dateToString(startTimeDate, mTimeFormat), DateUtils.dateToString(endTimeDate, mTimeFormat)));
        } else {
            mHolder.mTvTime.setText("--:-- - --:--");
        }

        //显示地址
        mHolder.mTvAddress.setText(matches.getAddress());

        return convertView;
    }

    private class ViewHolder {
        private RoundedImageView mRivHeadIcon = null;
        private TextView mTvUsername = null;
        private TextView mTvRates = null;
        private TextView mTvDate = null;
        private TextView mTvTime = null;
        private TextView mTvAddress = null;
    }
}
