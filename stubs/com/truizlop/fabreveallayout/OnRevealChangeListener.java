/*
 * Stand-in for com.truizlop.fabreveallayout.OnRevealChangeListener (FABRevealLayout), which is
 * not served here; only the members this app calls.
 */
package com.truizlop.fabreveallayout;

import android.view.View;

/**
 * Told which of a FABRevealLayout's two views has just been shown.
 */
public interface OnRevealChangeListener {

    void onMainViewAppeared(FABRevealLayout fabRevealLayout, View mainView);

    void onSecondaryViewAppeared(FABRevealLayout fabRevealLayout, View secondaryView);
}
