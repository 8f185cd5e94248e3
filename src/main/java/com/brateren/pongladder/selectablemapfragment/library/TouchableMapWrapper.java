/*
 * FrameLayout that holds the map and reports each touch event passing down to it.
 * dispatchTouchEvent calls the listener first and then dispatches normally, so the listener can
 * watch touches but cannot consume them.
 */
package com.brateren.pongladder.selectablemapfragment.library;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Frame around the map view that shows every touch on the map to an OnMapTouchListener before
 * the map handles it.
 */
public class TouchableMapWrapper extends FrameLayout {

    /**
     * Optional; while it is null, touches pass through unobserved. Setting a new listener replaces
     * the old one.
     */
    private OnMapTouchListener mOnMapTouchListener;

    public interface OnMapTouchListener {
        void onMapTouch(MotionEvent e);
    }

    public TouchableMapWrapper(Context context) {
        super(context);
    }

    public void setOnMapTouchListener(OnMapTouchListener onMapTouchListener) {
        mOnMapTouchListener = onMapTouchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mOnMapTouchListener != null) {
            mOnMapTouchListener.onMapTouch(ev);
        }
        // The listener returns nothing; returning super's result keeps the map's own gestures
        // working.
        return super.dispatchTouchEvent(ev);
    }
}
