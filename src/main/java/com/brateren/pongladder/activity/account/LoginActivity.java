/*
 * Sign-in screen that accepts either a phone number with a country dial code or an email address,
 * plus a password. setContent skips the screen entirely and opens the home activity when a
 * rong_cloud_token is already stored. Two MTextWatcher instances keep the shared isUserInput and
 * isPasswordInput flags current and enable the login button only when both hold. A tap on login
 * builds the account string for the current loginType and calls the inherited login. The base
 * class routes the reply to handleSignCallbackMessage; on failure it posts HANDLE_MESSAGE_ERR back
 * through mHandler, so handleErrMessage fills the error label.
 */
package com.brateren.pongladder.activity.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.brateren.pongladder.R;
import com.brateren.pongladder.app.ActivityManagers;
import com.brateren.pongladder.app.MQAppUtil;
import com.brateren.pongladder.model.LoginType;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.MQViewUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.sithagi.countrycodepicker.CountryPicker;
import com.sithagi.countrycodepicker.CountryPickerListener;

import io.rong.imkit.RongIM;

/**
 * 登录界面
 *
 */
public class LoginActivity extends LoginRegisterBaseActivity implements View.OnClickListener {

    private View mVUserNameTopSeparator = null;
    private TextView mTvPhoneCode = null;
    private TextView mTvUserNameMiddleSeparator = null;
    private EditText mEtAccount = null;
    private EditText mEtPassword = null;
    private TextView mTvSwitchLoginType = null;
    private TextView mTvLogin = null;
    private TextView mTvForgetPassword = null;
    private TextView mTvRegister = null;
    private TextView mTvErrInfo = null;

    /**
     * Set by the account watcher; true when the account field is non-empty.
     */
    private boolean isUserInput = false;
    /**
     * Set by the password watcher; true once the password has at least 6 characters.
     */
    private boolean isPasswordInput = false;

    /**
     * Starts in phone mode. switchLoginType toggles it, and onClick uses it to decide how the
     * account string is built.
     */
    private LoginType loginType = LoginType.PHONE_LOGIN;

    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The JPush onResume/onPause pair is called from the matching lifecycle callbacks.
        JPushInterface.onResume(getActivity());
    }

    /**
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(getActivity());
    }

    /**
     * @see BaseActivity#setContent()
     */
    @Override
    public void setContent() {
        // An empty or missing token means there is no stored session, so the layout is inflated
        // and the activity is registered with ActivityManagers, which lets finishAllActivity close
        // it after sign-in. Otherwise the home activity opens and no layout is set; findViewById
        // then returns null, and the null checks in initUI and initEvent cover that case.
        if (TextUtils.isEmpty(PreferencesUtils.getString(getActivity(), "rong_cloud_token"))) {
            setContentView(R.layout.activity_login);
            ActivityManagers.getAppManager().addActivity(this);
        } else {
            MQAppUtil.gotoHomeActivity(this, 0, true);
        }
    }

    /**
     * @see BaseActivity#initUI(Bundle)
     */
    @Override
    public void initUI(Bundle savedInstanceState) {
        mEtAccount = (EditText) findViewById(R.id.et_login_account);
        mEtPassword = (EditText) findViewById(R.id.et_login_password);

        mTvLogin = (TextView) findViewById(R.id.tv_login);
        mTvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
        mTvErrInfo = (TextView) findViewById(R.id.tv_err_info);
        if (mTvLogin != null) {
            // The button stays disabled until both watchers report valid input.
            mTvLogin.setEnabled(false);
        }
        mTvRegister = (TextView) findViewById(R.id.register_click);

        mVUserNameTopSeparator = findViewById(R.id.v_separator_1);
        mTvPhoneCode = (TextView) findViewById(R.id.tv_phone_code);
        mTvUserNameMiddleSeparator = (TextView) findViewById(R.id.v_username_separator);
        mTvSwitchLoginType = (TextView) findViewById(R.id.tv_switch_phone_email);
    }

    /**
     * @see BaseActivity#initData()
     */
    @Override
    public void initData() {
    }

    /**
     * @see BaseActivity#initEvent()
     */
    @Override
    public void initEvent() {
        if (mEtAccount != null) {
            mEtAccount.addTextChangedListener(new MTextWatcher(MTextWatcher.TYPE_USERNAME));
        }

        if (mEtPassword != null) {
            mEtPassword.addTextChangedListener(new MTextWatcher(MTextWatcher.TYPE_PASSWORD));
        }

        if (mTvForgetPassword != null) {
            mTvForgetPassword.setOnClickListener(this);
        }
        if (mTvLogin != null) {
            mTvLogin.setOnClickListener(this);
        }
        if (mTvRegister != null) {
            mTvRegister.setOnClickListener(this);
        }
        if (mTvPhoneCode != null) {
            mTvPhoneCode.setOnClickListener(this);
        }
        if (mTvSwitchLoginType != null) {
            mTvSwitchLoginType.setOnClickListener(this);
        }
    }

    /**
     * @see OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_phone_code:
                choiseCountry();
                break;
            case R.id.tv_switch_phone_email:
                // Clearing the field fires the account watcher, which resets isUserInput and
                // disables the login button before the mode changes.
                mEtAccount.setText("");
                switchLoginType();
                break;
            case R.id.tv_forget_password:
                Bundle _forgetBundle = new Bundle();
                // The forgot-password path passes 2 under the ActType class-name key, while
                // registration below passes 1.
                _forgetBundle.putInt(VerificationActivity.ActType.class.getName(), 2);
                ActivityUtil.next(getActivity(), VerificationActivity.class, _forgetBundle);
                break;
            case R.id.tv_login:
                // Without a network the tap does nothing here. The progress dialog shown when a
                // request is sent is dismissed in handleSignCallbackMessage.
                if (isNetworkAvailable()) {
                    showProgressDialog();
                    String _phone = mEtAccount.getText().toString().trim();
                    String _code = mTvPhoneCode.getText().toString();

                    String _account = "";

                    switch (loginType) {
                        case EMAIL_LOGIN:
                            _account = _phone;
                            break;
                        case PHONE_LOGIN:
                            // In phone mode the first '+' is removed from the dial code and the
                            // number is appended, so "+86" and "13800000000" become
                            // "8613800000000". The dial-code text must contain a '+' for
                            // deleteCharAt to receive a valid index.
                            StringBuilder _builder = new StringBuilder(_code).deleteCharAt(_code.indexOf('+')).append(_phone);
                            _account = _builder.toString();
                            break;
                        default:
                            _account = _phone;
                            break;
                    }

                    // The password is sent untrimmed, unlike the account.
                    login(_account, mEtPassword.getText().toString());
                }
                break;
            case R.id.register_click:
                Bundle _bundle = new Bundle();
                _bundle.putInt(VerificationActivity.ActType.class.getName(), 1);
                ActivityUtil.next(getActivity(), VerificationActivity.class, _bundle);
                break;
        }
    }


    /**
     * 处理登录响应的消息
     *
     * @param message 响应消息
     * @param code    网络请求的状态码
     */
    @Override
    protected void handleSignCallbackMessage(String message, int code) {
        dismissProgressDialog();
        // On success the user data is persisted before the home activity opens, and then every
        // activity registered with ActivityManagers, including this one, is finished.
        if (HttpUtils.isSuccued(code)) {
            saveUserConstants(message);
            ToastRemind.toast(getActivity(), R.string.login_success);
            MQAppUtil.gotoHomeActivity(this, 0, true);
            ActivityManagers.getAppManager().finishAllActivity();
        } else {
            // The server's message is ignored, so any failure shows the generic bad
            // username/password text. Posting it through mHandler brings it to handleMessage,
            // which calls handleErrMessage.
            String _msg = getString(R.string.bad_username_password);
            Message _message = mHandler.obtainMessage();
            _message.what = HANDLE_MESSAGE_ERR;
            _message.obj = _msg;
            mHandler.sendMessage(_message);
        }
    }


    /**
     * @see LoginRegisterBaseActivity#handleErrMessage(String)
     */
    @Override
    protected void handleErrMessage(String message) {
        // The base implementation is empty; this override puts the text into the error label.
        super.handleErrMessage(message);
        mTvErrInfo.setText(message);
    }

    /**
     * @see BaseActivity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens an exit confirmation. Confirming disconnects RongIM if an instance
        // exists, waits 500 ms, pops all managed activities and kills the process. The method
        // returns false for every key.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            AlertDialog.Builder alterDialog = new AlertDialog.Builder(this);
            alterDialog.setMessage(R.string.exit);
            alterDialog.setCancelable(true);
            alterDialog.setPositiveButton(R.string.done_label, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (RongIM.getInstance() != null) {
                        RongIM.getInstance().disconnect(true);
                    }

                    try {
                        Thread.sleep(500);
                        ActivityManagers.getAppManager().popAllActivity();
                        android.os.Process.killProcess(android.os.Process.myPid());

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });

            alterDialog.setNegativeButton(R.string.cancel_dialog, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            alterDialog.show();
        }

        return false;
    }

    /**
     * @see BaseActivity#onTouchEvent(MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Same keyboard hiding as on other screens: a null current focus throws, and the catch
        // turns that into false.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            return inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Watches one field, chosen by mType. Both instances share the outer flags, so each one
     * updates only its own flag and then re-evaluates both.
     */
    private class MTextWatcher implements TextWatcher {

        public static final int TYPE_USERNAME = 0;
        public static final int TYPE_PASSWORD = 1;

        private int mType = 0;

        public MTextWatcher(int type) {
            mType = type;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit clears the previous error message.
            mTvErrInfo.setText("");
            switch (mType) {
                case TYPE_USERNAME:
                    isUserInput = !TextUtils.isEmpty(s.toString());
                    break;
                case TYPE_PASSWORD:
                    // A 5-character password keeps the button disabled; 6 or more enables it when
                    // the account is also filled.
                    isPasswordInput = !TextUtils.isEmpty(s.toString()) && s.toString().length() >= 6;
                    break;
            }

            if (isUserInput && isPasswordInput) {
                mTvLogin.setEnabled(true);
                // The button colour tracks its enabled state: full white when enabled, white_30
                // otherwise.
                mTvLogin.setTextColor(getResources().getColor(R.color.white_100));
            } else {
                mTvLogin.setEnabled(false);
                mTvLogin.setTextColor(getResources().getColor(R.color.white_30));
            }
        }
    }

    private void choiseCountry() {
        // On selection the dial code replaces the text of the code view, the keyboard opened for
        // the picker's search field is hidden, and the picker is closed.
        final CountryPicker _picker = CountryPicker.newInstance("Select Country");
        _picker.show(getSupportFragmentManager(), "COUNTRY_CODE_PICKER");
        _picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode) {
                mTvPhoneCode.setText(dialCode);
                MQViewUtil.hideSoftInput(getActivity(), _picker.getSearchEditText());
                _picker.dismiss();
            }
        });
    }

    private void switchLoginType() {
        // (typeValue + 1) % 2 flips a type value of 0 to 1 and 1 to 0, and getLoginTypeByType maps
        // the result back to a LoginType.
        loginType = LoginType.getLoginTypeByType((loginType.getTypeValue() + 1) % 2);
        switch (loginType) {
            case EMAIL_LOGIN:
                // Email mode hides the dial-code view and its two separators and sets the email
                // hint; phone mode restores them.
                mVUserNameTopSeparator.setVisibility(View.GONE);
                mTvPhoneCode.setVisibility(View.GONE);
                mTvUserNameMiddleSeparator.setVisibility(View.GONE);
                mTvSwitchLoginType.setText(getString(R.string.text_switch_phone_num));
                mEtAccount.setHint(R.string.hint_email_edit);
                break;
            case PHONE_LOGIN:
                mVUserNameTopSeparator.setVisibility(View.VISIBLE);
                mTvPhoneCode.setVisibility(View.VISIBLE);
                mTvUserNameMiddleSeparator.setVisibility(View.VISIBLE);
                mTvSwitchLoginType.setText(getString(R.string.text_switch_email));
                mEtAccount.setHint(R.string.hint_phone_edit);
                break;
        }
    }

}
