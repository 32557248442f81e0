/*
 * Tests the registration form on the walkthrough's last page. Before each test, openLastPage
 * builds WalkThroughActivity, moves its view pager to index 4 and idles. register fills the two
 * password fields and the two email fields, then clicks the submit button. Each test then checks
 * the outcome: the dialogs shown, alerts in the decor view, the stored preferences and the
 * activity started next.
 */
package com.lantera.timesup.walkthrough;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.ifttt.sparklemotion.SparkleViewPagerLayout;
import com.lantera.timesup.MainActivity;
import com.lantera.timesup.MyApp;
import com.lantera.timesup.R;
import com.lantera.timesup.TestScreens;
import com.lantera.timesup.Utility.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Registration on the walkthrough's last page.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkThroughActivityTest {

    private WalkThroughActivity activity;

    @Before
    public void openLastPage() {
        // the library queues toasts in one static manager, shared by all tests in this JVM
        SuperActivityToast.cancelAllSuperActivityToasts();
        activity = Robolectric.buildActivity(WalkThroughActivity.class).setup().get();
        ((SparkleViewPagerLayout) activity.findViewById(R.id.view_pager_layout)).getViewPager().setCurrentItem(4);
        // Idling lets the page change and any posted layout work finish before fields are filled.
        TestScreens.idle();
    }

    @After
    public void clearToasts() {
        // Cancelling again afterwards keeps this test's toasts from leaking into the next test.
        SuperActivityToast.cancelAllSuperActivityToasts();
    }

    @Test
    public void goodFormIsStoredAfterBothDialogsAndOpensMain() {
        register("1234", "1234", "me@mail.com", "me@mail.com");
        // Matching entries lead to a confirm dialog and then an OK dialog; the values are checked
        // as stored only after both are clicked.
        TestScreens.clickDialogButton(activity.getString(R.string.confirm));
        TestScreens.clickDialogButton("OK");

        PreferencesUtils preferences = MyApp.getMyApp().getPreferencesUtils();
        assertEquals("me@mail.com", preferences.getStringForKey("email", ""));
        assertEquals("1234", preferences.getStringForKey("password", ""));
        // The wt_done1 flag marks the walkthrough as finished, together with the stored email and
        // password.
        assertTrue(preferences.getBoolForKey("wt_done1", false));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void differentEmailsShowFirstAlert() {
        register("1234", "1234", "me@mail.com", "you@mail.com");
        // The mismatch shows an alert inside the activity's own view tree rather than as a dialog,
        // so no dialog exists.
        assertTrue(TestScreens.shows(activity.getWindow().getDecorView(), activity.getString(R.string.wt_alert_1)));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void differentPasswordsShowSecondAlert() {
        register("1234", "4321", "me@mail.com", "me@mail.com");
        assertTrue(TestScreens.shows(activity.getWindow().getDecorView(), activity.getString(R.string.wt_alert_2)));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void passwordOfOtherThanFourDigitsIsRefused() {
        register("12", "12", "me@mail.com", "me@mail.com");
        // Only the absence of any dialog is checked for a two-digit password.
        assertNull(ShadowDialog.getLatestDialog());
    }

    private void register(String password, String password2, String email, String email2) {
        TextView field = activity.findViewById(R.id.password);
        field.setText(password);
        ((TextView) activity.findViewById(R.id.password_2)).setText(password2);
        ((TextView) activity.findViewById(R.id.email)).setText(email);
        ((TextView) activity.findViewById(R.id.email_2)).setText(email2);
        ViewGroup form = (ViewGroup) field.getParent();
        // The submit button is taken as the last child of the password field's parent, so it must
        // stay last in that layout.
        form.getChildAt(form.getChildCount() - 1).performClick();
        // Idling runs the work posted by the click before the test inspects the result.
        TestScreens.idle();
    }
}
