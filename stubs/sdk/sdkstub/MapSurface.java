// Helper of the AMap and Google map stand-ins used by this project's build: a plain view in place of a rendered map.
// It keeps the camera and the markers, draws each marker as a dot, turns a tap into a marker hit or a map point, and
// shows a marker's info window view.
package sdkstub;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MapSurface extends FrameLayout {

    public interface TapListener {
        /** marker is the tapped marker, or null for a tap on the map at lat, lng. */
        void onTap(Object marker, double lat, double lng);
    }

    private double mLat, mLng;
    private float mZoom = 10;
    private final List<Object> mMarkers = new ArrayList<>();
    private final List<double[]> mPoints = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private TapListener mTapListener;
    private View mInfoWindow;

    public MapSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mPaint.setColor(0xFFE53935);
        setWillNotDraw(false);
    }

    public void setTapListener(TapListener listener) {
        mTapListener = listener;
    }

    public void moveCamera(double lat, double lng, float zoom) {
        mLat = lat;
        mLng = lng;
        mZoom = zoom;
        invalidate();
    }

    public double getCameraLatitude() {
        return mLat;
    }

    public double getCameraLongitude() {
        return mLng;
    }

    public float getCameraZoom() {
        return mZoom;
    }

    public void addMarker(Object marker, double lat, double lng) {
        mMarkers.add(marker);
        mPoints.add(new double[]{lat, lng});
        invalidate();
    }

    public void clearMarkers() {
        mMarkers.clear();
        mPoints.clear();
        hideInfoWindow();
        invalidate();
    }

    public void hideInfoWindow() {
        if (mInfoWindow != null) {
            removeView(mInfoWindow);
            mInfoWindow = null;
        }
    }

    /** Shows view (or, when null, a default one with the title) above the point. */
    public void showInfoWindow(View view, String title, double lat, double lng) {
        hideInfoWindow();
        if (view == null) {
            TextView text = new TextView(getContext());
            text.setText(title);
            text.setBackgroundColor(Color.WHITE);
            view = text;
        }
        mInfoWindow = view;
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        view.setTranslationX(dx(lng));
        view.setTranslationY(dy(lat) - 32 * mDensity);
    }

    // Web Mercator: the world is 256 dp wide at zoom 0.
    private double world() {
        return 256 * Math.pow(2, mZoom) * mDensity;
    }

    private double px(double lng) {
        return (lng + 180) / 360 * world();
    }

    private double py(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world();
    }

    private float dx(double lng) {
        return (float) (px(lng) - px(mLng));
    }

    private float dy(double lat) {
        return (float) (py(lat) - py(mLat));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (double[] p : mPoints) {
            canvas.drawCircle(getWidth() / 2f + dx(p[1]), getHeight() / 2f + dy(p[0]), 6 * mDensity, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            tap(event.getX(), event.getY());
        }
        return true;
    }

    /** A click without coordinates taps the middle of the map. */
    @Override
    public boolean performClick() {
        super.performClick();
        tap(getWidth() / 2f, getHeight() / 2f);
        return true;
    }

    private void tap(float x, float y) {
        for (int i = mPoints.size() - 1; i >= 0; i--) {
            double[] p = mPoints.get(i);
            if (Math.hypot(getWidth() / 2f + dx(p[1]) - x, getHeight() / 2f + dy(p[0]) - y) <= 24 * mDensity) {
                if (mTapListener != null) {
                    mTapListener.onTap(mMarkers.get(i), p[0], p[1]);
                }
                return;
            }
        }
        hideInfoWindow();
        double wx = px(mLng) + x - getWidth() / 2f;
        double wy = py(mLat) + y - getHeight() / 2f;
        if (mTapListener != null) {
            mTapListener.onTap(null, Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / world())))), wx / world() * 360 - 180);
        }
    }
}
