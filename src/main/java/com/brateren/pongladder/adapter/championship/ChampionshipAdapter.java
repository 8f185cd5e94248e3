/*
 * Turns a list of Championship objects into list rows, filling each row's name, address, creation
 * date, start date and time span, player count, distance, organizer icon and state label. The
 * constructor reads two date pattern strings from resources once, and getView reuses them for
 * every row. getView recycles row views through a ViewHolder kept as the view tag, so it rewrites
 * each field on every call. Empty source strings fall back to the shared tips_without text rather
 * than leaving a recycled row's old value on screen.
 */
package com.brateren.pongladder.adapter.championship;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.model.Championship;
import com.brateren.pongladder.model.OrganizerType;
import com.brateren.pongladder.util.DateUtils;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.Utils;

import java.util.Date;
import java.util.List;

public class ChampionshipAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference, not copied, so changes to the caller's list appear after
     * notifyDataSetChanged. It may be null, which getCount treats as an empty list.
     */
    private List<Championship> mChampionshipLists = null;
    /**
     * Output pattern for the creation date; the input is parsed with the date-only pattern
     * yyyy-MM-dd before being reformatted with this.
     */
    private String mDateFormat = null;
    /**
     * Output pattern for the start date line; the input there is parsed as a full timestamp.
     */
    private String mWeekDateFormat = null;

    public ChampionshipAdapter(Context context, List<Championship> championshipLists) {
        this.mContext = context;
        this.mChampionshipLists = championshipLists;
        mDateFormat = context.getString(R.string.format_competition_group_date_ymd);
        mWeekDateFormat = context.getString(R.string.format_competition_person_calendar);
        PreferencesUtils.getLoggedInUserId(context);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so no row views are requested for it.
        return mChampionshipLists == null ? 0 : mChampionshipLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mChampionshipLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the row order rather than the
        // championship.
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A view without a ViewHolder tag is inflated afresh, so the holder used below is never
        // null.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_championship, null);
            holder = new ViewHolder();
            holder.tvChampionshipName = (TextView) convertView.findViewById(R.id.tv_championship_name);
            holder.tvChampionshipCreateTime = (TextView) convertView.findViewById(R.id.tv_championship_create_time);
            holder.tvChampionshipAddress = (TextView) convertView.findViewById(R.id.tv_championship_address);
            holder.tvChampionshipStartDate = (TextView) convertView.findViewById(R.id.tv_championship_start_date);
            holder.tvChampionshipStartTimeEndTime = (TextView) convertView.findViewById(R.id.tv_championship_start_time_end_time);
            holder.tvChampionshipMembers = (TextView) convertView.findViewById(R.id.tv_championship_members);
            holder.tvChampionshipDistance = (TextView) convertView.findViewById(R.id.tv_championship_distance);
            holder.mIvChampionshipCreateIcon = (ImageView) convertView.findViewById(R.id.iv_championship_create_icon);
            holder.tvChampionshipState = (TextView) convertView.findViewById(R.id.tv_championship_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every branch below writes its view, because a recycled row still shows the previous
        // championship's values until overwritten.
        Championship championship = mChampionshipLists.get(position);
        holder.tvChampionshipName.setText(championship.getChampionshipName());
        if (!TextUtils.isEmpty(championship.getChampionshipAddress())) {
            holder.tvChampionshipAddress.setText(championship.getChampionshipAddress());
        } else {
            holder.tvChampionshipAddress.setText(mContext.getString(R.string.tips_without));
        }
        // TextUtils.isEmpty covers both null and empty text. The date is parsed with yyyy-MM-dd,
        // reformatted with mDateFormat, and prefixed with the group_create_date label and a space.
        if (!TextUtils.isEmpty(championship.getCreatedTime())) {
            String createdTime = mContext.getString(R.string.group_create_date) + " "
                    + DateUtils.dateToString(DateUtils.stringToDate(championship.getCreatedTime(), "yyyy-MM-dd"), mDateFormat);
            holder.tvChampionshipCreateTime.setText(createdTime);
        } else {
            holder.tvChampionshipCreateTime.setText(mContext.getString(R.string.tips_without));
        }
        if (!TextUtils.isEmpty(championship.getStartTime())) {
            // The start time is parsed as yyyy-MM-dd HH:mm:ss and reformatted with
            // mWeekDateFormat; only the date line is built here, and the clock times follow below.
            Date date = DateUtils.stringToDate(championship.getStartTime(), "yyyy-MM-dd HH:mm:ss");
            holder.tvChampionshipStartDate.setText(DateUtils.dateToString(date, mWeekDateFormat));
        } else {
            holder.tvChampionshipStartDate.setText(mContext.getString(R.string.tips_without));
        }
        // The span needs both ends. If either is empty, the whole line shows the fallback: for
        // example, a start time with an empty until time gives tips_without, not half a range.
        // Each end goes through DateUtils.getTime and the two are joined with a hyphen.
        if (!TextUtils.isEmpty(championship.getStartTime())
                && !TextUtils.isEmpty(championship.getUntilTime())) {
            holder.tvChampionshipStartTimeEndTime.setText(DateUtils
                    .getTime(championship.getStartTime()) + "-"
                    + DateUtils.getTime(championship.getUntilTime()));
        } else {
            holder.tvChampionshipStartTimeEndTime.setText(mContext.getString(R.string.tips_without));
        }
        // Only the maximum is checked. When it is present, the joined count is printed as it
        // comes: for example, 5 joined of 16 gives (5/16).
        if (TextUtils.isEmpty(championship.getChampionshipMaxPlayer())) {
            holder.tvChampionshipMembers.setText(mContext.getString(R.string.tips_without));
        } else {
            holder.tvChampionshipMembers.setText("(" + championship.getChampionshipJoined()
                    + "/" + championship.getChampionshipMaxPlayer() + ")");
        }
        // Distance is printed with String.valueOf, so a value of 3.5 shows as 3.5, a space and the
        // distance_km unit text.
        holder.tvChampionshipDistance.setText(String.valueOf(championship.getDistance()) + " "
                + mContext.getString(R.string.distance_km));
        // The organizer icon is hidden only for ORGANIZER_TYPES_NO; every other organizer type
        // shows it.
        if (championship.getOrganizerType() == OrganizerType.ORGANIZER_TYPES_NO) {
            holder.mIvChampionshipCreateIcon.setVisibility(View.GONE);
        } else {
            holder.mIvChampionshipCreateIcon.setVisibility(View.VISIBLE);
        }
        // 1: 报名中, 2: 比赛中, 3: 已结束
        switch (championship.getState()) {
            case 1:
                holder.tvChampionshipState.setText(mContext.getString(R.string.text_state_register));
                Utils.setTextColor(mContext, holder.tvChampionshipState,
                        R.color.red);
                Utils.setTextDrawableLeft(mContext, holder.tvChampionshipState,
                        R.mipmap.icon_fire_red);
                break;
            case 2:
                holder.tvChampionshipState.setText(mContext.getString(R.string.text_state_in_the_game));
                Utils.setTextColor(mContext, holder.tvChampionshipState,
                        R.color.login_yellow);
                Utils.setTextDrawableLeft(mContext, holder.tvChampionshipState,
                        R.mipmap.icon_fire_yellow);
                break;
            case 3:
                holder.tvChampionshipState.setText(mContext.getString(R.string.text_state_completed));
                Utils.setTextColor(mContext, holder.tvChampionshipState,
                        R.color.green);
                Utils.setTextDrawableLeft(mContext, holder.tvChampionshipState,
                        R.mipmap.icon_fire_green);
                break;
            // Any other state value changes nothing on the label, so the view keeps the text,
            // colour and icon it already had.
            default:
                break;
        }
        return convertView;
    }

    ////////////////////////////////////////////////////////////////////////////////////////ViewHolder图层
    private class ViewHolder {
        TextView tvChampionshipName;
        // 比赛创建时间Text
        TextView tvChampionshipCreateTime;
        // 比赛人数Text
        TextView tvChampionshipMembers;
        // 比赛地址Text
        TextView tvChampionshipAddress;
        // 距离Text
        TextView tvChampionshipDistance;
        // 日期Text
        TextView tvChampionshipStartDate;
        // 开始时间，结束时间Text
        TextView tvChampionshipStartTimeEndTime;
        // 比赛状态
        TextView tvChampionshipState;
        // 组织者图标
        ImageView mIvChampionshipCreateIcon;
    }
}
