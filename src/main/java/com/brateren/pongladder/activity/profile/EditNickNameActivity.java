/*
 * Edits the user's nickname. The current name arrives in the "nick_name" extra and is prefilled
 * with the cursor at the end. Done checks that the field is not empty, returns the text to the
 * caller with result code SIGNAL_EDIT_NAME, and closes the screen. The back arrow closes it
 * without setting a result.
 */
package com.brateren.pongladder.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.ToastRemind;

/*Edit user nick name*/
public class EditNickNameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Result code passed to setResult; the caller checks for the value 1 to pick up the new name.
     */
    private static final int SIGNAL_EDIT_NAME = 1;

    private ImageView mIvBack = null;

    private TextView mTvComplete = null;

    private EditText mEtInfo = null;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_edit_info);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        setCenterTitle(getString(R.string.edit_nick_name));
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mTvComplete = (TextView) findViewById(R.id.tv_right_title);
        mTvComplete.setText(getString(R.string.done_label));
        mTvComplete.setVisibility(View.VISIBLE);
        mEtInfo = (EditText) findViewById(R.id.et_info_input);
    }

    @Override
    public void initData() {
        // Needs extras holding a "nick_name" string; if the extras or the string are null, this
        // line or the next throws a NullPointerException.
        mEtInfo.setText(getIntent().getExtras().getString("nick_name"));
        // Puts the cursor after the last character, for example index 3 for "Sam", so typing
        // appends to the name.
        mEtInfo.setSelection(getIntent().getExtras().getString("nick_name").length());
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mTvComplete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ActivityUtil.goBack(this);
                break;
            case R.id.tv_right_title:
                complete();
                break;

            default:
                break;
        }
    }

    // Complete edit
    private void complete() {
        // Only zero-length text is rejected; whitespace-only input passes because it is not
        // trimmed here.
        if (TextUtils.isEmpty(mEtInfo.getText().toString())) {
            ToastRemind.toast(getActivity(), R.string.tips_null_while_complete_clicked);
        } else {
            Intent intent = new Intent();
            intent.setClass(getActivity(), EditProfileActivity.class);
            Bundle bundle = new Bundle();
            // The name is nested in a Bundle stored under "bundle", so the receiver reads
            // getBundleExtra("bundle") and then "data_nick_name".
            bundle.putString("data_nick_name", mEtInfo.getText().toString());
            intent.putExtra("bundle", bundle);
            // The result has to be set before the activity finishes, or the caller will not
            // receive it.
            setResult(SIGNAL_EDIT_NAME, intent);
            ActivityUtil.goBack(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity tries to hide the keyboard; false comes back when
        // nothing was hidden or when no view had focus and the resulting exception was swallowed.
        boolean hideInputMethod = false;
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            hideInputMethod = inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {

        }
        return hideInputMethod;
    }
}
