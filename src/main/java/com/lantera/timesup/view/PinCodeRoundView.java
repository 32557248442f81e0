package com.lantera.timesup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.lantera.timesup.R;

/**
 * One round dot per PIN digit, in a row; the digits typed so far show filled.
 */
public class PinCodeRoundView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotSize;
    private int pinLength;
    private int filled;

    public PinCodeRoundView(Context context) {
        this(context, null);
    }

    public PinCodeRoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotSize = 16 * context.getResources().getDisplayMetrics().density;
        paint.setColor(ContextCompat.getColor(context, R.color.lock_text));
        paint.setStrokeWidth(dotSize / 8);
    }

    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        requestLayout();
        invalidate();
    }

    /**
     * Fills the first {@code filled} dots.
     */
    public void refresh(int filled) {
        this.filled = filled;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes twice its size, so one dot size of space is left between dots.
        setMeasuredDimension(resolveSize((int) (2 * dotSize * pinLength), widthMeasureSpec),
                resolveSize((int) (2 * dotSize), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = dotSize / 2 - paint.getStrokeWidth();
        float left = (getWidth() - 2 * dotSize * pinLength) / 2;
        for (int i = 0; i < pinLength; i++) {
            paint.setStyle(i < filled ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(left + dotSize * (2 * i + 1), getHeight() / 2f, radius, paint);
        }
    }
}
