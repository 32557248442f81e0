/*
 * Stand-in for com.ifttt.sparklemotion.SparkleViewPagerLayout (SparkleMotion), which is not
 * served here; only the members this app calls. A FrameLayout that creates its own support
 * ViewPager (so the layout file gives it no children); SparkleMotion adds decor views around it.
 */
package com.ifttt.sparklemotion;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Frame holding a ViewPager that fills it.
 */
public class SparkleViewPagerLayout extends FrameLayout {

    private final ViewPager viewPager;

    public SparkleViewPagerLayout(Context context) {
        this(context, null);
    }

    public SparkleViewPagerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SparkleViewPagerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewPager getViewPager() {
        return viewPager;
    }
}
