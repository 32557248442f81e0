/*
 * Shows a floating countdown over other apps. The first start command reads the remaining time
 * from LockHelper, builds a TimerView, adds it through FloatingViewManager, and schedules a Timer
 * tick every second. Each tick posts to the main-thread handler, which subtracts 1000 ms from
 * timeLeft and redraws. mFloatingViewManager also marks the service as running: later start
 * commands return early, and removeFloatingTimer clears it on destroy. The Timer thread only
 * checks timeLeft; all changes happen on the handler's thread.
 */
package com.lantera.timesup.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.lantera.timesup.Utility.CommonUtils;
import com.lantera.timesup.lockscreen.LockHelper;
import com.lantera.timesup.view.TimerView;
import com.lantera.timesup.view.floatingview.FloatingViewListener;
import com.lantera.timesup.view.floatingview.FloatingViewManager;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class FloatingTimerService extends Service implements FloatingViewListener {
    private static final int NOTIFICATION_ID = 9083150;
    private FloatingViewManager mFloatingViewManager;
    WindowManager wm;
    RelativeLayout wrapperView;
    private GestureDetector gestureDetector;
    WifiManager wifiManager;
    private IBinder floatingTimerBinder;
    private TimerView view;
    Handler handler;
    long wifiResetTime = 0;

    final DisplayMetrics metrics = new DisplayMetrics();
    Timer timer;
    long timeLeft = 0;

    public static class FloatTimerServiceBinder extends Binder {
        /**
         * The WeakReference keeps the binder from holding the service in memory after it is
         * destroyed. getService can then return null.
         */
        private final WeakReference<FloatingTimerService> mService;

        FloatTimerServiceBinder(FloatingTimerService service) {
            mService = new WeakReference<>(service);
        }

        public FloatingTimerService getService() {
            return mService.get();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Second and later start commands build nothing and return START_STICKY.
        if (mFloatingViewManager != null) {
            return Service.START_STICKY;
        }

        // onStartCommand runs on the main thread, so every runnable posted through this handler
        // updates the view there.
        handler = new Handler();

        IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The metrics are filled here. Their density scales the overlay argument below.
        wm.getDefaultDisplay().getMetrics(metrics);

        floatingTimerBinder = new FloatTimerServiceBinder(this);
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

        view = new TimerView(this);
        timer = new Timer(false);
        // timeLeft is in milliseconds, since each 1 s tick subtracts 1000.
        timeLeft = LockHelper.getRemaining();

        // The helper posts rather than runs the task, so the first value appears after
        // onStartCommand returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.setDisplayTime(timeLeft);
                }
            }
        });
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // stopSelf is only requested, and onDestroy cancels the timer. The decrement below
                // still runs, so the display can go below zero once.
                if (timeLeft <= 0) {
                    stopSelf();
                }
                // The update is posted twice, once here and once through runOnUiThread, so it runs
                // two main-loop turns after the tick.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (view != null) {
                                    // For example, from 65,000 the first tick shows 64,000. The
                                    // int cast passed to tick keeps its value only up to
                                    // Integer.MAX_VALUE ms, about 24.8 days.
                                    timeLeft = timeLeft - 1000L;
                                    view.setDisplayTime(timeLeft);
                                    view.tick((int) timeLeft);
                                }
                            }
                        });
                    }
                });
            }
        };
        // Starts after 1 s and repeats every 1 s. The Timer is non-daemon; removeFloatingTimer cancels it.
        timer.schedule(task, 1000L, 1000L); // schedule task

        mFloatingViewManager = new FloatingViewManager(this, this);
        mFloatingViewManager.setDisplayMode(1);


        // The last argument is 12 scaled by screen density, for example 24 pixels at density 2.0.
        mFloatingViewManager.addViewToWindow(view, 1.4142F, (int) (12 * metrics.density));
        // When the process is killed, the system restarts the service and redelivers the last
        // intent. The early return above gives START_STICKY instead.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // The timer and views are cleared before the base class finishes destroying the service.
        removeFloatingTimer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder is created in the first start command, so binding before any start returns
        // null.
        return floatingTimerBinder;
    }

    @Override
    public void onFinishFloatingView() {
    }

    /**
     * Cancels the countdown, removes the overlay views and clears the manager, so a later start
     * command builds them again.
     */
    private void removeFloatingTimer() {
        CommonUtils.LogI("Pill Remind", "destroy");
        if (mFloatingViewManager != null) {
            // The timer is created in the same pass as the manager, so it exists whenever the
            // manager is non-null.
            timer.cancel();
            mFloatingViewManager.removeAllViewToWindow();
            mFloatingViewManager = null;
        }
    }

    private void runOnUiThread(Runnable r) {
        // The runnable is posted even when called from the main thread, so it always runs later
        // and never inline.
        handler.post(r);
    }

}
