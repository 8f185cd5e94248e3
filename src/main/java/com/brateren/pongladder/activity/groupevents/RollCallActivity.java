/*
 * Shows the players of a group event as a checklist and submits who attended. initData requests
 * the event's player members. The reply reaches handleMessage through mHandler, which posts a
 * runnable; it parses the reply with GroupMemberUtils, replaces mPlayerMembers with the player
 * list and signals an adapter refresh. Checking a row sets that member's joined flag directly, so
 * the done button serializes every member's flag and posts the roll call, closing the screen on
 * success. onDestroy releases the parser helper and removes any queued parse job.
 */
package com.brateren.pongladder.activity.groupevents;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.adapter.RollCallListAdapter;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.CheckedChangeCallback;
import com.brateren.pongladder.model.GroupMember;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.GroupMemberUtils;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ToastRemind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RollCallActivity extends BaseActivity implements CheckedChangeCallback, AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * msg.what values that handleMessage uses to route each reply.
	 */
	private static final int SIGNAL_INVITATION_GROUP_MEMBERS = 0;
	private static final int SIGNAL_GROUP_MEMBERS_ROLLCALL = 1;
	private static final int SIGNAL_REFRESH_ADAPTER = 2;
	private ImageView mIvBack = null;
	private TextView mTvComplete = null;
	private ListView mLvFriends = null;
	private List<GroupMember> mPlayerMembers = null;
	private RollCallListAdapter mAdapter = null;
	private String mActivityId = null;
	private String mAuthToken = null;
	private final BaseHandler<RollCallActivity> mHandler = new BaseHandler<RollCallActivity>(this);
	private GroupMemberUtils mGroupMemberUtils = null;
	/**
	 * Parse job that has not run yet, kept so that a later response or onDestroy can cancel it.
	 */
	private HandleGroupMembersRunnable handleGroupMembersRunnable = null;

	@Override
	public void setContent() {
		setContentView(R.layout.activity_rollcall);
	}

	@Override
	public void initUI(Bundle savedInstanceState) {
		setCenterTitle(getString(R.string.text_roll_call));
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mIvBack.setVisibility(View.VISIBLE);
		mTvComplete = (TextView) findViewById(R.id.tv_right_title);
		mTvComplete.setText(getString(R.string.done_label));
		mTvComplete.setVisibility(View.VISIBLE);
		mLvFriends = (ListView) findViewById(R.id.lv_friend_list);
	}

	@Override
	public void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mActivityId = bundle.getString("group_id");
		}
		mAuthToken = PreferencesUtils.getString(getActivity(), "auth_token");
		mPlayerMembers = new ArrayList<GroupMember>();
		mGroupMemberUtils = new GroupMemberUtils();
		requestGroupMembers(mAuthToken, mActivityId);
	}

	@Override
	public void initEvent() {
		mIvBack.setOnClickListener(this);
		mTvComplete.setOnClickListener(this);
		mLvFriends.setOnItemClickListener(this);
	}

	/**
	 * @Title: refreshAdapter
	 * @Description: 队列更新显示
	 * @param
	 * @return void
	 * @throws
	 */
	private void refreshAdapter() {
		// The adapter is built on the first refresh after members load; later refreshes only
		// notify it.
		if (mAdapter == null) {
			mAdapter = new RollCallListAdapter(getActivity(), mPlayerMembers);
			mAdapter.setListView(mLvFriends);
			mLvFriends.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			mAdapter.setCheckedChangeCallback(this);
			mLvFriends.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * @Title: requestGroupMembers
	 * @Description: 请求活动队列列表
	 * @param @param authToken
	 * @param @param activityId
	 * @return void
	 * @throws
	 */
	private void requestGroupMembers(String authToken, String activityId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("activity_id", activityId);
		// Asks only for members of type player.
		params.put("type", "player");
		OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://api.ladder-app.example/api/v1/", "activity/group/members", params), authToken, new CallbackDefault(SIGNAL_INVITATION_GROUP_MEMBERS, mHandler));
	}

	/**
	 * @Title: handleGroupMembers
	 * @Description: 解析获取的队列列表
	 * @param @param message
	 * @param @param code
	 * @return void
	 * @throws
	 */
	private void handleGroupMembers(String message, int code) {
		if (HttpUtils.isSuccued(code)) {
			// Cancels a parse job still queued from an earlier response, so only the newest body
			// is parsed.
			if (handleGroupMembersRunnable != null) {
				mHandler.removeCallbacks(handleGroupMembersRunnable);
			}
			handleGroupMembersRunnable = new HandleGroupMembersRunnable(message);
			mHandler.post(handleGroupMembersRunnable);
		} else {
			ToastRemind.toast(getActivity(), message);
		}
	}

	@Override
	public void checkedStateChanged(int position) {
		GroupMember groupMember = mPlayerMembers.get(position);
		// The checked state is stored on the member itself, so the submit body needs no separate
		// selection list.
		groupMember.setIsJoined(mLvFriends.isItemChecked(position));
		mAdapter.updateView(position);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		checkedStateChanged(position);
	}

	/**
	 * @Title: rollCallGropMembers
	 * @Description: 提交点名结果
	 * @param @param activityId
	 * @param @param authToken
	 * @return void
	 * @throws
	 */
	private void rollCallGropMembers(String activityId, String authToken) {
		OkHttpUtil.postJsonWithToken(authToken, "https://api.ladder-app.example/api/v1/activity/group/members/absent", getRollCallGroupMemberJson(activityId),
				new CallbackDefault(SIGNAL_GROUP_MEMBERS_ROLLCALL, mHandler));
	}

	/**
	 * @Title: getRollCallGroupMemberJson
	 * @Description: 拼装点名的json
	 * @param @param activityId
	 * @param @return
	 * @return String
	 * @throws
	 */
	private String getRollCallGroupMemberJson(String activityId) {
		// Example: for activity a and members {id 7, member 3, joined} and {id 8, member 4, not
		// joined} it yields
		// {"absent_status":0,"activity_id":"a","data":[{"id":"7","member":3,"has_joined":1},{"id":"8","member":4,"has_joined":0}]}.
		// Every member is sent, whether joined or not.
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		builder.append("\"absent_status\"");
		builder.append(":");
		builder.append(0);
		builder.append(",");
		builder.append("\"activity_id\"");
		builder.append(":");
		builder.append("\"");
		builder.append(activityId);
		builder.append("\"");
		builder.append(",");
		builder.append("\"data\"");
		builder.append(":");
		builder.append("[");
		GroupMember groupMember = null;
		for(int i = 0; i<mPlayerMembers.size(); i ++) {
			groupMember = mPlayerMembers.get(i);
			builder.append("{");
			builder.append("\"id\"");
			builder.append(":");
			builder.append("\"");
			builder.append(groupMember.getId());
			builder.append("\"");
			builder.append(",");
			builder.append("\"member\"");
			builder.append(":");
			builder.append(groupMember.getMemberId());
			builder.append(",");
			builder.append("\"has_joined\"");
			builder.append(":");
			builder.append(groupMember.isJoined() ? 1 : 0);
			builder.append("}");
			builder.append(",");
		}
		// 去掉最后一个成员后的逗号
		if (mPlayerMembers.size() > 0) {
			builder.deleteCharAt(builder.lastIndexOf(","));
		}
		builder.append("]");
		builder.append("}");
		return builder.toString();
	}

	/**
	 * @Title: handleRollCallMessage
	 * @Description: 解析点名的结果
	 * @param @param message
	 * @param @param code
	 * @return void
	 * @throws
	 */
	private void handleRollCallMessage(String message, int code) {
		if (HttpUtils.isSuccued(code)) {
			// Success closes the screen; on failure the message is shown and the checked rows are
			// kept.
			ActivityUtil.goBack(this);
		} else {
			ToastRemind.toast(getActivity(), message);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			ActivityUtil.goBack(this);
			break;
		case R.id.tv_right_title:
			rollCallGropMembers(mActivityId, mAuthToken);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mGroupMemberUtils != null) {
			mGroupMemberUtils.releaseResource();
			mGroupMemberUtils = null;
		}
		// Removing the queued job keeps it from running after destroy, when mGroupMemberUtils has
		// been released and set to null.
		if (handleGroupMembersRunnable != null) {
			mHandler.removeCallbacks(handleGroupMembersRunnable);
			handleGroupMembersRunnable = null;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case SIGNAL_INVITATION_GROUP_MEMBERS:
			handleGroupMembers((String) msg.obj, msg.arg1);
			break;
		case SIGNAL_GROUP_MEMBERS_ROLLCALL:
			handleRollCallMessage((String) msg.obj, msg.arg1);
			break;
		case SIGNAL_REFRESH_ADAPTER:
			refreshAdapter();
			break;
		}
	}

	private class HandleGroupMembersRunnable implements Runnable {
		private String message = null;

		public HandleGroupMembersRunnable(String message) {
			this.message = message;
		}

		@Override
		public void run() {
			// resolveToMemberData parses the body, and getPlayerMembers then supplies the list
			// that replaces mPlayerMembers.
			mGroupMemberUtils.resolveToMemberData(message);
			mPlayerMembers = mGroupMemberUtils.getPlayerMembers();
			Message msg = mHandler.obtainMessage();
			msg.what = SIGNAL_REFRESH_ADAPTER;
			mHandler.sendMessage(msg);
			mHandler.removeCallbacks(this);
			// Clearing the field marks that no parse job is pending for handleGroupMembers or
			// onDestroy to cancel.
			handleGroupMembersRunnable = null;
		}
	}

}
