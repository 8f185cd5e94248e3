/*
 * Static helpers that resolve drawable and color resources through ContextCompat and apply them to
 * a TextView.
 */
package com.brateren.pongladder.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

public class Utils {

    public static Drawable getDrawableByRes(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * colorResId is a color resource id, not a color value.
     */
    public static void setTextColor(Context context, TextView textView, int colorResId) {
        textView.setTextColor(ContextCompat.getColor(context, colorResId));
    }

    /**
     * Puts the drawable at the left of the text, keeping the other compound drawables.
     */
    public static void setTextDrawableLeft(Context context, TextView textView, int drawableRes) {
        // getCompoundDrawables returns left, top, right and bottom in that order, so indexes 1 to
        // 3 carry over the current top, right and bottom drawables, and only the left one is
        // replaced and sized to its intrinsic bounds.
        Drawable[] _drawables = textView.getCompoundDrawables();
        textView.setCompoundDrawablesWithIntrinsicBounds(getDrawableByRes(context, drawableRes),
                _drawables[1], _drawables[2], _drawables[3]);
    }
}
