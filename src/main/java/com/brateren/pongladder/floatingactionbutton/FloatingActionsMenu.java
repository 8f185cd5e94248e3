/*
 * Lays out a vertical stack of action buttons over an add button that toggles them. Child 0 is
 * always the add button; toggle flips mExpanded, rotates that button and sets the other children
 * visible or gone. Measurement and layout count only visible children, so a collapsed menu shrinks
 * to the add button alone.
 */
package com.brateren.pongladder.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * A "+" button that expands the action buttons placed inside it (in the layout) into a column
 * above itself. Expanding turns the "+" into a "×"; collapsing hides the actions again.
 */
public class FloatingActionsMenu extends ViewGroup {

    /**
     * Rotating the plus icon by 135 degrees leaves it drawn as a cross.
     */
    private static final float ROTATION_EXPANDED = 135f;

    private final FloatingActionButton mAddButton;
    private final int mButtonSpacing;
    private boolean mExpanded = false;
    private WindowManager mWindowManager;

    public FloatingActionsMenu(Context context) {
        this(context, null);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gap between stacked buttons: 16dp, e.g. 32px at density 2.0.
        mButtonSpacing = (int) (16 * getResources().getDisplayMetrics().density);
        mAddButton = new FloatingActionButton(context);
        mAddButton.setImageResource(android.R.drawable.ic_input_add);
        mAddButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        // The add button is child 0; the actions from the layout follow it.
        addView(mAddButton);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Actions from the layout exist only from here on, so this is the first point where they
        // can be hidden for the collapsed start.
        showActions(mExpanded);
    }

    public FloatingActionButton getAddButton() {
        return mAddButton;
    }

    /**
     * The host window's manager, kept for the menu's owner; the menu itself lays out inside its
     * own bounds.
     */
    public void setWindowManager(WindowManager windowManager) {
        mWindowManager = windowManager;
    }

    public void toggle() {
        mExpanded = !mExpanded;
        // Only the rotation is animated; visibility switches at once in showActions.
        mAddButton.animate().rotation(mExpanded ? ROTATION_EXPANDED : 0f);
        showActions(mExpanded);
    }

    private void showActions(boolean show) {
        // Starts at 1 so the add button itself is never hidden.
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(show ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int _width = 0;
        int _height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View _child = getChildAt(i);
            if (_child.getVisibility() != GONE) {
                _width = Math.max(_width, _child.getMeasuredWidth());
                // Spacing goes before every visible child but the first. Expanded with two 56dp
                // actions: 56, then 56+16+56=128, then 200dp; collapsed, just 56dp.
                _height += _child.getMeasuredHeight() + (_height > 0 ? mButtonSpacing : 0);
            }
        }
        setMeasuredDimension(resolveSize(_width, widthMeasureSpec), resolveSize(_height, heightMeasureSpec));
    }

    /**
     * The add button sits at the bottom right; the actions are stacked above it, the last one of
     * the layout nearest to it, all centred on the add button's axis.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Horizontal centre of the add button when it is flush with the right edge.
        int _centerX = (r - l) - mAddButton.getMeasuredWidth() / 2;
        int _bottom = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            // Visit order is 0, then the children from last to first: with three children, 0, 2,
            // 1.
            View _child = getChildAt(i == 0 ? 0 : getChildCount() - i);
            if (_child.getVisibility() == GONE) {
                continue;
            }
            int _left = _centerX - _child.getMeasuredWidth() / 2;
            _child.layout(_left, _bottom - _child.getMeasuredHeight(), _left + _child.getMeasuredWidth(), _bottom);
            // Moves the bottom edge up past this child and one gap for the next.
            _bottom -= _child.getMeasuredHeight() + mButtonSpacing;
        }
    }
}
