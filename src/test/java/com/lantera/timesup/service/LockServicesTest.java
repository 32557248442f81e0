/*
 * Tests the lock's timing services, the floating countdown overlay, the time's-up screen and the
 * restarts at boot and by alarm, all under Robolectric. Each test sets the lock through
 * LockHelper.setLock with a remaining time in milliseconds, builds services or activities, and
 * advances the main looper with idle or idleFor. Results are read from the application shadow:
 * broadcasts counted by action, and started or stopped services and activities taken from queues.
 * Because nextStartedService and the getNext calls remove the entry they return, the order of the
 * assertions must follow the order of the starts.
 */
package com.lantera.timesup.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lantera.timesup.MyApp;
import com.lantera.timesup.R;
import com.lantera.timesup.lockscreen.AlarmForService;
import com.lantera.timesup.lockscreen.LockHelper;
import com.lantera.timesup.lockscreen.LockScreenActivity;
import com.lantera.timesup.view.TimerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/**
 * The lock's time keeping, the floating countdown, the time's-up screen and the restart at boot
 * and by the alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class LockServicesTest {
    private final Application app = MyApp.getMyApp();

    @Test
    public void timeUpEndsLockAndShowsTimesUpScreen() {
        // Two seconds remain, so two seconds of looper time are enough to run the lock out.
        LockHelper.setLock(true, 2000);
        ServiceController<KeepTimeService> keep =
                Robolectric.buildService(KeepTimeService.class).create().startCommand(0, 1);
        // idleFor advances the looper clock by two seconds, which runs every tick due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(LockHelper.isLocking());
        assertTrue(shadowOf(keep.get()).isStoppedBySelf());
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), shown.getComponent().getClassName());
        // The STOP_LOCK count and the stopped FloatingTimerService are checked only after destroy,
        // so the test expects them by then.
        keep.destroy();
        // Two START_LOCK broadcasts are expected here, against three in
        // keepTimeCountsEachSecondUntilStoppedEarly over the same two seconds with time left.
        assertEquals(2, count(LockHelper.START_LOCK_INTENT));
        assertEquals(1, count(LockHelper.STOP_LOCK_INTENT));
        assertEquals(FloatingTimerService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // The activity is built from the intent the service started, so it receives the same
        // extras.
        LockScreenActivity screen = Robolectric.buildActivity(LockScreenActivity.class, shown).setup().get();
        // Remaining time is shown as h:mm:ss and reads zero when the lock has run out.
        assertEquals("0:00:00", ((TextView) screen.wrapperView.findViewById(R.id.remaining_time)).getText().toString());
        // Clearing the queue makes the next started service the one caused by the drag.
        shadowOf(app).clearStartedServices();
        dragDown(screen.wrapperView.findViewById(R.id.drag));
        assertTrue(screen.isFinishing());
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(KeepTimeService.class.getName(), restart.getComponent().getClassName());
        // The restart intent runs in a new service; with the lock already over, it is expected to
        // stop itself at once.
        keep = Robolectric.buildService(KeepTimeService.class, restart).create().startCommand(0, 1);
        assertTrue(shadowOf(keep.get()).isStoppedBySelf());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
    public void floatingTimerShowsTimeLeftOverAppsUntilDestroyed() throws Exception {
        // A 60 s lock makes the first text 0:01:00 (or 0:00:59 if a tick has already passed).
        LockHelper.setLock(true, 60000);
        ServiceController<FloatingTimerService> floating =
                Robolectric.buildService(FloatingTimerService.class).create().startCommand(0, 1);
        // Running the pending main-looper work adds the overlay view, and it must be the only
        // window view.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> views = windowViews();
        assertEquals(1, views.size());
        TimerView timer = (TimerView) views.get(0);
        // On a slow machine the first tick may already have come by now.
        List<String> seconds = List.of("0:01:00", "0:00:59", "0:00:58");
        String first = timer.getText().toString();
        // For example, a first text of "0:01:00" gives at = 0, and the next text must then be
        // "0:00:59".
        int at = seconds.indexOf(first);
        assertTrue(first, at == 0 || at == 1);
        // The text must fit on one line, which is only meaningful with measured text widths.
        assertEquals(1, timer.getLineCount());
        // Waits in wall-clock time for up to 5 s, idling the main looper every 20 ms until the
        // text changes.
        for (long end = System.currentTimeMillis() + 5000;
             timer.getText().toString().equals(first) && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(seconds.get(at + 1), timer.getText().toString());
        floating.destroy();
        // Destroying the service removes its overlay from the window manager.
        assertTrue(windowViews().isEmpty());
        long timeLeft = floating.get().timeLeft;
        // After 1.5 s of real time plus an idle, an unchanged timeLeft shows that no tick ran
        // after destroy.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the countdown stops with the service", timeLeft, floating.get().timeLeft);
    }

    @Test
    public void bootDuringLockStartsLockServicesAndAlarmRestartsBlocker() {
        LockHelper.setLock(true, 60000);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // During a lock, boot is expected to start the blocker, the time keeper and the floating
        // timer, in this order.
        assertEquals(BlockActivityService.class.getName(), nextStartedService());
        assertEquals(KeepTimeService.class.getName(), nextStartedService());
        assertEquals(FloatingTimerService.class.getName(), nextStartedService());

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm repeats every 60000 ms and its pending intent targets AlarmForService.
        assertEquals(60000, alarm.getIntervalMs());
        assertEquals(AlarmForService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Firing the alarm delivers its pending intent; after idling, the blocker is expected to
        // be started again.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BlockActivityService.class.getName(), nextStartedService());
    }

    @Test
    public void bootWithoutLockStartsOnlyBlocker() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BlockActivityService.class.getName(), nextStartedService());
        // With no lock set, nothing but the blocker may be started.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void keepTimeCountsEachSecondUntilStoppedEarly() {
        LockHelper.setLock(true, 60000);
        ServiceController<KeepTimeService> keep =
                Robolectric.buildService(KeepTimeService.class).create().startCommand(0, 1);
        // Starting KeepTimeService is expected to start the floating timer straight away.
        assertEquals(FloatingTimerService.class.getName(), nextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // 60000 ms minus two seconds of ticks leaves 58000.
        assertEquals(58000, LockHelper.getRemaining());
        assertEquals(3, count(LockHelper.START_LOCK_INTENT));
        // stopped with the password: the lock is cleared, then a tick runs before stopService
        LockHelper.setLock(false, 0);
        // One more second lets the tick see the cleared lock: the service stops itself and opens
        // no time's-up screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(keep.get()).isStoppedBySelf());
        assertNull(shadowOf(app).getNextStartedActivity());
        keep.destroy();
        assertEquals(1, count(LockHelper.STOP_LOCK_INTENT));
        assertEquals(FloatingTimerService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void unlockImageClosesTimesUpScreenWithoutRestart() {
        LockScreenActivity screen = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        // Unlike the drag, the unlock image finishes the screen, removes wrapperView from the
        // window and starts no service.
        screen.wrapperView.findViewById(R.id.unlock).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(screen.wrapperView.isAttachedToWindow());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void timesUpScreenClosedBySystemTakesItsOverlay() {
        ActivityController<LockScreenActivity> screen = Robolectric.buildActivity(LockScreenActivity.class).setup();
        // A system-driven destroy must also remove wrapperView from the window.
        screen.destroy();
        assertFalse(screen.get().wrapperView.isAttachedToWindow());
    }

    private String nextStartedService() {
        // Throws NullPointerException when no started service is queued, so call it only when a
        // start is expected.
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    /**
     * Counts every broadcast sent in this test whose action matches, including repeats.
     */
    private int count(String action) {
        int n = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            n += action.equals(intent.getAction()) ? 1 : 0;
        }
        return n;
    }

    private List<View> windowViews() {
        // The window manager shadow lists the views added through addView, which is how overlays
        // are found.
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(WindowManager.class));
        return windowManager.getViews();
    }

    /** A finger pulls the time's-up screen down from the top and lets go. */
    private static void dragDown(View view) {
        // The finger goes down at y 10, moves to y 900 after 100 ms and lifts there at 200 ms, 890
        // px away from the top.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 900, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 900, 0));
    }
}
