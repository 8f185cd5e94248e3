/*
 * Shows a map that either picks the user's current position or shows a position passed in.
 * initData reads the optional extra, then setUpMap configures the map and initMap either starts a
 * location request or draws the given point as a marker. Location results come back on mHandler as
 * SIGNAL_LOCATION_CALLBACK messages. onLocationChanged stops further updates and builds
 * mLocationMsg, including a static map image URI. complete() hands mLocationMsg to the callback
 * kept by WeplayContext, and the MapView must receive every lifecycle call that is forwarded
 * below.
 */
package com.brateren.pongladder.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.brateren.pongladder.R;
import com.brateren.pongladder.app.WeplayContext;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.base.BaseHandler;
import com.brateren.pongladder.listener.DefaultInfoWindowAdapter;
import com.brateren.pongladder.listener.MapLocationDefaultListener;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.HttpUtils;
import com.brateren.pongladder.util.LocationUtils;

import io.rong.message.LocationMessage;

import java.util.HashMap;

/**
 * 从高德地图获取当前位置信息的地图页面. With a "position" extra it shows that location message;
 * without one it locates the user and hands the place back through the stored location callback.
 */
public class AMapLocationActivity extends BaseActivity implements View.OnClickListener, AMap.OnMarkerClickListener {

    /**
     * Message what for location results; arg1 then tells which listener callback produced the
     * message.
     */
    private final static int SIGNAL_LOCATION_CALLBACK = 0;

    private ImageView mIvBack = null;
    private TextView mTvOk = null;
    private MapView mMapView = null;
    private AMap mAMap = null;
    /**
     * 当前定位的位置信息实体
     */
    private LocationMessage mLocationMsg = null;
    /**
     * 位置信息标签
     */
    private TextView mTvLocTitle = null;
    /**
     * 位置图标
     */
    private ImageView mIvLocation = null;
    private LocationUtils mLocationUtils = null;
    /**
     * Built with the activity, so location messages are handled on the looper of the thread that
     * created this screen and reach handleMessage through the owner reference.
     */
    private final BaseHandler<AMapLocationActivity> mHandler = new BaseHandler<>(this);

    @Override
    public void setContent() {
        setContentView(R.layout.activity_amap_location);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mTvOk = (TextView) findViewById(R.id.tv_right_title);
        mTvOk.setText(R.string.rc_dialog_ok);

        mTvLocTitle = (TextView) findViewById(android.R.id.title);
        mIvLocation = (ImageView) findViewById(android.R.id.icon);

        mMapView = (MapView) findViewById(android.R.id.widget_frame);
        // The MapView must get onCreate with the saved state before initData calls getMap; the
        // remaining lifecycle calls are forwarded in onResume, onPause, onSaveInstanceState and
        // onDestroy.
        mMapView.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        Intent _intent = getIntent();
        // A "position" extra switches the page from picking the current location to showing a
        // given one.
        if (_intent != null && _intent.hasExtra("position")) {
            mLocationMsg = _intent.getParcelableExtra("position");
        }
        // mAMap and mLocationUtils must exist before setUpMap and initMap use them, and both of
        // those read mLocationMsg, so the extra is read first.
        mAMap = mMapView.getMap();
        mLocationUtils = new LocationUtils(getActivity());
        setUpMap();
        initMap();
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mTvOk.setOnClickListener(this);
    }

    private void setUpMap() {
        mAMap.getUiSettings().setMyLocationButtonEnabled(true);
        mAMap.setMyLocationEnabled(true);
        mAMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        mAMap.setInfoWindowAdapter(new DefaultInfoWindowAdapter(getActivity()));
        mAMap.setOnMarkerClickListener(this);

        // The OK button is shown only in picking mode, when no position was passed in.
        if (mLocationMsg == null) {
            mTvOk.setVisibility(View.VISIBLE);
        }
    }

    private void initMap() {
        if (mLocationMsg == null) {
            // Without a network no request is made, so mLocationMsg stays null and OK reports
            // failure to the callback.
            if (isNetworkAvailable()) {
                // The listener posts its results to mHandler under SIGNAL_LOCATION_CALLBACK, which
                // handleMessage picks up.
                mLocationUtils.location(new MapLocationDefaultListener(SIGNAL_LOCATION_CALLBACK, mHandler), true);
            }
        } else {
            // In display mode the position icon is hidden, and the given point is drawn as a
            // marker instead.
            mIvLocation.setVisibility(View.GONE);
            renderPoi(mLocationMsg.getLat(), mLocationMsg.getLng(), mLocationMsg.getPoi());
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SIGNAL_LOCATION_CALLBACK:
                // Only the callback type that carries an AMapLocation in obj is handled; every
                // other type is ignored.
                if (msg.arg1 == MapLocationDefaultListener.CallbackType.TYPE_ONLOCATIONCHANGED_AMAPLOCATION) {
                    onLocationChanged((AMapLocation) msg.obj);
                }
                break;
            default:
                break;
        }
    }

    private void onLocationChanged(AMapLocation location) {
        // Zoom 15.5 matches the view that renderPoi uses for a given point.
        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(location.getLatitude(), location.getLongitude()), 15.5f));
        // stop further location updates
        mLocationUtils.stopLocation();

        // The fix carries its address, which becomes the hint and the message's POI text.
        mTvLocTitle.setText(location.getAddress());
        mTvLocTitle.setVisibility(View.VISIBLE);
        // This message is what complete() returns to the caller; its image URI points at a 240 by
        // 240 static map centred on the fix.
        mLocationMsg = LocationMessage.obtain(location.getLatitude(), location.getLongitude(),
                location.getAddress(), getStaticMapUri(location.getLatitude(), location.getLongitude()));
    }

    // 地图上渲染POI的事件
    private void renderPoi(double latitude, double longitude, String poi) {
        LatLng _latLng = new LatLng(latitude, longitude);
        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(_latLng, 15.5f));

        MarkerOptions _markerOptions = new MarkerOptions();
        // With no POI text the marker title falls back to the raw coordinates, e.g.
        // 纬度:31.2,经度:121.5.
        _markerOptions.title(TextUtils.isEmpty(poi) ? "纬度:" + latitude + ",经度:" + longitude : poi)
                .visible(true)
                .position(_latLng);
        // The map is cleared first, so at most one marker is shown at a time.
        mAMap.clear();
        mAMap.addMarker(_markerOptions);
    }

    private Uri getStaticMapUri(double latitude, double longitude) {
        HashMap<String, String> _params = new HashMap<>();
        _params.put("key", "YOUR_AMAP_API_KEY");
        // The location parameter is written longitude first, so the arguments (31.2, 121.5) become
        // "121.5,31.2".
        _params.put("location", longitude + "," + latitude);
        _params.put("zoom", "15");
        _params.put("size", "240*240");
        return Uri.parse(HttpUtils.spLiteUrl("http://restapi.amap.com/v3/", "staticmap", _params));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ActivityUtil.goBack(this);
                break;
            case R.id.tv_right_title:
                complete();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();
        // Returning false leaves the map's default marker-click handling in place after the info
        // window is shown.
        return false;
    }

    // 将获取当前的位置信息返回给调用方
    private void complete() {
        // In picking mode this is null until the first fix has arrived; in display mode it holds
        // the message that was passed in.
        if (mLocationMsg != null) {
            WeplayContext.getInstance().getLastLocationCallback().onSuccess(mLocationMsg);
            // ensure callback once(one-shot)
            WeplayContext.getInstance().setLastLocationCallback(null);
            ActivityUtil.goBack(this);
        } else {
            // The callback stays registered so the user can try again.
            WeplayContext.getInstance().getLastLocationCallback().onFailure(getString(R.string.toast_location_failed));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A callback that complete() did not consume gets a failure, so the caller always hears
        // back once.
        if (WeplayContext.getInstance().getLastLocationCallback() != null) {
            WeplayContext.getInstance().getLastLocationCallback().onFailure(getString(R.string.toast_failed));
            WeplayContext.getInstance().setLastLocationCallback(null);
        }
        mMapView.onDestroy();
        // Releases the location client after the map view itself has been destroyed.
        mLocationUtils.recycleRes();
    }
}
