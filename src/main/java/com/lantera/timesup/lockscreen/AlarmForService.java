package com.lantera.timesup.lockscreen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lantera.timesup.Utility.CommonUtils;
import com.lantera.timesup.service.BlockActivityService;

/**
 * Restarts the blocker about once a minute, so a block paused by the unlock button or the PIN
 * resumes ("The block will resume in 1 min").
 */
public class AlarmForService extends BroadcastReceiver {
    private static final long INTERVAL = 60 * 1000L;

    @Override
    public void onReceive(Context context, Intent intent) {
        CommonUtils.LogI("AlarmForService", "restart the blocker");
        context.startService(new Intent(context, BlockActivityService.class));
    }

    /**
     * Arms the repeating alarm that sends this receiver its broadcast; arming it again replaces it.
     */
    public void setAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AlarmForService.class), PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INTERVAL,
                INTERVAL, pendingIntent);
    }
}
