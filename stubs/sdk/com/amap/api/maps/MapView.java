// Stand-in for the AMap SDK (com.amap.api.maps): map rendering replaced by a plain view (sdkstub.MapSurface) that
// keeps the camera and markers; used by this project's build.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import sdkstub.MapSurface;

public class MapView extends MapSurface {
    private AMap mMap;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Usable at any time, also before onCreate. */
    public AMap getMap() {
        if (mMap == null) {
            mMap = new AMap(this);
        }
        return mMap;
    }

    /**
     * Empty here; AMap's view needs these lifecycle calls to create, pause and free its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }
}
