/*
 * Keeps the application context from init and a handler on the main looper. Calls made before init
 * or with an empty message are dropped; others show at once on the main thread or are posted to
 * it.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toasts with the application context set by init; callable from any thread.
 */
public class ToastUtils {
    private static Context context;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void init(Context ctx) {
        // The application context is kept so the static field never holds an activity.
        context = ctx.getApplicationContext();
    }

    public static void shortShowToast(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void longShowToast(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(final String msg, final int length) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        // Toasts are made on the main thread, so calls from worker threads are posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, length).show();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, length).show();
                }
            });
        }
    }
}
