/*
 * Lets the signed-in user pick an opponent from a group event and submit both players' scores,
 * then shows the rating change the server returns. The event's id, status, date, time and address
 * come from intent extras, and the user's own name, avatar and Elo come from the local profile
 * database. The opponent is chosen in ChoiceMatcherActivity, and its result fills mCompetitorId
 * and the opponent views. Pressing Done posts the scores as JSON, and the reply comes back through
 * mHandler into handleMessage. initUI must run before initData and initEvent, because both use the
 * views it looks up.
 */
package com.brateren.pongladder.activity.groupevents;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.ChoiceMatcherActivity;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.database.UserProfileDao;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.model.Elo;
import com.brateren.pongladder.model.UserProfile;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.MQViewUtil;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PicassoUtils;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ToastRemind;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadGroupScoreActivity extends BaseActivity implements View.OnClickListener{
    /**
     * The upload callback gets this handler together with UPLOAD_GROUP_SCORE, and handleMessage
     * reads that code back from msg.what.
     */
    private final BaseHandler<UploadGroupScoreActivity> mHandler = new BaseHandler<>(this);
    private ImageView mIvBack;
    private TextView mTvDate,mTvStartUntilTime,mTvAddress;
    private TextView mTvRightTitle;

    private RoundedImageView rivOwnAvatar, rivCompetitorAvatar;
    private TextView mTvOwnName,mTvCompetitorName,mTvOwnEloRates,mTvCompetitorEloRates;
    private EditText mEtOwnScore,mEtCompetitorScore;
    private LinearLayout mLlMatcherContainer = null;

    /**
     * A new dialog is built each time Done is pressed before an opponent is chosen; its OK button
     * is routed back to onClick, which dismisses it.
     */
    private Dialog mEnterPlayerDialog;
    private String mUserId = null;
    /**
     * mGroupId comes from the extras, and mCompetitorId stays null until a matcher is picked;
     * while it is empty, Done shows the dialog instead of uploading.
     */
    private String mGroupId,mCompetitorId;
    private int status;

    /**
     * The two codes live in separate spaces: the first tags handler messages, the second tags the
     * picker's activity result.
     */
    private static final int UPLOAD_GROUP_SCORE = 0;
    private static final int REQUEST_CODE_CHOICE_MATCHER = 1;
    @Override
    public void setContent() {
        setContentView(R.layout.activity_upload_group_score);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        // The right-hand title, labelled as done, acts as the submit button.
        mTvRightTitle = (TextView) findViewById(R.id.tv_right_title);
        mTvRightTitle.setVisibility(View.VISIBLE);
        mTvRightTitle.setText(getString(R.string.done_label));

        mTvDate = (TextView) findViewById(R.id.tv_upload_score_date);
        mTvStartUntilTime = (TextView) findViewById(R.id.tv_upload_score_time);
        mTvAddress = (TextView) findViewById(R.id.tv_upload_score_address);

        rivOwnAvatar = (RoundedImageView) findViewById(R.id.riv_game_matches_myself_head);
        mTvOwnName = (TextView) findViewById(R.id.tv_game_matches_myself_name);
        mTvOwnEloRates = (TextView) findViewById(R.id.tv_game_matches_myself_score);

        rivCompetitorAvatar = (RoundedImageView) findViewById(R.id.riv_game_matches_other_head);
        mTvCompetitorName = (TextView) findViewById(R.id.tv_game_matches_other_name);
        mTvCompetitorEloRates = (TextView) findViewById(R.id.tv_game_matches_other_score);

        mEtOwnScore = (EditText) findViewById(R.id.et_own_score);
        mEtCompetitorScore = (EditText) findViewById(R.id.et_competitor_score);

        // Tapping this opponent area opens the matcher picker.
        mLlMatcherContainer = (LinearLayout) findViewById(R.id.ll_opponent);

    }

    @Override
    public void initData() {
        setCenterTitle(getString(R.string.text_upload_competition_score));
        Bundle _bundle = getIntent().getExtras();
        mUserId = PreferencesUtils.getString(getActivity(), "user_id");
        UserProfileDao mUserProfileDao = new UserProfileDao(getApplicationContext());
        // Without extras the group id stays null, status stays 0 and the date, time and address
        // keep their layout text.
        if (_bundle!=null){
            mGroupId = _bundle.getString("group_details_id");
            status = _bundle.getInt("group_details_stat");
            mTvDate.setText(_bundle.getString("group_details_start_date"));
            mTvStartUntilTime.setText(_bundle.getString("group_details_time"));
            mTvAddress.setText(_bundle.getString("group_details_address"));
        }

        // The user id from preferences is looked up in the local database; if no profile is found,
        // the own avatar, name and rating keep their layout defaults.
        UserProfile mUserProfile = mUserProfileDao.findUserProfileById(mUserId);
        if (mUserProfile!=null) {
            // The avatar URL is a fixed prefix followed by the profile's avatar value.
            PicassoUtils.showHeadIconInView(getActivity(), rivOwnAvatar, "http://avatars.example/" + mUserProfile.getAvatar(), false);
            mTvOwnName.setText(mUserProfile.getNickName());
            Elo _elo = mUserProfile.getElo();
            if (_elo != null) {
                mTvOwnEloRates.setText(String.valueOf(_elo.getEloRates()));
            }
        }
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mTvRightTitle.setOnClickListener(this);
        // All three listeners are this activity, so onClick tells them apart by view id.
        mLlMatcherContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both fields are read and trimmed on every click, so text made only of spaces counts as
        // empty.
        String mOwnScore = mEtOwnScore.getText().toString().trim();
        String mCompetitorScore = mEtCompetitorScore.getText().toString().trim();
        switch (v.getId()){
            case R.id.ll_opponent:
                choiceMatcher();
                break;
            case R.id.btn_cancel_enter_success_yes:
                mEnterPlayerDialog.dismiss();
                break;
            case R.id.iv_back:
                ActivityUtil.goBack(this);
                break;
            case R.id.tv_right_title:
                // An opponent must be chosen before the scores are checked at all.
                if (TextUtils.isEmpty(mCompetitorId)){
                    enterPlayer();
                }else {
                    if (TextUtils.isEmpty(mOwnScore)){
                        ToastRemind.toast(getActivity(), R.string.enter_your_own_score);
                    }else if (TextUtils.isEmpty(mCompetitorScore)){
                        ToastRemind.toast(getActivity(), R.string.enter_your_own_score);
                    }else {
                        // When the network check fails, no progress dialog is shown and nothing is
                        // sent.
                        if (isNetworkAvailable()) {
                            // This progress dialog is dismissed in handleMessage when the reply
                            // arrives, whether it succeeded or not.
                            showProgressDialog();
                            uploadScore(mGroupId, status, mUserId, mOwnScore, mCompetitorId, mCompetitorScore);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void enterPlayer() {
        // The view is inflated with no parent; the full-size layout params are given to
        // setContentView instead.
        View mEnterPlayer = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_enter_success, null);
        mEnterPlayerDialog = new Dialog(getActivity(), R.style.background);
        mEnterPlayerDialog.setContentView(mEnterPlayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Window mEnterPlayerWindow = mEnterPlayerDialog.getWindow();
        WindowManager.LayoutParams windowParams = mEnterPlayerWindow.getAttributes();
        windowParams.x = 0;
        windowParams.y = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mEnterPlayerDialog.onWindowAttributesChanged(windowParams);
        // Touches outside do not close the dialog, so only its OK button does.
        mEnterPlayerDialog.setCanceledOnTouchOutside(false);
        mEnterPlayerDialog.show();

        // The OK click goes to onClick under btn_cancel_enter_success_yes, which is the only place
        // the dialog is dismissed.
        Button mEnterPlayerOK = (Button) mEnterPlayer.findViewById(R.id.btn_cancel_enter_success_yes);
        mEnterPlayerOK.setOnClickListener(this);
    }

    private void choiceMatcher() {
        Bundle _bundle = new Bundle();
        _bundle.putString("group_id", mGroupId);
        // The picker gets the group id under "group_id" and reports back to onActivityResult with
        // REQUEST_CODE_CHOICE_MATCHER.
        ActivityUtil.next(getActivity(), ChoiceMatcherActivity.class, _bundle, REQUEST_CODE_CHOICE_MATCHER);
    }

    /**
     * The scores are sent as the trimmed strings the user typed, not as parsed numbers, so fields
     * holding "11" and "7" go out as "11" and "7"; status goes out as an int.
     */
    private void uploadScore(String mGroupId,int status,String mOwnId,String ownScore,String mCompetitorId,String competitorScore){
        HashMap<String, Object> _data = new HashMap<>();
        _data.put("activity_id", mGroupId);
        _data.put("status", status);
        _data.put("own_id", mOwnId);
        _data.put("own_score",ownScore);
        _data.put("competitor_id", mCompetitorId);
        _data.put("competitor_score", competitorScore);
        // The auth token is read from preferences on each upload, and the reply reaches mHandler
        // tagged UPLOAD_GROUP_SCORE.
        OkHttpUtil.postJsonWithToken(PreferencesUtils.getString(getActivity(), "auth_token"), "https://api.example/api/v1/activity/group/match/upload", HttpUtils.hashMapToJson(_data), new CallbackDefault(UPLOAD_GROUP_SCORE,mHandler));
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is acted on; a cancelled pick leaves any earlier opponent and
        // mCompetitorId unchanged.
        switch (resultCode){
            case Activity.RESULT_OK:
                handleResultOk(requestCode, data);
                break;
            default:
                break;
        }
    }

    private void handleResultOk(int requestCode,Intent data){
        switch (requestCode){
            case REQUEST_CODE_CHOICE_MATCHER:
                // The chosen profile arrives as a Parcelable stored under the UserProfile class
                // name.
                UserProfile matcherProfile = data.getExtras().getParcelable(UserProfile.class.getName());
                if (matcherProfile!=null){
                    // A new pick replaces the previous opponent's id, avatar, name and rating.
                    mCompetitorId = matcherProfile.getUserId();
                    PicassoUtils.showHeadIconInView(getApplicationContext(),rivCompetitorAvatar,"http://avatars.example/"+matcherProfile.getAvatar(),false);
                    mTvCompetitorName.setText(matcherProfile.getNickName());
                    mTvCompetitorEloRates.setText(String.valueOf(matcherProfile.getElo().getEloRates()));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 点击其他地方隐藏软键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 隐藏软键盘
        boolean result = false;
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Returns true only when a keyboard was actually hidden; if no view has focus, the
            // null from getCurrentFocus raises an exception that is caught, and false is returned.
            result = inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case UPLOAD_GROUP_SCORE:
                dismissProgressDialog();
                handleUploadGroupScoreMessage((String) msg.obj, msg.arg1);
                break;
            default:
                break;
        }
    }

    /**
     * The reply body is parsed only when HttpUtils.isSuccued accepts the code, and its won_rates
     * value picks the text: 12 becomes the plus string followed by 12, -5 becomes "-5", and 0
     * stays "0" with no sign. A failed code toasts the raw body instead. A body without won_rates
     * only prints the stack trace, so no dialog appears and the screen stays open.
     */
    private void handleUploadGroupScoreMessage(String message, int code) {
        if (HttpUtils.isSuccued(code)) {
            try {
                JSONObject _result = new JSONObject(message);
                int resultScore = _result.getInt("won_rates");

                String _showMessage;
                if (resultScore > 0) {
                    _showMessage = getString(R.string.result_upload_score, getString(R.string.plus)+resultScore);
                } else {
                    _showMessage = getString(R.string.result_upload_score, String.valueOf(resultScore));
                }
                // Confirming the result dialog leaves this screen.
                MQViewUtil.showActionNeededDialogWithContentListener(this, _showMessage, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityUtil.goBack(UploadGroupScoreActivity.this);
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastRemind.toast(getActivity(), message);
        }
    }
}
