/*
 * Clips drawing to a rounded rectangle the size of the view, then lets the image view draw inside
 * that clip. Path and rect are reused across frames instead of being allocated on each draw.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that shows its picture with rounded corners (a sixth of its shorter side).
 */
public class XCRoundRectImageView extends AppCompatImageView {
    private final Path path = new Path();
    private final RectF rect = new RectF();

    public XCRoundRectImageView(Context context) {
        super(context);
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XCRoundRectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is a sixth of the shorter side; a 300×240 view gets corners of radius 40.
        float radius = Math.min(getWidth(), getHeight()) / 6f;
        rect.set(0, 0, getWidth(), getHeight());
        path.reset();
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // Saving and restoring around the clip confines it to the image drawing, so anything drawn
        // after onDraw is not clipped.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
