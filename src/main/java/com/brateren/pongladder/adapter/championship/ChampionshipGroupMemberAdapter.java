/*
 * Fills the member grid inside a group row. Each UserProfile becomes a cell showing an avatar,
 * loaded through PicassoUtils from a fixed base address joined with the profile's avatar value,
 * and the profile's nickname. Tapping the avatar hands the profile to HeadAvatarClickListener.
 * updateList replaces the members and redraws.
 */
package com.brateren.pongladder.adapter.championship;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.listener.HeadAvatarClickListener;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.util.PicassoUtils;

import java.util.List;

/**
 * 杯赛小组阶段分组选手信息gridview adapter
 */
public class ChampionshipGroupMemberAdapter extends BaseAdapter {

	@SuppressWarnings("unused")
	private static String TAG = "ChampionshipGroupMemberAdapter";

	private Context mContext;
	private List<UserProfile> mMembers;
	private LayoutInflater mInflator;

	public ChampionshipGroupMemberAdapter(Context context,
			List<UserProfile> members) {
		mContext = context;
		mMembers = members;
		mInflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null member list gives an empty grid.
		return mMembers == null ? 0 : mMembers.size();
	}

	@Override
	public Object getItem(int position) {
		return mMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView != null && convertView.getTag() != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflator.inflate(
					R.layout.item_championship_group_member, null);
			viewHolder = new ViewHolder();
			viewHolder.ivMemberAvatar = (ImageView) convertView
					.findViewById(R.id.iv_group_member_avatar);
			viewHolder.tvMemberName = (TextView) convertView
					.findViewById(R.id.tv_group_member_name);

			convertView.setTag(viewHolder);
		}

		// The item comes straight from getItem and is cast back to UserProfile, since that is the
		// list's element type.
		UserProfile member = (UserProfile) getItem(position);

		// The avatar value is appended to a constant prefix to form the image address. The final
		// false is passed through to PicassoUtils unchanged.
		PicassoUtils.showHeadIconInView(mContext, viewHolder.ivMemberAvatar,
				"http://avatars.example/" + member.getAvatar(), false);
		viewHolder.tvMemberName.setText(member.getNickName());
		// The avatar's click listener is replaced on every bind, so a recycled cell opens the
		// member it currently shows.
		viewHolder.ivMemberAvatar.setOnClickListener(new HeadAvatarClickListener(
				mContext, member));
		return convertView;
	}

	/**
	 * Every cell reports itself as enabled, whatever its position.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	private class ViewHolder {
		private ImageView ivMemberAvatar;
		private TextView tvMemberName;
	}

	/**
	 * The new member list is stored by reference, and notifyDataSetChanged makes the grid rebind
	 * its cells.
	 */
	public void updateList(List<UserProfile> members) {
		mMembers = members;
		notifyDataSetChanged();
	}
}
