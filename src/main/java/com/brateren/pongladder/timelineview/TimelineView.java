/*
 * Custom view that draws one timeline row itself: up to two vertical bars through the horizontal
 * centre, and a marker or dot at the vertical centre. Sizes are fixed in pixels at construction
 * from the screen density. setMarker and initLine only store state and call invalidate, so they
 * may be called in any order, before or after layout, and take effect on the next draw.
 */
package com.brateren.pongladder.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * One row of a vertical timeline: a marker in the middle, with a line above it to the previous
 * row and a line below it to the next one. initLine chooses the lines from a LineType code; with
 * no marker set, a small dot is drawn.
 */
public class TimelineView extends View {

    private static final int LINE_COLOR = 0xFF888888;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 20 dp in pixels. The marker is drawn at this size unless the view's smaller side is shorter.
     */
    private final int mMarkerSize;
    /**
     * 2 dp in pixels, but at least 1, so screens with a density below 0.5 still get a visible
     * line.
     */
    private final int mLineSize;
    private Drawable mMarker;
    /**
     * Both flags start true, which matches LineType.NORMAL until initLine is called.
     */
    private boolean mStartLine = true;
    private boolean mEndLine = true;

    public TimelineView(Context context) {
        this(context, null);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float _density = getResources().getDisplayMetrics().density;
        mMarkerSize = (int) (20 * _density);
        mLineSize = Math.max(1, (int) (2 * _density));
        mPaint.setColor(LINE_COLOR);
    }

    public void setMarker(Drawable marker) {
        mMarker = marker;
        invalidate();
    }

    /**
     * @param lineType LineType.NORMAL (both lines), BEGIN (only the line below), END (only the
     *                 line above) or ONLYONE (no line)
     */
    public void initLine(int lineType) {
        // For example, BEGIN gives start false and end true, so the first row draws only the line
        // down to the next row. A code other than the four named ones leaves both false, like
        // ONLYONE.
        mStartLine = lineType == LineType.NORMAL || lineType == LineType.END;
        mEndLine = lineType == LineType.NORMAL || lineType == LineType.BEGIN;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The marker shrinks to fit the view: with a 60 px marker size on a 200×40 px view, _size
        // is 40.
        int _size = Math.min(mMarkerSize, Math.min(getWidth(), getHeight()));
        int _centerX = getWidth() / 2;
        int _top = (getHeight() - _size) / 2;
        // Left edge of a bar mLineSize wide, placed so that the bar sits on _centerX.
        int _lineLeft = _centerX - mLineSize / 2;
        // Without a marker the lines meet the dot in the middle.
        int _gap = mMarker != null ? _size / 2 : 0;
        // With a 40 px marker the upper bar stops 20 px above the centre and the lower one starts
        // 20 px below it, so the bars meet the marker's edges instead of running under it.
        if (mStartLine) {
            canvas.drawRect(_lineLeft, 0, _lineLeft + mLineSize, getHeight() / 2 - _gap, mPaint);
        }
        if (mEndLine) {
            canvas.drawRect(_lineLeft, getHeight() / 2 + _gap, _lineLeft + mLineSize, getHeight(), mPaint);
        }
        if (mMarker != null) {
            mMarker.setBounds(_centerX - _size / 2, _top, _centerX + _size / 2, _top + _size);
            mMarker.draw(canvas);
        } else {
            // The dot's radius is a quarter of _size, e.g. 5 px for 20 px, and it is drawn over
            // the point where the lines meet.
            canvas.drawCircle(_centerX, getHeight() / 2f, _size / 4f, mPaint);
        }
    }
}
