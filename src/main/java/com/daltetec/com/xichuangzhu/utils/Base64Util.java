/*
 * Converts strings to and from Base64 of their UTF-8 bytes, using NO_WRAP so the encoded text
 * contains no line breaks.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Util {
    public static String encodeWord(String text) throws UnsupportedEncodingException {
        return Base64.encodeToString(text.getBytes("utf-8"), Base64.NO_WRAP);
    }

    public static String decodeWord(String text) throws UnsupportedEncodingException {
        return new String(Base64.decode(text, Base64.NO_WRAP), "utf-8");
    }
}
