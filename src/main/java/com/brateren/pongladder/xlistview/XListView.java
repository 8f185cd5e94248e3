/*
 * ListView that owns an XPullHelper and wires it in. The helper's header and footer views become
 * header and footer rows. Every touch goes to the helper along with whether the list is at its top
 * or bottom, and each idle scroll state lets the helper auto load. The helper's onRefresh and
 * onLoadMore are forwarded to the IXListViewListener when one is set, and the public setters and
 * stop methods only delegate.
 */
package com.brateren.pongladder.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView with pull-to-refresh and load-more. The refresh header is row 0 and the load-more
 * footer is the last row; neither is clickable as an item, so item positions run one ahead of
 * the adapter's.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    private IXListViewListener mListViewListener;
    private XPullHelper mPull;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mPull = new XPullHelper(context) {
            @Override
            void onRefresh() {
                if (mListViewListener != null) {
                    mListViewListener.onRefresh();
                }
            }

            @Override
            void onLoadMore() {
                if (mListViewListener != null) {
                    mListViewListener.onLoadMore();
                }
            }
        };
        // The header starts at height 0, closed, and the helper's onMeasure makes the row exactly
        // that tall; pulls change this same LayoutParams' height.
        mPull.mHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mPull.mFooter.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Added in the constructor, so the header and footer are in place before any adapter is
        // set, which older platform versions require.
        addHeaderView(mPull.mHeader, null, false);
        addFooterView(mPull.mFooter, null, false);
        setHeaderDividersEnabled(false);
        setFooterDividersEnabled(false);
        // Registered on super so the list receives its own scroll states.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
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

    /**
     * @param time the time of the last refresh, already formatted, shown under the header hint
     */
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
     * Opens the header and refreshes as if it had been pulled.
     */
    public void autoRefresh() {
        // Jumps to row 0 first so the header is in view as it opens to full height.
        setSelection(0);
        mPull.autoRefresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // canScrollVertically(-1) false means the list is at its top; while the helper pulls the
        // header, setSelection(0) pins the list to row 0 so the growing header stays visible.
        if (mPull.onTouchEvent(ev, !canScrollVertically(-1), !canScrollVertically(1))) {
            setSelection(0);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // The last visible position equals count minus 1 only when the footer, the last row,
            // is on screen.
            mPull.checkAutoLoad(getLastVisiblePosition() == getCount() - 1);
        }
    }

    /**
     * Required by OnScrollListener; nothing is done on each scroll frame.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
