/*
 * Feeds a ViewPager from a caller-owned list of prebuilt views; each page object is the view
 * itself, so isViewFromObject is an identity check.
 */
package com.brateren.pongladder.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over a fixed list of views. A page is added to the container when it is instantiated and
 * removed when it is destroyed.
 */
public class AdapterViewPager extends PagerAdapter {

    /**
     * Held as given; changes to the list reach the pager only after notifyDataSetChanged.
     */
    private List<View> mViews = null;

    public AdapterViewPager(List<View> views) {
        this.mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View _view = mViews.get(position);
        // addView throws if the view already has a parent, so each view in the list may be shown
        // only by this pager.
        container.addView(_view);
        return _view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
