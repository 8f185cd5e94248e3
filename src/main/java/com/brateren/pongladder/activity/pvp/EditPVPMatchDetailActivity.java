/*
 * Edits the time, place and notes of an existing one-to-one match and posts the changes to the
 * server. initData fills the start and end calendars and the views from the launching intent. The
 * date and time picker listeners then change those calendars, keeping the start no earlier than
 * now and the end at least one hour after the start. saveMatchDetail checks the input and sends
 * the request; the server reply and the stored alarm state both come back as messages through
 * mHandler to handleMessage. After a successful save, the local alarm notice, set one hour before
 * the start, is stored and then scheduled or cancelled, and the screen returns to the home
 * activity.
 */
package com.brateren.pongladder.activity.pvp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.ChooseLocationActivity;
import com.brateren.pongladder.app.MQAppUtil;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.datepicker.DatePickerDialog;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.model.AlarmNotice;
import com.brateren.pongladder.model.KeywordSuggestion;
import com.brateren.pongladder.timepicker.RadialPickerLayout;
import com.brateren.pongladder.timepicker.TimePickerDialog;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.AlarmNoticeUtils;
import com.brateren.pongladder.util.DateUtils;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.StringUtils;
import com.brateren.pongladder.util.ToastRemind;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class EditPVPMatchDetailActivity extends BaseActivity implements View.OnClickListener {

    // ui
    private ImageView mIvBack = null;
    /**
     * mEtAddress1 holds a free-text extra address line sent as address1, while mTvLocation shows
     * the place name that comes from the intent or from the location chooser.
     */
    private EditText mEtMemo, mEtAddress1;
    private TextView mTvStartDate, mTvStartTime, mTvEndDate, mTvEndTime, mTvLocation;
    private ToggleButton mTbAlarm = null;
    private TextView mTvComplete;
    private RelativeLayout mRlLocationContainer = null;
    // alert
    private DatePickerDialog mDatePickerDialogStart, mDatePickerDialogEnd;
    private TimePickerDialog mTimepickerDialogStart, mTimepickerDialogEnd;
    // calendar
    private Calendar mCurrentCalendar, mStartCalendar, mEndCalendar;
    // data
    private String mDateFormat = null;
    private String mTimeFormat = null;
    /**
     * A single handler carries both the modify-request reply and the loaded alarm state back to
     * handleMessage.
     */
    private final BaseHandler<EditPVPMatchDetailActivity> mHandler = new BaseHandler<>(this);
    /**
     * The match id is sent in the modify request and is also the key used to load and store the
     * alarm notice.
     */
    private String mId = null;
    private String mMatchName = null;
    // cache data
    private String mAuthToken = null;
    private String matcherName = null;
    // alarm notice data
    private AlarmNotice alarmNotice = null;
    /**
     * Created in initData and released in onDestroy, so it is only usable between those two calls.
     */
    private AlarmNoticeUtils alarmNoticeUtils = null;
    // request code
    private static final int REQUEST_CODE_GO_LOCATION = 0;
    // signal
    private final static int SIGNAL_MODIFY_PERSON_COMPETITION = 1;
    /**
     * Message codes that handleMessage switches on; each must stay distinct.
     */
    private final static int SIGNAL_ALARM_NOTICE = 2;
    // static final
    private static final String TIME_PICKER_TAG_START = "starttimepicker";
    /**
     * Fragment tags passed to show, one per picker dialog.
     */
    private static final String TIME_PICKER_TAG_END = "endtimepicker";
    private static final String DATE_PICKER_TAG_START = "startdatepicker";
    private static final String DATE_PICKER_TAG_END = "enddatepicker";
    /**
     * Tells a shared listener class whether it edits mStartCalendar or mEndCalendar.
     */
    private static final int TYPE_START = 0;
    private static final int TYPE_END = 1;
    // keyword-activity
    private KeywordSuggestion keywordSuggestion = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the field to null after release keeps a second release from running on the same
        // object.
        if (alarmNoticeUtils != null) {
            alarmNoticeUtils.releaseRes();
            alarmNoticeUtils = null;
        }
    }

    @Override
    public void setContent() {
        setContentView(R.layout.activity_formulate_details);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        setCenterTitle(getString(R.string.formulate_details));// title
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mTvComplete = (TextView) findViewById(R.id.tv_right_title);
        mTvComplete.setText(getString(R.string.done_label));
        mTvComplete.setVisibility(View.VISIBLE);

        mTvStartDate = (TextView) findViewById(R.id.tv_start_date);
        mTvStartTime = (TextView) findViewById(R.id.tv_start_time);
        mTvEndDate = (TextView) findViewById(R.id.tv_end_date);
        mTvEndTime = (TextView) findViewById(R.id.tv_end_time);
        mEtMemo = (EditText) findViewById(R.id.et_memo);
        mEtAddress1 = (EditText) findViewById(R.id.et_address1);
        mTbAlarm = (ToggleButton) findViewById(R.id.tb_isalarm);
        mTvLocation = (TextView) findViewById(R.id.tv_address);
        mRlLocationContainer = (RelativeLayout) findViewById(R.id.rl_location_address);
    }

    @Override
    public void initData() {
        alarmNoticeUtils = new AlarmNoticeUtils(getActivity());
        mCurrentCalendar = Calendar.getInstance();
        mDateFormat = getString(R.string.format_date);
        mTimeFormat = getString(R.string.format_time);

        Intent _intent = getIntent();
        if (_intent != null) {
            Bundle _bundle = _intent.getExtras();
            // The start and end extras are expected as "yyyy-MM-dd HH:mm:ss" strings; empty or
            // missing values fall back to defaults below.
            String _startTime = _bundle.getString("startTime");
            String _endTime = _bundle.getString("endTime");
            String _address = _bundle.getString("address");
            String _address1 = _bundle.getString("address1");
            String _memo = _bundle.getString("memo");
            double _latitude = _bundle.getDouble("latitude", 0);
            double _longitude = _bundle.getDouble("longitude", 0);
            mId = _bundle.getString("id");
            mMatchName = _bundle.getString("matchName");
            matcherName = _bundle.getString("matcherName");
            // start
            Date _startDate = null;
            if (!TextUtils.isEmpty(_startTime)) {
                // This is the same pattern saveMatchDetail uses when formatting the times, minus
                // the "+00" suffix it appends.
                _startDate = DateUtils.stringToDate(_startTime, "yyyy-MM-dd HH:mm:ss");
            } else {
                _startDate = mCurrentCalendar.getTime();
            }
            mStartCalendar = DateUtils.dateToCanlendar(_startDate);
            mTvStartDate.setText(DateUtils.dateToString(_startDate, mDateFormat));
            mTvStartTime.setText(DateUtils.dateToString(_startDate, mTimeFormat));
            // end
            Date _endDate = null;
            if (!TextUtils.isEmpty(_endTime)) {
                _endDate = DateUtils.stringToDate(_endTime, "yyyy-MM-dd HH:mm:ss");
            } else {
                // The default end copies the current year to minute and adds two hours, so opening
                // the screen at 14:30 without an end time shows 16:30.
                Calendar _endCalendar = Calendar.getInstance();
                _endCalendar.set(mCurrentCalendar.get(Calendar.YEAR),
                        mCurrentCalendar.get(Calendar.MONTH),
                        mCurrentCalendar.get(Calendar.DAY_OF_MONTH),
                        mCurrentCalendar.get(Calendar.HOUR_OF_DAY),
                        mCurrentCalendar.get(Calendar.MINUTE));
                _endCalendar.add(Calendar.HOUR_OF_DAY, 2);
                _endDate = _endCalendar.getTime();
            }
            mEndCalendar = DateUtils.dateToCanlendar(_endDate);
            mTvEndDate.setText(DateUtils.dateToString(_endDate, mDateFormat));
            mTvEndTime.setText(DateUtils.dateToString(_endDate, mTimeFormat));
            // address
            mTvLocation.setText(_address);
            // The extra address field is only overwritten when the intent supplies text, so an
            // empty value leaves any existing content in place.
            if (!StringUtils.isEmpty(_address1)) {
                mEtAddress1.setText(_address1);
            }

            mEtMemo.setText(_memo);

            // Seeds the location object with the incoming address and coordinates (0 when absent),
            // so saving works even if the user never opens the location chooser.
            keywordSuggestion = new KeywordSuggestion();
            keywordSuggestion.setmAbbreviation(_address);
            keywordSuggestion.setLatitude(_latitude);
            keywordSuggestion.setLongitude(_longitude);

        } // end if _intent != null

        mAuthToken = PreferencesUtils.getString(getBaseContext(), "auth_token");
        // Posted only after mId and mStartCalendar are set, because the runnable reads both.
        mHandler.post(getAlarmNoticeRunnable);
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mTvComplete.setOnClickListener(this);
        mRlLocationContainer.setOnClickListener(this);
        mTvStartDate.setOnClickListener(this);
        mTvStartTime.setOnClickListener(this);
        mTvEndDate.setOnClickListener(this);
        mTvEndTime.setOnClickListener(this);

        Calendar _calendar = Calendar.getInstance();
        // Both date pickers open on today's date, not on the stored start or end.
        mDatePickerDialogStart = DatePickerDialog.newInstance(
                new DateSetListemer(TYPE_START), _calendar.get(Calendar.YEAR),
                _calendar.get(Calendar.MONTH),
                _calendar.get(Calendar.DAY_OF_MONTH), true);
        // The start can only be picked from the current year up to two years ahead; the end picker
        // keeps its own maximum year.
        mDatePickerDialogStart.setYearRange(
                mCurrentCalendar.get(Calendar.YEAR),
                mCurrentCalendar.get(Calendar.YEAR) + 2);

        mDatePickerDialogEnd = DatePickerDialog.newInstance(
                new DateSetListemer(TYPE_END), _calendar.get(Calendar.YEAR),
                _calendar.get(Calendar.MONTH),
                _calendar.get(Calendar.DAY_OF_MONTH), true);
        mDatePickerDialogEnd.setYearRange(mCurrentCalendar.get(Calendar.YEAR),
                mDatePickerDialogEnd.getMaxYear());

        mTimepickerDialogStart = TimePickerDialog.newInstance(new TimeSetListener(TYPE_START),
                _calendar.get(Calendar.HOUR_OF_DAY),
                _calendar.get(Calendar.MINUTE), true);
        mTimepickerDialogEnd = TimePickerDialog.newInstance(new TimeSetListener(TYPE_END), _calendar
                        .get(Calendar.HOUR_OF_DAY),
                _calendar.get(Calendar.MINUTE), true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_location_address:
                ActivityUtil.next(EditPVPMatchDetailActivity.this, ChooseLocationActivity.class, null, REQUEST_CODE_GO_LOCATION);
                break;
            case R.id.tv_start_time:
                mTimepickerDialogStart.show(getSupportFragmentManager(), TIME_PICKER_TAG_START);
                break;
            case R.id.tv_start_date:
                mDatePickerDialogStart.show(getSupportFragmentManager(), DATE_PICKER_TAG_START);
                break;
            case R.id.tv_end_time:
                mTimepickerDialogEnd.show(getSupportFragmentManager(), TIME_PICKER_TAG_END);
                break;
            case R.id.tv_end_date:
                mDatePickerDialogEnd.show(getSupportFragmentManager(), DATE_PICKER_TAG_END);
                break;
            case R.id.iv_back:
                ActivityUtil.goBack(EditPVPMatchDetailActivity.this);
                break;
            case R.id.tv_right_title:
                // Without a network connection the done button does nothing here.
                if (isNetworkAvailable()) {
                    saveMatchDetail();
                }
                break;
        } // end switch
    }// end onClick(View v)

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled, so a cancelled location chooser leaves the current place and
        // coordinates unchanged.
        switch (resultCode) {
            case RESULT_OK:
                handleActivityResultOk(requestCode, data);
                break;
        }// end switch
    }// end onActivityResult(int,int,Intent)

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SIGNAL_MODIFY_PERSON_COMPETITION:
                dismissProgressDialog();
                // The reply carries the server message text in obj and the status code in arg1.
                handleModifyPvpActivity((String) msg.obj, msg.arg1);
                break;
            case SIGNAL_ALARM_NOTICE:
                // obj is the boolean isNotice flag sent by getAlarmNoticeRunnable.
                mTbAlarm.setChecked((boolean) msg.obj);
                break;
        }// end switch
    }// end handleMessage(Message msg)

    /**
     * Loads the stored alarm for this match and reports its on/off state, so the toggle reflects
     * what was saved before.
     */
    private final Runnable getAlarmNoticeRunnable = new Runnable() {
        @Override
        public void run() {
            alarmNotice = alarmNoticeUtils.getAlarmNotice(mId);
            Message _message = mHandler.obtainMessage();
            // When nothing is stored, a fresh notice is built from the start time, so the
            // following isNotice call always has an object to read.
            if (alarmNotice == null) setAlarmNoticeCalendar();
            _message.obj = alarmNotice.isNotice();
            _message.what = SIGNAL_ALARM_NOTICE;
            mHandler.sendMessage(_message);
        }
    };

    // set alarm notice
    private void setAlarmNoticeCalendar() {
        Calendar _calendar = Calendar.getInstance();
        _calendar.set(mStartCalendar.get(Calendar.YEAR),
                mStartCalendar.get(Calendar.MONTH),
                mStartCalendar.get(Calendar.DAY_OF_MONTH),
                mStartCalendar.get(Calendar.HOUR_OF_DAY),
                mStartCalendar.get(Calendar.MINUTE),
                mStartCalendar.get(Calendar.MILLISECOND));
        // The reminder fires one hour before the start, so a 19:00 start gives an 18:00 notice.
        _calendar.add(Calendar.HOUR_OF_DAY, -1);// notify one hour before start
        // Id, title and request code are only set when the notice is first created; an existing
        // notice keeps its request code.
        if (alarmNotice == null) {
            alarmNotice = new AlarmNotice();
            alarmNotice.set_id(mId);
            alarmNotice.setNoticeTitle(getString(R.string.alarm_notice_title));
            // The request code is a random integer from 0 to 99999.
            alarmNotice.setAlarmRequestCode((int) (Math.random() * 100000));
        }
        // Content, time and on/off state are rewritten on every call, so they follow the latest
        // location, start time and toggle.
        alarmNotice.setNoticeContent(getString(R.string.alarm_notice_content,
                matcherName, mTvLocation.getText().toString()));
        alarmNotice.setNoticeTime(_calendar.getTimeInMillis());
        alarmNotice.setIsNotice(mTbAlarm.isChecked());
    }// end setAlarmNoticeCalendar()

    private void handleActivityResultOk(int requestCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_GO_LOCATION:

                // The chooser returns the place under the class name as extra key; replacing the
                // whole object also replaces the coordinates used on save.
                keywordSuggestion = (KeywordSuggestion) data
                        .getSerializableExtra(KeywordSuggestion.class.getName());
                String _location = keywordSuggestion.getmAbbreviation();
                mTvLocation.setText(_location);
                break;
        }// end switch
    }// end handleActivityResultOk(int, Intent)

    private void saveMatchDetail() {
        // The start time is checked first, then the location text; either failure shows a toast
        // and sends nothing.
        if (mStartCalendar == null) {
            ToastRemind.toast(getBaseContext(),
                    getString(R.string.toast_edit_start_time));
        } else if (StringUtils.isEmpty(mTvLocation.getText().toString())) {
            ToastRemind.toast(getActivity(),
                    R.string.toast_activity_address_null);
        } else {
            showProgressDialog();
            // The "+00" suffix is appended to the local clock time without converting it, so a
            // start at 19:05 is sent ending in "19:05:00+00".
            String _startTime = DateUtils.dateToString(mStartCalendar.getTime(),
                    "yyyy-MM-dd HH:mm:ss")
                    + "+00";
            String _endTime = DateUtils.dateToString(mEndCalendar.getTime(),
                    "yyyy-MM-dd HH:mm:ss")
                    + "+00";
            String _address = mTvLocation.getText().toString().trim();
            String _address1 = mEtAddress1.getText().toString().trim();
            String _notes = mEtMemo.getText().toString().trim();
            // Coordinates come from whichever location object is current: the one from the intent,
            // or the last one picked.
            double _latitude = keywordSuggestion.getLatitude();
            double _longitude = keywordSuggestion.getLongitude();
            modifyPvpActivity(mId, mAuthToken, mMatchName, _address, _address1, _notes,
                    _startTime, _endTime, _longitude, _latitude);
        }
    }

    private void handleModifyPvpActivity(String message, int code) {

        if (HttpUtils.isSuccued(code)) {
            // update alarm notice db data
            setAlarmNoticeCalendar();
            alarmNoticeUtils.insertAlarmNoticeToDB(alarmNotice);
            // Schedules the reminder when the toggle is on and removes it when off; the DB row is
            // written in both cases.
            if (alarmNotice.isNotice()) {
                alarmNoticeUtils.addAlarmNotice(alarmNotice);
            } else {
                alarmNoticeUtils.delAlarmNotice(alarmNotice);
            }

            // Tells listeners of this action that match data changed before leaving the screen.
            Intent _broadIntent = new Intent("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
            sendBroadcast(_broadIntent);
            MQAppUtil.gotoHomeActivity(EditPVPMatchDetailActivity.this, 4, true);
        } else {
            // On failure the user stays on the screen with the server message shown.
            ToastRemind.toast(getActivity(), message);
        }// end if
    }

    /**
     * Handles a picked date for either the start or the end, as chosen by mType, then enforces the
     * one-hour minimum gap.
     */
    private class DateSetListemer implements
            DatePickerDialog.OnDateSetListener {
        private int mType = TYPE_START;

        public DateSetListemer(int type) {
            this.mType = type;
        }

        @Override
        public void onDateSet(DatePickerDialog datePickerDialog, int year,
                              int month, int day) {
            // Refreshed on each pick so the "not in the past" check uses the moment of selection.
            mCurrentCalendar = Calendar.getInstance();
            boolean isToast = false;
            switch (mType) {
                case TYPE_START:
                    // set(year, month, day) changes only the date, keeping the hour and minute
                    // already chosen.
                    mStartCalendar.set(year, month, day);
                    if (DateUtils.compareCalendar(mStartCalendar,
                            mCurrentCalendar) < 0) {
                        // A start in the past is replaced by now; mStartCalendar then shares its
                        // object with mCurrentCalendar until the next pick reassigns
                        // mCurrentCalendar.
                        mStartCalendar = mCurrentCalendar;
                        ToastRemind.toast(getActivity(),
                                R.string.toast_time_before_current);
                    }
                    mTvStartDate
                            .setText(DateUtils.dateToString(
                                    mStartCalendar.getTime(), mDateFormat));
                    mTvStartTime
                            .setText(DateUtils.dateToString(
                                    mStartCalendar.getTime(), mTimeFormat));
                    break;
                case TYPE_END:
                    mEndCalendar.set(year, month, day);
                    isToast = true;
                    break;
            }
            // Builds start plus one hour as the earliest allowed end; with a 10:00 start, an end
            // of 10:30 is moved to 11:00.
            Calendar _calendar = Calendar.getInstance();
            _calendar
                    .set(mStartCalendar.get(Calendar.YEAR),
                            mStartCalendar.get(Calendar.MONTH),
                            mStartCalendar.get(Calendar.DAY_OF_MONTH),
                            mStartCalendar.get(Calendar.HOUR_OF_DAY),
                            mStartCalendar.get(Calendar.MINUTE));
            _calendar.add(Calendar.HOUR_OF_DAY, 1);
            if (DateUtils.compareCalendar(mEndCalendar, _calendar) < 0) {
                mEndCalendar = _calendar;
                // The warning only shows when the user edited the end; a change pushed by a new
                // start moves the end silently.
                if (isToast) {
                    ToastRemind.toast(getActivity(),
                            R.string.toast_endtime_before_starttime);
                }
            }
            // Both end labels are refreshed because the end may have moved even when the start was
            // picked.
            mTvEndDate.setText(DateUtils.dateToString(mEndCalendar.getTime(),
                    mDateFormat));
            mTvEndTime.setText(DateUtils.dateToString(mEndCalendar.getTime(),
                    mTimeFormat));
        }

    }

    /**
     * Handles a picked time for the start or the end, with the same past-time and one-hour rules
     * as the date listener.
     */
    private class TimeSetListener implements
            TimePickerDialog.OnTimeSetListener {

        private int type = TYPE_START;

        public TimeSetListener(int type) {
            this.type = type;
        }

        @Override
        public void onTimeSet(RadialPickerLayout view, int hourOfDay,
                              int minute) {
            mCurrentCalendar = Calendar.getInstance();
            boolean isToast = false;
            switch (type) {
                case TYPE_START:
                    // Only the hour and minute change, so the date chosen before is kept.
                    mStartCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    mStartCalendar.set(Calendar.MINUTE, minute);
                    if (DateUtils.compareCalendar(mStartCalendar,
                            mCurrentCalendar) < 0) {
                        mStartCalendar = mCurrentCalendar;
                        ToastRemind.toast(getActivity(),
                                R.string.toast_time_before_current);
                    }
                    mTvStartDate
                            .setText(DateUtils.dateToString(
                                    mStartCalendar.getTime(), mDateFormat));
                    mTvStartTime
                            .setText(DateUtils.dateToString(
                                    mStartCalendar.getTime(), mTimeFormat));
                    break;
                case TYPE_END:
                    mEndCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    mEndCalendar.set(Calendar.MINUTE, minute);
                    isToast = true;
                    break;
            }
            // Same earliest-end rule as for dates: with a start at 21:15, any end before 22:15
            // becomes 22:15.
            Calendar _calendar = Calendar.getInstance();
            _calendar
                    .set(mStartCalendar.get(Calendar.YEAR),
                            mStartCalendar.get(Calendar.MONTH),
                            mStartCalendar.get(Calendar.DAY_OF_MONTH),
                            mStartCalendar.get(Calendar.HOUR_OF_DAY),
                            mStartCalendar.get(Calendar.MINUTE));
            _calendar.add(Calendar.HOUR_OF_DAY, 1);
            if (DateUtils.compareCalendar(mEndCalendar, _calendar) < 0) {
                mEndCalendar = _calendar;
                if (isToast) {
                    ToastRemind.toast(getActivity(),
                            R.string.toast_endtime_before_starttime);
                }
            }
            // Only the end time label is refreshed here.
            mTvEndTime.setText(DateUtils.dateToString(mEndCalendar.getTime(),
                    mTimeFormat));
        }
    }

    // request data
    private void modifyPvpActivity(String id, String authToken,
                                   String matchName, String address, String address1,
                                   String description,
                                   String startTime, String endTime, double lg, double lt) {
        // The values are sent as one JSON body; activity_type is always 1 for this screen.
        HashMap<String, Object> _params = new HashMap<String, Object>();
        _params.put("id", id);
        _params.put("activity_type", 1);
        _params.put("name", matchName);
        _params.put("address", address);
        _params.put("address1", address1);
        _params.put("description", description);
        _params.put("start_at", startTime);
        _params.put("until", endTime);
        // saveMatchDetail passes longitude as lg and latitude as lt, in that order.
        _params.put("lg", lg);
        _params.put("lt", lt);
        // The reply is delivered to handleMessage as SIGNAL_MODIFY_PERSON_COMPETITION, where the
        // progress dialog shown in saveMatchDetail is dismissed.
        OkHttpUtil.postJsonWithToken(authToken, "https://app.example/api/v1/activity/modify",
                HttpUtils.hashMapToJson(_params), new CallbackDefault(SIGNAL_MODIFY_PERSON_COMPETITION, mHandler));
    }

}
