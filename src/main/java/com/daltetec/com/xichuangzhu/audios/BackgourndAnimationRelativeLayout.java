/*
 * Keeps the background as a two-layer LayerDrawable, with the current picture in layer ID_OLD and
 * the next one in ID_NEW at alpha 0. setForeground places a drawable in the new layer, and
 * beginAnimation runs a 500 ms animator that raises that layer's alpha to 255. When the animation
 * ends, the new drawable moves into the old layer and a transparent drawable refills the new
 * layer, ready for the next change. setForeground should come before beginAnimation; otherwise the
 * fade just brings in a transparent layer.
 */
package com.daltetec.com.xichuangzhu.audios;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The player screen's root: its background picture changes by fading the new one (set with
 * setForeground) in over the old one when beginAnimation runs.
 */
public class BackgourndAnimationRelativeLayout extends RelativeLayout {
    private static final int ID_OLD = 1;
    private static final int ID_NEW = 2;
    private static final int DURATION = 500;
    private LayerDrawable layerDrawable;
    private ValueAnimator animator;

    public BackgourndAnimationRelativeLayout(Context context) {
        this(context, null);
    }

    public BackgourndAnimationRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // super has already applied any XML background, so that picture becomes the bottom layer;
        // without one, a transparent drawable holds its place.
        Drawable old = getBackground() != null ? getBackground() : new ColorDrawable(Color.TRANSPARENT);
        layerDrawable = new LayerDrawable(new Drawable[]{old, new ColorDrawable(Color.TRANSPARENT)});
        // Ids let later code read and replace layers by role instead of by index.
        layerDrawable.setId(0, ID_OLD);
        layerDrawable.setId(1, ID_NEW);
        setBackground(layerDrawable);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        // Maps the animated 0..1 onto alpha 0..255; for example, 0.5 gives (int) 127.5 = 127.
        animator.addUpdateListener(a ->
                layerDrawable.findDrawableByLayerId(ID_NEW).setAlpha((int) (255 * (float) a.getAnimatedValue())));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Promotes the faded-in picture to the old layer so it stays shown after the swap.
                layerDrawable.setDrawableByLayerId(ID_OLD, layerDrawable.findDrawableByLayerId(ID_NEW));
                layerDrawable.setDrawableByLayerId(ID_NEW, new ColorDrawable(Color.TRANSPARENT));
                invalidate();
            }
        });
    }

    /**
     * The next background; it shows once beginAnimation fades it in.
     */
    @Override
    public void setForeground(Drawable drawable) {
        // Any call made while the superclass constructor runs sees layerDrawable still null, so it
        // falls back to the normal foreground.
        if (layerDrawable == null) {
            super.setForeground(drawable);
            return;
        }
        // Starts invisible so the picture only appears through the animation.
        drawable.setAlpha(0);
        layerDrawable.setDrawableByLayerId(ID_NEW, drawable);
        invalidate();
    }

    public void beginAnimation() {
        animator.start();
    }
}
