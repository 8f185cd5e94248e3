// Replacement for the AMap search SDK (com.amap.api.services) used by this project's build: a small working search
// over the places of sdkstub/places.txt (sdkstub.PlaceData); asynchronous results come on the main thread, code 0.
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

import sdkstub.PlaceData;

public final class Inputtips {
    private final InputtipsQuery mQuery;
    private InputtipsListener mListener;

    public Inputtips(Context context, InputtipsQuery query) {
        mQuery = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        mListener = listener;
    }

    /** Places matching the keyword (in the query's city when the city is limited), never a null list. */
    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<>();
        if (mQuery.mKeyword != null && !mQuery.mKeyword.trim().isEmpty()) {
            for (PlaceData p : PlaceData.search(mQuery.mKeyword, mQuery.mCityLimit ? mQuery.mCity : null, null, 0)) {
                tips.add(new Tip(p.name, p.district, new LatLonPoint(p.lat, p.lng)));
            }
        }
        final InputtipsListener listener = mListener;
        PlaceData.post(() -> {
            if (listener != null) {
                listener.onGetInputtips(tips, 0);
            }
        });
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int code);
    }
}
