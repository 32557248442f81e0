/*
 * Stand-in for com.ifttt.sparklemotion.animations.TranslationAnimation (SparkleMotion), which is not served
 * here; only the members this app calls.
 */
package com.ifttt.sparklemotion.animations;

import android.view.View;

import com.ifttt.sparklemotion.Animation;
import com.ifttt.sparklemotion.Page;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Moves a view from one translation (pixels) at rest to another when its page has scrolled a
 * full width. When absolute is false the values are added to the translation the view had when
 * this animation first ran on it.
 */
public class TranslationAnimation extends Animation {

    private final float fromX;
    private final float fromY;
    private final float toX;
    private final float toY;
    private final boolean absolute;
    private final Map<View, float[]> startTranslations = new WeakHashMap<>();

    public TranslationAnimation(Page page, float fromX, float fromY, float toX, float toY, boolean absolute) {
        super(page);
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
        this.absolute = absolute;
    }

    @Override
    public void onAnimate(View v, float offset, float offsetInPixel) {
        float baseX = 0;
        float baseY = 0;
        if (!absolute) {
            float[] start = startTranslations.get(v);
            if (start == null) {
                start = new float[]{v.getTranslationX(), v.getTranslationY()};
                startTranslations.put(v, start);
            }
            baseX = start[0];
            baseY = start[1];
        }
        float fraction = Math.abs(offset);
        v.setTranslationX(baseX + fromX + (toX - fromX) * fraction);
        v.setTranslationY(baseY + fromY + (toY - fromY) * fraction);
    }
}
