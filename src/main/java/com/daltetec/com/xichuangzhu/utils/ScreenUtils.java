package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen sizes and unit conversions, and the text scale that the poem and quote screens apply,
 * which the splash measures once.
 */
public class ScreenUtils {
    private static float textScale = 1.0f;
    private static int descSize = 16;

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static float sp2px(Context context, float spValue) {
        return spValue * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The full height of the display, system bars included.
     */
    public static int getRealHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    public static int intgetStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Tablets are devices whose screen layout is large or bigger.
     */
    public static boolean isTabletDevice(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Measures the text scale for this screen: its shorter side in dp against a 360dp phone, kept
     * between 1.0 and 1.5. The description size (sp) grows with it from 16.
     */
    public static void meauTextSize(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        float shortDp = Math.min(dm.widthPixels, dm.heightPixels) / dm.density;
        textScale = Math.max(1.0f, Math.min(1.5f, shortDp / 360f));
        descSize = Math.round(16 * textScale);
    }

    public static float getTextScale() {
        return textScale;
    }

    /** The base size in sp of description texts (notes, author life, appreciation). */
    public static int getDescSize() {
        return descSize;
    }
}
