/*
 * Renders a schedule of MatchArrange entries, each either a one-to-one match or a group or
 * championship event, with a separate row layout and holder for each kind. getView picks the
 * builder from the entry's type. Each builder stores its holder under its own tag key, so a
 * recycled row of the other kind is detected and re-inflated rather than misread. Times arrive as
 * "yyyy-MM-dd HH:mm:ss" and are reformatted with patterns loaded once in the constructor; a value
 * that does not parse shows the tips_without string. The forward arrow depends on whether the
 * page's user id belongs to the logged-in user.
 */
package com.brateren.pongladder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.model.MatchArrange;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.DateUtils;
import com.brateren.pongladder.util.PicassoUtils;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.Utils;

import java.util.Date;
import java.util.List;

/**
 * <h1>CompetitionScheduleListAdapter</h1>
 * <p>ListView 的adapter</p>
 */
public class CompetitionScheduleListAdapter extends android.widget.BaseAdapter {

    private static String TAG = CompetitionScheduleListAdapter.class.getSimpleName();

    private LayoutInflater mInflater = null;

    private Context mContext = null;

    private List<MatchArrange> matchArranges = null;

    /**
     * Id of the user whose schedule is shown; each builder compares it with the logged-in user to
     * decide the forward arrow's visibility.
     */
    private String mCurrentPageUserId = null;

    /**
     * Pattern for the match day, shared by person and group rows.
     */
    private String mDateFormat = null;

    /**
     * Pattern for a single clock time; each row uses it for both the start and the end of a time
     * range.
     */
    private String mTimeFormat = null;

    /**
     * Pattern for the group's creation date, wrapped by format_competition_group_date.
     */
    private String mGroupDateFormat = null;

    /**
     * The three patterns are read from resources here once instead of on every getView call.
     */
    public CompetitionScheduleListAdapter(Context context, List<MatchArrange> datas, String userId) {
        matchArranges = datas;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        mCurrentPageUserId = userId;
        mDateFormat = mContext.getString(R.string.format_competition_person_calendar);
        mTimeFormat = mContext.getString(R.string.format_competition_person_time_filed);
        mGroupDateFormat = mContext.getString(R.string.format_competition_group_date_ymd);
    }

    @Override
    public int getCount() {
        return matchArranges == null ? 0 : matchArranges.size();
    }

    @Override
    public Object getItem(int position) {
        return matchArranges.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Starts as the recycled view. A type other than person, group or championship returns it
        // untouched, which is null when nothing was recycled.
        View view = convertView;
        MatchArrange cs = matchArranges.get(position);
        switch (cs.getType()) {
            case MatchArrange.TYPE_PERSON:
                view = getPersonView(cs, convertView);
                break;
            case MatchArrange.TYPE_GROUP:
            // Group and championship entries fall through to the same layout and holder.
            case MatchArrange.TYPE_CHAMPIONSHIP:
                view = getGroupView(cs, convertView);
                break;
        }
        return view;
    }

    /**
     * <p>获取点对点约球的View</p>
     */
    private View getPersonView(MatchArrange cs, View convertView) {
        PersonViewHolder mPersonHolder = null;
        // Because the holder is stored under a key, a row last used for a group entry returns null
        // here and is re-inflated as a person row.
        if (convertView == null || convertView.getTag(R.id.person_competition_schedule) == null) {
            convertView = mInflater.inflate(R.layout.item_competition_person, null);
            mPersonHolder = new PersonViewHolder();
            mPersonHolder.mRivHeadIcon = (RoundedImageView) convertView.findViewById(R.id.riv_head_icon);
            mPersonHolder.mTvMatcherName = (TextView) convertView.findViewById(R.id.tv_username);
            mPersonHolder.mTvMatcherIntegration = (TextView) convertView.findViewById(R.id.tv_integration);
            mPersonHolder.mTvCalendar = (TextView) convertView.findViewById(R.id.tv_calendar);
            mPersonHolder.mTvLocation = (TextView) convertView.findViewById(R.id.tv_address);
            mPersonHolder.mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
            mPersonHolder.mIvRightArrow = (ImageView) convertView.findViewById(R.id.iv_arrow_right);
            convertView.setTag(R.id.person_competition_schedule, mPersonHolder);
        } else {
            mPersonHolder = (PersonViewHolder) convertView.getTag(R.id.person_competition_schedule);
        }

        // Person entries must carry a matcher profile with Elo data; both are read below without
        // checks.
        UserProfile userProfile = cs.getMatcherProfile();

        // The avatar path from the profile is appended to a fixed image prefix and loaded into the
        // rounded head view.
        PicassoUtils.showHeadIconInView(mContext.getApplicationContext(), mPersonHolder.mRivHeadIcon, "http://images.example/" + userProfile.getAvatar(), false);

        // A missing nickname falls back to the tips_without string so a recycled row does not show
        // another user's name.
        if (!TextUtils.isEmpty(userProfile.getNickName())) {
            mPersonHolder.mTvMatcherName.setText(userProfile.getNickName());
        } else {
            mPersonHolder.mTvMatcherName.setText(mContext.getString(R.string.tips_without));
        }
        // The Elo rating is shown as plain digits, e.g. a rating of 1500 becomes "1500".
        mPersonHolder.mTvMatcherIntegration.setText(String.valueOf(userProfile.getElo().getEloRates()));

        // The start time parsed here is also reused below as the first half of the time range.
        Date startTimeDate = DateUtils.stringToDate(cs.getStartTime(), "yyyy-MM-dd HH:mm:ss");
        if (startTimeDate != null) {
            mPersonHolder.mTvCalendar.setText(DateUtils.dateToString(startTimeDate, mDateFormat));
        } else {
            mPersonHolder.mTvCalendar.setText(mContext.getString(R.string.tips_without));
        }

        Date endTimeDate = DateUtils.stringToDate(cs.getEndTime(), "yyyy-MM-dd HH:mm:ss");
        // Only the end date decides between the range text and the placeholder; the start half
        // comes from the date parsed for the calendar line above.
        if (endTimeDate != null) {
            mPersonHolder.mTvTime.setText(mContext.getString(R.string.format_competition_person_time, DateUtils.dateToString(startTimeDate, mTimeFormat), DateUtils.dateToString(endTimeDate, mTimeFormat)));
        } else {
            mPersonHolder.mTvTime.setText(mContext.getString(R.string.tips_without));
        }

        if (!TextUtils.isEmpty(cs.getAddress())) {
            mPersonHolder.mTvLocation.setText(cs.getAddress());
        } else {
            mPersonHolder.mTvLocation.setText(mContext.getString(R.string.tips_without));
        }

        // When the page's user is not the logged-in user, the arrow is removed from the layout
        // with GONE.
        if (!PreferencesUtils.isUserLoggedInUser(mContext, mCurrentPageUserId)) {
            mPersonHolder.mIvRightArrow.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * <p>获取群约球的View</p>
     */
    private View getGroupView(MatchArrange cs, View convertView) {
        GroupViewHolder mGroupHolder = null;
        // Same keyed-tag check as the person row, so a recycled person row is re-inflated as a
        // group row.
        if (convertView == null || convertView.getTag(R.id.group_competition_schedule) == null) {
            convertView = mInflater.inflate(R.layout.item_cometition_group, null);
            mGroupHolder = new GroupViewHolder();
            mGroupHolder.mIvCreateIcon = (ImageView) convertView.findViewById(R.id.iv_group_createicon);
            mGroupHolder.mTvGroupName = (TextView) convertView.findViewById(R.id.tv_group_name);
            mGroupHolder.mTvGroupDate = (TextView) convertView.findViewById(R.id.tv_date_group);
            mGroupHolder.mTvLocation = (TextView) convertView.findViewById(R.id.tv_address);
            mGroupHolder.mTvCalendar = (TextView) convertView.findViewById(R.id.tv_calendar);
            mGroupHolder.mTvGroupPersonNum = (TextView) convertView.findViewById(R.id.tv_group_person_num);
            mGroupHolder.mIvRightArrow = (ImageView) convertView.findViewById(R.id.iv_arrow_right);
            mGroupHolder.mTvGroupState = (TextView) convertView.findViewById(R.id.tv_group_state);
            convertView.setTag(R.id.group_competition_schedule, mGroupHolder);
        } else {
            mGroupHolder = (GroupViewHolder) convertView.getTag(R.id.group_competition_schedule);
        }

        String managerId = cs.getManagerId();
        // The creator icon shows only when the event's manager is the logged-in user; both
        // branches set visibility because rows are recycled.
        if (PreferencesUtils.isUserLoggedInUser(mContext, managerId)) {
            mGroupHolder.mIvCreateIcon.setVisibility(View.VISIBLE);
        } else {
            mGroupHolder.mIvCreateIcon.setVisibility(View.GONE);
        }

        mGroupHolder.mTvGroupName.setText(cs.getMatchName());


        // The creation date is formatted with the group pattern and then inserted into
        // format_competition_group_date.
        Date createdTime = DateUtils.stringToDate(cs.getCreatedTime(), "yyyy-MM-dd HH:mm:ss");
        if (createdTime != null) {
            mGroupHolder.mTvGroupDate.setText(mContext.getString(R.string.format_competition_group_date, DateUtils.dateToString(createdTime, mGroupDateFormat)));
        } else {
            mGroupHolder.mTvGroupDate.setText(mContext.getString(R.string.tips_without));
        }

        if (!TextUtils.isEmpty(cs.getAddress())) {
            mGroupHolder.mTvLocation.setText(cs.getAddress());
        } else {
            mGroupHolder.mTvLocation.setText(mContext.getString(R.string.tips_without));
        }

        Date startTimeDate = DateUtils.stringToDate(cs.getStartTime(), "yyyy-MM-dd HH:mm:ss");
        Date endTimeDate = DateUtils.stringToDate(cs.getEndTime(), "yyyy-MM-dd HH:mm:ss");
        // The calendar line needs both ends: the day from mDateFormat plus a nested start–end time
        // range. If either time fails to parse, the whole line shows tips_without.
        if (startTimeDate != null && endTimeDate != null) {
            mGroupHolder.mTvCalendar.setText(mContext.getString(R.string.format_competition_group_calendar, DateUtils.dateToString(startTimeDate, mDateFormat),
                    mContext.getString(R.string.format_competition_person_time, DateUtils.dateToString(startTimeDate, mTimeFormat), DateUtils.dateToString(endTimeDate, mTimeFormat))));
        } else {
            mGroupHolder.mTvCalendar.setText(mContext.getString(R.string.tips_without));
        }

        // The participant count is passed as the format argument of
        // format_competition_group_person_num.
        mGroupHolder.mTvGroupPersonNum.setText(mContext.getString(R.string.format_competition_group_person_num, cs.getMatcherNum()));

        if (!PreferencesUtils.isUserLoggedInUser(mContext, mCurrentPageUserId)) {
            // Unlike the person row's GONE, INVISIBLE hides the arrow but keeps the space it
            // occupies.
            mGroupHolder.mIvRightArrow.setVisibility(View.INVISIBLE);
        }

        // 1: registering, 2: in the game, 3: completed
        switch (cs.getState()) {
            // Each state sets text, text colour and left icon together: 1 uses red, 2 yellow and 3
            // green.
            case 1:
                mGroupHolder.mTvGroupState.setText(mContext.getString(R.string.text_state_register));
                Utils.setTextColor(mContext, mGroupHolder.mTvGroupState, R.color.red);
                Utils.setTextDrawableLeft(mContext, mGroupHolder.mTvGroupState, R.mipmap.icon_fire_red);
                break;
            case 2:
                mGroupHolder.mTvGroupState.setText(mContext.getString(R.string.text_state_in_the_game));
                Utils.setTextColor(mContext, mGroupHolder.mTvGroupState, R.color.login_yellow);
                Utils.setTextDrawableLeft(mContext, mGroupHolder.mTvGroupState, R.mipmap.icon_fire_yellow);
                break;
            case 3:
                mGroupHolder.mTvGroupState.setText(mContext.getString(R.string.text_state_completed));
                Utils.setTextColor(mContext, mGroupHolder.mTvGroupState, R.color.green);
                Utils.setTextDrawableLeft(mContext, mGroupHolder.mTvGroupState, R.mipmap.icon_fire_green);
                break;
        }

        return convertView;
    }

    /**
     * <h1>GroupViewHolder</h1>
     * <p>群约球的ViewHolder</p>
     */
    private class GroupViewHolder {
        private ImageView mIvCreateIcon = null;
        private TextView mTvGroupName = null;
        private TextView mTvGroupDate = null;
        private TextView mTvLocation = null;
        private TextView mTvCalendar = null;
        private TextView mTvGroupState = null;
        private TextView mTvGroupPersonNum = null;
        private ImageView mIvRightArrow = null;
    }

    /**
     * <h1>PersonViewHolder</h1>
     * <p>点对点约球的ViewHolder</p>
     */
    private class PersonViewHolder {

        private RoundedImageView mRivHeadIcon = null;
        private TextView mTvMatcherName = null;
        private TextView mTvMatcherIntegration = null;
        private TextView mTvCalendar = null;
        private TextView mTvTime = null;
        private TextView mTvLocation = null;
        private ImageView mIvRightArrow = null;
    }
}
