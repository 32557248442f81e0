/*
 * On the boot-completed broadcast, sets the AlarmForService alarm and starts BlockActivityService.
 * When LockHelper reports that a lock is in progress, it also starts KeepTimeService and
 * FloatingTimerService, so the countdown and its overlay come back after a restart.
 */
package com.lantera.timesup.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lantera.timesup.Utility.CommonUtils;
import com.lantera.timesup.lockscreen.AlarmForService;
import com.lantera.timesup.lockscreen.LockHelper;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action reaching this receiver does nothing.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            CommonUtils.LogI("BootReceiver", "device booted");
            AlarmForService alarm = new AlarmForService();
            alarm.setAlarm(context);
            Intent service = new Intent(context, BlockActivityService.class);
            context.startService(service);
            if (LockHelper.isLocking()) {
                Intent timerService = new Intent(context, KeepTimeService.class);
                context.startService(timerService);
                Intent floatingTimerService = new Intent(context, FloatingTimerService.class);
                context.startService(floatingTimerService);
            }
        }
    }
}
