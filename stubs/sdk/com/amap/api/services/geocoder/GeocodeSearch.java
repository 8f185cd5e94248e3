// Replacement for the AMap search SDK (com.amap.api.services) used by this project's build: a small working search
// over the places of sdkstub/places.txt (sdkstub.PlaceData); asynchronous results come on the main thread, code 0.
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;

import sdkstub.PlaceData;

public final class GeocodeSearch {
    private OnGeocodeSearchListener mListener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    /** The address and city of the place nearest to the query's point. */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        PlaceData place = PlaceData.nearest(point.getLatitude(), point.getLongitude());
        final RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress(place.city, place.province, place.address));
        final OnGeocodeSearchListener listener = mListener;
        PlaceData.post(() -> {
            if (listener != null) {
                listener.onRegeocodeSearched(result, 0);
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int code);

        void onGeocodeSearched(GeocodeResult result, int code);
    }
}
