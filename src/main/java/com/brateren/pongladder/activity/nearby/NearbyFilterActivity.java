/*
 * Lets the user pick a location by typing a keyword and choosing from autocomplete suggestions,
 * and set a minimum and maximum rating range, then returns both to the caller. Each text change
 * clears the suggestions, switches the shared container to the suggestion list, and queries Amap
 * when the location manager reports being in China, or Google Places otherwise. Both callbacks
 * refill mSuggestionList, the same list object the list fragment displays. Tapping a suggestion
 * stores it and switches back to the range fragment. Done validates the range before saving it to
 * preferences and finishing with RESULT_OK.
 */
package com.brateren.pongladder.activity.nearby;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.brateren.pongladder.R;
import com.brateren.pongladder.app.MQLocationManager;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.fragment.IntegrationRangeFragment;
import com.brateren.pongladder.fragment.LocationSuggestionListFragment;
import com.brateren.pongladder.listener.DefaultConnectionCallbacks;
import com.brateren.pongladder.model.KeywordSuggestion;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.PreferencesUtils;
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

public class NearbyFilterActivity extends BaseActivity implements View.OnClickListener, ResultCallback<PlaceBuffer> {

    /**
     * The message what for Google API client connection events.
     */
    private static final int SIGNAL_GOOGLE_API_CLIENT_CONNECTED = 0;

    private ImageView mIvBack = null;
    private TextView mTvComplete = null;
    private ClearEditText mEtKeyword = null;
    private FragmentManager mFragmentManager = null;
    /**
     * Every edit, including programmatic setText calls made after initEvent attaches this watcher,
     * runs keywordsChanged with the full current text.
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
            keywordsChanged(s.toString());
        }
    };
    /**
     * Filled by the Amap or Google callbacks and handed to the list fragment by reference, so it
     * is cleared and refilled in place rather than replaced wherever possible.
     */
    private List<KeywordSuggestion> mSuggestionList = null;
    private IntegrationRangeFragment mIntegrationFragment = null;
    private LocationSuggestionListFragment mLocationListFragment = null;
    /**
     * Records which fragment was last shown, so keywordsChanged only issues a show/hide
     * transaction when switching away from the range fragment.
     */
    private Fragment mCurrentFragment = null;
    /**
     * Last tapped suggestion; it is not cleared when the text is edited afterwards, so Done
     * returns this one.
     */
    private KeywordSuggestion mSuggestion = null;
    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position indexes mSuggestionList directly, which relies on the fragment showing that
            // same list in the same order.
            mSuggestion = mSuggestionList.get(position);
            mEtKeyword.setEnabled(false);
            // setText fires the watcher, which clears the list, switches to the list fragment and
            // starts a new search with the abbreviation; locationListHide below runs afterwards,
            // so the range fragment ends up shown.
            mEtKeyword.setText(mSuggestion.getmAbbreviation());
            // Places the cursor after the inserted text, e.g. an abbreviation of 6 characters
            // gives selection 6.
            mEtKeyword.setSelection(mSuggestion.getmAbbreviation().length());
            mEtKeyword.setEnabled(true);
            locationListHide();
        }
    };
    /**
     * Delivers messages to this activity's handleMessage; passed to DefaultConnectionCallbacks so
     * Google connection events arrive as messages.
     */
    private final BaseHandler<NearbyFilterActivity> mHandler = new BaseHandler<NearbyFilterActivity>(this);
    private MQLocationManager mqLocationManager = null;
    /**
     * Latest searched keyword, kept so a search deferred until the Google client connects uses the
     * most recent text.
     */
    private String keywords = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared location manager's resources; relies on initData having assigned
        // mqLocationManager.
        mqLocationManager.recycleRes();
    }

    @Override
    public void setContent() {
        setContentView(R.layout.activity_weplay_location);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        setCenterTitle(getString(R.string.select_location));
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mTvComplete = (TextView) findViewById(R.id.tv_right_title);
        mTvComplete.setText(R.string.done_label);
        mTvComplete.setVisibility(View.VISIBLE);
        mEtKeyword = (ClearEditText) findViewById(R.id.et_keyword_input);

        mFragmentManager = getSupportFragmentManager();
        initFragment();
    }

    /**
     * Both fragments go into the same container, tagged and back-stacked under their class names;
     * those tags let checkIntegrationLocationListFragmentNull recover them from the
     * FragmentManager.
     */
    private void initFragment() {
        if (mIntegrationFragment == null) {
            mIntegrationFragment = new IntegrationRangeFragment();
        }
        if (mLocationListFragment == null) {
            mLocationListFragment = new LocationSuggestionListFragment();
            // May receive null if initData has not created the list yet;
            // checkIntegrationLocationListFragmentNull rebinds the current list before every
            // refresh.
            mLocationListFragment.setListData(mSuggestionList);
            mLocationListFragment.setOnItemClickListener(onItemClickListener);
        }
        final FragmentTransaction _fragmentTransaction = mFragmentManager.beginTransaction();
        _fragmentTransaction.add(R.id.ll_integration_location_list_container, mIntegrationFragment, IntegrationRangeFragment.class.getName());
        _fragmentTransaction.addToBackStack(IntegrationRangeFragment.class.getName());
        _fragmentTransaction.add(R.id.ll_integration_location_list_container, mLocationListFragment, LocationSuggestionListFragment.class.getName());
        _fragmentTransaction.addToBackStack(LocationSuggestionListFragment.class.getName());
        // The list starts hidden and the range fragment visible, matching mCurrentFragment set
        // below.
        _fragmentTransaction.hide(mLocationListFragment);
        _fragmentTransaction.show(mIntegrationFragment);
        _fragmentTransaction.commit();
        mCurrentFragment = mIntegrationFragment;
    }

    @Override
    public void initData() {
        mqLocationManager = MQLocationManager.getSharedManager(this);
        final Bundle _bundle = getIntent().getExtras();
        if (_bundle != null) {
            final String currentAddress = _bundle.getString("location_address");
            // The incoming address pre-fills the keyword box; the watcher only reacts to it if
            // already attached, and keywordsChanged creates the list itself if it is still null.
            mEtKeyword.setText(currentAddress);
        }
        mSuggestionList = new ArrayList<>();
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mTvComplete.setOnClickListener(this);
        mEtKeyword.addTextChangedListener(mTextWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ActivityUtil.goBack(this);
                break;
            case R.id.tv_right_title:
                beforeDone();
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SIGNAL_GOOGLE_API_CLIENT_CONNECTED:
                // arg1 carries the connection type that DefaultConnectionCallbacks reported.
                handleGoogleApiClientConnected(msg.arg1);
                break;
        }
    }

    @Override
    public void onResult(@NonNull PlaceBuffer places) {
        // Copies each Place into a KeywordSuggestion while holding a lock on the PlaceBuffer
        // class.
        synchronized (PlaceBuffer.class) {
            if (places != null) {
                mSuggestionList.clear();
                for (final Place _place : places) {
                    final KeywordSuggestion _keywordSuggestion = new KeywordSuggestion();
                    _keywordSuggestion.setmAbbreviation(_place.getName().toString());
                    final LatLng _latLng = _place.getLatLng();
                    _keywordSuggestion.setLatitude(_latLng.latitude);
                    _keywordSuggestion.setLongitude(_latLng.longitude);
                    _keywordSuggestion.setDetailLoc(_place.getAddress().toString());
                    mSuggestionList.add(_keywordSuggestion);
                }
                // Released only after every name, coordinate and address has been copied out as
                // plain values, since the buffer's Place objects are no longer usable after
                // release.
                places.release();
            } else {
                if (mSuggestionList == null) {
                    mSuggestionList = new ArrayList<>();
                } else {
                    mSuggestionList.clear();
                }
            }
            // Rebinds the list to the fragment before refreshing, so an empty or refilled list is
            // what gets shown.
            checkIntegrationLocationListFragmentNull();
            mLocationListFragment.refreshListData();
        }
    }

    /**
     * Checks run in order and the first failure shows its toast. Examples: no tapped suggestion
     * gives select_address; min 599 gives less_than; max 5001 gives more_than; min 600 with max
     * 600 gives right_less_than; min 600 with max 601 completes.
     */
    private void beforeDone() {
        if (mSuggestion == null) {
            ToastRemind.toast(getActivity(), R.string.select_address);
        } else if (mIntegrationFragment.getMinIntegration() < 600) {
            ToastRemind.toast(getActivity(), R.string.less_than);
        } else if (mIntegrationFragment.getMaxIntegration() > 5000) {
            ToastRemind.toast(getActivity(), R.string.more_than);
        } else if (mIntegrationFragment.getMaxIntegration() <= 600) {
            ToastRemind.toast(getActivity(), R.string.right_less_than);
        } else {
            complete();
        }
    }

    /**
     * The list is emptied and refreshed on every change, so stale suggestions disappear at once.
     * An empty keyword stops there, leaving the current fragment shown and issuing no search.
     */
    private void keywordsChanged(String keyword) {
        if (mSuggestionList == null) {
            mSuggestionList = new ArrayList<>();
        } else {
            mSuggestionList.clear();
        }
        checkIntegrationLocationListFragmentNull();
        mLocationListFragment.refreshListData();
        if (!TextUtils.isEmpty(keyword)) {
            // Switches to the suggestion list only when it is not already current, avoiding a
            // redundant transaction per keystroke.
            if (mCurrentFragment == null || !(mCurrentFragment instanceof LocationSuggestionListFragment)) {
                final FragmentTransaction _fragmentTransaction = mFragmentManager.beginTransaction();
                checkIntegrationLocationListFragmentNull();
                _fragmentTransaction.hide(mIntegrationFragment);
                _fragmentTransaction.show(mLocationListFragment);
                _fragmentTransaction.commit();
                mCurrentFragment = mLocationListFragment;
            }
            searchInputTips(keyword);
        }
    }

    private void searchInputTips(String keyword) {
        keywords = keyword;
        // Amap answers through an InputtipsListener, and Google through this activity's onResult.
        if (mqLocationManager.isInChina()) {
            mqLocationManager.searchTipsWithAmap(keyword, "", false, new Inputtips.InputtipsListener() {
                @Override
                public void onGetInputtips(List<Tip> list, int code) {
                    if (mSuggestionList == null) {
                        mSuggestionList = new ArrayList<>();
                    } else {
                        mSuggestionList.clear();
                    }
                    // Any other code leaves the list empty, and the refresh below shows no
                    // suggestions.
                    if (code == 0) {// 正确返回
                        for (int j = 0; j < list.size(); j++) {
                            final Tip _tip = list.get(j);
                            final KeywordSuggestion _suggestion = new KeywordSuggestion();
                            _suggestion.setmAbbreviation(_tip.getName());
                            _suggestion.setDetailLoc(_tip.getDistrict());
                            final LatLonPoint _point = _tip.getPoint();
                            // Tips without coordinates are dropped even though their name and
                            // district were set; e.g. 5 tips with 2 lacking a point yield 3
                            // suggestions.
                            if (_point == null) {
                                continue;
                            }
                            _suggestion.setLatitude(_point.getLatitude());
                            _suggestion.setLongitude(_point.getLongitude());
                            mSuggestionList.add(_suggestion);
                        }
                    }
                    checkIntegrationLocationListFragmentNull();
                    mLocationListFragment.refreshListData();
                }
            });
        } else {
            // While disconnected, this call only starts the connection; handleMessage resumes the
            // search when arg1 reports the client connected.
            if (!mqLocationManager.isGoogleConnected()) {
                mqLocationManager.connectGooglePlayService(new DefaultConnectionCallbacks(SIGNAL_GOOGLE_API_CLIENT_CONNECTED, mHandler), new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        connectionResult.getErrorCode();
                        // Shows the Play services error dialog for the failure code with request
                        // code 0; cancelling it only shows a toast, and no search runs.
                        GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), connectionResult.getErrorCode(), 0, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                ToastRemind.toast(getActivity(), R.string.google_play_server_disable);
                            }
                        }).show();
                    }
                });
            } else {
                // Already connected, so the Places query goes out immediately and results arrive
                // in onResult.
                mqLocationManager.searchTipsWithGoogleMap(keyword, this);
            }
        }
    }

    /**
     * Recovers either fragment by its class-name tag when the field is null, then hands the
     * current list object to the list fragment, since mSuggestionList may have been replaced with
     * a new ArrayList.
     */
    private void checkIntegrationLocationListFragmentNull() {
        if (mIntegrationFragment == null) {
            mIntegrationFragment = (IntegrationRangeFragment) mFragmentManager.findFragmentByTag(IntegrationRangeFragment.class.getName());
        }
        if (mLocationListFragment == null) {
            mLocationListFragment = (LocationSuggestionListFragment) mFragmentManager.findFragmentByTag(LocationSuggestionListFragment.class.getName());
        }
        mLocationListFragment.setListData(mSuggestionList);
    }

    /**
     * Returns to the range fragment and updates mCurrentFragment, so the next non-empty keyword
     * switches to the list again.
     */
    private void locationListHide() {
        final FragmentTransaction _transaction = mFragmentManager.beginTransaction();
        checkIntegrationLocationListFragmentNull();
        _transaction.hide(mLocationListFragment);
        _transaction.show(mIntegrationFragment);
        _transaction.commit();
        mCurrentFragment = mIntegrationFragment;
    }

    private void complete() {
        // The range is saved to preferences under elo_min and elo_max, and also returned as minElo
        // and maxElo extras.
        PreferencesUtils.putInt(getActivity(), "elo_min", mIntegrationFragment.getMinIntegration());
        PreferencesUtils.putInt(getActivity(), "elo_max", mIntegrationFragment.getMaxIntegration());
        final Intent _intent = new Intent();
        // The chosen suggestion is keyed by the KeywordSuggestion class name, which the caller
        // must use to read it back.
        _intent.putExtra(KeywordSuggestion.class.getName(), mSuggestion);
        _intent.putExtra("minElo", mIntegrationFragment.getMinIntegration());
        _intent.putExtra("maxElo", mIntegrationFragment.getMaxIntegration());
        setResult(RESULT_OK, _intent);
        ActivityUtil.goBack(this);
    }

    /**
     * Only arg1 equal to ConnectionType.TYPE_ONCONNECTED triggers the deferred search with the
     * saved keywords.
     */
    private void handleGoogleApiClientConnected(int code) {
        Log.d("BaseActivity", "handleGoogleApiClientConnected connected");
        switch (code) {
            case DefaultConnectionCallbacks.ConnectionType.TYPE_ONCONNECTED:
                // Uses the saved keywords field rather than the text at connection time, i.e. the
                // last keyword passed to searchInputTips.
                mqLocationManager.searchTipsWithGoogleMap(keywords, this);
                break;
        }
    }

    /**
     * Touches that reach the activity itself hide the soft keyboard. Returns true only when a
     * keyboard was actually hidden, and false if anything throws, such as when no view has focus.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        try {
            final InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            return inputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (final Exception e) {
        }
        return false;
    }
}
