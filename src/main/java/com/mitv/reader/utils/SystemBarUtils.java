/*
 * Changes system UI visibility bits on an activity's decor view. Each public method passes
 * setFlags one mask of bits to add and one to clear, and setFlags rewrites only those bits,
 * leaving any others set by other code as they were.
 */
package com.mitv.reader.utils;

import android.app.Activity;
import android.view.View;

/**
 * Shows and hides the status and navigation bars. "Stable" hides keep the layout as if the bars
 * were there; "unstable" shows lay the bars over the content.
 */
public class SystemBarUtils {
    /**
     * Bits that hide the status bar; the show method clears these.
     */
    private static final int STATUS_HIDE = View.SYSTEM_UI_FLAG_FULLSCREEN;
    /**
     * Layout flags that let content sit under the status bar, with insets kept as though it were
     * shown.
     */
    private static final int STATUS_LAYOUT = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    /**
     * IMMERSIVE_STICKY keeps the navigation bar hidden after an edge swipe, showing it only
     * briefly.
     */
    private static final int NAV_HIDE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    private static final int NAV_LAYOUT = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

    public static void showUnStableStatusBar(Activity activity) {
        setFlags(activity, STATUS_LAYOUT, STATUS_HIDE);
    }

    public static void hideStableStatusBar(Activity activity) {
        setFlags(activity, STATUS_LAYOUT | STATUS_HIDE, 0);
    }

    public static void showUnStableNavBar(Activity activity) {
        setFlags(activity, NAV_LAYOUT, NAV_HIDE);
    }

    public static void hideStableNavBar(Activity activity) {
        setFlags(activity, NAV_LAYOUT | NAV_HIDE, 0);
    }

    public static void showStableNavBar(Activity activity) {
        // Clears the hiding bits and the hide-navigation layout bit but leaves LAYOUT_STABLE
        // untouched.
        setFlags(activity, 0, NAV_HIDE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    private static void setFlags(Activity activity, int add, int clear) {
        View decor = activity.getWindow().getDecorView();
        // The clear mask is applied before the add mask, so a bit named in both ends up set.
        decor.setSystemUiVisibility((decor.getSystemUiVisibility() & ~clear) | add);
    }
}
