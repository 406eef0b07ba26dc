/*
 * Static helpers that read and write single values in the app's default SharedPreferences, plus
 * the key names stored there. Each write calls commit, so it is saved synchronously before the
 * method returns. Reads return a fixed default when a key is missing.
 */
package com.daltetec.xichuangzhu.lean;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 共享数据存储服务类
 */
public class SharedParametersService {

    /**
     * FONT_GROUP and FONT_ID are read as a pair by the application's initTextType, which falls
     * back to the bundled font when the group is empty.
     */
    public static final String FONT_GROUP = "FONT_GROUP";
    public static final String FONT_ID = "FONT_ID";
    /**
     * The value is stored under the key "PRIVACY_SHOW", not under the constant's name; read
     * through getBooleanValue, a missing key means consent was not given.
     */
    public static final String PRIVACY_SURE = "PRIVACY_SHOW";//隐私政策是否已经同意
    public static final String FONT_GROUP_POETRY = "FONT_GROUP_POETRY";
    public static final String FONT_ID_POETRY = "FONT_ID_POETRY";
    public static final String NIGHT_MODEL = "NIGHT_MODEL";
    public static final String POETRYBG = "POETRYBG";
    public static final String TRANS_LAYOUT = "TRANS_LAYOUT";
    /**
     * Not final, unlike most keys here, so it can be reassigned at run time, which also changes
     * the key that getIntValue's default check compares against.
     */
    public static String POETRY_TEXT_SIZE = "POETRY_TEXT_SIZE"; //字体大小
    public static final String HAND_PEN_SIZE = "HAND_PEN_SIZE"; //手写笔大小
    public static final String HAND_CHECK= "HAND_CHECK";
    public static String KEY_COMMENT_DRAFT = "KEY_COMMENT_DRAFT"; //评论草稿
    public static final String CATA_LAYOUT = "CATA_LAYOUT";
    public static final String Key_All_Selected = "Key_All_Selected";

    /**
     * POETRY_TEXT_SIZE and POETRYBG default to 1 and every other key defaults to 0; for example, a
     * POETRYBG that was never saved reads as 1.
     */
    public static int getIntValue(Context context, String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (POETRY_TEXT_SIZE.equals(key)||POETRYBG.equals(key)) {
            return sharedPreferences.getInt(key, 1);
        }
        return sharedPreferences.getInt(key, 0);
    }

    public static void saveIntValue(Context context, String key, int value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        // The boolean result of commit is not checked.
        editor.commit();
    }


    public static String getStringValue(Context context, String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key returns an empty string, never null.
        return sharedPreferences.getString(key, "");
    }

    public static void saveStringValue(Context context, String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void saveBooleanValue(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBooleanValue(Context context, String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key returns false.
        return sharedPreferences.getBoolean(key, false);
    }

}
