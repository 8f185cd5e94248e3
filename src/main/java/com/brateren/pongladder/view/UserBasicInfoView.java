/*
 * A compound profile card: it inflates its own layout, fetches one user's profile over HTTP, turns
 * the JSON into a FriendShips, UserProfile and Elo model, and fills its labels from that model. A
 * response comes back to handleMessage through mHandler as HANDLE_MESSAGE_USER_BASIC_INFO.
 * handleUserProfileCallback then posts a HandleUserProfileRunnable to the same handler, which
 * builds the model and sends REFRESH_USER_INFO. handleRefreshUserInfo then derives age and
 * attendance and pushes everything through setData into the private setters. mUserId, set by
 * setId, decides which ids the parsed model gets and which owner-only controls stay visible, so it
 * should be set before a response is parsed.
 */
package com.brateren.pongladder.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.profile.HistoryRecordActivity;
import com.brateren.pongladder.activity.profile.MyQRCodeActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.DataInitCompleteCallback;
import com.brateren.pongladder.listener.HandleMessageCallback;
import com.brateren.pongladder.model.Elo;
import com.brateren.pongladder.model.FriendShips;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.DateUtils;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.StringUtils;
import com.brateren.pongladder.util.ToastRemind;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBasicInfoView extends LinearLayout
        implements  View.OnClickListener, HandleMessageCallback {
    /**
     * What codes that handleMessage dispatches on: the first marks the raw profile response, the
     * second asks for a UI refresh from the parsed model.
     */
    private static final int HANDLE_MESSAGE_USER_BASIC_INFO = 0;
    private static final int REFRESH_USER_INFO = 1;
    private TextView mTvUsername = null;
    private TextView mTvAge = null;
    private TextView mTvTitleRecords = null;
    private TextView mTvAttendance = null;
    private TextView mTvUserId = null;
    private TextView mTvUserScore = null;
    private TextView mTvWintotal = null;
    private TextView mTvUerLevel = null;
    private TextView mTvWinRates = null;
    private LinearLayout mLlHistoryRecord = null;
    private HeadImageGenderView mHigvHeadIcon = null;
    private ImageView mIvGrCode;
    private ImageView mIvRules;
    /**
     * Created in every constructor before inflation and handed to CallbackDefault, so network
     * results and posted runnables all reach this view through handleMessage on the handler's
     * thread.
     */
    private final BaseHandler<UserBasicInfoView> mHandler;
    private String mAuthToken = null;
    /**
     * Id of the profile being shown, set only by setId; mMyUsrId below is the stored logged-in id,
     * and comparing the two gates history, QR code and rules.
     */
    private String mUserId = null;
    private FriendShips mFriendShips = null;
    private DataInitCompleteCallback mDataInitComplete = null;
    private String mMyUsrId = null;

	public UserBasicInfoView(Context context) {
		super(context);
        mHandler = new BaseHandler<>(this);
        initUI(context);
	}

    public UserBasicInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new BaseHandler<>(this);
        initUI(context);
    }

    public UserBasicInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHandler = new BaseHandler<>(this);
        initUI(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UserBasicInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mHandler = new BaseHandler<>(this);
        initUI(context);
    }

    /**
     * Inflates with this view as root, so the layout's children become direct children of this
     * LinearLayout.
     */
    private void initUI(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_userinfo_basic, this);
    }

	/**
	 * Views are bound only here, so the setters and listeners rely on this running first; initData
	 * and initListener come after binding because initListener attaches to the bound views.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
        mHigvHeadIcon = (HeadImageGenderView) findViewById(R.id.user_info_head);
        mTvUsername = (TextView) findViewById(R.id.tv_user_info_name);
        mTvAge = (TextView) findViewById(R.id.tv_user_info_age);
        mTvAttendance = (TextView) findViewById(R.id.tv_user_info_attendance);
        mTvUserId = (TextView) findViewById(R.id.tv_user_info_id);
        mIvRules = (ImageView) findViewById(R.id.iv_rules);
        mIvGrCode = (ImageView) findViewById(R.id.tv_user_info_qr_code);
        mTvTitleRecords = (TextView) findViewById(R.id.tv_title_records);
        mTvUerLevel = (TextView) findViewById(R.id.tv_user_info_level);
        mTvUserScore = (TextView) findViewById(R.id.tv_user_info_score);
        mTvWintotal = (TextView) findViewById(R.id.tv_user_info_win_total);
        mLlHistoryRecord = (LinearLayout) findViewById(R.id.ll_history_record);
        mTvWinRates = (TextView) findViewById(R.id.tv_user_info_win_score);
        initData();
        initListener();
	}

    /**
     * The token read here is what requestUserInfo sends, so requests are only authenticated once
     * inflation has finished.
     */
    private void initData() {
        mAuthToken = PreferencesUtils.getString(getContext(), "auth_token");
        mMyUsrId = PreferencesUtils.getString(getContext(), "user_id");

    }

    private void initListener() {
        mIvRules.setOnClickListener(this);
        mIvGrCode.setOnClickListener(this);
        mLlHistoryRecord.setOnClickListener(this);
    }

    /**
     * Negative values are clamped, so -5 shows as 0 in the formatted attendance text.
     */
    private void setAttendance(int attendance) {
        if (attendance <= 0) {
            attendance = 0;
        }
        mTvAttendance.setText(getResources().getString(R.string.format_user_info_attendance, attendance));
    }

    private void setUserName(String userName) {
        // An empty or null name falls back to the string resource for the user themselves.
        if (TextUtils.isEmpty(userName)) {
            userName = getResources().getString(R.string.myself);
        }
        mTvUsername.setText(userName);
    }

    private void setAge(int age) {
        String ageText = null;
        // Zero or negative ages, such as the 0 handleRefreshUserInfo uses for a missing birthday,
        // show placeholder text instead of a number.
        if (age > 0) {
            ageText = String.valueOf(age);
        } else {
            ageText = getResources().getString(R.string.tips_without_null);
        }
        mTvAge.setText(ageText);
    }

    /**
     * The raw id is stored, even when null, while the label shows an empty string for null. For
     * anyone but the logged-in user, the records title loses its drawable and the QR icon is
     * hidden.
     */
    public void setId(String id) {
        mUserId = id;
        id = TextUtils.isEmpty(id)?"":id;
        mTvUserId.setText(getResources().getString(R.string.format_user_info_id, id));
        if (!isUserLoggedInUser()) {
            mTvTitleRecords.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mIvGrCode.setVisibility(View.GONE);
        }
    }


    public void setUserLevel(String level) {
        level = TextUtils.isEmpty(level)?"":level;
        mTvUerLevel.setText(level);
    }


    /**
     * Shows the score clamped at zero and a signed change label: 0 hides the label, 12 becomes
     * "+12", and -7 stays "-7" because String.valueOf keeps the minus.
     */
    private void setUserntegral(int integral, int winRates) {
        if (integral < 0) {
            integral = 0;
        }
        mTvUserScore.setText(String.valueOf(integral));
        if (winRates == 0) {
            mTvWinRates.setVisibility(View.GONE);
        } else {
            mTvWinRates.setVisibility(View.VISIBLE);
            String score = null;
            if (winRates > 0) {
                score = "+" + winRates;
            } else {
                score = String.valueOf(winRates);
            }
           mTvWinRates.setText(getContext().getString(R.string.tips_win_rates, score));
        }
    }

    private void setWinTotal(int win, int total) {
        // Both counts are clamped at zero and win is capped at total, so win 9 with total 7
        // displays 7 and 7.
        win = win<0?0:win;
        total = total<0?0:total;
        if (win > total) {
            win = total;
        }
       mTvWintotal.setText(getResources()
               .getString(R.string.format_user_info_win_total, win, total));
    }


    /**
     * Each branch decides from the clicked view's id; history and QR code only open when the shown
     * profile is the logged-in user's own.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.ll_history_record:
                if (mUserId != null && mUserId.equals(mMyUsrId)) {
                    // The bundle is still empty here, so the history screen receives no user id.
                    ActivityUtil.next((Activity) getContext(), HistoryRecordActivity.class, bundle);
                }

                break;
            case R.id.iv_rules:
                showRules();
                break;
            case R.id.tv_user_info_qr_code:
                if (!mMyUsrId.equals(mUserId)) {
                    break;
                }
                bundle.putString("user_id", mUserId);
                // Before any profile has been parsed, mFriendShips is null and the QR screen gets
                // empty nick and score strings; otherwise it gets the avatar, nick and Elo rate
                // from the parsed profile.
                if (mFriendShips != null) {
                    UserProfile userProfile = mFriendShips.getmFriendUserProfile();
                    if (userProfile != null) {
                        bundle.putString("user_head", userProfile.getAvatar());
                        bundle.putString("user_nick_name", userProfile.getNickName());
                        bundle.putString("user_score", String.valueOf(userProfile.getElo().getEloRates()));
                    }
                } else {
                    bundle.putString("user_nick_name", "");
                    bundle.putString("user_score", "");
                }
                ActivityUtil.next((Activity) getContext(), MyQRCodeActivity.class, bundle);
                break;
            default:
                break;
        }

    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLE_MESSAGE_USER_BASIC_INFO:
                handleUserProfileCallback((String) msg.obj, msg.arg1);
                break;
            case REFRESH_USER_INFO:
                handleRefreshUserInfo();
                break;
            default:
                break;
        }
    }
    /**
     * Builds the URL with the id as query parameter and the token from initData. It does not
     * change mUserId, so the parsed model is tagged with whatever id setId last stored.
     */
    public void requestUserInfo(String userId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", userId);
        OkHttpUtil.getJsonWithToken(HttpUtils.spLiteUrl("https://api.example/api/v1/", "user/profile", params), mAuthToken, new CallbackDefault(HANDLE_MESSAGE_USER_BASIC_INFO, mHandler));

    }
    public FriendShips getmFriendShips() {
        return mFriendShips;
    }

    public void setDataInitCompleteCallback(DataInitCompleteCallback dataInitCompleteCallback) {
        mDataInitComplete = dataInitCompleteCallback;
    }

    /**
     * Parses one profile response on the handler's thread into fresh model objects, replacing any
     * earlier mFriendShips and userProfile. The friendship id joins both ids, e.g. "12" + "34"
     * gives "1234". Flags and profile fields are only set when their key is present, so absent
     * keys leave the model defaults.
     */
    private class HandleUserProfileRunnable implements Runnable {
        private String message = null;
        public HandleUserProfileRunnable(String message) {
            this.message = message;
        }
        @Override
        public void run() {
            try {
                JSONObject jsonObject = new JSONObject(message);
                mFriendShips = new FriendShips();
                mFriendShips.set_id(mMyUsrId + mUserId);
                userProfile = new UserProfile();
                userProfile.setUserId(mUserId);
                mFriendShips.setmFriendUserProfile(userProfile);
                if (jsonObject.has("has_invitation")) {
                    mFriendShips.setIsInvited(jsonObject.getBoolean("has_invitation"));
                }
                if (jsonObject.has("is_blocked")) {
                    mFriendShips.setIsBlocked(jsonObject.getBoolean("is_blocked"));
                }
                if (jsonObject.has("is_friend")) {
                    mFriendShips.setIsFollowed(jsonObject.getBoolean("is_friend"));
                }

                if (jsonObject.has("date_of_birth")) {
                    userProfile.setDataOfBirthday(jsonObject.getString("date_of_birth"));

                }
                if (jsonObject.has("nick_name")) {
                    userProfile.setNickName(jsonObject.getString("nick_name"));
                    userProfile.setSortLetters(StringUtils.getSortLetter(userProfile.getNickName()));
                }
                if (jsonObject.has("avatar")) {
                    String avatar = jsonObject.getString("avatar");
                    // An empty avatar or the literal text "null" is replaced by the default avatar
                    // file name.
                    userProfile.setAvatar(TextUtils.isEmpty(avatar)||avatar.equalsIgnoreCase("null")?"default_avatar.png":avatar);
                }
                if (jsonObject.has("gender")) {
                    userProfile.setGender(jsonObject.getBoolean("gender"));
                }
                if (jsonObject.has("cell_phone")) {
                    userProfile.setCellPhone(jsonObject.getString("cell_phone"));
                }
                // isNull is true for a missing key as well as for JSON null, so both skip the
                // setter.
                if (!jsonObject.isNull("won_elo_rates")) {
                    userProfile.setWinEloRates(jsonObject.getInt("won_elo_rates"));
                }

                // An Elo is always attached, even without an "elo" object, so
                // handleRefreshUserInfo can read it without a null check; its counters then keep
                // their defaults.
                Elo elo = new Elo();
                elo.set_id(mUserId);
                userProfile.setElo(elo);
                if (jsonObject.has("elo")) {
                    JSONObject eloJb = jsonObject.getJSONObject("elo");
                    if (!eloJb.isNull("total_matches")) {
                        elo.setTotalMatches(eloJb.getInt("total_matches"));
                    }
                    if (!eloJb.isNull("win_matches")) {
                        elo.setWinMathches(eloJb.getInt("win_matches"));
                    }
                    if (!eloJb.isNull("elo_rates")) {
                        // The rate is read as a double and truncated, so 1523.8 is stored as 1523.
                        elo.setEloRates((int) eloJb.getDouble("elo_rates"));
                    }
                    if (!eloJb.isNull("joined_matches")) {
                        elo.setJoinMatches(eloJb.getInt("joined_matches"));
                    }
                    if (!eloJb.isNull("joined_activities")) {
                        elo.setJoinActivities(eloJb.getInt("joined_activities"));
                    }
                    if (!eloJb.isNull("total_activities")) {
                        elo.setTotalActivities(eloJb.getInt("total_activities"));
                    }
                }
                // The UI update goes out as a separate message, so the init callback below runs
                // with the finished model before the labels are refreshed.
                Message message1 = mHandler.obtainMessage();
                message1.what = REFRESH_USER_INFO;
                mHandler.sendMessage(message1);
                if (mDataInitComplete != null) {
                    mDataInitComplete.dataInitComplete(mFriendShips);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Clearing the reference lets handleUserProfileCallback know that no parse is pending.
            mHandler.removeCallbacks(this);
            handleUserProfileRunnable = null;
        }
    }
    private HandleUserProfileRunnable handleUserProfileRunnable = null;
    private UserProfile userProfile = null;
    /**
     * On success, a parse that is still pending is cancelled and a new one is posted, so only the
     * newest response is parsed. On failure, the response text is shown as a toast.
     */
    private void handleUserProfileCallback(String message, int tag) {
        if (HttpUtils.isSuccued(tag)) {
            if (handleUserProfileRunnable != null) mHandler.removeCallbacks(handleUserProfileRunnable);
            handleUserProfileRunnable = new HandleUserProfileRunnable(message);
            mHandler.post(handleUserProfileRunnable);
        } else {
            ToastRemind.toast(getContext(), message);
        }
    }

    /**
     * The avatar path is appended to a fixed base URL. The rules icon is shown only when the
     * stored user id equals mUserId, and eloRates is the won Elo change passed on as
     * setUserntegral's sign-prefixed label.
     */
    private void setData(String avatar, boolean gender, String nick,
                         int age, int attendance, int elo, int eloRates
            ,String id, int win, int total) {
        mHigvHeadIcon.setHeadIcon("http://oss.example/" + avatar);
        mHigvHeadIcon.setGenderInMale(gender);

        String oldUsrId = PreferencesUtils.getString(getContext(), "user_id");

        if (oldUsrId.equals(mUserId)) {
            mIvRules.setVisibility(View.VISIBLE);
            setUserName(nick);
        } else {
            setUserName(nick);
            mIvRules.setVisibility(View.GONE);
        }
        setAge(age);
        setUserntegral(elo, eloRates);
        setAttendance(attendance);
        setId(id);
        setWinTotal(win, total);
    }

    private void showRules() {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.game_rules, null);
        ImageView ivClose = (ImageView) layout.findViewById(R.id.iv_close);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(layout).create();
        final AlertDialog alertDialog = builder.show();
        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    private void handleRefreshUserInfo() {
        Elo elo = userProfile.getElo();
        int age;
        // A birthday that is empty or the text "null" gives age 0, which setAge turns into
        // placeholder text. Otherwise the date is parsed as yyyy-MM-dd.
        if (TextUtils.isEmpty(userProfile.getDataOfBirthday()) || userProfile.getDataOfBirthday().equalsIgnoreCase("null")) {
            age = 0;
        } else {
            age = DateUtils.getAge(DateUtils.stringToDate(userProfile.getDataOfBirthday(), "yyyy-MM-dd"));
        }
        int attendance;
        // With no activities at all, attendance counts as 100. Otherwise it is the joined share
        // truncated to an int: 3 of 4 gives 75, and 2 of 3 gives 66.
        if (userProfile.getElo().getTotalActivities() == 0) {
            attendance = 100;
        } else {
            attendance = (int)(((float)elo.getJoinActivities()) / (float)elo.getTotalActivities() * 100);
        }
        setData(userProfile.getAvatar(),
                userProfile.isGender(),
                userProfile.getNickName(), age, attendance, elo.getEloRates()
                ,userProfile.getWinEloRates()
                , mUserId
                , elo.getWinMathches()
                , elo.getTotalMatches());
    }

    /**
     * Compares the stored logged-in id with mUserId ignoring case. setId relies on this to hide
     * owner-only decorations.
     */
    private boolean isUserLoggedInUser() {
        return PreferencesUtils.getLoggedInUserId(getContext())
                .equalsIgnoreCase(mUserId);
    }
}
