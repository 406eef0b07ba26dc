/*
 * Keeps one shared instance that switches an activity's window to draw into the short-edge cutout
 * on Android 9 and later, and records the top safe inset of that cutout. The value is read after
 * the decor view posts, so getNotchSize returns 0 until a window has reported a cutout.
 */
package com.mitv.reader.notch;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Lets a window draw into the display cutout and keeps the height of the cutout at the top once
 * a window has reported it.
 */
public class NotchScreenManager {
    private static final NotchScreenManager sInstance = new NotchScreenManager();
    private int mNotchSize;

    public static NotchScreenManager getInstance() {
        return sInstance;
    }

    public void setDisplayInNotch(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        activity.getWindow().setAttributes(lp);
        final View decor = activity.getWindow().getDecorView();
        // Root insets are available only once the decor view is attached, so the read is posted to
        // run later; with no cutout the previously stored size is kept.
        decor.post(() -> {
            WindowInsets insets = decor.getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                mNotchSize = cutout.getSafeInsetTop();
            }
        });
    }

    public int getNotchSize() {
        return mNotchSize;
    }
}
