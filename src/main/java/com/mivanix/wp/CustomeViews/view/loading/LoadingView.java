/*
 * Draws a 270-degree arc whose start angle is computed from the time since the view was attached,
 * so one full turn takes TURN_MS. Each frame schedules the next with postInvalidateOnAnimation,
 * which keeps it spinning only while it is attached and visible.
 */
package com.mivanix.wp.CustomeViews.view.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A spinning arc shown while something loads. It turns only while it is attached to a window.
 */
public class LoadingView extends View {

    private static final int TURN_MS = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private long startTime;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resetting the clock on each attach makes the arc start from angle 0 every time the view
        // is shown again.
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred size is 48dp; resolveSize lets an exact or smaller size from the parent
        // take precedence.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting the oval by the stroke width keeps the round-capped stroke from being clipped
        // at the view edges.
        float inset = paint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Time within the current turn becomes degrees: 2250 ms after attach gives 2250 % 1000 =
        // 250 ms, which is 90°.
        float angle = (System.currentTimeMillis() - startTime) % TURN_MS * 360f / TURN_MS;
        canvas.drawArc(oval, angle, 270, false, paint);
        // The next frame is requested only while attached and VISIBLE, so a hidden or detached
        // view stops redrawing itself.
        if (isAttachedToWindow() && getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
