/*
 * Lets a user edit an existing championship and send the changes to the server. initData fills the
 * shared form view from the intent extras and seeds the coordinates. Done checks the form, looks
 * up coordinates when they are unknown, and then calls modifyChampionship, which builds the JSON
 * body and posts it. The coordinate lookup is asynchronous: the Amap tips listener or the Google
 * Places callback onResult sets mLatitude/mLongitude and then starts the save itself. The server
 * reply comes back on mHandler as SIGNAL_MODIFY_CHAMPIONSHIP; on success a refresh broadcast is
 * sent and the screen closes.
 */
package com.brateren.pongladder.activity.championship;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.brateren.pongladder.R;
import com.brateren.pongladder.app.MQLocationManager;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.model.KeywordSuggestion;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.DateUtils;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.brateren.pongladder.view.CreateModifyChampionshipView;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class EditChampionshipActivity extends BaseActivity implements View.OnClickListener,
        ResultCallback<PlaceBuffer> {


    /**
     * Message code given to CallbackDefault for the modify request and matched in handleMessage to
     * route the reply.
     */
    private static final int SIGNAL_MODIFY_CHAMPIONSHIP = 0;

    private ImageView mIvBack = null;
    private TextView mTvDone = null;
    private CreateModifyChampionshipView mCreateModifyChampionshipView = null;

    /**
     * Selected address; isValid refuses the save while it is null. initData sets it from the
     * extras and activityResultOk sets it from an address pick.
     */
    private KeywordSuggestion mSuggestion = null;

    private String mAuthToken = null;
    private String mChampionshipId = null;

    /**
     * Handler given to each CallbackDefault; the replies are read in handleMessage by their what
     * code.
     */
    private final BaseHandler<EditChampionshipActivity> mHandler = new BaseHandler<>(this);

    /**
     * 0,0 means "coordinates unknown" and makes Done look them up. initData sets these fields from
     * the extras, and an address pick or a lookup result replaces them.
     */
    private double mLatitude = 0;
    private double mLongitude = 0;

    /**
     * City shown when the screen opened, empty if the extra is missing. Done compares the form's
     * city with it, ignoring case, to tell whether the stored coordinates still fit.
     */
    private String mCity = "";

    // Shared location manager, used to look up the coordinates of the city
    private MQLocationManager mLocationManager;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_edit_championship);

    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        this.setCenterTitle(getString(R.string.tg_edit_tournament));
        mIvBack = (ImageView) this.findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mTvDone = (TextView) this.findViewById(R.id.tv_right_title);
        mTvDone.setVisibility(View.VISIBLE);
        mTvDone.setText(getString(R.string.done_label));

        mCreateModifyChampionshipView = (CreateModifyChampionshipView) findViewById(R.id.edit_championship_details);
    }

    @Override
    public void initData() {
        // One reading of the current time, used as the default start and as the base of the
        // default end so the two defaults agree.
        final Calendar _mCurrentCalendar = Calendar.getInstance();
        // Token sent with the modify request.
        mAuthToken = PreferencesUtils.getString(getActivity(), "auth_token");
        final Bundle _bundle = this.getIntent().getExtras();

        // Get shared instance of manager
        mLocationManager = MQLocationManager.getSharedManager(this);

        if (_bundle != null) {
            mChampionshipId = _bundle.getString("championship_list_id");
            final String _actName = _bundle.getString("championship_name");
            mCreateModifyChampionshipView.setActivityName(_actName);
            final String _country = _bundle.getString("group_details_country");
            mCreateModifyChampionshipView.setCountry(_country);
            mCity = _bundle.getString("group_details_city", "");
            mCreateModifyChampionshipView.setCity(mCity);
            final String _address1 = _bundle.getString("group_details_address1");
            mCreateModifyChampionshipView.setAddress1(_address1);
            final String _address = _bundle.getString("location_address");
            // getDouble yields 0 for a missing key, so absent coordinates leave 0,0 and Done will
            // look them up from the city name.
            final double _lt = _bundle.getDouble("latitude");
            final double _lg = _bundle.getDouble("longitude");

            // Built from the extras so isValid accepts the save without a new address pick. Its
            // coordinates also seed mLatitude/mLongitude.
            mSuggestion = new KeywordSuggestion();
            mSuggestion.setmAbbreviation(_address);
            mSuggestion.setLatitude(_lt);
            mSuggestion.setLongitude(_lg);
            mLatitude = _lt;
            mLongitude = _lg;

            mCreateModifyChampionshipView.setAddress(_address);
            final String _startTime = _bundle.getString("start_at");
            Date _startDate;
            // A missing or empty start falls back to the current time.
            if (!TextUtils.isEmpty(_startTime)) {
                _startDate = DateUtils.stringToDate(_startTime, "yyyy-MM-dd HH:mm:ss");
            } else {
                _startDate = _mCurrentCalendar.getTime();
            }
            final Calendar _startCalendar = DateUtils.dateToCanlendar(_startDate);
            mCreateModifyChampionshipView.setStartCalendar(_startCalendar);

            // The end time is read from the "util" key. When it is empty the default is now plus
            // two hours; for example, opening at 23:10 gives 01:10 the next day, because add rolls
            // the date over.
            final String _endTime = _bundle.getString("util");
            Date _endDate;
            if (!TextUtils.isEmpty(_endTime)) {
                _endDate = DateUtils.stringToDate(_endTime, "yyyy-MM-dd HH:mm:ss");
            } else {
                final Calendar _endCalendar = Calendar.getInstance();
                _endCalendar.set(_mCurrentCalendar.get(Calendar.YEAR), _mCurrentCalendar.get(Calendar.MONTH),
                        _mCurrentCalendar.get(Calendar.DAY_OF_MONTH), _mCurrentCalendar.get(Calendar.HOUR_OF_DAY),
                        _mCurrentCalendar.get(Calendar.MINUTE));
                _endCalendar.add(Calendar.HOUR_OF_DAY, 2);
                _endDate = _endCalendar.getTime();
            }
            final Calendar _endCalendar = DateUtils.dateToCanlendar(_endDate);
            mCreateModifyChampionshipView.setEndCalendar(_endCalendar);

            // getInt gives 0 when max_members is missing.
            final int _maxMember = _bundle.getInt("max_members");
            mCreateModifyChampionshipView.setMaxPersonNum(_maxMember);

            final String _memo = _bundle.getString("description");
            mCreateModifyChampionshipView.setMemo(_memo);
        }
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mTvDone.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                ActivityUtil.goBack(EditChampionshipActivity.this);
                break;
            case R.id.tv_right_title:
                // Nothing happens unless the network is up and the form passes its own check. Each
                // path below ends in modifyChampionship, which either closes this progress dialog
                // on a failed check or leaves it open until handleMessage gets the reply.
                if (isNetworkAvailable() && mCreateModifyChampionshipView.isValidInput()) {
                    showProgressDialog();

                    if (!mCity.equalsIgnoreCase(mCreateModifyChampionshipView.getCity())) {
                        // City has changed, set coordinates back to 0,0
                        // if coordinates are empty, we retrieve the coordinates based on the new 'city' name
                        mLatitude = 0;
                        mLongitude = 0;
                    }

                    // Exact 0,0 is the unknown marker. With the city unchanged and coordinates
                    // from the extras or a pick, the save goes out at once; otherwise the city is
                    // looked up and the save runs from the lookup callback.
                    if (mLatitude == 0 && mLongitude == 0) {
                        final String _countryCityString = mCreateModifyChampionshipView.getCity();

                        // Retrieve tips using the 'Amap'
                        if (mLocationManager.isInChina()) {
                            // The city name alone is passed as both the keyword and the city of
                            // the search.
                            mLocationManager.searchTipsWithAmap(_countryCityString, _countryCityString, true,
                                    new Inputtips.InputtipsListener() {
                                @Override
                                public void onGetInputtips(List<Tip> list, int errorCode) {
                                    // Only the first tip is used, and only if it has a point. With
                                    // no usable tip the coordinates stay 0,0 and the save still
                                    // goes ahead.
                                    if (list != null && list.size() > 0 && list.get(0).getPoint() != null) {
                                        final Tip _firstResult = list.get(0);
                                        mLatitude = _firstResult.getPoint().getLatitude();
                                        mLongitude = _firstResult.getPoint().getLongitude();
                                    }

                                    modifyChampionship();
                                }
                            });
                        }
                        // Retrieve place using Google Places API
                        else {
                            // This activity is the ResultCallback, so the reply arrives in
                            // onResult, which then saves.
                            mLocationManager.searchTipsWithGoogleMap(_countryCityString, this);
                        }
                    } else {
                        modifyChampionship();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the form at save time and checks the name and address with isValid. It then either
     * posts the update or closes the progress dialog that onClick opened.
     */
    private void modifyChampionship() {
        final String _name = mCreateModifyChampionshipView.getActivityName();
        final String _country = mCreateModifyChampionshipView.getCountry();
        final String _city = mCreateModifyChampionshipView.getCity();
        final String _address = mCreateModifyChampionshipView.getAddress();
        final String _address1 = mCreateModifyChampionshipView.getAddress1();
        final Calendar _start = mCreateModifyChampionshipView.getStartTime();
        final Calendar _end = mCreateModifyChampionshipView.getEndCalendar();
        final int _maxMember = mCreateModifyChampionshipView.getLimitPersonNum();
        // The score range is fixed at 0 to 5000 on every edit.
        final int _minScore = 0;
        final int _maxScore = 5000;
        final String _memo = mCreateModifyChampionshipView.getMemo();

        if (isValid(_name)) {
            // Notify server of changes
            modifyUploadChampionship(mChampionshipId, _name, _country, _city, _address, _address1, _minScore,
                    DateUtils.dateToString(_start.getTime(), "yyyy-MM-dd HH:mm:ss") + "+00",
                    DateUtils.dateToString(_end.getTime(), "yyyy-MM-dd HH:mm:ss") + "+00",
                    _memo, _maxMember, _maxScore,
                    mLongitude, mLatitude, false);
        } else {
            dismissProgressDialog();
        }
    }

    /**
     * Builds the request body from its arguments only; the id parameter shadows the field of the
     * same name. Keys lg and lt carry longitude and latitude, and the only caller passes false for
     * has_group_stage.
     */
    private void modifyUploadChampionship(final String mChampionshipId, final String name, final String country,
                                          final String city, final String address,
                                          final String address1, final int minScore, final String start,
                                          final String end,
                                          final String memo, final int maxMember, final int maxScore,
                                          double longitude, double latitude, boolean hasGroupStage) {
        final HashMap<String, Object> _params = new HashMap<>();
        _params.put("id", mChampionshipId);
        _params.put("name", name);
        _params.put("country", country);
        _params.put("city", city);
        _params.put("address", address);
        _params.put("address1", address1);
        _params.put("score_from", minScore);
        _params.put("start_at", start);
        _params.put("until", end);
        _params.put("description", memo);
        _params.put("max_members", maxMember);
        _params.put("score_to", maxScore);
        _params.put("lg", longitude);
        _params.put("lt", latitude);
        _params.put("has_group_stage", hasGroupStage);

        // The reply goes to mHandler under SIGNAL_MODIFY_CHAMPIONSHIP.
        OkHttpUtil.postJsonWithToken(mAuthToken, "https://api.tabletennis.example/api/v1/championship/modify",
                HttpUtils.hashMapToJson(_params), new CallbackDefault(SIGNAL_MODIFY_CHAMPIONSHIP, mHandler));
    }

    /**
     * Returns true only when the name is non-empty and mSuggestion is non-null. Otherwise it shows
     * a toast for the first check that fails.
     */
    private boolean isValid(final String name) {
        boolean _isValid = false;
        if (TextUtils.isEmpty(name)) {
            ToastRemind.toast(getActivity(), R.string.activity_name_null);
        } else if (mSuggestion == null) {
            ToastRemind.toast(getActivity(), R.string.toast_activity_address_null);
        } else {
            _isValid = true;
        }

        return _isValid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are used, so a cancelled pick keeps the current address and
        // coordinates.
        switch (resultCode) {
            case RESULT_OK:
                activityResultOk(requestCode, data);
                break;
            default:
                break;
        }

    }


    private void activityResultOk(int requestCode, Intent data) {
        switch (requestCode) {
            // Request code 0 is the address pick. A result without the extra sets mSuggestion to
            // null, so any later save is refused until another pick is made.
            case 0:
                mSuggestion = (KeywordSuggestion) data.getSerializableExtra(KeywordSuggestion.class.getName());

                if (mSuggestion != null) {
                    mCreateModifyChampionshipView.setAddress(mSuggestion.getmAbbreviation());
                    // A picked address replaces the coordinates. If the city field has also
                    // changed, Done still resets them to 0,0 and looks the city up.
                    mLatitude = mSuggestion.getLatitude();
                    mLongitude = mSuggestion.getLongitude();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case SIGNAL_MODIFY_CHAMPIONSHIP:
                // The dialog is dismissed before the reply is handled, so it closes on both
                // success and failure.
                dismissProgressDialog();
                handleModifyChampionship((String)msg.obj, msg.arg1);
                break;
            default:
                break;
        }


    }


    private void handleModifyChampionship(final String message, final int code) {
        // On success a refresh broadcast is sent and the screen closes. Otherwise the server
        // message is shown and the form stays open for another try.
        if (HttpUtils.isSuccued(code)) {
            final Intent _broadIntent = new Intent("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
            sendBroadcast(_broadIntent);
            ActivityUtil.goBack(this);
        } else {
            ToastRemind.toast(getActivity(), message);
        }
    }

    @Override
    public void onResult(@NonNull PlaceBuffer places) {
        // A null buffer is treated as empty. Only the first place is read, and its coordinates
        // replace mLatitude/mLongitude.
        Iterator<Place> _iterator = null == places ? java.util.Collections.<Place>emptyIterator() : places.iterator();
        if (_iterator.hasNext()) {
            Place _place = _iterator.next();
            KeywordSuggestion _keywordSuggestion = new KeywordSuggestion();
            _keywordSuggestion.setmAbbreviation(_place.getName().toString());

            LatLng _latLng = _place.getLatLng();
            mLatitude = _latLng.latitude;
            mLongitude = _latLng.longitude;
        }

        // Release the PlaceBuffer to prevent a memory leak
        if (null != places)
            places.release();

        // The save runs whether or not a place was found; with none, the coordinates stay 0,0.
        modifyChampionship();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Google Play services stay connected while the screen is visible so the Places lookup on
        // Done can run; onStop disconnects them.
        mLocationManager.connectGooglePlayService();
    }

    @Override
    protected void onStop() {
        mLocationManager.disconnectGooglePlayService();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the location manager's resources once the screen is destroyed.
        mLocationManager.recycleRes();
    }
}
