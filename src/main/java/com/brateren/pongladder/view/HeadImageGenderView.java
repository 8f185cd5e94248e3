/*
 * Shows a rounded head icon with a gender badge by inflating view_headicon_gender into this
 * FrameLayout, and offers setters that change the two child images. Each constructor inflates the
 * layout, but the child references are looked up later in onFinishInflate, so the setters work
 * only after that callback has run.
 */
package com.brateren.pongladder.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.PicassoUtils;

public class HeadImageGenderView extends FrameLayout {

    private RoundedImageView mRivHeadIcon = null;
    private ImageView mIvGender = null;

    public HeadImageGenderView(Context context) {
        super(context);
        initUI(context);
    }

    public HeadImageGenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public HeadImageGenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HeadImageGenderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initUI(context);
    }

    private void initUI(Context context) {
        LayoutInflater _inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated children attach directly to this FrameLayout, which is passed in as the
        // root.
        _inflater.inflate(R.layout.view_headicon_gender, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookups wait for onFinishInflate; until it runs, both fields stay null.
        mRivHeadIcon = (RoundedImageView) findViewById(R.id.riv_head_icon);
        mIvGender = (ImageView) findViewById(R.id.iv_gender);
    }

    /**
     * There are only two states: true shows icon_male and false shows icon_female.
     */
    public void setGenderInMale(boolean isMale) {
        if (isMale) {
            mIvGender.setImageResource(R.mipmap.icon_male);
        } else {
            mIvGender.setImageResource(R.mipmap.icon_female);
        }
    }

    public void setHeadIcon(Bitmap mHeadIcon) {
        this.mRivHeadIcon.setImageBitmap(mHeadIcon);
    }

    public void setHeadIcon(String url) {
        // The URL is handed to PicassoUtils as given, together with the application context rather
        // than the view's own context.
        PicassoUtils.showHeadIconInView(getContext().getApplicationContext(), mRivHeadIcon, url, false);
    }
}
