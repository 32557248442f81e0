/*
 * Shows a lock overlay when time runs out. onCreate inflates the lock layout into a
 * RelativeLayout, shows the remaining time from LockHelper, wires the unlock image and the
 * DraggerView, then adds that layout to the window manager as its own window. There are two exits.
 * Tapping unlock removes the overlay and finishes. The dragger's close callback goes through
 * closeOverlay, which also starts KeepTimeService. Each resume hides the navigation bar after a
 * 100 ms delay.
 */
package com.lantera.timesup.lockscreen;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.DragEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantera.timesup.R;
import com.lantera.timesup.Utility.CommonUtils;
import com.lantera.timesup.service.KeepTimeService;
import com.github.ppamorim.dragger.DraggerActivity;
import com.github.ppamorim.dragger.DraggerCallback;
import com.github.ppamorim.dragger.DraggerPosition;
import com.github.ppamorim.dragger.DraggerView;

/**
 * Lock screen shown when the time limit runs out. The layout lives in a view added straight to the
 * window manager, so every exit path must remove that view; onDestroy removes it when still there.
 */
public class LockScreenActivity extends DraggerActivity implements View.OnClickListener, View.OnDragListener, DraggerCallback {

    private ImageView unlock;
    private DraggerView dragView;
    private LockScreenActivity mContext;
    private TextView remaining_time;
    private ActivityManager activityManager;
    private boolean unlocked = false;
    public android.view.WindowManager winManager;
    public RelativeLayout wrapperView;

    private final String LOG_TAG = "LockScreenActivity";
    private PowerManager powerManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These params are set on the activity's own window and are also passed to addView for the
        // overlay. FLAG_NOT_TOUCH_MODAL sends touches outside the window to the windows behind it,
        // and FLAG_NOT_FOCUSABLE keeps the window from taking key focus.
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.OPAQUE);

        // The window manager comes from the application context rather than the activity. The
        // overlay is added to it and removed from it on every exit path.
        winManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wrapperView = new RelativeLayout(getBaseContext());

        getWindow().setAttributes(windowParams);
        // The layout is inflated into wrapperView as its root, so the findViewById calls below
        // search the overlay and not the activity's content view.
        View.inflate(this, R.layout.activity_lockscreen, wrapperView);
        unlock = (ImageView) wrapperView.findViewById(R.id.unlock);
        dragView = (DraggerView) wrapperView.findViewById(R.id.drag);

        remaining_time = (TextView) wrapperView.findViewById(R.id.remaining_time);
        // The remaining time is written once, at creation. Nothing in this class refreshes it
        // while the screen is up.
        remaining_time.setText(CommonUtils.timeStampToString(LockHelper.getRemaining(), this));

        dragView.setDraggerPosition(DraggerPosition.TOP);
        unlock.setOnClickListener(this);
        dragView.setOnDragListener(this);
        dragView.setDraggerCallback(this);

        // This comes last so that every listener is set before the view is shown. Once added,
        // wrapperView has a parent, which is the condition onDestroy checks.
        winManager.addView(wrapperView, windowParams);
        mContext = this;
    }

    /**
     * The unlock image removes the overlay and closes the activity without restarting
     * KeepTimeService. closeOverlay does restart it.
     */
    @Override
    public void onClick(View view) {
        if (view == unlock) {
            // The overlay is removed before finish. onDestroy then finds no parent and skips a
            // second removal, which would fail on a view that is no longer attached.
            winManager.removeViewImmediate(wrapperView);
            finish();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The first call sets FLAG_DISMISS_KEYGUARD, the second FLAG_SHOW_WHEN_LOCKED.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The hide is scheduled on every resume, so the bar is hidden again when the user comes
        // back to this screen.
        executeDelayed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed another way than unlock or drag, by the system for one: the overlay goes too.
        if (wrapperView.getParent() != null) {
            winManager.removeViewImmediate(wrapperView);
        }
    }

    private void closeOverlay() {
        CommonUtils.LogI("LockScreenActivity", "");
        // Removal happens before the service start and finish, so the overlay is gone by the time
        // onDestroy runs its parent check.
        winManager.removeViewImmediate(wrapperView);

        // Unlike the unlock tap, this path starts KeepTimeService again before closing.
        startService(new Intent(this, KeepTimeService.class));
        finish();
    }

    private void executeDelayed() {
        // The Handler is created on the thread that called onResume, the main thread, so
        // hideNavBar runs there 100 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                hideNavBar();
            }
        }, 100L);
    }

    private void hideNavBar() {
        // Below API 19 the bar is hidden until the next touch. From 19 on, the immersive sticky
        // flag keeps the bar hidden after a swipe.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        CommonUtils.LogI("LockScreenActivity drag action", "dragEvent.getAction(): " + dragEvent.getAction());
        if (dragEvent.getAction() == DragEvent.ACTION_DRAG_EXITED) {
        }
        // Returning false declines the drag, so after ACTION_DRAG_STARTED this listener gets no
        // further events for that drag.
        return false;
    }

    @Override
    public void onProgress(double v) {
    }

    @Override
    public void notifyOpen() {
        CommonUtils.LogI("LockScreenActivity drag action", "notifyOpen(): ");
    }

    @Override
    public void notifyClose() {
        CommonUtils.LogI("LockScreenActivity drag action", "notifyClose(): ");
        // Closing the dragger is the drag exit: it removes the overlay, restarts KeepTimeService
        // and finishes the activity.
        closeOverlay();
    }
}
