/*
 * Provides the form for creating a group event and submits it to the server. initData pre-fills a
 * start time of now, an end time two hours later and a person limit of 0. The done button
 * validates the form, then makes sure coordinates exist. They come from an address pick returned
 * to onActivityResult. Failing that, the city is looked up with AMap input tips inside China, or
 * with Google Places outside it, which ends in onResult. Each path then calls the private
 * createNewAct, which posts JSON. The reply returns through mHandler, and on success a refresh
 * broadcast is sent and MQAppUtil.gotoHomeActivity is called.
 */
package com.brateren.pongladder.activity.groupevents;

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
import com.brateren.pongladder.view.CreateModifyGroupEventView;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 创建活动
 */
public class CreateGroupEventActivity extends BaseActivity implements View.OnClickListener, ResultCallback<PlaceBuffer> {
  
  /**
   * Request code carried by CallbackDefault and matched in handleMessage.
   */
  private static final int SIGNAL_CREATE_NEW_ACT = 0;
  
  private ImageView mIvBack = null;
  
  private TextView mTvCreateAct = null;
  
  private CreateModifyGroupEventView mCreateModifyActView = null;
  
  private final BaseHandler<CreateGroupEventActivity> mHandler = new BaseHandler<>(this);
  
  private String mAuthToken = null;
  
  private MQLocationManager mLocationManager;
  
  /**
   * Latitude and longitude both 0.0 means no location is known yet, so a real point at 0,0 would
   * be looked up again.
   */
  private double mLatitude = 0.0;
  
  private double mLongitude = 0.0;
  
  @Override
  public void setContent() {
    setContentView(R.layout.activity_create_act);
  }
  
  @Override
  public void initUI(Bundle savedInstanceState) {
    setCenterTitle(getString(R.string.text_create_act));
    
    mIvBack = (ImageView) findViewById(R.id.iv_back);
    mIvBack.setVisibility(View.VISIBLE);
    
    mTvCreateAct = (TextView) findViewById(R.id.tv_right_title);
    mTvCreateAct.setVisibility(View.VISIBLE);
    mTvCreateAct.setText(getString(R.string.done_label));
    
    mCreateModifyActView = (CreateModifyGroupEventView) findViewById(R.id.cmav_act_details);
  }
  
  @Override
  public void initData() {
    mAuthToken = PreferencesUtils.getString(getActivity(), "auth_token");
    
    Calendar _startCalendar = Calendar.getInstance();
    mCreateModifyActView.setStartCalendar(_startCalendar);
    
    // The end time is the start plus two hours; Calendar.add rolls over the day, so a start of
    // 23:30 gives an end of 01:30 the next day.
    Calendar _endCalendar = Calendar.getInstance();
    _endCalendar.add(Calendar.HOUR_OF_DAY, 2);
    mCreateModifyActView.setEndCalendar(_endCalendar);
    mCreateModifyActView.setLimitPersonNum(0);
    // Shared instance; its resources are released in onDestroy.
    mLocationManager = MQLocationManager.getSharedManager(this);
  }
  
  @Override
  public void initEvent() {
    mIvBack.setOnClickListener(this);
    mTvCreateAct.setOnClickListener(this);
  }
  
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_back:
        ActivityUtil.goBack(this);
        break;
      case R.id.tv_right_title:
        // When offline, the tap does nothing and no message is shown.
        if (isNetworkAvailable()) {
          createNewAct();
        }
        break;
      default:
        break;
    }
  }
  
  /**
   * Checks run in order and the first failure shows a toast and stops. The score limits are min ≥
   * 600, max ≤ 5000 and max > 600: for example, min 600 with max 600 passes the first two checks
   * and fails the third with right_less_than. The progress dialog is shown only after every check
   * passes.
   */
  private void createNewAct() {
    final String _name = mCreateModifyActView.getActivityName();
    final String _country = mCreateModifyActView.getCountry();
    final String _city = mCreateModifyActView.getCity();
    final String _address1 = mCreateModifyActView.getAddress();
    final String _address2 = mCreateModifyActView.getAddress1();
    final Calendar _start = mCreateModifyActView.getStartTime();
    final Calendar _end = mCreateModifyActView.getEndCalendar();
    final int _maxMember = mCreateModifyActView.getLimitPersonNum();
    final String _memo = mCreateModifyActView.getMemo();
    
    if (TextUtils.isEmpty(_name)) {
      ToastRemind.toast(getActivity(), R.string.activity_name_null);
    } else if (TextUtils.isEmpty(_address1)) {
      ToastRemind.toast(getActivity(), R.string.toast_activity_address_null);
    } else if (TextUtils.isEmpty(_country)) {
      ToastRemind.toast(getActivity(), R.string.toast_activity_country_null);
    } else if (TextUtils.isEmpty(_city)) {
      ToastRemind.toast(getActivity(), R.string.toast_activity_city_null);
    } else if (mCreateModifyActView.getMinIntegration() < 600) {
      ToastRemind.toast(getActivity(), R.string.less_than);
    } else if (mCreateModifyActView.getMaxIntegration() > 5000) {
      ToastRemind.toast(getActivity(), R.string.more_than);
    } else if (mCreateModifyActView.getMaxIntegration() <= 600) {
      ToastRemind.toast(getActivity(), R.string.right_less_than);
    } else if (mCreateModifyActView.isValidInput()) {
      showProgressDialog();
      
      // No coordinates picked yet: look the city up first, then create the event
      if (mLatitude == 0.0 && mLongitude == 0.0) {
        // Inside China, the AMap callback submits directly. Elsewhere, searchTipsWithGoogleMap
        // gets this activity as its callback, and onResult submits.
        if (mLocationManager.isInChina()) {
          // The city is used both as the keyword and as the city. Only the first tip that has a
          // point sets the coordinates; when none has one, the event is still submitted with
          // whatever coordinates are stored, 0,0 if none were ever set.
          mLocationManager.searchTipsWithAmap(_city, _city, true, new Inputtips.InputtipsListener() {
            @Override
            public void onGetInputtips(List<Tip> list, int code) {
              if (list != null && list.size() > 0 && list.get(0).getPoint() != null) {
                Tip _firstResult = list.get(0);
                mLatitude = _firstResult.getPoint().getLatitude();
                mLongitude = _firstResult.getPoint().getLongitude();
              }
              
              // Both times are formatted as yyyy-MM-dd HH:mm:ss with "+00" appended. The activity
              // type is fixed at 2.
              createNewAct(_name, _country, _city, _address1, _address2, _memo,
                           DateUtils.dateToString(_start.getTime(), "yyyy-MM-dd HH:mm:ss") + "+00",
                           DateUtils.dateToString(_end.getTime(), "yyyy-MM-dd HH:mm:ss") + "+00", mLongitude, mLatitude,
                           2, mCreateModifyActView.getMinIntegration(), mCreateModifyActView.getMaxIntegration(),
                           _maxMember);
            }
          });
        } else
          mLocationManager.searchTipsWithGoogleMap(_city, this);
      } else
        createNewAct(_name, _country, _city, _address1, _address2, _memo,
                     DateUtils.dateToString(_start.getTime(), "yyyy-MM-dd HH:mm:ss") + "+00",
                     DateUtils.dateToString(_end.getTime(), "yyyy-MM-dd HH:mm:ss") + "+00", mLongitude, mLatitude,
                     2, mCreateModifyActView.getMinIntegration(), mCreateModifyActView.getMaxIntegration(), _maxMember);
    }
  }
  
  /**
   * Collects the fields into a map, converts it to JSON, and posts it with the auth token. The
   * reply goes to mHandler as SIGNAL_CREATE_NEW_ACT. Callers pass longitude before latitude,
   * matching the lg and lt keys.
   */
  private void createNewAct(String name, String country, String city, String address, String address1, String description,
                            String startAt, String until, double lg, double lt, int activityType, int scoreFrom, int scoreTo, int
                                maxNum) {
    HashMap<String, Object> _params = new HashMap<>();
    _params.put("name", name);
    _params.put("country", country);
    _params.put("city", city);
    _params.put("address", address);
    _params.put("address1", address1);
    _params.put("description", description);
    _params.put("start_at", startAt);
    _params.put("until", until);
    _params.put("lg", lg);
    _params.put("lt", lt);
    _params.put("activity_type", activityType);
    _params.put("score_from", scoreFrom);
    _params.put("score_to", scoreTo);
    _params.put("max_members", maxNum);
    
    OkHttpUtil.postJsonWithToken(mAuthToken, "https://api.sample-host.example/api/v1/activity/new",
                                 HttpUtils.hashMapToJson(_params), new CallbackDefault(SIGNAL_CREATE_NEW_ACT, mHandler));
  }
  
  private void handleCreateNewAct(String message, int code) {
    if (HttpUtils.isSuccued(code)) {
      // Sends a broadcast with this action before leaving, so any receiver registered for it
      // learns of the new event.
      Intent _broadIntent = new Intent("com.brateren.pongladder.receiver.WePlayReceiver.Refresh");
      sendBroadcast(_broadIntent);
      MQAppUtil.gotoHomeActivity(this, 4, true);
    } else {
      // On failure, the server's message is shown and the form stays open for another try.
      ToastRemind.toast(getActivity(), message);
    }
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only RESULT_OK is handled; a cancelled pick keeps the current address and coordinates.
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
      // Request code 0 carries a KeywordSuggestion stored under its class name. It fills the
      // address field and sets the coordinates, so the next submit skips the city lookup.
      case 0:
        KeywordSuggestion mSuggestion = (KeywordSuggestion) data.getSerializableExtra(KeywordSuggestion.class.getName());
        if (mSuggestion != null) {
          mCreateModifyActView.setAddress(mSuggestion.getmAbbreviation());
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
      case SIGNAL_CREATE_NEW_ACT:
        // The dialog shown in the first createNewAct is dismissed here, before the reply is
        // handled.
        dismissProgressDialog();
        handleCreateNewAct((String) msg.obj, msg.arg1);
        break;
      default:
        break;
    }
  }
  
  @Override
  public void onResult(@NonNull PlaceBuffer places) {
    Iterator<Place> _iterator = null == places ? java.util.Collections.<Place>emptyIterator() : places.iterator();
    if (_iterator.hasNext()) {
      Place _place = _iterator.next();
      KeywordSuggestion _keywordSuggestion = new KeywordSuggestion();
      _keywordSuggestion.setmAbbreviation(_place.getName().toString());
      
      LatLng _latLng = _place.getLatLng();
      mLatitude = _latLng.latitude;
      mLongitude = _latLng.longitude;
      
      Log.d("BaseActivity", _place.getAddress().toString());
    }
    
    // The PlaceBuffer is released once its values have been copied out, since places from it must
    // not be used after release.
    if (null != places)
      places.release();
    
    // The form is read again here, so the values sent are the form's values at reply time, not the
    // ones that were validated.
    String _name = mCreateModifyActView.getActivityName();
    String _country = mCreateModifyActView.getCountry();
    String _city = mCreateModifyActView.getCity();
    String _address1 = mCreateModifyActView.getAddress();
    String _address2 = mCreateModifyActView.getAddress1();
    Calendar _start = mCreateModifyActView.getStartTime();
    Calendar _end = mCreateModifyActView.getEndCalendar();
    int _maxMember = mCreateModifyActView.getLimitPersonNum();
    String _memo = mCreateModifyActView.getMemo();
    
    createNewAct(_name, _country, _city, _address1, _address2, _memo,
                 DateUtils.dateToString(_start.getTime(), "yyyy-MM-dd HH:mm:ss") + "+00",
                 DateUtils.dateToString(_end.getTime(), "yyyy-MM-dd HH:mm:ss") + "+00", mLongitude, mLatitude,
                 2, mCreateModifyActView.getMinIntegration(), mCreateModifyActView.getMaxIntegration(), _maxMember);
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Releases the shared location manager's resources set up in initData.
    mLocationManager.recycleRes();
  }
}
