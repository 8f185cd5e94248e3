/*
 * A form view for email verification that inflates its own layout, tracks whether the email and
 * code fields hold text, and drives a server exchange whose results come back as Messages to
 * handleMessage. A get-code click first checks the account with a GET request. The reply's
 * has_registered flag, read against mVerifyType (1 uses the registration endpoints, 2 the password
 * endpoints), decides whether a validation mail is requested. A sent mail starts a one-second
 * countdown on UIHandler that blocks repeat requests. Submitting the code posts it, and on success
 * opens the next activity with the username and finishes the host. The host needs to call
 * setProgressDialogCallback before any click reaches a network path, since those paths call it
 * without a null check.
 */
package com.brateren.pongladder.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.account.RegisterInfoActivity;
import com.brateren.pongladder.activity.account.ResetPasswordActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.HandleMessageCallback;
import com.brateren.pongladder.listener.ProgressDialogCallback;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.CommonUtils;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.StringUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewEmailVerification extends LinearLayout implements
		View.OnClickListener, HandleMessageCallback {
	/**
	 * Codes carried in Message.what. TIMECOUNT is used only with UIHandler for the countdown; the
	 * others tag CallbackDefault replies and error messages sent to mHandler.
	 */
	private static final int HANDLE_MESSAGE_TIMECOUNT = 0;
	private static final int HANDLE_MESSAGE_SEND_VALIDATION_MAIL = 1;
	private static final int HANDLE_MESSAGE_SUBMITVERIFY = 2;
	private static final int HANDLE_MESSAGE_EMAIL_VALID_FORGET = 3;
	private static final int HANDLE_MESSAGE_EMAIL_VERIFY_FORGET = 4;
	private static final int HANDLE_ERR_INFO = 5;
	private static final int HANDLE_MESSAGE_VERIFY_ACCOUNT = 6;
	
	
	/**
	 * Countdown length in one-second ticks. The button shows 60 down to 1, then returns to its
	 * normal text on the tick where time reaches 0.
	 */
	private static final int RETRY_INTERVAL = 60;
	private EditText mEtEmailEdit = null;
	private EditText mEtVerificationCodeEdit = null;
	private TextView mTvVerificationCodeGet = null;
	private TextView mEtNextStep = null;
	private TextView mTvErrInfo = null;
	private TextView mTvBackLogin = null;

	/**
	 * Set by MTextWatcher on every edit; the next-step button is enabled only while both are true.
	 */
	private boolean isEmailInputed = false;
	private boolean isVerifyCodeInputed = false;

	private int time = RETRY_INTERVAL;

	/**
	 * Each run shows the current time on the button and schedules itself one second later through
	 * UIHandler. At 0 it restores the button and unlocks requests instead of rescheduling.
	 */
	private final Runnable mTimeRunnable = new Runnable() {
		@Override
		public void run() {
			if (time == 0) {
				mTvVerificationCodeGet
						.setBackgroundDrawable(ContextCompat.getDrawable(getContext(),R.drawable.shape_verification_code_get));
				mTvVerificationCodeGet.setText(getResources().getString(R.string.text_verification_code_get));
				time = RETRY_INTERVAL;
				isVerifyBtnEnable = true;
			} else {
				mTvVerificationCodeGet
						.setBackgroundDrawable(ContextCompat.getDrawable(getContext(),R.drawable.shape_verification_code_countdown));
				mTvVerificationCodeGet.setText(String.valueOf(time));
				UIHandler.sendEmptyMessageDelayed(HANDLE_MESSAGE_TIMECOUNT,
						1000, new Handler.Callback() {
							@Override
							public boolean handleMessage(Message msg) {
								run();
								return false;
							}
						});
			}
			// Runs on both branches, so after the reset branch time is 59, not 60. This is why
			// handleSendValidationMail sets time back to RETRY_INTERVAL before every new
			// countdown.
			time--;
		}
	};
	/**
	 * False from a successful mail send until the countdown reaches 0; while false, get-code
	 * clicks return at once.
	 */
	private boolean isVerifyBtnEnable=true;
	/**
	 * Selects the endpoint in getVerifyCode and subVerifyCode and the target activity in
	 * finishVerifyCode. A value other than 1 or 2 falls to the empty default branch in each of
	 * these.
	 */
	private int mVerifyType = 1;
	/**
	 * Given to every CallbackDefault together with a message code; handleMessage switches on that
	 * code.
	 */
	private final BaseHandler<ViewEmailVerification> mHandler = new BaseHandler<ViewEmailVerification>(
			this);
	/**
	 * Filled from data.signature in the password verify reply and passed on to
	 * ResetPasswordActivity. It keeps its earlier value, initially null, when that parsing fails.
	 */
	private String mSignature=null;
	private ProgressDialogCallback mProgressCallback=null;
	public ViewEmailVerification(Context context) {
		super(context);
		initUI(context);
	}

	public ViewEmailVerification(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	public ViewEmailVerification(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initUI(context);
	}

	@TargetApi(21)
	public ViewEmailVerification(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initUI(context);
	}

	/**
	 * Inflates the layout with this view as parent, so the found children live inside it. The
	 * next-step button starts disabled until both watchers report text.
	 */
	private void initUI(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_email_verification, this);
		mEtEmailEdit = (EditText) this.findViewById(R.id.email_address_edit);
		mEtVerificationCodeEdit = (EditText) this
				.findViewById(R.id.email_vertification_code_edit);
		mTvVerificationCodeGet = (TextView) this
				.findViewById(R.id.email_verification_code_get);
		mEtNextStep = (TextView) this
				.findViewById(R.id.verification_next_step);
		mEtNextStep.setEnabled(false);
		mTvErrInfo = (TextView) this.findViewById(R.id.tv_err_info);
		mTvBackLogin= (TextView) this.findViewById(R.id.tv_back_login);
		initListener();
	}

	private void initListener() {
		mEtEmailEdit.addTextChangedListener(new MTextWatcher(MTextWatcher.TYPE_EMAIL));
		mEtVerificationCodeEdit.addTextChangedListener(new MTextWatcher(MTextWatcher.TYPE_VERIFYCODE));
		mTvVerificationCodeGet.setOnClickListener(this);
		mEtNextStep.setOnClickListener(this);
		mTvBackLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back_login:
			ActivityUtil.goBack((Activity) getContext());
			break;
		// Both an invalid email and no network show the invalid-email text; the network check also
		// shows its own toast. The account is checked before any mail is sent.
		case R.id.email_verification_code_get:
			if(!isVerifyBtnEnable){
				return ;
			}
			String _account=mEtEmailEdit.getText().toString().trim();
			if(!StringUtils.isEmail(_account)||!isNetworkAvailable()){
				sendErrInfo(getContext().getString(R.string.toast_email_invalid));
				return;
			}
			mProgressCallback.showDialog();
			verifyAccount(_account);
			break;
		// The email is not revalidated here; the button can only be enabled when both fields are
		// non-empty.
		case R.id.verification_next_step:
			if(!isNetworkAvailable()){
				return ;
			}
			mProgressCallback.showDialog();
			subVerifyCode();
			break;
		default:
			break;
		}
	}

	/**
	 * arg1 holds the reply state tested by HttpUtils.isSuccued, and obj holds the reply body as a
	 * String. Both mail-send codes share handleSendValidationMail.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case HANDLE_MESSAGE_SEND_VALIDATION_MAIL:case HANDLE_MESSAGE_EMAIL_VALID_FORGET:
			handleSendValidationMail(msg.arg1);
			break;
		case HANDLE_MESSAGE_SUBMITVERIFY:
			mProgressCallback.dismissDialog();
			handleSubVerifyCode(msg.arg1);
			break;
		case HANDLE_MESSAGE_EMAIL_VERIFY_FORGET:
			mProgressCallback.dismissDialog();
			handleSubVerifyCodeForget((String)msg.obj,msg.arg1);
			break;
		case HANDLE_ERR_INFO:
			mProgressCallback.dismissDialog();
			handleErrInfo((String) msg.obj);
			break;
		case HANDLE_MESSAGE_VERIFY_ACCOUNT:
			mProgressCallback.dismissDialog();
			handleVeriftAccount((String)msg.obj,msg.arg1);
			break;
		default:
			break;
		}
	}

	public void setProgressDialogCallback(ProgressDialogCallback progress) {
		this.mProgressCallback = progress;
	}

	/**
	 * Routes the text through mHandler, so it reaches handleErrInfo via HANDLE_ERR_INFO, which
	 * also dismisses the progress dialog.
	 */
	private void sendErrInfo(String info) {
		Message _message = mHandler.obtainMessage();
		_message.obj = info;
		_message.what = HANDLE_ERR_INFO;
		mHandler.sendMessage(_message);
	}

	/**
	 * Called only from handleVeriftAccount after the account check has passed for the current
	 * type.
	 */
	private void getVerifyCode(String account) {
		switch (mVerifyType) {
		case 1:
			getVerifyCodeFromServer(account);
			break;
		case 2:
			getVerifyCodeForgetPass(account);
			break;
		default:
			break;
		}
	}

	/**
	 * Should be set before the user clicks, since every step of the flow reads it.
	 */
	public void setVerifyType(int type) {
		this.mVerifyType = type;
	}

	private void getVerifyCodeFromServer(String account) {
		HashMap<String, Object> _params = new HashMap<String, Object>();
		_params.put("username", account);
		OkHttpUtil.postJson(
				"https://app.example/api/v1/auth/registration/send_validation_mail",
				HttpUtils.hashMapToJson(_params),
				new CallbackDefault(HANDLE_MESSAGE_SEND_VALIDATION_MAIL,
						mHandler));
	}
	private void getVerifyCodeForgetPass(String account) {
		HashMap<String, Object> _params = new HashMap<String, Object>();
		_params.put("username", account);
		OkHttpUtil.postJson(
				"https://app.example/api/v1/auth/password/send/email_validation",
				HttpUtils.hashMapToJson(_params),
				new CallbackDefault(HANDLE_MESSAGE_EMAIL_VALID_FORGET,
						mHandler));
	}
	/**
	 * GET request with the username added as a query parameter by HttpUtils.spLiteUrl; the reply
	 * reaches handleVeriftAccount.
	 */
	private void verifyAccount(String account){
		HashMap<String, String> _params = new HashMap<String, String>();
		_params.put("username", account);
		OkHttpUtil.getJson(HttpUtils.spLiteUrl("https://app.example/api/v1/", "auth/account/verify", _params), 
				new CallbackDefault(HANDLE_MESSAGE_VERIFY_ACCOUNT, mHandler));
	}
	/**
	 * On success, the countdown restarts from 60 and get-code clicks are locked until it ends;
	 * otherwise an error text is shown.
	 */
	private void handleSendValidationMail(int state) {
		mProgressCallback.dismissDialog();
		if (HttpUtils.isSuccued(state)) {
			time=RETRY_INTERVAL;
			countDown();
			ToastRemind.toast(getContext(),R.string.toast_send_valitation_success);
			isVerifyBtnEnable=false;
		} else {
			sendErrInfo(getContext().getString(R.string.failed_send_verify_code));
		}
	}

	

	private void subVerifyCode(String code, String account) {
		HashMap<String, Object> _params = new HashMap<String, Object>();
		_params.put("username", account);
		_params.put("code", code);
		OkHttpUtil
				.postJson(
						"https://app.example/api/v1/auth/registration/validate",
						HttpUtils.hashMapToJson(_params),
						new CallbackDefault(HANDLE_MESSAGE_SUBMITVERIFY,
								mHandler));
	}

	private void subVerifyCodeForget(String code, String account) {
		HashMap<String, Object> _params = new HashMap<String, Object>();
		_params.put("username", account);
		_params.put("code", code);
		OkHttpUtil
				.postJson(
						"https://app.example/api/v1/auth/password/verify/email_account",
						HttpUtils.hashMapToJson(_params),
						new CallbackDefault(HANDLE_MESSAGE_EMAIL_VERIFY_FORGET,
								mHandler));
	}
	private void subVerifyCode() {
		switch (mVerifyType) {
		case 1:
			subVerifyCode(mEtVerificationCodeEdit.getText().toString().trim(),
					mEtEmailEdit.getText().toString().trim());
			break;
		case 2:
			subVerifyCodeForget(mEtVerificationCodeEdit.getText().toString().trim(),
					mEtEmailEdit.getText().toString().trim());
			break;
		default:
			break;
		}
	}
	/**
	 * A rejected code clears the code field. The watcher then marks the code as missing, which
	 * disables next step again.
	 */
	private void handleSubVerifyCode(int state) {
		mProgressCallback.dismissDialog();
		if (HttpUtils.isSuccued(state)) {
				finishVerifyCode();
		} else {
			mEtVerificationCodeEdit.setText("");
			sendErrInfo(getContext().getString(R.string.bad_verification_code));
		}
	}
	/**
	 * The signature is read from the nested data object; a JSON error is only logged and the flow
	 * still continues to finishVerifyCode.
	 */
	private void handleSubVerifyCodeForget(String message,int state) {
		if (HttpUtils.isSuccued(state)) {
			try {
				JSONObject _json=new JSONObject(message);
				mSignature=_json.getJSONObject("data").getString("signature");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			finishVerifyCode();
		} else {
			mEtVerificationCodeEdit.setText("");
			sendErrInfo(getContext().getString(R.string.bad_verification_code));
		}
	}
	/**
	 * Type 1 requests a mail only for an unregistered account, and type 2 only for a registered
	 * one; the other outcome shows an error. A non-success state shows the server's detail text as
	 * a toast.
	 */
	private void handleVeriftAccount(String message,int state){
		if(HttpUtils.isSuccued(state)){
			try {
				JSONObject _response=new JSONObject(message);
				boolean _isExist=_response.getBoolean("has_registered");
				switch (mVerifyType) {
				case 1:
					if(_isExist){
						mProgressCallback.dismissDialog();
						sendErrInfo(getContext().getString(R.string.toast_account_exist));
					}else{
						getVerifyCode(mEtEmailEdit.getText().toString().trim());
					}
					break;
				case 2:
					if(_isExist){
						getVerifyCode(mEtEmailEdit.getText().toString().trim());
					}else{
						mProgressCallback.dismissDialog();
						sendErrInfo(getContext().getString(R.string.toast_account_not_exist));
					}
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				mProgressCallback.dismissDialog();
				e.printStackTrace();
			}
		}else{
			mProgressCallback.dismissDialog();
			toastErrFromServer(message);
		}
	}

	/**
	 * Posts the first tick immediately; each later tick is scheduled by mTimeRunnable itself.
	 */
	private void countDown() {
		UIHandler.sendEmptyMessage(HANDLE_MESSAGE_TIMECOUNT,
				new Handler.Callback() {
					@Override
					public boolean handleMessage(Message msg) {
						mTimeRunnable.run();
						return false;
					}
				});
	}

	private void finishVerifyCode(){
		Bundle _bundle = new Bundle();
		Intent _intent = new Intent(getContext(), RegisterInfoActivity.class);
		String _phone = mEtEmailEdit.getText().toString().trim().replaceAll("\\s*", "");
		_bundle.putString("username",_phone);
		_bundle.putString("reg_type","email");
		switch (mVerifyType) {
		case 1:
			ActivityUtil.next((Activity)getContext(),RegisterInfoActivity.class,_bundle);
			break;
		case 2:
			_bundle.putString("signature",mSignature);
			ActivityUtil.next((Activity)getContext(),ResetPasswordActivity.class,_bundle);
			break;
		default:
			break;
		}
		((Activity) getContext()).finish();
	}

	private void handleErrInfo(String info) {
		mTvErrInfo.setText(info);
	}
	/**
	 * Shows a network-error toast as a side effect when it returns false.
	 */
	private boolean isNetworkAvailable(){
		if(!CommonUtils.isNetworkAvailable(getContext())){
			ToastRemind.toast(getContext(),R.string.network_error);
			return false;
		}
		return true;
	}
	
	/**
	 * Expects a JSON body with a detail field; any other body is only logged, and no toast
	 * appears.
	 */
	private void toastErrFromServer(String message){
		try {
			JSONObject _json = new JSONObject(message);
			String _errInfo = _json.getString("detail");
			ToastRemind.toast(getContext(),_errInfo);
		} catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * One instance per field, with mType choosing which flag it updates.
	 */
	private class MTextWatcher implements TextWatcher {
		public static final int TYPE_EMAIL = 0; // 输入邮箱
		public static final int TYPE_VERIFYCODE = 1;// 输入验证码

		private int mType = 0;

		public MTextWatcher(int type) {
			mType = type;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		/**
		 * Each edit clears the error text and recomputes both the enabled state and the text
		 * colour of next step from the two flags.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			switch (mType) {
			case TYPE_EMAIL:
				isEmailInputed = !TextUtils.isEmpty(s.toString());
				break;
			case TYPE_VERIFYCODE:
				isVerifyCodeInputed = !TextUtils.isEmpty(s.toString());
				break;
			default:
				break;
			}
			mTvErrInfo.setText("");
			if (isVerifyCodeInputed && isEmailInputed) {
				mEtNextStep.setEnabled(true);
				mEtNextStep.setTextColor(getResources().getColor(
						R.color.white_100));
			} else {
				mEtNextStep.setEnabled(false);
				mEtNextStep.setTextColor(getResources().getColor(
						R.color.white_30));
			}
		}
	}

}
