package com.lantera.timesup.view.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows views over other apps through the WindowManager, in the top left corner, and removes
 * them again.
 */
public class FloatingViewManager {
    private final WindowManager windowManager;
    private final FloatingViewListener listener;
    private final List<View> views = new ArrayList<>();
    private int displayMode;

    public FloatingViewManager(Context context, FloatingViewListener listener) {
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.listener = listener;
    }

    /**
     * 1 shows the views, any other mode hides them.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        for (View view : views) {
            view.setVisibility(visibility());
        }
    }

    private int visibility() {
        return displayMode == 1 ? View.VISIBLE : View.GONE;
    }

    /**
     * Adds the view over other apps.
     *
     * @param shape      width to height ratio of the view's box at least (1.4142 for a flat box)
     * @param overMargin distance of the view from the screen's top and left edges, in pixels
     */
    public void addViewToWindow(View view, float shape, int overMargin) {
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.setMinimumWidth(Math.round(view.getMeasuredHeight() * shape));
        // The window wraps the view, so it grows with the text set after it is added.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = overMargin;
        params.y = overMargin;
        view.setVisibility(visibility());
        windowManager.addView(view, params);
        views.add(view);
    }

    /**
     * Removes every view added and tells the listener.
     */
    public void removeAllViewToWindow() {
        for (View view : views) {
            windowManager.removeViewImmediate(view);
        }
        views.clear();
        listener.onFinishFloatingView();
    }
}
