/*
 * Routes each launch: while the "wt_done1" preference is unset or false, control goes to
 * WalkThroughActivity and this activity finishes. Otherwise the layout is set,
 * BlockActivityService is started, the alarm is re-armed and a TimerFragment fills R.id.container.
 * Every screen change, whether from onCreate or from the openMenu dialog, goes through
 * showFragment, which replaces whatever fragment the container holds.
 */
package com.lantera.timesup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.lantera.timesup.fragment.SettingFragment;
import com.lantera.timesup.fragment.StatFragment;
import com.lantera.timesup.fragment.TimerFragment;
import com.lantera.timesup.lockscreen.AlarmForService;
import com.lantera.timesup.service.BlockActivityService;
import com.lantera.timesup.walkthrough.WalkThroughActivity;

/**
 * The launcher: sends a new user through the walkthrough, else starts the blocker, arms its alarm
 * and shows the timer. The fragments' menu icon switches between timer, statistics and settings.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default is false, so a fresh install with no stored key goes to the walkthrough.
        if (!MyApp.getMyApp().getPreferencesUtils().getBoolForKey("wt_done1", false)) {
            startActivity(new Intent(this, WalkThroughActivity.class));
            // finish plus return stop the rest of onCreate, so neither the layout nor the blocker
            // is started on this path.
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        startService(new Intent(this, BlockActivityService.class));
        new AlarmForService().setAlarm(this);
        // When the activity is recreated, the fragment manager restores the shown fragment itself,
        // so adding a TimerFragment again would replace the screen the user picked.
        if (savedInstanceState == null) {
            showFragment(new TimerFragment());
        }
    }

    public void openMenu() {
        new AlertDialog.Builder(this)
                .setItems(R.array.menu_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index follows R.array.menu_items: 0 is the timer, 1 is statistics,
                        // and any other index is settings.
                        showFragment(which == 0 ? new TimerFragment()
                                : which == 1 ? new StatFragment() : new SettingFragment());
                    }
                })
                .show();
    }

    private void showFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
