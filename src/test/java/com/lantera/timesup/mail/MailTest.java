/*
 * Tests each way the app sends mail: the forgot-password button on LockActivity and on
 * BlockSettingActivity, and MDMReceiver.onDisabled. Before each test, setUp starts a local
 * MailApiStub, stores its URL under "mail_api_url", and stores a known email and password. Each
 * sending test then blocks until the stub has received exactly one message and compares it with
 * the stored values. The last test calls ElasticEmail.SendElasticEmail directly with an empty
 * recipient and expects an error answer and an empty stub.
 */
package com.lantera.timesup.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lantera.timesup.MyApp;
import com.lantera.timesup.R;
import com.lantera.timesup.TestScreens;
import com.lantera.timesup.admin.MDMReceiver;
import com.lantera.timesup.lockscreen.BlockSettingActivity;
import com.lantera.timesup.lockscreen.LockActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.util.List;

import mailapi.MailApiStub;

/**
 * Each way a mail leaves the app (forgot password on both lock screens, admin rights removed),
 * sent to the mail API's local stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MailTest {
    private MailApiStub api;

    @Before
    public void setUp() throws Exception {
        api = new MailApiStub(Paths.get("target", "mail", "test-outbox.txt"));
        // Port 0 is passed, and the URL stored next is read back with getUrl, so the app is
        // pointed at whatever address the stub reports.
        api.start(0);
        // These preferences must be in place before any activity or receiver is built, because the
        // sends read them.
        MyApp.getMyApp().getPreferencesUtils().setStringForKey("mail_api_url", api.getUrl());
        MyApp.getMyApp().getPreferencesUtils().setStringForKey("email", "kim@example.com");
        // The forgot-password assertions look for this password inside the mail body.
        MyApp.getMyApp().getPreferencesUtils().setStringForKey("password", "4821");
    }

    @After
    public void tearDown() {
        // The stub is stopped after every test, so each setUp starts a new one.
        api.stop();
    }

    @Test
    public void forgotPasswordOnLockScreenMailsPassword() throws Exception {
        LockActivity activity = Robolectric.buildActivity(LockActivity.class).setup().get();
        // Both lock screens expose wrapperView, so one helper drives the button inside either
        // screen.
        assertForgotPasswordMailsPassword(activity, activity.wrapperView);
    }

    @Test
    public void forgotPasswordOnBlockedSettingsMailsPassword() throws Exception {
        BlockSettingActivity activity = Robolectric.buildActivity(BlockSettingActivity.class).setup().get();
        assertForgotPasswordMailsPassword(activity, activity.wrapperView);
    }

    @Test
    public void adminRightsRemovedMailsNotice() throws Exception {
        MyApp app = MyApp.getMyApp();
        // The receiver is called directly with an empty Intent; no dialog is involved, and the
        // body must equal the remove_email_body string exactly.
        new MDMReceiver().onDisabled(app, new Intent());
        MailApiStub.Message mail = awaitMail();
        assertEquals("kim@example.com", mail.to);
        assertEquals(app.getString(R.string.remove_email_body), mail.body);
    }

    @Test
    public void sendWithNoEmailStoredGetsErrorAnswer() {
        MyApp.getMyApp().getPreferencesUtils().removeKey("email");
        // With the key removed, the default "" is returned, so the send gets an empty recipient.
        String to = MyApp.getMyApp().getPreferencesUtils().getStringForKey("email", "");
        String answer = ElasticEmail.SendElasticEmail("user", "key", "noreply@mail.example",
                "Time's up team", "Password recovery", "4821", to);
        // The answer is used as the failure message, so a failing run shows the text the API
        // returned.
        assertTrue(answer, answer.contains("\"success\":false"));
        assertTrue(api.messages().isEmpty());
    }

    /** Forgot password, confirmed: the stored password goes to the stored email. */
    private void assertForgotPasswordMailsPassword(Activity activity, View screen) throws InterruptedException {
        screen.findViewById(R.id.forget_password).performClick();
        TestScreens.clickDialogButton(activity.getString(R.string.confirm));
        MailApiStub.Message mail = awaitMail();
        assertEquals("kim@example.com", mail.to);
        // The check uses contains rather than equals, because the body wraps the password in other
        // text.
        assertTrue(mail.body.contains("4821"));
        awaitDialogShows("Email sent!");
    }

    /** The dialog takes the send's outcome once the background send has answered. */
    private void awaitDialogShows(String title) throws InterruptedException {
        // Polls for up to 10 s, sleeping 20 ms and idling the main looper each round so that UI
        // updates posted by the background send are applied; the assertion fails once the deadline
        // passes.
        for (long end = System.currentTimeMillis() + 10000; !TestScreens.shows(TestScreens.latestDialog(), title); ) {
            assertTrue("not shown: " + title, System.currentTimeMillis() < end);
            Thread.sleep(20);
            TestScreens.idle();
        }
    }

    /** The sends run on a background thread: waits for the stand-in to get the message. */
    private MailApiStub.Message awaitMail() throws InterruptedException {
        List<MailApiStub.Message> mails = api.awaitMessages(1, 10000);
        // Requiring exactly one message fails both on a timeout (zero messages) and on a duplicate
        // send.
        assertEquals(1, mails.size());
        return mails.get(0);
    }
}
