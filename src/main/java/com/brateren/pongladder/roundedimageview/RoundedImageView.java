/*
 * Image view that clips its own drawing. onDraw builds an oval path from the current view size and
 * lets ImageView draw inside it. The path and rectangle are reused fields, so a draw pass
 * allocates nothing. A view that is not square gets an ellipse.
 */
package com.brateren.pongladder.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image cut to the oval of its bounds (a circle for the square head
 * avatars).
 */
public class RoundedImageView extends ImageView {

    private final Path mClipPath = new Path();
    private final RectF mBounds = new RectF();

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bounds are recomputed on every draw, so a size change needs no extra hook.
        mBounds.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        mClipPath.addOval(mBounds, Path.Direction.CW);
        // Saving before the clip and restoring to this count afterwards keeps the clip from
        // affecting anything drawn later on the same canvas.
        int _saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(_saveCount);
    }
}
