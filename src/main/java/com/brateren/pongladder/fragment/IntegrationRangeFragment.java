/*
 * Fragment with two text fields for a minimum and a maximum integration value, both filled from
 * the inflated layout in initUI. Callers read each field through a getter that trims the text and
 * parses it, falling back to 600 for the minimum and 5000 for the maximum when the field is blank.
 * minIsNull and maxIsNull tell whether a field was left blank. Every getter dereferences the
 * fields, so initUI must have run before any of them is called.
 */
package com.brateren.pongladder.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.EditText;

import com.brateren.pongladder.R;
import com.brateren.pongladder.base.BaseFragment;

/**
 * 积分范围视图
 *
 */
public class IntegrationRangeFragment extends BaseFragment {
    private EditText mEtMinIntegration;
    private EditText mEtMaxIntegration;

    @Override
    public void setContent() {
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_integration_range, null);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        mEtMinIntegration = (EditText) mView.findViewById(R.id.et_range_left);
        mEtMaxIntegration = (EditText) mView.findViewById(R.id.et_range_right);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
    }

    public int getMinIntegration() {
        String str = mEtMinIntegration.getText().toString().trim();
        int result;
        if (TextUtils.isEmpty(str)) {
            // Blank or whitespace-only input yields 600.
            result = 600;
        } else {
            // Parses the trimmed text, for example " 1200 " gives 1200; non-numeric text makes
            // Integer.valueOf throw NumberFormatException.
            result = Integer.valueOf(str);
        }
        return result;
    }

    public int getMaxIntegration() {
        String str = mEtMaxIntegration.getText().toString().trim();
        int result;
        if (TextUtils.isEmpty(str)) {
            // Blank or whitespace-only input yields 5000.
            result = 5000;
        } else {
            result = Integer.valueOf(str);
        }
        return result;
    }

    /**
     * True for an empty field or one holding only whitespace, the same test the getter uses to
     * choose its default.
     */
    public boolean minIsNull() {
        String str = mEtMinIntegration.getText().toString().trim();
        return TextUtils.isEmpty(str);
    }

    public boolean maxIsNull() {
        String str = mEtMaxIntegration.getText().toString().trim();
        return TextUtils.isEmpty(str);
    }

}
