/*
 * An ImageSpan whose draw override centres the drawable vertically on the line's ascent-to-descent
 * band, rather than standing it on the baseline.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenterImageSpan extends ImageSpan {

    public CenterImageSpan(Drawable drawable) {
        super(drawable);
    }

    public CenterImageSpan(Context context, Bitmap b) {
        super(context, b);
    }

    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Takes the midpoint of the font box and subtracts half the drawable height. For example,
        // baseline y 100, ascent -30 and descent 8 give (108 + 70) / 2 = 89, so a drawable 40 high
        // starts at 69. bounds.bottom is used as the height, which holds when the bounds start at
        // top 0.
        int transY = ((y + metrics.descent + y + metrics.ascent) / 2)
                - b.getBounds().bottom / 2;
        // save and restore undo the translate, so text and spans drawn afterwards keep their own
        // positions.
        canvas.save();
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

}
