/*
 * Binds user profiles to selectable rows grouped by the first character of each profile's sort
 * letters, with a group header on the first row of each group. Which rows are checked lives in the
 * attached ListView's checked-item state, not in the profiles. getView reads that state to set
 * each box, a box click writes it and then notifies the registered callback, and updateView
 * re-reads it for one visible row. setListView must be called before rows are drawn or updateView
 * is used, because both use the list view without a null check.
 */
package com.brateren.pongladder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.listener.CheckedChangeCallback;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.PicassoUtils;

import java.util.List;

/**
 * 
 * 对战公告好友列表Adapter
 * 
 */
public class InvitationFriendsListAdapter extends android.widget.BaseAdapter implements SectionIndexer{
	/**
	 * Held by reference, so the caller's later edits to this list appear once the list view
	 * redraws.
	 */
	private List<UserProfile> mUserProfileList = null;
	private LayoutInflater mInflater = null;
	private Context mContext = null;
	private ListView mListView = null;
	private CheckedChangeCallback mCheckedChangeCallback = null;
	
	public InvitationFriendsListAdapter(Context mContext, List<UserProfile> mUserProfileList) {
		this.mContext = mContext;
		this.mUserProfileList = mUserProfileList;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	/**
	 * 设置ListView，以便更新View
	 * @param mListView
	 */
	public void setListView(ListView mListView){
		this.mListView = mListView;
	}
	
	/**
	 * 设置ListView Item选择状态改变回调
	 * @param checkedChangeCallback
	 */
	public void setCheckedChangeCallback(CheckedChangeCallback checkedChangeCallback){
		this.mCheckedChangeCallback = checkedChangeCallback;
	}
	
	/**
	 * 更新ListView中某个item
	 * @param position
	 */
	public void updateView(int position) {
	    // Only an on-screen row has a child view, at index position minus first visible position:
	    // for example, position 7 with first visible 5 is child 2.
	    int visiblePosition = mListView.getFirstVisiblePosition();  
	    int lastPosition = mListView.getLastVisiblePosition();
	    if (position < visiblePosition || position > lastPosition) {  
	        return;  
	    }  
	   
	        View view = mListView.getChildAt(position - visiblePosition);  
	        // The tag check skips a child whose tag is not one of this adapter's holders.
	        if (view.getTag() instanceof ViewHolder) {  
	        	ViewHolder holder = (ViewHolder) view.getTag();  
	            holder.mCheckBox.setChecked(mListView.isItemChecked(position));  
	        }
	}

	@Override
	public int getCount() {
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
	public View getView(int position, View mView, ViewGroup parent) {
		ViewHolder mHolder = null;
		// A recycled view without a holder tag is treated like no view and inflated afresh.
		if(null == mView || mView.getTag() == null){
			mView = mInflater.inflate(R.layout.item_invitation_friend_choise_list, null);
			mHolder = new ViewHolder();
			mHolder.mTvCatalog = (TextView) mView.findViewById(R.id.tv_catalog);
			mHolder.mCheckBox = (CheckBox) mView.findViewById(R.id.cb_is_checked);
			mHolder.mRivHeadIcon = (RoundedImageView) mView.findViewById(R.id.riv_head_icon);
			mHolder.mTvUserName = (TextView) mView.findViewById(R.id.tv_username);
			mHolder.mSeperator = mView.findViewById(R.id.v_seprator);
			mView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) mView.getTag();
		}
		UserProfile _userProfile = mUserProfileList.get(position);
		// A header shows only on the first row of its group. With sort letters A, A, B, rows 0 and
		// 2 show a header and row 1 hides it.
		int section = getSectionForPosition(position);
		if(position == getPositionForSection(section)){
			mHolder.mTvCatalog.setVisibility(View.VISIBLE);
			mHolder.mTvCatalog.setText(_userProfile.getSortLetters());
		}else{
			mHolder.mTvCatalog.setVisibility(View.GONE);
		}
		//下一项为新分组时隐藏分割线
		if(position + 1 < getCount()){
			// With A, A, B, row 1 hides its separator because row 2 starts a new group, while row
			// 0 keeps its separator.
			section = getSectionForPosition(position + 1);
			if(position + 1 == getPositionForSection(section)){
				mHolder.mSeperator.setVisibility(View.GONE);
			}else{
				mHolder.mSeperator.setVisibility(View.VISIBLE);
			}
		}
		mHolder.mCheckBox.setChecked(mListView.isItemChecked(position));
		PicassoUtils.showHeadIconInView(mContext.getApplicationContext(), mHolder.mRivHeadIcon, "http://images.example/" + _userProfile.getAvatar(), false);
		mHolder.mTvUserName.setText(_userProfile.getNickName());
		// A new listener is attached on each bind, so a recycled box reports the position it now
		// shows.
		mHolder.mCheckBox.setOnClickListener(new MOnClickListener(position));
		return mView;
	}
	
	/**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the raw first character of the sort letters as an int, so the sort letters must
        // not be empty.
        return mUserProfileList.get(position).getSortLetters().charAt(0);
    }
    
    private class ViewHolder{
    	/**
    	 * 字母分组标题
    	 */
    	private TextView mTvCatalog = null;
    	/**
    	 * 选择框
    	 */
    	private CheckBox mCheckBox = null;
    	/**
    	 * 用户头像
    	 */
    	private RoundedImageView mRivHeadIcon = null;
    	
    	/**
    	 * 用户名
    	 */
    	private TextView mTvUserName = null;
    	
    	/**
    	 * 每组选项之间的研分割
    	 */
    	private View mSeperator = null;
    }
    
    /**
     * 选择框点击监听器
     */
    private class MOnClickListener implements View.OnClickListener{
    	private int position = 0;
    	public MOnClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			if(v instanceof CheckBox){
				CheckBox _checkBox = (CheckBox)v;
				// The ListView state is written before the callback runs, so the callback sees the
				// new value. The callback must be set before any click.
				mListView.setItemChecked(position, _checkBox.isChecked());
				mCheckedChangeCallback.checkedStateChanged(position);
			}
		}
    }

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	@Override
	public int getPositionForSection(int section) {
		 // Linear scan for the first profile whose upper-cased first sort character equals the
		 // section value. Returns -1 when no profile matches.
		 for (int i = 0; i < getCount(); i++) {
	            String sortStr = mUserProfileList.get(i).getSortLetters();
	            char firstChar = sortStr.toUpperCase().charAt(0);
	            if (firstChar == section) {
	                return i;
	            }
	        }
	        return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

}
