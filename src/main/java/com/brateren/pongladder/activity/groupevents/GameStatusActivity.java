/*
 * Shows a group event's match list and a three-tier ranking of players by matches won. initData
 * reads the event id, date, time and address from the intent extras and the stored auth token. If
 * the network is available, it sends two authenticated GET requests, each with a CallbackDefault
 * carrying a request code and mHandler. handleMessage switches on those codes: match results
 * become GroupEvent rows shown through GameMatchesAdapter, and ranking results fill three avatar
 * lists pushed into the ScoreBoardViews. Pull-to-refresh only resets the list header after a delay
 * and requests nothing new.
 */
package com.brateren.pongladder.activity.groupevents;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.adapter.GameMatchesAdapter;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.model.GroupEvent;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.brateren.pongladder.view.ScoreBoardView;
import com.brateren.pongladder.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小组赛事
 */

public class GameStatusActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {


	/**
	 * Request codes given to CallbackDefault and matched against msg.what in handleMessage to tell
	 * the two responses apart.
	 */
	private static final int GROUP_MATCHES = 0;
	private static final int GROUP_RANK_MATHES = 1;

	private String mGroupId = null;

	private String mGroupMatchDate;
	private String mGroupMatchStartUntilTime;
	private String mGroupMatchAddress;


	private XListView mGroupMatchesXListView;
	private TextView mLlUploadScore;

	private ScoreBoardView mSbvFirst, mSbvSecond, mSbvThird;

	private GameMatchesAdapter mGameMatchesAdapter;
	private List<GroupEvent> mGameMatchLists;

	private Handler mHandlerPull;


	private BaseHandler<GameStatusActivity> mHandler = new BaseHandler<GameStatusActivity>(this);


	//add ranking
	private List<String> mFirstUsers = null;
	/**
	 * Avatar URL lists for the second and third ranking tiers. They are created in initData and
	 * cleared at the start of every ranking response.
	 */
	private List<String> mSecondUsers = null;
	private List<String> mThirdUsers = null;

	private String mAuthToken = null;

	@Override
	public void setContent() {
		setContentView(R.layout.activity_group_matches);
	}

	@Override
	public void initUI(Bundle savedInstanceState) {

		ImageView mIvBack = (ImageView) findViewById(R.id.iv_back);
		mIvBack.setVisibility(View.VISIBLE);

		mLlUploadScore = (TextView) findViewById(R.id.ll_group_matches_upload_score);

		mGroupMatchesXListView = (XListView) findViewById(R.id.lv_group_matches);
		mGroupMatchesXListView.setPullRefreshEnable(true);
		mGroupMatchesXListView.setPullLoadEnable(false);
		mGroupMatchesXListView.setAutoLoadEnable(false);
		// Seeds the header's last-refresh label with the current time, formatted by getTime.
		mGroupMatchesXListView.setRefreshTime(getTime());


		//组内比赛排名
		mSbvFirst = (ScoreBoardView) findViewById(R.id.sbv_first);
		mSbvSecond = (ScoreBoardView) findViewById(R.id.sbv_second);
		mSbvThird = (ScoreBoardView) findViewById(R.id.sbv_third);
	}

	@Override
	public void initData() {
		setCenterTitle(getString(R.string.group_matches_rank));
		Bundle _bundle = getIntent().getExtras();
		if (_bundle != null) {

			mGroupId = _bundle.getString("group_details_id");
			mGroupMatchDate = _bundle.getString("group_details_start_date");
			mGroupMatchStartUntilTime = _bundle.getString("group_details_time");
			mGroupMatchAddress = _bundle.getString("group_details_address");
		}

		// The same token is sent with both the match-list and the ranking requests.
		mAuthToken = PreferencesUtils.getString(getActivity(), "auth_token");

		mGameMatchLists = new ArrayList<GroupEvent>();

		//处理ListView数据
		mHandlerPull = new Handler();

		mFirstUsers = new ArrayList<String>();
		mSecondUsers = new ArrayList<String>();
		mThirdUsers = new ArrayList<String>();

		// When offline, nothing is requested and no dialog is shown, so the list and score boards
		// stay empty.
		if (isNetworkAvailable()) {
			// The dialog is dismissed only when the match-list response arrives, so it stays up
			// however the ranking request ends.
			showProgressDialog();

			//组内比赛排名
			requestGroupRanking(mAuthToken, mGroupId);

			//组内比赛列表
			getDataFromNetwork();
		}
	}

	private void getDataFromNetwork() {

		HashMap<String, String> _params = new HashMap<String, String>();
		_params.put("activity_id", mGroupId);

		// The URL is built from the base, the path and activity_id, with mGroupId as the id; it is
		// null if the intent had no extras.
		OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://app-server.example/api/v1/", "activity/group_matches", _params), mAuthToken, new CallbackDefault(GROUP_MATCHES, mHandler));

	}

	@Override
	public void initEvent() {

		mLlUploadScore.setOnClickListener(this);

		mGroupMatchesXListView.setXListViewListener(this);
	}

	@Override
	public void onClick(View v) {
		Bundle _bundle = new Bundle();
		switch (v.getId()) {
			case R.id.ll_group_matches_upload_score:
				_bundle.putString("group_details_id", mGroupId);
				// The stat value is always 1 from this screen; the other extras are passed through
				// unchanged from this activity's own intent.
				_bundle.putInt("group_details_stat", 1);

				_bundle.putString("group_details_start_date", mGroupMatchDate);
				_bundle.putString("group_details_time", mGroupMatchStartUntilTime);
				_bundle.putString("group_details_address", mGroupMatchAddress);

				ActivityUtil.next(getActivity(), UploadGroupScoreActivity.class, _bundle);
				break;
			case R.id.iv_back:
				ActivityUtil.goBack(this);
				break;
			default:
				break;
		}
	}

	@Override
	public void onRefresh() {
		// Closes the header after 1000 ms through onLoad; no request is made, so the list keeps
		// its current rows.
		mHandlerPull.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {

	}

	private void onLoad() {
		mGroupMatchesXListView.stopRefresh();
		mGroupMatchesXListView.stopLoadMore();
		mGroupMatchesXListView.setRefreshTime(getTime());
	}

	/**
	 * Pattern yields year-month-day hour:minute in 24-hour form; Locale.US keeps the digits in
	 * ASCII whatever the device locale.
	 */
	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.US);
		return format.format(new Date());
	}

	//自动刷新ListView
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Runs whenever the window regains focus, including the first time the screen is
			// shown.
			mGroupMatchesXListView.autoRefresh();
		}
	}

	private void requestGroupRanking(String authToken, String activityId) {
		HashMap<String, String> _params = new HashMap<String, String>();
		_params.put("activity_id", activityId);

		OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://app-server.example/api/v1/", "activity/group/rankings", _params), authToken, new CallbackDefault(GROUP_RANK_MATHES, mHandler));
	}

	/**
	 * Each player is put into one tier by comparing won_matches with running thresholds that start
	 * at 0, so the result depends on array order. For wins 5, 3, 5, 1: 5 goes first (max 5), 3
	 * goes second (middle 3), 5 goes first again, and 1 goes third (min 1). In ascending order,
	 * such as 1, 3, 5, every player lands in the first tier. A value below all three thresholds is
	 * added to no tier.
	 */
	private void handleGroupRanking(String message, int statusCode) {
		mFirstUsers.clear();
		mSecondUsers.clear();
		mThirdUsers.clear();

		// On failure the lists stay empty after the clears above, and the message text is shown as
		// a toast.
		if (HttpUtils.isSuccued(statusCode)) {
			try {
				JSONArray _jsonArray = new JSONArray(message);
				int _maxWin = 0, _middleWin = 0, _minWin = 0;
				for (int i = 0; i < _jsonArray.length(); i++) {
					JSONObject _jsonObject = _jsonArray.getJSONObject(i);
					int _type = _jsonObject.getInt("won_matches");
					String _avatar = _jsonObject.getJSONObject("user_profile").getString("avatar");

					// An empty avatar path falls back to the default image on the same host;
					// otherwise the path is appended to that host.
					if (TextUtils.isEmpty(_avatar)) {
						_avatar = "http://avatar-store.example/" + "default_avatar.png";
					} else {
						_avatar = "http://avatar-store.example/" + _avatar;
					}

					if (_type >= _maxWin) {
						_maxWin = _type;
						mFirstUsers.add(_avatar);
					} else if (_type >= _middleWin) {
						_middleWin = _type;
						mSecondUsers.add(_avatar);
					} else if (_type >= _minWin) {
						_minWin = _type;
						mThirdUsers.add(_avatar);
					}
				}
			} catch (JSONException e) {
				// A malformed entry stops parsing, and avatars already added before it are kept.
				e.printStackTrace();
			}
		} else {
			ToastRemind.toast(getActivity(), message);
		}
	}

	private void refreshRankingGroup() {
		mSbvFirst.setHeadIcon(mFirstUsers);
		mSbvSecond.setHeadIcon(mSecondUsers);
		mSbvThird.setHeadIcon(mThirdUsers);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the soft keyboard on any touch. If there is no focused view, or any other
		// exception occurs, it is swallowed and false is returned.
		boolean _hide = false;
		try {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(getActivity().INPUT_METHOD_SERVICE);
			_hide = inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {

		}
		return _hide;
	}

	@Override
	public void handleMessage(android.os.Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			case GROUP_MATCHES:
				dismissProgressDialog();
				handleGroupMatchesMessage((String) msg.obj, msg.arg1);

				break;
			case GROUP_RANK_MATHES:
				// The boards are refreshed even after a failed or unparseable response, showing
				// whatever the lists hold.
				handleGroupRanking((String) msg.obj, msg.arg1);
				refreshRankingGroup();
				break;
			default:
				break;
		}
	}

	/**
	 * In each match, match_players index 1 is treated as the current user and index 0 as the
	 * opponent, so an entry with fewer than two players throws. That aborts the loop, and the
	 * adapter step below is skipped. New rows are appended to mGameMatchLists, which is not
	 * cleared here.
	 */
	private void handleGroupMatchesMessage(String message, int arg1) {
		if (HttpUtils.isSuccued(arg1)) {
			try {
				JSONArray _jsonArrayMessage = new JSONArray(message);
				for (int i = 0; i < _jsonArrayMessage.length(); i++) {
					JSONObject _jsonObject = _jsonArrayMessage.getJSONObject(i);
					GroupEvent _gameMatch = new GroupEvent();

					_gameMatch.setStatus(_jsonObject.getInt("status"));
					_gameMatch.setActivityId(_jsonObject.getString("activity"));

					JSONObject _jsonObjectDetails = _jsonObject.getJSONObject("details");
					_gameMatch.setAddress(_jsonObjectDetails.getString("address"));
					_gameMatch.setStartTime(_jsonObjectDetails.getString("start_at"));
					_gameMatch.setUntilTime(_jsonObjectDetails.getString("until"));

					JSONArray _jsonArrayPlayers = _jsonObject.getJSONArray("match_players");
					JSONObject _jsonObjectMatchDetails = _jsonArrayPlayers.getJSONObject(1);
					_gameMatch.setMyselfScore(_jsonObjectMatchDetails.getInt("score"));
					_gameMatch.setMyselfId(_jsonObjectMatchDetails.getString("player"));
					JSONObject _jsonObjectProfile = _jsonObjectMatchDetails.getJSONObject("profile");
					_gameMatch.setMyselfHead(_jsonObjectProfile.getString("avatar"));
					_gameMatch.setMyselfName(_jsonObjectProfile.getString("nick_name"));
					_gameMatch.setMyselfEloRates(_jsonObjectProfile.getJSONObject("elo").getDouble("elo_rates"));

					JSONObject _jsonObjectOtherMatchDetails = _jsonArrayPlayers.getJSONObject(0);
					_gameMatch.setOtherScore(_jsonObjectOtherMatchDetails.getInt("score"));
					_gameMatch.setOtherId(_jsonObjectOtherMatchDetails.getString("player"));
					JSONObject _jsonObjectOtherProfile = _jsonObjectOtherMatchDetails.getJSONObject("profile");
					_gameMatch.setOtherHead(_jsonObjectOtherProfile.getString("avatar"));
					_gameMatch.setOtherName(_jsonObjectOtherProfile.getString("nick_name"));
					_gameMatch.setOtherEloRates(_jsonObjectOtherProfile.getJSONObject("elo").getDouble("elo_rates"));

					mGameMatchLists.add(_gameMatch);
				}

				// The adapter is created and bound on the first successful response with
				// mGameMatchLists. Later responses only call notifyDataSetChanged.
				if (mGameMatchesAdapter == null) {
					mGameMatchesAdapter = new GameMatchesAdapter(getActivity(), mGameMatchLists);
					mGroupMatchesXListView.setAdapter(mGameMatchesAdapter);
				} else {
					mGameMatchesAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// On a non-success status, the response body is shown as a toast and the list is left
			// as it was.
			ToastRemind.toast(getActivity(), message);
		}
	}
}
