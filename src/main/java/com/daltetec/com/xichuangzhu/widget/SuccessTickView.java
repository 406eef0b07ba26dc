/*
 * Draws a ring and a check-mark path, both recomputed from the view size on every draw. It reveals
 * the check by drawing only the leading fraction of the path's length. startTickAnim runs that
 * fraction from 0 to 1 over 500 ms, redrawing on each frame.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

/**
 * The green tick of CenterDialog: a ring, and a tick that draws itself when startTickAnim runs.
 */
public class SuccessTickView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private final Path drawn = new Path();
    /**
     * Starts at 1, so until startTickAnim runs, the full tick is shown.
     */
    private float progress = 1f;

    public SuccessTickView(Context context) {
        this(context, null);
    }

    public SuccessTickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xffa5dc86);
    }

    public void startTickAnim() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        float stroke = size / 16f;
        paint.setStrokeWidth(stroke);
        // The radius is pulled in by one stroke width so the ring's stroke stays inside the view;
        // a 160px view gives stroke 10 and r 70.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2f - stroke;
        canvas.drawCircle(cx, cy, r, paint);
        tick.reset();
        tick.moveTo(cx - r * 0.45f, cy);
        tick.lineTo(cx - r * 0.1f, cy + r * 0.35f);
        tick.lineTo(cx + r * 0.5f, cy - r * 0.3f);
        PathMeasure measure = new PathMeasure(tick, false);
        drawn.reset();
        float length = 0;
        // Sums the lengths of every contour. The tick is a single contour, so this is the combined
        // length of its two strokes.
        do {
            length += measure.getLength();
        } while (measure.nextContour());
        // The loop has moved the measure past the last contour, so it is pointed back at the
        // path's start before the segment is cut.
        measure.setPath(tick, false);
        // Copies the first length×progress of the tick into drawn; at progress 0.5, half of the
        // stroke appears.
        measure.getSegment(0, length * progress, drawn, true);
        canvas.drawPath(drawn, paint);
    }
}
