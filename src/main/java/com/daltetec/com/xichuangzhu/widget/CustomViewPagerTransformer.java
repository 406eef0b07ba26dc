/*
 * Scales and fades each page by its distance from the centre position, with the effect capped at
 * one page away.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Card pager effect: the pages beside the current one are shrunk and faded.
 */
public class CustomViewPagerTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.9f;
    private static final float MIN_ALPHA = 0.6f;

    public CustomViewPagerTransformer(Context context) {
    }

    @Override
    public void transformPage(View page, float position) {
        // Example: position -0.5 gives off 0.5, scale 0.95 and alpha 0.8; any page at distance 1
        // or more gets scale 0.9 and alpha 0.6.
        float off = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - MIN_SCALE) * off;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * off);
    }
}
