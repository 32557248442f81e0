/*
 * Starts MainActivity under Robolectric and checks where it leads. A fresh install goes to the
 * walkthrough and closes. A registered user gets the timer screen, the blocking service and a
 * scheduled alarm, and can move among the three screens through the menu. Registered starts come
 * from TestScreens, which saves the walkthrough flag and the password before it builds the
 * activity.
 */
package com.lantera.timesup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.lantera.timesup.fragment.SettingFragment;
import com.lantera.timesup.fragment.StatFragment;
import com.lantera.timesup.fragment.TimerFragment;
import com.lantera.timesup.service.BlockActivityService;
import com.lantera.timesup.walkthrough.WalkThroughActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (job 1) and the menu (job 3).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void newInstallOpensWalkThroughAndFinishes() {
        // No preferences are set here, so this is a first run; setup() takes the activity through
        // create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This reads only the first queued start, so the walkthrough must be the first activity
        // started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WalkThroughActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void registeredUserGetsTimerBlockerAndAlarm() {
        MainActivity activity = TestScreens.startRegistered();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof TimerFragment);
        // Only the first started service is read, so the blocker must be started before any other
        // service.
        Intent service = shadowOf(MyApp.getMyApp()).getNextStartedService();
        assertEquals(BlockActivityService.class.getName(), service.getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Any alarm at all passes; neither its time nor its intent is checked.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void menuSwitchesBetweenTheThreeScreens() {
        MainActivity activity = TestScreens.startRegistered();
        assertTrue(TestScreens.openScreen(activity, 1) instanceof StatFragment);
        assertTrue(TestScreens.openScreen(activity, 2) instanceof SettingFragment);
        assertTrue(TestScreens.openScreen(activity, 0) instanceof TimerFragment);
    }
}
