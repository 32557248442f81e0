package com.lantera.timesup.walkthrough;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measures for the walkthrough animations.
 */
public class ScreenConfig {

    /**
     * @return the window size in pixels as {width, height}
     */
    public static int[] getWindowSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
