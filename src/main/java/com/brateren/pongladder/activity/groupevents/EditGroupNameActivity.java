/*
 * Lets the user rename an IM discussion group. initData puts the current name from the extras into
 * the edit box. Tapping done sends a non-empty name to the RongIM client. When the client reports
 * success, the new name is returned to the caller as the activity result and the screen closes.
 * Touches not handled by any view hide the soft keyboard.
 */
package com.brateren.pongladder.activity.groupevents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.profile.EditProfileActivity;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.ToastRemind;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * 修改讨论组的名称
 */

public class EditGroupNameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to setResult; the caller finds the new name under "data_nick_name" inside the
     * "bundle" extra.
     */
    private static final int SIGNAL_EDIT_NAME = 1;    // 修改名称成功的结果码

    private ImageView   mIvBack                     = null;
    private TextView    mTvComplete                 = null;
    private EditText    mEtInfo                     = null;
    /**
     * Id of the discussion group, read from the "targetId" extra and passed to setDiscussionName.
     */
    private String mTargetId;//讨论组id

    @Override
    public void setContent() {
        setContentView(R.layout.activity_edit_info);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        setCenterTitle(getString(R.string.edit_nick_name));
        mIvBack = (ImageView)findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mTvComplete = (TextView)findViewById(R.id.tv_right_title);
        mTvComplete.setText(getString(R.string.done_label));
        mTvComplete.setVisibility(View.VISIBLE);
        mEtInfo = (EditText)findViewById(R.id.et_info_input);
    }

    @Override
    public void initData() {
        if (getIntent().getExtras()!=null){
            mTargetId = getIntent().getExtras().getString("targetId");
            mEtInfo.setText(getIntent().getExtras().getString("nick_name"));
            // The cursor is placed after the last character, so typing appends to the current
            // name.
            mEtInfo.setSelection(getIntent().getExtras().getString("nick_name").length());
        }
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mTvComplete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                ActivityUtil.goBack(this);
                break;
            case R.id.tv_right_title:
                // When offline the tap is ignored and nothing is sent.
                if (isNetworkAvailable()){
                    complete();
                }
                break;
        }
    }

    /**
     * 点击完成
     */
    private void complete() {
        // An empty name is rejected with a toast and never reaches the IM client.
        if(TextUtils.isEmpty(mEtInfo.getText().toString())){
            ToastRemind.toast(getActivity(), R.string.tips_null_while_complete_clicked);
        }else {
            // The rename is asynchronous; the screen stays open until one of the callbacks below
            // runs.
            RongIM.getInstance().getRongIMClient().setDiscussionName(mTargetId,
                    mEtInfo.getText().toString(), new RongIMClient.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            Intent intent = new Intent();
                            intent.setClass(getActivity() , EditProfileActivity.class);
                            Bundle b = new Bundle();
                            // The name is read from the edit box again when the callback runs, not
                            // captured at the moment of the tap.
                            b.putString("data_nick_name", mEtInfo.getText().toString()); //存入数据
                            intent.putExtra("bundle",b );
                            setResult(SIGNAL_EDIT_NAME, intent);
                            ActivityUtil.goBack(EditGroupNameActivity.this);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                            // A failure is only logged; the screen stays open and returns no
                            // result.
                            Log.e("TAG","讨论组名称修改失败");
                        }
                    });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // Returns whether the keyboard was actually hidden; if no view has focus the call
            // throws, the exception is swallowed and false is returned.
            return inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ignored) {
        }
        return false;
    }
}
