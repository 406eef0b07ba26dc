package com.daltetec.com.xichuangzhu.bdsdk.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The crop frame drawn over CropView: the area outside the frame is dimmed and the frame has a
 * white border. The frame stays in place; the image is moved and zoomed under it.
 */
public class FrameOverlayView extends View {
    /** Frame type 2: a square of 4/5 of the view's shorter side, centred. Any other type frames
     * the view less a margin of 1/10 of its width on each side. */
    public static final int TYPE_SQUARE = 2;

    private int typeWide;
    private final Rect frameRect = new Rect();
    private final Paint maskPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FrameOverlayView(Context context) {
        this(context, null);
    }

    public FrameOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(Color.argb(160, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
    }

    public void setTypeWide(int typeWide) {
        this.typeWide = typeWide;
        computeFrame(getWidth(), getHeight());
        invalidate();
    }

    /** The frame in this view's coordinates (the same as CropView's when both fill the screen). */
    public Rect getFrameRect() {
        return new Rect(frameRect);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeFrame(w, h);
    }

    private void computeFrame(int w, int h) {
        if (typeWide == TYPE_SQUARE) {
            int side = Math.min(w, h) * 4 / 5;
            int left = (w - side) / 2;
            int top = (h - side) / 2;
            frameRect.set(left, top, left + side, top + side);
        } else {
            int margin = w / 10;
            frameRect.set(margin, margin, w - margin, h - margin);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, frameRect.top, maskPaint);
        canvas.drawRect(0, frameRect.bottom, w, h, maskPaint);
        canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom, maskPaint);
        canvas.drawRect(frameRect.right, frameRect.top, w, frameRect.bottom, maskPaint);
        canvas.drawRect(frameRect, borderPaint);
    }
}
