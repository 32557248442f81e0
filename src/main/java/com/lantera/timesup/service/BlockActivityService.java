/*
 * Polls which app is in front and records usage spans. onCreate registers a receiver for four
 * LockHelper actions and starts a worker thread running AppBlockerRunnable. The receiver sets the
 * volatile flags block, lock and pause, and the loop reads them. On each pass the loop may first
 * sleep 5 s, then reads the current app id and records a new usage row when the id changed. It
 * then starts setting blocking for ids containing "setting", or starts locking for other apps
 * while lock is set. The loop ends when block goes false.
 */
package com.lantera.timesup.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;

import com.lantera.timesup.MyApp;
import com.lantera.timesup.Utility.CommonUtils;
import com.lantera.timesup.Utility.SqlAdapter;
import com.lantera.timesup.lockscreen.LockHelper;

public class BlockActivityService extends Service {
    private static String LOG_TAG = "block_app";
    /**
     * While true the worker keeps looping. Only PAUSE_BLOCK_INTENT or onDestroy clears it.
     */
    private volatile boolean block = true;
    /**
     * Set by START_LOCK_INTENT and cleared by STOP_LOCK_INTENT. Only apps outside the phone,
     * contact and settings checks are locked while it is set.
     */
    private volatile boolean lock = false;
    /**
     * A one-shot flag. The loop sleeps 5 s on its next pass, then clears it.
     */
    private volatile boolean pause = false;
    Handler handler;
    private String currentApp = "";
    /**
     * previousApp starts empty, so the first recorded app has no earlier row to close.
     */
    private String previousApp = "";

    @Override
    public IBinder onBind(Intent intent) {
        CommonUtils.LogI(LOG_TAG, "in onBind");
        // The extra defaults to true when missing. Returning null means binders get no interface
        // back.
        this.block = intent.getBooleanExtra("is_block", true);

        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CommonUtils.LogI(LOG_TAG, "in onCreate");
        handler = new Handler();

        thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        IntentFilter broadcastFilter = new IntentFilter(LockHelper.PAUSE_BLOCK_INTENT);
        broadcastFilter.addAction(LockHelper.START_LOCK_INTENT);
        broadcastFilter.addAction(LockHelper.STOP_LOCK_INTENT);
        broadcastFilter.addAction(LockHelper.PAUSE_LOCK_INTENT_TEN_SEC);
        // From API 33, a receiver registered at run time must declare whether it is exported.
        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(unlockReceiver, broadcastFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(unlockReceiver, broadcastFilter);
        }

        appBlockerRunnable = new AppBlockerRunnable();
        timerThread = new Thread(appBlockerRunnable);
        timerThread.start();
    }

    private Runnable appBlockerRunnable;

    @Override
    public void onRebind(Intent intent) {
        CommonUtils.LogI(LOG_TAG, "in onRebind");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        CommonUtils.LogI(LOG_TAG, "in onUnbind");
        // Returning true makes the system call onRebind for later binds, rather than onBind.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered here, matching its registration in onCreate.
        unregisterReceiver(unlockReceiver);
        thread.quit();
        // Ends the loop as the unblock broadcast does; join() waits until it exits.
        block = false;
        if (timerThread != null) {
            try {
                // Blocks the calling thread until the current pass ends. If that pass is in its
                // pause sleep, this can take up to about 5 s.
                timerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            timerThread = null;
        }
        CommonUtils.LogI(LOG_TAG, "in onDestroy");
    }

    class AppBlockerRunnable implements Runnable {
        AppBlockerRunnable() {
        }

        @Override
        public void run() {
            LockHelper.getWhiteList();
            CommonUtils.getLauncherList(BlockActivityService.this);

            MyApp.getMyApp().getSqlAdapter();
            while (block) {
                synchronized (this) {
                    try {
                        if (pause) {
                            Thread.sleep(5000);
                            pause = false;
                        }
                        CommonUtils.LogI(LOG_TAG, "timeRemain: " + timeRemain);
                        CommonUtils.LogI(LOG_TAG, "lock: " + lock);
                        CommonUtils.LogI(LOG_TAG, "currentApp: " + currentApp);

                        // The time is taken before the current app is read, so recordUsing closes
                        // the previous span at this pass's time.
                        phoneEndTime = System.currentTimeMillis();
                        currentApp = LockHelper.getCurrentAppId(BlockActivityService.this);
                        // An empty id or an unchanged app records nothing. For example, with
                        // previousApp "a" and currentApp "b", a's row gets its duration and a new
                        // row opens for b.
                        if (!currentApp.isEmpty() && !currentApp.equals(previousApp)) {
                            recordUsing();
                        }
                        // phone and contact apps are never blocked
                        if (currentApp.contains("phone") || currentApp.contains("skype") || currentApp.contains("contact") || currentApp.contains("contacts")) {
                        } else if (currentApp.contains("settings") || currentApp.contains("setting")) {
                            // The phone and contact check comes first, so an id containing both
                            // "phone" and "setting" is not blocked. A settings id is blocked even
                            // when lock is false.
                            LockHelper.startBlocking(BlockActivityService.this, LockHelper.BLOCK_SETTING);
                        } else {
                            // The comparison with the app's own package, ignoring case, keeps its
                            // own screens, the lock screen included, from triggering another lock.
                            if (lock && !currentApp.equalsIgnoreCase("com.lantera.timesup")) {
                                LockHelper.startLocking(BlockActivityService.this);
                            }
                        }
                    } catch (SQLException e) {
                        // An SQL failure is logged, and the loop carries on with its next pass.
                        CommonUtils.LogE(LOG_TAG, "error from " + LOG_TAG + ", " + e.toString());
                    } catch (InterruptedException e) {
                        // If the pause sleep is interrupted, pause stays true, so the next pass
                        // sleeps again.
                        e.printStackTrace();
                    }
                }
            }
            // The service stops itself when the loop ends. After a PAUSE_BLOCK_INTENT broadcast,
            // this is what shuts it down.
            stopSelf();
        }
    }

    /**
     * Closes the record of the app that was in front and opens one for the app now in front.
     * The adapter is opened for these writes, so a screen closing it does not close it under them.
     */
    private void recordUsing() {
        MyApp.getMyApp().openSqlAdapter();
        SqlAdapter sqlAdapter = MyApp.getMyApp().getSqlAdapter();
        if (!previousApp.isEmpty()) {
            // The open row's duration is this pass's time minus the span start, in milliseconds.
            // For example, 1,000,000 minus 940,000 gives 60,000. The first record skips this step
            // because no row is open yet.
            sqlAdapter.updateUsingtime(usingRecordId, phoneEndTime - phoneStart);
        }
        // The new row is tagged with the current lock id from preferences, or 0 when none is
        // stored.
        usingRecordId = sqlAdapter.insertUsingRecord(currentApp, getAppLabel(currentApp),
                MyApp.getMyApp().getPreferencesUtils().getLongForKey(LockHelper.CURRENT_LOCK_ID, 0));
        MyApp.getMyApp().closeSqlAdapter();
        previousApp = currentApp;
        // The next span starts at this pass's time, so consecutive spans share their boundary.
        phoneStart = phoneEndTime;
    }

    private String getAppLabel(String packageName) {
        try {
            PackageManager packageManager = getPackageManager();
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // An id that is not an installed package is recorded under its raw id as the label.
            return packageName;
        }
    }

    /**
     * The flags are volatile, so the loop sees each change on its next pass. lock and unlock only
     * set or clear lock, so the last broadcast wins.
     */
    private final BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CommonUtils.LogI(LOG_TAG, "broadcast");
            // The four checks are independent ifs. Each broadcast sets only the flag matching its
            // action. The stop and pause actions are compared ignoring case.
            if (intent.getAction().equals(LockHelper.PAUSE_BLOCK_INTENT)) {
                block = false;
            }
            if (intent.getAction().equals(LockHelper.START_LOCK_INTENT)) {
                lock = true;
            }
            if (intent.getAction().equalsIgnoreCase(LockHelper.STOP_LOCK_INTENT)) {
                lock = false;
            }
            if (intent.getAction().equalsIgnoreCase(LockHelper.PAUSE_LOCK_INTENT_TEN_SEC)) {
                pause = true;
            }
        }
    };

    public class MyBinder extends Binder {
        /**
         * Returns this service to same-process code holding the binder.
         */
        BlockActivityService getService() {
            return BlockActivityService.this;
        }
    }

    private Thread timerThread;
    private HandlerThread thread;
    long timeRemain;
    /**
     * Start time of the current usage span, in milliseconds since the epoch.
     */
    long phoneStart;
    long phoneEndTime;
    /**
     * Id of the usage row still open. It is filled by insertUsingRecord and updated when the front
     * app changes.
     */
    long usingRecordId;
}
