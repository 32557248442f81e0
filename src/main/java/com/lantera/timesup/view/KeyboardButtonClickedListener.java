package com.lantera.timesup.view;

/**
 * Gets the presses of a KeyboardView.
 */
public interface KeyboardButtonClickedListener {

    /**
     * A key was pressed.
     */
    void onKeyboardClick(KeyboardButtonEnum keyboardButtonEnum);

    /**
     * Comes after each onKeyboardClick, once the press is handed over (the keys' press feedback
     * is the platform button's own).
     */
    void onRippleAnimationEnd();
}
