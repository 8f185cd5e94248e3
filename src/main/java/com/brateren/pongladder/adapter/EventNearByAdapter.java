/*
 * Binds nearby events into rows showing the name, creation date, address, start date, time range,
 * member count, distance, a creator mark and a coloured state label. Both date format patterns and
 * the logged-in user id are read once in the constructor, so a row bound later still uses those
 * values. Each optional field that is missing falls back to the tips_without string rather than
 * leaving the old text on a recycled row.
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
import com.brateren.pongladder.model.EventNearBy;
import com.brateren.pongladder.util.DateUtils;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.Utils;

import java.util.Date;
import java.util.List;

public class EventNearByAdapter extends android.widget.BaseAdapter {
	private Context mContext;
	private List<EventNearBy> mEventNearByLists;
	
	private String mDateFormat;
	private String mWeekDateFormat;
	private String mUserId = null;

	public EventNearByAdapter(Context context, List<EventNearBy> datas) {
		this.mContext = context;
		this.mEventNearByLists = datas;
		// Format patterns come from string resources, so their layout follows the app's
		// localisation.
		mDateFormat = context.getString(R.string.format_competition_group_date_ymd);
		mWeekDateFormat = context.getString(R.string.format_competition_person_calendar);
		// Read only once here; a later login change is not reflected until a new adapter is made.
		mUserId = PreferencesUtils.getLoggedInUserId(context);
	}

	@Override
	public int getCount() {
		return mEventNearByLists == null ? 0 : mEventNearByLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mEventNearByLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder _viewHolder = null;
		
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_event_near_by, null);
			_viewHolder = new ViewHolder();
			_viewHolder.tvGroupName = (TextView) convertView.findViewById(R.id.tv_group_name);
			_viewHolder.tvGroupCreateTime = (TextView) convertView.findViewById(R.id.tv_group_create_time);
			_viewHolder.tvGroupAddress =  (TextView) convertView.findViewById(R.id.tv_group_address);
			_viewHolder.tvGroupStartDate = (TextView) convertView.findViewById(R.id.tv_group_start_date);
			_viewHolder.tvGroupStartTimeEndTime = (TextView) convertView.findViewById(R.id.tv_group_start_time_end_time);
			_viewHolder.tvMaxMembers = (TextView) convertView.findViewById(R.id.tv_group_max_members);
			_viewHolder.tvDistance = (TextView) convertView.findViewById(R.id.tv_group_distance);
			_viewHolder.mIvCreateIdenty = (ImageView) convertView.findViewById(R.id.iv_act_create_icon);
			_viewHolder.mTvState = (TextView) convertView.findViewById(R.id.tv_group_state);	
			convertView.setTag(_viewHolder);
		} else {
			_viewHolder = (ViewHolder) convertView.getTag();
		}
		
		EventNearBy eventNearBy = mEventNearByLists.get(position);
		
		_viewHolder.tvGroupName.setText(eventNearBy.getGroupName());
		
		// The creation time is parsed with a date-only pattern and then reformatted with
		// mDateFormat, after the group_create_date label and a space.
		if(eventNearBy.getCreatedTime() != null){
			_viewHolder.tvGroupCreateTime.setText(mContext.getString(R.string.group_create_date)+ " " + DateUtils.dateToString
					(DateUtils.stringToDate(eventNearBy.getCreatedTime(), "yyyy-MM-dd"), mDateFormat));
		} else{
			_viewHolder.tvGroupCreateTime.setText(mContext.getString(R.string.tips_without));
		}
		
		if(eventNearBy.getGroupAddress() != null){
			_viewHolder.tvGroupAddress.setText(eventNearBy.getGroupAddress());
		} else{
			_viewHolder.tvGroupAddress.setText(mContext.getString(R.string.tips_without));
		}
		
		if(eventNearBy.getStartTime() != null){
			// The start time is parsed with a full date-time pattern, but only the date is shown,
			// in the weekday calendar format.
			Date startDate = DateUtils.stringToDate(eventNearBy.getStartTime(), "yyyy-MM-dd HH:mm:ss");
			_viewHolder.tvGroupStartDate.setText(DateUtils.dateToString(startDate, mWeekDateFormat));
		} else{
			_viewHolder.tvGroupStartDate.setText(mContext.getString(R.string.tips_without));
		}
		
		// The range is shown only when both ends exist, as the two times from DateUtils.getTime
		// joined by a hyphen.
		if(eventNearBy.getStartTime() != null && eventNearBy.getUntilTime() != null){
			_viewHolder.tvGroupStartTimeEndTime.setText(DateUtils.getTime(eventNearBy.getStartTime()) + "-" 
					+ DateUtils.getTime(eventNearBy.getUntilTime()));
		} else{
			_viewHolder.tvGroupStartTimeEndTime.setText(mContext.getString(R.string.tips_without));
		}
		
		// Without a maximum, only the joined count is shown; with one it reads "(joined/max)",
		// e.g. 3 joined of 8 gives "(3/8)".
		if(TextUtils.isEmpty(eventNearBy.getMaxMembers())){
			_viewHolder.tvMaxMembers.setText(eventNearBy.getGroupJoined());
		} else{
			_viewHolder.tvMaxMembers.setText("(" + eventNearBy.getGroupJoined()+ "/" + eventNearBy.getMaxMembers() + ")");
		}
		
		// The raw distance value is followed by a space and the distance_km unit string.
		_viewHolder.tvDistance.setText(eventNearBy.getDistance() + " " + mContext.getString(R.string.distance_km));
		
		// The creator icon shows only when the event's creator id equals the logged-in user id
		// read at construction.
		if(mUserId.equals(eventNearBy.getCreatedUserId())){
			_viewHolder.mIvCreateIdenty.setVisibility(View.VISIBLE);
		} else{
			_viewHolder.mIvCreateIdenty.setVisibility(View.GONE);
		}
		
		// 1: registration, 2: in the game, 3: completed
		switch (eventNearBy.getState()) {

		case 1:
				_viewHolder.mTvState.setText(mContext.getString(R.string.text_state_register));
				// Colour and left icon are set together so the label and its fire icon always
				// match.
				Utils.setTextColor(this.mContext, _viewHolder.mTvState, R.color.red);
				Utils.setTextDrawableLeft(this.mContext, _viewHolder.mTvState, R.mipmap.icon_fire_red);
				break;
			case 2:
				_viewHolder.mTvState.setText(mContext.getString(R.string.text_state_in_the_game));
				Utils.setTextColor(this.mContext, _viewHolder.mTvState, R.color.login_yellow);
				Utils.setTextDrawableLeft(this.mContext, _viewHolder.mTvState, R.mipmap.icon_fire_yellow);
				break;
			case 3:
				_viewHolder.mTvState.setText(mContext.getString(R.string.text_state_completed));
				Utils.setTextColor(this.mContext, _viewHolder.mTvState, R.color.green);
				Utils.setTextDrawableLeft(this.mContext, _viewHolder.mTvState, R.mipmap.icon_fire_green);
				break;
			default:
				break;
			}
		
		return convertView;
	}

	private class ViewHolder {
		TextView tvGroupName,
		tvGroupCreateTime,
		tvGroupAddress,
		tvGroupStartDate,
		tvGroupStartTimeEndTime,
		tvMaxMembers,
		tvDistance;
		
		ImageView mIvCreateIdenty;
		
		TextView  mTvState;	
	}

}
