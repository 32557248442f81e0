/*
 * Stand-in for com.github.ppamorim.dragger.DraggerActivity (the Dragger library), which is not
 * served here; only the members this app calls. The app uses it only as the base class of its
 * lock screen activity and calls nothing of its own, so it is a plain Activity.
 */
package com.github.ppamorim.dragger;

import android.app.Activity;

/**
 * Base activity for screens that hold a DraggerView.
 */
public class DraggerActivity extends Activity {
}
