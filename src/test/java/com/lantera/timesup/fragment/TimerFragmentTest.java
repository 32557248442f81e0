/*
 * Runs the timer screen against real time and the app database. A confirmed lock is saved to the
 * lock history, starts the time-keeping service and counts down on screen. The countdown ends in a
 * times-up dialog, after which another lock can start. Stopping early asks for the password, and
 * today's usage and lock history are charted and listed.
 */
package com.lantera.timesup.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.lantera.timesup.MainActivity;
import com.lantera.timesup.MyApp;
import com.lantera.timesup.R;
import com.lantera.timesup.TestScreens;
import com.lantera.timesup.lockscreen.LockHelper;
import com.lantera.timesup.service.KeepTimeService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

/**
 * The timer screen: starting a lock and its countdown (job 4), stopping it early (job 5) and
 * today's data (job 6).
 */
@RunWith(RobolectricTestRunner.class)
public class TimerFragmentTest {

    @After
    public void clearToasts() {
        // Cancels leftover toasts so the next test's text search cannot find one from this test.
        SuperActivityToast.cancelAllSuperActivityToasts();
    }

    @Test
    public void confirmedLockIsRecordedAndCountsDown() {
        Activity activity = TestScreens.startRegistered();
        activity.findViewById(R.id.action_btn).performClick();
        // Confirming with no time picked yet must show no_time and open no dialog.
        activity.findViewById(R.id.confirm_timer).performClick();
        TestScreens.idle();
        assertShown(activity, activity.getString(R.string.no_time));
        assertNull(ShadowDialog.getLatestDialog());

        ((TimePicker) activity.findViewById(R.id.timePicker)).setMinute(1);
        activity.findViewById(R.id.confirm_timer).performClick();
        // A one-minute pick must be confirmed in a dialog before the lock starts.
        TestScreens.clickDialogButton(activity.getString(R.string.confirm));

        assertTrue(LockHelper.isLocking());
        assertEquals(60000, LockHelper.getRemaining());
        assertEquals(1, historyRows());
        // startedServices empties the queue. Index 0 is the blocker started along with the
        // launcher, so the time keeper comes second.
        assertEquals(KeepTimeService.class.getName(), startedServices().get(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_after_lock).getVisibility());
        // 60000 ms is shown as hours, two-digit minutes and two-digit seconds: 0:01:00.
        assertEquals(activity.getString(R.string.time_left) + "0:01:00",
                ((TextView) activity.findViewById(R.id.timer_text)).getText().toString());
    }

    @Test
    public void eachLockCountsDownOnceASecondAndEndsWithTimesUpDialog() throws InterruptedException {
        // A two-second lock is already running when the screen opens.
        LockHelper.setLock(true, 2000);
        ActivityController<MainActivity> screen = TestScreens.startRegisteredScreen();
        Activity activity = screen.get();
        TextView timerText = activity.findViewById(R.id.timer_text);
        // Pausing and resuming must leave a single countdown. After 1.5 s one tick has passed,
        // 2000 − 1000 leaves 1 s, shown as 0:00:01; a second ticker would have taken more.
        screen.pause().resume();
        // The sleeps run in real time; idle then runs whatever the countdown posted to the main
        // thread.
        Thread.sleep(1500);
        TestScreens.idle();
        assertEquals(activity.getString(R.string.time_left) + "0:00:01", timerText.getText().toString());
        // By 3.5 s the two seconds are over, so the times-up dialog shows and the screen is back
        // in its before-lock layout.
        Thread.sleep(2000);
        TestScreens.idle();
        assertTrue(TestScreens.shows(TestScreens.latestDialog(), activity.getString(R.string.times_up) + "!"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_before_lock).getVisibility());
        TestScreens.clickDialogButton(activity.getString(R.string.confirm));

        // a second lock in the same screen, with one second left when the screen comes back
        assertTrue(activity.findViewById(R.id.action_btn).isClickable());
        ((TimePicker) activity.findViewById(R.id.timePicker)).setMinute(1);
        activity.findViewById(R.id.confirm_timer).performClick();
        TestScreens.clickDialogButton(activity.getString(R.string.confirm));
        // The action button stays off for as long as a lock runs.
        assertFalse(activity.findViewById(R.id.action_btn).isClickable());
        // Cuts the running lock to one second. Pause and resume make the screen pick up the new
        // time, so 2.5 s later the lock must have ended.
        LockHelper.updateLock(1000);
        screen.pause().resume();
        Thread.sleep(2500);
        TestScreens.idle();
        assertTrue(TestScreens.shows(TestScreens.latestDialog(), activity.getString(R.string.times_up) + "!"));
        assertTrue(activity.findViewById(R.id.action_btn).isClickable());
    }

    @Test
    public void stopNeedsThePassword() {
        LockHelper.setLock(true, 60000);
        Activity activity = TestScreens.startRegistered();
        activity.findViewById(R.id.stop_timer).performClick();
        TestScreens.idle();
        // The first text field of the password dialog is found once and reused, since a wrong
        // entry leaves that dialog open.
        EditText field = TestScreens.find(TestScreens.latestDialog(), EditText.class, null);

        field.setText("9999");
        TestScreens.clickDialogButton("OK");
        // A wrong password shows a message, keeps the dialog open and leaves the lock running.
        assertShown(activity, "Password incorrect");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(LockHelper.isLocking());

        field.setText("1234");
        TestScreens.clickDialogButton("OK");
        assertFalse(LockHelper.isLocking());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The right password ends the lock and stops the time-keeping service.
        assertEquals(KeepTimeService.class.getName(),
                shadowOf(MyApp.getMyApp()).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_before_lock).getVisibility());
    }

    @Test
    public void todaysAppsAndHistoryAreShown() {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // 150000 ms is 2.5 minutes, shown as 2 min in whole minutes; 30000 ms is under a minute,
        // shown as few seconds.
        TestScreens.insertUse("com.example.game", now, 150000);
        TestScreens.insertUse("com.example.chat", now, 30000);
        // Starting and then ending a 90-minute lock leaves one history row, with no lock running
        // when the screen opens.
        LockHelper.setLock(true, 5400000);
        LockHelper.setLock(false, 0);
        Activity activity = TestScreens.startRegistered();

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.indicator).getVisibility());
        java.util.List<SliceValue> slices = ((PieChartView) activity.findViewById(R.id.pie_chart))
                .getPieChartData().getValues();
        assertEquals("game: 2 min", new String(slices.get(0).getLabelAsChars()));
        assertEquals("chat: few seconds", new String(slices.get(1).getLabelAsChars()));
        ListView history = activity.findViewById(R.id.usage_list);
        assertEquals(1, history.getAdapter().getCount());
        View row = history.getAdapter().getView(0, null, history);
        // The lock's 5400000 ms is shown as 1:30:00.
        assertEquals("1:30:00", ((TextView) row.findViewById(R.id.time)).getText().toString());
    }

    @Test
    public void noAppUsedTodayShowsIndicator() {
        // The only row is from 2001, so no app counts as used today.
        TestScreens.insertUse("com.example.game", "2001-01-01 10:00:00", 150000);
        Activity activity = TestScreens.startRegistered();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.indicator).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.chart_layout).getVisibility());
    }

    private static void assertShown(Activity activity, String text) {
        assertTrue(TestScreens.shows(activity.getWindow().getDecorView(), text));
    }

    private static int historyRows() {
        MyApp.getMyApp().openSqlAdapter();
        Cursor cursor = MyApp.getMyApp().getSqlAdapter().retrieveLock(0);
        int rows = cursor.getCount();
        cursor.close();
        MyApp.getMyApp().closeSqlAdapter();
        return rows;
    }

    private static java.util.List<String> startedServices() {
        java.util.List<String> names = new java.util.ArrayList<>();
        // Each getNextStartedService call takes one intent off the queue, so this loop empties it.
        for (Intent i; (i = shadowOf(MyApp.getMyApp()).getNextStartedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }
}
