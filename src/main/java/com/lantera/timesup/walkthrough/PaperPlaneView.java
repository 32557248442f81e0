/*
 * Draws an arrow-shaped path whose position and tilt depend only on the offset passed to animate.
 * animate stores the offset and invalidates, and onDraw rebuilds the path from the current view
 * size.
 */
package com.lantera.timesup.walkthrough;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A paper plane that flies across the walkthrough page as the page scrolls.
 */
public class PaperPlaneView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path plane = new Path();
    private float offset;

    public PaperPlaneView(Context context) {
        this(context, null);
    }

    public PaperPlaneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#1E88E5"));
    }

    /**
     * Moves the plane along with the page offset.
     *
     * @param offset page offset from 0 to 1
     */
    public void animate(float offset) {
        this.offset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight()) / 4f;
        // At offset 0.5 the plane sits at the centre. At offset 0 it is half a width left and a
        // quarter height down; at offset 1 it is half a width right and a quarter height up, so it
        // climbs as it crosses.
        float x = getWidth() / 2f + (offset - 0.5f) * getWidth();
        float y = getHeight() / 2f - (offset - 0.5f) * getHeight() / 2f;
        plane.reset();
        plane.moveTo(x + size, y);
        plane.lineTo(x - size, y - size / 2f);
        plane.lineTo(x - size / 2f, y);
        plane.lineTo(x - size, y + size / 2f);
        plane.close();
        // save and restore keep the tilt, up to -30 degrees at offset 1 around (x, y), from
        // carrying over into later drawing on the canvas.
        canvas.save();
        canvas.rotate(-30f * offset, x, y);
        canvas.drawPath(plane, paint);
        canvas.restore();
    }
}
