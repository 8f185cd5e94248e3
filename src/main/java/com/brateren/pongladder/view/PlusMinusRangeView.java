/*
 * A horizontal counter widget that holds an integer clamped to the range minNum to maxNum, using a
 * minus label, a plus label and an editable number field inflated into the layout itself. Each tap
 * on a label reads the field, steps the value by one and passes it to changeState. changeState
 * clamps the value, writes the text back, moves the cursor to the end and updates which labels
 * stay clickable. The bounds default to 0 and 100, and every constructor except the
 * single-argument one can also read them from XML attributes. getNum and isValidInput read the
 * field text directly, so a number typed by hand is not clamped until the next tap or setNum call.
 */
package com.brateren.pongladder.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brateren.pongladder.R;

public class PlusMinusRangeView extends LinearLayout implements View.OnClickListener {

    private TextView mTvMinus = null;
    private TextView mTvPlus = null;
    private EditText mEtNum = null;

    /**
     * Inclusive lower bound. setMinNum only stores it and does not re-clamp the number already
     * shown.
     */
    private int minNum = 0;
    private int maxNum = 100;

    public PlusMinusRangeView(Context context) {
        super(context);
        initUI(context);
        initListener();
    }

    public PlusMinusRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
        initAttrs(attrs);
        initListener();
    }

    public PlusMinusRangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI(context);
        initAttrs(attrs);
        initListener();
    }

    /**
     * Needs API 21, where the four-argument LinearLayout constructor exists, and runs the same
     * setup as the other XML constructors.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlusMinusRangeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initUI(context);
        initAttrs(attrs);
        initListener();
    }

    /**
     * 初始化视图
     *
     * @param context
     */
    private void initUI(Context context) {

        // The horizontal orientation puts the inflated minus, number and plus children in one row.
        // Inflating with this view as root attaches them directly to this layout.
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundResource(R.drawable.shape_num_range_bg);
        // 填充视图
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_num_range, this);
        // 实例化成员变量
        mTvMinus = (TextView) findViewById(R.id.tv_minus);
        mTvPlus = (TextView) findViewById(R.id.tv_plus);
        mEtNum = (EditText) findViewById(R.id.et_num);


    }

    /**
     * 初始化自定义属性
     *
     * @param attrs
     */
    private void initAttrs(AttributeSet attrs) {

        TypedArray _typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.PlusMinusRangeView);
        // 索引1为最小值，索引0为最大值
        minNum = _typeArray.getInt(1, 0);
        maxNum = _typeArray.getInt(0, 100);
        // Once recycled, the TypedArray goes back to the framework and must not be read again.
        _typeArray.recycle();

    }

    private void initListener() {

        mTvMinus.setOnClickListener(this);
        mTvPlus.setOnClickListener(this);

    }


    /**
     * 焦点改变后的响应
     */
    private void afterFocusChanged(String s) {

        if (!TextUtils.isEmpty(s)) {

            int _value = Integer.valueOf(s);
            if (_value < minNum) {
                _value = minNum;
                mEtNum.setText(String.valueOf(_value));
                mEtNum.setSelection(mEtNum.getText().toString().trim().length());
            } else if (_value > maxNum) {
                _value = maxNum;
                mEtNum.setText(String.valueOf(_value));
                mEtNum.setSelection(mEtNum.getText().toString().trim().length());
                changePlusMinusState(_value);
            } else {
                changePlusMinusState(_value);
            }

        } else
            changePlusMinusState(0);

    }

    /**
     * 判断是有效输入
     */
    public boolean isValidInput() {

        // Empty text counts as 0, so an empty field is valid with the default range but not with a
        // minimum of 5. Text that is not an integer makes Integer.valueOf throw
        // NumberFormatException.
        boolean result = false;
        String _intputStr = mEtNum.getText().toString();
        if (TextUtils.isEmpty(_intputStr))
            _intputStr = "0";

        int _value = Integer.valueOf(_intputStr);
        if (_value < minNum) {
            return result;
        } else if (_value > maxNum) {
            return result;
        } else {
            return true;
        }

    }

    /**
     * 状态切换
     *
     * @param value
     */
    private void changeState(int value) {

        // The value is clamped before display: with the range 0 to 100, 101 becomes 100 and -1
        // becomes 0. The text, cursor and label states are then all set from the clamped value.
        if (value <= minNum) {
            value = minNum;
        } else if (value >= maxNum) {
            value = maxNum;
        }
        mEtNum.setText(String.valueOf(value));
        // Putting the cursor after the last character keeps further typing at the end of the
        // replaced number.
        mEtNum.setSelection(mEtNum.getText().toString().trim().length());
        changePlusMinusState(value);
    }

    /**
     * 对"+""-"进行可点状态的改变
     *
     * @param value
     */
    private void changePlusMinusState(int value) {

        // At or below the minimum only plus stays clickable, and at or above the maximum only
        // minus does. When minNum equals maxNum, the first branch wins and plus stays clickable.
        if (value <= minNum) {
            mTvMinus.setClickable(false);
            mTvPlus.setClickable(true);
        } else if (value >= maxNum) {
            mTvPlus.setClickable(false);
            mTvMinus.setClickable(true);
        } else {
            mTvMinus.setClickable(true);
            mTvPlus.setClickable(true);
        }

    }

    /**
     * 处理点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {

        // Both labels share this listener, so the view id selects the direction of the step.
        switch (v.getId()) {
            case R.id.tv_minus:
                //减
                calMinus(mEtNum.getText().toString());
                mEtNum.setSelection(mEtNum.getText().toString().trim().length());
                break;
            case R.id.tv_plus:
                //加
                calPlus(mEtNum.getText().toString());
                mEtNum.setSelection(mEtNum.getText().toString().trim().length());
                break;
        }

    }

    /**
     * 计算减法
     *
     * @param s
     */
    private void calMinus(String s) {

        // An empty field is stepped from 0. For example, minus on an empty field with the default
        // range gives -1, which changeState clamps back to 0.
        int _value = 0;
        if (!TextUtils.isEmpty(s)) {
            _value = Integer.valueOf(mEtNum.getText().toString());
        }
        _value--;
        changeState(_value);

    }


    /**
     * 计算加法
     *
     * @param s
     */
    private void calPlus(String s) {

        int _value = 0;
        if (!TextUtils.isEmpty(s)) {
            _value = Integer.valueOf(mEtNum.getText().toString());
        }
        _value++;
        changeState(_value);

    }

    public int getNum() {
        String num = mEtNum.getText().toString().trim();
        // An empty field reports minNum rather than 0. Any other text is returned as typed,
        // without clamping, and a non-numeric value throws NumberFormatException.
        return TextUtils.isEmpty(num) ? minNum : Integer.valueOf(num);
    }

    /**
     * Goes through changeState, so the shown text is clamped to the current bounds and the labels
     * are updated.
     */
    public void setNum(int value) {
        changeState(value);
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public void setMinNum(int minNum) {
        this.minNum = minNum;
    }

    public int getMinNum() {
        return minNum;
    }

}
