package com.valdafen.commonlib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;

import com.daltetec.com.xichuangzhu.BuildConfig;

/**
 * App-wide helpers: the application context (set by the Application), the build's app key, and
 * small lookups on contexts and launch intents.
 */
public class AppUtils {
    public static Context appContext;

    /**
     * The key of this build (its flavour), which the server takes as "app" and "channel".
     */
    public static String getAppKey() {
        return BuildConfig.FLAVOR;
    }

    /**
     * True for the Huawei store build, whose key ends in "hw".
     */
    public static boolean isXczHw() {
        return getAppKey().toLowerCase().endsWith("hw");
    }

    /**
     * The activity behind a (possibly wrapped) context, or null.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * A query parameter of the launch link (the intent's data), or null.
     */
    public static String getSchemaString(Intent intent, String key) {
        Uri uri = intent == null ? null : intent.getData();
        if (uri == null || uri.isOpaque()) {
            return null;
        }
        return uri.getQueryParameter(key);
    }

    /**
     * True where the MIUI launcher refreshes app widgets itself (its widget provider is present).
     */
    public static boolean isMiuiWidgetSupported(Context context) {
        return context.getPackageManager().resolveContentProvider("com.miui.personalassistant.widget.external", 0) != null;
    }
}
