/*
 * Shows the lock screen as a system overlay window holding a four-digit PIN keypad, a call button
 * and a forgot-password link. Digit presses fill the pin array until four are collected, then the
 * joined string is checked against the stored password; a match removes the overlay, broadcasts
 * LockHelper.STOP_LOCK_INTENT and PAUSE_BLOCK_INTENT, and finishes. The call button and an
 * incoming call, caught by TeleListener, both take down the overlay, broadcast
 * PAUSE_LOCK_INTENT_TEN_SEC and finish. onCreate broadcasts STOP_LOCK_INTENT and every onPause
 * broadcasts START_LOCK_INTENT.
 */
package com.lantera.timesup.lockscreen;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lantera.timesup.MyApp;
import com.lantera.timesup.R;
import com.lantera.timesup.Utility.CommonUtils;
import com.lantera.timesup.mail.ElasticEmail;
import com.lantera.timesup.view.KeyboardButtonClickedListener;
import com.lantera.timesup.view.KeyboardButtonEnum;
import com.lantera.timesup.view.KeyboardView;
import com.lantera.timesup.view.PinCodeRoundView;
import com.facebook.shimmer.ShimmerFrameLayout;

public class LockActivity extends Activity implements View.OnClickListener {
    /**
     * Count of digits entered, held between 0 and 4 by the keypad listener and shown in
     * pinCodeRoundView after each key.
     */
    int pinLength = 0;

    private EditText passwordText;
    private ActivityManager activityManager;
    private PowerManager powerManager;
    public RelativeLayout wrapperView;
    public WindowManager winManager;
    WindowManager.LayoutParams localLayoutParams;
    private final String LOG_TAG = "LockActivity";
    private TextView forgetPassword;
    private LockActivity mContext;
    Vibrator vibrator;

    /**
     * Digits typed so far, one per slot; only indexes below pinLength count, and older digits
     * beyond it are overwritten as typing resumes.
     */
    String[] pin = new String[4];

    private PinCodeRoundView pinCodeRoundView;
    private KeyboardView keyboardView;

    private ShimmerFrameLayout shimmerFrameLayout;
    private TeleListener teleListener;


    @SuppressWarnings("ResourceType")
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // STOP_LOCK_INTENT goes out through the application context as soon as the lock screen is
        // created, before the overlay exists.
        Intent i = new Intent(LockHelper.STOP_LOCK_INTENT);
        MyApp.getMyApp().sendBroadcast(i);

        // Same overlay parameters as the block screen: above app windows, not focusable, touches
        // outside its bounds pass through.
        localLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                        |WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        |WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.OPAQUE
        );
        winManager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wrapperView = new RelativeLayout(getBaseContext());
        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);

        this.getWindow().setAttributes(localLayoutParams);
        // The layout is inflated into wrapperView, the overlay root; views are found through it
        // since the activity sets no content view.
        View.inflate(this, R.layout.activity_lock, wrapperView);

        passwordText = (EditText)wrapperView.findViewById(R.id.password);
        shimmerFrameLayout = (ShimmerFrameLayout)wrapperView.findViewById(R.id.lock_shimmer_view_container);
        // The shimmer sweeps for 1000 ms, then waits 2000 ms before repeating.
        shimmerFrameLayout.setDuration(1000);
        shimmerFrameLayout.setRepeatDelay(2000);

        shimmerFrameLayout.startShimmerAnimation();
        forgetPassword = (TextView)wrapperView.findViewById(R.id.forget_password);
        forgetPassword.setOnClickListener(this);

        keyboardView = (KeyboardView)wrapperView.findViewById(R.id.pin_code_keyboard_view);
        pinCodeRoundView = (PinCodeRoundView)wrapperView.findViewById(R.id.pin_code_round_view);
        // Four dots, matching the four-slot pin array and the length check below.
        pinCodeRoundView.setPinLength(4);
        keyboardView.setKeyboardButtonClickedListener(new KeyboardButtonClickedListener() {
            @Override
            public void onKeyboardClick(KeyboardButtonEnum keyboardButtonEnum) {

                // Every key, including clear and call, vibrates for 200 ms.
                vibrator.vibrate(200);
                // Clear drops only the last digit; at zero it does nothing.
                if(keyboardButtonEnum == KeyboardButtonEnum.BUTTON_CLEAR){
                    if(pinLength > 0){
                        pinLength --;
                    }
                }else if(keyboardButtonEnum == KeyboardButtonEnum.BUTTON_CALL){
                    makePhoneCall();
                }else{
                    // Digits are stored only while fewer than four are entered. A wrong four-digit
                    // entry leaves pinLength at 4, so further digits are ignored until clear
                    // removes one.
                    if (pinLength < 4){
                        pin[pinLength] = String.valueOf(keyboardButtonEnum.getButtonValue());
                        pinLength ++;
                    }
                    CommonUtils.LogI(LOG_TAG, "pinLength: " + pinLength);
                    // Example: keys 1, 2, 3, 4 give pin {"1","2","3","4"} and password "1234",
                    // which must equal the stored "password" preference exactly.
                    if (pinLength == 4) {
                        String password = "";
                        for(int i = 0; i < pinLength; i ++){
                            password = password + pin[i];
                        }
                        String correctPassword = MyApp.getMyApp().getPreferencesUtils().getStringForKey("password","");
                        if(password.equals(correctPassword)){
                            // On a match the overlay is detached before the broadcasts and finish,
                            // since the activity will not re-attach it.
                            winManager.removeViewImmediate(wrapperView);

                            Intent i = new Intent(LockHelper.STOP_LOCK_INTENT);
                            MyApp.getMyApp().sendBroadcast(i);

                            Intent k = new Intent(LockHelper.PAUSE_BLOCK_INTENT);
                            MyApp.getMyApp().sendBroadcast(k);
                            finish();
                        }
                    }
                }
                // The dot view is refreshed after every key, including call and a completed entry.
                pinCodeRoundView.refresh(pinLength);
            }

            @Override
            public void onRippleAnimationEnd() {

            }
        });

        winManager.addView(wrapperView, localLayoutParams);
        mContext = this;

        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        // The listener holds the window manager and overlay so it can remove the overlay itself
        // when a call rings; it is unregistered in onDestroy.
        teleListener = new TeleListener(winManager, wrapperView);
        telephonyManager.listen(teleListener, PhoneStateListener.LISTEN_CALL_STATE);

    }


    /**
     * Only the forgot-password link is routed here. Because addView throws on an attached view and
     * removeViewImmediate on a detached one, the overlay is removed before the dialog shows and
     * re-added only when the user comes back to the lock screen.
     */
    @Override
    public void onClick(View view) {
        if(view == forgetPassword){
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
                                    // Success is judged by a substring match on the mail API's
                                    // JSON reply; any other reply gives the failure text in the
                                    // same dialog.
                                    boolean sent = result.contains("\"success\":true");
                                    sDialog.setTitleText(sent ? "Email sent!" : "Email not sent")
                                            .setContentText(sent ? "Check your email" : "Try again later")
                                            .setConfirmText("OK")
                                            .showCancelButton(false)
                                            .setCancelClickListener(null)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    // Acknowledging the outcome restores the lock
                                                    // overlay.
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
    }

    /**
     * Takes the overlay off screen so the dialer is visible, opens the dialer with an empty tel:
     * URI so no number is prefilled, broadcasts PAUSE_LOCK_INTENT_TEN_SEC and finishes; onPause
     * also broadcasts START_LOCK_INTENT as the activity leaves the foreground.
     */
    private void makePhoneCall(){
        winManager.removeViewImmediate(wrapperView);
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:"));
        startActivity(intent);


        Intent j = new Intent(LockHelper.PAUSE_LOCK_INTENT_TEN_SEC);
        sendBroadcast(j);
        finish();
    }

    /**
     * Same background mail request as the block screen, except that sender name, subject and body
     * come from string resources, with the stored password placed between the body text and the
     * ending resource.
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
            String fromName = getString(R.string.email_sender);
            String to = MyApp.getMyApp().getPreferencesUtils().getStringForKey("email","");
            String subject = getString(R.string.password_email_title);
            String apikey = "YOUR_ELASTIC_EMAIL_API_KEY";
            String body = getString(R.string.password_email_body) +
                    MyApp.getMyApp().getPreferencesUtils().getStringForKey(
                            "password","")+ getString(R.string.email_ending);
            emailResponse = ElasticEmail.SendElasticEmail(username,apikey,from,fromName,subject,body,to);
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
     * Each time the activity leaves the foreground, its window is set to show over and dismiss the
     * keyguard, the keyguard is disabled, and START_LOCK_INTENT is broadcast.
     */
    protected void onPause() {
        super.onPause();
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        );
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        );
        KeyguardManager keyguardManager = (KeyguardManager)this.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("keyguard");
        keyguardLock.disableKeyguard();

        Intent i = new Intent(LockHelper.START_LOCK_INTENT);
        MyApp.getMyApp().sendBroadcast(i);


    }
    protected void onResume() {
        super.onResume();
        // hideNavBar is deferred 100 ms through executeDelayed instead of being called directly.
        executeDelayed();
    }
    protected void onDestroy() {
        // Unregistering with LISTEN_NONE stops call-state callbacks to teleListener once the
        // activity is gone.
        super.onDestroy();
        ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).listen(teleListener, PhoneStateListener.LISTEN_NONE);
    }

    private void closeOverlay(){
        CommonUtils.LogI(LOG_TAG, "");
        winManager.removeViewImmediate(wrapperView);
        finish();
    }
    /**
     * Left empty so the back key does not close the lock screen.
     */
    @Override
    public void onBackPressed() {

    }

    private void executeDelayed() {
        // The Handler is created on the main thread in onResume, so the Runnable runs there as
        // well.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                hideNavBar();

            }
        }, 100L);
    }

    private void hideNavBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Acts only on CALL_STATE_RINGING; idle and off-hook states are ignored. As an inner class,
     * its sendBroadcast and finish calls act on the enclosing LockActivity.
     */
    class TeleListener extends PhoneStateListener {
        WindowManager windowManager;
        View wrapperView;
        public TeleListener(WindowManager windowManager, View wrapperView){
            this.windowManager = windowManager;
            this.wrapperView = wrapperView;
        }
        @Override
        public void onCallStateChanged(int state, String incomingNumber)
        {
            super.onCallStateChanged(state, incomingNumber);

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    //Hide current UI
                    try{windowManager.removeViewImmediate(wrapperView);}catch(Exception exp){exp.printStackTrace();}

                    // The removal above is wrapped in try/catch because the overlay may already be
                    // detached, for example while the forgot-password dialog is open; the pause
                    // broadcast and finish follow either way.
                    Intent j = new Intent(LockHelper.PAUSE_LOCK_INTENT_TEN_SEC);
                    sendBroadcast(j);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

}
