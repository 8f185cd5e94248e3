/*
 * Lists the groups of the group stage. Each ChampionshipGroup row shows a one-based group title, a
 * status text from MQAppUtil colored by the group's state, and a nested grid of the group's
 * players built with ChampionshipGroupMemberAdapter. Rows are recycled through a tagged
 * ViewHolder, and updateList replaces the data and triggers a redraw.
 */
package com.brateren.pongladder.adapter.championship;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.app.MQAppUtil;
import com.brateren.pongladder.model.ChampionshipGroup;

import java.util.List;

/**
 * 杯赛小组阶段分组信息展示Adapter
 */
public class ChampionshipGroupAdapter extends BaseAdapter {

	@SuppressWarnings("unused")
	private static String TAG = "ChampionshipGroupAdapter";

	private Context mContext;
	private List<ChampionshipGroup> mGroups;
	private LayoutInflater mInflator;

	public ChampionshipGroupAdapter(Context context,
			List<ChampionshipGroup> groups) {
		mContext = context;
		mGroups = groups;
		mInflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null group list yields zero rows, so getView is never asked for a position.
		return mGroups == null ? 0 : mGroups.size();
	}

	@Override
	public Object getItem(int position) {
		return mGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView != null && convertView.getTag() != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflator.inflate(
					R.layout.item_championship_group_list, null);
			viewHolder = new ViewHolder();
			viewHolder.tvGroupName = (TextView) convertView
					.findViewById(R.id.tv_group_name);
			viewHolder.tvGroupStatus = (TextView) convertView
					.findViewById(R.id.tv_group_status);
			viewHolder.gvGroupMembers = (GridView) convertView
					.findViewById(R.id.gv_group_members);

			convertView.setTag(viewHolder);
		}

		// getItem indexes the list directly. This works because the list view only asks for
		// positions below getCount.
		ChampionshipGroup group = (ChampionshipGroup) getItem(position);

		// The group index is zero-based, so 1 is added. Index 0 shows the group string followed by
		// " 1".
		viewHolder.tvGroupName.setText(mContext.getString(R.string.group) + " "
				+ (group.getIndex() + 1));

		// The status text comes from MQAppUtil for the group's numeric state, and the color is
		// chosen from that same number.
		viewHolder.tvGroupStatus.setText(MQAppUtil.getStringForGroupStatus(
				mContext, group.getState()));
		// group states 3 and 4 are shown in green, all others in orange
		if (group.getState() == 4 || group.getState() == 3) {
			viewHolder.tvGroupStatus
					.setTextColor(mContext.getResources().getColor(
							R.color.green));
		} else {
			viewHolder.tvGroupStatus.setTextColor(mContext.getResources()
					.getColor(R.color.orange));
		}

		// A fresh member adapter is set on each bind, so a recycled row shows this group's players
		// rather than the previous group's players.
		viewHolder.gvGroupMembers
				.setAdapter(new ChampionshipGroupMemberAdapter(mContext, group
						.getPlayers()));

		return convertView;
	}

	private class ViewHolder {
		private TextView tvGroupName;
		private TextView tvGroupStatus;
		private GridView gvGroupMembers;
	}

	/**
	 * 刷新列表数据
	 * 
	 * @param groups
	 */
	public void updateList(List<ChampionshipGroup> groups) {
		// The new list is stored by reference, and notifyDataSetChanged rebinds every visible row.
		mGroups = groups;
		notifyDataSetChanged();
	}
}
