/*
 * Puts the map view built by SupportMapFragment inside a TouchableMapWrapper and returns the
 * wrapper as the fragment's view, so touches can reach a listener. getView hands back the inner
 * map view instead.
 */
package com.brateren.pongladder.selectablemapfragment.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

public class MSupportMapFragment extends SupportMapFragment {

    private View mContentView;

    private TouchableMapWrapper touchableMapWrapper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContentView = super.onCreateView(inflater, container, savedInstanceState);

        touchableMapWrapper = new TouchableMapWrapper(getActivity());

        touchableMapWrapper.addView(mContentView);

        return touchableMapWrapper;
    }

    /**
     * This works only after onCreateView, because the wrapper field is null until then.
     */
    public void setOnMapTouchListener(TouchableMapWrapper.OnMapTouchListener onMapTouchListener) {
        touchableMapWrapper.setOnMapTouchListener(onMapTouchListener);
    }

    @Override
    public View getView() {
        // Returns the map view, not the wrapper that onCreateView returned.
        return mContentView;
    }

}
