/*
 * Builds the header and footer views in code and keeps a small state for each: the header goes
 * normal, ready or loading as its layout height changes, and the footer does the same as
 * mFooterPull changes. The owner passes every touch to onTouchEvent with its at-top and at-bottom
 * state, and its scroll results to checkAutoLoad. The helper resizes the header, updates hints and
 * spinners, and calls the abstract onRefresh or onLoadMore that the owner implements.
 * mPullRefreshing and mPullLoading block new starts until stopRefresh or stopLoadMore.
 */
package com.brateren.pongladder.xlistview;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brateren.pongladder.R;

/**
 * The refresh header, the load-more footer and the pull handling shared by XListView and
 * XScrollView. Pulling down at the top opens the header; released beyond its full height it
 * refreshes. Pulling up at the bottom, tapping the footer or (with auto load) reaching the bottom
 * loads more. Each stays busy until stopRefresh / stopLoadMore.
 */
abstract class XPullHelper {

    /**
     * Finger travel is divided by this before it becomes header height, so 90 px of drag opens 50
     * px of header.
     */
    private static final float OFFSET_RADIO = 1.8f;
    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    /**
     * Its layout height is how far the header is pulled out (0 when closed).
     */
    final LinearLayout mHeader;
    /**
     * Outer footer row; with its content GONE while load-more is off, the row has no height.
     */
    final LinearLayout mFooter;
    private final LinearLayout mFooterContent;
    private final TextView mHeaderHint;
    private final TextView mHeaderTime;
    private final ProgressBar mHeaderProgress;
    private final TextView mFooterHint;
    private final ProgressBar mFooterProgress;
    /**
     * Full header height, 60 dp in pixels; releasing the header beyond it starts a refresh.
     */
    private final int mHeaderHeight;
    /**
     * Upward drag, 50 dp in pixels, past which releasing loads more; also the footer content's
     * minimum height.
     */
    private final int mLoadMoreDelta;

    /**
     * Raw y of the previous event, or -1 between gestures.
     */
    private float mLastY = -1;
    /**
     * Upward drag gathered at the bottom during the current gesture, never negative, reset to 0 on
     * release.
     */
    private int mFooterPull = 0;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = false;
    private boolean mEnableAutoLoad = false;
    private boolean mPullRefreshing = false;
    private boolean mPullLoading = false;

    XPullHelper(Context context) {
        float _density = context.getResources().getDisplayMetrics().density;
        // E.g. at density 2: a 120 px header and a 100 px load-more threshold.
        mHeaderHeight = (int) (60 * _density);
        mLoadMoreDelta = (int) (50 * _density);

        mHeaderHint = new TextView(context);
        mHeaderTime = new TextView(context);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        LinearLayout _texts = new LinearLayout(context);
        _texts.setOrientation(LinearLayout.VERTICAL);
        _texts.setGravity(Gravity.CENTER_HORIZONTAL);
        _texts.addView(mHeaderHint);
        _texts.addView(mHeaderTime);
        LinearLayout _headerContent = new LinearLayout(context);
        _headerContent.setGravity(Gravity.CENTER);
        _headerContent.addView(mHeaderProgress);
        _headerContent.addView(_texts);
        mHeader = new LinearLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // A list measures a row of height 0 at its natural height; the header is as tall as it is pulled.
                super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(getLayoutParams().height,
                        View.MeasureSpec.EXACTLY));
            }
        };
        mHeader.setOrientation(LinearLayout.VERTICAL);
        // With the header shorter than its content, the bottom of the content shows.
        mHeader.setGravity(Gravity.BOTTOM);
        mHeader.addView(_headerContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight));

        mFooterHint = new TextView(context);
        mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mFooterContent = new LinearLayout(context);
        mFooterContent.setGravity(Gravity.CENTER);
        mFooterContent.setMinimumHeight(mLoadMoreDelta);
        mFooterContent.addView(mFooterProgress);
        mFooterContent.addView(mFooterHint);
        // A tap goes through startLoadMore's guard like a pull does, so taps while loading or with
        // load-more off do nothing.
        mFooterContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        mFooter = new LinearLayout(context);
        mFooter.addView(mFooterContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Starts with normal hints and no spinners; the footer content stays hidden until
        // setPullLoadEnable(true).
        setHeaderState(STATE_NORMAL);
        setFooterState(STATE_NORMAL);
        mFooterContent.setVisibility(View.GONE);
    }

    abstract void onRefresh();

    abstract void onLoadMore();

    void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // Turning refresh off closes the header unless a refresh is running; that header closes on
        // stopRefresh.
        if (!enable && !mPullRefreshing) {
            setHeaderHeight(0);
        }
    }

    void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Any load under way is dropped, so a later stopLoadMore does nothing and a new load can
        // start at once.
        mPullLoading = false;
        setFooterState(STATE_NORMAL);
        mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    void setAutoLoadEnable(boolean enable) {
        mEnableAutoLoad = enable;
    }

    void setRefreshTime(String time) {
        // The formatted time fills the string resource's format argument; the header's context
        // supplies the resources.
        mHeaderTime.setText(mHeader.getContext().getString(R.string.xlistview_header_last_time, time));
    }

    void stopRefresh() {
        // Guarded, so a stop with no refresh under way leaves a header that is being pulled alone.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderHeight(0);
            setHeaderState(STATE_NORMAL);
        }
    }

    void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    void autoRefresh() {
        if (mEnablePullRefresh && !mPullRefreshing) {
            // Opens the header to full height at once, without a pull, then refreshes; does
            // nothing while refresh is off or already running.
            setHeaderHeight(mHeaderHeight);
            startRefresh();
        }
    }

    /**
     * Loads more when auto load is on and the view has reached its bottom.
     */
    void checkAutoLoad(boolean atBottom) {
        if (mEnableAutoLoad && atBottom) {
            startLoadMore();
        }
    }

    /**
     * Follows a touch of the owning view.
     *
     * @param atTop    the view cannot scroll further up
     * @param atBottom the view cannot scroll further down
     * @return true while the header is being pulled, so that the owner keeps itself at the top
     */
    boolean onTouchEvent(MotionEvent ev, boolean atTop, boolean atBottom) {
        // On a first event with no known previous y, the gesture starts from this event, so its
        // delta is 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                return false;
            case MotionEvent.ACTION_MOVE:
                // A positive delta means the finger moved down.
                float _deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int _visible = mHeader.getLayoutParams().height;
                // The header follows the finger while the owner is at its top and either some
                // header shows or the finger moves down; moving up shrinks it, and setHeaderHeight
                // stops it at 0.
                if (mEnablePullRefresh && !mPullRefreshing && atTop && (_visible > 0 || _deltaY > 0)) {
                    // E.g. header at 100 px, finger down 36 px: 100 + 36 / 1.8 = 120 px.
                    setHeaderHeight((int) (_visible + _deltaY / OFFSET_RADIO));
                    // With a 120 px full height, 121 px and up reads ready, 120 px or less normal.
                    setHeaderState(mHeader.getLayoutParams().height > mHeaderHeight ? STATE_READY : STATE_NORMAL);
                    return true;
                }
                // Reached only when the header did not take the move. At the bottom, an upward
                // finger (negative delta) adds to mFooterPull, and a downward one takes it back,
                // no lower than 0.
                if (mEnablePullLoad && !mPullLoading && atBottom && (mFooterPull > 0 || _deltaY < 0)) {
                    // E.g. pull 80, finger up 30: 80 - (-30) = 110, above a 100 px threshold, so
                    // the footer reads ready.
                    mFooterPull = Math.max(0, mFooterPull - (int) _deltaY);
                    setFooterState(mFooterPull > mLoadMoreDelta ? STATE_READY : STATE_NORMAL);
                }
                return false;
            default:
                // ACTION_UP or ACTION_CANCEL ends the pull.
                mLastY = -1;
                // A header held open by a refresh stays as it is; otherwise one past full height
                // snaps to full height and refreshes, and a shorter one closes.
                if (!mPullRefreshing && mHeader.getLayoutParams().height > 0) {
                    if (mHeader.getLayoutParams().height > mHeaderHeight) {
                        setHeaderHeight(mHeaderHeight);
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                // Released past the threshold it loads, under startLoadMore's guards; short of it
                // the hint goes back to normal unless a load is running, whose loading state must
                // stay.
                if (mFooterPull > 0) {
                    if (mFooterPull > mLoadMoreDelta) {
                        startLoadMore();
                    } else if (!mPullLoading) {
                        setFooterState(STATE_NORMAL);
                    }
                    // Cleared on every release, so the next gesture counts from 0.
                    mFooterPull = 0;
                }
                return false;
        }
    }

    private void startRefresh() {
        // The flag and hint are set before onRefresh, so a stopRefresh called from inside the
        // listener finds the flag and closes the header.
        mPullRefreshing = true;
        setHeaderState(STATE_LOADING);
        onRefresh();
    }

    private void startLoadMore() {
        // Pull, tap and auto load all come through here, so load-more off or a load under way
        // makes each of them do nothing.
        if (mEnablePullLoad && !mPullLoading) {
            mPullLoading = true;
            setFooterState(STATE_LOADING);
            onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams _params = mHeader.getLayoutParams();
        // Negative heights become 0; setLayoutParams requests a new layout, so the row resizes on
        // the next pass.
        _params.height = Math.max(0, height);
        mHeader.setLayoutParams(_params);
    }

    private void setHeaderState(int state) {
        mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        int _hint = state == STATE_LOADING ? R.string.xlistview_header_hint_loading
                : state == STATE_READY ? R.string.xlistview_header_hint_ready
                : R.string.xlistview_header_hint_normal;
        mHeaderHint.setText(_hint);
    }

    private void setFooterState(int state) {
        mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        int _hint = state == STATE_LOADING ? R.string.xlistview_header_hint_loading
                : state == STATE_READY ? R.string.xlistview_footer_hint_ready
                : R.string.xlistview_footer_hint_normal;
        mFooterHint.setText(_hint);
    }
}
