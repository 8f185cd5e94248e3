/*
 * Draws the entries of LETTERS in equal vertical slots and maps touches onto them. onTouchEvent
 * turns the touch's y into a slot index and stores it in mChoose. It reports the letter to the
 * listener and the overlay TextView, then invalidates so onDraw highlights that slot. Lifting or
 * cancelling sets mChoose back to -1, hides the overlay and redraws.
 */
package com.brateren.pongladder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical A-Z,# index bar. Touching or sliding over a letter reports it to the
 * OnTouchingLetterChangedListener and shows it in the overlay TextView until the finger lifts.
 */
public class SideBar extends View {

    /**
     * The order fixes the slots from top to bottom: 27 entries, with # in the last slot.
     */
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private static final int COLOR_LETTER = 0xFF666666;
    private static final int COLOR_CHOSEN = 0xFF3399FF;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener mOnTouchingLetterChangedListener;
    private TextView mTextDialog;
    /**
     * Index into LETTERS of the letter under the finger, or -1 when none. Each move compares
     * against it, so the listener hears a letter only when it changes.
     */
    private int mChoose = -1;

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView textDialog) {
        mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mOnTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float _singleHeight = (float) getHeight() / LETTERS.length;
        // Text takes 80% of a slot but never more than 14 sp, e.g. an 810 px bar has 30 px slots
        // and gets 24 px text unless 14 sp is smaller.
        mPaint.setTextSize(Math.min(_singleHeight * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < LETTERS.length; i++) {
            mPaint.setColor(i == mChoose ? COLOR_CHOSEN : COLOR_LETTER);
            mPaint.setFakeBoldText(i == mChoose);
            float _x = (getWidth() - mPaint.measureText(LETTERS[i])) / 2;
            // Each letter is centred horizontally, and its baseline sits the paint's descent above
            // the slot's bottom edge, so descenders stay inside the slot.
            canvas.drawText(LETTERS[i], _x, _singleHeight * (i + 1) - mPaint.descent(), mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int _action = event.getAction();
        if (_action == MotionEvent.ACTION_UP || _action == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        // The y fraction times 27, truncated, e.g. y 450 on a 900 px bar gives 13.5, so index 13,
        // M; a touch far enough past either end gives an index outside 0 to 26, which is ignored.
        int _index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (_index != mChoose && _index >= 0 && _index < LETTERS.length) {
            mChoose = _index;
            if (mOnTouchingLetterChangedListener != null) {
                mOnTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[_index]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(LETTERS[_index]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        // True for every action, including the first down, so all later moves of the gesture come
        // to this view.
        return true;
    }
}
