/*
 * Shows a Google map on which the user either takes their current position or views a position
 * passed in by the caller, and hands a LocationMessage back through the callback held by
 * WeplayContext. Control moves in stages through mHandler: a connected GoogleApiClient triggers
 * the map request, and the ready map either starts device location or renders the passed position
 * at once. A location fix centres the camera, stops updates and starts a reverse geocode on a
 * worker thread, whose copied Address comes back as a marker to render or as an address hint to
 * show. Both of those handlers replace mLocationMsg, which the OK button returns to the caller,
 * while onDestroy reports failure if the callback was never consumed.
 */
package com.brateren.pongladder.activity;

import android.Manifest;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.app.WeplayContext;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.DefaultConnectionCallbacks;
import com.brateren.pongladder.listener.DefaultLocationListener;
import com.brateren.pongladder.selectablemapfragment.library.MSupportMapFragment;
import com.brateren.pongladder.selectablemapfragment.library.TouchableMapWrapper;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.GoogleMapUtils;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import io.rong.message.LocationMessage;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 从google map获取当前位置信息的地图页面
 */
public class GoogleMapLocationActivity
        extends BaseActivity
        implements OnMapReadyCallback, GoogleMap.OnCameraChangeListener,
        View.OnClickListener, GoogleMap.InfoWindowAdapter,
        GoogleMap.OnMarkerClickListener,
        TouchableMapWrapper.OnMapTouchListener {

    /**
     * Signal codes carried in Message.what; the first is handed to the location listener and the
     * last to the API client callbacks, each together with mHandler, while the render and tips
     * codes are posted by this class itself.
     */
    private final static int SIGNAL_LOCATION_CALLBACK = 0;
    private final static int SIGNAL_RENDER_POI = 1;
    private final static int SIGNAL_SHWO_TIPS = 2;
    private final static int SIGNAL_GOOGLEAPICLIENT_CONNECTED = 3;

    private ImageView mIvBack = null;
    private TextView mTvOk = null;
    /**
     * Null until onMapReady assigns it, so every other map call depends on the connect, then
     * getMapAsync, then onMapReady order.
     */
    private GoogleMap googleMap = null;
    /**
     * 当前定位的位置信息实体
     */
    private LocationMessage mLocationMsg = null;
    /**
     * Bound to this activity; listener callbacks and the search thread all funnel their results
     * through it, and handleMessage switches on the signal codes.
     */
    private final BaseHandler<GoogleMapLocationActivity> mHandler = new BaseHandler<GoogleMapLocationActivity>(this);
    /**
     * 位置信息标签
     */
    private TextView mTvLocTitle = null;
    /**
     * 位置图标
     */
    private ImageView mIvLocation = null;

    /**
     * Created in initData; it starts location in initMap, is stopped after the first non-null fix
     * and is released in onDestroy.
     */
    private GoogleMapUtils googleMapUtils = null;
    /**
     * 执行POI搜索任务
     */
    private PoiSearchRunnable mPoiSearchRunnable = null;
    /**
     * Taken from the layout; getMapAsync is only called on it once the API client has connected,
     * and it also delivers the drag touches.
     */
    private MSupportMapFragment mapFragment = null;
    /**
     * Places client whose successful connection is what leads to the map being loaded; onDestroy
     * disconnects it and drops the reference.
     */
    private GoogleApiClient mGoogleApiClient = null;

    /**
     * True from a touch move until the following touch up.
     */
    private boolean isMapDraging = false;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_googlemap_location);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        this.mIvBack = (ImageView) this.findViewById(R.id.iv_back);
        this.mIvBack.setVisibility(View.VISIBLE);
        this.mTvOk = (TextView) this.findViewById(R.id.tv_right_title);
        this.mTvOk.setText(R.string.rc_dialog_ok);

        // The hint label is made visible by handleShowTips and hidden on a drag; the icon is
        // hidden when a passed-in position is displayed.
        this.mTvLocTitle = (TextView) this.findViewById(android.R.id.title);
        this.mIvLocation = (ImageView) this.findViewById(android.R.id.icon);

        // Cast to the library subclass so that setOnMapTouchListener is available in initMap.
        this.mapFragment = (MSupportMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.map_fragment);
    }

    @Override
    public void initData() {
        this.googleMapUtils = new GoogleMapUtils(this.getActivity());
        // Only the Places geo data API is added; nothing on the map happens until the connection
        // callback posts SIGNAL_GOOGLEAPICLIENT_CONNECTED.
        this.mGoogleApiClient = new GoogleApiClient.Builder(this.getApplicationContext())
                .addApi(Places.GEO_DATA_API)
                .addConnectionCallbacks(new DefaultConnectionCallbacks(SIGNAL_GOOGLEAPICLIENT_CONNECTED, this.mHandler))
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {

                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        // Shows the Play services error dialog for the failure code with request
                        // code 0; cancelling it only shows a toast, and the map is then never
                        // requested.
                        GoogleApiAvailability.getInstance().getErrorDialog(GoogleMapLocationActivity.this.getActivity(), connectionResult.getErrorCode(), 0, new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                ToastRemind.toast(GoogleMapLocationActivity.this.getActivity(), R.string.google_play_server_disable);
                            }
                        }).show();
                    }
                })
                .build();
        // connect() returns at once; the outcome arrives later through the callbacks registered
        // above.
        this.mGoogleApiClient.connect();
    }

    @Override
    public void initEvent() {
        this.mIvBack.setOnClickListener(this);
        this.mTvOk.setOnClickListener(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        // setUPMap must run first because it reads the position extra into mLocationMsg, which
        // initMap then branches on.
        this.setUPMap();
        this.initMap();
    }

    private void setUPMap() {
        // check for existance of location position
        Intent _intent = this.getIntent();
        // With a position extra the screen only displays that point; without one the current
        // location is fetched and can be sent.
        if (_intent != null && _intent.hasExtra("position")) {
            this.mLocationMsg = _intent.getParcelableExtra("position");
        }

        // use the normal map type
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // enable my location button
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);

        // disable compass
        this.googleMap.getUiSettings().setCompassEnabled(false);

        // Either fine or coarse permission is enough; with neither, the my-location layer, info
        // window adapter, marker and camera listeners stay unset and the OK button keeps its
        // layout visibility.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            this.googleMap.setMyLocationEnabled(true);

            // set customize info window adapter
            this.googleMap.setInfoWindowAdapter(this);

            // set marker click listener
            this.googleMap.setOnMarkerClickListener(this);

            this.googleMap.setOnCameraChangeListener(this);

            if (this.mLocationMsg == null) {
                // set visible of location confirm button.
                this.mTvOk.setVisibility(View.VISIBLE);   // 正在获取当前位置，可发送此条信息
            }
        }
    }

    private void initMap() {
        // In pick mode the touch listener is wired so a drag can cancel a pending search; location
        // only starts when isNetworkAvailable is true, otherwise the map waits without a fix.
        if (this.mLocationMsg == null) {

            this.googleMap.setOnCameraChangeListener(this);

            this.mapFragment.setOnMapTouchListener(this);

            if(this.isNetworkAvailable()){
                // begin location
                this.googleMapUtils.location(new DefaultLocationListener(SIGNAL_LOCATION_CALLBACK, this.mHandler));
            }

        } else {
            if(this.isNetworkAvailable()){
                // Zoom 15.5 matches the zoom used for a live fix in onLocationChanged.
                CameraUpdate _update = CameraUpdateFactory.newLatLngZoom(new LatLng(this.mLocationMsg.getLat(), this.mLocationMsg.getLng()), 15.5f);
                this.googleMap.moveCamera(_update);

                this.mIvLocation.setVisibility(View.GONE);

                // The passed position is wrapped as an Address with its poi text as locality,
                // first address line and feature name, so it follows the same render path as a
                // geocoded result; the marker title is then the poi text, or the coordinates when
                // the poi is empty.
                Address _address = new Address(Locale.getDefault());
                _address.setLatitude(this.mLocationMsg.getLat());
                _address.setLongitude(this.mLocationMsg.getLng());
                _address.setLocality(this.mLocationMsg.getPoi());
                _address.setAddressLine(0, this.mLocationMsg.getPoi());
                _address.setFeatureName(this.mLocationMsg.getPoi());

                // Posted rather than rendered directly, so it reaches handleRenderPoi through the
                // same handler path as the geocoder results.
                Message _message = this.mHandler.obtainMessage();
                _message.what = SIGNAL_RENDER_POI;
                _message.obj = _address;

                this.mHandler.sendMessage(_message);
            }
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        Log.d("BaseActivity", "onCameraChange");

        if (!this.isMapDraging) {
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // For location callbacks arg1 carries the listener status; obj holds a Location or an
        // Address depending on the code.
        switch (msg.what) {
            case SIGNAL_LOCATION_CALLBACK:
                this.handleLocationCallback(msg.obj, msg.arg1);
                break;
            case SIGNAL_RENDER_POI:
                this.handleRenderPoi(msg.obj);
                break;
            case SIGNAL_SHWO_TIPS:
                this.handleShowTips(msg.obj);
                break;
            case SIGNAL_GOOGLEAPICLIENT_CONNECTED:
                // the map is fetched once the api client is connected
                this.mapFragment.getMapAsync(this);
                break;
            default:
                break;
        }
    }

    private void handleLocationCallback(Object obj, int type) {
        switch (type) {
            // Only a location change moves the map. Any other type is ignored.
            case DefaultLocationListener.LocationStatus.TYPE_ONLOCATIONCHANGED:
                // obj is cast to Location without a type check; onLocationChanged itself copes
                // with a null value.
                this.onLocationChanged((Location) obj);
                break;
            default:
                break;
        }
    }

    private void onLocationChanged(Location location) {

        Log.d("BaseActivity", "onLocationChanged");

        // A null fix is ignored and location updates keep running until a non-null one arrives.
        if (location != null) {

            LatLng _latlng = new LatLng(location.getLatitude(), location.getLongitude());
            CameraUpdate _update = CameraUpdateFactory.newLatLngZoom(_latlng, 15.5f);
            // The camera is centred on the fix before updates are stopped and the address search
            // for the same point begins.
            this.googleMap.moveCamera(_update);

            // stop further location updates
            this.googleMapUtils.stopLocation();

            this.poiBoundSearch(_latlng);
        }
    }

    // 搜索POI事件
    private void poiBoundSearch(LatLng latlng) {

        Log.d("BaseActivity", "poiBoundSearch");

        // This replaces the reference to any earlier runnable, whose result is then dropped.
        // The geocoder lookup runs on a worker thread and reports back through the handler.
        this.mPoiSearchRunnable = new PoiSearchRunnable(latlng);
        new Thread(this.mPoiSearchRunnable).start();
    }

    private class PoiSearchRunnable implements Runnable {

        /**
         * The point to reverse geocode, fixed when the runnable is built.
         */
        private LatLng _latlng = null;

        public PoiSearchRunnable(LatLng latlng) {
            this._latlng = latlng;
        }

        @Override
        public void run() {

            // Runs on the worker thread started by poiBoundSearch, so the blocking Geocoder call
            // stays off the handler's thread.
            Geocoder _geocoder = new Geocoder(GoogleMapLocationActivity.this.getActivity(), Locale.getDefault());
            List<Address> _addressList = null;
            try {
                // Asks for at most one result; an IOException leaves the list null, which, like an
                // empty list, means nothing is sent.
                _addressList = _geocoder.getFromLocation(this._latlng.latitude, this._latlng.longitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The identity check drops the result when a drag or a newer search has cleared or
            // replaced mPoiSearchRunnable since this one started.
            if (_addressList != null && !_addressList.isEmpty() && GoogleMapLocationActivity.this.mPoiSearchRunnable == this) {

                Address _address = _addressList.get(0);

                Message _message = GoogleMapLocationActivity.this.mHandler.obtainMessage();
                // The signal follows the position extra: with one the result becomes a marker,
                // without one it becomes the address hint; for example a fix with no extra sends
                // SIGNAL_SHWO_TIPS and the hint shows the first address line.
                if (GoogleMapLocationActivity.this.getIntent().hasExtra("position")) {
                    _message.what = SIGNAL_RENDER_POI;
                } else {
                    _message.what = SIGNAL_SHWO_TIPS;
                }
                // Only locale, coordinates, locality, feature name and the first address line are
                // copied into the fresh Address sent with the message.
                Address _tempAddress = new Address(_address.getLocale());
                _tempAddress.setLatitude(_address.getLatitude());
                _tempAddress.setLongitude(_address.getLongitude());
                _tempAddress.setLocality(_address.getLocality());
                _tempAddress.setFeatureName(_address.getFeatureName());
                _tempAddress.setAddressLine(0, _address.getAddressLine(0));

                _message.obj = _tempAddress;

                GoogleMapLocationActivity.this.mHandler.sendMessage(_message);

                GoogleMapLocationActivity.this.mHandler.removeCallbacks(this);
                // Clearing the field marks the search as finished, so a later drag has nothing to
                // cancel.
                GoogleMapLocationActivity.this.mPoiSearchRunnable = null;
            }
        }
    }

    // 地图上渲染POI的事件
    private void handleRenderPoi(Object obj) {

        Address _address = null;
        // Anything other than an Address in obj is ignored and the map is left unchanged.
        if (obj instanceof Address) {
            _address = (Address) obj;
        }

        if (_address != null) {

            MarkerOptions _markerOptions = new MarkerOptions();
            // The test is on locality but the text shown is the feature name; for example an empty
            // locality at 31.2, 121.5 gives the latitude/longitude label built from those two
            // numbers.
            _markerOptions.title(TextUtils.isEmpty(_address.getLocality())
                    ? "纬度:" + _address.getLatitude() + ",经度:" + _address.getLongitude()
                    : _address.getFeatureName())
                    .visible(true)
                    .position(new LatLng(_address.getLatitude(), _address.getLongitude()));

            // Because the map is cleared before each add, at most one marker is on the map at a
            // time.
            this.googleMap.clear(); // 清空地图
            this.googleMap.addMarker(_markerOptions);   // 添加新的标签

            // load google map static image
            Uri _uri = this.getGoogleMapStaticMapUri(_address);

            // The poi sent back here is the locality, whereas handleShowTips uses the first
            // address line.
            this.mLocationMsg = LocationMessage.obtain(_address.getLatitude(), _address.getLongitude(), _address.getLocality(), _uri);
        }
    }

    private void handleShowTips(Object obj) {

        Address _address = null;
        if (obj instanceof Address) {
            _address = (Address) obj;
        }

        if (_address != null) {
            // Shows the first address line of the geocoded result; a drag hides the label again.
            this.mTvLocTitle.setText(_address.getAddressLine(0));
            this.mTvLocTitle.setVisibility(View.VISIBLE);

            Uri _uri = this.getGoogleMapStaticMapUri(_address);

            // The message is replaced on every result, so OK always sends the most recent one.
            this.mLocationMsg = LocationMessage.obtain(_address.getLatitude(), _address.getLongitude(), _address.getAddressLine(0), _uri);
        }
    }

    private Uri getGoogleMapStaticMapUri(Address address) {

        // Builds the static map query, with center as latitude and longitude joined by a comma
        // (for example 31.2,121.5), zoom 15 and a 240 by 240 image; HttpUtils.spLiteUrl combines
        // it with the base URL and the staticmap path.
        HashMap<String, String> _params = new HashMap<String, String>();
        _params.put("key", "YOUR_GOOGLE_MAPS_API_KEY");
        _params.put("center", address.getLatitude() + "," + address.getLongitude());
        _params.put("zoom", "15");
        _params.put("size", "240x240");

        return Uri.parse(HttpUtils.spLiteUrl("https://maps.googleapis.com/maps/api/", "staticmap", _params));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ActivityUtil.goBack(this);
                break;
            case R.id.tv_right_title:
                // return current location info to the caller
                this.complete();
                break;
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {

        // The view is inflated without a parent because the map takes it as the whole info window;
        // since it is never null, getInfoContents is not consulted.
        LayoutInflater _inflater = (LayoutInflater) this.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        // The root of the marker layout must be a TextView for this cast to hold.
        TextView _tvTitle = (TextView) _inflater.inflate(R.layout.layout_amap_marker, null);
        _tvTitle.setText(marker.getTitle());
        return _tvTitle;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The window is opened explicitly, and returning false still lets the map run its default
        // click handling, which also moves the camera to the marker.
        marker.showInfoWindow();

        return false;   // keep the default marker click behaviour
    }

    @Override
    public void onMapTouch(MotionEvent motionEvent) {
        // once the map is dragged, the pending POI search is cancelled

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
                this.isMapDraging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag cancels a search whose result has not arrived yet and hides the address hint.
                // ACTION_UP clears the flag again.
                this.isMapDraging = true;
                // map is touched, so the poi hint is dismissed
                if (this.mPoiSearchRunnable != null) {
                    this.mHandler.removeCallbacks(this.mPoiSearchRunnable);
                    this.mPoiSearchRunnable = null;
                }
                this.mTvLocTitle.setVisibility(View.GONE);
            default:    // do nothing
                break;
        }
    }

    // 将获取当前的位置信息返回给调用方
    private void complete() {

        // Success is reported only once a location message exists; the callback is then consumed
        // and the screen closes.
        if (this.mLocationMsg != null) {

            // notify upper use location info
            WeplayContext.getInstance().getLastLocationCallback().onSuccess(this.mLocationMsg);
            // Clearing the callback here keeps onDestroy from sending a failure after this
            // success.
            WeplayContext.getInstance().setLastLocationCallback(null);  // ensure callback once(one-shot)

            ActivityUtil.goBack(this);
        } else {
            // Without a message the caller is told of failure but the screen stays open and the
            // callback is kept, so onDestroy will also report failure to it.
            WeplayContext.getInstance().getLastLocationCallback().onFailure(this.getString(R.string.toast_location_failed));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A callback still set here means complete never succeeded, so leaving by back or any
        // other route reports failure to the caller.
        if (WeplayContext.getInstance().getLastLocationCallback() != null) {
            WeplayContext.getInstance().getLastLocationCallback().onFailure(this.getString(R.string.toast_failed));
        }

        // disable location layer
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // the map may never have become ready
            if (this.googleMap != null) {
                this.googleMap.setMyLocationEnabled(false);
                this.googleMap.clear(); // 清空地图
            }

            // disconnect google places service
            this.mGoogleApiClient.disconnect();
            // This disconnect, the helper release and the callback reset below all sit inside the
            // location permission check above.
            this.mGoogleApiClient = null;

            // recycle location resources
            if (this.googleMapUtils != null) {
                this.googleMapUtils.recycleRes();
                this.googleMapUtils = null;
            }
            // ensure callback once(one-shot)
            WeplayContext.getInstance().setLastLocationCallback(null);
        }
    }
}
