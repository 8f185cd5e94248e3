/*
 * Lets a signed-in user change the password. initUI wires three password fields and an error
 * label, and the title-bar done button runs isLegalInput. Validation writes the first problem it
 * finds into the error label and stops, so only a fully valid form reaches modifyPassword.
 * modifyPassword posts the Base64-encoded old and new passwords along with the stored auth token.
 * The reply comes back through mHandler as a message tagged HANDLE_MESSAGE_MODIFY_PASSWORD, and
 * handleMessage routes it to handleMessageModifyPasswordCallback, which closes the screen on
 * success or reports the error.
 */
package com.brateren.pongladder.activity.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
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
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ToastRemind;

import java.util.HashMap;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    /*消息类型常量*/
    private static final int HANDLE_MESSAGE_MODIFY_PASSWORD = 0;

    private ImageView mIvBack = null;
    private TextView mTvModifyOk = null;
    private EditText mOldPassword = null;
    private EditText mNewPassword = null;
    private EditText mConfirmPassword = null;
    /**
     * Shared error label; each failed check overwrites the previous text, and nothing here clears
     * it when a later submission succeeds.
     */
    private TextView mTvErrInfo;

    /*消息处理器*/
    private final BaseHandler<ChangePasswordActivity> mHandler = new BaseHandler<>(this);

    /**
     * @see BaseActivity#setContent()
     */
    @Override
    public void setContent() {
        setContentView(R.layout.activity_reset_password_logging);
    }

    /**
     * @see BaseActivity#initUI(Bundle)
     */
    @Override
    public void initUI(Bundle savedInstanceState) {
        setCenterTitle(getString(R.string.text_reset_password));
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mTvModifyOk = (TextView) findViewById(R.id.tv_right_title);
        mTvModifyOk.setVisibility(View.VISIBLE);
        mTvModifyOk.setText(getString(R.string.done_label));

        mOldPassword = (EditText) findViewById(R.id.et_reset_old_password);
        mNewPassword = (EditText) findViewById(R.id.et_reset_new_password);
        mConfirmPassword = (EditText) findViewById(R.id.et_reset_new_password_confirm);

        mTvErrInfo = (TextView) findViewById(R.id.tv_err_info);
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
        mIvBack.setOnClickListener(this);
        mTvModifyOk.setOnClickListener(this);
    }

    /**
     * @see OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ActivityUtil.goBack(this);
                break;
            case R.id.tv_right_title:
                // Despite its name and void return, this call both validates and, when every check
                // passes, sends the change request.
                isLegalInput();
                break;
        }
    }

    /**
     * 是否为合法输入
     */
    private void isLegalInput() {
        // Checks run in a fixed order: old, then new, then confirmation, each first for emptiness
        // and then for a length of 6 to 12 characters inclusive. The first failure sets its
        // message and returns, so only one error is shown at a time.
        if (TextUtils.isEmpty(mOldPassword.getText().toString())) {
            mTvErrInfo.setText(getString(R.string.validate_error_msg_old_password_empty));
            return;
        }

        // Length is measured on the untrimmed text, while modifyPassword receives trimmed values;
        // for example " abc12 " has length 7 and passes, but the 5-character "abc12" is what gets
        // sent.
        if (mOldPassword.getText().toString().length() < 6 || mOldPassword.getText().toString().length() > 12) {
            mTvErrInfo.setText(getString(R.string.validate_error_msg_old_password_length));
            return;
        }

        if (TextUtils.isEmpty(mNewPassword.getText().toString())) {
            mTvErrInfo.setText(getString(R.string.validate_error_msg_new_password_empty));
            return;
        }

        if (mNewPassword.getText().toString().length() < 6 || mNewPassword.getText().toString().length() > 12) {
            mTvErrInfo.setText(getString(R.string.validate_error_msg_new_password_length));
            return;
        }

        if (TextUtils.isEmpty(mConfirmPassword.getText().toString())) {
            mTvErrInfo.setText(getString(R.string.validate_error_msg_confirm_password_empty));
            return;
        }

        if (mConfirmPassword.getText().toString().length() < 6 || mConfirmPassword.getText().toString().length() > 12) {
            mTvErrInfo.setText(getString(R.string.validate_error_msg_confirm_password_length));
            return;
        }

        // The comparison is case-sensitive, so "Abc123" and "abc123" do not match. The value sent
        // is the one from the new-password field.
        if (!mNewPassword.getText().toString().equals(mConfirmPassword.getText().toString())) {
            mTvErrInfo.setText(getString(R.string.validate_error_msg_password_not_match));
        } else {
            modifyPassword(mOldPassword.getText().toString().trim(), mNewPassword.getText().toString().trim());
        }
    }

    /**
     * 重置密码
     */
    private void modifyPassword(String oldPassword, String newPassword) {
        HashMap<String, Object> _data = new HashMap<>();
        // getBytes uses the platform default charset before encoding, so the server receives
        // Base64 text rather than the raw password.
        _data.put("old_password", Base64Utils.encodeToString(oldPassword.getBytes(), Base64.DEFAULT));
        _data.put("new_password", Base64Utils.encodeToString(newPassword.getBytes(), Base64.DEFAULT));

        // The request carries the auth_token saved in preferences. CallbackDefault is given the
        // message type and mHandler, so the response arrives as a handler message tagged
        // HANDLE_MESSAGE_MODIFY_PASSWORD.
        OkHttpUtil.postJsonWithToken(PreferencesUtils.getString(getActivity(), "auth_token"), "https://app.example/api/v1/auth/password/change", HttpUtils.hashMapToJson(_data), new CallbackDefault(HANDLE_MESSAGE_MODIFY_PASSWORD, mHandler));
    }

    /**
     * 处理密码修改返回信息
     *
     * @param message 响应消息
     * @param code    状态码
     */
    private void handleMessageModifyPasswordCallback(String message, int code) {
        // On success a toast is shown through the application context and the screen is left. A
        // 400 is treated as a wrong old password and shown inline. Any other code toasts the
        // server's message text.
        if (HttpUtils.isSuccued(code)) {
            ToastRemind.toast(getApplicationContext(), R.string.toast_password_updated_successfully);
            ActivityUtil.goBack(this);
        } else if (code == 400) {
            mTvErrInfo.setText(getString(R.string.error_msg_incorrect_old_password));
        } else {
            ToastRemind.toast(getActivity(), message);
        }
    }

    /**
     * @see BaseActivity#onTouchEvent(MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touching outside the fields hides the soft keyboard. getCurrentFocus() returns null when
        // no view has focus; the resulting exception is caught, and the touch then reports false.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            return inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @see BaseActivity#handleMessage(Message)
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case HANDLE_MESSAGE_MODIFY_PASSWORD:
                // msg.obj carries the response body and msg.arg1 the HTTP status code, in the
                // parameter order the callback expects.
                handleMessageModifyPasswordCallback((String) msg.obj, msg.arg1);
                break;
        }
    }

}
