/*
 * Shows a finished ladder match (start and end time, place, and each player's avatar, name and Elo
 * rating) from intent extras, and lets the user enter both scores and upload them. initData reads
 * the extras and the saved auth token, then refreshLayoutAfterData fills the views bound in
 * initUI, so the views must be bound before the data is loaded. Tapping done checks both score
 * fields, shows a progress dialog and posts the scores. The reply comes back through mHandler to
 * handleMessage, which closes the dialog and passes the body and result code to
 * handleMessageUploadScore. On success it shows the rating change and sends a refresh broadcast,
 * and confirming the dialog finishes every registered activity.
 */
package com.brateren.pongladder.activity.pvp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brateren.pongladder.R;
import com.brateren.pongladder.app.ActivityManagers;
import com.brateren.pongladder.app.MQAppUtil;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.HandleMessageCallback;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.DateUtils;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.MQViewUtil;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PicassoUtils;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ToastRemind;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadScoreActivity extends BaseActivity implements OnClickListener,
		HandleMessageCallback {
	// 上传比分
	private static final int SIGNAL_UPLOAD_SCORE = 0x00;

	// 返回
	private ImageView mIvBack = null;
	// 完成
	private TextView mTvComplete = null;
	// 比赛的id
	private String mId = null;
	// 开始日期
	private TextView mTvStartDate = null;
	// 开始时间
	private TextView mTvStartTime = null;
	// 结束日期
	private TextView mTvEndDate = null;
	// 结束时间
	private TextView mTvEndTime = null;
	// 比赛的地址
	private TextView mTvLocation = null;
	// 头像
	private RoundedImageView mRivMyHeadIcon = null;
	// 用户名
	private TextView mTvMyName = null;
	// 我的个人积分
	private TextView mTvMyIntegration = null;
	//对手个人头像
	private RoundedImageView mRivMatcherHeadIcon = null;
	private TextView mTvMatcherName=null;
	// 对手个人积分
	private TextView mTvMatcherIntegration = null;
	//自己个人的比分
	private EditText mEtMyScore = null;
	//对手输入的比分
	private EditText mEtMatcherScore=null;
	// 比赛的开始时间
	private String mStartTime = null;
	// 比赛的结束时间
	private String mEndTime = null;
	// 比赛的地点
	private String mAddress = null;
	/**
	 * Both profiles arrive as parcelables in the intent extras, and the layout refresh and the
	 * upload read them without a null check, so the caller must supply both.
	 */
	private UserProfile myProfile=null;
	private UserProfile matcherProfile=null;
	
	/**
	 * Read from preferences in initData and sent with the upload request.
	 */
	private String mAuthToken=null;
	
	/**
	 * Opponent row; tapping it opens the opponent's player detail page.
	 */
	private RelativeLayout mrlOpponentInfo = null;
	//handler对象
	private final BaseHandler<UploadScoreActivity> mHandler = new BaseHandler<UploadScoreActivity>(this);
	
	/**
	 * List position passed by the caller and sent back unchanged in the refresh broadcast after a
	 * successful upload; it is 0 when the extras lack it.
	 */
	private int mPosition = 0;
	
	@Override
	public void setContent() {
		setContentView(R.layout.activity_upload_score);
		// Registering here lets the success dialog close this screen along with the others through
		// finishAllActivity.
		ActivityManagers.getAppManager().addActivity(this);
	}

	@Override
	public void initUI(Bundle savedInstanceState) {
		//设置标题
		setCenterTitle(getString(R.string.text_upload_competition_score));
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mIvBack.setVisibility(View.VISIBLE);
		mTvComplete = (TextView) findViewById(R.id.tv_right_title);
		mTvComplete.setVisibility(View.VISIBLE);
		mTvComplete.setText(getString(R.string.done_label));
		mTvStartDate = (TextView) findViewById(R.id.tv_start_date);
		mTvStartTime = (TextView) findViewById(R.id.tv_start_time);
		mTvEndDate = (TextView) findViewById(R.id.tv_end_date);
		mTvEndTime = (TextView) findViewById(R.id.tv_end_time);
		mTvLocation = (TextView) findViewById(R.id.tv_address);
		mRivMyHeadIcon = (RoundedImageView) findViewById(R.id.riv_headicon_myself);
		mTvMyName = (TextView) findViewById(R.id.tv_name_myself);
		mTvMyIntegration = (TextView) findViewById(R.id.tv_integration_myself);
		mRivMatcherHeadIcon = (RoundedImageView) findViewById(R.id.riv_headicon_matcher);
		mTvMatcherName = (TextView) findViewById(R.id.tv_name_matcher);
		mTvMatcherIntegration = (TextView) findViewById(R.id.tv_integration_matcher);
		mEtMyScore = (EditText) findViewById(R.id.et_my_score);
		mEtMatcherScore=(EditText) findViewById(R.id.et_matcher_score);
		ToggleButton tbAttendence = (ToggleButton) findViewById(R.id.tb_attendence);
		ToggleButton tbCompetition = (ToggleButton) findViewById(R.id.tb_competition);
		mrlOpponentInfo = (RelativeLayout) findViewById(R.id.rl_opponent_info);
    }

	@Override
	public void initData() {
		// The extras hold the match id, both profiles, the start and end times as text, the
		// address and the list position.
		Bundle _bundle = getIntent().getExtras();
		if (_bundle != null) {
			mId = _bundle.getString("id");
			myProfile = (UserProfile)_bundle.getParcelable("myProfile");
			matcherProfile=(UserProfile) _bundle.getParcelable("matcherProfile");
			mStartTime = _bundle.getString("startTime");
			mEndTime = _bundle.getString("endTime");
			mAddress = _bundle.getString("address");
			mPosition = _bundle.getInt("position");
		}
		mAuthToken=PreferencesUtils.getString(getBaseContext(), "auth_token");
		refreshLayoutAfterData();
	}
	/**
	 * 获取数据后刷新界面
	 */
	private void refreshLayoutAfterData() {
		String _dateFormat = getString(R.string.format_date);
		String _timeFormat = getString(R.string.format_time);
		// Each time string is parsed once with the pattern 'yyyy-MM-dd HH:mm:ss', then formatted
		// twice into a date label and a time label, using the patterns from the string resources.
		Date _startDate = DateUtils.stringToDate(mStartTime, "yyyy-MM-dd HH:mm:ss");
		mTvStartDate.setText(DateUtils.dateToString(_startDate, _dateFormat));
		mTvStartTime.setText(DateUtils.dateToString(_startDate, _timeFormat));
		Date _endDate = DateUtils.stringToDate(mEndTime, "yyyy-MM-dd HH:mm:ss");
		mTvEndDate.setText(DateUtils.dateToString(_endDate, _dateFormat));
		mTvEndTime.setText(DateUtils.dateToString(_endDate, _timeFormat));
		// 设置个人信息
		PicassoUtils.showHeadIconInView(getApplicationContext(), mRivMyHeadIcon,
				"http://images.example/" + myProfile.getAvatar(), false);
		mTvMyName.setText(myProfile.getNickName());
		// The displayed score is the Elo rate taken from the profile's nested Elo object.
		mTvMyIntegration.setText(String.valueOf(myProfile.getElo().getEloRates()));
		PicassoUtils.showHeadIconInView(getApplicationContext(), mRivMatcherHeadIcon,
				"http://images.example/" + matcherProfile.getAvatar(), false);
		mTvMatcherName.setText(matcherProfile.getNickName());
		mTvMatcherIntegration.setText(String.valueOf(matcherProfile.getElo().getEloRates()));
		mTvLocation.setText(mAddress);
	}

	@Override
	public void initEvent() {
		mIvBack.setOnClickListener(this);
		mTvComplete.setOnClickListener(this);
		mrlOpponentInfo.setOnClickListener(this);
	}

	/**
	 * 上传比赛成绩
	 * @param authToken
	 * @param ownScore
	 * @param competitorScore
	 */
	private void uploadMatchScore(String authToken,String ownScore,String competitorScore){
		// The scores are sent as the raw text from the fields, without parsing; status is fixed at
		// 1, and both ids come from the two profiles.
		HashMap<String,Object> _params=new HashMap<String,Object>();
		_params.put("match_id", mId);
		_params.put("status",1);
		_params.put("own_id", myProfile.getUserId());
		_params.put("own_score", ownScore);
		_params.put("competitor_id", matcherProfile.getUserId());
		_params.put("competitor_score", competitorScore);
		// The reply reaches mHandler tagged with SIGNAL_UPLOAD_SCORE and ends up in handleMessage.
		OkHttpUtil.postJsonWithToken(authToken, "https://api.example/api/v1/activity/match/upload", HttpUtils.hashMapToJson(_params),new CallbackDefault(SIGNAL_UPLOAD_SCORE,mHandler));
	}
	
	/**
	 * 上传比分回调处理
	 * @param responseObject 
	 * @param resultCode
	 */
	private void handleMessageUploadScore(final String responseObject, int resultCode) {
		// On failure the raw response text is shown in a toast as the message.
		if (HttpUtils.isSuccued(resultCode)) {
			try {
				JSONObject _resultObject=new JSONObject(responseObject);
				// won_rates is the rating change from this match; positive values get a plus sign,
				// so 12 shows as "+12", while 0 and -8 show as "0" and "-8".
				int resultScore=_resultObject.getInt("won_rates");
				String _showMessage;
				if(resultScore>0){
					_showMessage=getString(R.string.result_upload_score,getString(R.string.plus)+resultScore);
				}else{
					_showMessage=getString(R.string.result_upload_score,String.valueOf(resultScore));
				}
				// The dialog's button finishes every activity registered with ActivityManagers,
				// this one included, and plays the slide-out animation.
				MQViewUtil.showActionNeededDialogWithContentListener(UploadScoreActivity.this, _showMessage, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityManagers.getAppManager().finishAllActivity();
						overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					}
				});
				// 发送广播去刷新
				Intent _intent = new Intent("com.brateren.pongladder.receiver.RefreshMessageReceiver.UploadCompetition");
				// Sent right after the dialog appears, before the user confirms it, and carries
				// the position received in the extras.
				_intent.putExtra("position", mPosition);
				sendBroadcast(_intent);
			} catch (JSONException e) {
				// A reply without an integer won_rates only prints the stack trace, so no dialog
				// is shown and no broadcast is sent.
				e.printStackTrace();
			}
		} else {
			ToastRemind.toast(getBaseContext(), responseObject);
		}
	}

	@Override
	public void onClick(View v) {
		String _myScore;
		String _matcherScore;
		switch (v.getId()) {
		case R.id.rl_opponent_info:
			MQAppUtil.gotoPlayerDetailPage(this, matcherProfile.getUserId(),matcherProfile.getNickName());
			break;
		case R.id.iv_back:
			ActivityUtil.goBack(this);
			break;
		case R.id.tv_right_title:
			//上传比分
			_myScore=mEtMyScore.getText().toString();
			// Each empty score field stops the upload with its own prompt, and the user's own
			// score is checked first.
			if(TextUtils.isEmpty(_myScore)){
				ToastRemind.toast(getActivity(), R.string.enter_your_own_score);
				break;
			}else{
				_matcherScore=mEtMatcherScore.getText().toString();
				if(TextUtils.isEmpty(_matcherScore)){
					ToastRemind.toast(getActivity(), R.string.enter_your_competitor_score);
					break;
				}
				// When isNetworkAvailable returns false, nothing is sent and no dialog is shown.
				if (isNetworkAvailable()) {
					showProgressDialog();
					uploadMatchScore(mAuthToken, _myScore, _matcherScore);
				}
			}
			break;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case SIGNAL_UPLOAD_SCORE:
			// The progress dialog opened by the done tap is closed before the result is handled,
			// whether or not the upload succeeded.
			dismissProgressDialog();
			// obj carries the response body and arg1 the result code that HttpUtils.isSuccued
			// tests.
			handleMessageUploadScore((String)msg.obj,msg.arg1);
			break;
		default:
			break;
		}
	}
}
