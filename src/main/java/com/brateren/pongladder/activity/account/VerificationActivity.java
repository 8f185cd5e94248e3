/*
 * Hosts a two-page pager for account verification, with email on page 0 and SMS on page 1, for
 * either registration or password recovery. The purpose comes from the intent extras and sets both
 * the tab labels and the mode of each page. Tab taps and swipes both go through choiceAssignPager,
 * which moves the pager and recolours the tabs. The pages open and close the activity's progress
 * dialog through ProgressDialogCallback. The SMS page also receives the onDestroy notification
 * before SMSSDK handlers are dropped.
 */
package com.brateren.pongladder.activity.account;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.brateren.pongladder.R;
import com.brateren.pongladder.adapter.AdapterViewPager;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.listener.OnActivityLifeCycleListener;
import com.brateren.pongladder.listener.ProgressDialogCallback;
import com.brateren.pongladder.view.ViewEmailVerification;
import com.brateren.pongladder.view.ViewSmsVerification;

import java.util.ArrayList;
import java.util.List;

public class VerificationActivity extends BaseActivity implements View.OnClickListener,
        ProgressDialogCallback {
    private TextView mTvVerificationEmail = null;
    private TextView mTvVerificationPhone = null;
    private ViewPager mVpVerificationWayContainer = null;
    /**
     * Number of pager pages; choiceAssignPager wraps indexes with it, so 2 becomes 0.
     */
    private static final int TOTAL_COUNT = 2;
    private TextView mTvBackLogin;

    /**
     * 页面切换时同步标签状态
     */
    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            choiceAssignPager(position);
        }
    };
    /**
     * Set to the SMS page in initViewPager; onDestroy calls it without a null check, so initData
     * must have run first.
     */
    private OnActivityLifeCycleListener mOnActivityLifeCycleListener = null;
    /**
     * Used when the intent has no extras or no matching key.
     */
    private int mVerifyType = ActType.REGISTER_TYPE;//默认为注册类型


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mOnActivityLifeCycleListener.onDestory();
        // Removes the page views and drops the pager reference before the SMSSDK handlers are
        // cleared.
        mVpVerificationWayContainer.removeAllViews();
        mVpVerificationWayContainer = null;
        SMSSDK.unregisterAllEventHandler();
    }

    @Override
    public void initData() {
        Bundle _bundle = getIntent().getExtras();
        if (_bundle != null) {
            // The key is the fully qualified name of ActType, so callers must use that same key
            // when putting the value.
            mVerifyType = _bundle.getInt(ActType.class.getName(), ActType.REGISTER_TYPE);
        }
        // Labels are set before the pager is built; both need mVerifyType already read, and the
        // views from initUI.
        changeStateByVerifyType();
        initViewPager();
    }

    @Override
    public void initEvent() {
        mTvVerificationEmail.setOnClickListener(this);
        mTvVerificationPhone.setOnClickListener(this);
        mTvBackLogin.setOnClickListener(this);
    }

    @Override
    public void setContent() {
        setContentView(R.layout.activity_vertification);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        setCenterTitle(getString(R.string.verification));
        ImageView _ivBack = (ImageView) findViewById(R.id.iv_back);
        _ivBack.setVisibility(View.VISIBLE);
        mTvVerificationEmail = (TextView) findViewById(R.id.verification_email);
        mTvVerificationPhone = (TextView) findViewById(R.id.verification_phone);
        mVpVerificationWayContainer = (ViewPager) findViewById(R.id.verification_way_container);
        mTvBackLogin = (TextView) findViewById(R.id.tv_back_login);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.verification_email:
                choiceAssignPager(0);
                break;
            case R.id.verification_phone:
                choiceAssignPager(1);
                break;
            case R.id.tv_back_login:
                finish();
                // Called right after finish so that the exit uses the slide-to-right animation
                // instead of the default.
                getActivity().overridePendingTransition(R.anim.in_from_left,
                        R.anim.out_to_right);
                break;
        }
    }

    /**
     * Lets each verification page show and hide the activity's shared progress dialog.
     */
    @Override
    public void showDialog() {
        showProgressDialog();
    }

    @Override
    public void dismissDialog() {
        dismissProgressDialog();
    }

    public boolean onTouchEvent(MotionEvent poEvent) {
        boolean hidden = false;
        try {
            InputMethodManager loInputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            hidden = loInputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception loEx) {
        }
        return hidden;
    }

    /**
     * Any purpose other than the two known types keeps the labels from the layout.
     */
    private void changeStateByVerifyType() {
        switch (mVerifyType) {
            case ActType.REGISTER_TYPE:
                mTvVerificationEmail.setText(getString(R.string.text_register_verification_email));
                mTvVerificationPhone.setText(getString(R.string.text_register_verification_phone));
                break;
            case ActType.FORGET_PASSWORD_TYPE:
                mTvVerificationEmail.setText(getString(R.string.text_forget_verification_email));
                mTvVerificationPhone.setText(getString(R.string.text_forget_verification_phone));
                break;
        }
    }

    /**
     * 选择要跳转的页面
     */
    private void choiceAssignPager(int index) {
        // The guard skips setCurrentItem when the pager is already on the index. When this runs
        // from onPageSelected, only the colours change, so the listener does not re-enter.
        index = index % TOTAL_COUNT;
        if (index != mVpVerificationWayContainer.getCurrentItem())
            mVpVerificationWayContainer.setCurrentItem(index);
        switch (index) {
            case 0:
                // The selected tab uses gray and the other tab uses the separator colour.
                mTvVerificationEmail.setTextColor(getResources().getColor(R.color.gray));
                mTvVerificationPhone.setTextColor(getResources().getColor(R.color.color_separator));
                break;
            case 1:
                mTvVerificationEmail.setTextColor(getResources().getColor(R.color.color_separator));
                mTvVerificationPhone.setTextColor(getResources().getColor(R.color.gray));
                break;
        }
    }

    private void initViewPager() {
        List<View> mViewList = new ArrayList<>();
        ViewEmailVerification _emailView = new ViewEmailVerification(this);
        ViewSmsVerification _smsView = new ViewSmsVerification(this);
        // Both pages get the same purpose and dialog callback; only the SMS page is kept as the
        // lifecycle listener.
        _smsView.setVerifyType(mVerifyType);
        _smsView.setProgressDialogCallback(this);
        mOnActivityLifeCycleListener = _smsView;
        _emailView.setVerifyType(mVerifyType);
        _emailView.setProgressDialogCallback(this);
        // Email is added first and SMS second, which matches the 0 and 1 used by onClick and the
        // colour switch.
        mViewList.add(_emailView);
        mViewList.add(_smsView);
        AdapterViewPager mAdapter = new AdapterViewPager(mViewList);
        mVpVerificationWayContainer.setAdapter(mAdapter);
        mVpVerificationWayContainer.addOnPageChangeListener(mPageChangeListener);
        // Selects the email page and colours its tab when the screen opens.
        choiceAssignPager(0);
    }

    /**
     * 使用验证的目的
     */
    public interface ActType {
        int REGISTER_TYPE = 1;
        int FORGET_PASSWORD_TYPE = 2;
    }
}
