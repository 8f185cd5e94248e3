/*
 * ScrollView that builds its one child in code: a vertical LinearLayout holding the helper's
 * header, a FrameLayout for the page content and the helper's footer. Pull handling goes to an
 * XPullHelper: dispatchTouchEvent offers it every touch before normal dispatch, and each scroll
 * change lets it auto load at the bottom. The helper's onRefresh and onLoadMore are forwarded to
 * the IXScrollViewListener when set, and the public setters and stops only delegate.
 */
package com.brateren.pongladder.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * ScrollView with pull-to-refresh and load-more around one content view given by setView. It
 * builds its own single child, so in a layout it must be declared without children.
 */
public class XScrollView extends ScrollView {

    private IXScrollViewListener mScrollViewListener;
    private XPullHelper mPull;
    /**
     * Holds the page content, so setView can swap it without touching the header or footer.
     */
    private FrameLayout mContentLayout;

    public interface IXScrollViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XScrollView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mPull = new XPullHelper(context) {
            @Override
            void onRefresh() {
                if (mScrollViewListener != null) {
                    mScrollViewListener.onRefresh();
                }
            }

            @Override
            void onLoadMore() {
                if (mScrollViewListener != null) {
                    mScrollViewListener.onLoadMore();
                }
            }
        };
        mContentLayout = new FrameLayout(context);
        LinearLayout _layout = new LinearLayout(context);
        _layout.setOrientation(LinearLayout.VERTICAL);
        // The header enters at height 0, closed; the helper then changes the height of this same
        // LayoutParams object as the user pulls.
        _layout.addView(mPull.mHeader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        _layout.addView(mContentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        _layout.addView(mPull.mFooter, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // This becomes the ScrollView's single allowed child; ScrollView throws when given a
        // second one, such as a child declared in the layout.
        addView(_layout, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Places the page content between the header and the footer, replacing any earlier content.
     */
    public void setView(View content) {
        // Clearing first keeps the frame at one content view; addView throws for a view that still
        // has another parent.
        mContentLayout.removeAllViews();
        mContentLayout.addView(content);
    }

    public void setIXScrollViewListener(IXScrollViewListener listener) {
        mScrollViewListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPull.setPullRefreshEnable(enable);
    }

    public void setPullLoadEnable(boolean enable) {
        mPull.setPullLoadEnable(enable);
    }

    public void setAutoLoadEnable(boolean enable) {
        mPull.setAutoLoadEnable(enable);
    }

    public void setRefreshTime(String time) {
        mPull.setRefreshTime(time);
    }

    public void stopRefresh() {
        mPull.stopRefresh();
    }

    public void stopLoadMore() {
        mPull.stopLoadMore();
    }

    /**
     * Watches every touch, also those a clickable content view takes, so that a pull that starts
     * on the content still opens the header.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the header is pulled, scrollTo(0, 0) holds the view at its top so the opening
        // header stays in sight.
        if (mPull.onTouchEvent(ev, !canScrollVertically(-1), !canScrollVertically(1))) {
            scrollTo(0, 0);
        }
        // The event still takes its normal route, so the content and the scrolling receive it as
        // well.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Called on every scroll step; checkAutoLoad starts a load only with auto load on, and
        // startLoadMore's guard makes repeated calls at the bottom do nothing while a load runs.
        mPull.checkAutoLoad(!canScrollVertically(1));
    }
}
