/*
 * Dialog whose whole content is a ProgressBar on an untitled, transparent window. The animation
 * resource is only stored at construction; onStart loads it anew and starts it on the bar, so
 * every show replays it from the beginning.
 */
package com.brateren.pongladder.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

/**
 * Loading dialog: a spinning progress wheel on a transparent window, which plays the given view
 * animation each time the dialog starts.
 */
public class CustomProgressDialog extends Dialog {

    private final int mAnimRes;
    private final ProgressBar mProgressBar;

    public CustomProgressDialog(Context context, int animRes) {
        super(context);
        mAnimRes = animRes;
        // Window features must be requested before setContentView; requesting one after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressBar = new ProgressBar(context);
        setContentView(mProgressBar);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Only touches outside are ignored; the dialog stays cancelable, so the back key can still
        // close it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mProgressBar.startAnimation(AnimationUtils.loadAnimation(getContext(), mAnimRes));
    }
}
