/*
 * Searches for a location by keyword and returns the picked KeywordSuggestion to the caller. Each
 * edit, while the network is up, clears the shared suggestion list and starts a new search through
 * MQLocationManager. When the manager reports China the search uses Amap input tips. Otherwise it
 * uses Google Places, connecting to Play services first when needed. In that case the connected
 * report comes back through mHandler as SIGNAL_GOOGLEAPICLIENT_CONNECTED and then searches the
 * last stored keyword. Both result paths append to mSuggestionList and call refreshLocList, and a
 * row tap returns that entry with RESULT_OK. onStop disconnects from Play services and onDestroy
 * recycles the manager.
 */
package com.brateren.pongladder.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.brateren.pongladder.R;
import com.brateren.pongladder.adapter.CompetitionLocationAdapter;
import com.brateren.pongladder.app.MQLocationManager;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.DefaultConnectionCallbacks;
import com.brateren.pongladder.model.KeywordSuggestion;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.ToastRemind;
import com.brateren.pongladder.view.ClearEditText;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class ChooseLocationActivity extends BaseActivity implements View.OnClickListener, ResultCallback<PlaceBuffer> {

    private static String TAG = "ChooseLocationActivity";

    private ImageView mIvBack = null;                                   /*返回按钮*/

    private ClearEditText mEtKeyword = null;                            /*关键词输入框*/

    private ListView mLvLocations = null;                               /*关键词建议列表*/

    private String mCity;                                               /*当前城市*/

    /**
     * Only afterTextChanged acts. While offline, edits neither clear the list nor start a search.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (isNetworkAvailable()) {
                keywordsChanged(s.toString());
            }
        }
    };

    /**
     * One list instance is kept for the activity's lifetime and is cleared in place, because the
     * adapter holds this same instance and only gets notified afterwards.
     */
    private List<KeywordSuggestion> mSuggestionList = null;             /*请求的关键词建议列表*/

    private CompetitionLocationAdapter mAdapter = null;                 /*位置信息列表适配器*/

    private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            KeywordSuggestion _suggestion = mSuggestionList.get(position);

            Intent _intent = new Intent();
            // The extra key is KeywordSuggestion's class name, which the caller needs in order to
            // read the result.
            _intent.putExtra(KeywordSuggestion.class.getName(), _suggestion);

            setResult(RESULT_OK, _intent);

            finish();

            // The slide transition is set right after finish so the closing animation replaces the
            // default one.
            getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
    };

    /**
     * Holds the latest keyword so a search that has to wait for the Play services connection still
     * uses the text typed last.
     */
    private String keyWords = null;

    private final BaseHandler<ChooseLocationActivity> mHandler = new BaseHandler<>(this);

    private static final int SIGNAL_GOOGLEAPICLIENT_CONNECTED = 0;

    private MQLocationManager mqLocationManager = null;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_competition_details_location);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {

        setCenterTitle(getString(R.string.select_location));

        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);

        mEtKeyword = (ClearEditText) findViewById(R.id.et_keyword_input);

        mLvLocations = (ListView) findViewById(R.id.lv_suggestion_inputs);
    }

    @Override
    public void initData() {

        mqLocationManager = MQLocationManager.getSharedManager(this);

        Bundle _bundles = getIntent().getExtras();

        if (_bundles != null) {
            _bundles.getString("country", "");
            // mCity falls back to an empty string and is passed to the Amap search as the city
            // limit.
            mCity = _bundles.getString("city", "");
        } else {
            mCity = "";
        }
    }

    @Override
    public void initEvent() {

        mIvBack.setOnClickListener(this);

        mEtKeyword.addTextChangedListener(mTextWatcher);
    }

    private void refreshLocList() {

        if (mAdapter == null) {
            // The item click listener is attached only when the adapter is first created, since
            // the same adapter and listener serve every later refresh.
            mAdapter = new CompetitionLocationAdapter(getBaseContext(), mSuggestionList);

            mLvLocations.setAdapter(mAdapter);

            mLvLocations.setOnItemClickListener(mItemClickListener);
        } else {

            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:

                ActivityUtil.goBack(this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mqLocationManager.recycleRes();
    }

    private void keywordsChanged(String keyword) {

        // Stored before anything else so the deferred Google search started from
        // handleGoogleApiClientConnectd sees this keyword.
        keyWords = keyword;

        if (this.mSuggestionList == null) {
            this.mSuggestionList = new ArrayList<>();
        } else {
            this.mSuggestionList.clear();
        }
        // Refreshing right after the clear removes old suggestions at once, even when the keyword
        // is empty and no search follows.
        refreshLocList();

        if (!TextUtils.isEmpty(keyword)) {

            if (mqLocationManager.isInChina()) {

                // The keyword, the current city and true are handed to searchTipsWithAmap, and the
                // tips arrive in onGetInputtips.
                mqLocationManager.searchTipsWithAmap(keyword, mCity, true, new Inputtips.InputtipsListener() {
                    @Override
                    public void onGetInputtips(List<Tip> list, int i) {

                        // Only a result code of 0 fills the list; any other code leaves it empty
                        // and skips the refresh.
                        if (i == 0) {

                            if (list.size() > 0) {
                                for (int j = 0; j < list.size(); j++) {
                                    Tip _tip = list.get(j);
                                    // Tips without a point are skipped because each suggestion
                                    // needs coordinates. For example, 3 tips with one lacking a
                                    // point give 2 suggestions, and if every tip lacks a point the
                                    // list stays empty with no fallback entry.
                                    if (_tip.getPoint() == null) {
                                        continue;
                                    }
                                    KeywordSuggestion _suggestion = new KeywordSuggestion();
                                    _suggestion.setmAbbreviation(_tip.getName());
                                    _suggestion.setDetailLoc(_tip.getDistrict());
                                    _suggestion.setLatitude(_tip.getPoint().getLatitude());
                                    _suggestion.setLongitude(_tip.getPoint().getLongitude());

                                    mSuggestionList.add(_suggestion);
                                }
                            } else {

                                // With no tips at all, the typed text itself becomes the only
                                // suggestion, with 0.0 as both latitude and longitude, so the user
                                // can still pick it.
                                KeywordSuggestion _suggestion = new KeywordSuggestion();

                                _suggestion.setmAbbreviation(mEtKeyword.getText().toString());
                                _suggestion.setDetailLoc(mEtKeyword.getText().toString());
                                _suggestion.setLatitude(0.0);
                                _suggestion.setLongitude(0.0);

                                mSuggestionList.add(_suggestion);
                            }

                            refreshLocList();
                        }
                    }
                });

            } else {
                // When not connected, this edit only starts the connection. The search itself runs
                // later from handleGoogleApiClientConnectd using keyWords.
                if (!mqLocationManager.isGoogleConnected()) {
                    mqLocationManager.connectGooglePlayService(new DefaultConnectionCallbacks(
                            SIGNAL_GOOGLEAPICLIENT_CONNECTED,
                            mHandler
                    ), new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                            // Only SERVICE_INVALID gets a log line, but the error dialog below is
                            // shown for every error code.
                            switch (connectionResult.getErrorCode()) {

                                case ConnectionResult.SERVICE_INVALID:

                                    Log.d(TAG, "Cannot connect to google play service");
                                    break;
                            }

                            // The Play services error dialog uses request code 0, and cancelling
                            // it shows a toast saying Google Play services is unavailable.
                            GoogleApiAvailability.getInstance().getErrorDialog(

                                    ChooseLocationActivity.this.getActivity(),
                                    connectionResult.getErrorCode(),
                                    0, new DialogInterface.OnCancelListener() {

                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            ToastRemind.toast(ChooseLocationActivity.this.getActivity(), R.string.google_play_server_disable);
                                        }
                                    }
                            ).show();
                        }
                    });
                } else {
                    // This activity is the ResultCallback, so the places arrive in onResult.
                    mqLocationManager.searchTipsWithGoogleMap(keyword, this);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent poEvent) {

        // A touch that reaches the activity hides the soft keyboard. The return value is whether
        // the hide call succeeded, and any failure, such as no focused view, leaves it false.
        boolean isSucceed = false;
        try {
            final InputMethodManager loInputMgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            isSucceed = loInputMgr.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
        return isSucceed;
    }

    private void handleGoogleApiClientConnectd(int arg1) {

        switch (arg1) {
            // Only a connected report starts the pending search; other values are ignored.
            case DefaultConnectionCallbacks.ConnectionType.TYPE_ONCONNECTED:
                Log.d(TAG, "handleGoogleApiClientConnectd connected");
                mqLocationManager.searchTipsWithGoogleMap(keyWords, this);
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Disconnecting here means the next search after the activity comes back finds no
        // connection and connects again.
        mqLocationManager.disconnectGooglePlayService();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case SIGNAL_GOOGLEAPICLIENT_CONNECTED:
                handleGoogleApiClientConnectd(msg.arg1);
                break;
        }
    }

    @Override
    public void onResult(@NonNull PlaceBuffer places) {

        // Results are appended without clearing, so the list holds what keywordsChanged left,
        // which is an empty list for the current keyword.
        if (places != null) {

            for (Place _place : places) {
                KeywordSuggestion _keywordSuggestion = new KeywordSuggestion();
                _keywordSuggestion.setmAbbreviation(_place.getName().toString());
                LatLng _latLng = _place.getLatLng();
                _keywordSuggestion.setLatitude(_latLng.latitude);
                _keywordSuggestion.setLongitude(_latLng.longitude);
                _keywordSuggestion.setDetailLoc(_place.getAddress().toString());
                mSuggestionList.add(_keywordSuggestion);
            }
            // The buffer is released only after every Place has been copied into a
            // KeywordSuggestion, since the places are read from the buffer.
            places.release();
        } else {
            // A null buffer produces one fallback entry of the trimmed typed text at coordinates
            // 0.0, 0.0, while the Amap fallback uses the text untrimmed.
            KeywordSuggestion _suggestion = new KeywordSuggestion();

            _suggestion.setmAbbreviation(mEtKeyword.getText().toString().trim());
            _suggestion.setDetailLoc(mEtKeyword.getText().toString().trim());
            _suggestion.setLatitude(0.0);
            _suggestion.setLongitude(0.0);

            mSuggestionList.add(_suggestion);
        }

        refreshLocList();
    }
}
