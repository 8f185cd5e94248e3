/*
 * Shows the confirmation screen after a complaint is accepted. It loads no data, and both the back
 * arrow and Done simply close it.
 */
package com.brateren.pongladder.activity.player;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.util.ActivityUtil;

public class ReportSuccessActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvBack;

    private TextView mTvDone;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_report_success);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        // Uses the same title as the report form.
        setCenterTitle(getActivity().getString(R.string.near_by_player_report));
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mTvDone = (TextView) findViewById(R.id.tv_right_title);
        mTvDone.setVisibility(View.VISIBLE);
        mTvDone.setText(getActivity().getString(R.string.done_label));
    }

    /**
     * Nothing is loaded; the screen only shows its layout.
     */
    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mTvDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ActivityUtil.goBack(this);
                break;
            // Done behaves exactly like the back arrow and closes the screen.
            case R.id.tv_right_title:
                ActivityUtil.goBack(this);
                break;
            default:

                break;
        }
    }

}
