/*
 * Shows one picture full screen in an embedded PhotoFragment, with a back button and a save button
 * in the title bar. initData reads the picture URI from the "photo" extra and an optional
 * thumbnail from the "thumbnail" extra, then hands both to the fragment. The fragment's download
 * listener records the local URI once the image has arrived. Saving only works after that callback
 * has run, because savePictrue copies from mDownloadedUri rather than from the original URI.
 */
package com.brateren.pongladder.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.photo.BitmapUtils;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.ToastRemind;

import io.rong.imkit.tools.PhotoFragment;

import java.io.File;

/**
 * 显示大图的Activity
 *
 */
public class PhotoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvBack = null;
    private TextView mTvSave = null;
    private PhotoFragment mFrPhoto = null;
    /**
     * Picture URI taken from the intent; its scheme decides whether saving is offered.
     */
    private Uri mUri = null;
    /**
     * Set by the fragment's download callback and null until the image has finished downloading;
     * savePictrue treats null as "still downloading".
     */
    private Uri mDownloadedUri = null;

    /**
     * @see BaseActivity#setContent()
     */
    @Override
    public void setContent() {
        setContentView(R.layout.activity_photo);
    }

    /**
     * @see BaseActivity#initUI(Bundle)
     */
    @Override
    public void initUI(Bundle savedInstanceState) {
        setCenterTitle(getString(R.string.picture));
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mTvSave = (TextView) findViewById(R.id.tv_right_title);
        mTvSave.setText(getString(R.string.de_save));
        if (mUri != null && mUri.getScheme() != null && mUri.getScheme().startsWith("http")) {
            mTvSave.setVisibility(View.VISIBLE);
        }
        mFrPhoto = (PhotoFragment) getSupportFragmentManager().findFragmentById(R.id.fr_photo);
    }

    /**
     * @see BaseActivity#initData()
     */
    @Override
    public void initData() {
        mUri = getIntent().getParcelableExtra("photo");
        // startsWith("http") matches both "http" and "https", so only remote pictures get a
        // visible save button; file or content URIs leave it hidden.
        if (mUri != null && mUri.getScheme() != null && mUri.getScheme().startsWith("http")) {
            mTvSave.setVisibility(View.VISIBLE);
        }
        Uri _thumbUri = (Uri) getIntent().getParcelableExtra("thumbnail");

        // Without a "photo" extra the fragment is never initialised, so nothing is loaded and
        // mDownloadedUri stays null.
        if (mUri != null) {
            mFrPhoto.initPhoto(mUri, _thumbUri, new PhotoFragment.PhotoDownloadListener() {
                @Override
                public void onDownloaded(Uri uri) {
                    mDownloadedUri = uri;
                }

                @Override
                public void onDownloadError() {
                }
            });
        }
    }

    /**
     * @see BaseActivity#initEvent()
     */
    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
        mTvSave.setOnClickListener(this);
    }

    /**
     * @see OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ActivityUtil.goBack(this);
                break;
            case R.id.tv_right_title:
                savePictrue();
                break;
        }
    }

    /**
     * 保存照片
     */
    private void savePictrue() {
        // A tap before the download callback only shows the downloading toast; the user has to tap
        // again later.
        if (mDownloadedUri == null) {
            ToastRemind.toast(getActivity(), R.string.toast_downloading);
        } else {
            // The target folder resolves to "PongLadder/Picture/Download" using the platform
            // separator, and the boolean returned by BitmapUtils picks the success or failure
            // toast.
            if (BitmapUtils.savePictrue(getActivity(), mDownloadedUri, "PongLadder/Picture" + File.separator + "Download")) {
                ToastRemind.toast(getActivity(), R.string.toast_save_complete);
            } else {
                ToastRemind.toast(getActivity(), R.string.toast_save_failed);
            }
        }
    }

}
