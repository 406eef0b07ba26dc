/*
 * Animates with a frame runnable that reposts itself, advancing a phase and invalidating each
 * time. onDraw builds three tapered sine paths from that phase and the clamped volume. Two flags
 * gate the loop: running, set by startAnim and stopAnim, and paused, set by onPause and onResume.
 * The runnable stops reposting as soon as either flag says stop.
 */
package com.daltetec.com.xichuangzhu.widget.waveline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Moving sound waves shown while the microphone records: three sine lines drift sideways, and
 * their height follows the last volume given (0 to 100). startAnim/stopAnim start and stop the
 * waves; onPause/onResume follow the host's lifecycle, so the frames stop while it is hidden.
 */
public class WaveLineView extends View {
    private static final int DEFAULT_VOLUME = 30;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean running;
    private boolean paused;
    private int volume = DEFAULT_VOLUME;
    /**
     * Horizontal shift of the waves in radians, advanced by 0.15 per frame.
     */
    private float phase;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // Checking both flags lets the loop end by itself, even if a callback was already
            // queued.
            if (!running || paused) return;
            phase += 0.15f;
            invalidate();
            postOnAnimation(this);
        }
    };

    public WaveLineView(Context context) {
        this(context, null);
    }

    public WaveLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.parseColor("#A88C6B"));
    }

    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(100, volume));
    }

    public void startAnim() {
        if (running) return;
        running = true;
        // Removing before posting keeps at most one frame loop queued, so the phase advances once
        // per frame.
        removeCallbacks(frame);
        postOnAnimation(frame);
    }

    public void stopAnim() {
        running = false;
        removeCallbacks(frame);
        // Resetting the phase makes the next start begin from the same wave shape. invalidate
        // clears the view, since onDraw draws nothing when not running.
        phase = 0;
        invalidate();
    }

    public boolean isRunning() {
        return running;
    }

    public void onResume() {
        paused = false;
        if (running) {
            // Restarts the loop only if the waves were running before the pause.
            removeCallbacks(frame);
            postOnAnimation(frame);
        }
    }

    public void onPause() {
        paused = true;
        removeCallbacks(frame);
    }

    public void release() {
        stopAnim();
        volume = DEFAULT_VOLUME;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) return;
        int w = getWidth();
        float mid = getHeight() / 2f;
        // A volume below 5 is raised to 5 so silence still shows a small wave. For height 100 and
        // volume 30: mid is 50, and the amplitude is 50×0.9×0.3 = 13.5.
        float amplitude = mid * 0.9f * Math.max(volume, 5) / 100f;
        for (int line = 0; line < 3; line++) {
            path.reset();
            // The three lines scale by 1, 0.7 and 0.4, shift their phase by 0, 1 and 2 radians,
            // and use alpha 255, 185 and 115.
            float scale = 1f - line * 0.3f;
            for (int x = 0; x <= w; x += 4) {
                // The waves taper to nothing at both ends.
                float taper = (float) Math.sin(Math.PI * x / w);
                // x*0.03 gives one wave about every 209px, whatever the view width.
                float y = mid + (float) Math.sin(x * 0.03f + phase + line) * amplitude * scale * taper;
                if (x == 0) path.moveTo(x, y);
                else path.lineTo(x, y);
            }
            paint.setAlpha(255 - line * 70);
            canvas.drawPath(path, paint);
        }
    }
}
