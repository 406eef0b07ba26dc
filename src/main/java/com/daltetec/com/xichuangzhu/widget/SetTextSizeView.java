/*
 * Horizontal picker of five evenly spaced stops drawn directly on the canvas. The stored level is
 * read once in the constructor and clamped, and pointX places the stops for both drawing and hit
 * testing. A touch snaps to the nearest stop, then saves it and notifies the listener only when
 * the stop changes.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;

/**
 * Text size picker: a line with five points (0 smallest, 4 largest). The chosen point is kept in
 * SharedParametersService under the key given by the sizeKey attribute (POETRY_TEXT_SIZE when
 * none is given), which the text screens read, and is reported to the listener.
 */
public class SetTextSizeView extends View {
    private static final int POINTS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String key;
    private int current;
    private OnPointResultListener listener;

    public interface OnPointResultListener {
        void onPointResult(int result);
    }

    public SetTextSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SetTextSizeView);
        String k = a.getString(R.styleable.SetTextSizeView_sizeKey);
        a.recycle();
        key = TextUtils.isEmpty(k) ? SharedParametersService.POETRY_TEXT_SIZE : k;
        // The value is clamped to 0..4, so an out-of-range saved value cannot select a stop that
        // pointX would place off the line.
        current = Math.max(0, Math.min(POINTS - 1, SharedParametersService.getIntValue(context, key)));
    }

    public void setOnPointResultListener(OnPointResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to 40dp unless the parent fixes it; width always takes the size the
        // parent offers.
        int height = resolveSize((int) (40 * getResources().getDisplayMetrics().density), heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    /**
     * Stops are inset by half the height so the selected circle, whose radius is height/2, is not
     * clipped. For width 500 and height 100, pad is 50 and stop i sits at 50+400*i/4, giving 50,
     * 150, 250, 350 and 450.
     */
    private float pointX(int i) {
        float pad = getHeight() / 2f;
        return pad + (getWidth() - 2 * pad) * i / (POINTS - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        paint.setColor(0xFFCCCCCC);
        paint.setStrokeWidth(2);
        canvas.drawLine(pointX(0), cy, pointX(POINTS - 1), cy, paint);
        for (int i = 0; i < POINTS; i++) {
            // Unselected dots have a radius of a tenth of the height; the selected circle drawn
            // below uses half the height.
            canvas.drawCircle(pointX(i), cy, cy / 5, paint);
        }
        paint.setColor(getResources().getColor(R.color.app_theme_color));
        canvas.drawCircle(pointX(current), cy, cy / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // DOWN, MOVE and UP all snap, so the selection follows a drag live. Returning true claims
        // the gesture, so MOVE and UP keep arriving.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            int nearest = 0;
            for (int i = 1; i < POINTS; i++) {
                // Strict less-than keeps the lower index on a tie, e.g. a touch exactly halfway
                // between 150 and 250 picks the stop at 150.
                if (Math.abs(event.getX() - pointX(i)) < Math.abs(event.getX() - pointX(nearest))) nearest = i;
            }
            // Only a real change writes the preference and calls the listener, so repeated MOVE
            // events over the same stop do nothing.
            if (nearest != current) {
                current = nearest;
                invalidate();
                SharedParametersService.saveIntValue(getContext(), key, current);
                if (listener != null) listener.onPointResult(current);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
