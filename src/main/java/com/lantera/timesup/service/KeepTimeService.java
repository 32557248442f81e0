package com.lantera.timesup.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lantera.timesup.Utility.CommonUtils;
import com.lantera.timesup.lockscreen.LockHelper;
import com.lantera.timesup.lockscreen.LockScreenActivity;

/**
 * Keeps the time of a running lock. Once a second it lowers the stored remaining time and turns
 * the blocker's lock flag on again (the blocker starts with it off each time the alarm restarts
 * it); it also starts the floating countdown. At zero it ends the lock and shows the time's-up
 * screen. Started with no lock running, it stops at once.
 */
public class KeepTimeService extends Service {
    private static final String LOG_TAG = "KeepTimeService";
    private static final long TICK = 1000L;
    private Handler handler;

    /**
     * One second of the lock: posted on the main looper, it posts itself again until the time
     * is up.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A lock stopped early is cleared before stopService: end without the time's-up screen.
            if (!LockHelper.isLocking()) {
                stopSelf();
                return;
            }
            long remaining = LockHelper.getRemaining() - TICK;
            LockHelper.updateLock(remaining);
            if (remaining <= 0) {
                timesUp();
                return;
            }
            sendBroadcast(new Intent(LockHelper.START_LOCK_INTENT));
            handler.postDelayed(this, TICK);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start (boot, the lock screen) restarts the count instead of adding a second one.
        handler.removeCallbacks(tick);
        if (!LockHelper.isLocking()) {
            CommonUtils.LogI(LOG_TAG, "no lock running");
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        CommonUtils.LogI(LOG_TAG, "remaining: " + LockHelper.getRemaining());
        sendBroadcast(new Intent(LockHelper.START_LOCK_INTENT));
        startService(new Intent(this, FloatingTimerService.class));
        handler.postDelayed(tick, TICK);
        return Service.START_STICKY;
    }

    /**
     * Ends the lock and puts up the time's-up screen; onDestroy turns the blocker's lock flag off
     * and removes the floating countdown.
     */
    private void timesUp() {
        CommonUtils.LogI(LOG_TAG, "time's up");
        LockHelper.setLock(false, 0);
        Intent lockScreen = new Intent(this, LockScreenActivity.class);
        lockScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(lockScreen);
        stopSelf();
    }

    /**
     * Reached at the time's up and when a lock is stopped early (stopService).
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        sendBroadcast(new Intent(LockHelper.STOP_LOCK_INTENT));
        stopService(new Intent(this, FloatingTimerService.class));
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
