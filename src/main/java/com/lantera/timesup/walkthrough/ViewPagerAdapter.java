package com.lantera.timesup.walkthrough;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter whose pages are plain views built by the subclass.
 */
public abstract class ViewPagerAdapter extends PagerAdapter {

    /**
     * @return the view of the page at the given position, not yet added to the container
     */
    protected abstract View getView(int position, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(position, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
