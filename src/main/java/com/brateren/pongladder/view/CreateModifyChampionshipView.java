/*
 * Builds a vertical form for entering or editing a championship's name, country, city, place,
 * detail address, start and end times, player limit and memo. Getters and setters read and write
 * the widgets directly. Each constructor runs initUI, initData and initEvent in that order,
 * because event setup needs the found views and the current calendar. Tapping a date or time label
 * opens one of four picker dialogs. Their listeners update the shared start and end calendars,
 * clamp the start to the present, push the end to at least two hours after the start, and then
 * refresh the labels. Text watchers clear the dependent location fields whenever the country or
 * city changes.
 */
package com.brateren.pongladder.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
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
 * 创建或修改比赛信息的视图
 */
public class CreateModifyChampionshipView extends LinearLayout implements View.OnClickListener {

    /**
     * Minimum gap between start and end, and also the initial end offset from now; with a start of
     * 14:30, the earliest end the listeners accept is 16:30.
     */
    private static final int DEFAULT_ACTIVITY_DURATION_IN_HOURS = 2;
    /**
     * Request code passed when opening the location chooser from the address field.
     */
    private static final int REQUEST_CODE_ACTIVITY_LOCATION      = 0;
    /**
     * Fragment tags for the four picker dialogs, passed to show so each dialog is registered under
     * its own tag.
     */
    private static final String DATE_PICKER_TAG_START = "startdatepicker";
    private static final String TIME_PICKER_TAG_START = "starttimepicker";
    private static final String DATE_PICKER_TAG_END = "enddatepicker";
    private static final String TIME_PICKER_TAG_END = "endtimepicker";

    /**
     * Selects which calendar a date or time listener edits; each listener receives one of these in
     * its constructor.
     */
    private static final int TYPE_START = 0;
    private static final int TYPE_END = 1;


    private EditText mEtActivityName;//活动名称控件
    private TextView mtvCountry;//活动国家名称
    private TextView mtvAddress;//活动地址地点名称
    private EditText mEtAddress1;//活动地址详细地址
    private EditText mEtCity;
    private TextView mTvStartTime;//活动开始时间
    private TextView mTvStartDate;//活动开始日期
    private TextView mTvEndDate;//活动结束日期
    private TextView mTvEndTime;//活动结束时间
    private PlusMinusRangeView mPMRVRange = null;
    private EditText mEtMemo;

    /**
     * Replaced with a fresh now-instance at the start of each picker callback; after a start
     * clamp, mStartCalendar refers to this same object until the next callback replaces it.
     */
    private Calendar mCurrentCalendar;//当前日历
    /**
     * Holds both the date and the time of the start; the date picker and the time picker each
     * change only their own fields and keep the rest.
     */
    private Calendar mStartCalendar;//开始时间日历
    private Calendar mEndCalendar;//结束时间日历

    private String mDateFormat;//日期的格式
    private String mTimeFormat;//时间的格式

    /**
     * Created once in initEvent, seeded with the moment of creation, and reused for every tap.
     */
    private DatePickerDialog mDatePickerDialogStart = null;
    private com.brateren.pongladder.timepicker.TimePickerDialog mTimePickerDialogStart = null;
    private DatePickerDialog mDatePickerDialogEnd = null;
    private com.brateren.pongladder.timepicker.TimePickerDialog mTimePickerDialogEnd = null;

    public CreateModifyChampionshipView(Context context) {
        super(context);
        initUI(context);
        initData();
        initEvent();
    }

    public CreateModifyChampionshipView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initUI(context);
        initData();
        initEvent();
    }

    public CreateModifyChampionshipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initUI(context);
        initData();
        initEvent();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CreateModifyChampionshipView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initUI(context);
        initData();
        initEvent();

    }

    /**
     * Inflates the form into this layout itself, so findViewById here searches the inflated
     * children; every later method relies on these lookups.
     */
    private void initUI(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.color.gray_darkest);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_create_edit_championship, this);

        mEtActivityName = (EditText) findViewById(R.id.et_activity_name);//活动名称
        mtvCountry = (TextView) findViewById(R.id.tv_country);//活动国家名称
        mtvAddress = (TextView) findViewById(R.id.tv_address);//活动地址地点名称
        mEtCity = (EditText) findViewById(R.id.et_city);//活动国家下的城市名称
        mEtAddress1 = (EditText) findViewById(R.id.et_address1);//活动地址
        mTvStartTime = (TextView) findViewById(R.id.tv_start_time);//活动开始时间
        mTvStartDate = (TextView) findViewById(R.id.tv_start_date);//活动开始日期
        mTvEndDate = (TextView) findViewById(R.id.tv_end_date);//活动结束日期
        mTvEndTime = (TextView) findViewById(R.id.tv_end_time);//活动结束时间
        mPMRVRange = (PlusMinusRangeView) findViewById(R.id.pmrv_limit_num);
        // Raises the upper bound as high as an int allows; isValidInput shows this max in its
        // toast.
        mPMRVRange.setMaxNum(Integer.MAX_VALUE);
        mEtMemo = (EditText) findViewById(R.id.et_memo);
    }

    private void initData() {
        mDateFormat = getContext().getString(R.string.format_date);
        mTimeFormat = getContext().getString(R.string.format_time);

        mCurrentCalendar = Calendar.getInstance();
        mStartCalendar = Calendar.getInstance();
        mEndCalendar = Calendar.getInstance();
        // The end defaults to two hours after now, the same gap the picker listeners enforce.
        mEndCalendar.add(Calendar.HOUR_OF_DAY, DEFAULT_ACTIVITY_DURATION_IN_HOURS);
    }

    private void initEvent() {
        // The name input gets a NameLengthFilter built with 60.
        mEtActivityName.setFilters(new NameLengthFilter[]{new NameLengthFilter(60)});
        mtvAddress.setOnClickListener(this);
        mTvStartDate.setOnClickListener(this);
        mTvStartTime.setOnClickListener(this);
        mTvEndDate.setOnClickListener(this);
        mTvEndTime.setOnClickListener(this);
        mtvCountry.setOnClickListener(this);
        mEtCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            //只要输入框发生变化，我们需要清空详情和地址
            @Override
            public void afterTextChanged(Editable editable) {
                // Because setText fires this watcher, setCity must run before setAddress and
                // setAddress1, or their values are wiped.
                mtvAddress.setText("");
                mEtAddress1.setText("");
            }
        });

        mtvCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            //只要输入框发生变化，我们需要清空城市、详情和地址
            @Override
            public void afterTextChanged(Editable editable) {
                // Changing the country clears the city, place and detail address, so callers
                // filling the form must set the country first, then the city, then the address
                // fields.
                mEtCity.setText("");
                mtvAddress.setText("");
                mEtAddress1.setText("");
            }
        });

        //初始化Calendar
        Calendar calendar = Calendar.getInstance();

        // The start date picker is limited to the years from this year through two years ahead.
        mDatePickerDialogStart =  DatePickerDialog.newInstance(new DateSetListener(TYPE_START),calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),true);
        mDatePickerDialogStart.setYearRange(mCurrentCalendar.get(Calendar.YEAR), mCurrentCalendar.get(Calendar.YEAR) + 2);
        mDatePickerDialogEnd = DatePickerDialog.newInstance(new DateSetListener(TYPE_END),calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),true);
        // The end picker's lower year bound is this year; its upper bound stays at whatever the
        // dialog already reports as its max year.
        mDatePickerDialogEnd.setYearRange(mCurrentCalendar.get(Calendar.YEAR), mDatePickerDialogEnd.getMaxYear());

        // Both time pickers open on the hour and minute at which initEvent ran.
        mTimePickerDialogStart = com.brateren.pongladder.timepicker.TimePickerDialog.newInstance(new TimeSetListener(TYPE_START),calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),true);
        mTimePickerDialogEnd = com.brateren.pongladder.timepicker.TimePickerDialog.newInstance(new TimeSetListener(TYPE_END),calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),true);
    }

    /**
     * 获取输入框中的活动名称
     */
    public String getActivityName() {
        return mEtActivityName.getText().toString();
    }

    /**
     * Returns the live calendar, not a copy; later picker callbacks may change it in place or
     * replace the field with another object.
     */
    public Calendar getStartTime() {
        return mStartCalendar;
    }
    public Calendar getEndCalendar() {
        return mEndCalendar;
    }


    /**
     * Not range-checked here; isValidInput performs that check.
     */
    public int getLimitPersonNum() {
        return mPMRVRange.getNum();
    }

    public void setLimitPersonNum(int value) {
        mPMRVRange.setNum(value);
    }

    public String getCountry() {
        return mtvCountry.getText().toString().trim();
    }

    public void setCountry(String country) {
        // Empty or null values are ignored, so this setter and the other text setters can fill a
        // field but never clear it.
        if(!TextUtils.isEmpty(country)) {
            mtvCountry.setText(country);
        }
    }

    public String getCity() {
        return mEtCity.getText().toString().trim();
    }

    public void setCity(String city) {
        if(!TextUtils.isEmpty(city)) {
            mEtCity.setText(city);
            // Moves the cursor to the end of the inserted text.
            mEtCity.setSelection(city.length());
        }
    }

    public String getMemo() {
        return mEtMemo.getText().toString();
    }

    public String getAddress() {
        return mtvAddress.getText().toString().trim();
    }

    public void setAddress(String address) {
        if(!TextUtils.isEmpty(address)) {
            mtvAddress.setText(address);
        }
    }

    public String getAddress1() {
        return mEtAddress1.getText().toString().trim();
    }

    public void setAddress1(String address1) {
        if(!TextUtils.isEmpty(address1)) {
            mEtAddress1.setText(address1);
            mEtAddress1.setSelection(address1.length());
        }
    }
    /**
     * Stores the caller's calendar itself, so later picker edits change the caller's object; null
     * is ignored. The start is not compared with now or with the end here.
     */
    public void setStartCalendar(Calendar calendar) {
        if(calendar != null) {
            mStartCalendar = calendar;
            mTvStartDate.setText(DateUtils.dateToString(calendar.getTime(), mDateFormat));
            mTvStartTime.setText(DateUtils.dateToString(calendar.getTime(), mTimeFormat));
        }
    }

    /**
     * Same as setStartCalendar, for the end; the two-hour minimum is applied only by the picker
     * listeners, not here.
     */
    public void setEndCalendar(Calendar calendar) {
        if(calendar != null) {
            mEndCalendar = calendar;
            mTvEndDate.setText(DateUtils.dateToString(calendar.getTime(), mDateFormat));
            mTvEndTime.setText(DateUtils.dateToString(calendar.getTime(), mTimeFormat));
        }
    }

    public void setActivityName(String activityName) {
        if(!TextUtils.isEmpty(activityName)) {
            mEtActivityName.setText(activityName);
            mEtActivityName.setSelection(activityName.length());
        }
    }

    public void setMemo(String memo) {
        if(!TextUtils.isEmpty(memo)) {
            mEtMemo.setText(memo);
            mEtMemo.setSelection(memo.length());
        }
    }

    /**
     * Negative counts are ignored, unlike setLimitPersonNum, which passes any value through.
     */
    public void setMaxPersonNum(int num) {
        if(num >= 0) {
            mPMRVRange.setNum(num);
        }
    }

    public boolean isValidInput() {
        // Delegates the check to the range view; on failure it shows the view's min and max in a
        // toast before returning false.
        boolean valid = mPMRVRange.isValidInput();
        if(!valid) {
            ToastRemind.toast(getContext(), getContext().getString(R.string.toast_input_tournament_player_num_invalid, mPMRVRange.getMinNum(), mPMRVRange.getMaxNum()));
        }
        return valid;
    }

    @Override
    public void onClick(View view) {
        // Every branch casts getContext() to Activity or FragmentActivity, so this view needs such
        // a host as its context or the cast throws.
        switch (view.getId()) {
            //点击活动地址，跳到选择地址界面
            case R.id.tv_address: {
                // The current country and city are passed to the location chooser under the keys
                // country and city.
                Bundle bundle = new Bundle();
                bundle.putString("country", mtvCountry.getText().toString().trim());
                bundle.putString("city", mEtCity.getText().toString().trim());
                ActivityUtil.next((Activity) getContext(), ChooseLocationActivity.class, bundle, REQUEST_CODE_ACTIVITY_LOCATION);
                break;
            }
            //点击开始时间，选择时间
            case R.id.tv_start_time:{
                mTimePickerDialogStart.show(((FragmentActivity)getContext()).getSupportFragmentManager(),TIME_PICKER_TAG_START);
                break;
            }
            //点击开始日期，选择日期
            case R.id.tv_start_date:{
                mDatePickerDialogStart.show(((FragmentActivity)getContext()).getSupportFragmentManager(),DATE_PICKER_TAG_START);
                break;
            }
            //点击结束时间，选择时间
            case R.id.tv_end_time:{
                mTimePickerDialogEnd.show(((FragmentActivity)getContext()).getSupportFragmentManager(),TIME_PICKER_TAG_END);
                break;
            }
            //点击结束日期，选择日期
            case R.id.tv_end_date:{
                mDatePickerDialogEnd.show(((FragmentActivity)getContext()).getSupportFragmentManager(),DATE_PICKER_TAG_END);
                break;
            }
            //点击国家名称一栏，选择国家
            case R.id.tv_country:{
                // A new picker is created on each tap, and its listener is attached after show. On
                // selection, the listener sets the country text, which fires the watcher that
                // clears the city and address fields. It then hides the keyboard from the picker's
                // search field and dismisses the picker.
                final CountryPicker picker = CountryPicker.newInstance("Select Country");
                picker.show(((FragmentActivity)getContext()).getSupportFragmentManager(), "COUNTRY_CODE_PICKER");
                picker.setListener(new CountryPickerListener() {
                    @Override
                    public void onSelectCountry(String name, String code,String dialCode) {
                        mtvCountry.setText(name);
                        MQViewUtil.hideSoftInput(getContext(),picker.getSearchEditText());
                        picker.dismiss();
                    }
                });
                break;
            }
            default:
                break;
        }
    }

    /**
     * 选择时间之后的回调
     * */
    private class TimeSetListener implements com.brateren.pongladder.timepicker.TimePickerDialog.OnTimeSetListener{

        /**
         * Always overwritten by the constructor.
         */
        private int type = TYPE_START;

        public TimeSetListener(int type) {
            this.type = type;
        }

        @Override
        public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
            // Refreshes now so the past-time check uses the moment of selection, not the moment
            // the dialog was created.
            mCurrentCalendar = Calendar.getInstance();
            boolean needToast  = false;
            switch (type) {
                case TYPE_START:{
                    // Only the hour and minute change; the chosen date and any seconds already in
                    // the calendar stay.
                    mStartCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    mStartCalendar.set(Calendar.MINUTE, minute);
                    if (DateUtils.compareCalendar(mStartCalendar, mCurrentCalendar) < 0) {
                        // A start earlier than now is replaced by the now-instance itself, seconds
                        // included, and a toast explains the change.
                        mStartCalendar = mCurrentCalendar;
                        ToastRemind.toast(getContext(), R.string.toast_time_before_current);
                    }
                    mTvStartDate.setText(DateUtils.dateToString(mStartCalendar.getTime(), mDateFormat));
                    mTvStartTime.setText(DateUtils.dateToString(mStartCalendar.getTime(), mTimeFormat));
                    break;
                }
                case TYPE_END:{
                    mEndCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    mEndCalendar.set(Calendar.MINUTE, minute);
                    // Only a direct edit of the end gets a toast; a start change that pushes the
                    // end forward is silent.
                    needToast = true;
                    break;
                }
                default:
                    break;
            }
            //如果结束时间早于开始时间后两小时，结束时间设为开始时间后两小时。
            Calendar endTime = Calendar.getInstance();
            // Copies the start's date, hour and minute onto a fresh instance, so the seconds and
            // milliseconds come from now. The add then rolls over correctly, so a start of 23:30
            // on the 5th gives 01:30 on the 6th.
            endTime.set(mStartCalendar.get(Calendar.YEAR),mStartCalendar.get(Calendar.MONTH),mStartCalendar.get(Calendar.DAY_OF_MONTH),mStartCalendar.get(Calendar.HOUR_OF_DAY),mStartCalendar.get(Calendar.MINUTE));
            endTime.add(Calendar.HOUR_OF_DAY, DEFAULT_ACTIVITY_DURATION_IN_HOURS);

            // Runs for both types and replaces the end when it falls before start plus two hours.
            // For example, with a start of 14:30 and an end picked at 15:00, the end becomes
            // 16:30, and a toast appears because needToast is true.
            if (DateUtils.compareCalendar(mEndCalendar, endTime) < 0) {
                mEndCalendar = endTime;
                if(needToast) {
                    ToastRemind.toast(getContext(), R.string.toast_endtime_before_starttime);
                }
            }
            // The end labels are always refreshed, since either branch may have changed the end.
            mTvEndDate.setText(DateUtils.dateToString(mEndCalendar.getTime(), mDateFormat));
            mTvEndTime.setText(DateUtils.dateToString(mEndCalendar.getTime(), mTimeFormat));
        }
    }

    /**
     * 选择日期之后的回调
     * */
    private class DateSetListener implements DatePickerDialog.OnDateSetListener{

        private int mType = TYPE_START;

        public DateSetListener(int type) {
            mType = type;
        }

        @Override
        public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
            mCurrentCalendar = Calendar.getInstance();
            boolean needToast = false;
            switch (mType) {
                case TYPE_START:{
                    // Calendar months are zero-based, and the dialog was seeded with
                    // Calendar.MONTH, so monthOfYear is passed through unchanged; the time of day
                    // stays as it was.
                    mStartCalendar.set(year, monthOfYear, dayOfMonth);
                    if (DateUtils.compareCalendar(mStartCalendar, mCurrentCalendar) < 0) {
                        // Picking today keeps the old time of day; if that time has already
                        // passed, the start becomes now.
                        mStartCalendar = mCurrentCalendar;
                        ToastRemind.toast(getContext(), R.string.toast_time_before_current);
                    }
                    mTvStartDate.setText(DateUtils.dateToString(mStartCalendar.getTime(), mDateFormat));
                    mTvStartTime.setText(DateUtils.dateToString(mStartCalendar.getTime(), mTimeFormat));
                    break;
                }
                case TYPE_END: {
                    // The end keeps its hour and minute; only its date changes.
                    mEndCalendar.set(year, monthOfYear, dayOfMonth);
                    needToast = true;
                    break;
                }
                default:
                    break;
            }
            //如果结束时间早于开始时间后两小时，结束时间设为开始时间后两小时。
            Calendar endTime = Calendar.getInstance();
            // Applies the same two-hour rule as onTimeSet. Moving the start to the 10th at 20:00
            // while the end is on the 9th pushes the end to the 10th at 22:00, with no toast.
            endTime.set(mStartCalendar.get(Calendar.YEAR),mStartCalendar.get(Calendar.MONTH),mStartCalendar.get(Calendar.DAY_OF_MONTH),mStartCalendar.get(Calendar.HOUR_OF_DAY),mStartCalendar.get(Calendar.MINUTE));
            endTime.add(Calendar.HOUR_OF_DAY, DEFAULT_ACTIVITY_DURATION_IN_HOURS);
            if (DateUtils.compareCalendar(mEndCalendar, endTime) < 0) {
                mEndCalendar = endTime;
                if(needToast) {
                    ToastRemind.toast(getContext(), R.string.toast_endtime_before_starttime);
                }
            }
            // Refreshed unconditionally, because the start branch can move the end without
            // touching its labels otherwise.
            mTvEndDate.setText(DateUtils.dateToString(mEndCalendar.getTime(), mDateFormat));
            mTvEndTime.setText(DateUtils.dateToString(mEndCalendar.getTime(), mTimeFormat));
        }
    }
}
