/*
 * Overrides the brightness of one activity's window through its layout params, or hands it back to
 * the system value.
 */
package com.mitv.reader.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Sets the brightness of the reader's window, 0..255; the system setting is left alone.
 */
public class BrightnessUtils {

    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Clamps to 1..255, then scales to the 0..1 the window uses; 128 gives about 0.502, and 0
        // becomes 1/255.
        lp.screenBrightness = Math.max(1, Math.min(255, brightness)) / 255f;
        activity.getWindow().setAttributes(lp);
    }

    public static void setDefaultBrightness(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(lp);
    }
}
