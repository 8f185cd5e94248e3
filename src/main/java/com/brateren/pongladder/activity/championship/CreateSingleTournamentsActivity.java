/*
 * Collects championship details from a form view, works out coordinates and posts a new individual
 * championship to the server. Coordinates come from an address picked through an activity result,
 * or else from a search on the city text: Amap input tips when the location manager reports China,
 * and a Google Places lookup otherwise, whose onResult callback then submits. The request goes
 * through OkHttpUtil with a CallbackDefault that posts SIGNAL_CREATE_NEW_CHAMPIONSHIP to mHandler.
 * handleMessage then dismisses the progress dialog, parses the new id, broadcasts a refresh and
 * returns to the home screen. The location manager is released in onDestroy.
 */
package com.brateren.pongladder.activity.championship;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.brateren.pongladder.R;
import com.brateren.pongladder.app.MQAppUtil;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建单赛事
 */
public class CreateSingleTournamentsActivity extends BaseActivity implements View.OnClickListener, ResultCallback<PlaceBuffer> {
    /**
     * One constant serves as both the handler message code for the create response and the request
     * code matched in activityResultOk.
     */
    private static final int SIGNAL_CREATE_NEW_CHAMPIONSHIP = 0;
    /**
     * Receives the network callback. Its messages arrive in handleMessage.
     */
    private final BaseHandler<CreateSingleTournamentsActivity> mHandler = new BaseHandler<>(this);
    private ImageView mIvBack;
    private TextView mTvDone;
    private CreateModifyChampionshipView mCreateModifyChampionshipView;
    private String mAuthToken;
    private MQLocationManager mLocationManager;
    /**
     * A latitude and longitude of exactly 0 together mean "not located yet", which sends
     * createChampionship into a city search.
     */
    private double mLatitude = 0d;//纬度
    private double mLongitude = 0d;//经度
    /**
     * Set only by activityResultOk. createChampionship refuses to submit while it is null.
     */
    private KeywordSuggestion mKeywordSuggestion;




    @Override
    public void setContent() {
        setContentView(R.layout.activity_create_championship);
    }


    @Override
    public void initUI(Bundle savedInstanceState) {
        setCenterTitle(getString(R.string.text_create_single_tournament));
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mTvDone = (TextView) findViewById(R.id.tv_right_title);
        mTvDone.setVisibility(View.VISIBLE);
        mTvDone.setText(getString(R.string.done_label));

        mCreateModifyChampionshipView = (CreateModifyChampionshipView) findViewById(R.id.cmc_details);
    }

    @Override
    public void initData() {
        // Token read from preferences and sent with the create request.
        mAuthToken = PreferencesUtils.getString(getActivity(), "auth_token");

        // The default start time is now, and the default end is two hours later, so a 14:00 start
        // gives a 16:00 end.
        Calendar _startCalendar = Calendar.getInstance();
        mCreateModifyChampionshipView.setStartCalendar(_startCalendar);

        Calendar _endCalendar = Calendar.getInstance();
        _endCalendar.add(Calendar.HOUR_OF_DAY, 2);
        mCreateModifyChampionshipView.setEndCalendar(_endCalendar);

        mCreateModifyChampionshipView.setLimitPersonNum(0);

        mLocationManager = MQLocationManager.getSharedManager(this);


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
            case R.id.tv_right_title:
                // Requires network access and the view's own validation before submitting.
                // createChampionship then runs its own empty-field checks.
                if (isNetworkAvailable()) {
                    if (mCreateModifyChampionshipView.isValidInput()) {
                        createChampionship();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the form once into final locals so the asynchronous Amap callback submits the values
     * as they were when Done was tapped.
     */
    private void createChampionship() {
        final String _name = mCreateModifyChampionshipView.getActivityName();
        final String _country = mCreateModifyChampionshipView.getCountry();
        final String _city = mCreateModifyChampionshipView.getCity();
        final String _address1 = mCreateModifyChampionshipView.getAddress();
        final String _address2 = mCreateModifyChampionshipView.getAddress1();
        final Calendar _start = mCreateModifyChampionshipView.getStartTime();
        final Calendar _end = mCreateModifyChampionshipView.getEndCalendar();
        final int _maxMember = mCreateModifyChampionshipView.getLimitPersonNum();

        final String _memo = mCreateModifyChampionshipView.getMemo();


        // The checks run in order, and the first one that fails shows a toast and stops. A missing
        // picked address reuses the empty-address message.
        if (TextUtils.isEmpty(_name)) {
            ToastRemind.toast(getActivity(), R.string.activity_name_null);
        } else if (TextUtils.isEmpty(_address1)) {
            ToastRemind.toast(getActivity(), R.string.toast_activity_address_null);
        } else if (TextUtils.isEmpty(_country)) {
            ToastRemind.toast(getActivity(), R.string.toast_activity_country_null);
        } else if (TextUtils.isEmpty(_city)) {
            ToastRemind.toast(getActivity(), R.string.toast_activity_city_null);
        } else if (mKeywordSuggestion == null) {
            ToastRemind.toast(getActivity(), R.string.toast_activity_address_null);
        } else {
            // The dialog shown here is dismissed in handleMessage once the server responds.
            showProgressDialog();
            // Only the exact pair 0,0 triggers a search. Any coordinates from a picked address
            // skip straight to submission.
            if (mLatitude == 0d && mLongitude == 0d) {
                if (mLocationManager.isInChina()) {
                    // Searches Amap with the city text as both keyword and city. The first tip
                    // that has a point supplies the coordinates. If none does, both stay 0 and the
                    // championship is still submitted.
                    mLocationManager.searchTipsWithAmap(_city, _city, true, new Inputtips.InputtipsListener() {
                        @Override
                        public void onGetInputtips(List<Tip> list, int resInt) {
                            if (list != null && list.size() > 0 && list.get(0).getPoint() != null) {
                                Tip _firstResult = list.get(0);
                                mLatitude = _firstResult.getPoint().getLatitude();
                                mLongitude = _firstResult.getPoint().getLongitude();
                            }
                            // Times are formatted as "yyyy-MM-dd HH:mm:ss" with "+00" appended, so
                            // 14:00 becomes "... 14:00:00+00". The fixed arguments are type
                            // "individual_event", a score range of 0 to 5000 and a group stage.
                            createNewChampionship(_name,
                                    _country,
                                    _city,
                                    _address1,
                                    _address2,
                                    _memo,
                                    DateUtils.dateToString(_start.getTime(), "yyyy-MM-dd HH:mm:ss") + "+00",
                                    DateUtils.dateToString(_end.getTime(), "yyyy-MM-dd HH:mm:ss") + "+00",
                                    mLongitude,
                                    mLatitude,
                                    "individual_event",
                                    0,
                                    5000,
                                    _maxMember,
                                    true);
                        }
                    });
                } else {
                    // On this path, submission happens in onResult when Google returns places.
                    mLocationManager.searchTipsWithGoogleMap(_city, this);
                }
            } else {
                createNewChampionship(_name,
                        _country,
                        _city,
                        _address1,
                        _address2,
                        _memo,
                        DateUtils.dateToString(_start.getTime(), "yyyy-MM-dd HH:mm:ss") + "+00",
                        DateUtils.dateToString(_end.getTime(), "yyyy-MM-dd HH:mm:ss") + "+00",
                        mLongitude,
                        mLatitude,
                        "individual_event",
                        0,
                        5000,
                        _maxMember,
                        true);
            }
        }
    }

    /**
     * Maps the arguments onto the server's field names. "lg" is longitude, "lt" is latitude, and
     * has_group_stage is sent as the string "true" or "false".
     */
    private void createNewChampionship(String name,
                                       String country,
                                       String city,
                                       String address,
                                       String address1,
                                       String description,
                                       String startAt,
                                       String startUntil,
                                       double longitude,
                                       double latitude,
                                       String typeChampionship,
                                       int minScore,
                                       int maxScore,
                                       int maxMember,
                                       boolean hasGroupStage) {
        HashMap<String, Object> _params = new HashMap<>();
        _params.put("name", name);
        _params.put("country", country);
        _params.put("city", city);
        _params.put("address", address);
        _params.put("address1", address1);
        _params.put("description", description);
        _params.put("start_at", startAt);
        _params.put("until", startUntil);
        _params.put("lg", longitude);
        _params.put("lt", latitude);
        _params.put("type", typeChampionship);
        _params.put("score_from", minScore);
        _params.put("score_to", maxScore);
        _params.put("max_members", maxMember);
        _params.put("has_group_stage", String.valueOf(hasGroupStage));
        // Posts the JSON with the auth token. The response comes back through mHandler as
        // SIGNAL_CREATE_NEW_CHAMPIONSHIP.
        OkHttpUtil.postJsonWithToken(mAuthToken, "https://api.tournament-host.example/api/v1/championship/new", HttpUtils.hashMapToJson(_params), new CallbackDefault(SIGNAL_CREATE_NEW_CHAMPIONSHIP, mHandler));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled.
        switch (resultCode) {
            case Activity.RESULT_OK:
                activityResultOk(requestCode, data);
                break;
            default:
                break;
        }
    }

    private void activityResultOk(int requestCode, Intent data) {
        switch (requestCode) {
            case SIGNAL_CREATE_NEW_CHAMPIONSHIP:
                // A picked address is stored, its abbreviation is shown, and its coordinates
                // overwrite the current ones, so the next submission skips the search.
                mKeywordSuggestion = (KeywordSuggestion) data.getSerializableExtra(KeywordSuggestion.class.getName());
                if (mKeywordSuggestion != null) {
                    mCreateModifyChampionshipView.setAddress(mKeywordSuggestion.getmAbbreviation());
                    mLatitude = mKeywordSuggestion.getLatitude();
                    mLongitude = mKeywordSuggestion.getLongitude();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // CallbackDefault delivers the response body in obj and the status code in arg1.
        switch (msg.what) {
            case SIGNAL_CREATE_NEW_CHAMPIONSHIP:
                dismissProgressDialog();
                handleCreateNewChampionship((String) msg.obj, msg.arg1);
                break;
        }
    }

    private void handleCreateNewChampionship(String message, int code) {
        // On success, the new "id" is shown in a toast, a refresh broadcast is sent, and the app
        // moves to home tab index 4. If the JSON cannot be parsed, only the stack trace is printed
        // and the screen stays open.
        if (HttpUtils.isSuccued(code)) {
            String _id;
            try {
                JSONObject _jsonObject = new JSONObject(message);
                _id = _jsonObject.getString("id");
                ToastRemind.toast(getActivity(), _id);
                Intent _broadIntent = new Intent("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
                sendBroadcast(_broadIntent);
                MQAppUtil.gotoHomeActivity(this, 4, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // On failure, the raw response body is shown as the toast text.
            ToastRemind.toast(getActivity(), message);
        }
    }

    /**
     * Only the first place is used for coordinates, and the buffer is released after reading. A
     * null buffer resets the coordinates to 0, and submission still goes ahead. The form is read
     * again here, so edits made while the lookup ran are included.
     */
    @Override
    public void onResult(@NonNull PlaceBuffer places) {
        if (places != null) {
            Iterator<Place> _iterator = places.iterator();
            if (_iterator.hasNext()) {
                Place _place = _iterator.next();
                KeywordSuggestion _keywordSuggestion = new KeywordSuggestion();
                _keywordSuggestion.setmAbbreviation(_place.getName().toString());
                LatLng _latLng = _place.getLatLng();
                mLatitude = _latLng.latitude;
                mLongitude = _latLng.longitude;
                Log.d("BaseActivity", _place.getAddress().toString());
            }
            places.release();
        } else {
            mLatitude = 0d;
            mLongitude = 0d;
        }
        final String _name = mCreateModifyChampionshipView.getActivityName();
        final String _country = mCreateModifyChampionshipView.getCountry();
        final String _city = mCreateModifyChampionshipView.getCity();
        final String _address1 = mCreateModifyChampionshipView.getAddress();
        final String _address2 = mCreateModifyChampionshipView.getAddress1();
        final Calendar _start = mCreateModifyChampionshipView.getStartTime();
        final Calendar _end = mCreateModifyChampionshipView.getEndCalendar();
        final int _maxMember = mCreateModifyChampionshipView.getLimitPersonNum();
        final String _memo = mCreateModifyChampionshipView.getMemo();
        createNewChampionship(_name,
                _country,
                _city,
                _address1,
                _address2,
                _memo,
                DateUtils.dateToString(_start.getTime(), "yyyy-MM-dd HH:mm:ss") + "+00",
                DateUtils.dateToString(_end.getTime(), "yyyy-MM-dd HH:mm:ss") + "+00",
                mLongitude,
                mLatitude,
                "individual_event",
                0,
                5000,
                _maxMember,
                true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared location manager's resources when the screen closes.
        mLocationManager.recycleRes();
    }

}
