// Replacement for the AMap search SDK (com.amap.api.services) used by this project's build: a small working search
// over the places of sdkstub/places.txt (sdkstub.PlaceData); asynchronous results come on the main thread, code 0.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

import sdkstub.PlaceData;

public class PoiSearch {
    private final Query mQuery;
    private SearchBound mBound;
    private OnPoiSearchListener mListener;

    public PoiSearch(Context context, Query query) {
        mQuery = query;
    }

    public void setBound(SearchBound bound) {
        mBound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    /**
     * One page (numbered from 0) of the places matching the keyword, in the query's city (name or city code) when
     * given, and within the bound (nearest first) when one is set. The type is not used: all places are sports venues.
     */
    public void searchPOIAsyn() {
        double[] center = mBound == null ? null : new double[]{mBound.mCenter.getLatitude(), mBound.mCenter.getLongitude()};
        List<PlaceData> found = PlaceData.search(mQuery.mKeyword, mQuery.mCity, center, mBound == null ? 0 : mBound.mRadius);
        final ArrayList<PoiItem> pois = new ArrayList<>();
        for (int i = mQuery.mPageNum * mQuery.mPageSize; i < found.size() && pois.size() < mQuery.mPageSize; i++) {
            PlaceData p = found.get(i);
            pois.add(new PoiItem(p.id, new LatLonPoint(p.lat, p.lng), p.name, p.address));
        }
        final OnPoiSearchListener listener = mListener;
        PlaceData.post(() -> {
            if (listener != null) {
                listener.onPoiSearched(new PoiResult(pois), 0);
            }
        });
    }

    public static class Query {
        final String mKeyword;
        final String mCity;
        int mPageSize = 20;
        int mPageNum;

        public Query(String keyword, String type, String city) {
            mKeyword = keyword;
            mCity = city;
        }

        public void setPageSize(int pageSize) {
            mPageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            mPageNum = pageNum;
        }
    }

    public static class SearchBound {
        final LatLonPoint mCenter;
        final int mRadius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            mCenter = center;
            mRadius = radiusInMeters;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }
}
