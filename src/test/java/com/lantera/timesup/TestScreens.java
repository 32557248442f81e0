package com.lantera.timesup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * What the tests do in the user's place: start the app registered, find views by their text,
 * press dialog buttons, switch screens through the menu, bring an app to the front; and rows put
 * straight into the database.
 */
public class TestScreens {

    /** The launcher, for a user who has registered with password 1234. */
    public static MainActivity startRegistered() {
        return startRegisteredScreen().get();
    }

    /** startRegistered, with the controller that pauses and resumes the screen. */
    public static ActivityController<MainActivity> startRegisteredScreen() {
        MyApp.getMyApp().getPreferencesUtils().setBoolForKey("wt_done1", true);
        MyApp.getMyApp().getPreferencesUtils().setStringForKey("password", "1234");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return screen;
    }

    /** Picks entry 0 (timer), 1 (statistics) or 2 (settings) in the shown screen's menu. */
    public static Fragment openScreen(Activity activity, int entry) {
        activity.findViewById(R.id.menu).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        idle();
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /** The first view of this type under root showing this text (any text when null), or null. */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.contentEquals(((TextView) root).getText()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether root shows this text. */
    public static boolean shows(View root, String text) {
        return find(root, TextView.class, text) != null;
    }

    public static View latestDialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    public static void clickDialogButton(String text) {
        idle();
        find(latestDialog(), Button.class, text).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes packageName the app in front, as the blocker reads it. */
    public static void bringToFront(String packageName) {
        bringToFront(packageName, System.currentTimeMillis());
    }

    /** Makes packageName the app in front from the time at (ms) on. */
    public static void bringToFront(String packageName, long at) {
        shadowOf(MyApp.getMyApp().getSystemService(UsageStatsManager.class)).addUsageStats(
                UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(packageName).setFirstTimeStamp(at).setLastTimeStamp(Long.MAX_VALUE)
                        .setLastTimeUsed(at).build());
    }

    /** A closed usage record of appId, started at start ("yyyy-MM-dd HH:mm:ss"). */
    public static void insertUse(String appId, String start, long duration) {
        MyApp.getMyApp().openSqlAdapter();
        SQLiteDatabase db = MyApp.getMyApp().openOrCreateDatabase("adsworking_database", 0, null);
        ContentValues values = new ContentValues();
        values.put("_app_id", appId);
        values.put("_app_lock_id", 0);
        values.put("_app_name", appId.substring(appId.lastIndexOf('.') + 1));
        values.put("_start_time", start);
        values.put("_end_time", start);
        values.put("_duration", duration);
        db.insert("app_time", null, values);
        db.close();
        MyApp.getMyApp().closeSqlAdapter();
    }
}
