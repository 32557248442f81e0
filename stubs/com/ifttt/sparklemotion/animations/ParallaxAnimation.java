/*
 * Stand-in for com.ifttt.sparklemotion.animations.ParallaxAnimation (SparkleMotion), which is not served
 * here; only the members this app calls.
 */
package com.ifttt.sparklemotion.animations;

import android.view.View;

import com.ifttt.sparklemotion.Animation;
import com.ifttt.sparklemotion.Page;

/**
 * Moves a view sideways by its page's scroll distance times a factor, so it moves at a different
 * speed than its page; at rest it is not moved.
 */
public class ParallaxAnimation extends Animation {

    private final float factor;

    public ParallaxAnimation(Page page, float factor) {
        super(page);
        this.factor = factor;
    }

    @Override
    public void onAnimate(View v, float offset, float offsetInPixel) {
        v.setTranslationX(offsetInPixel * factor);
    }
}
