/*
 * Stand-in for com.victor.loading.newton.NewtonCradleLoading (the Loading library), which is not
 * served here; only the members this app calls. A view drawing five hanging balls; start() sets
 * the outer balls swinging in turn, like a Newton's cradle.
 */
package com.victor.loading.newton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Newton's cradle of five balls, animated once started.
 */
public class NewtonCradleLoading extends View {

    private static final int BALLS = 5;
    private static final double MAX_ANGLE = Math.toRadians(30);

    private final Paint ballPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint stringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /** -1..1: below 0 the left ball is swung out, above 0 the right one. */
    private float swing;

    public NewtonCradleLoading(Context context) {
        this(context, null);
    }

    public NewtonCradleLoading(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewtonCradleLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ballPaint.setColor(Color.rgb(0x3F, 0x51, 0xB5));
        stringPaint.setColor(Color.GRAY);
        stringPaint.setStrokeWidth(2);
    }

    /**
     * Starts the swinging; does nothing when it already runs.
     */
    public void start() {
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(-1f, 1f);
        animator.setDuration(600);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                swing = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width / 14f, height / 6f);
        float length = Math.min(height - radius, width - 10 * radius);
        float firstX = getPaddingLeft() + width / 2f - (BALLS - 1) * radius;
        float top = getPaddingTop();
        for (int i = 0; i < BALLS; i++) {
            double angle = 0;
            if (i == 0 && swing < 0) {
                angle = swing * MAX_ANGLE;
            } else if (i == BALLS - 1 && swing > 0) {
                angle = swing * MAX_ANGLE;
            }
            float pivotX = firstX + i * 2 * radius;
            float ballX = pivotX + (float) (length * Math.sin(angle));
            float ballY = top + (float) (length * Math.cos(angle));
            canvas.drawLine(pivotX, top, ballX, ballY, stringPaint);
            canvas.drawCircle(ballX, ballY, radius, ballPaint);
        }
    }
}
