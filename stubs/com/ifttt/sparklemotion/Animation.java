/*
 * Stand-in for com.ifttt.sparklemotion.Animation (SparkleMotion), which is not served here; only
 * the members this app calls.
 */
package com.ifttt.sparklemotion;

import android.view.View;
import android.view.animation.Interpolator;

/**
 * A change applied to a view as the pager scrolls through the animation's Page. The offset given
 * to onAnimate runs from 0 (page at rest) towards -1 or 1 (page scrolled a full width left or
 * right), shaped by the interpolator when one is set.
 */
public abstract class Animation {

    final Page page;
    private Interpolator interpolator;

    public Animation(Page page) {
        this.page = page;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * @param offset     signed fraction of a page width, clamped to -1..1
     * @param pageWidth  width of one page in pixels
     */
    void run(View view, float offset, float pageWidth) {
        float fraction = Math.min(1f, Math.abs(offset));
        if (interpolator != null) {
            fraction = interpolator.getInterpolation(fraction);
        }
        float signed = offset < 0 ? -fraction : fraction;
        onAnimate(view, signed, signed * pageWidth);
    }

    public abstract void onAnimate(View v, float offset, float offsetInPixel);
}
