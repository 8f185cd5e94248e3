// Stand-in for the AMap SDK (com.amap.api.maps): map rendering replaced by a plain view (sdkstub.MapSurface) that
// keeps the camera and markers; used by this project's build.
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

public final class AMap {
    public static final int LOCATION_TYPE_LOCATE = 1;

    private final MapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private OnMapClickListener mMapClickListener;
    private OnMarkerClickListener mMarkerClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;

    AMap(MapView view) {
        mView = view;
        // A tap on a marker goes to the marker click listener (the info window shows unless it returns true),
        // a tap elsewhere to the map click listener.
        view.setTapListener((marker, lat, lng) -> {
            if (marker != null) {
                if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick((Marker) marker)) {
                    ((Marker) marker).showInfoWindow();
                }
            } else if (mMapClickListener != null) {
                mMapClickListener.onMapClick(new LatLng(lat, lng));
            }
        });
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /** No location layer is drawn. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    /**
     * Ignored here: with no location layer drawn, the type has nothing to style.
     */
    public void setMyLocationType(int type) {
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void moveCamera(CameraUpdate update) {
        mView.moveCamera(update.mTarget.latitude, update.mTarget.longitude, update.mZoom);
    }

    public void clear() {
        mView.clearMarkers();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::showInfoWindow);
        // An invisible marker never reaches the view, and this Marker has no setVisible to show it
        // later; AMap keeps such a marker on the map, hidden.
        if (marker.isVisible()) {
            mView.addMarker(marker, marker.getPosition().latitude, marker.getPosition().longitude);
        }
        return marker;
    }

    private void showInfoWindow(Marker marker) {
        View view = mInfoWindowAdapter == null ? null : mInfoWindowAdapter.getInfoWindow(marker);
        if (view == null && mInfoWindowAdapter != null) {
            view = mInfoWindowAdapter.getInfoContents(marker);
        }
        mView.showInfoWindow(view, marker.getTitle(), marker.getPosition().latitude, marker.getPosition().longitude);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
