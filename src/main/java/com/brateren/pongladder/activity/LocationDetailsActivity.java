/*
 * Shows a single location on an AMap map, taken from the latitude, longitude and address extras of
 * the starting Intent. initUI creates the MapView, and initData reads the extras, obtains the
 * AMap, enables the my-location layer and centres the camera on a titled marker. initEvent
 * registers listeners on that AMap, so it needs initData to have run first. The activity lifecycle
 * callbacks are forwarded to the MapView.
 */
package com.brateren.pongladder.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.brateren.pongladder.R;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.listener.DefaultInfoWindowAdapter;
import com.brateren.pongladder.util.ActivityUtil;

public class LocationDetailsActivity extends BaseActivity implements View.OnClickListener, AMap.OnMarkerClickListener {
    private ImageView mIvBack = null;
    private MapView mMapView = null;
    private AMap mAmap = null;
    private double mLt = 0.0;
    private double mLg = 0.0;
    private String mAddress = null;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_location_details);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        setCenterTitle(getString(R.string.location_details));
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mMapView = (MapView) findViewById(android.R.id.widget_frame);
        mMapView.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        // Without extras the coordinates stay 0.0, 0.0 and the marker title stays null.
        Bundle _bundle = getIntent().getExtras();
        if (_bundle != null) {
            //获取数据
            mLt = _bundle.getDouble("latitude");
            mLg = _bundle.getDouble("longitude");
            mAddress = _bundle.getString("location_address");
        }
        // getMap relies on mMapView.onCreate having been called in initUI.
        mAmap = mMapView.getMap();
        setUPMap();
        initMap();
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mAmap.setOnMarkerClickListener(this);
        mAmap.setInfoWindowAdapter(new DefaultInfoWindowAdapter(getActivity()));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Each lifecycle override forwards the matching event to the MapView after the superclass
        // call.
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
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    /**
     * 设置高德地图
     */
    private void setUPMap() {
        mAmap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        mAmap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        mAmap.setMyLocationType(1);
    }


    private void initMap() {
        // Camera and marker share the same LatLng, so the marker appears at the centre of the
        // view.
        CameraUpdate _update = CameraUpdateFactory.newLatLngZoom(new LatLng(mLt, mLg), 14);
        mAmap.moveCamera(_update);
        MarkerOptions _markerOptions = new MarkerOptions();
        _markerOptions.title(mAddress)
                .visible(true)
                .position(new LatLng(mLt, mLg));
        // Clearing first removes any earlier overlays, leaving only this marker.
        mAmap.clear();
        mAmap.addMarker(_markerOptions);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                // The slide animations run after finish(), giving the back transition for this
                // screen.
                ActivityUtil.goBack(getActivity(), R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();
        // Returning false leaves the click unconsumed, so the map's default marker handling still
        // runs after the info window is shown.
        return false;
    }
}
