/*
 * Drives the settings screen's password change through three attempts to show which check fails
 * first. The old password is checked first, then whether the new pair matches. Only when both pass
 * does the stored password change and a confirmation dialog show.
 */
package com.lantera.timesup.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.lantera.timesup.MyApp;
import com.lantera.timesup.R;
import com.lantera.timesup.TestScreens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Changing the password (job 9): each check in its order, then the change.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    @After
    public void clearToasts() {
        // Cancels every toast still showing so that none carries into the next test.
        SuperActivityToast.cancelAllSuperActivityToasts();
    }

    @Test
    public void passwordChangesOnlyWithOldPasswordAndMatchingPair() {
        Activity activity = TestScreens.startRegistered();
        TestScreens.openScreen(activity, 2);

        // A wrong old password with a mismatched pair reports wrong_password, so the old password
        // is checked before the pair.
        change(activity, "9999", "5555", "6666");
        assertShown(activity, R.string.wrong_password);
        change(activity, "1234", "5555", "6666");
        assertShown(activity, R.string.wt_alert_2);
        // With the correct old password but a mismatched pair, wt_alert_2 shows and the stored
        // password stays 1234.
        assertEquals("1234", MyApp.getMyApp().getPreferencesUtils().getStringForKey("password", ""));

        change(activity, "1234", "5555", "5555");
        assertEquals("5555", MyApp.getMyApp().getPreferencesUtils().getStringForKey("password", ""));
        assertTrue(TestScreens.shows(TestScreens.latestDialog(), activity.getString(R.string.password_changed)));
    }

    private void change(Activity activity, String old, String password, String password2) {
        // Clearing toasts first means assertShown sees only the message this attempt raised.
        SuperActivityToast.cancelAllSuperActivityToasts();
        ((TextView) activity.findViewById(R.id.old_password)).setText(old);
        ((TextView) activity.findViewById(R.id.password)).setText(password);
        ((TextView) activity.findViewById(R.id.password_2)).setText(password2);
        activity.findViewById(R.id.change_password).performClick();
        TestScreens.idle();
    }

    private void assertShown(Activity activity, int text) {
        assertTrue(TestScreens.shows(activity.getWindow().getDecorView(), activity.getString(text)));
    }
}
