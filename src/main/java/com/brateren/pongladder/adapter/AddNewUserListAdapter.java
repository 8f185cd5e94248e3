/*
 * Lists searched user profiles, one row each with avatar and nickname, and reuses rows through a
 * ViewHolder stored in each view's tag.
 */
package com.brateren.pongladder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.PicassoUtils;

import java.util.List;

public class AddNewUserListAdapter extends android.widget.BaseAdapter {
	/**
	 * Held by reference, so changes the caller makes to this list show after notifyDataSetChanged.
	 */
	private List<UserProfile> mUserProfileList = null;
	private LayoutInflater mInflater = null;
	private Context mContext = null;

	public AddNewUserListAdapter(Context context,
			List<UserProfile> userProfileList) {
		mContext = context;
		mUserProfileList = userProfileList;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are drawn.
		return mUserProfileList == null ? 0 : mUserProfileList.size();
	}

	@Override
	public Object getItem(int position) {
		return mUserProfileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder _mHolder = null;
		// A recycled view is reused only when it carries a holder tag; otherwise a new row is
		// inflated and its holder is saved in the tag for later reuse.
		if (convertView != null && convertView.getTag() != null) {
			_mHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.item_searched_user_list,
					null);
			_mHolder = new ViewHolder();
			_mHolder.mRivHeadIcon = (RoundedImageView) convertView
					.findViewById(R.id.riv_head_icon);
			_mHolder.mTvUserName = (TextView) convertView
					.findViewById(R.id.tv_username);
			convertView.setTag(_mHolder);
		}
		UserProfile _userProfile = mUserProfileList.get(position);
		// The avatar address is the image host prefix followed by the profile's avatar field.
		PicassoUtils.showHeadIconInView(mContext.getApplicationContext(),
				_mHolder.mRivHeadIcon,
				"http://images.example/" + _userProfile.getAvatar(), false);
		
		PicassoUtils.showHeadIconInView(mContext, _mHolder.mRivHeadIcon,
				"http://images.example/" + _userProfile.getAvatar(), false);
		
		_mHolder.mTvUserName.setText(_userProfile.getNickName());
		return convertView;
	}

	private class ViewHolder {
		private RoundedImageView mRivHeadIcon = null;
		private TextView mTvUserName = null;
	}
}
