/*
 * Runs the blocking service against a faked foreground app, waits in real time for the screens it
 * starts, and drives those screens' keys and buttons. It then checks the broadcasts, the activity
 * starts and the service's self-stop that follow. Any test that starts a blocker keeps it in
 * blocker so that endBlocker can unblock and destroy it. The lock and settings screens are also
 * built on their own to test the keypad, call handling, password dialog and return button.
 */
package com.lantera.timesup.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lantera.timesup.MyApp;
import com.lantera.timesup.R;
import com.lantera.timesup.TestScreens;
import com.lantera.timesup.admin.MDMReceiver;
import com.lantera.timesup.service.BlockActivityService;
import com.lantera.timesup.service.KeepTimeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The blocker with another app or Settings in front during a lock, and the screens it puts up.
 */
@RunWith(RobolectricTestRunner.class)
public class BlockerTest {
    /**
     * Robolectric's application for this test; its shadow records started activities and services
     * and every broadcast.
     */
    private final Application app = MyApp.getMyApp();
    /**
     * Set by startBlocker. It stays null when no blocker was started and is set back to null once
     * a test has destroyed it itself, so endBlocker skips it.
     */
    private ServiceController<BlockActivityService> blocker;

    @Before
    public void setUp() {
        MyApp.getMyApp().getPreferencesUtils().setStringForKey("password", "1234");
        // The stored email ends the admin-disable warning checked below.
        MyApp.getMyApp().getPreferencesUtils().setStringForKey("email", "kim@example.com");
    }

    /** The blocker polls without sleeping until the unblock broadcast: always end it. */
    @After
    public void endBlocker() {
        if (blocker != null) {
            app.sendBroadcast(new Intent(LockHelper.PAUSE_BLOCK_INTENT));
            // Idle delivers the unblock broadcast before destroy runs.
            TestScreens.idle();
            blocker.destroy();
        }
    }

    @Test
    public void lockBlocksOtherAppUntilRightPin() throws Exception {
        LockHelper.setLock(true, 60000);
        startBlocker("com.other.app");
        Robolectric.buildService(KeepTimeService.class).create().startCommand(0, 1);
        // The lock screen is built from the very intent the blocker started, so it gets whatever
        // that intent carries.
        LockActivity lock = Robolectric.buildActivity(LockActivity.class,
                awaitStarted(LockActivity.class.getName())).setup().get();
        assertTrue(lock.wrapperView.isAttachedToWindow());
        // The right PIN detaches the overlay, sends the unblock broadcast, closes the screen and
        // lets the blocker stop itself.
        press(lock.wrapperView, "1", "2", "3", "4");
        assertFalse(lock.wrapperView.isAttachedToWindow());
        assertTrue(sent(LockHelper.PAUSE_BLOCK_INTENT));
        assertTrue(lock.isFinishing());
        awaitStoppedBySelf();
    }

    @Test
    public void blockerDestroyedWithoutUnblockEndsItsLoop() {
        startBlocker("com.other.app");
        final Thread main = Thread.currentThread();
        final boolean[] waitedTooLong = {false};
        // If destroy has not returned within 5 s, the watchdog records that and interrupts the
        // main thread to break it out of waiting.
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(5000);
                waitedTooLong[0] = true;
                main.interrupt();
            } catch (InterruptedException e) {
                // destroy returned in time
            }
        });
        watchdog.start();
        blocker.destroy();
        // Interrupting the watchdog ends its sleep early, so waitedTooLong stays false.
        watchdog.interrupt();
        // The blocker is already destroyed, so endBlocker must not destroy it again.
        blocker = null;
        assertFalse("destroy waited for the loop", waitedTooLong[0]);
    }

    @Test
    public void whiteListKeepsTheSavedApps() {
        LockHelper.setWhiteList(new HashSet<>(Arrays.asList("com.example.maps")));
        assertTrue(LockHelper.getWhiteList().contains("com.example.maps"));
    }

    @Test
    public void settingsBlockedUntilWifiPicker() throws Exception {
        startBlocker("com.android.settings");
        BlockSettingActivity block = Robolectric.buildActivity(BlockSettingActivity.class,
                awaitStarted(BlockSettingActivity.class.getName())).setup().get();
        // The Wi-Fi button opens the system network picker and lifts the block, after which the
        // blocker stops itself.
        block.wrapperView.findViewById(R.id.wifi_setting).performClick();
        awaitStarted(WifiManager.ACTION_PICK_WIFI_NETWORK);
        assertTrue(sent(LockHelper.PAUSE_BLOCK_INTENT));
        awaitStoppedBySelf();
    }

    @Test
    public void adminDisableRequestBlocksAndWarns() {
        // Android shows the returned text when device admin is about to be disabled; the call must
        // also start the settings block screen.
        CharSequence warning = new MDMReceiver().onDisableRequested(app, new Intent());
        assertEquals(app.getString(R.string.device_admin_warning) + "kim@example.com", warning);
        assertEquals(BlockSettingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPinStaysAndClearKeyTakesDigitsBack() {
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        // A wrong PIN leaves the lock screen up.
        press(lock.wrapperView, "5", "5", "5", "5");
        assertTrue(lock.wrapperView.isAttachedToWindow());
        assertFalse(lock.isFinishing());
        // Four C presses clear the four wrong digits, so the entry is empty again before 1234 is
        // typed.
        press(lock.wrapperView, "C", "C", "C", "C", "1", "2", "3", "4");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void closedLockScreenNoLongerAnswersCalls() {
        ActivityController<LockActivity> lock = Robolectric.buildActivity(LockActivity.class).setup();
        lock.destroy();
        // After destroy, a ringing call must no longer send the ten-second pause.
        shadowOf(lock.get().getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(sent(LockHelper.PAUSE_LOCK_INTENT_TEN_SEC));
    }

    @Test
    public void callKeyOpensDialerAndPausesLock() {
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        // The Call key opens the dialer and pauses only the lock, for ten seconds, without lifting
        // the block.
        press(lock.wrapperView, "Call");
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(sent(LockHelper.PAUSE_LOCK_INTENT_TEN_SEC));
        assertFalse(sent(LockHelper.PAUSE_BLOCK_INTENT));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void settingsUnlockNeedsThePassword() {
        BlockSettingActivity block = Robolectric.buildActivity(BlockSettingActivity.class).setup().get();
        block.wrapperView.findViewById(R.id.unlock).performClick();
        confirmPassword("0000");
        assertFalse(sent(LockHelper.PAUSE_BLOCK_INTENT));
        assertFalse(block.isFinishing());
        assertTrue(block.wrapperView.isAttachedToWindow());
        // Unlock is pressed again to open a fresh password dialog for the second try.
        block.wrapperView.findViewById(R.id.unlock).performClick();
        confirmPassword("1234");
        assertTrue(sent(LockHelper.PAUSE_BLOCK_INTENT));
        assertTrue(block.isFinishing());
    }

    @Test
    public void settingsReturnGoesHome() {
        BlockSettingActivity block = Robolectric.buildActivity(BlockSettingActivity.class).setup().get();
        block.wrapperView.findViewById(R.id.return_btn).performClick();
        // Return sends the user to the home screen and closes the block screen.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(block.isFinishing());
    }

    private void startBlocker(String frontApp) {
        // The front app is set before the service is created, so it is in front from the service's
        // start.
        TestScreens.bringToFront(frontApp);
        blocker = Robolectric.buildService(BlockActivityService.class).create();
    }

    /** Waits for a started activity by class name or action, passing over the others. */
    private Intent awaitStarted(String what) throws InterruptedException {
        // Polls for up to ten seconds, idling each round and sleeping 10 ms when nothing new was
        // started.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            TestScreens.idle();
            // getNextStartedActivity removes what it returns, so starts that do not match are
            // dropped for good.
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) {
                Thread.sleep(10);
            } else if (what.equals(intent.getAction()) || (intent.getComponent() != null
                    && what.equals(intent.getComponent().getClassName()))) {
                return intent;
            }
        }
        // fail throws, so the null return is never reached.
        fail("not started: " + what);
        return null;
    }

    private void awaitStoppedBySelf() throws InterruptedException {
        // Fails if the service has not stopped itself within ten seconds.
        for (long end = System.currentTimeMillis() + 10000; !shadowOf(blocker.get()).isStoppedBySelf(); ) {
            assertTrue("blocker still running", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private boolean sent(String action) {
        TestScreens.idle();
        // getBroadcastIntents lists every broadcast sent so far without removing any, so a true
        // result stays true for the rest of the test.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private void confirmPassword(String password) {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Types into the first text field of the newest dialog, then presses its confirm button.
        TestScreens.find(dialog, EditText.class, null).setText(password);
        TestScreens.find(dialog, Button.class, app.getString(R.string.confirm)).performClick();
    }

    private void press(View root, String... keys) {
        for (String key : keys) {
            // Each key is found by its label inside the PIN keypad, such as 1, C or Call.
            TestScreens.find(root.findViewById(R.id.pin_code_keyboard_view), Button.class, key).performClick();
        }
    }
}
