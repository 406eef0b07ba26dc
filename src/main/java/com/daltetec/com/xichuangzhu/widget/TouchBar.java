package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Scroll bar for the writing board: the thumb shows which part of the board is visible, and
 * dragging it reports the position as a fraction from 0 (start) to 1 (end). A bar taller than wide
 * runs vertically, otherwise horizontally.
 */
public class TouchBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float thumbStart, thumbLen, downPos, downStart;
    private OnDragListener listener;

    public TouchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnDragListener {
        void onDrag(float per);
    }

    public void setOnDragListener(OnDragListener listener) {
        this.listener = listener;
    }

    private boolean vertical() {
        return getHeight() >= getWidth();
    }

    private float length() {
        return vertical() ? getHeight() : getWidth();
    }

    /**
     * Shows the part visible of total, and puts the thumb back at the start.
     */
    public void reset(int visible, int total) {
        thumbStart = 0;
        thumbLen = total <= 0 ? 1f : Math.min(1f, (float) visible / total);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float len = length(), start = thumbStart * len, end = start + Math.max(thumbLen, 0.1f) * len;
        paint.setColor(0x22000000);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(0x88000000);
        RectF r = vertical() ? new RectF(0, start, getWidth(), end) : new RectF(start, 0, end, getHeight());
        canvas.drawRoundRect(r, 6, 6, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float pos = vertical() ? event.getY() : event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downPos = pos;
                downStart = thumbStart;
                return true;
            case MotionEvent.ACTION_MOVE:
                float room = 1f - thumbLen;
                if (room <= 0) return true;
                thumbStart = Math.max(0, Math.min(room, downStart + (pos - downPos) / length()));
                invalidate();
                if (listener != null) listener.onDrag(thumbStart / room);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
