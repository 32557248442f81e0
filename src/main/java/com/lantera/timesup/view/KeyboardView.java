/*
 * Builds its buttons in code rather than from a layout. The constructor walks KEYS and starts a
 * new horizontal row at every third key. makeButton labels each button and sends its clicks to the
 * listener set through setKeyboardButtonClickedListener. While no listener is set, presses do
 * nothing.
 */
package com.lantera.timesup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * PIN pad of four rows: 1 2 3, 4 5 6, 7 8 9, then clear (C), 0 and call. Each press goes to the
 * KeyboardButtonClickedListener.
 */
public class KeyboardView extends LinearLayout {
    /**
     * Order is screen order, left to right and top to bottom; with 12 keys, indexes 0, 3, 6 and 9
     * start the four rows.
     */
    private static final KeyboardButtonEnum[] KEYS = {
            KeyboardButtonEnum.BUTTON_1, KeyboardButtonEnum.BUTTON_2, KeyboardButtonEnum.BUTTON_3,
            KeyboardButtonEnum.BUTTON_4, KeyboardButtonEnum.BUTTON_5, KeyboardButtonEnum.BUTTON_6,
            KeyboardButtonEnum.BUTTON_7, KeyboardButtonEnum.BUTTON_8, KeyboardButtonEnum.BUTTON_9,
            KeyboardButtonEnum.BUTTON_CLEAR, KeyboardButtonEnum.BUTTON_0, KeyboardButtonEnum.BUTTON_CALL};

    private KeyboardButtonClickedListener keyboardButtonClickedListener;

    public KeyboardView(Context context) {
        this(context, null);
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            // row is created at i == 0 before the first addView, so it is never null when a button
            // is added.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // A width of 0 with weight 1 splits each row's width evenly among its three buttons.
            row.addView(makeButton(context, KEYS[i]),
                    new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private Button makeButton(Context context, final KeyboardButtonEnum key) {
        Button button = new Button(context);
        if (key == KeyboardButtonEnum.BUTTON_CLEAR) {
            button.setText("C");
        } else if (key == KeyboardButtonEnum.BUTTON_CALL) {
            button.setText("Call");
        } else {
            // Digit keys show getButtonValue, so BUTTON_0 shows "0"; only the two keys whose value
            // is -1 get text labels.
            button.setText(String.valueOf(key.getButtonValue()));
        }
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (keyboardButtonClickedListener != null) {
                    keyboardButtonClickedListener.onKeyboardClick(key);
                    // Both callbacks run one after the other inside the click, so
                    // onRippleAnimationEnd follows onKeyboardClick without waiting for any
                    // animation.
                    keyboardButtonClickedListener.onRippleAnimationEnd();
                }
            }
        });
        return button;
    }

    public void setKeyboardButtonClickedListener(KeyboardButtonClickedListener keyboardButtonClickedListener) {
        this.keyboardButtonClickedListener = keyboardButtonClickedListener;
    }
}
