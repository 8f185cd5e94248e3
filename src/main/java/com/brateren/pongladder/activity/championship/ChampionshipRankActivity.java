/*
 * Shows the ranking of every player in one championship group round. initData reads round_id and
 * the title from the intent, then requests the ranks with the stored auth token. The reply comes
 * back through mHandler to handleMessage, which parses it into a ChampionshipRank holding
 * advance_of_first and a GameScore list and then hands it to the adapter. Advanced players are
 * moved to the top, and the server's order is kept within each group.
 */
package com.brateren.pongladder.activity.championship;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.adapter.ChampionshipRankingAdapter;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.model.ChampionshipRank;
import com.brateren.pongladder.model.GameScore;
import com.brateren.pongladder.model.RoundPlayerState;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 比赛轮的所以参与人的战绩列表
 */
public class ChampionshipRankActivity extends BaseActivity {

	/**
	 * Tags the ranks response so handleMessage can route it.
	 */
	private static final int SIGNAL_REQUEST_CHAMPIONSHIP_RANKING = 0;

	private ListView mLvRank = null;

	/**
	 * Replaced on every response; the adapter is created from it after the first successful parse.
	 */
	private ChampionshipRank championshipRank = null;
	private ChampionshipRankingAdapter mAdapter = null;

	private String roundId = null;
	private final BaseHandler<ChampionshipRankActivity> mHandler = new BaseHandler<>(this);
	private String mAuthToken = null;
	private String mTitle = null;


	@Override
	public void setContent() {
		setContentView(R.layout.activity_championship_rank);
	}

	@Override
	public void initUI(Bundle savedInstanceState) {
		((ImageView) findViewById(R.id.iv_back)).setVisibility(View.VISIBLE);
		mLvRank = (ListView) findViewById(R.id.lv_rank_list);
	}

	@Override
	public void initData() {
		mAuthToken = PreferencesUtils.getString(
				getApplicationContext(), "auth_token");
		Bundle _bundle = getIntent().getExtras();
		if (_bundle != null) {
			roundId = _bundle.getString("round_id");
			mTitle = _bundle.getString("group_name");
		}

		setCenterTitle(mTitle);
		// The request is made without a network check or progress dialog.
		requestChampionshipRank(roundId);

	}

	@Override
	public void initEvent() {

	}

	private void requestChampionshipRank(String roundId) {
		HashMap<String, String> _params = new HashMap<>();
		_params.put("round_id", roundId);
		OkHttpUtil.getJsonWithToken(
				HttpUtils.spLiteUrl("https://app.example/api/v1/",
						"championship/rounds/group_round/ranks", _params),
				mAuthToken, new CallbackDefault(
						SIGNAL_REQUEST_CHAMPIONSHIP_RANKING, mHandler));
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case SIGNAL_REQUEST_CHAMPIONSHIP_RANKING:
			handleRequestChampionshipRankComplete((String) msg.obj, msg.arg1);
			break;

		default:
			break;
		}
	}

	private void handleRequestChampionshipRankComplete(String message, int code) {
		// A new empty rank replaces the old one even when the request fails, but the list is
		// refreshed only after a successful parse.
		championshipRank = new ChampionshipRank();

		if (HttpUtils.isSuccued(code)) {
			try {
				JSONObject _dataJson = new JSONObject(message)
						.getJSONObject("data");
				championshipRank.setAdvanceOfFirst(_dataJson
						.getInt("advance_of_first"));
				JSONArray _rankingListArray = _dataJson
						.getJSONArray("ranking_listings");
				List<GameScore> _gameScoreList = new ArrayList<>();
				championshipRank.setGameScoreList(_gameScoreList);

				// _indexAdvance counts the advanced players inserted so far and is the next slot
				// at the top. For example, with server order A normal, B advanced, C normal, D
				// advanced: A gives [A], B goes to 0 giving [B, A], C gives [B, A, C], and D goes
				// to 1 giving [B, D, A, C].
				int _indexAdvance = 0;
				for (int i = 0; i < _rankingListArray.length(); i++) {
					JSONObject _rankingJson = _rankingListArray
							.getJSONObject(i);
					GameScore _gameScore = new GameScore();
					_gameScore.setWinCount(_rankingJson
							.getInt("won_games"));
					_gameScore.setTotalCount(_rankingJson
							.getInt("total_games"));
					// state is an integer mapped through RoundPlayerState.valueOf. Every key read
					// in this loop must be present, or the whole parse stops and the list is not
					// refreshed.
					_gameScore.setState(RoundPlayerState.valueOf(_rankingJson
							.getInt("state")));
					JSONObject _userProfileJson = _rankingJson
							.getJSONObject("user_profile");
					UserProfile _userProfile = new UserProfile();
					_userProfile.setUserId(_userProfileJson
							.getString("user"));
					_userProfile.setNickName(_userProfileJson
							.getString("nick_name"));
					_userProfile.setAvatar(_userProfileJson
							.getString("avatar"));
					_userProfile.setGender(_userProfileJson
							.getBoolean("gender"));
					_gameScore.setUserProfile(_userProfile);

					if (_gameScore.getState() == RoundPlayerState.ADVANCED_STATE) {
						_gameScoreList.add(_indexAdvance, _gameScore);
						_indexAdvance++;
					} else {
						_gameScoreList.add(_gameScore);
					}
				}
				// Reached only when every entry has parsed.
				refreshAdapter();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// On a failure code the server message is shown through the base class.
			toastErrFromServer(message);
		}
	}

	/**
	 * Creates the adapter with the current rank on the first success, and afterwards only notifies
	 * it.
	 */
	private void refreshAdapter() {
		if (mAdapter == null) {
			mAdapter = new ChampionshipRankingAdapter(
					getApplicationContext(), championshipRank);
			mLvRank.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

}
