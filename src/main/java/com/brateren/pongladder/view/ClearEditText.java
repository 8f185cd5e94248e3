/*
 * EditText that keeps its clear icon in the right compound drawable slot and puts it there or
 * takes it out as focus and text change. The constructor picks the icon and hides it.
 * onFocusChanged and onTextChanged then recompute its visibility through setClearIconVisible.
 * onTouchEvent empties the text when a finger lifts over the icon.
 */
package com.brateren.pongladder.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * EditText that shows a clear icon at its right end while it has focus and text; tapping the icon
 * empties it.
 */
public class ClearEditText extends EditText {

    /**
     * The icon itself, kept while hidden so setClearIconVisible can put the same drawable back
     * into the right slot.
     */
    private Drawable mClearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A drawableRight given in the layout is used as the icon; otherwise the platform's one.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
            // The platform icon comes without bounds, which setCompoundDrawables needs, so it gets
            // a square 1.5 times the text size, e.g. 42 px for 28 px text.
            int _size = (int) (getTextSize() * 1.5f);
            mClearDrawable.setBounds(0, 0, _size, _size);
        }
        setClearIconVisible(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The icon's strip runs from the width minus the total right padding (padding plus icon
        // and gap) to the width minus the plain padding, so only a lift inside it clears; the
        // slot-2 check skips this while the icon is hidden.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()
                && event.getX() < getWidth() - getPaddingRight()) {
            setText("");
        }
        // The event still reaches EditText, so focus and cursor handling go on as usual after a
        // clear.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setClearIconVisible(focused && length() > 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The TextView constructor sets the text before mClearDrawable exists.
        if (mClearDrawable != null) {
            setClearIconVisible(hasFocus() && text.length() > 0);
        }
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] _drawables = getCompoundDrawables();
        // Unlike the WithIntrinsicBounds variant, setCompoundDrawables uses the bounds already set
        // on each drawable, which is why the fallback icon's bounds are set in the constructor.
        setCompoundDrawables(_drawables[0], _drawables[1], visible ? mClearDrawable : null, _drawables[3]);
    }
}
