/*
 * Stand-in for com.ifttt.sparklemotion.animations.RotationAnimation (SparkleMotion), which is not served
 * here; only the members this app calls.
 */
package com.ifttt.sparklemotion.animations;

import android.view.View;

import com.ifttt.sparklemotion.Animation;
import com.ifttt.sparklemotion.Page;

/**
 * Rotates a view from one angle (degrees) at rest to another when its page has scrolled a full
 * width.
 */
public class RotationAnimation extends Animation {

    private final float fromDegrees;
    private final float toDegrees;

    public RotationAnimation(Page page, float fromDegrees, float toDegrees) {
        super(page);
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
    }

    @Override
    public void onAnimate(View v, float offset, float offsetInPixel) {
        v.setRotation(fromDegrees + (toDegrees - fromDegrees) * Math.abs(offset));
    }
}
