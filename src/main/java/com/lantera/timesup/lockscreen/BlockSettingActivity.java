/*
 * Shows the block screen as a system-level overlay window instead of the activity's own content,
 * offering four exits: the Wi-Fi network picker, the home screen, a password unlock and a password
 * reminder by email. onCreate builds the overlay and routes all four controls to onClick, which
 * takes the overlay off screen before each action and puts it back only when the user returns to
 * the block. Unlocking and opening Wi-Fi settings broadcast LockHelper.PAUSE_BLOCK_INTENT before
 * the activity finishes. SendMail makes the mail request on a background thread, and the
 * forgot-password dialog reads its answer when it completes.
 */
package com.lantera.timesup.lockscreen;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lantera.timesup.MyApp;
import com.lantera.timesup.R;
import com.lantera.timesup.Utility.CommonUtils;
import com.lantera.timesup.mail.ElasticEmail;

public class BlockSettingActivity extends Activity implements View.OnClickListener{
    int pinLength = 0;
    private ActivityManager activityManager;
    private PowerManager powerManager;
    public RelativeLayout wrapperView;
    public WindowManager winManager;
    WindowManager.LayoutParams localLayoutParams;
    private final String LOG_TAG = "LockActivity";
    private TextView forgetPassword;
    private BlockSettingActivity mContext;
    Vibrator vibrator;
    private Button wifi_btn;
    private Button return_btn;
    private Button unlock_btn;

    @SuppressWarnings("ResourceType")
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Overlay window parameters: TYPE_SYSTEM_ERROR places the window above ordinary app
        // windows, FLAG_NOT_FOCUSABLE keeps key input away from it, and FLAG_NOT_TOUCH_MODAL lets
        // touches outside its bounds reach the windows behind. The same object is passed to every
        // later addView, so a change here applies each time the overlay comes back.
        localLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                        |WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        |WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.OPAQUE
        );
        winManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The layout lives in this standalone RelativeLayout rather than in the activity's content
        // view, which is why every lookup below goes through wrapperView.findViewById.
        wrapperView = new RelativeLayout(getBaseContext());
        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);

        // The activity's own window takes the same attributes as the overlay.
        this.getWindow().setAttributes(localLayoutParams);
        View.inflate(this, R.layout.activity_block_setting, wrapperView);

        wifi_btn = (Button)wrapperView.findViewById(R.id.wifi_setting);
        return_btn = (Button)wrapperView.findViewById(R.id.return_btn);
        unlock_btn = (Button)wrapperView.findViewById(R.id.unlock);
        forgetPassword = (TextView)wrapperView.findViewById(R.id.forget_password);
        forgetPassword.setOnClickListener(this);
        wifi_btn.setOnClickListener(this);
        return_btn.setOnClickListener(this);
        unlock_btn.setOnClickListener(this);


        // From here on wrapperView is attached, and each onClick branch relies on that when it
        // calls removeViewImmediate.
        winManager.addView(wrapperView, localLayoutParams);
        mContext = this;

    }

    /**
     * WindowManager.addView throws if the view is already attached and removeViewImmediate throws
     * if it is not, so every branch detaches the overlay first and re-attaches it exactly on the
     * paths that lead back to the block screen.
     */
    @Override
    public void onClick(View view) {
        if(view == forgetPassword){
            // The overlay is taken down so the dialog, which belongs to this activity's
            // lower-ranked window, is not hidden beneath it.
            winManager.removeViewImmediate(wrapperView);
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Forgot password?")
                    .setContentText("The password will be sent to your email: "
                            +
                            MyApp.getMyApp().getPreferencesUtils().getStringForKey("email",""))
                    .setCancelText(getString(R.string.cancel))
                    .setConfirmText(getString(R.string.confirm))
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            // Cancel returns to the block screen by re-attaching the overlay.
                            winManager.addView(wrapperView, localLayoutParams);
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(final SweetAlertDialog sDialog) {
                            // The dialog tells the outcome once the mail API has answered.
                            new SendMail() {
                                @Override
                                protected void onPostExecute(String result) {
                                    // Success is judged by a plain substring match on the mail
                                    // API's JSON reply; any other reply, including an empty
                                    // string, gives the failure text. The same dialog is reworded
                                    // in place rather than replaced.
                                    boolean sent = result.contains("\"success\":true");
                                    sDialog.setTitleText(sent ? "Email sent!" : "Email not sent")
                                            .setContentText(sent ? "Check your email" : "Try again later")
                                            .setConfirmText("OK")
                                            .showCancelButton(false)
                                            .setCancelClickListener(null)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    // Acknowledging the outcome, success or failure,
                                                    // restores the block overlay.
                                                    winManager.addView(wrapperView, localLayoutParams);
                                                }
                                            })
                                            .changeAlertType(sent ? SweetAlertDialog.SUCCESS_TYPE : SweetAlertDialog.WARNING_TYPE);
                                }
                            }.execute();
                        }
                    })
                    .show();
        }


        // PAUSE_BLOCK_INTENT is sent first, then the system Wi-Fi network picker is opened and
        // this activity finishes.
        if(view == wifi_btn){
            winManager.removeViewImmediate(wrapperView);
            try {
                Intent i = new Intent(
                        WifiManager.ACTION_PICK_WIFI_NETWORK);
                // NEW_TASK is needed to start the picker in its own task; with CLEAR_TOP and
                // SINGLE_TOP, a picker already running there is brought forward and given the
                // intent instead of a second copy being stacked.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                Intent j = new Intent(LockHelper.PAUSE_BLOCK_INTENT);
                sendBroadcast(j);

                startActivity(i);
                finish();
            } catch (Exception e) {
                // Any failure while starting the picker keeps the activity open and re-attaches
                // the overlay.
                winManager.addView(wrapperView, localLayoutParams);

            }

        }

        // Return goes to the home screen without any pause broadcast, then finishes.
        if( view == return_btn){
            winManager.removeViewImmediate(wrapperView);
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(startMain);
            finish();
        }

        // Unlocking asks for the stored password in a dialog built with the library's type code 6,
        // whose typed text is read back through getFeedbackText.
        if( view == unlock_btn){
            winManager.removeViewImmediate(wrapperView);
            // alert dialog for password
            final SweetAlertDialog dialog = new SweetAlertDialog(this, 6);
            dialog
                    .setTitleText("Input password")
                    .setContentText("The block will resume in 1 min")
                    .setCancelText(getString(R.string.cancel))
                    .setConfirmText(getString(R.string.confirm))
                    .showCancelButton(true)
                    .setCancelClickListener(
                            new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    winManager.addView(wrapperView, localLayoutParams);
                                }
                            }
                    )
                    .setConfirmClickListener(
                            new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // The entry is compared with the stored "password" preference,
                                    // falling back to "?" when none is stored; a null entry counts
                                    // as a mismatch. A match sends PAUSE_BLOCK_INTENT and finishes
                                    // without re-attaching the overlay, while anything else puts
                                    // the overlay back.
                                    if (dialog.getFeedbackText() != null &&
                                            dialog.getFeedbackText().equals(
                                                    MyApp.getMyApp().getPreferencesUtils().getStringForKey("password","?"))){
                                        Intent j = new Intent(LockHelper.PAUSE_BLOCK_INTENT);
                                        sendBroadcast(j);
                                        finish();
                                    } else {
                                        winManager.addView(wrapperView, localLayoutParams);
                                    }
                                    // The dialog is dismissed on both outcomes, after the overlay
                                    // has been handled.
                                    sDialog.dismissWithAnimation();
                                }
                            }
                    )
                    .show();
        }
    }

    /**
     * Sends the stored password to the stored email address through ElasticEmail.SendElasticEmail
     * on AsyncTask's background thread and returns the raw response text. The empty onPostExecute
     * is meant to be overridden: the forgot-password handler subclasses it anonymously to update
     * its dialog on the UI thread.
     */
    private class SendMail extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute()
        {

        }
        @Override
        protected String doInBackground(String... params)
        {
            String emailResponse = "";
            final String username = "YOUR_ELASTIC_EMAIL_USERNAME";
            String from = "noreply@mailer.example";
            String fromName = "Timesup team";
            // Recipient is the "email" preference; when none is stored the empty default is passed
            // on as is.
            String to = MyApp.getMyApp().getPreferencesUtils().getStringForKey("email","");
            String subject = "Password Recovery";
            String apikey = "YOUR_ELASTIC_EMAIL_API_KEY";
            String body = "Dear user, \nThis is your password:\n" +
                    MyApp.getMyApp().getPreferencesUtils().getStringForKey(
                            "password","")+"\n Cheers, \n Timesup team";
            emailResponse = ElasticEmail.SendElasticEmail(username,apikey,from,fromName,subject,body,to);
            // The response is logged before being handed to onPostExecute.
            CommonUtils.LogI("mail ", "emailResponse: " + emailResponse);



            return emailResponse;

        }

        @Override
        protected void onProgressUpdate(Void... values)
        {

        }
        @Override
        protected void onPostExecute(String result)
        {

        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    /**
     * Each time the activity leaves the foreground, its window is marked to show over and dismiss
     * the keyguard, and the keyguard is disabled through a KeyguardLock.
     */
    protected void onPause() {

        super.onPause();

        // setFlags with the same value as mask turns on only that bit and leaves the window's
        // other flags unchanged.
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        );
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        );

        // disable the keyguard
        KeyguardManager keyguardManager = (KeyguardManager)this.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("keyguard");
        keyguardLock.disableKeyguard();



    }

    protected void onResume() {
        super.onResume();

    }

    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Detaches the overlay and finishes; the overlay must still be attached when this is called,
     * or removeViewImmediate throws.
     */
    private void closeOverlay(){
        CommonUtils.LogI(LOG_TAG, "");
        winManager.removeViewImmediate(wrapperView);
        finish();
    }

    private void hideNavBar() {
        // SYSTEM_UI_FLAG_HIDE_NAVIGATION is applied only below KitKat; on KitKat and later this
        // leaves the system UI as it is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }


}
