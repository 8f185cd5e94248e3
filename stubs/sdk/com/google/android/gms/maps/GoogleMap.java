// Stand-in for the Google Maps SDK (com.google.android.gms.maps) used by this project's build: map rendering
// replaced by a plain view (sdkstub.MapSurface) that keeps the camera and markers.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import sdkstub.MapSurface;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final MapSurface mSurface;
    private final UiSettings mUiSettings = new UiSettings();
    private OnCameraChangeListener mCameraChangeListener;
    private OnMarkerClickListener mMarkerClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;

    GoogleMap(MapSurface surface) {
        mSurface = surface;
        // A tap on a marker goes to the marker click listener; the info window shows unless it returns true.
        surface.setTapListener((marker, lat, lng) -> {
            if (marker != null && (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick((Marker) marker))) {
                ((Marker) marker).showInfoWindow();
            }
        });
    }

    /**
     * The type is ignored and the plain surface never changes, unlike the Maps SDK, which switches
     * the map tiles.
     */
    public void setMapType(int type) {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /** No location layer is drawn. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    /** Moves the camera and tells the camera change listener. */
    public void moveCamera(CameraUpdate update) {
        mSurface.moveCamera(update.mTarget.latitude, update.mTarget.longitude, update.mZoom);
        if (mCameraChangeListener != null) {
            // Tilt and bearing are always reported as 0 here, where the Maps SDK reports the
            // camera's current values.
            mCameraChangeListener.onCameraChange(new CameraPosition(update.mTarget, update.mZoom, 0, 0));
        }
    }

    public void clear() {
        mSurface.clearMarkers();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::showInfoWindow);
        if (marker.isVisible()) {
            mSurface.addMarker(marker, marker.getPosition().latitude, marker.getPosition().longitude);
        }
        return marker;
    }

    private void showInfoWindow(Marker marker) {
        View view = mInfoWindowAdapter == null ? null : mInfoWindowAdapter.getInfoWindow(marker);
        if (view == null && mInfoWindowAdapter != null) {
            view = mInfoWindowAdapter.getInfoContents(marker);
        }
        LatLng position = marker.getPosition();
        mSurface.showInfoWindow(view, marker.getTitle(), position.latitude, position.longitude);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
