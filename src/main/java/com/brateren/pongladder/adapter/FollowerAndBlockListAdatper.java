/*
 * Serves two list modes from one row layout, picked by the fixed type: 0 lists followers and 1
 * lists blocked users, each half shown or hidden by visibility. For followers, a user found in the
 * friend map from HandleFriendShipUtils gets a mutual-following mark instead of a follow button. A
 * button click checks the network, shows a dialog through ProgressDialogCallback, and passes the
 * user id to FollowAndBlockUserListener as a follow or unblock request, chosen by type.
 * updateListView reloads the friend map before swapping in new data. setShieldUserListener and
 * setProgressCallback must be called before any click.
 */
package com.brateren.pongladder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.listener.FollowAndBlockUserListener;
import com.brateren.pongladder.listener.ProgressDialogCallback;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.CommonUtils;
import com.brateren.pongladder.util.HandleFriendShipUtils;
import com.brateren.pongladder.util.PicassoUtils;
import com.brateren.pongladder.util.ToastRemind;

import java.util.HashMap;
import java.util.List;

public class FollowerAndBlockListAdatper extends android.widget.BaseAdapter{
	private List<UserProfile> mUserProfileList = null;
	private LayoutInflater mInflater = null;
	/**
	 * Set once in the constructor; 0 means followers and 1 means blocked users, and any other
	 * value leaves both halves of the row as they were.
	 */
	private int type = 0;
	private Context mContext = null;
	private FollowAndBlockUserListener mFollowBlockUserListener = null;
	private ProgressDialogCallback mProgressCallback = null;
	/**
	 * Keyed by user id; this empty map is replaced in the constructor by the helper's map.
	 */
	private HashMap<String, UserProfile> mFriendList = new HashMap<String,UserProfile>();

    private HandleFriendShipUtils mHandleFriendShipUtils;
	
	public FollowerAndBlockListAdatper(Context mContext,List<UserProfile> mUserProfileList, int type){
		this.mContext = mContext;
		this.mUserProfileList = mUserProfileList;
		this.type = type;
		
		mHandleFriendShipUtils = new HandleFriendShipUtils(mContext);
		
		mInflater = (LayoutInflater) mContext.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	    // Taken once here, so friend changes show only after updateListView reloads it.
	    mFriendList =  mHandleFriendShipUtils.getmFriendMap();
	}

	@Override
	public int getCount() {
		return mUserProfileList==null? 0: mUserProfileList.size();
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
		ViewHolderFollowerBlockedUser _viewHolder = null;
		// A recycled view is reused only when it carries a ViewHolder tag.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.item_followed_blocked_list, null);
			_viewHolder = new ViewHolderFollowerBlockedUser();
			_viewHolder.rlItemFollower = (RelativeLayout) convertView.findViewById(R.id.rl_item_follower);
			_viewHolder.rivFollowerAvatar=  (RoundedImageView) convertView.findViewById(R.id.riv_follower_avatar);
			_viewHolder.tvFollowerNickname=(TextView) convertView.findViewById(R.id.tv_follower_nickname);
			_viewHolder.tvFollowerBtnFollow=(TextView) convertView.findViewById(R.id.tv_follower_btn_follow);
			_viewHolder.llFollowerMutualFollowing=(LinearLayout) convertView.findViewById(R.id.rl_follower_mutual_following);
			
			_viewHolder.rlItemBlockedUser=(RelativeLayout) convertView.findViewById(R.id.rl_item_blocked_user);
			_viewHolder.rivBlockedUserAvatar=(RoundedImageView) convertView.findViewById(R.id.riv_blocked_user_avatar);
			_viewHolder.tvBlockedUserNickname=(TextView) convertView.findViewById(R.id.tv_blocked_user_nickname);
			_viewHolder.tvBlockedUserBtnUnblock=(TextView) convertView.findViewById(R.id.tv_blocked_user_btn_unblock);
			
			convertView.setTag(_viewHolder);
		} else{
			_viewHolder = (ViewHolderFollowerBlockedUser) convertView.getTag();
		}
		
		UserProfile _userProfile = mUserProfileList.get(position);
	
		switch (type) {
		case 0:
			_viewHolder.rlItemBlockedUser.setVisibility(View.GONE);
			_viewHolder.rlItemFollower.setVisibility(View.VISIBLE);
			
			PicassoUtils.showHeadIconInView(mContext.getApplicationContext(), _viewHolder.rivFollowerAvatar,
					"http://images.example/" + _userProfile.getAvatar(), false);
			
			_viewHolder.tvFollowerNickname.setText(_userProfile.getNickName());
			
			// Mutual following is just the presence of this user's id as a key in the friend map.
			if(mFriendList.containsKey(_userProfile.getUserId())){
				_viewHolder.tvFollowerBtnFollow.setVisibility(View.GONE);
				_viewHolder.llFollowerMutualFollowing.setVisibility(View.VISIBLE);
			} else{
				_viewHolder.tvFollowerBtnFollow.setVisibility(View.VISIBLE);
				_viewHolder.llFollowerMutualFollowing.setVisibility(View.GONE);
			}
			break;
		case 1:
			_viewHolder.rlItemBlockedUser.setVisibility(View.VISIBLE);
			_viewHolder.rlItemFollower.setVisibility(View.GONE);
			
			PicassoUtils.showHeadIconInView(mContext.getApplicationContext(), _viewHolder.rivBlockedUserAvatar,
					"http://images.example/" + _userProfile.getAvatar(), false);
			
			_viewHolder.tvBlockedUserNickname.setText(_userProfile.getNickName());
			break;
		default:
			break;
		}
		
		// One listener serves both buttons; the action it takes depends on type, not on which
		// button was pressed.
		ClickListener _listener = new ClickListener(_userProfile);
		_viewHolder.tvFollowerBtnFollow.setOnClickListener(_listener);
		_viewHolder.tvBlockedUserBtnUnblock.setOnClickListener(_listener);
		return convertView;
	}
	
	/**
	 * Despite its name, this sets the handler for both follow and unblock requests.
	 */
	public void setShieldUserListener(FollowAndBlockUserListener shieldUserListener){
		this.mFollowBlockUserListener  =  shieldUserListener;
	}
	
	public void updateListView(List<UserProfile> userProfileList){
		
		// The helper reloads its data before the map is read, so rows rebound by
		// notifyDataSetChanged see the latest friendships.
		mHandleFriendShipUtils.prepareRetrieveData();
		mFriendList = mHandleFriendShipUtils.getmFriendMap();
		this.mUserProfileList = userProfileList;
		this.notifyDataSetChanged();
		
	}
	
	public void setProgressCallback(ProgressDialogCallback progressCallback){
		this.mProgressCallback =  progressCallback;		
	}
	
	private class ClickListener implements View.OnClickListener{
	    private UserProfile mUserProfile = null;
        public ClickListener(UserProfile userProfile){
        	this.mUserProfile =  userProfile;
        }
        
		@Override
		public void onClick(View v) {
			// With no network, only a toast appears: no dialog is shown and the listener is not
			// called.
			if(CommonUtils.isNetworkAvailable(mContext)){
				// The dialog is shown before the request is handed off; nothing in this class
				// dismisses it.
				mProgressCallback.showDialog();
				switch(type){
				case 0:			
					mFollowBlockUserListener.followUser(mUserProfile.getUserId());
					break;
				case 1:
					mFollowBlockUserListener.unblockUser(mUserProfile.getUserId());
					break;
				default:
					break;
				
				}
			}
			
			else 
				ToastRemind.toast(mContext,R.string.network_error);
		}	
	}
	
	private class ViewHolderFollowerBlockedUser{
		
		private RelativeLayout rlItemFollower;
		private RoundedImageView rivFollowerAvatar;
		private TextView tvFollowerNickname;
		private TextView tvFollowerBtnFollow;
		private LinearLayout llFollowerMutualFollowing;
		
		private RelativeLayout rlItemBlockedUser;
		private RoundedImageView rivBlockedUserAvatar;
		private TextView tvBlockedUserNickname;
		private TextView tvBlockedUserBtnUnblock;
		
	}
}
