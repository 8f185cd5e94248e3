/*
 * Home tab of the app: it hosts three child fragments (nearby players, nearby events, single
 * tournaments) in one container and swaps them by hide and show. It also runs a floating action
 * menu that opens the create and upload screens, and keeps a location header. initData reads the
 * user id, token and country code from preferences, then starts a location request: AMap when the
 * stored country is China, the Google helper otherwise. The listeners post results to mHandler,
 * and handleMessage routes them by what to handlers that update the header, upload the position
 * and push coordinates into the three children. The search bar opens a filter screen with request
 * code 0, and its result comes back through handleActivityResultOk. getLocation casts the child
 * fragment fields, so those must be set by initUI before it runs.
 */
package com.brateren.pongladder.fragment;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.championship.CreateSingleTournamentsActivity;
import com.brateren.pongladder.activity.groupevents.CreateGroupEventActivity;
import com.brateren.pongladder.activity.nearby.NearbyFilterActivity;
import com.brateren.pongladder.activity.nearby.QuickUploadScoreActivity;
import com.brateren.pongladder.base.BaseFragment;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.floatingactionbutton.FloatingActionButton;
import com.brateren.pongladder.floatingactionbutton.FloatingActionsMenu;
import com.brateren.pongladder.listener.CallbackDefault;
import com.brateren.pongladder.listener.DefaultLocationListener;
import com.brateren.pongladder.listener.GeocodeSearchDefaultListener;
import com.brateren.pongladder.listener.MapLocationDefaultListener;
import com.brateren.pongladder.model.KeywordSuggestion;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.GoogleMapUtils;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.LocationUtils;
import com.brateren.pongladder.util.OkHttpUtil;
import com.brateren.pongladder.util.PreferencesUtils;
import com.brateren.pongladder.util.ToastRemind;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TabHomeFragment extends BaseFragment implements View.OnClickListener {

    private static String TAG = TabHomeFragment.class.getSimpleName();
    /**
     * These are the what codes of mHandler's messages. Each listener is built with one of them,
     * and handleMessage switches on it. SIGNAL_UPDATE_UI and SIGNAL_SHOW_LOCATION_DETAILS are sent
     * only by geocodeInBackground, each carrying an Address.
     */
    private static final int SIGNAL_LOCATION_CALLBACK = 0;
    private static final int SIGNAL_LOCATION_SEARCH_BY_LATLNG_CALLBACK = 1;
    private static final int SIGNAL_USER_LOCATION_UP = 2;
    private static final int SIGNAL_GOOGLE_LOCATION = 3;    //谷歌地图定位
    private static final int SIGNAL_UPDATE_UI = 4;
    private static final int SIGNAL_SHOW_LOCATION_DETAILS = 5;

    /**
     * Null until the first switchFragment call; switchFragment compares it with the target to
     * decide whether to show and record a new child.
     */
    private Fragment mCurrentFragment;
    private Fragment mNearByPlayerFragment;
    private Fragment mNearByActivityFragment;
    private Fragment mChampionshipFragment;
    private FragmentManager mFragmentManager;
    private TextView mTvNearByPlayer, mTvNearByActivity, mTvChampionship;

    private FloatingActionsMenu mFloatingActionsMenuAdd;
    private FloatingActionButton mFloatingActionButtonUploadScore;
    private FloatingActionButton mFloatingActionButtonCreateEvent;
    private FloatingActionButton mFloatingActionButtonChampionship;
    private View mViewBackground;
    private ImageView mIvFilter;

    /**
     * Last address text shown in the header, passed to NearbyFilterActivity as "location_address".
     * It comes from the AMap address, the AMap formatted regeocode address, the Google locality or
     * a filter suggestion's abbreviation.
     */
    private String mLocationAddress;
    private TextView mTvCity = null;
    private TextView mTvLocationDetails = null;
    private RelativeLayout mRlSearchEdit;

    private final BaseHandler<TabHomeFragment> mHandler = new BaseHandler<>(this);
    private String mUserId = null;
    private String mAuthToken = null;

    /**
     * Latitude and longitude last applied; they stay 0.0 until a fix or a filter result arrives,
     * and the offline branch of getLocation leaves them unchanged.
     */
    private double mLt = 0.0;
    private double mLg = 0.0;
    /**
     * Set in initData by comparing the stored country code with Locale.CHINA's country code
     * ("CN"); it selects the provider in both getLocation and searchCurrentLocDetails.
     */
    private boolean isInCN = false; //是否是中国

    private GoogleMapUtils googleMapUtils = null;
    /**
     * Holds the last reverse-geocode task posted to mHandler so onStop can remove it if it has not
     * yet run.
     */
    private Runnable searchRunnable = null;

    /**
     * Created by getLocation on the China path, or lazily by the search runnable; released in
     * onDestroy.
     */
    private LocationUtils locationUtils = null;


    public TabHomeFragment() {
    }

    @Override
    public void setContent() {
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_we_play, null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops a still-queued reverse-geocode lookup so it does not start after the fragment has
        // stopped.
        if (null != searchRunnable)
            mHandler.removeCallbacks(searchRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each helper exists only if its provider was used, hence the null checks.
        if (null != locationUtils)
            locationUtils.recycleRes();

        if (null != googleMapUtils)
            googleMapUtils.recycleRes();
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        LinearLayout mLLCity = (LinearLayout) mView.findViewById(R.id.ll_city_location);
        mLLCity.setVisibility(View.VISIBLE);
        mTvCity = (TextView) mView.findViewById(R.id.tv_city);

        mRlSearchEdit = (RelativeLayout) mView.findViewById(R.id.rl_search_edit);
        mRlSearchEdit.setVisibility(View.VISIBLE);
        mTvLocationDetails = (TextView) mView.findViewById(R.id.tv_location_details);
        mIvFilter = (ImageView) mView.findViewById(R.id.iv_right);
        mIvFilter.setImageResource(R.mipmap.icon_current_location);
        mIvFilter.setVisibility(View.VISIBLE);
        // findOrInstantiate below reads mFragmentManager, so it must be assigned before the
        // children are looked up.
        mFragmentManager = getFragmentManager();
        mTvNearByPlayer = (TextView) mView.findViewById(R.id.tv_nearby_play);
        // A disabled tab text marks the selected tab; the player tab starts selected, matching the
        // switchFragment call below.
        mTvNearByPlayer.setEnabled(false);
        mTvNearByPlayer.setClickable(true);
        mTvNearByActivity = (TextView) mView.findViewById(R.id.tv_nearby_activity);
        mTvChampionship = (TextView) mView.findViewById(R.id.tv_nearby_tournaments);

        // Each tag is the child's canonical class name, so children the manager restored are
        // reused rather than created again.
        mNearByPlayerFragment = findOrInstantiate(NearByPlayerFragment.class.getCanonicalName());
        mNearByActivityFragment = findOrInstantiate(NearByEventFragment.class.getCanonicalName());
        mChampionshipFragment = findOrInstantiate(SingleTournamentsFragment.class.getCanonicalName());


        // initFragment adds only missing children. switchFragment then hides all three and shows
        // the player fragment, since mCurrentFragment is still null and differs from it.
        initFragment();
        switchFragment(mChampionshipFragment, mNearByPlayerFragment);

        mViewBackground = mView.findViewById(R.id.lay_menu_bg);
        mFloatingActionsMenuAdd = (FloatingActionsMenu) mView.findViewById(R.id.multiple_actions);
        mFloatingActionButtonUploadScore = (FloatingActionButton) mView.findViewById(R.id.fb_upload_score);
        mFloatingActionButtonCreateEvent = (FloatingActionButton) mView.findViewById(R.id.fb_create_event);
        mFloatingActionButtonChampionship = (FloatingActionButton) mView.findViewById(R.id.fb_single_tournament);
        // The same size value is applied to the menu's add button and to all three action buttons.
        int mFloatingButtonSize = 1;
        mFloatingActionsMenuAdd.getAddButton().setSize(mFloatingButtonSize);
        mFloatingActionButtonUploadScore.setSize(mFloatingButtonSize);
        mFloatingActionButtonCreateEvent.setSize(mFloatingButtonSize);
        mFloatingActionButtonChampionship.setSize(mFloatingButtonSize);

    }

    @Override
    public void initData() {
        mUserId = PreferencesUtils.getString(getActivity(), "user_id");
        mAuthToken = PreferencesUtils.getString(getActivity(), "auth_token");
        isInCN = Locale.CHINA.getCountry().equals(PreferencesUtils.getString(getActivity(), "current_country_code"));
        // Starts the first location request once isInCN is known, because getLocation picks the
        // provider from it.
        getLocation();
    }

    @Override
    public void initEvent() {
        mIvFilter.setOnClickListener(this);
        mTvNearByPlayer.setOnClickListener(this);
        mTvNearByActivity.setOnClickListener(this);
        mTvChampionship.setOnClickListener(this);
        mRlSearchEdit.setOnClickListener(this);
        mViewBackground.setOnClickListener(this);

        // Hands the activity's WindowManager to the floating menu.
        mFloatingActionsMenuAdd.setWindowManager(getActivity().getWindowManager());
        mFloatingActionButtonUploadScore.setOnClickListener(this);
        mFloatingActionButtonCreateEvent.setOnClickListener(this);
        mFloatingActionButtonChampionship.setOnClickListener(this);
    }

    /**
     * Looks up a child by tag, or builds one with Fragment.instantiate; this works because the tag
     * passed in is also the class name.
     */
    private Fragment findOrInstantiate(String tag) {
        Fragment _fragment = mFragmentManager.findFragmentByTag(tag);
        return null != _fragment ? _fragment : instantiate(getActivity(), tag);
    }

    /**
     * One transaction adds every absent child to the same ll_we_play container with its tag and a
     * back stack entry. Present children are skipped so a restored manager does not get
     * duplicates.
     */
    private void initFragment() {
        FragmentTransaction _fragmentTransaction = mFragmentManager.beginTransaction();
        if (null == mFragmentManager.findFragmentByTag(NearByPlayerFragment.class.getCanonicalName())) {
            _fragmentTransaction.add(R.id.ll_we_play, mNearByPlayerFragment, NearByPlayerFragment.class.getCanonicalName());
            _fragmentTransaction.addToBackStack(NearByPlayerFragment.class.getCanonicalName());
        }
        if (null == mFragmentManager.findFragmentByTag(NearByEventFragment.class.getCanonicalName())) {
            _fragmentTransaction.add(R.id.ll_we_play, mNearByActivityFragment, NearByEventFragment.class.getCanonicalName());
            _fragmentTransaction.addToBackStack(NearByEventFragment.class.getCanonicalName());
        }
        if (null == mFragmentManager.findFragmentByTag(SingleTournamentsFragment.class.getCanonicalName())) {
            _fragmentTransaction.add(R.id.ll_we_play, mChampionshipFragment, SingleTournamentsFragment.class.getCanonicalName());
            _fragmentTransaction.addToBackStack(SingleTournamentsFragment.class.getCanonicalName());
        }
        _fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Each tab case switches the child and then enables the other two tab texts while
        // disabling the selected one.
        switch (v.getId()) {
            case R.id.tv_nearby_play:
                switchFragment(mCurrentFragment, mNearByPlayerFragment);
                mTvNearByPlayer.setClickable(true);
                mTvNearByPlayer.setEnabled(false);
                mTvNearByActivity.setEnabled(true);
                mTvChampionship.setEnabled(true);
                break;
            case R.id.tv_nearby_activity:
                switchFragment(mCurrentFragment, mNearByActivityFragment);
                mTvNearByPlayer.setEnabled(true);
                mTvNearByActivity.setEnabled(false);
                mTvChampionship.setEnabled(true);
                break;
            case R.id.tv_nearby_tournaments:
                switchFragment(mCurrentFragment, mChampionshipFragment);
                mTvNearByPlayer.setEnabled(true);
                mTvNearByActivity.setEnabled(true);
                mTvChampionship.setEnabled(false);
                break;
            // Each floating button toggles the menu closed and opens its create or upload screen.
            case R.id.fb_single_tournament:
                mFloatingActionsMenuAdd.toggle();    //设置按钮旋转
                ActivityUtil.next(getActivity(), CreateSingleTournamentsActivity.class);
                break;
            case R.id.fb_create_event:
                ActivityUtil.next(getActivity(), CreateGroupEventActivity.class);
                mFloatingActionsMenuAdd.toggle();    //设置按钮旋转
                break;
            case R.id.fb_upload_score:
                mFloatingActionsMenuAdd.toggle();    //设置按钮旋转
                ActivityUtil.next(getActivity(), QuickUploadScoreActivity.class);
                break;
            // The current-location icon reruns the whole location request, including the provider
            // choice.
            case R.id.iv_right:
                getLocation();
                break;
            // Request code 0 here matches the only case handled in handleActivityResultOk.
            case R.id.rl_search_edit:
                Bundle _bundle = new Bundle();
                _bundle.putString("location_address", mLocationAddress);
                ActivityUtil.next(getActivity(), NearbyFilterActivity.class, _bundle, 0);
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SIGNAL_LOCATION_CALLBACK:
                // The progress dialog shown by getLocation is closed here for every AMap callback.
                dismissProgressDialog();
                handleLocationCallback(msg.obj, msg.arg1);

                break;
            case SIGNAL_LOCATION_SEARCH_BY_LATLNG_CALLBACK:
                handleLocationSearchByLatLng(msg.obj, msg.arg1);
                break;
            case SIGNAL_USER_LOCATION_UP:
                // obj is cast to String and, on a failed status in arg1, shown as a toast.
                handleLocationUpMessage((String) msg.obj, msg.arg1);
                break;
            case SIGNAL_GOOGLE_LOCATION:
                handleGoogleLocation(msg.obj, msg.arg1);
                break;
            case SIGNAL_UPDATE_UI:
                handleUpdateUI(msg.obj);
                break;
            case SIGNAL_SHOW_LOCATION_DETAILS:
                // Address from geocodeInBackground after a Google fix: the city shows the locality
                // and the details show the first address line; mLocationAddress is not changed
                // here.
                Address _address = (Address) msg.obj;
                mTvCity.setText(_address.getLocality());
                mTvLocationDetails.setText(_address.getAddressLine(0));
                break;
        }
    }

    /*
    * 获取位置信息
    * */
    private void getLocation() {
        // Online, it shows a progress dialog and creates a fresh location helper on each call.
        // Offline, it pushes fixed coordinates to the three children with -1 Elo bounds, leaving
        // the header, mLt and mLg untouched and showing no dialog.
        if (this.isNetworkAvailable()) {
            showProgressDialog();
            if (isInCN) {
                //中国地区使用高德地图
                locationUtils = new LocationUtils(getContext());
                locationUtils.location(new MapLocationDefaultListener(SIGNAL_LOCATION_CALLBACK, mHandler), true);
            } else {
                //使用谷歌地图获取定位
                googleMapUtils = new GoogleMapUtils(getContext());
                googleMapUtils.location(new DefaultLocationListener(SIGNAL_GOOGLE_LOCATION, mHandler));
            }
        } else {
            ((NearByPlayerFragment) mNearByPlayerFragment).setLatLonPoint(30.537096, 104.066156, -1, -1);
            ((NearByEventFragment) mNearByActivityFragment).setLatLonPoint(30.537096, 104.066156);
            ((SingleTournamentsFragment) mChampionshipFragment).setLatLonPoint(30.537096, 104.066156);
        }
    }

    /*
    * 切换fragment
    * */
    private void switchFragment(Fragment fromFragment, Fragment toFragment) {
        // All three children are hidden first, so the visible child depends only on toFragment;
        // when it differs from mCurrentFragment it is shown and becomes current.
        FragmentTransaction _fragmentTransaction = mFragmentManager.beginTransaction();
        _fragmentTransaction.hide(mNearByPlayerFragment);
        _fragmentTransaction.hide(mNearByActivityFragment);
        _fragmentTransaction.hide(mChampionshipFragment);
        if (mCurrentFragment != toFragment) {
            mCurrentFragment = toFragment;
            _fragmentTransaction.show(toFragment);
            _fragmentTransaction.hide(fromFragment);
        }
        _fragmentTransaction.commit();
    }


    private void handleLocationCallback(Object obj, int arg1) {
        // Only a location change is handled. Any other value leaves the views, coordinates and the
        // running location request unchanged.
        switch (arg1) {
            case MapLocationDefaultListener.CallbackType.TYPE_ONLOCATIONCHANGED_AMAPLOCATION:
                dismissProgressDialog();
                onLocationChanged((AMapLocation) obj);
                break;
        }
    }

    private void onLocationChanged(AMapLocation aMapLocation) {
        // Fills the header from the AMap fix and saves its city code under "currentCityCode".
        mTvCity.setText(aMapLocation.getCity());
        mLocationAddress = aMapLocation.getAddress();
        mTvLocationDetails.setText(aMapLocation.getAddress());
        PreferencesUtils.putString(getContext(), "currentCityCode", aMapLocation.getCityCode());
        // Stops AMap updates after the first handled change, so each getLocation call yields one
        // fix.
        locationUtils.stopLocation();
        mLt = aMapLocation.getLatitude();
        mLg = aMapLocation.getLongitude();
        // The fix is uploaded and passed to each child; the player fragment gets -1 for both Elo
        // bounds, the same value handleActivityResultOk uses when the filter returns none.
        uploadUserPosition(mLt, mLg);
        ((NearByPlayerFragment) mNearByPlayerFragment).setLatLonPoint(mLt, mLg, -1, -1);
        ((NearByEventFragment) mNearByActivityFragment).setLatLonPoint(mLt, mLg);
        ((SingleTournamentsFragment) mChampionshipFragment).setLatLonPoint(mLt, mLg);

    }

    /**
     * Called with the result of a started activity; only request code 0 from the search bar is
     * handled. Example: a suggestion at 31.2, 121.5 with minElo 1200 and no maxElo gives the
     * player fragment (31.2, 121.5, 1200, -1), while the other two children get only the
     * coordinates.
     */
    public void handleActivityResultOk(int requestCode, Intent data) {
        switch (requestCode) {
            case 0:
                KeywordSuggestion _suggestion = (KeywordSuggestion) (data
                        .getSerializableExtra(KeywordSuggestion.class
                                .getName()));
                // Missing extras default to -1, so no Elo bound arrives as -1.
                int _minElo = data.getIntExtra("minElo", -1);
                int _maxElo = data.getIntExtra("maxElo", -1);
                mLocationAddress = _suggestion.getmAbbreviation();
                mTvLocationDetails.setText(_suggestion.getmAbbreviation());
                LatLonPoint _latLonPoint = new LatLonPoint(_suggestion.getLatitude(), _suggestion.getLongitude());
                mLt = _latLonPoint.getLatitude();
                mLg = _latLonPoint.getLongitude();
                // The lookup is only posted to mHandler, so the header city is refreshed after
                // this method has already updated the three children.
                searchCurrentLocDetails(_latLonPoint);
                ((NearByPlayerFragment) mNearByPlayerFragment).setLatLonPoint(mLt, mLg, _minElo, _maxElo);
                ((NearByEventFragment) mNearByActivityFragment).setLatLonPoint(mLt, mLg);
                ((SingleTournamentsFragment) mChampionshipFragment).setLatLonPoint(mLt, mLg);

                break;
        }
    }

    /*
    * 搜索当前城市细节
    * */
    private void searchCurrentLocDetails(LatLonPoint latLonPoint) {
        // Posted instead of run directly, and kept in searchRunnable so onStop can cancel it. The
        // Google branch reads mLt and mLg at run time rather than the latLonPoint argument; both
        // are set from the same suggestion just before.
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                if (isInCN) {
                    // locationUtils is still null when getLocation took the Google or offline
                    // path.
                    if (null == locationUtils)
                        locationUtils = new LocationUtils(getContext());
                    locationUtils.locationSearch(getContext(), latLonPoint, new GeocodeSearchDefaultListener(SIGNAL_LOCATION_SEARCH_BY_LATLNG_CALLBACK, mHandler));
                } else {
                    //使用google地图
                    // With no address found no message is sent and the city text stays as it was.
                    geocodeInBackground(mLt, mLg, SIGNAL_UPDATE_UI);
                }
            }
        };
        mHandler.post(searchRunnable);
    }

    private void handleLocationSearchByLatLng(Object obj, int arg1) {
        // Only a finished regeocode search is handled. The city falls back to the province when
        // empty: a city of "" with province "P" shows "P".
        switch (arg1) {
            case GeocodeSearchDefaultListener.MethodType.TYPE_ONREGEOCODESEARCHED:
                RegeocodeResult _reGeocodeResult = (RegeocodeResult) obj;
                RegeocodeAddress _address = _reGeocodeResult
                        .getRegeocodeAddress();

                String s = TextUtils.isEmpty(_address.getCity()) ? _address.getProvince() : _address.getCity();
                mLocationAddress = _address.getFormatAddress();
                mTvCity.setText(s);
                mTvLocationDetails.setText(_address.getFormatAddress());
                break;
        }
    }

    private void uploadUserPosition(double lt, double lg) {
        // Sends lt, lg and user_id as JSON with the stored token; the reply arrives as
        // SIGNAL_USER_LOCATION_UP. A missing user id is put into the map as null.
        HashMap<String, Object> _params = new HashMap<>();
        _params.put("lt", lt);
        _params.put("lg", lg);
        _params.put("user_id", mUserId);
        OkHttpUtil.postJsonWithToken(mAuthToken, "https://service.example/api/v1/location/user/position", HttpUtils.hashMapToJson(_params)
                , new CallbackDefault(SIGNAL_USER_LOCATION_UP, mHandler));
    }

    private void handleLocationUpMessage(String obj, int arg1) {
        // Success is silent; only a failed upload shows its message.
        if (!HttpUtils.isSuccued(arg1)) {
            ToastRemind.toast(getActivity(), obj);
        }
    }

    private void handleUpdateUI(Object obj) {
        // The instanceof check ignores any other object sent with this what code.
        if (obj instanceof Address) {
            Address _address = (Address) obj;
            // On this path the header's address text and the city both become the locality.
            mLocationAddress = _address.getLocality();
            mTvCity.setText(_address.getLocality());
        }
    }


    /**
     * dismissProgressDialog runs for every arg1, including values other than a location change.
     */
    private void handleGoogleLocation(Object obj, int arg1) {
        dismissProgressDialog();
        switch (arg1) {
            case DefaultLocationListener.LocationStatus.TYPE_ONLOCATIONCHANGED:
                // Stops Google updates so one fix is used. The fix is uploaded and pushed to the
                // children, then reverse geocoded in the background to fill the header.
                googleMapUtils.stopLocation();
                Location _location = (Location) obj;
                mLt = _location.getLatitude();
                mLg = _location.getLongitude();
                uploadUserPosition(mLt, mLg);
                ((NearByPlayerFragment) mNearByPlayerFragment).setLatLonPoint(mLt, mLg, -1, -1);
                ((NearByEventFragment) mNearByActivityFragment).setLatLonPoint(mLt, mLg);
                ((SingleTournamentsFragment) mChampionshipFragment).setLatLonPoint(mLt, mLg);

                geocodeInBackground(mLt, mLg, SIGNAL_SHOW_LOCATION_DETAILS);
                break;
        }
    }

    /**
     * Geocoder blocks on the network, so the lookup runs on a worker thread. The first address is
     * sent to mHandler as the obj of a message with the given what; getFromLocation may return
     * null or an empty list, and then, as on an IOException, nothing is sent.
     */
    private void geocodeInBackground(final double lt, final double lg, final int what) {
        // The Geocoder is built on the calling thread, so getContext is read there and not on the
        // worker thread.
        final Geocoder geocoder = new Geocoder(getContext());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Asks for at most one address, the only one used.
                    List<Address> _addressList = geocoder.getFromLocation(lt, lg, 1);
                    if (null != _addressList && _addressList.size() > 0) {
                        Message _message = mHandler.obtainMessage();
                        _message.what = what;
                        _message.obj = _addressList.get(0);
                        // mHandler queues the message to its own thread, so the Address reaches
                        // handleMessage off the worker thread.
                        mHandler.sendMessage(_message);
                    }
                } catch (IOException e) {
                    // A failed lookup is only printed; the header keeps its previous text.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
