/*
 * Draws the image normally, then, while gifShow is set, paints a translucent dark badge with white
 * text over the bottom-right corner. setGifShow invalidates so the badge appears or vanishes at
 * once.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Single post image; a gif image carries a small "GIF" mark in its lower right corner.
 */
public class PostImageView extends AppCompatImageView {
    private boolean gifShow;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PostImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Multiplying by density gives a 12dp text size, e.g. 36px on a density-3 screen.
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setGifShow(boolean show) {
        gifShow = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!gifShow) return;
        // The badge is sized from the text size: at 36px text, pad is 12, height is 36+24=60 and
        // width is the text width plus 24.
        float pad = paint.getTextSize() / 3;
        float w = paint.measureText("GIF") + 2 * pad;
        float h = paint.getTextSize() + 2 * pad;
        paint.setColor(0x88000000);
        canvas.drawRect(getWidth() - w, getHeight() - h, getWidth(), getHeight(), paint);
        paint.setColor(Color.WHITE);
        // The baseline sits pad above the bottom edge, lifted by descent so descenders stay inside
        // the badge.
        canvas.drawText("GIF", getWidth() - w + pad, getHeight() - pad - paint.descent(), paint);
    }
}
