/*
 * Supplies AMap marker info windows: each window is the layout_amap_marker view, used as a
 * TextView, showing the marker's title.
 */
package com.brateren.pongladder.listener;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.brateren.pongladder.R;

public class DefaultInfoWindowAdapter implements AMap.InfoWindowAdapter {

    private LayoutInflater mInflater = null;

    public DefaultInfoWindowAdapter(Context mContext) {
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getInfoWindow(Marker marker) {

        // The cast requires the layout's root view to be a TextView. Inflating with a null parent
        // leaves the view unattached, so it gets no parent layout params.
        TextView _tvTitle = (TextView) mInflater.inflate(R.layout.layout_amap_marker, null);
        _tvTitle.setText(marker.getTitle());
        return _tvTitle;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
