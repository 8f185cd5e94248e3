/*
 * Lets a user set a new password for an account whose username and signature arrive in the intent
 * extras. Two text watchers enable the confirm button once both fields hold at least 6 characters.
 * A click validates the two entries and, when the network is available, posts the Base64 password
 * with the username and signature. The reply returns through mHandler to handleMessage and
 * handleMessageModifyPasswordCallback, which either toasts success and goes back or shows the
 * server's error. Touches outside a child view hide the soft keyboard.
 */
package com.brateren.pongladder.activity.account;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.Base64Utils;
import com.brateren.pongladder.util.ErrUtils;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.ToastRemind;

import java.util.HashMap;

/**
 * Description:修改密码
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEtPassword = null;
    private EditText mEtConfirmPassword = null;
    private TextView mTvModifyOk = null;
    private TextView mTvErrInfo = null;
    /**
     * Receives the reset request's result from CallbackDefault; handleMessage reads msg.obj as the
     * response body and msg.arg1 as the status code.
     */
    private final BaseHandler<ResetPasswordActivity> mHandler = new BaseHandler<ResetPasswordActivity>(this);
    private String mUserName = null;
    private boolean isPasswordInputed = false;
    private boolean isConfirmPasswordInputed = false;

    private static final int HANDLE_MESSAGE_MODIFY_PASSWORD = 0;
    /**
     * Passed in from the previous screen and sent unchanged with the reset request; null if the
     * extras are missing.
     */
    private String mSignature = null;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_reset_password);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        setCenterTitle(getString(R.string.text_reset_password));

        ImageView mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mEtPassword = (EditText) findViewById(R.id.et_forget_password);
        mEtConfirmPassword = (EditText) findViewById(R.id.et_forget_confirm_password);
        mTvModifyOk = (TextView) findViewById(R.id.tv_modify_password_ok);
        // The button starts disabled, so clicks are ignored until both watchers report enough
        // input.
        mTvModifyOk.setEnabled(false);
        mTvErrInfo = (TextView) findViewById(R.id.tv_err_info);
    }

    @Override
    public void initData() {
        Bundle _bundle = getIntent().getExtras();
        if (_bundle != null) {
            mUserName = _bundle.getString("username");
            mSignature = _bundle.getString("signature");
        }
    }

    @Override
    public void initEvent() {
        mTvModifyOk.setOnClickListener(this);
        mEtPassword.addTextChangedListener(new MTextWatcher(MTextWatcher.TYPE_PASSWORD));
        mEtConfirmPassword.addTextChangedListener(new MTextWatcher(MTextWatcher.TYPE_CONFIRM_PASSWORD));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_modify_password_ok:
                // Validation runs before the network check, so the error line reflects the entries
                // even when offline.
                if (isLegalInput(mEtPassword.getText().toString(), mEtConfirmPassword.getText().toString()))
                    if (isNetworkAvailable())
                        modifyPassword(mUserName, mEtPassword.getText().toString());
                break;
        }
    }

    private void modifyPassword(String username, String password) {
        // The dialog is shown before the request is queued; both branches of the callback dismiss
        // it.
        showProgressDialog();
        HashMap<String, Object> _data = new HashMap<>();
        _data.put("password", Base64Utils.encodeToString(password.getBytes(), 0));
        _data.put("username", username);
        _data.put("signature", mSignature);
        OkHttpUtil.postJson("https://app.example/api/v1/auth/password/reset", HttpUtils.hashMapToJson(_data), new CallbackDefault(HANDLE_MESSAGE_MODIFY_PASSWORD, mHandler));
    }

    private void handleMessageModifyPasswordCallback(String message, int code) {
        if (HttpUtils.isSuccued(code)) {
            dismissProgressDialog();
            ToastRemind.toast(getApplicationContext(), R.string.promote_modify_password_ok);
            // Leaves this screen only after the server confirms success; on failure the user stays
            // to retry.
            ActivityUtil.goBack(this);
        } else {
            dismissProgressDialog();
            toastErrFromServer(message);
        }
    }

    /**
     * The password rule is checked first and only a valid password is compared with the
     * confirmation. The bean of the last check decides the result, and the error line is cleared
     * only when both pass.
     */
    private boolean isLegalInput(String password, String confirmPassword) {
        ErrUtils.ErrBean mErrBean = ErrUtils.judgePassword(password);
        if (!mErrBean.isValid)
            mTvErrInfo.setText(mErrBean.errMsgId);
        else {
            mErrBean = ErrUtils.judgeConfirmPassword(password, confirmPassword);
            if (!mErrBean.isValid)
                mTvErrInfo.setText(mErrBean.errMsgId);
            else
                mTvErrInfo.setText("");
        }
        return mErrBean.isValid;
    }

    /**
     * Touches that reach the activity hide the keyboard. With no focused view, getCurrentFocus
     * returns null, the exception is swallowed and false is returned, so the touch counts as
     * unhandled.
     */
    public boolean onTouchEvent(MotionEvent poEvent){
        boolean hidden = false;
        try{
            InputMethodManager loInputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            hidden = loInputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }catch(Exception loEx){
        }
        return hidden;
    }

    @Override
    public void handleMessage(Message msg) {
        // The base class handles its own message codes before the reset code is matched.
        super.handleMessage(msg);
        switch (msg.what) {
            case HANDLE_MESSAGE_MODIFY_PASSWORD:
                handleMessageModifyPasswordCallback((String) msg.obj, msg.arg1);
                break;
        }
    }

    /**
     * Each instance is bound to one field through mType and updates that field's flag. The button
     * is then recomputed from both flags.
     */
    private class MTextWatcher implements TextWatcher {
        public static final int TYPE_PASSWORD = 0;
        public static final int TYPE_CONFIRM_PASSWORD = 1;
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
                    // A field counts as filled at 6 or more characters, so a 5-character entry
                    // keeps the button disabled and dimmed (white_30).
                    isPasswordInputed = !TextUtils.isEmpty(s.toString()) && s.toString().length() >= 6;
                    break;
                case TYPE_CONFIRM_PASSWORD:
                    isConfirmPasswordInputed = !TextUtils.isEmpty(s.toString()) && s.toString().length() >= 6;
                    break;
            }
            if (isPasswordInputed && isConfirmPasswordInputed) {
                mTvModifyOk.setEnabled(true);
                mTvModifyOk.setTextColor(getResources().getColor(R.color.white_100));
            } else {
                mTvModifyOk.setEnabled(false);
                mTvModifyOk.setTextColor(getResources().getColor(R.color.white_30));
            }
        }
    }
}
