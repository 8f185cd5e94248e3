/*
 * Draws a round button by painting an oval shape as the background and forcing the view square,
 * with the diameter picked from two fixed dp sizes by setSize.
 */
package com.brateren.pongladder.floatingactionbutton;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Round action button: its icon (android:src) is centred on a filled circle 56dp wide, or 40dp
 * in the mini size.
 */
public class FloatingActionButton extends ImageButton {

    public static final int SIZE_NORMAL = 0;
    public static final int SIZE_MINI = 1;

    /**
     * Fill colour of the circle; every button gets the same one.
     */
    private static final int COLOR_NORMAL = 0xFFFF8A00;

    private int mSize = SIZE_NORMAL;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An oval drawable stretched over a square view becomes the circle.
        ShapeDrawable _circle = new ShapeDrawable(new OvalShape());
        _circle.getPaint().setColor(COLOR_NORMAL);
        setBackground(_circle);
        setScaleType(ScaleType.CENTER);
    }

    /**
     * @param size SIZE_NORMAL (0) or SIZE_MINI (1)
     */
    public void setSize(int size) {
        // Layout is requested only on a real change, since the size feeds measurement.
        if (mSize != size) {
            mSize = size;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored, and any size other than SIZE_MINI gives 56dp. At density 2.0
        // that is 112px, or 80px when mini.
        int _diameter = (int) ((mSize == SIZE_MINI ? 40 : 56) * getResources().getDisplayMetrics().density);
        setMeasuredDimension(_diameter, _diameter);
    }
}
