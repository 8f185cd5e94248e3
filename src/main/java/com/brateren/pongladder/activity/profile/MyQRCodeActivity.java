/*
 * Shows a user's avatar, nickname and score from intent extras and draws a QR code for that user's
 * id. The code's text comes from QRCodeUtils.getRulesQRCode. createQRBitMatrix encodes it with
 * zxing into a 300x300 module matrix. createQRBitmap then paints that matrix pixel by pixel into
 * an ARGB bitmap, colouring by the chosen style and optionally overlaying a small app logo at the
 * centre. initData fixes the style to simple, the colour to black and the logo to off.
 */
package com.brateren.pongladder.activity.profile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.base.BaseActivity;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.ActivityUtil;
import com.brateren.pongladder.util.PicassoUtils;
import com.brateren.pongladder.util.QRCodeUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public class MyQRCodeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Half side of the centred logo square; with a 300-wide matrix, logo pixels cover x and y from
     * 131 to 169.
     */
    private static final int IMAGE_HALF_WIDTH = 20;

    private static final int STYLE_SIMPLE = 0;
    private static final int STYLE_COLORS = 1;
    private static final int STYLE_FLOWER = 2;

    private static final int COLOR_PURPLE = 0xff68228b;
    private static final int COLOR_RED = 0xfffd3c3c;
    private static final int COLOR_BLUE = 0xff3366cc;
    private static final int COLOR_BLACK = 0xee000000;

    /**
     * All four colours are picked by random.nextInt(4) in the colours and flower styles.
     */
    private static final int[] COLORS = {COLOR_BLUE, COLOR_RED, COLOR_PURPLE, COLOR_BLACK};

    private ImageView mIvBack;

    private Bitmap mQRBitmap = null;
    private BitMatrix mQRBitMatrix;
    private ImageView mQRView;
    /**
     * Colour of dark modules; the simple style uses it unchanged, and the other styles overwrite
     * it per pixel.
     */
    private int mQRColor;

    private RoundedImageView mMyselfHead;
    /**
     * App icon scaled to about 40x40, matching the 2 * IMAGE_HALF_WIDTH logo square.
     */
    private Bitmap mLogoInsideBitmap;
    private boolean mIsShowLogo;
    private TextView mTvNickName;
    private TextView mTvEloScore;

    private String mUserId = null;


    @Override
    public void setContent() {
        setContentView(R.layout.activity_my_qr_code);
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        setCenterTitle(getString(R.string.my_qr_code));
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setVisibility(View.VISIBLE);
        mQRView = (ImageView) findViewById(R.id.my_qr_code_image_view);
        mMyselfHead = (RoundedImageView) findViewById(R.id.riv_my_qr_code);
        mTvNickName = (TextView) findViewById(R.id.tv_my_nick_name);
        mTvEloScore = (TextView) findViewById(R.id.tv_my_score);
    }

    @Override
    public void initData() {

        String userAvatar = null;
        Bundle _bundle = getIntent().getExtras();
        if (_bundle != null) {
            userAvatar = _bundle.getString("user_head");
            String _userNickName = _bundle.getString("user_nick_name");
            if (TextUtils.isEmpty(_userNickName)) {
                _userNickName = "-";
            }
            mTvNickName.setText(_userNickName);
            String _userScore = _bundle.getString("user_score");
            if (TextUtils.isEmpty(_userScore)) {
                _userScore = "-";
            }

            mTvEloScore.setText(_userScore);
            mUserId = _bundle.getString("user_id");
        }

        // A missing or empty avatar uses the default image; otherwise the extra is treated as a
        // path appended to the asset host.
        if (TextUtils.isEmpty(userAvatar)) {
            userAvatar = "http://assets.example/default_avatar.png";
        } else {
            userAvatar = "http://assets.example/" + userAvatar;
        }
        PicassoUtils.showHeadIconInView(getApplicationContext(), mMyselfHead, userAvatar, false);

        int mQRStyle = STYLE_SIMPLE;
        mQRColor = COLOR_BLACK;
        mIsShowLogo = false;

        //用这张图片生成。
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_app);
        //给位图缩放比列
        Matrix matrix = new Matrix();
        // Scale factors that bring any icon to 40 px; a 160 px icon gets 40/160 = 0.25.
        float scaleWidth = 40f / logo.getWidth();
        float scaleHeight = 40f / logo.getHeight();

        matrix.setScale(scaleWidth, scaleHeight);
        //缩放后的图片
        mLogoInsideBitmap = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), matrix, false);

        // Without a user id no matrix is built, and the following block draws nothing.
        if (!TextUtils.isEmpty(mUserId)) {
            createQRCode(QRCodeUtils.getRulesQRCode(mUserId), mQRStyle);
        }

        // Draws the stored matrix again with the same style and replaces the image createQRCode
        // already set.
        if (mQRBitMatrix != null) {
            mQRBitmap = createQRBitmap(mQRBitMatrix, mQRStyle);
            mQRView.setImageBitmap(mQRBitmap);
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
                finish();
                ActivityUtil.goBack(getActivity(), R.anim.in_from_left, R.anim.out_to_right);
                break;
        }

    }

    /**
     * 生成二维码并显示。
     */
    private void createQRCode(String userId, int style) {
        try {
            // Reads the string's bytes in the platform charset back as ISO-8859-1, so each byte
            // becomes one char that zxing can encode byte for byte.
            String encodedStr = new String(userId.getBytes(), "ISO-8859-1");
            mQRBitMatrix = createQRBitMatrix(encodedStr);
            mQRBitmap = createQRBitmap(mQRBitMatrix, style);
            if (mQRBitmap != null) {
                mQRView.setImageBitmap(mQRBitmap);
            }
        } catch (WriterException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 利用zxing的类库把内容编码成二维码矩阵。
     */
    private BitMatrix createQRBitMatrix(String encodedStr) throws WriterException {
        MultiFormatWriter writer = new MultiFormatWriter();
        // Requests a 300x300 QR matrix; the region math in createQRBitmap assumes this size.
        BitMatrix matrix = writer.encode(encodedStr, BarcodeFormat.QR_CODE, 300, 300);
        return matrix;
    }

    /**
     * 画出二维码到位图上
     */
    private Bitmap createQRBitmap(BitMatrix matrix, int style) {
        // Size is read from the returned matrix, and pixels are stored row-major at index y *
        // width + x.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int halfW = width / 2;
        int halfH = height / 2;
        int[] pixels = new int[width * height];
        // Diagonal boundaries for the colours style, shifted by one after each row, so during row
        // y a1 = y - 150, a2 = y + 150, a3 = 150 - y, a4 = 450 - y.
        int a1 = -150, a2 = 150, a3 = 150, a4 = 450;
        Random random = new Random();
        int color1 = COLORS[random.nextInt(4)];
        int color2 = COLORS[random.nextInt(4)];
        int color3 = COLORS[random.nextInt(4)];
        int color4 = COLORS[random.nextInt(4)];
        int color5 = COLORS[random.nextInt(4)];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {

                //中间区域画logo
                if (x > halfW - IMAGE_HALF_WIDTH && x < halfW + IMAGE_HALF_WIDTH
                        && y > halfH - IMAGE_HALF_WIDTH
                        && y < halfH + IMAGE_HALF_WIDTH && mIsShowLogo) {
                    pixels[y * width + x] = mLogoInsideBitmap.getPixel(x + IMAGE_HALF_WIDTH - halfW, y
                            + IMAGE_HALF_WIDTH - halfH);
                } else {
                    if (matrix.get(x, y)) {//判读二维码矩阵转换的数据是否有像素点。
                        //二维码的颜色设置
                        if (style == STYLE_COLORS) {
                            // Splits the code into four corner triangles and a central diamond. At
                            // y = 200, for example, a1 = 50 and a4 = 250, so x ≤ 50 takes color2,
                            // x ≥ 250 takes color4, and the middle takes color5.
                            if (y >= 150 && x <= a1) {
                                mQRColor = color2;
                            } else if (y <= 150 && x >= a2) {
                                mQRColor = color3;
                            } else if (y <= 150 && x <= a3) {
                                mQRColor = color1;
                            } else if (y >= 150 && x >= a4) {
                                mQRColor = color4;
                            } else {
                                mQRColor = color5;
                            }
                        } else if (style == STYLE_FLOWER) {
                            // Every dark module pixel gets an independent random colour.
                            mQRColor = COLORS[random.nextInt(4)];
                        }
                        pixels[y * width + x] = mQRColor;
                    } else {
                        //背景为白色
                        pixels[y * width + x] = 0xFFFFFFFF;
                    }
                }
            }
            // Row-end updates move the two falling and two rising diagonals one pixel for the next
            // row.
            ++a1;
            ++a2;
            --a3;
            --a4;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        // Stride equals width because the pixel array holds whole rows with no padding.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

}
