/*
 * Answers the system's admin-rights callbacks: a disable request starts LockHelper's blocking and
 * returns a warning text. Once rights are gone, it shows a toast and passes the stored address,
 * sender and message strings to ElasticEmail.SendElasticEmail on a background thread, logging the
 * response.
 */
package com.lantera.timesup.admin;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lantera.timesup.MyApp;
import com.lantera.timesup.R;
import com.lantera.timesup.Utility.CommonUtils;
import com.lantera.timesup.lockscreen.LockHelper;
import com.lantera.timesup.mail.ElasticEmail;

/**
 * Handles callbacks from the system about device admin rights.
 *
 * When admin rights are disabled, a notification mail is sent to the stored e-mail address.
 * When the user requests to disable them, the lock screen is put up.
 */
public class MDMReceiver extends DeviceAdminReceiver {
    @Override
    public void onEnabled(Context context, Intent intent) {
    }

    @Override
    public void onDisabled(final Context context, final Intent intent) {
        Toast.makeText(context, "Disabled device admin", Toast.LENGTH_SHORT).show();

        // onDisabled is invoked on the app's main thread, so the send runs on a new thread and the
        // callback returns at once; the result is only logged.
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String userName = "YOUR_ELASTIC_EMAIL_API_KEY";
                String from = "noreply@mail.example";
                String fromName = context.getString(R.string.email_sender);
                // The recipient is the "email" preference, the same one shown in the disable
                // warning; if none is stored, an empty string is passed on.
                String to = MyApp.getMyApp().getPreferencesUtils().getStringForKey("email", "");

                String subject = context.getString(R.string.remove_email_title);
                String apiKey = "YOUR_ELASTIC_EMAIL_API_KEY";
                String body = context.getString(R.string.remove_email_body);


                String emailResponse = ElasticEmail.SendElasticEmail(userName, apiKey, from, fromName, subject, body, to);
                CommonUtils.LogI("mail ","emailResponse: "+ emailResponse);
            }
        });
        thread.start();
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // if the user tries to disable us, put up the lock screen
        LockHelper.startBlocking(context, LockHelper.BLOCK_SETTING);
        // The system shows the returned text in its confirmation dialog before removing admin
        // rights: the warning string followed directly by the stored address, or by nothing if
        // none is stored.
        return context.getString(R.string.device_admin_warning)+ MyApp.getMyApp().getPreferencesUtils().getStringForKey("email", "");
    }
}
