/*
 * Registers a global layout listener on the decor view and compares each visible window height
 * with a stored baseline. The first layout only records that baseline; later, a drop past the
 * threshold reports a keyboard show with the drop as its height, and a rise reports a hide.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard opens or closes, from the change of the window's visible height.
 */
public class SoftKeyBoardListener {
    private final View rootView;
    /**
     * 0 means no layout has been seen yet.
     */
    private int rootViewVisibleHeight;
    private OnSoftKeyBoardChangeListener listener;

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    public SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                // A baseline of 1800 and a visible height of 1000 give diff 800, reported as a
                // keyboard 800 px high.
                int diff = rootViewVisibleHeight - visibleHeight;
                // Changes under 200px are bars appearing, not the keyboard.
                if (diff > 200) {
                    if (listener != null) {
                        listener.keyBoardShow(diff);
                    }
                    // The baseline moves only on a reported change, so small shifts are measured
                    // against the last keyboard state.
                    rootViewVisibleHeight = visibleHeight;
                } else if (diff < -200) {
                    if (listener != null) {
                        listener.keyBoardHide(-diff);
                    }
                    rootViewVisibleHeight = visibleHeight;
                }
            }
        });
    }

    /**
     * Without a listener, changes are still tracked and the baseline still moves; the events are
     * just dropped.
     */
    public void setOnSoftKeyBoardChangeListener(OnSoftKeyBoardChangeListener listener) {
        this.listener = listener;
    }
}
