/*
 * Formats a time in milliseconds since the epoch with a date pattern, in the default locale and
 * time zone.
 */
package com.mitv.reader.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

    public static String dateConvert(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
