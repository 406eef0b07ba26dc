/*
 * Wraps one private SharedPreferences file behind a lazily created single instance; each call
 * fetches the file through the application's context, and writes use apply, so they return before
 * the data reaches disk.
 */
package com.mitv.reader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

/**
 * The reader's own preferences file: reading settings and reading records.
 */
public class SharedPreUtils {
    private static final String SHARED_NAME = "IReader_pref";
    private static SharedPreUtils sInstance;

    public static SharedPreUtils getInstance() {
        if (sInstance == null) {
            sInstance = new SharedPreUtils();
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return XichuangzhuApplication.mContext.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A missing key returns an empty string rather than null; the int and boolean getters take
        // their default from the caller.
        return prefs().getString(key, "");
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
