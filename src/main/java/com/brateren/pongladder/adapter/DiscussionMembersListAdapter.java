/*
 * Shows discussion group members as rows of avatar and nickname. The avatar value is checked at
 * run time: a String goes to PicassoUtils as an image address, an Integer is loaded by Picasso as
 * a resource id, and any other value leaves the image view unchanged.
 */
package com.brateren.pongladder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.model.DiscussionGroupMember;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.PicassoUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DiscussionMembersListAdapter extends android.widget.BaseAdapter{
	private List<DiscussionGroupMember> mDiscussionGroupMemberList  = null;
	private Context  mContext =  null;
	private LayoutInflater mInflater = null;

	public DiscussionMembersListAdapter(Context context, List<DiscussionGroupMember> discussionGroupMemberList){
		this.mContext =  context;
		this.mDiscussionGroupMemberList  =  discussionGroupMemberList;
		this.mInflater =  (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		return mDiscussionGroupMemberList==null? 0 :mDiscussionGroupMemberList.size();
	}

	@Override
	public Object getItem(int position) {		
		return mDiscussionGroupMemberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder _holder = null;
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.item_discussion_group_member_list, null);
            _holder = new ViewHolder();
            _holder.mRivHead = (RoundedImageView) convertView.findViewById(R.id.riv_member_list_head);
            _holder.mTvNickName = (TextView) convertView.findViewById(R.id.tv_user_nick_name);
		} else {
			_holder = (ViewHolder) convertView.getTag();
		}
		
		DiscussionGroupMember _groupMember = mDiscussionGroupMemberList.get(position);
		_holder.mTvNickName.setText(_groupMember.getDiscussionGroupUserName());
		
		System.out.println("Member avatar: " + _groupMember.getDiscussionGroupUserHead());
		
		// The avatar getter returns a loosely typed value, so its runtime type picks the loading
		// path.
		if (_groupMember.getDiscussionGroupUserHead() instanceof String) {
			PicassoUtils.showHeadIconInView(this.mContext.getApplicationContext(), _holder.mRivHead,
					(String) _groupMember.getDiscussionGroupUserHead(),false);
		} else if (_groupMember.getDiscussionGroupUserHead() instanceof Integer) {
			// An Integer is treated as a drawable resource id; if loading fails, the default
			// avatar is shown instead.
			Picasso.with(this.mContext.getApplicationContext()).load((Integer) _groupMember.getDiscussionGroupUserHead()).
				error(R.mipmap.default_avatar).into(_holder.mRivHead);
		}
		
		return convertView;
	}

	private class ViewHolder {
		private RoundedImageView mRivHead = null;
		private TextView mTvNickName = null;

	}
}
