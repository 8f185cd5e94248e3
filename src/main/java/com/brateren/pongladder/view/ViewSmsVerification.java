/*
 * Compound view that walks a user through phone-number verification by SMS, for registration or
 * password reset depending on mVerifyType. Tapping the get-code button builds an account name from
 * the dial code and phone, asks the app server whether it is registered, and only then requests a
 * code from the SMS SDK; a 60-second countdown then locks the button. Tapping next submits the
 * code to the SDK, whose afterEvent callback either opens the registration screen or, for password
 * reset, posts the code to the server to get a signature first. Server replies and error texts
 * come back through mHandler into handleMessage. The host must set the progress callback before
 * any click and call onDestory to unregister the SDK handler and SMS receiver.
 */
package com.brateren.pongladder.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.utils.SMSLog;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.account.RegisterInfoActivity;
import com.brateren.pongladder.activity.account.ResetPasswordActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.HandleMessageCallback;
import com.brateren.pongladder.listener.OnActivityLifeCycleListener;
import com.brateren.pongladder.listener.ProgressDialogCallback;
import com.brateren.pongladder.receiver.ReceiverSmsVerification;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.CommonUtils;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.MQViewUtil;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.ToastRemind;
import com.mob.tools.utils.DeviceHelper;
import com.mob.tools.utils.UIHandler;
import com.sithagi.countrycodepicker.CountryPicker;
import com.sithagi.countrycodepicker.CountryPickerListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信验证码验证的UI，用于注册和忘记密码
 */
public class ViewSmsVerification extends LinearLayout implements View.OnClickListener, OnActivityLifeCycleListener,HandleMessageCallback {
    private TextView mTvCountry = null;
    /**
     * Holds the dial code as shown, e.g. "+86"; every account-building step deletes the character
     * at indexOf('+'), so this text must contain a '+' or deleteCharAt(-1) throws.
     */
    private TextView mTvInternationalCode = null;
    private EditText mEtPhoneEdit = null;
    private EditText mEtVertificationCodeEdit = null;
    private TextView mTvVerificationCodeGet = null;
    private TextView mTvNextStep = null;
    private TextView mTvErrInfo = null;
    private TextView mTvBackLogin;
    /**
     * Created and registered with SMSSDK in initVerifyCode during construction; onDestory
     * unregisters it.
     */
    private EventHandler mEventHandler = null;
    /**
     * Only created when RECEIVE_SMS is granted; isRegisterReceiver records whether it was actually
     * registered.
     */
    private BroadcastReceiver mSmsReceiver = null;
    private RelativeLayout mRlCountryContainer = null;

    private static final int RETRY_INTERVAL = 60;
    /**
     * Seconds left on the get-code button; counted down by mTimeRunnable once per second.
     */
    private int time = RETRY_INTERVAL;

    private static final int HANDLE_MESSAGE_TIMECOUNT = 0;
    private static final int HANDLE_MESSAGE_SMSRECEIVER = 1;
    private static final int HANDLE_MESSAGE_ERR = 2;
    private static final int HANDLE_MESSAGE_VERIFY_ACCOUNT = 3;
    private static final int HANDLE_MESSAGE_VERIFY_MOBILE_FORGET = 4;
    private static final int HANDLE_ERR_INFO = 5;

    /**
     * Runs once now and then reschedules itself through UIHandler every 1000 ms until time reaches
     * 0. With time = 60 the button shows 60, 59, ... 1, then on the next tick it reverts to the
     * normal label and the button is re-enabled.
     */
    private final Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if(ViewSmsVerification.this.time == 0){
                mTvVerificationCodeGet.setBackgroundDrawable(ContextCompat.getDrawable(getContext(),R.drawable.shape_verification_code_get));
                mTvVerificationCodeGet.setText(getResources().getString(R.string.text_verification_code_get));
                // Restores the full interval; the time-- below then leaves it at 59, which is why
                // afterGet resets time to RETRY_INTERVAL before each new countdown.
                time = RETRY_INTERVAL;
                isVerifyBtnEnable = true;
            } else {
                mTvVerificationCodeGet.setBackgroundDrawable(ContextCompat.getDrawable(getContext(),R.drawable.shape_verification_code_countdown));
                mTvVerificationCodeGet.setText(String.valueOf(time));
                UIHandler.sendEmptyMessageDelayed(HANDLE_MESSAGE_TIMECOUNT, 1000L, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        run();
                        return false;
                    }
                });
            }
            time--;
        }
    };

    private HashMap<String,String> countryRules = null;


    //按钮是否可用
    private boolean isVerifyBtnEnable = true;
    /**
     * Guards onDestory so unregisterReceiver is only called for a receiver that registerReceiver
     * accepted.
     */
    private boolean isRegisterReceiver = false;
    //验证类型
    private int mVerifyType = 1;

    //phone和verify code是否输入
    private boolean isPhoneInputed = false;
    /**
     * Together with isPhoneInputed, decides in MTextWatcher whether the next-step button is
     * enabled.
     */
    private boolean isVerifyCodeInputed = false;
    /**
     * Receives server responses from CallbackDefault and error texts from sendErrInfo, dispatching
     * them to handleMessage.
     */
    private final BaseHandler<ViewSmsVerification> mHandler = new BaseHandler<>(this);

    private boolean isCountryListFinished = false;
    //忘记密码中从服务器返回的签名
    private String mSignature = null;
    //等待对话
    private ProgressDialogCallback mProgressCallback = null;

    /**
     * Each constructor inflates the layout and registers the SDK event handler and SMS receiver,
     * so every instance must later be released with onDestory.
     */
    public ViewSmsVerification(Context context) {
        super(context);
        initUI(context);
    }

    public ViewSmsVerification(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public ViewSmsVerification(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ViewSmsVerification(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initUI(context);
    }

    /**
     * Must be called by the host when it is destroyed; otherwise the SDK keeps a reference to
     * mEventHandler and the receiver stays registered.
     */
    @Override
    public void onDestory() {
        if (isRegisterReceiver) {
            getContext().unregisterReceiver(mSmsReceiver);
            isRegisterReceiver = false;
        }
        if (mEventHandler != null) {
            SMSSDK.unregisterEventHandler(mEventHandler);
        }
    }

    private void initUI(Context context) {

        LayoutInflater _inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        _inflater.inflate(R.layout.view_sms_verification, this);

        mRlCountryContainer = (RelativeLayout) findViewById(R.id.sms_verification_country_container);
        mTvCountry = (TextView) findViewById(R.id.sms_verification_country);
        mTvInternationalCode = (TextView) findViewById(R.id.sms_verification_international_code);
        mEtPhoneEdit = (EditText) findViewById(R.id.sms_verification_phone_edit);
        mEtVertificationCodeEdit = (EditText) findViewById(R.id.sms_vertification_code_edit);
        mTvVerificationCodeGet = (TextView) findViewById(R.id.sms_verification_code_get);
        mTvNextStep = (TextView) findViewById(R.id.verification_next_step);
        // Stays disabled until both the phone and code fields have text.
        mTvNextStep.setEnabled(false);
        mTvErrInfo = (TextView) findViewById(R.id.tv_err_info);
        mTvBackLogin = (TextView)findViewById(R.id.tv_back_login);
        initListeners();
        //短信验证
        initVerifyCode();
    }

    private void initListeners() {
        mRlCountryContainer.setOnClickListener(this);
        mTvNextStep.setOnClickListener(this);
        mTvVerificationCodeGet.setOnClickListener(this);
        //电话号码的文本监听
        mEtPhoneEdit.addTextChangedListener(new MTextWatcher(MTextWatcher.TYPE_PHONE));
        //验证码的文本监听
        mEtVertificationCodeEdit.addTextChangedListener(new MTextWatcher(MTextWatcher.TYPE_VERIFYCODE));
        mTvBackLogin.setOnClickListener(this);
    }

    /**
     * The next-step and get-code branches show the progress dialog through mProgressCallback
     * without a null check, so setProgressDialogCallback must be called first.
     */
    @Override
    public void onClick(View view) {
        String _phone = null;
        String _code = null;
        switch (view.getId()){
            case R.id.tv_back_login:
                // Casts the context to Activity, so the view must be hosted directly in an
                // Activity.
                ActivityUtil.goBack((Activity) getContext());
                break;
            case R.id.verification_next_step:
                // When offline, isNetworkAvailable shows a toast and nothing is submitted.
                if(isNetworkAvailable()){
                    mProgressCallback.showDialog();
                    submitVerifyCode();
                }
                break;
            //选择国家
            case R.id.sms_verification_country_container:
                choiseCountry();
                break;
            //获取短信验证码
            case R.id.sms_verification_code_get:
                // False while a code request is pending or the countdown is running, so repeated
                // taps do nothing.
                if(isVerifyBtnEnable){
                    mTvErrInfo.setText("");
                    String _account;
                    // Strips all whitespace and builds the account without the '+': "+86" and "138
                    // 0000 0000" give "8613800000000".
                    _phone = mEtPhoneEdit.getText().toString().trim().replaceAll("\\s*",
                            "");
                    _code = mTvInternationalCode.getText().toString().trim();
                    StringBuilder _builder = new StringBuilder(_code);
                    _account = _builder.deleteCharAt(_code.indexOf('+')).append(_phone).toString();
                    if(isNetworkAvailable()){
                        mProgressCallback.showDialog();
                        // The SMS code is only requested after the server replies; see
                        // handleVerifyAccount.
                        verifyAccount(_account);
                    }
                }
                break;
        }
    }

    /**
     * Every branch dismisses the progress dialog first; the network branches get the response body
     * in obj and the status code in arg1.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case HANDLE_MESSAGE_VERIFY_ACCOUNT:
                mProgressCallback.dismissDialog();
                handleVerifyAccount((String) msg.obj, msg.arg1);
                break;
            //处理忘记密码中的验证码提交成功后的数据
            case HANDLE_MESSAGE_VERIFY_MOBILE_FORGET:
                mProgressCallback.dismissDialog();
                handleSubVerifyCodeForget((String) msg.obj, msg.arg1);
                break;
            //显示错误信息
            case HANDLE_ERR_INFO:
                mProgressCallback.dismissDialog();
                handleErrInfo((String) msg.obj);
                break;

        }
    }

    public void setProgressDialogCallback(ProgressDialogCallback mProgressCallback){
        this.mProgressCallback = mProgressCallback;
    }

    /**
     * 1 selects the registration flow and 2 the forgotten-password flow; other values make the
     * branches that switch on it do nothing.
     */
    public void setVerifyType(int mVerifyType){
        this.mVerifyType = mVerifyType;
    }

    private void choiseCountry() {
        final CountryPicker _picker = CountryPicker.newInstance("Select Country");
        // Requires the host to be a FragmentActivity for the support fragment manager.
        _picker.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "COUNTRY_CODE_PICKER");
        _picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode) {
                mTvCountry.setText(name);
                mTvInternationalCode.setText(dialCode);
                //选择国家后隐藏键盘
                MQViewUtil.hideSoftInput(getContext(), _picker.getSearchEditText());
                _picker.dismiss();

            }
        });
    }

    /**
     * The event handler covers both get-code and submit results; then, if RECEIVE_SMS is granted,
     * an SMS receiver is registered that fills in the code field automatically.
     */
    private void initVerifyCode() {
        mEventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, final int result, Object data) {
                super.afterEvent(event, result, data);
                switch (result) {
                    case SMSSDK.RESULT_ERROR:
                        // A refused request starts no countdown, so the button works again at once.
                        if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                            isVerifyBtnEnable = true;
                        }
                        break;
                    case SMSSDK.RESULT_COMPLETE:
                        switch (event) {
                            case SMSSDK.EVENT_GET_VERIFICATION_CODE:
                                afterGet(result, data);
                                break;
                            case SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE:
                                afterSubmit(result);
                                break;
                        }
                }
                // A result of 0 is handled as a failure: data is cast to Throwable and its message
                // is parsed as JSON with a numeric "status".
                if (result == 0) {
                    // Dismissal is posted to the main looper because this callback is issued by
                    // the SDK, not from a view event.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressCallback.dismissDialog();
                        }
                    });
                    Throwable _throwable = (Throwable) data;
                    String message = _throwable.getMessage();
                    try {
                        JSONObject object = new JSONObject(message);
                        int _status = object.getInt("status");
                        // Maps the SDK's status codes to local error strings; any status not
                        // listed falls back to the generic invalid-code message.
                        switch (_status) {
                            case 456:
                            case 457:
                            case 603:
                                sendErrInfo(getContext().getString( R.string.tips_phone_invalid));
                                break;
                            case 461:
                                sendErrInfo(getContext().getString(R.string.toast_not_support_country_phonenum));
                                break;
                            case 467:
                                sendErrInfo(getContext().getString(R.string.error_sms_verify_too_frequent));
                                break;
                            case 468:
                                sendErrInfo(getContext().getString(R.string.error_sms_verify_invalid));
                                break;
                            default:
                                sendErrInfo(getContext().getString(R.string.error_sms_verify_invalid));
                                break;
                        }
                    } catch (JSONException e) {
                        // A message that is not JSON, or lacks "status", shows no error text; only
                        // the dialog is dismissed.
                        e.printStackTrace();
                    }
                }
            }
        };
        SMSSDK.registerEventHandler(mEventHandler);
        try {
            // Without RECEIVE_SMS the method returns early, leaving mSmsReceiver null and
            // isRegisterReceiver false, so the user must type the code.
            boolean _permissionGranted = DeviceHelper.getInstance(getContext())
                    .checkPermission(Manifest.permission.RECEIVE_SMS);
            if (!_permissionGranted) {
                return;
            }
            mSmsReceiver = new ReceiverSmsVerification(new SMSSDK.VerifyCodeReadListener() {
                @Override
                public void onReadVerifyCode(final String s) {
                    // Routes the parsed code to the UI thread before writing it into the code
                    // field; setting that text also runs MTextWatcher and may enable next-step.
                    UIHandler.sendEmptyMessage(HANDLE_MESSAGE_SMSRECEIVER, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            new Runnable() {
                                @Override
                                public void run() {
                                    mEtVertificationCodeEdit.setText(s);
                                }
                            }.run();
                            return false;
                        }
                    });
                }
            });
            getContext().registerReceiver(mSmsReceiver, new IntentFilter("android.provider" +
                    ".Telephony.SMS_RECEIVED"));
            isRegisterReceiver = true;
        } catch (Throwable e) {
            // Any failure while building or registering the receiver is only printed, and
            // isRegisterReceiver stays false.
            e.printStackTrace();
        }


    }

    //点击下一步按钮的请求结束后
    private void afterSubmit(int result) {
        // Reached from afterEvent after the SDK accepts the submitted code.
        switch (result) {
            case SMSSDK.RESULT_COMPLETE:
                switch (mVerifyType){
                    // Registration can proceed at once; password reset must first exchange the
                    // code with the app server for a signature.
                    case 1:
                        finishVerifyCode();
                        break;
                    //忘记密码中的短信验证码验证
                    case 2:
                        String _phone;
                        String _code;
                        _phone = mEtPhoneEdit.getText().toString().trim().replaceAll("\\s*",
                                "");
                        _code = mTvInternationalCode.getText().toString().trim();
                        StringBuilder _builder = new StringBuilder(_code);
                        _builder.deleteCharAt(_code.indexOf('+')).append
                                (_phone);
                        // Sends the '+'-less account plus the typed code; the reply arrives as
                        // HANDLE_MESSAGE_VERIFY_MOBILE_FORGET.
                        verifyMobileAccount(_builder.toString(),mEtVertificationCodeEdit.getText().toString().trim());
                        break;
                }
                break;
            default:
                mProgressCallback.dismissDialog();
                sendErrInfo(getContext().getString( R.string.tips_verify_code_err));
                mEtVertificationCodeEdit.setText("");
                break;

        }
    }

    //验证短信验证码完成后按照验证类型跳转至对应的可以设置密码的界面
    private void finishVerifyCode(){
        // Used as the final step of both flows: the bundle's "username" is the same '+'-less dial
        // code plus phone built elsewhere.
        mProgressCallback.dismissDialog();
        Bundle _bundle = new Bundle();
        Intent _intent = new Intent(getContext(), RegisterInfoActivity.class);
        //地区码和手机号组成的用户名
        String _phone;
        String _code;
        _phone = mEtPhoneEdit.getText().toString().trim().replaceAll("\\s*",
                "");
        _code = mTvInternationalCode.getText().toString().trim();
        StringBuilder _builder = new StringBuilder(_code);
        _bundle.putString("username", _builder.deleteCharAt(_code.indexOf('+')).append(_phone)
                .toString());
        _bundle.putString("reg_type", "email");
        switch (mVerifyType){
            case 1:
                ActivityUtil.next((Activity) getContext(), RegisterInfoActivity.class, _bundle);
                break;
            case 2:
                // mSignature was filled by handleSubVerifyCodeForget; it stays null if that
                // response lacked data.signature.
                _bundle.putString("signature",mSignature);
                ActivityUtil.next((Activity) getContext(), ResetPasswordActivity.class, _bundle);
        }
        ((Activity)getContext()).finish();
    }

    //获取验证码请求结束后的逻辑
    private void afterGet(int result, Object data) {
        // Called by afterEvent when a get-code request completes.
        mProgressCallback.dismissDialog();
        switch (result) {
            case SMSSDK.RESULT_COMPLETE:
                // 说明验证码已经发送成功，本地开始倒计时
                time = RETRY_INTERVAL;
                // Starts the countdown, which keeps isVerifyBtnEnable false until it reaches 0.
                countDown();
                break;
            default:
                // Only a non-empty "detail" from the failure's JSON is shown. Otherwise nothing is
                // displayed.
                Throwable _throwable = (Throwable) data;
                try {
                    JSONObject _obj = new JSONObject(_throwable.getMessage());
                    String _des = _obj.optString("detail");
                    if (!TextUtils.isEmpty(_des)) {
                        sendErrInfo(_des);

                        return;

                    }
                } catch (JSONException e) {
                    SMSLog.getInstance().w(e);
                }

                break;
        }
    }

    /**
     * Posts the first tick through UIHandler; mTimeRunnable then schedules the rest itself.
     */
    private void countDown() {
        UIHandler.sendEmptyMessage(HANDLE_MESSAGE_TIMECOUNT, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                mTimeRunnable.run();
                return false;
            }
        });
    }

    private void getVerifyCodeFromMob() {
        String phone = mEtPhoneEdit.getText().toString().trim().replaceAll("\\s*", "");
        String code = mTvInternationalCode.getText().toString().trim();
        // Passes the dial code with its '+' and the whitespace-free phone, unlike the server
        // calls, which drop the '+'.
        SMSSDK.getVerificationCode(code, phone.trim(), null);
    }

    /**
     * 验证手机账号是否存在，决定是否能发短信验证码
     */
    private void verifyAccount(String account){
        // The reply arrives in handleMessage as HANDLE_MESSAGE_VERIFY_ACCOUNT, read by
        // handleVerifyAccount.
        HashMap<String,String> _params = new HashMap<>();
        _params.put("username",account);
        String _url = HttpUtils.spLiteUrl("https://sports-app.example/api/v1/", "auth/account/verify", _params);
        OkHttpUtil.getJson(_url,
                new CallbackDefault(HANDLE_MESSAGE_VERIFY_ACCOUNT, mHandler));
    }

    //处理验证账号的结果
    private void handleVerifyAccount(String msg, int restCode){
        // On success the body must hold a boolean "has_registered": registration needs it false,
        // password reset needs it true, and only then is a code requested.
        if(HttpUtils.isSuccued(restCode)){
            try {
                JSONObject _object = new JSONObject(msg);
                boolean _isExist = _object.getBoolean("has_registered");
                switch (mVerifyType){
                    case 1:
                        if(_isExist){
                            // The progress dialog stays up in the paths that call getVerifyCode;
                            // afterEvent dismisses it when the SDK answers.
                            mProgressCallback.dismissDialog();
                            sendErrInfo(getContext().getString(R.string.toast_account_exist));
                        }else {
                            getVerifyCode();
                        }
                        break;
                    case 2:
                        if(_isExist){
                           getVerifyCode();
                        }else {
                            mProgressCallback.dismissDialog();
                            sendErrInfo(getContext().getString(R.string.toast_account_not_exist));
                        }
                }

            } catch (JSONException e) {
                // A body without "has_registered" only closes the dialog; no message is shown and
                // the button stays enabled.
                mProgressCallback.dismissDialog();
                e.printStackTrace();
            }
        }else {
            //验证账号请求失败后toast服务器返回的错误信息
            mProgressCallback.dismissDialog();
            // Shows the server's "detail" text as a toast, not in the error line.
            toastErrFromServer(msg);
        }

    }


    //获取验证码并禁用获取按钮
    private void getVerifyCode(){
        getVerifyCodeFromMob();
        // The countdown reaching zero, or the SMS service refusing the request, sets this back to
        // true.
        isVerifyBtnEnable = false;
    }
    //提交验证码
    private void submitVerifyCode(){
        // Reads the same fields as the get-code request; the phone must not have changed since the
        // code was sent.
        String phone = mEtPhoneEdit.getText().toString().trim().replaceAll("\\s*", "");
        String code = mTvInternationalCode.getText().toString().trim();
        String verifyCode = mEtVertificationCodeEdit.getText().toString().trim();
        SMSSDK.submitVerificationCode(code,phone,verifyCode);
    }

    private void verifyMobileAccount(String account,String verifycode){
        HashMap<String,Object> _params = new HashMap<>();
        _params.put("username",account);
        _params.put("code", verifycode);
        // Sends username and code as a JSON body; handleSubVerifyCodeForget reads the reply.
        OkHttpUtil.postJson("https://sports-app.example/api/v1/auth/password/verify/mobile_account",
                HttpUtils.hashMapToJson(_params),new CallbackDefault(HANDLE_MESSAGE_VERIFY_MOBILE_FORGET,mHandler));
    }

    private void handleSubVerifyCodeForget(String msg,int code){
        // On success, the signature is stored and the reset-password screen opened even if parsing
        // the signature failed.
        if(HttpUtils.isSuccued(code)){
            try {
                mSignature = new JSONObject(msg).getJSONObject("data").getString("signature");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            finishVerifyCode();
        }else {
            // On failure the server's "detail" is toasted and the user stays on this view.
            toastErrFromServer(msg);
        }

    }

    /**
     * 输入手机号和验证码后，设置下一步按钮可用。
     */
    private class MTextWatcher implements TextWatcher {
        /**
         * Selects which of the two input flags this watcher updates.
         */
        public static final int TYPE_PHONE = 0x00;
        public static final int TYPE_VERIFYCODE = 0x01;
        private int mType = TYPE_PHONE;

        public MTextWatcher(int mType) {
            this.mType = mType;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Each watcher updates only its own flag, so the button state always reflects both
            // fields.
            switch (mType) {
                case TYPE_PHONE:
                    isPhoneInputed = !TextUtils.isEmpty(editable.toString());
                    break;
                case TYPE_VERIFYCODE:
                    isVerifyCodeInputed = !TextUtils.isEmpty(editable.toString());
                    break;
            }
            //隐藏错误信息
            mTvErrInfo.setText("");
            // Example: phone "138..." with an empty code leaves next-step disabled and dimmed;
            // typing one code digit enables it.
            if(isVerifyCodeInputed && isPhoneInputed){
                mTvNextStep.setEnabled(true);
                mTvNextStep.setTextColor(getResources().getColor(R.color.white_100));
            }else {
                mTvNextStep.setEnabled(false);
                mTvNextStep.setTextColor(getResources().getColor(R.color.white_30));
            }
        }
    }

    /**
     * Reached only through mHandler from sendErrInfo, after the dialog has been dismissed.
     */
    private void handleErrInfo(String msg){
        mTvErrInfo.setText(msg);
    }

    //发送错误信息
    private void sendErrInfo(String errinfo){
        // Goes through mHandler so the text is set, and the dialog dismissed, in handleMessage
        // rather than in the caller, which may be an SDK callback.
        Message _msg = mHandler.obtainMessage();
        _msg.obj = errinfo;
        _msg.what = HANDLE_ERR_INFO;
        mHandler.sendMessage(_msg);
    }
    //将服务器响应的错误信息toast
    private void toastErrFromServer(String msg){
        // Expects a JSON body with a "detail" string; anything else is printed and no toast
        // appears.
        try {
            JSONObject _object = new JSONObject(msg);
            String errInfo = _object.getString("detail");
            ToastRemind.toast(getContext(),errInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //检查网络是否可用
    private boolean isNetworkAvailable(){
        // Used before every network action; a false result already toasted the network error, so
        // callers just skip the request.
        if(!CommonUtils.isNetworkAvailable(getContext())){
            ToastRemind.toast(getContext(), R.string.network_error);
            return false;
        }
        return true;
    }
}
