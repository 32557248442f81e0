/*
 * Stand-in for com.ifttt.sparklemotion.animations.ScaleAnimation (SparkleMotion), which is not served
 * here; only the members this app calls.
 */
package com.ifttt.sparklemotion.animations;

import android.view.View;

import com.ifttt.sparklemotion.Animation;
import com.ifttt.sparklemotion.Page;

/**
 * Scales a view from one size at rest to another when its page has scrolled a full width.
 */
public class ScaleAnimation extends Animation {

    private final float fromScaleX;
    private final float fromScaleY;
    private final float toScaleX;
    private final float toScaleY;

    public ScaleAnimation(Page page, float fromScaleX, float fromScaleY, float toScaleX, float toScaleY) {
        super(page);
        this.fromScaleX = fromScaleX;
        this.fromScaleY = fromScaleY;
        this.toScaleX = toScaleX;
        this.toScaleY = toScaleY;
    }

    @Override
    public void onAnimate(View v, float offset, float offsetInPixel) {
        float fraction = Math.abs(offset);
        v.setScaleX(fromScaleX + (toScaleX - fromScaleX) * fraction);
        v.setScaleY(fromScaleY + (toScaleY - fromScaleY) * fraction);
    }
}
