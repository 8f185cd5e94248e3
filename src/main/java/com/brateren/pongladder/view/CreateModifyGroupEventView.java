/*
 * Builds a vertical form for creating or editing a group event and keeps its start and end times
 * consistent. Each constructor runs initUI, initData and initEvent in that order, because
 * listeners and pickers need both the inflated child views and the calendars. Tapping a date or
 * time label shows a picker through the host FragmentActivity; its listener updates the shared
 * start and end calendars, moves start up to now if it is earlier, and pushes end to at least
 * start plus one hour. Changing the country clears the city and both address fields, and changing
 * the city clears the address fields. Tapping the address opens a location chooser.
 */
package com.brateren.pongladder.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.ChooseLocationActivity;
import com.brateren.pongladder.datepicker.DatePickerDialog;
import com.brateren.pongladder.filter.NameLengthFilter;
import com.brateren.pongladder.timepicker.RadialPickerLayout;
import com.brateren.pongladder.timepicker.TimePickerDialog;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.DateUtils;
import com.brateren.pongladder.util.MQViewUtil;
import com.brateren.pongladder.util.ToastRemind;
import com.sithagi.countrycodepicker.CountryPicker;
import com.sithagi.countrycodepicker.CountryPickerListener;

import java.util.Calendar;

/**
 * 创建和编辑小组活动
 *
 */
public class CreateModifyGroupEventView extends LinearLayout implements
        View.OnClickListener {
    /**
     * Used both for the initial end time and for the minimum gap that both picker listeners
     * enforce. For example, a start of 14:30 forces the end to be 15:30 or later.
     */
    private static final int DEFAULT_ACTIVITY_DURATION_IN_HOURS = 1;

    /**
     * Tags passed to FragmentManager when each picker dialog is shown.
     */
    private static final String DATE_PICKER_TAG_START = "startdatepicker";
    private static final String DATE_PICKER_TAG_END = "enddatepicker";
    private static final String TIME_PICKER_TAG_START = "starttimepicker";
    private static final String TIME_PICKER_TAG_END = "endtimepicker";

    /**
     * Tells a shared DateSetListener or TimeSetListener whether it edits the start or the end
     * calendar.
     */
    private static final int TYPE_START = 0;
    private static final int TYPE_END = 1;
    /**
     * Passed with the chooser launch so the host activity can match the location result; this view
     * does not read that result itself.
     */
    public static final int REQUEST_CODE_ACTIVITY_LOCATION = 0;

    private EditText mEtActivityName = null;
    private TextView mtvCountry = null;
    private TextView mtvAddress = null;
    private EditText mEtCity = null;
    private EditText mEtAddress1 = null;
    private TextView mTvStartTime = null;
    private TextView mTvStartDate = null;
    private TextView mTvEndDate = null;
    private TextView mTvEndTime = null;

    /**
     * Set to now in initData, used to set the picker year range, and reset to now on every picker
     * callback.
     */
    private Calendar mCurrentCalendar = null;
    /**
     * The getters hand out these live objects, and the setters store the caller's Calendar itself,
     * so later picker edits change that same object.
     */
    private Calendar mStartCalendar = null;
    private Calendar mEndCalendar = null;
    private PlusMinusRangeView mPMRVRange = null;
    //最小和最大的积分
    private EditText mEtMinIntegration;
    private EditText mEtMaxIntegration;
    private EditText mEtMemo;
    private DatePickerDialog mDatePickerDialogStart = null;
    private TimePickerDialog mTimePickerDialogStart = null;
    private DatePickerDialog mDatePickerDialogEnd = null;
    private TimePickerDialog mTimePickerDialogEnd = null;

    /**
     * Read from string resources in initData, before any setter or picker formats a label.
     */
    private String mDateFormat = null;
    private String mTimeFormat = null;

    /**
     * All four constructors run the same three steps, in the order that initEvent depends on.
     */
    public CreateModifyGroupEventView(Context context) {
        super(context);
        initUI(context);
        initData();
        initEvent();
    }

    public CreateModifyGroupEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
        initData();
        initEvent();
    }

    public CreateModifyGroupEventView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI(context);
        initData();
        initEvent();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CreateModifyGroupEventView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initUI(context);
        initData();
        initEvent();
    }

    private void initUI(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.color.competition_list_background);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view, so the findViewById calls below resolve the form's children.
        inflater.inflate(R.layout.layout_create_edit_activity, this);

        mEtActivityName = (EditText) findViewById(R.id.et_activity_name);
        mtvCountry = (TextView)findViewById(R.id.tv_country);
        mtvAddress = (TextView) findViewById(R.id.tv_address);
        mEtCity = (EditText) findViewById(R.id.et_city);
        mEtAddress1 = (EditText) findViewById(R.id.et_address1);
        mTvStartTime = (TextView) findViewById(R.id.tv_start_time);
        mTvStartDate = (TextView) findViewById(R.id.tv_start_date);
        mTvEndDate = (TextView) findViewById(R.id.tv_end_date);
        mTvEndTime = (TextView) findViewById(R.id.tv_end_time);
        mPMRVRange = (PlusMinusRangeView) findViewById(R.id.pmrv_limit_num);
        mEtMinIntegration = (EditText) findViewById(R.id.et_range_left);
        mEtMaxIntegration = (EditText) findViewById(R.id.et_range_right);
        mEtMemo = (EditText) findViewById(R.id.et_memo);
    }

    private void initData() {
        mDateFormat = getContext().getString(R.string.format_date);
        mTimeFormat = getContext().getString(R.string.format_time);

        mCurrentCalendar = Calendar.getInstance();
        mStartCalendar = Calendar.getInstance();
        mEndCalendar = Calendar.getInstance();
        // With no setter call, the end time starts one hour after now. The labels are not filled
        // here, so they keep the layout's text until a setter or picker writes them.
        mEndCalendar.add(Calendar.HOUR_OF_DAY, DEFAULT_ACTIVITY_DURATION_IN_HOURS);
    }

    private void initEvent() {
        // Passes 60 to NameLengthFilter, which limits what can be typed into the name.
        mEtActivityName.setFilters(new InputFilter[]{new NameLengthFilter(60)});
        mtvAddress.setOnClickListener(this);
        mTvStartDate.setOnClickListener(this);
        mTvStartTime.setOnClickListener(this);
        mTvEndDate.setOnClickListener(this);
        mTvEndTime.setOnClickListener(this);
        mtvCountry.setOnClickListener(this);
        mEtCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the city, including one made by setCity, wipes both address fields.
                // Callers therefore have to set the city before setAddress and setAddress1.
                mtvAddress.setText("");
                mEtAddress1.setText("");
            }
        });
        mtvCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any country change, including one from setCountry or the country picker, wipes
                // the city and both addresses. Restore order is country, city, then the addresses.
                mEtCity.setText("");
                mtvAddress.setText("");
                mEtAddress1.setText("");
            }
        });
        /**开始日期选择器的初始化*/
        Calendar _calendar = Calendar.getInstance();
        // The start date picker opens on today and offers years from the current year through two
        // years ahead.
        mDatePickerDialogStart = DatePickerDialog.newInstance(new DateSetListener(TYPE_START),
                _calendar.get(Calendar.YEAR), _calendar.get(Calendar.MONTH), _calendar.get(Calendar.DAY_OF_MONTH), true);
        mDatePickerDialogStart.setYearRange(mCurrentCalendar.get(Calendar.YEAR), mCurrentCalendar.get(Calendar.YEAR) + 2);

        mDatePickerDialogEnd = DatePickerDialog.newInstance(new DateSetListener(TYPE_END),
                _calendar.get(Calendar.YEAR), _calendar.get(Calendar.MONTH), _calendar.get(Calendar.DAY_OF_MONTH), true);
        // Only the lower year bound is raised to the current year; the upper bound stays at the
        // dialog's own getMaxYear.
        mDatePickerDialogEnd.setYearRange(mCurrentCalendar.get(Calendar.YEAR), mDatePickerDialogEnd.getMaxYear());
                /*
         * 开始时间选择器的初始化
         */
        mTimePickerDialogStart = TimePickerDialog.newInstance(new TimeSetListener(TYPE_START), _calendar.get(Calendar.HOUR_OF_DAY),
                _calendar.get(Calendar.MINUTE), true);
        // Both time pickers open at the time of construction, not at the time of any later
        // setStartCalendar or setEndCalendar call.
        mTimePickerDialogEnd = TimePickerDialog.newInstance(new TimeSetListener(TYPE_END), _calendar.get(Calendar.HOUR_OF_DAY),
                _calendar.get(Calendar.MINUTE), true);
    }

    /**
     * Returns the text untrimmed, unlike the country and address getters.
     */
    public String getActivityName() {
        return mEtActivityName.getText().toString();
    }

    /**
     * Null or empty input is ignored, so the previous text stays. Otherwise the cursor is placed
     * after the last character.
     */
    public void setActivityName(String activityName) {
        if (!TextUtils.isEmpty(activityName)) {
            mEtActivityName.setText(activityName);
            mEtActivityName.setSelection(activityName.length());
        }
    }

    /**
     * Returns the same Calendar instance that the pickers later modify or replace.
     */
    public Calendar getStartTime() {
        return mStartCalendar;
    }
    /**
     * Null is ignored. The value is not checked against now or against the end time; only picker
     * callbacks apply those checks.
     */
    public void setStartCalendar(Calendar startCalendar) {
        if (startCalendar != null) {
            mStartCalendar = startCalendar;
            mTvStartDate.setText(DateUtils.dateToString(startCalendar.getTime(), mDateFormat));
            mTvStartTime.setText(DateUtils.dateToString(startCalendar.getTime(), mTimeFormat));
        }
    }

    public Calendar getEndCalendar() {
        return mEndCalendar;
    }

    /**
     * Null is ignored. Nothing here keeps end at least an hour after start.
     */
    public void setEndCalendar(Calendar endCalendar) {
        if (endCalendar != null) {
            mEndCalendar = endCalendar;
            mTvEndDate.setText(DateUtils.dateToString(endCalendar.getTime(), mDateFormat));
            mTvEndTime.setText(DateUtils.dateToString(endCalendar.getTime(), mTimeFormat));
        }
    }

    public int getLimitPersonNum() {
        return mPMRVRange.getNum();
    }
    /**
     * Forwards any value, including negatives, unlike setMaxPersonNum.
     */
    public void setLimitPersonNum(int value) {
        mPMRVRange.setNum(value);
    }

    public int getMinIntegration(){
        String min = mEtMinIntegration.getText().toString().trim();
        // Empty text yields 600, and minIsNull tells that default apart from a typed value. Text
        // that is not an integer makes Integer.valueOf throw NumberFormatException.
        return TextUtils.isEmpty(min)?600:Integer.valueOf(min);
    }
    public void setMinIntegration(int min){
        mEtMinIntegration.setText(String.valueOf(min));
    }
    public int getMaxIntegration(){
        String max = mEtMaxIntegration.getText().toString().trim();
        // Empty text yields 5000. No check ties this value to the minimum.
        return TextUtils.isEmpty(max)?5000:Integer.valueOf(max);
    }
    public void setMaxIntegration(int max){
        mEtMaxIntegration.setText(String.valueOf(max));
    }
    public String getMemo(){
        return mEtMemo.getText().toString();
    }
    public void setMemo(String memo){
        // Null or empty input is ignored; otherwise the cursor moves to the end.
        if(!TextUtils.isEmpty(memo)){
            mEtMemo.setText(memo);
            mEtMemo.setSelection(memo.length());
        }
    }


    public String getCountry(){
        return mtvCountry.getText().toString().trim();
    }
    public void setCountry(String text){
        // Triggers the country watcher, which clears the city and both address fields, so call
        // this first when restoring a saved event.
        if (!TextUtils.isEmpty(text)){mtvCountry.setText(text);}
    }
    public String getCity() {
        return mEtCity.getText().toString().trim();
    }

    public void setCity(String city) {
        // Triggers the city watcher, which clears both address fields.
        if (!TextUtils.isEmpty(city)) {
            mEtCity.setText(city);
            mEtCity.setSelection(city.length());
        }
    }

    public String getAddress() {
        return mtvAddress.getText().toString().trim();
    }

    public void setAddress(String address) {
        // Null or empty input keeps the current address.
        if (!TextUtils.isEmpty(address)) {
            mtvAddress.setText(address);
        }
    }

    public String getAddress1() {
        return mEtAddress1.getText().toString().trim();
    }

    public void setAddress1(String address1) {
        if (!TextUtils.isEmpty(address1)) {
            mEtAddress1.setText(address1);
            mEtAddress1.setSelection(address1.length());
        }
    }

    public void setMaxPersonNum(int personNum) {
        // Negative counts are ignored, while zero and above are passed to the range view.
        if (personNum >= 0) {
            mPMRVRange.setNum(personNum);
        }
    }

    public boolean isValidInput() {
        // Checks only the participant count held by the range view; the name, score range and
        // times are not checked here. On failure a toast shows the allowed minimum and maximum.
        boolean _isValid = mPMRVRange.isValidInput();
        if (!_isValid) {
            ToastRemind.toast(getContext(),
                    getContext().getString(R.string.toast_input_group_activity_player_num_invalid,
                            mPMRVRange.getMinNum(), mPMRVRange.getMaxNum()));
        }
        return _isValid;
    }
    //积分范围为空
    public boolean minIsNull(){
        // Trimmed, so text made only of spaces also counts as empty.
        return TextUtils.isEmpty(mEtMinIntegration.getText().toString().trim());
    }
    public boolean maxIsNull(){
        return TextUtils.isEmpty(mEtMaxIntegration.getText().toString().trim());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_address:
                Bundle _bundle = new Bundle();
                // Sends the current country and city under the keys "country" and "city". The
                // chooser can then work within the area the user already picked.
                _bundle.putString("country",mtvCountry.getText().toString().trim());
                _bundle.putString("city", mEtCity.getText().toString().trim());
                // Casting the context to Activity means this view must live in an Activity.
                ActivityUtil.next((Activity) getContext(),
                        ChooseLocationActivity.class, _bundle,
                        REQUEST_CODE_ACTIVITY_LOCATION);
                break;
            case R.id.tv_start_time:
                // Casting the context to FragmentActivity means any other host context throws
                // ClassCastException here and in the three cases below.
                mTimePickerDialogStart.show(((FragmentActivity) getContext()).getSupportFragmentManager(), TIME_PICKER_TAG_START);
                break;
            case R.id.tv_start_date:
                mDatePickerDialogStart.show(((FragmentActivity) getContext()).getSupportFragmentManager(), DATE_PICKER_TAG_START);
                break;
            case R.id.tv_end_time:
                mTimePickerDialogEnd.show(((FragmentActivity) getContext()).getSupportFragmentManager(), TIME_PICKER_TAG_END);
                break;
            case R.id.tv_end_date:
                mDatePickerDialogEnd.show(((FragmentActivity) getContext()).getSupportFragmentManager(), DATE_PICKER_TAG_END);
                break;
            case R.id.tv_country:
                // Creates a new picker on every tap, and its listener is attached just after show.
                final CountryPicker picker = CountryPicker.newInstance("Select Country");
                picker.show(((FragmentActivity)getContext()).getSupportFragmentManager(), "COUNTRY_CODE_PICKER");
                picker.setListener(new CountryPickerListener(){
                    @Override
                    public void onSelectCountry(String name, String code, String dialCode) {
                        // Setting the name fires the country watcher and clears the city and
                        // addresses. The keyboard opened for the picker's search field is then
                        // hidden before the dialog closes.
                        mtvCountry.setText(name);
                        MQViewUtil.hideSoftInput(getContext(),picker.getSearchEditText());
                        picker.dismiss();
                    }
                });
                break;
        }
    }

    /**
     * One class serves both date dialogs, and mType selects which calendar a picked date changes.
     */
    private class DateSetListener implements DatePickerDialog.OnDateSetListener {
        private int mType = 0;

        public DateSetListener(int type) {
            mType = type;
        }

        @Override
        public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
            // Refreshed so that the past-time check compares with the moment of picking, not with
            // when the view was built.
            mCurrentCalendar = Calendar.getInstance();
            boolean _isToast = false;
            switch (mType) {
                case TYPE_START:
                    // Changes only year, month and day, so the hour and minute chosen earlier are
                    // kept.
                    mStartCalendar.set(year, month, day);
                    // If compareCalendar finds the start before now, the start becomes now and a
                    // toast explains the change.
                    if (DateUtils.compareCalendar(mStartCalendar, mCurrentCalendar) < 0) {
                        mStartCalendar = mCurrentCalendar;
                        ToastRemind.toast(getContext(), R.string.toast_time_before_current);
                    }
                    // Both start labels are redrawn because moving start to now can change the
                    // time as well as the date.
                    mTvStartDate.setText(DateUtils.dateToString(mStartCalendar.getTime(),
                            mDateFormat));
                    mTvStartTime.setText(DateUtils.dateToString(mStartCalendar.getTime(),
                            mTimeFormat));
                    break;
                case TYPE_END:
                    mEndCalendar.set(year, month, day);
                    // The flag limits the correction toast to cases where the user edited the end.
                    // A start change that pushes the end along does so silently.
                    _isToast = true;
                    break;
                default:
                    break;
            }

            // Builds a separate start-plus-one-hour Calendar so that adding the hour does not
            // change mStartCalendar.
            Calendar _calendar = Calendar.getInstance();
            _calendar.set(mStartCalendar.get(Calendar.YEAR), mStartCalendar.get(Calendar.MONTH), mStartCalendar.get(Calendar.DAY_OF_MONTH),
                    mStartCalendar.get(Calendar.HOUR_OF_DAY), mStartCalendar.get(Calendar.MINUTE));
            // The added hour can move to the next day. For example, a start of 23:30 on the 2nd
            // gives a floor of 00:30 on the 3rd.
            _calendar.add(Calendar.HOUR_OF_DAY, DEFAULT_ACTIVITY_DURATION_IN_HOURS);
            // An end before the floor is replaced by the floor object itself, so mEndCalendar is
            // then a new instance.
            if (DateUtils.compareCalendar(mEndCalendar, _calendar) < 0) {//结束时间，强制设为开始时间+1
                mEndCalendar = _calendar;

                if (_isToast) {
                    ToastRemind.toast(getContext(), R.string.toast_endtime_before_starttime);
                }
            }

            // Redrawn on every callback because a start edit can move the end.
            mTvEndDate.setText(DateUtils.dateToString(mEndCalendar.getTime(), mDateFormat));
            mTvEndTime.setText(DateUtils.dateToString(mEndCalendar.getTime(), mTimeFormat));
        }
    }

    /**
     * Works like DateSetListener but changes only the hour and minute, leaving the calendar's date
     * as it was.
     */
    private class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
        private int type = 0;

        public TimeSetListener(int type) {
            this.type = type;
        }

        @Override
        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
            mCurrentCalendar = Calendar.getInstance();
            boolean _isToast = false;
            switch (type) {
                case TYPE_START:
                    // Keeps the selected date and replaces only the time. A start time that is
                    // already past today is moved up to now.
                    mStartCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    mStartCalendar.set(Calendar.MINUTE, minute);
                    if (DateUtils.compareCalendar(mStartCalendar, mCurrentCalendar) < 0) {
                        mStartCalendar = mCurrentCalendar;
                        ToastRemind.toast(getContext(), R.string.toast_time_before_current);
                    }
                    mTvStartDate.setText(DateUtils.dateToString(mStartCalendar.getTime(),
                            mDateFormat));
                    mTvStartTime.setText(DateUtils.dateToString(mStartCalendar.getTime(),
                            mTimeFormat));
                    break;
                case TYPE_END:
                    // Only the end's time of day changes here, so an end on the same day as the
                    // start but less than an hour after it is pushed forward.
                    mEndCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    mEndCalendar.set(Calendar.MINUTE, minute);
                    _isToast = true;
                    break;
                default:
                    break;
            }

            Calendar _calendar = Calendar.getInstance();
            _calendar.set(mStartCalendar.get(Calendar.YEAR), mStartCalendar.get(Calendar.MONTH), mStartCalendar.get(Calendar.DAY_OF_MONTH),
                    mStartCalendar.get(Calendar.HOUR_OF_DAY), mStartCalendar.get(Calendar.MINUTE));
            //针对结束时间修正
            _calendar.add(Calendar.HOUR_OF_DAY, DEFAULT_ACTIVITY_DURATION_IN_HOURS);
            // Example: start 10:00 and chosen end 10:20 give a floor of 11:00, so the end becomes
            // 11:00 and the toast appears.
            if (DateUtils.compareCalendar(mEndCalendar, _calendar) < 0) {
                mEndCalendar = _calendar;

                if (_isToast) {
                    ToastRemind.toast(getContext(), R.string.toast_endtime_before_starttime);
                }
            }
            // 修正后的结束时间可能跨到下一天
            mTvEndDate.setText(DateUtils.dateToString(mEndCalendar.getTime(),
                    mDateFormat));
            mTvEndTime.setText(DateUtils.dateToString(mEndCalendar.getTime(),
                    mTimeFormat));
        }
    }
}
