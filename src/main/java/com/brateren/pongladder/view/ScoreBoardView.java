/*
 * A LinearLayout that shows a badge image and up to three circular head icons, inflated from a
 * layout resource into itself. Every constructor inflates the layout and caches the five child
 * views, and the XML constructors then read the badge drawable from the styled attributes. Callers
 * pass a list of icon strings to setHeadIcon. It switches between a placeholder text and one to
 * three icons, and hands each shown icon to PicassoUtils with the application context. Only the
 * first three entries of the list are ever shown.
 */
package com.brateren.pongladder.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brateren.pongladder.R;
import com.brateren.pongladder.roundedimageview.RoundedImageView;
import com.brateren.pongladder.util.PicassoUtils;

import java.util.List;

/**
 * 挑战赛战绩判断
 */
public class ScoreBoardView extends LinearLayout {


    /**
     * Three icon slots that setHeadIcon fills in list order.
     */
    private RoundedImageView mFirstHeadIcon = null;
    private RoundedImageView mSecondHeadIcon = null;
    private RoundedImageView mThirdHeadIcon = null;
    private ImageView mIvBadge = null;
    /**
     * Placeholder text shown instead of the icons when the list is empty.
     */
    private TextView mTvNoHeadIcon = null;

    /**
     * When the view is built from code no attributes are read, so setBadgeIcon is never called and
     * the badge keeps whatever the inflated layout gives it.
     */
    public ScoreBoardView(Context context) {
        super(context);
        initUI(context);
    }

    public ScoreBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
        initAttrs(attrs);
    }

    public ScoreBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI(context);
        initAttrs(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScoreBoardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initUI(context);
        initAttrs(attrs);
    }

    /**
     * 初始化UI
     *
     * @param context
     */
    private void initUI(Context context) {

        // 填充视图布局
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.layout_score_board_view, this);
        mFirstHeadIcon = (RoundedImageView) findViewById(R.id.riv_head_icon1);
        mSecondHeadIcon = (RoundedImageView) findViewById(R.id.riv_head_icon2);
        mThirdHeadIcon = (RoundedImageView) findViewById(R.id.riv_head_icon3);
        mIvBadge = (ImageView) findViewById(R.id.iv_badge);
        mTvNoHeadIcon = (TextView) findViewById(R.id.tv_no_head);

    }

    /**
     * 初始化自定义属性
     *
     * @param attrs
     */
    private void initAttrs(AttributeSet attrs) {

        TypedArray _typeArray = getContext().obtainStyledAttributes(attrs, R.styleable.ScoreBoardView);
        // Attribute index 0 holds the badge drawable. Without it, the default mipmap icon is used.
        int _badgeRes = _typeArray.getResourceId(0, R.mipmap.icon_badge);
        setBadgeIcon(_badgeRes);
        _typeArray.recycle();

    }

    /**
     * 设置奖牌图标
     *
     * @param resId
     */
    private void setBadgeIcon(int resId) {
        // From API 21 the themed getDrawable overload is used, here with a new theme created from
        // the resources. Older versions fall back to the single-argument form.
        if (Build.VERSION.SDK_INT >= 21)
            mIvBadge.setImageDrawable(getResources().getDrawable(resId, getResources().newTheme()));
        else
            mIvBadge.setImageDrawable(getResources().getDrawable(resId));
    }

    /**
     * 设置头像图标
     *
     * @param heandIconList
     */
    public void setHeadIcon(List<String> heandIconList) {

        // Hidden icons use INVISIBLE rather than GONE, so every slot keeps its space and the shown
        // icons stay in place. Only the placeholder is removed with GONE.
        if (heandIconList.size() <= 0) {
            mTvNoHeadIcon.setVisibility(View.VISIBLE);
            mFirstHeadIcon.setVisibility(View.INVISIBLE);
            mSecondHeadIcon.setVisibility(View.INVISIBLE);
            mThirdHeadIcon.setVisibility(View.INVISIBLE);
        } else if (heandIconList.size() == 1) {
            mTvNoHeadIcon.setVisibility(View.GONE);
            mFirstHeadIcon.setVisibility(View.VISIBLE);
            mSecondHeadIcon.setVisibility(View.INVISIBLE);
            mThirdHeadIcon.setVisibility(View.INVISIBLE);
            // With one entry, only the first slot is loaded and the other two stay hidden.
            PicassoUtils.showHeadIconInView(getContext().getApplicationContext(), mFirstHeadIcon, heandIconList.get(0), false);
        } else if (heandIconList.size() == 2) {
            mTvNoHeadIcon.setVisibility(View.GONE);
            mFirstHeadIcon.setVisibility(View.VISIBLE);
            mSecondHeadIcon.setVisibility(View.VISIBLE);
            mThirdHeadIcon.setVisibility(View.INVISIBLE);
            PicassoUtils.showHeadIconInView(getContext().getApplicationContext(), mFirstHeadIcon, heandIconList.get(0), false);
            PicassoUtils.showHeadIconInView(getContext().getApplicationContext(), mSecondHeadIcon, heandIconList.get(1), false);
        } else if (heandIconList.size() >= 3) {
            mTvNoHeadIcon.setVisibility(View.GONE);
            mFirstHeadIcon.setVisibility(View.VISIBLE);
            mSecondHeadIcon.setVisibility(View.VISIBLE);
            mThirdHeadIcon.setVisibility(View.VISIBLE);
            PicassoUtils.showHeadIconInView(getContext().getApplicationContext(), mFirstHeadIcon, heandIconList.get(0), false);
            PicassoUtils.showHeadIconInView(getContext().getApplicationContext(), mSecondHeadIcon, heandIconList.get(1), false);
            PicassoUtils.showHeadIconInView(getContext().getApplicationContext(), mThirdHeadIcon, heandIconList.get(2), false);
        }

    }
}
