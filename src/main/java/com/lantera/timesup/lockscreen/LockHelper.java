/*
 * Static helpers that tie the lock and block screens to stored state. startLocking and
 * startBlocking launch LockActivity or BlockSettingActivity from any Context, and the action
 * strings here name the broadcasts those screens send. Lock state lives in preferences under the
 * IS_LOCKING, DURATION, REMAINING and CURRENT_LOCK_ID keys, while setLock also records each lock
 * in the app's SQL store. getCurrentAppId reports the foreground package, and getWhiteList returns
 * the allowed set with an empty entry added.
 */
package com.lantera.timesup.lockscreen;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lantera.timesup.MyApp;
import com.lantera.timesup.Utility.CommonUtils;
import com.lantera.timesup.Utility.PreferencesUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class LockHelper{
    public static final String LOG_TAG = "LockHelper";

    public static final String START_LOCK_INTENT = "com.lantera.timesup.lock";
    public static final String STOP_LOCK_INTENT = "com.lantera.timesup.unlock";
    public static final String IS_LOCKING = "is_locking";
    public static final String DURATION = "duration";
    public static final String REMAINING = "remaining";
    public static final String PAUSE = "pause";
    public static final String CURRENT_LOCK_ID = "lock_id";
    public static final String WHITE_LIST = "white_list";
    public static final String BLOCK_SETTING = "setting";
    public static final String PAUSE_BLOCK_INTENT = "com.lantera.timesup.unblock";
    public static final String PAUSE_LOCK_INTENT_TEN_SEC = "com.lantera.timesup.pause.ten.sec";


    public static void startLocking(Context context){
        CommonUtils.LogI(LOG_TAG, "startLocking");
        Intent intent = new Intent(context, LockActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the given context need not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startBlocking(Context context, String blockType){
        // Only BLOCK_SETTING, matched case-insensitively, opens a screen; any other type does
        // nothing.
        if(blockType.equalsIgnoreCase(BLOCK_SETTING)){
            Intent intent = new Intent(context, BlockSettingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static boolean isLocking(){
        return MyApp.getMyApp().getPreferencesUtils().getBoolForKey(IS_LOCKING, false);
    }


    /**
     * Opens the SQL adapter for the write and closes it at the end. Enabling inserts a lock row of
     * the given duration, stores its id and sets REMAINING equal to DURATION; disabling updates
     * the row under the stored CURRENT_LOCK_ID (0 if none) and ends with IS_LOCKING, DURATION and
     * REMAINING removed, so isLocking then returns false and both getters return 0.
     */
    public static void setLock(boolean enable, long duration){
        CommonUtils.LogI(LOG_TAG, "setLock enable: " + enable);
        MyApp.getMyApp().openSqlAdapter();
        PreferencesUtils preferencesUtils = MyApp.getMyApp().getPreferencesUtils();
        if(enable){
            long lockId = MyApp.getMyApp().getSqlAdapter().insertLock(duration);
            preferencesUtils.setLongForKey(CURRENT_LOCK_ID, lockId);
            preferencesUtils.setBoolForKey(IS_LOCKING, enable);
            preferencesUtils.setLongForKey(DURATION, duration);
            preferencesUtils.setLongForKey(REMAINING, duration);

        }else{
            MyApp.getMyApp().getSqlAdapter().updateLock(preferencesUtils
                    .getLongForKey(CURRENT_LOCK_ID, 0));
            preferencesUtils.setBoolForKey(IS_LOCKING, enable);
            preferencesUtils.setLongForKey(DURATION, duration);
            preferencesUtils.setLongForKey(DURATION, duration);
            preferencesUtils.removeKey(IS_LOCKING);
            preferencesUtils.removeKey(DURATION);
            preferencesUtils.removeKey(REMAINING);
        }
        MyApp.getMyApp().closeSqlAdapter();
    }

    public static long getRemaining(){
        return MyApp.getMyApp().getPreferencesUtils().getLongForKey(REMAINING, 0);
    }


    public static long getDuration(){
        return MyApp.getMyApp().getPreferencesUtils().getLongForKey(DURATION, 0);
    }

    /**
     * Only REMAINING changes; DURATION and the database row are left as they are.
     */
    public static void updateLock(long remaining){
        PreferencesUtils preferencesUtils = MyApp.getMyApp().getPreferencesUtils();
        preferencesUtils.setLongForKey(REMAINING, remaining);
    }

    public static void pauseLock(){
        PreferencesUtils preferencesUtils = MyApp.getMyApp().getPreferencesUtils();
        // Only sets the PAUSE preference to true.
        preferencesUtils.setBoolForKey(PAUSE, true);
    }

    public static void setWhiteList(Set<String> whiteList){
        PreferencesUtils preferencesUtils = MyApp.getMyApp().getPreferencesUtils();
        preferencesUtils.setStringSetForKey(WHITE_LIST, whiteList);
    }

    public static Set<String> getWhiteList(){
        // The stored set is copied into a new HashSet before the empty string is added, so the
        // preference itself is not altered and an empty result from getCurrentAppId is always
        // found in the list.
        Set<String> whiteList = new HashSet<>(MyApp.getMyApp().getPreferencesUtils().getStringSetForKey(
                WHITE_LIST, new HashSet<String>()));
        whiteList.add("");
        return whiteList;
    }


    /**
     * Returns the package most recently in the foreground, or an empty string when usage stats
     * yield nothing.
     */
    public static String getCurrentAppId(Context context) {
        String currentApp = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager mUsageStatsManager = (UsageStatsManager)context
                    .getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            // Queries daily usage buckets over the last 1000 ms; a null or empty result leaves
            // currentApp as the empty string.
            List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                    time - 1000, time);
            if (stats != null) {
                // Keyed by getLastTimeUsed, the TreeMap's last key belongs to the most recently
                // used package; a later entry with the same timestamp replaces an earlier one.
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
                for (UsageStats usageStats : stats) {
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if ((mySortedMap != null) && (!mySortedMap.isEmpty())) {
                    currentApp = mySortedMap
                            .get(mySortedMap.lastKey()).getPackageName();
                }
            }
        } else {
            // Before Lollipop the package comes from the top activity of the single most recent
            // running task.
            List<ActivityManager.RunningTaskInfo> tasks;
            ActivityManager am = (ActivityManager)context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            tasks = am.getRunningTasks(1);
            ComponentName componentInfo = tasks.get(0).topActivity;
            currentApp = componentInfo.getPackageName();
        }
        return currentApp;
    }




}
