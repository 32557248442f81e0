package com.lantera.timesup.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.lantera.timesup.R;
import com.lantera.timesup.Utility.CommonUtils;

/**
 * The floating countdown: the time left of the lock as h:mm:ss on a solid box.
 */
public class TimerView extends TextView {

    public TimerView(Context context) {
        super(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        setPadding(pad, pad / 2, pad, pad / 2);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setTextColor(ContextCompat.getColor(context, R.color.lock_text));
        setBackgroundColor(ContextCompat.getColor(context, R.color.lock_background));
    }

    public void setDisplayTime(long ms) {
        setText(CommonUtils.timeStampToString(ms, getContext()));
    }

    /**
     * One second went by: shows the time now left.
     */
    public void tick(int ms) {
        setDisplayTime(ms);
    }
}
