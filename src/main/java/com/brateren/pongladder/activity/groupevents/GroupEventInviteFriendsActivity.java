/*
 * Lets the user pick friends to invite to a group event and sends the invitation. initData reads
 * the event id, discussion id and invite limit from the intent extras, then requests the candidate
 * list. The reply reaches handleMessage through mHandler, which posts a runnable; it parses the
 * JSON into mUserProfileList and signals a refresh, which sorts the list and binds or updates the
 * multi-choice adapter. Row taps and checkbox callbacks keep mChooseUserIds in step with the list
 * view's checked state. The done button checks the number of picks against the limit and posts the
 * invitation; on success it broadcasts a refresh and closes the screen.
 */
package com.brateren.pongladder.activity.groupevents;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.adapter.InvitationFriendsListAdapter;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.comparator.UserProfilePinYinComparator;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.CheckedChangeCallback;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.StringUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.brateren.pongladder.view.CommonOperDialog;
import com.brateren.pongladder.view.SideBar;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Discussion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupEventInviteFriendsActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, CheckedChangeCallback {
	private static String TAG = GroupEventInviteFriendsActivity.class.getSimpleName();
	/**
	 * Values for msg.what; each request's CallbackDefault carries one, so handleMessage can route
	 * the reply to the right handler method.
	 */
	private static final int SIGNAL_INVITATION_FRIENDS_LIST = 0;
	private static final int SIGNAL_INVITATION_FRIENDS_SEND = 1;
	private static final int SIGNAL_ADD_MEMBER_TO_DISCUSSION = 2;
	private static final int SIGNAL_SYNCHRONIZE_JOIN_DISCUSSION_SERVER = 3;
	private static final int SINGAL_REFRESH_ADAPTER = 4;
	private ImageView mIvBack = null;
	private TextView mTvComplete = null;
	private ListView mLvFriends = null;
	private List<UserProfile> mUserProfileList = null;
	private InvitationFriendsListAdapter mAdapter = null;
	private final BaseHandler<GroupEventInviteFriendsActivity> mHandler = new BaseHandler<GroupEventInviteFriendsActivity>(this);
	private String mActivityId = null;
	private String mAuthToken = null;
	private String mDiscussionId = null;
	private List<String> mChooseUserIds = null;
	private List<String> mGroupChatMemberIds = null;
	/**
	 * Largest number of friends that may be invited, taken from the count extra; it stays 0 when
	 * the extras are missing, and then any selection counts as too many.
	 */
	private int mCount = 0;
	// 选项提醒对话框
	private CommonOperDialog commonOperDialog = null;
	/**
	 * Parse job that has not run yet, kept so that a newer list response can cancel it.
	 */
	private HandleInvitationFriendsListRunnable handleInvitationFriendsListRunnable = null;
	private SideBar mSbSidebar = null;
	private TextView mTvSidebarDialog = null;
	private UserProfilePinYinComparator pinyinComparator = null;

	@Override
	public void setContent() {
		setContentView(R.layout.activity_invitation_friends);
	}

	@Override
	public void initUI(Bundle savedInstanceState) {
		setCenterTitle(getString(R.string.text_challenge_friends));
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mIvBack.setVisibility(View.VISIBLE);
		mTvComplete = (TextView) findViewById(R.id.tv_right_title);
		mTvComplete.setText(getString(R.string.done_label));
		mTvComplete.setVisibility(View.VISIBLE);
		mLvFriends = (ListView) findViewById(R.id.lv_friend_list);
		// One dialog serves both validation messages; onClick sets its text before each show.
		commonOperDialog = new CommonOperDialog(getActivity(), R.style.background);
		commonOperDialog.setShowText(getString(R.string.no_person_choise));
		commonOperDialog.setOperatorText(getString(R.string.ok));
		commonOperDialog.setOperatorListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commonOperDialog.dismiss();
			}
		});
		mTvSidebarDialog = (TextView) findViewById(R.id.tv_dialog_sidebar);
		mSbSidebar = (SideBar) findViewById(R.id.sb_sidebar);
		mSbSidebar.setVisibility(View.VISIBLE);
	}

	@Override
	public void initData() {
		// The extras may be absent, in which case both ids stay null and mCount stays 0.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mActivityId = bundle.getString("group_id");
			mDiscussionId = bundle.getString("discussionId");
			mCount = bundle.getInt("count");
		}
		mAuthToken = PreferencesUtils.getString(getActivity(), "auth_token");
		mUserProfileList = new ArrayList<UserProfile>();
		mChooseUserIds = new ArrayList<String>();
		pinyinComparator = new UserProfilePinYinComparator();
		requestInvitationFriendsList(mAuthToken, mActivityId);
		// The adapter is created now, on the still empty list, because the side bar listener
		// dereferences mAdapter; the refresh that follows parsing then only notifies it.
		refreshAdapter();
	}

	@Override
	public void initEvent() {
		mIvBack.setOnClickListener(this);
		mLvFriends.setOnItemClickListener(this);
		mTvComplete.setOnClickListener(this);
		mSbSidebar.setTextView(mTvSidebarDialog);
		mSbSidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					mLvFriends.setSelection(position);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			ActivityUtil.goBack(this);
			break;
		case R.id.tv_right_title:
			// Example: with mCount 3, zero picks shows the no-selection text, four shows the
			// too-many text, and one to three sends the invitation.
			if (mChooseUserIds.size() <= 0) {
				commonOperDialog.setShowText(getString(R.string.no_person_choise));
				commonOperDialog.show();
			} else if (mChooseUserIds.size() > mCount) {
				commonOperDialog.setShowText(getString(R.string.more_person_choise));
				commonOperDialog.show();
			} else {
				invitationFriends();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row taps and the adapter's checkbox callback share one path, so both update the
		// selection the same way.
		checkedStateChanged(position);
	}

	@Override
	public void checkedStateChanged(int position) {
		// Position indexes mUserProfileList, the same list the adapter was built on, so a row and
		// its profile stay matched after sorting.
		UserProfile userProfile = mUserProfileList.get(position);
		// Reads the list view's checked state after the toggle: the id is added when the row is
		// checked and removed when it is unchecked.
		if (mLvFriends.isItemChecked(position)) {// 选中
			mChooseUserIds.add(userProfile.getUserId());
		} else {// 反选
			mChooseUserIds.remove(userProfile.getUserId());
		}
		mAdapter.updateView(position);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case SIGNAL_INVITATION_FRIENDS_LIST:
			// Replies carry the response body in obj and the status code in arg1.
			handleInvitationFriendsList((String) msg.obj, msg.arg1);
			break;
		case SIGNAL_INVITATION_FRIENDS_SEND:
			handleInvitationFriends((String) msg.obj, msg.arg1);
			break;
		// 加入会话
		case SIGNAL_ADD_MEMBER_TO_DISCUSSION:
			// 回传加入群聊团队的最终结果，以提交服务器的结果为准
			handleAddMemberToDiscussion(msg.obj, msg.arg1);
			break;
		// 服务器同步加入会话结果
		case SIGNAL_SYNCHRONIZE_JOIN_DISCUSSION_SERVER:
			handleSychronizeJoinDiscussion((String) msg.obj, msg.arg1);
			break;
		case SINGAL_REFRESH_ADAPTER:
			refreshAdapter();
			break;
		}
	}

	/**
	 * Asks the Rong client for the discussion and stores its member ids when the lookup succeeds;
	 * the callback arrives later, so mGroupChatMemberIds stays null until then, and an error is
	 * only logged.
	 */
	private void getGroupChatMembers() {
		RongIM.getInstance().getRongIMClient().getDiscussion(mDiscussionId, new RongIMClient.ResultCallback<Discussion>() {

			@Override
			public void onSuccess(Discussion discussion) {
				mGroupChatMemberIds = discussion.getMemberIdList();
				Log.d(TAG, discussion.getName() + ", " + discussion.getId() + ", " + mGroupChatMemberIds.toString());
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				Log.d(TAG, errorCode.getMessage());
			}
		});
	}

	private void refreshAdapter() {
		// Sorting happens in place, so the list the adapter holds is reordered too, with rows
		// grouped by sort letter for the side bar lookup.
		Collections.sort(mUserProfileList, pinyinComparator);
		if (mAdapter == null) {
			mAdapter = new InvitationFriendsListAdapter(getActivity(), mUserProfileList);
			mAdapter.setListView(mLvFriends);
			// Multiple choice mode makes the list view track each row's checked state, which
			// checkedStateChanged reads.
			mLvFriends.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			mAdapter.setCheckedChangeCallback(this);
			mLvFriends.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * @Title: requestInvitationFriendsList
	 * @Description: 获取活动的邀请好友列表
	 * @param @param mAuthToken
	 * @param @param mActivityId
	 * @return void
	 * @throws
	 */
	private void requestInvitationFriendsList(String mAuthToken, String mActivityId) {
		HashMap<String, String> params = new HashMap<String, String>();
		// The activity id is sent as a query parameter.
		params.put("activity_id", mActivityId);
		OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://api.ladder-app.example/api/v1/", "activity/group/invitation_friends", params), mAuthToken, new CallbackDefault(SIGNAL_INVITATION_FRIENDS_LIST, mHandler));
	}

	/**
	 * @Title: handleInvitationFriendsList
	 * @Description: 解析活动的邀请用户列表
	 * @param @param message
	 * @param @param code
	 * @return void
	 * @throws
	 */
	private void handleInvitationFriendsList(String message, int code) {
		// Old entries are cleared before the parse job appends, so a repeated response does not
		// duplicate rows; the list is cleared on failure as well.
		if (mUserProfileList == null) {
			mUserProfileList = new ArrayList<UserProfile>();
		} else {
			mUserProfileList.clear();
		}
		if (HttpUtils.isSuccued(code)) {
			// Cancels a parse job still queued from an earlier response, so only the newest body
			// is parsed.
			if (handleInvitationFriendsListRunnable != null) {
				mHandler.removeCallbacks(handleInvitationFriendsListRunnable);
			}
			handleInvitationFriendsListRunnable = new HandleInvitationFriendsListRunnable(message);
			// Posting moves parsing to a later turn of the handler's loop instead of running it
			// inside handleMessage.
			mHandler.post(handleInvitationFriendsListRunnable);
		} else {
			ToastRemind.toast(getActivity(), message);
		}
	}

	/**
	 * @Title: invitationFriends
	 * @Description: 邀请好友
	 * @param
	 * @return void
	 * @throws
	 */
	private void invitationFriends() {
		OkHttpUtil.postJsonWithToken(mAuthToken, "https://api.ladder-app.example/api/v1/invitation/group/members/send", getInvitationJson(mActivityId, mChooseUserIds),
				new CallbackDefault(SIGNAL_INVITATION_FRIENDS_SEND, mHandler));
	}

	/**
	 * @Title: getInvitationJson
	 * @Description: 拼装邀请用户json
	 * @param @param activityId
	 * @param @param userIds
	 * @param @return
	 * @return String
	 * @throws
	 */
	private String getInvitationJson(String activityId, List<String> userIds) {
		// Builds {"activity_id": id, "users": [{"user": id, "has_joined_chat": false}, ...]}; for
		// picks a and b the users array holds two entries, each marked as not yet in the chat.
		JSONObject jsonParams = new JSONObject();
		String result = null;
		try {
			jsonParams.put("activity_id", activityId);
			JSONArray memberArray = new JSONArray();
			for (String memberId : userIds) {
				JSONObject memberObject = new JSONObject();
				memberObject.put("user", memberId);
				memberObject.put("has_joined_chat", false);
				memberArray.put(memberObject);
			}
			jsonParams.put("users", memberArray);
			Log.d(TAG, jsonParams.toString());
			result = jsonParams.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSON error the request body falls back to an empty object.
			result = "{}";
		}
		return result;
	}

	/**
	 * @Title: handleInvitationFriends
	 * @Description: 邀请好友后处理结果
	 * @param @param message
	 * @param @param code
	 * @return void
	 * @throws
	 */
	private void handleInvitationFriends(String message, int code) {
		if (HttpUtils.isSuccued(code)) {
			// 无论是否已有群聊会话，均结束邀请
			if (!TextUtils.isEmpty(mDiscussionId) && (!mDiscussionId.equalsIgnoreCase("null"))) {
				finishInvitation();
			} else {
				finishInvitation();
			}
		} else {
			Log.d(TAG, message);
			ToastRemind.toast(getActivity(), message);
		}
	}

	/**
	 * @Title: finishInvitation
	 * @Description: 邀请结束
	 * @return void
	 * @throws
	 */
	private void finishInvitation() {
		// The broadcast tells any registered receiver to refresh event data before this screen
		// closes.
		Intent broadIntent = new Intent("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
		sendBroadcast(broadIntent);
		ActivityUtil.goBack(this);
	}

	/**
	 * @Title: synchronizeJoinDiscussionToServer
	 * @Description: 将加入群聊会话的结果同步给服务器
	 * @param @param discussionId
	 * @param @param mChoiseUserIds
	 * @return void
	 * @throws
	 */
	private void synchronizeJoinDiscussionToServer(String discussionId, List<String> mChoiseUserIds) {
		OkHttpUtil.postJsonWithToken(mAuthToken, "https://api.ladder-app.example/api/v1/imessage/discussion/join", getInvitationJoinDiscussion(mChoiseUserIds, discussionId),
				new CallbackDefault(SIGNAL_SYNCHRONIZE_JOIN_DISCUSSION_SERVER, mHandler));
	}

	/**
	 * @Title: getInvitationJoinDiscussion
	 * @Description: 加入群聊后，将结果提交给服务器
	 * @param @param idList 邀请人id列表
	 * @param @param discussionId 群聊会话id
	 * @param @return
	 * @return String
	 * @throws
	 */
	private String getInvitationJoinDiscussion(List<String> idList, String discussionId) {
		// Builds the join body by hand: for discussion d and ids a and b it yields
		// {"discussion_id":"d","members":[a,b]}, with the ids written without quotes, and a null
		// list gives an empty members array.
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		builder.append("\"discussion_id");
		builder.append("\":");
		builder.append("\"");
		builder.append(discussionId);
		builder.append("\"");
		builder.append(",");
		builder.append("\"members");
		builder.append("\":");
		builder.append("[");
		if (idList != null) {
			for (String id : idList) {
				builder.append(id);
				builder.append(",");
			}
			// Drops the comma after the last id.
			builder.deleteCharAt(builder.lastIndexOf(","));
		}
		builder.append("]");
		builder.append("}");
		return builder.toString();
	}

	/**
	 * @Title: handleAddMemberToDiscussion
	 * @Description: 向群聊会话中添加成员的结果
	 * @param @param obj
	 * @param @param code
	 * @return void
	 * @throws
	 */
	private void handleAddMemberToDiscussion(Object obj, int code) {
		// Code 0 means the members were added to the discussion, so the server is told which ids
		// joined; code 1 carries the failure in obj.
		switch (code) {
		case 0:
			// 加入群聊成功
			synchronizeJoinDiscussionToServer(mDiscussionId, mChooseUserIds);
			break;
		case 1:
			// 加入群聊失败
			RongIMClient.ErrorCode result = (RongIMClient.ErrorCode) obj;// 失败信息
			break;
		}
	}

	/**
	 * @Title: handleSychronizeJoinDiscussion
	 * @Description: 将已加入群聊结果发送向服务器后的解析
	 * @param @param message
	 * @param @param code
	 * @return void
	 * @throws
	 */
	private void handleSychronizeJoinDiscussion(String message, int code) {
		// Only a successful sync closes the screen; otherwise the server error is shown and the
		// user stays on the screen.
		if (HttpUtils.isSuccued(code)) {
			finishInvitation();
		} else {
			toastErrFromServer(message);
		}
	}

	/**
	 * Parses the list body, a JSON array of objects with user, avatar and nick_name fields, into
	 * mUserProfileList, then asks for an adapter refresh on the handler.
	 */
	private class HandleInvitationFriendsListRunnable implements Runnable {
		private String message = null;       
		public HandleInvitationFriendsListRunnable(String message) {
			this.message = message;
		}

		@Override
		public void run() {
			try {
				JSONArray jsonArray = new JSONArray(message);
				JSONObject userJson = null;
				UserProfile userProfile = null;
				for (int i = 0; i < jsonArray.length(); i++) {
					userJson = jsonArray.getJSONObject(i);
					userProfile = new UserProfile();
					userProfile.setUserId(userJson.getString("user"));
					userProfile.setAvatar(userJson.getString("avatar"));
					userProfile.setNickName(userJson.getString("nick_name"));
					// Each profile gets a sort letter derived from its nickname, which the sorting
					// and the side bar sections rely on.
					userProfile.setSortLetters(StringUtils.getSortLetter(userProfile.getNickName()));
					mUserProfileList.add(userProfile);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Message msg = mHandler.obtainMessage();
			msg.what = SINGAL_REFRESH_ADAPTER;
			mHandler.sendMessage(msg);
			mHandler.removeCallbacks(this);
			// Clearing the field marks that no parse job is pending for
			// handleInvitationFriendsList to cancel.
			handleInvitationFriendsListRunnable = null;
		}
	}

}
