package com.lantera.timesup.view.floatingview;

/**
 * Told by FloatingViewManager when its views have left the window.
 */
public interface FloatingViewListener {
    void onFinishFloatingView();
}
