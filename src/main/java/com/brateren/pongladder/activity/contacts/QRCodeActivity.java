/*
 * Scans once, as the screen opens: initData takes a single frame, shows it in the preview and
 * decodes a QR code from it. captureFrame supplies the bitmap, and decode runs ZXing's
 * QRCodeReader over its pixels. A text that QRCodeUtils accepts opens NearByPlayerDetailsActivity
 * with the user id and closes this screen. A missing picture, an unreadable file or a frame
 * without a code all end in the invalid-code toast, with the screen left open.
 */
package com.brateren.pongladder.activity.contacts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.activity.player.NearByPlayerDetailsActivity;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.QRCodeUtils;
import com.brateren.pongladder.util.ToastRemind;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 扫描二维码: reads a player's QR code (as made by MyQRCodeActivity) and opens that player's page.
 * The camera is a device; its stand-in here takes the picture file named by the system property
 * pongladder.camera.image as the captured frame.
 */
public class QRCodeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIvBack = null;
    private ImageView mIvPreview = null;

    @Override
    public void setContent() {
        setContentView(R.layout.activity_qr_code);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        setCenterTitle(getString(R.string.scan_qr_code));
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mIvPreview = (ImageView) findViewById(R.id.iv_qr_code_preview);
    }

    @Override
    public void initData() {
        Bitmap _frame = captureFrame();
        // Stays null when no frame was captured, and that null reaches the validity check below.
        String _text = null;
        if (_frame != null) {
            mIvPreview.setImageBitmap(_frame);
            _text = decode(_frame);
        }
        // Only codes carrying the app's prefix are accepted; the rest of the text is the user id.
        if (QRCodeUtils.isValidQRCode(_text)) {
            Bundle _bundle = new Bundle();
            _bundle.putString("user_id", QRCodeUtils.getUnRulesQRCode(_text));
            ActivityUtil.next(getActivity(), NearByPlayerDetailsActivity.class, _bundle);
            // Finished after the next screen starts, so going back from the player page skips the
            // scanner.
            finish();
        } else {
            ToastRemind.toast(getActivity(), R.string.toast_invalid_qr_code);
        }
    }

    @Override
    public void initEvent() {
        mIvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ActivityUtil.goBack(this);
                break;
            default:
                break;
        }
    }

    /**
     * Camera stand-in: the frame is the picture named by pongladder.camera.image, or null when
     * there is none.
     */
    private Bitmap captureFrame() {
        String _path = System.getProperty("pongladder.camera.image");
        if (_path == null) {
            return null;
        }
        // Decoded from a buffered stream: decodeFile reads the file descriptor by reflection, which
        // the host JVM refuses under Robolectric's native graphics.
        try (InputStream _in = new BufferedInputStream(new FileInputStream(_path))) {
            // decodeStream returns null for data it cannot decode, which takes the same path as a
            // missing file.
            return BitmapFactory.decodeStream(_in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns the text of the QR code in the frame, or null when none is found.
     */
    private String decode(Bitmap frame) {
        int _width = frame.getWidth();
        int _height = frame.getHeight();
        // One ARGB int per pixel, row by row with a stride equal to the width, the layout that
        // RGBLuminanceSource reads.
        int[] _pixels = new int[_width * _height];
        frame.getPixels(_pixels, 0, _width, 0, 0, _width, _height);
        // HybridBinarizer turns luminance into black and white per local block, which handles
        // uneven lighting better than a single global threshold.
        BinaryBitmap _bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(_width, _height, _pixels)));
        try {
            return new QRCodeReader().decode(_bitmap).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
