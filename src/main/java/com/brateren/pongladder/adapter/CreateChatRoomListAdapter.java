/*
 * Binds a list of user profiles into selectable rows, each with a checkbox, an avatar, a nickname
 * and an alphabetical header that shows only on the first row of each letter group. The check
 * state is kept in the ListView's own checked-item set: a checkbox click copies its state there
 * and notifies the CheckedChangeCallback, and getView and updateView read it back. Headers and
 * separators are set by a Runnable posted to the handler, which uses getSectionForPosition and the
 * linear scan in getPositionForSection. setListView must be called before any row is bound,
 * because getView reads the ListView directly.
 */
package com.brateren.pongladder.adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CheckedChangeCallback;
import com.brateren.pongladder.listener.HandleMessageCallback;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.PicassoUtils;

import java.util.List;

public class CreateChatRoomListAdapter extends android.widget.BaseAdapter implements
		SectionIndexer,HandleMessageCallback {

	private List<UserProfile> mUserProfileList = null;
	private LayoutInflater mInflater = null;
	private Context mContext = null;
	private ListView mListView = null;
	
	private CheckedChangeCallback mCheckedChangeCallback = null;
	
	/**
	 * Built around this adapter; it is used only to post SectionHeaderRunnable instances.
	 */
	private BaseHandler<CreateChatRoomListAdapter> mHandler = null;

	public CreateChatRoomListAdapter(Context context,
			List<UserProfile> userProfileList) {
		this.mUserProfileList = userProfileList;
		this.mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHandler =  new BaseHandler<CreateChatRoomListAdapter>(this);
	}
	
	public void setListView(ListView listView){
		this.mListView = listView;
	}
	
	public void setCheckedChangeCallback(CheckedChangeCallback checkedChangeCallback){
		this.mCheckedChangeCallback = checkedChangeCallback;
		
	}
	
	/**
	 * Refreshes just the checkbox of a row already on screen by turning the adapter position into
	 * a child index, e.g. position 12 with first visible 10 reads child 2; positions above the
	 * visible window are skipped.
	 */
	public void updateView(int position){
		int visiblePosition  = mListView.getFirstVisiblePosition();
	      if(position-visiblePosition>=0){
	          View view = mListView.getChildAt(position-visiblePosition);
	          ViewHolder holder = (ViewHolder) view.getTag();
	          holder.mCheckBox.setChecked(mListView.isItemChecked(position));
	      }
		
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows.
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
		ViewHolder mHolder = null;
		// A recycled view is reused only when it carries a ViewHolder tag; otherwise a fresh row
		// is inflated and tagged.
		if (convertView == null || convertView.getTag()==null) {
			convertView = mInflater.inflate(
					R.layout.item_chat_friend_choise_list, null);
			mHolder = new ViewHolder();
			mHolder.mTvCatalog = (TextView) convertView
					.findViewById(R.id.tv_catalog);
			mHolder.mCheckBox = (CheckBox) convertView
					.findViewById(R.id.cb_is_checked);
			mHolder.mRivHeadIcon = (RoundedImageView) convertView
					.findViewById(R.id.riv_head_icon);
			mHolder.mTvUserName = (TextView) convertView
					.findViewById(R.id.tv_username);
			mHolder.mSeperator = convertView.findViewById(R.id.v_seprator);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// 分类标志
		final UserProfile _profile = mUserProfileList.get(position);
		// The header and separator work is deferred to the handler and runs after getView has
		// returned, against the holder captured here.
		SectionHeaderRunnable _runnable = new SectionHeaderRunnable(position, mHolder,_profile);
		mHandler.post(_runnable);
		
		// Check state comes from the ListView rather than the profile, so a recycled row shows the
		// state of its new position.
		mHolder.mCheckBox.setChecked(mListView.isItemChecked(position));
		
		PicassoUtils.showHeadIconInView(mContext.getApplicationContext(), mHolder.mRivHeadIcon,
				"http://images.example/" + _profile.getAvatar(), false);
		mHolder.mTvUserName.setText(_profile.getNickName());
		// A new listener per bind keeps the captured position in step with the row the view now
		// shows.
		mHolder.mCheckBox.setOnClickListener(new MOnClickListener(position));
	
		return convertView;
	}
	
	private class ViewHolder {	
		private TextView mTvCatalog  = null;
		private CheckBox mCheckBox =  null;
		private RoundedImageView mRivHeadIcon  = null;
		private TextView mTvUserName  = null;
		private View mSeperator = null;
	}
	
	private class MOnClickListener implements View.OnClickListener{
		private int position = 0; 
		
		public MOnClickListener(int position){
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			 if (v instanceof CheckBox) {
				 CheckBox _checkBox =  (CheckBox) v;
				 
				  // The box has already flipped itself; its state is copied into the ListView so
				  // isItemChecked stays the source for later binds. Both setListView and
				  // setCheckedChangeCallback must have been called.
			      mListView.setItemChecked(position, _checkBox.isChecked());
			      mCheckedChangeCallback.checkedStateChanged(position);
		     }
			
		}
		
	}
	
	
	
	private class SectionHeaderRunnable implements Runnable {
		private  int position = 0;
		private ViewHolder mHolder = null;
		UserProfile userProfile = null;
		
		public SectionHeaderRunnable(int position, ViewHolder mHolder,UserProfile userProfile){
			this.position = position;
			this.mHolder = mHolder;
			this.userProfile = userProfile;
		}
		
		@Override
		public void run() {
			
			// The header shows only when this row is the first of its section; with sort letters
			// A, A, B, position 1 maps to first index 0 and hides, while position 2 maps to 2 and
			// shows.
			int section = getSectionForPosition(position);
			if (position == getPositionForSection(section)) {
				mHolder.mTvCatalog.setVisibility(View.VISIBLE);
				mHolder.mTvCatalog.setText(userProfile.getSortLetters());
			} else {
				mHolder.mTvCatalog.setVisibility(View.GONE);
			}	
			
			// The separator is hidden when the next row opens a new section; the last row is not
			// touched and keeps its current separator visibility.
			if(position+1 < getCount()){
				  section = getSectionForPosition(position + 1);
				  if (position +1 == getPositionForSection(section)) {
					 mHolder.mSeperator.setVisibility(View.GONE);
				 } else {
					 mHolder.mSeperator.setVisibility(View.VISIBLE);
					 
				 }
					
			}
			// Each bind posts a new instance, so this removes only a still-queued copy of this
			// same runnable.
			mHandler.removeCallbacks(this);
		}
		
	}

	/**
	 * Left empty; the handler serves only to run posted runnables.
	 */
	@Override
	public void handleMessage(Message msg) {
	}

	/**
	 * Returns the character code of the first sort letter, so 'A' gives 65.
	 */
	@Override
	public int getSectionForPosition(int position) {
		// 获取初始化方法中 list 集合里第 position 个元素的 sortLetters
		return mUserProfileList.get(position).getSortLetters().charAt(0);
	}

	@Override
	public Object[] getSections() {
		return null;
	}


	/**
	 * 根据分类的首字母的 Char ascii 值获取其第一次出现该首字母的位置 根据 sectionIndexer 里面的 key 值查找第一次出现该首字母的位置
	 */
	public int getPositionForSection(int section) {
		// 获取遍历的需要长度
		int _count = getCount();
		// Returns the first index whose upper-cased first sort letter has the code given in
		// section, or -1 when no profile matches.
		for (int i = 0; i < _count; i++) {
			String sortStr = mUserProfileList.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

}
