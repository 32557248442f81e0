/*
 * Stand-in for com.github.ppamorim.dragger.DraggerView (the Dragger library), which is not
 * served here; only the members this app calls. A FrameLayout whose children can be dragged by
 * touch away from the edge set with setDraggerPosition; released past a third of the view's
 * height the content closes (notifyClose), else it springs back (notifyOpen).
 */
package com.github.ppamorim.dragger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Frame whose content is dragged down from the top edge to close it.
 */
public class DraggerView extends FrameLayout {

    private DraggerPosition draggerPosition;
    private DraggerCallback draggerCallback;
    private final int touchSlop;
    private float downY;
    private boolean dragging;

    public DraggerView(Context context) {
        this(context, null);
    }

    public DraggerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDraggerPosition(DraggerPosition draggerPosition) {
        this.draggerPosition = draggerPosition;
    }

    public void setDraggerCallback(DraggerCallback draggerCallback) {
        this.draggerCallback = draggerCallback;
    }

    /**
     * Distance the finger moved away from the anchored edge since it went down.
     */
    private float awayDistance(MotionEvent event) {
        return draggerPosition == DraggerPosition.TOP ? event.getY() - downY : 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (awayDistance(event) > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = Math.max(1, getHeight());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && awayDistance(event) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    float offset = Math.min(height, Math.max(0, awayDistance(event)));
                    moveContent(offset);
                    if (draggerCallback != null) {
                        draggerCallback.onProgress(offset / height);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    boolean close = event.getActionMasked() == MotionEvent.ACTION_UP
                            && awayDistance(event) > height / 3f;
                    moveContent(close ? height : 0);
                    if (draggerCallback != null) {
                        if (close) {
                            draggerCallback.notifyClose();
                        } else {
                            draggerCallback.notifyOpen();
                        }
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void moveContent(float offset) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
    }
}
