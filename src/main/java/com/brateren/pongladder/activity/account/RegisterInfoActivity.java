/*
 * Collects a password, its confirmation and a nickname for a username passed in through the intent
 * extras, then registers that account and signs in with it. Three text watchers share flags that
 * set the create button's clickability and colour as the fields are typed. A click on create runs
 * isLegalInput, then register posts the signup JSON, and the result comes back through mHandler to
 * handleMessage. A successful signup calls login with the extras username and the typed password.
 * handleSignCallbackMessage then either saves the user and opens the home screen, or posts the
 * server's "detail" text as an error message.
 */
package com.brateren.pongladder.activity.account;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.app.ActivityManagers;
import com.brateren.pongladder.app.MQAppUtil;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.util.Base64Utils;
import com.brateren.pongladder.util.ErrUtils;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.ToastRemind;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:注册界面
 */
public class RegisterInfoActivity extends LoginRegisterBaseActivity implements View.OnClickListener {
    private EditText mEtPassword = null;
    private EditText mEtConfirmPassword = null;
    private EditText mEtUsername = null;
    private TextView mTvCreateAccount = null;
    private TextView mTvErrInfo = null;
    private String mUsername = null;
    private String mReqtype = null;

    /**
     * Handler given to CallbackDefault so that network results return to this activity;
     * handleMessage dispatches them by their what code.
     */
    private final BaseHandler<RegisterInfoActivity> mHandler = new BaseHandler<RegisterInfoActivity>(this);
    private static final int HANDLE_MESSAGE_SIGNUP = 2;

    /**
     * Set by MTextWatcher on each edit; all three must be true for the create button to turn
     * clickable.
     */
    private boolean isPasswordInputed = false;
    private boolean isConfirmPasswordInputed = false;
    private boolean isNicknameInputed = false;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_register_info_edit);
        // Registering with the activity manager lets finishAllActivity close this screen after a
        // successful sign-in.
        ActivityManagers.getAppManager().addActivity(this);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        setCenterTitle("");
        ImageView mIvCancelRegister = (ImageView) findViewById(R.id.iv_back);
        mIvCancelRegister.setVisibility(View.VISIBLE);

        mEtPassword = (EditText) findViewById(R.id.register_password_edit);
        mEtConfirmPassword = (EditText) findViewById(R.id.register_confirm_password_edit);
        mEtUsername = (EditText) findViewById(R.id.et_register_username_edit);
        mTvCreateAccount = (TextView) findViewById(R.id.tv_register_create);
        mTvErrInfo = (TextView) findViewById(R.id.tv_err_info);

        mTvCreateAccount.setClickable(false);

        mEtPassword.addTextChangedListener(new MTextWatcher(MTextWatcher.TYPE_PASSWORD));
        mEtConfirmPassword.addTextChangedListener(new MTextWatcher(MTextWatcher.TYPE_CONFIRM_PASSWORD));
        mEtUsername.addTextChangedListener(new MTextWatcher(MTextWatcher.TYPE_NICKNAME));
    }

    @Override
    public void initData() {
        Bundle _bundle = getIntent().getExtras();
        if (_bundle != null) {
            // Both values are sent unchanged in the signup body; if the extras are missing they
            // stay null.
            mUsername = _bundle.getString("username");
            mReqtype = _bundle.getString("reg_type");
        }
    }

    @Override
    public void initEvent() {
        mTvCreateAccount.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register_create://创建账户
                // isLegalInput runs first, so the error line is updated even when there is no
                // network.
                if (isLegalInput() && isNetworkAvailable()) {
                    showProgressDialog();
                    // The nickname is read from mEtUsername, while the account username comes from
                    // the intent extras.
                    register(mUsername, mEtPassword.getText().toString(), mEtUsername.getText().toString(), mReqtype);
                }
                break;
        }
    }

    @Override
    protected void handleSignCallbackMessage(String message, int code) {
        // The dialog is dismissed on both outcomes because this is the last step of the flow.
        dismissProgressDialog();
        if (HttpUtils.isSuccued(code)) {
            mTvErrInfo.setText("");
            saveUserConstants(message);
            ToastRemind.toast(getActivity(), R.string.register_success);
            // The home screen is started before finishAllActivity runs, and this activity is one
            // of those finished.
            MQAppUtil.gotoHomeActivity(this, 0, true);
            ActivityManagers.getAppManager().finishAllActivity();
        } else {
            String _msg = null;
            try {
                JSONObject _jObject = new JSONObject(message);
                // If the body is not JSON or has no "detail" key, the exception leaves _msg null,
                // and null is still posted as the error text.
                _msg = _jObject.getString("detail");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Message _message = mHandler.obtainMessage();
            _message.what = HANDLE_MESSAGE_ERR;
            _message.obj = _msg;
            mHandler.sendMessage(_message);
        }
    }

    @Override
    protected void handleErrMessage(String message) {
        super.handleErrMessage(message);
        mTvErrInfo.setText(message);
    }

    @Override
    public void handleMessage(Message msg) {
        // The base class handles its own message codes first, and then the signup code is checked
        // here.
        super.handleMessage(msg);
        switch (msg.what) {
            case HANDLE_MESSAGE_SIGNUP:
                handleMessageSignUpCallback((String) msg.obj, msg.arg1);
                break;
        }
    }

    private void register(String username, String password, String nickname, String reqtype) {
        HashMap<String, Object> _data = new HashMap<>();
        _data.put("username", username);
        // Only the Base64 form of the password bytes in the platform default charset is sent.
        _data.put("password", Base64Utils.encodeToString(password.getBytes(), 0));
        _data.put("nick_name", nickname);
        _data.put("reg_type", reqtype);
        _data.put("rates_index", 0);
        OkHttpUtil.postJson("https://app.example/api/v1/auth/signup", HttpUtils.hashMapToJson(_data), new CallbackDefault(HANDLE_MESSAGE_SIGNUP, mHandler));
    }

    /**
     * Checks run in order: password, then confirmation against password, then nickname. The first
     * failing check writes its message id to the error line and its bean decides the result, so
     * later checks are skipped. When all pass, the error line is cleared.
     */
    private boolean isLegalInput() {
        String _password = mEtPassword.getText().toString();
        String _confirmPassword = mEtConfirmPassword.getText().toString();
        String _nickname = mEtUsername.getText().toString();
        ErrUtils.ErrBean mErrBean = ErrUtils.judgePassword(_password);
        if (!mErrBean.isValid)
            mTvErrInfo.setText(mErrBean.errMsgId);
        else {
            mErrBean = ErrUtils.judgeConfirmPassword(_password, _confirmPassword);
            if (!mErrBean.isValid)
                mTvErrInfo.setText(mErrBean.errMsgId);
            else {
                mErrBean = ErrUtils.judgeNickname(_nickname);
                if (!mErrBean.isValid)
                    mTvErrInfo.setText(mErrBean.errMsgId);
                else
                    mTvErrInfo.setText("");
            }
        }
        return mErrBean.isValid;
    }

    private void handleMessageSignUpCallback(String message, int code) {
        if (HttpUtils.isSuccued(code)) {
            mTvErrInfo.setText("");
            // The progress dialog stays up, since login continues the flow and
            // handleSignCallbackMessage dismisses it.
            login(mUsername, mEtPassword.getText().toString());
        } else {
            dismissProgressDialog();
            toastErrFromServer(message);
        }
    }

    /**
     * One instance is attached to each field. mType selects which shared flag the field updates,
     * and every edit then recomputes the button state from all three flags.
     */
    private class MTextWatcher implements TextWatcher {
        public static final int TYPE_PASSWORD = 0;
        public static final int TYPE_CONFIRM_PASSWORD = 1;
        public static final int TYPE_NICKNAME = 2;
        private int mType = TYPE_PASSWORD;

        public MTextWatcher(int mType) {
            this.mType = mType;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            switch (mType) {
                case TYPE_PASSWORD:
                    // Password and confirmation count as entered only at 6 or more characters, so
                    // "abc12" (5) leaves the button inactive. Any non-empty nickname counts.
                    isPasswordInputed = !TextUtils.isEmpty(s.toString()) && s.toString().length() >= 6;
                    break;
                case TYPE_CONFIRM_PASSWORD:
                    isConfirmPasswordInputed = !TextUtils.isEmpty(s.toString()) && s.toString().length() >= 6;
                    break;
                case TYPE_NICKNAME:
                    isNicknameInputed = !TextUtils.isEmpty(s.toString());
                    break;
            }
            // White_100 marks the button active and white_30 marks it inactive.
            if (isPasswordInputed && isConfirmPasswordInputed && isNicknameInputed) {
                mTvCreateAccount.setClickable(true);
                mTvCreateAccount.setTextColor(getResources().getColor(R.color.white_100));
            } else {
                mTvCreateAccount.setClickable(false);
                mTvCreateAccount.setTextColor(getResources().getColor(R.color.white_30));
            }
        }
    }
}
