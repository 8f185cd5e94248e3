/*
 * Lets the user record a finished match: they pick a location, an opponent and start and end
 * times, enter both scores, and the result is posted to the server as a new activity, after which
 * the rating change is shown. initUI binds the views, initData loads the stored profile and seeds
 * the two calendars, and initEvent builds the pickers; initEvent reads mCurrentCalendar set in
 * initData, so initData must run first. Picker listeners and onActivityResult fill the shared
 * fields mStartCalendar, mEndCalendar, mSuggestion and mCompetitorId, which createNewAct checks
 * before sending. Network replies come back through CallbackDefault on mHandler and are dispatched
 * in handleMessage by their signal value.
 */
package com.brateren.pongladder.activity.nearby;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.ChoiceFriendActivity;
import com.brateren.pongladder.activity.ChooseLocationActivity;
import com.brateren.pongladder.app.WeplayContext;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.database.UserProfileDao;
import com.brateren.pongladder.datepicker.DatePickerDialog;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.model.Elo;
import com.brateren.pongladder.model.KeywordSuggestion;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.timepicker.RadialPickerLayout;
import com.brateren.pongladder.timepicker.TimePickerDialog;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.DateUtils;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.MQViewUtil;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PicassoUtils;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ToastRemind;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 雷速版上传成绩界面
 */
public class QuickUploadScoreActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Signal values arrive as msg.what in handleMessage, where one switch tells the replies apart,
     * so they must stay distinct from each other and from REQUEST_USER_INFO.
     */
    private static final int SIGNAL_CREATE_NEW_ACT      = 1;
    private static final int SIGNAL_REQUEST_USER_INFO   = 4;

    /**
     * Matched in handleMessage, where it only dismisses the progress dialog.
     */
    private static final int REQUEST_USER_INFO = 5;

    /**
     * Request codes passed to ActivityUtil.next and matched again in activityResultOk, so they
     * must differ.
     */
    private static final int                REQUEST_CODE_ACTIVITY_LOCATION  = 0x00;
    private static final int                REQUEST_CODE_CHOICE_MATCHER     = 0x02;

    /* 类型 */
    private static final int                TYPE_START                      = 0x00;
    /**
     * Picks which calendar a DateSetListener or TimeSetListener edits.
     */
    private static final int                TYPE_END                        = 0x01;
    /* 获取日期/时间 */
    private static final String             DATE_PICKER_TAG_START           = "startdatepicker";
    /**
     * Fragment tags used when the pickers are shown from onClick.
     */
    private static final String             DATE_PICKER_TAG_END             = "enddatepicker";
    private static final String             TIME_PICKER_TAG_START           = "starttimepicker";
    private static final String             TIME_PICKER_TAG_END             = "endtimepicker";
    /**
     * Given to every CallbackDefault, so each server reply lands in handleMessage with its signal
     * in msg.what.
     */
    private final BaseHandler<QuickUploadScoreActivity> mHandler        = new BaseHandler<>(this);

    /* 日期/时间选择对话框 */
    private              TimePickerDialog   mTimePickerDialogStart;
    /**
     * Created once in initEvent and reused on every tap in onClick.
     */
    private              TimePickerDialog   mTimePickerDialogEnd;
    private              DatePickerDialog   mDatePickerDialogStart;
    private              DatePickerDialog   mDatePickerDialogEnd;

    /* 用户个人资料模型 */
    private UserProfile                 mUserProfile;
    /**
     * Used in handleRequestUserInfo to store a freshly fetched profile.
     */
    private WeplayContext weplayContext             = null;
    private String                      mUserId;
    /**
     * Loaded from preferences in initData only while still empty, then sent with both the profile
     * request and the upload.
     */
    private String                      mAuthToken;
    /* 个人信息 */
    private RoundedImageView            riUserHead;
    private TextView                    mTvUserNickName;
    private TextView                    mTvUserEloScore;
    private TextView                    mTvRightDone;
    private ImageView                   mIvBack;
    /* 球局地址 */
    private TextView                    mTvAddress;
    /**
     * Free-text detail address, sent as address1 next to the picked location.
     */
    private EditText                    mEtAddress1;
    /* 开始/结束时间 */
    private TextView                    mTvStartDate;
    private TextView                    mTvStartTime;
    private TextView                    mTvEndDate;
    private TextView                    mTvEndTime;

    /* 选手id */
    private String                      mCompetitorId;
    /* 对手头像 */
    private RoundedImageView            riCompetitorAvatar;
    /* 对手名字*/
    private TextView                    mTvCompetitorName;
    private TextView                    mTvCompetitorEloRates;
    /* 时间 */
    private Calendar                    mCurrentCalendar;
    /**
     * Format patterns read from resources; they must be set before setStartCalendar and
     * setEndCalendar, which format with them.
     */
    private String                      mDateFormat;
    private String                      mTimeFormat;
    /**
     * Chosen start and end; the listeners edit them in place or replace them, always leaving the
     * end at least one hour after the start.
     */
    private Calendar                    mStartCalendar;
    private Calendar                    mEndCalendar;

    /**
     * Rebuilt each time enterPlayer runs; its confirm button is routed to onClick, which dismisses
     * it.
     */
    private Dialog                      mEnterPlayerDialog;
    /**
     * Picked location; while null the upload is refused, and it also supplies the coordinates that
     * are sent.
     */
    private KeywordSuggestion           mSuggestion;

    //显示选择对手的布局
    private RelativeLayout mLlMatcherContainer;

    //分数
    private EditText mEtOwnScore;
    /**
     * Both scores are read as trimmed text and sent as strings; createNewAct only checks that they
     * are not empty.
     */
    private EditText mEtCompetitorScore;

    @Override
    public void setContent() {
        // The layout must contain every id looked up in initUI, or the casts there fail.
        setContentView(R.layout.activity_quick_upload_score);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        // 标题栏
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        setCenterTitle(getActivity().getString(R.string.text_upload_competition_score));
        mTvRightDone = (TextView) findViewById(R.id.tv_right_title);
        mTvRightDone.setVisibility(View.VISIBLE);
        mTvRightDone.setText(getActivity().getString(R.string.done_label));
        // 地址
        mTvAddress = (TextView) findViewById(R.id.tv_address);
        mEtAddress1 = (EditText) findViewById(R.id.et_address1);
        // 开始/结束时间
        mTvStartTime = (TextView) findViewById(R.id.tv_start_time);
        mTvStartDate = (TextView) findViewById(R.id.tv_start_date);
        mTvEndDate = (TextView) findViewById(R.id.tv_end_date);
        mTvEndTime = (TextView) findViewById(R.id.tv_end_time);
        // 用户的信息
        riUserHead = (RoundedImageView) findViewById(R.id.riv_game_matches_myself_head);
        mTvUserNickName = (TextView) findViewById(R.id.tv_game_matches_myself_name);
        mTvUserEloScore = (TextView) findViewById(R.id.tv_game_matches_myself_score);
        // 对手信息
        riCompetitorAvatar = (RoundedImageView) findViewById(R.id.riv_game_matches_other_head);
        mTvCompetitorName = (TextView) findViewById(R.id.tv_game_matches_other_name);
        mTvCompetitorEloRates = (TextView) findViewById(R.id.tv_game_matches_other_score);
        //选择对手
        mLlMatcherContainer = (RelativeLayout) findViewById(R.id.ll_opponent);
        //分数
        mEtOwnScore = (EditText) findViewById(R.id.et_own_score);
        mEtCompetitorScore = (EditText) findViewById(R.id.et_competitor_score);
    }

    @Override
    public void initData() {
        // 获取本地保存的用户个人信息
        weplayContext = WeplayContext.getInstance();
        // The stored user id drives both the local profile lookup and the later check of whose
        // rating a reply belongs to.
        mUserId = PreferencesUtils.getString(getActivity(), "user_id");
        UserProfileDao userProfileDao = new UserProfileDao(getApplicationContext());
        if (TextUtils.isEmpty(mAuthToken)) {
            mAuthToken = PreferencesUtils.getString(getActivity(), "auth_token");
        }
        // A null profile leaves the header blank; the calendar setup below still runs.
        mUserProfile = userProfileDao.findUserProfileById(mUserId);
        if (mUserProfile != null) { // 如果用户信息不为空
            PicassoUtils.showHeadIconInView(getApplicationContext(),
                    riUserHead, "http://images.example/" + mUserProfile.getAvatar(), false);
            mTvUserNickName.setText(mUserProfile.getNickName());
            Elo elo = mUserProfile.getElo();
            // With no stored Elo and a network, the rating is fetched and filled in when
            // SIGNAL_REQUEST_USER_INFO arrives; otherwise the stored rating is shown, or 0 when it
            // is missing.
            if (elo == null & isNetworkAvailable()) {
                showProgressDialog();
                requestUserProfile(mUserId);
            } else {
                mTvUserEloScore.setText(String.valueOf(elo != null?elo.getEloRates() : 0));
            }
        }
        // Loaded before setStartCalendar and setEndCalendar below, which need both patterns.
        mDateFormat = getActivity().getString(R.string.format_date);
        mTimeFormat = getActivity().getString(R.string.format_time);
        // 获取当前日期时间
        mCurrentCalendar = Calendar.getInstance();
        // 开始日期时间
        mStartCalendar = Calendar.getInstance();
        // 结束日期时间
        mEndCalendar = Calendar.getInstance();
        // These two calendars are replaced a few lines below by the fresh ones passed to the
        // setters; opening the screen at 14:20 shows start 14:20 and end 15:20.
        mEndCalendar.add(Calendar.HOUR_OF_DAY, 1);
        // 开始时间
        Calendar calendar = Calendar.getInstance();
        setStartCalendar(calendar);
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.add(Calendar.HOUR_OF_DAY, 1);
        setEndCalendar(calendarEnd);
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mTvRightDone.setOnClickListener(this);
        mTvAddress.setOnClickListener(this);
        mTvStartDate.setOnClickListener(this);
        mTvStartTime.setOnClickListener(this);
        mTvEndDate.setOnClickListener(this);
        mTvEndTime.setOnClickListener(this);
        mLlMatcherContainer.setOnClickListener(this);
        Calendar calendar = Calendar.getInstance();
        // Both date pickers open on today's date; the start picker offers the current year up to
        // two years ahead.
        mDatePickerDialogStart = DatePickerDialog.newInstance(new DateSetListener(TYPE_START),
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), true);
        mDatePickerDialogStart.setYearRange(mCurrentCalendar.get(Calendar.YEAR), mCurrentCalendar.get(Calendar.YEAR) + 2);
        mDatePickerDialogEnd = DatePickerDialog.newInstance(new DateSetListener(TYPE_END),
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), true);
        // The end picker's range starts at the current year and keeps the picker's own maximum
        // year.
        mDatePickerDialogEnd.setYearRange(mCurrentCalendar.get(Calendar.YEAR), mDatePickerDialogEnd.getMaxYear());
        //获取当前时间
        mTimePickerDialogStart = TimePickerDialog.newInstance(new TimeSetListener(TYPE_START),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true);
        mTimePickerDialogEnd = TimePickerDialog.newInstance(new TimeSetListener(TYPE_END),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), true);
    }


    @Override
    public void onClick(View v) {
        // One listener serves every clickable view here, including the dialog button wired in
        // enterPlayer.
        switch (v.getId()) {
            case R.id.ll_opponent: {
                choiceMatcher();//选择对手
                break;
            }
            case R.id.tv_address: {
                ActivityUtil.next(getActivity(), ChooseLocationActivity.class, null, REQUEST_CODE_ACTIVITY_LOCATION);
                break;
            }
            case R.id.tv_start_time: {
                // 显示开始时间的dialog
                mTimePickerDialogStart.show(getActivity().getSupportFragmentManager(), TIME_PICKER_TAG_START);
                break;
            }
            case R.id.tv_start_date: {
                // 显示开始日期的dialog
                mDatePickerDialogStart.show(getActivity().getSupportFragmentManager(), DATE_PICKER_TAG_START);
                break;
            }
            case R.id.tv_end_time: { // 显示结束时间的Dialog
                mTimePickerDialogEnd.show(getActivity().getSupportFragmentManager(), TIME_PICKER_TAG_END);
                break;
            }
            case R.id.tv_end_date: { // 显示结束日期的Dialog
                mDatePickerDialogEnd.show(getActivity().getSupportFragmentManager(), DATE_PICKER_TAG_END);
                break;
            }
            // This button exists only after enterPlayer has built mEnterPlayerDialog, so the field
            // is set whenever this case runs.
            case R.id.btn_cancel_enter_success_yes: { // 提示对话框中点击确认
                mEnterPlayerDialog.dismiss();
                break;
            }
            case R.id.iv_back: { // 返回按钮
                this.finish();
                // Plays a slide-out transition as the screen closes.
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            }
            case R.id.tv_right_title: {
                // Without a network the tap does nothing in this method.
                if (isNetworkAvailable()) {
                    createNewAct();
                }
                break;
            }
        }
    }

    /*----------------*/
    //选择对手
    private void choiceMatcher(){
        Bundle bundle = new Bundle();
        ActivityUtil.next(getActivity(), ChoiceFriendActivity.class, bundle, REQUEST_CODE_CHOICE_MATCHER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is acted on, so a cancelled picker keeps the earlier location or
        // opponent.
        switch (resultCode) {
            case RESULT_OK: {
                activityResultOk(requestCode, data);
                break;
            }

            default:
                break;
        }
    }

    private void activityResultOk(int requestCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_ACTIVITY_LOCATION: { // 选择了地点
                // The location comes back as a Serializable under its class name; if the extra is
                // absent mSuggestion becomes null and the upload is blocked until a new one is
                // picked.
                mSuggestion = (KeywordSuggestion) data.getSerializableExtra(KeywordSuggestion.class.getName());
                if (mSuggestion != null) {
                    mTvAddress.setText(mSuggestion.getmAbbreviation());
                }
                break;
            }
            case REQUEST_CODE_CHOICE_MATCHER: { // 选择了对手
                Bundle extras = data.getExtras();
                // The opponent comes back as a Parcelable stored under the UserProfile class name.
                UserProfile matcherProfile = extras.getParcelable(UserProfile.class.getName());
                if (matcherProfile != null) {
                    // Set before the Elo check so requestUserProfile below asks for this
                    // opponent's profile.
                    mCompetitorId = matcherProfile.getUserId();// 对手的id
                    PicassoUtils.showHeadIconInView(getApplicationContext(),
                            riCompetitorAvatar,  "http://images.example/" + matcherProfile.getAvatar(), false);
                    mTvCompetitorName.setText(matcherProfile.getNickName());
                    Elo elo = matcherProfile.getElo();
                    // Same rule as for the user's own rating: fetch when it is missing and a
                    // network exists, otherwise show it or 0.
                    if (elo == null && isNetworkAvailable()) {
                        showProgressDialog();
                        requestUserProfile(mCompetitorId);
                    } else {
                        mTvCompetitorEloRates.setText(String.valueOf(elo != null?elo.getEloRates() : 0));
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    /*----------------*/
    // 获取用户个人信息
    private void requestUserProfile(String  userId) {
        // The id goes into the query, and the bundle carries it back to handleRequestUserInfo,
        // which uses it to store the profile under the right user.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", userId);
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        OkHttpUtil.getJsonWithToken
                (HttpUtils.spLiteUrl("https://api.example/api/v1/", "user/profile", params),
                        mAuthToken,
                        new CallbackDefault(SIGNAL_REQUEST_USER_INFO, mHandler, bundle));
    }

    /**
     * 设置开始日期数据
     * @param startCalendar
     */
    private void setStartCalendar(Calendar startCalendar) {
        // A null calendar is ignored; the object is kept by reference, so the listeners' later
        // edits change this same instance.
        if (startCalendar != null) {
            mStartCalendar = startCalendar;
            mTvStartDate.setText(DateUtils.dateToString(startCalendar.getTime(), mDateFormat));
            mTvStartTime.setText(DateUtils.dateToString(startCalendar.getTime(), mTimeFormat));
        }
    }

    /**
     * 设置结束日期数据
     * */
    private void setEndCalendar(Calendar endCalendar) {
        if (endCalendar != null) {
            mEndCalendar = endCalendar;
            mTvEndDate.setText(DateUtils.dateToString(endCalendar.getTime(), mDateFormat));
            mTvEndTime.setText(DateUtils.dateToString(endCalendar.getTime(), mTimeFormat));
        }
    }

    //开始时间
    private Calendar getStartTime() {
        return mStartCalendar;
    }

    //结束时间
    private Calendar getEndCalendar() {
        return mEndCalendar;
    }

    /*----------------*/
    // 创建新的球局
    private void createNewAct() {
        // 默认设置
        String name = "PongLadder";
        // Start and end are read at the moment of upload, so they reflect the last picker changes.
        Calendar start = getStartTime();
        Calendar end = getEndCalendar();
        // Fixed defaults sent unchanged with every upload.
        int type = 1;
        int minScore = 600;
        int maxScore = 5000;
        int maxNum = 10000;
        // 地址
        String address = mTvAddress.getText().toString().trim();
        // 详细地址
        String address1 = mEtAddress1.getText().toString().trim();
        // 备注
        String notes = "";

        // The "+00" suffix is appended to the formatted text as is; the time itself is not
        // converted before formatting.
        String startTime = DateUtils.dateToString(start.getTime(), "yyyy-MM-dd HH:mm:ss") + "+00";
        String endTime = DateUtils.dateToString(end.getTime(), "yyyy-MM-dd HH:mm:ss") + "+00";

        // 用户的id
        String userId = mUserProfile != null ? mUserProfile.getUserId() : mUserId;
        String ownScore = mEtOwnScore.getText().toString().trim();
        String competitorScore = mEtCompetitorScore.getText().toString().trim();
        // Checks run in order: location, opponent, own score, competitor score, and the first
        // failure stops the upload. With a location and an opponent but an empty own score, only a
        // toast appears and no request is sent; the progress dialog shows only once all four are
        // present.
        if (mSuggestion == null) {
            ToastRemind.toast(getActivity(), R.string.pvp_address_null);
        } else if (TextUtils.isEmpty(mCompetitorId)) {// 未选择对手
            // A missing opponent gets a modal dialog instead of a toast.
            enterPlayer();
        } else if(TextUtils.isEmpty(ownScore)){
            ToastRemind.toast(getActivity(), R.string.enter_your_own_score);
        } else if(TextUtils.isEmpty(competitorScore)){
            ToastRemind.toast(getActivity(), R.string.enter_your_own_score);
        } else {
            showProgressDialog();
            // 采用乒乓球服务器创建
            createNewAct(name, address, address1, notes, startTime, endTime,
                    mSuggestion.getLongitude(), mSuggestion.getLatitude(), type,
                    minScore, maxScore, maxNum, userId, ownScore,mCompetitorId, competitorScore);
        }
    }

    // 提示未选择对手
    private void enterPlayer() {
        // A new dialog is inflated on every call and replaces the previous one in
        // mEnterPlayerDialog.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_enter_success, null);
        mEnterPlayerDialog = new Dialog(getActivity(), R.style.background);
        mEnterPlayerDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = mEnterPlayerDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0; // 新位置X坐标
        // The window is placed at x 0 and y equal to the display height, filling the width and
        // height of the screen.
        lp.y = getActivity().getWindowManager().getDefaultDisplay().getHeight(); // 新位置Y坐标
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度
        mEnterPlayerDialog.onWindowAttributesChanged(lp);
        // Touching outside does not close it; the confirm button is the way out.
        mEnterPlayerDialog.setCanceledOnTouchOutside(false);
        mEnterPlayerDialog.show();
        Button btnCancelEnterSuccessYes = (Button) view.findViewById(R.id.btn_cancel_enter_success_yes);
        // The button goes to the activity's onClick, which handles btn_cancel_enter_success_yes.
        btnCancelEnterSuccessYes.setOnClickListener(this);
    }

    private void createNewAct(String name, String address, String address1, String notes, String startTime,
                              String endTime, double lg, double lt,
                              int type, int scoreFrom, int scoreTo,
                              int maxNum, String userId, String userScore,String competitorId, String competitorScore) {
        // An Object map keeps the coordinates and limits as numbers, while the ids and scores stay
        // strings, before HttpUtils turns it into JSON.
        HashMap<String, Object> params = new HashMap<>();
        params.put("name", name);
        params.put("address", address);
        params.put("address1", address1);
        params.put("description", notes);
        params.put("start_at", startTime);
        params.put("until", endTime);
        params.put("lg", lg);
        params.put("lt", lt);
        params.put("activity_type", type);
        params.put("score_from", scoreFrom);
        params.put("score_to", scoreTo);
        params.put("max_members", maxNum);
        params.put("own_id", userId);
        params.put("own_score", userScore);
        params.put("competitor_id", competitorId);
        params.put("competitor_score", competitorScore);
        String json = HttpUtils.hashMapToJson(params);
        // Posted with the auth token; the reply returns as SIGNAL_CREATE_NEW_ACT.
        OkHttpUtil.postJsonWithToken
                (mAuthToken,
                        "https://api.example/api/v1/activity/new",
                        json,
                        new CallbackDefault(SIGNAL_CREATE_NEW_ACT, mHandler));
    }

    /*----------------*/
    //处理网络返回结果
    @Override
    public void handleMessage(Message msg) {
        // Each server reply first dismisses the progress dialog opened before its request, then
        // goes to its handler.
        super.handleMessage(msg);
        switch (msg.what) {
            case SIGNAL_CREATE_NEW_ACT: {
                dismissProgressDialog();
                handleCreateNewAct((String) msg.obj, msg.arg1);
                break;
            }
            case SIGNAL_REQUEST_USER_INFO: {
                dismissProgressDialog();
                // msg.getData() returns the bundle built in requestUserProfile, holding the
                // user_id that was asked for.
                handleRequestUserInfo((String) msg.obj, msg.arg1, msg.getData());
                break;
            }
            case REQUEST_USER_INFO: {
                dismissProgressDialog();
                break;
            }
        }
    }

    private void handleRequestUserInfo(String result, int status, Bundle data) {
        // On success the reply is stored through weplayContext and the rating goes to one of the
        // two headers; on failure the server message is shown through toastErrFromServer.
        if (HttpUtils.isSuccued(status)) {
            String userId = data.getString("user_id");
            UserProfile profile = weplayContext.saveUserInfo(userId, result);
            // Ids are compared ignoring case; any id other than the user's own is treated as the
            // opponent.
            if(profile.getUserId().equalsIgnoreCase(mUserId)) {
                mTvUserEloScore.setText(String.valueOf(profile.getElo().getEloRates()));
            }else{
                mTvCompetitorEloRates.setText(String.valueOf(profile.getElo().getEloRates()));
            }
        } else {
            toastErrFromServer(result);
        }
    }

    //返回上传成绩的结果
    private void handleCreateNewAct(String result, int status) {
        // On success won_rates is read from the reply; a positive value gets the plus string in
        // front, so 12 becomes plus plus "12", while -8 and 0 are shown as "-8" and "0".
        if (HttpUtils.isSuccued(status)) {
            try {
                JSONObject json = new JSONObject(result);
                int score = json.getInt("won_rates");
                String message;
                if(score > 0 ){
                    message = getString(R.string.result_upload_score, getString(R.string.plus)+score);
                }else{
                    message = getString(R.string.result_upload_score, String.valueOf(score));
                }
                // Tapping the dialog's content leaves the screen through ActivityUtil.goBack.
                MQViewUtil.showActionNeededDialogWithContentListener(this, message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtil.goBack(QuickUploadScoreActivity.this);
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // On failure the raw reply text is shown as the toast.
            ToastRemind.toast(getActivity(), result);
        }
    }


    //点击屏幕关闭软键盘
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity hide the soft keyboard and return whether it was hidden;
        // when no view has focus the exception is caught and false is returned.
        boolean isHideInput = false; //隐藏软键盘
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            isHideInput = inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
        return isHideInput;
    }

    /**
     * Handles a picked hour and minute for the start or end, chosen by the type given at
     * construction.
     */
    private class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
        private int type = TYPE_START;

        public TimeSetListener(int type) {
            this.type = type;
        }

        @Override
        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
            // Refreshed on every pick so the check below compares against the moment of selection.
            mCurrentCalendar = Calendar.getInstance();
            boolean isToast = false;
            switch (type) {
                case TYPE_START:
                    // 开始时间
                    mStartCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    mStartCalendar.set(Calendar.MINUTE, minute);
                    // A start earlier than now is replaced by the now calendar itself, so
                    // mStartCalendar and mCurrentCalendar then share one object.
                    if (DateUtils.compareCalendar(mStartCalendar, mCurrentCalendar) < 0) {
                        // 开始时间早于当前时间
                        mStartCalendar = mCurrentCalendar;
                        ToastRemind.toast(getActivity(), R.string.toast_time_before_current);
                    }
                    mTvStartTime.setText(DateUtils.dateToString(mStartCalendar.getTime(), mTimeFormat));
                    break;
                case TYPE_END:
                    // 结束时间
                    mEndCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    mEndCalendar.set(Calendar.MINUTE, minute);
                    // Only a direct edit of the end warns; an end pushed forward by a start change
                    // moves silently.
                    isToast = true;
                    break;
            }
            // Builds start plus one hour as the earliest allowed end. A start of 21:30 with an end
            // of 22:00 moves the end to 22:30; a start of 23:30 gives 00:30 on the next day, as
            // add carries into the date.
            Calendar calendar = Calendar.getInstance();
            calendar.set(mStartCalendar.get(Calendar.YEAR), mStartCalendar.get(Calendar.MONTH),
                    mStartCalendar.get(Calendar.DAY_OF_MONTH), mStartCalendar.get(Calendar.HOUR_OF_DAY),
                    mStartCalendar.get(Calendar.MINUTE));
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            if (DateUtils.compareCalendar(mEndCalendar, calendar) < 0) {
                // 如果开始时间与结束时间最少需要相隔一个小时，即结束时间要不少于开始时间后一个小时
                mEndCalendar = calendar;
                if (isToast) {
                    ToastRemind.toast(getActivity(), R.string.toast_endtime_before_starttime);
                }
            }
            // Only the end time text is refreshed in this listener.
            mTvEndTime.setText(DateUtils.dateToString(mEndCalendar.getTime(), mTimeFormat));
        }

    }

    /**
     * Handles a picked day for the start or end, with the same clamping as TimeSetListener but on
     * the date fields.
     */
    private class DateSetListener implements com.brateren.pongladder.datepicker.DatePickerDialog.OnDateSetListener {

        private int mType = TYPE_START;

        public DateSetListener(int type) {
            mType = type;
        }

        @Override
        public void onDateSet(com.brateren.pongladder.datepicker.DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
            mCurrentCalendar = Calendar.getInstance();
            boolean isToast = false;
            switch (mType) {
                case TYPE_START:
                    // 开始时间
                    mStartCalendar.set(year, monthOfYear, dayOfMonth);
                    if (DateUtils.compareCalendar(mStartCalendar, mCurrentCalendar) < 0) {
                        // 开始时间早于当前时间
                        mStartCalendar = mCurrentCalendar;
                        ToastRemind.toast(getActivity(), R.string.toast_time_before_current);
                    }
                    // Both start labels are refreshed because clamping to now can change the time
                    // as well as the date.
                    mTvStartDate.setText(DateUtils.dateToString(mStartCalendar.getTime(), mDateFormat));
                    mTvStartTime.setText(DateUtils.dateToString(mStartCalendar.getTime(), mTimeFormat));
                    break;
                case TYPE_END:
                    // 结束时间
                    mEndCalendar.set(year, monthOfYear, dayOfMonth);
                    isToast = true;
                    break;
            }
            // Same rule as in the time listener: the end must fall at least one hour after the
            // start. Picking an end day before the start day moves the end to start plus one hour
            // and warns.
            Calendar calendar = Calendar.getInstance();
            calendar.set(mStartCalendar.get(Calendar.YEAR), mStartCalendar.get(Calendar.MONTH), mStartCalendar.get(Calendar.DAY_OF_MONTH),
                    mStartCalendar.get(Calendar.HOUR_OF_DAY), mStartCalendar.get(Calendar.MINUTE));
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            if (DateUtils.compareCalendar(mEndCalendar, calendar) < 0) {
                mEndCalendar = calendar;
                if (isToast) {
                    ToastRemind.toast(getActivity(), R.string.toast_endtime_before_starttime);
                }
            }
            // Both end labels are refreshed since the clamp can move the time as well as the date.
            mTvEndDate.setText(DateUtils.dateToString(mEndCalendar.getTime(), mDateFormat));
            mTvEndTime.setText(DateUtils.dateToString(mEndCalendar.getTime(), mTimeFormat));
        }
    }


}
