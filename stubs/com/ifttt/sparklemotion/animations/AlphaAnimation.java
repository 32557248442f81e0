/*
 * Stand-in for com.ifttt.sparklemotion.animations.AlphaAnimation (SparkleMotion), which is not served
 * here; only the members this app calls.
 */
package com.ifttt.sparklemotion.animations;

import android.view.View;

import com.ifttt.sparklemotion.Animation;
import com.ifttt.sparklemotion.Page;

/**
 * Fades a view from one alpha at rest to another when its page has scrolled a full width.
 */
public class AlphaAnimation extends Animation {

    private final float fromAlpha;
    private final float toAlpha;

    public AlphaAnimation(Page page, float fromAlpha, float toAlpha) {
        super(page);
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
    }

    @Override
    public void onAnimate(View v, float offset, float offsetInPixel) {
        v.setAlpha(fromAlpha + (toAlpha - fromAlpha) * Math.abs(offset));
    }
}
