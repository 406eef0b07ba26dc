/*
 * Keeps values in one SharedPreferences file, named by mSharedPrefsName, in private mode. save
 * turns any Serializable object into bytes with Java serialization, Base64-encodes them and stores
 * the result as a string under key. get reverses those steps. The int helpers store and read plain
 * ints in the same file. Every method does nothing, or returns null or 0, when context is null.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SharedPreferenceUtils {
    public static final String FONT_GROUP_MODEL = "FONT_GROUP_MODEL";
    public static final String FONT_GROUP_MODEL_POETRY = "FONT_GROUP_MODEL_POETRY";

    public static String KEY_TRADITIONAL_KEY="KEY_TRADITIONAL_KEY";
    public static String Key_MSG_READ_DATE="Key_MSG_READ_DATE";
    public static String KEY_SETTING_PUSH_MSG="KEY_SETTING_PUSH_MSG";
    public static String KEY_COMMENT_DRAFT="KEY_COMMENT_DRAFT";

    /**
     * Every method here opens this same preference file with mode 0, which is
     * Context.MODE_PRIVATE.
     */
    private static String mSharedPrefsName = "ObjSharedPrefs";

    /**
     * obj and everything it references must be Serializable. Otherwise writeObject throws
     * NotSerializableException, an IOException, and nothing is written. A null obj is serialized
     * too, so get later returns null for that key.
     */
    @SuppressWarnings("unused")
    public static void save(Context context, Object obj, String key) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                mSharedPrefsName, 0);
        if (sharedPrefs == null)
            return;
        SharedPreferences.Editor editor = sharedPrefs.edit();
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        try {
            // 3000 is only the starting buffer capacity; the stream grows for larger objects.
            baos = new ByteArrayOutputStream(3000);
            oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        try {
            // The Base64.DEFAULT flag here matches the one get decodes with.
            editor.putString(key, new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT)));
            // commit writes to disk synchronously on the calling thread.
            editor.commit();
        } catch (OutOfMemoryError err) {
        }

    }

    /**
     * Returns null when context is null, the file is empty, the key is absent or holds an empty
     * string, or deserializing fails. Otherwise it returns the object, which the caller must cast
     * back to the saved type.
     */
    @SuppressWarnings("unused")
    public static Object get(Context context, String key) {
        if (context == null) {
            return null;
        }

        Object obj = null;

        SharedPreferences sharedPrefs = context.getSharedPreferences(
                mSharedPrefsName, 0);
        if (sharedPrefs == null) {
            return null;
        }
        if (sharedPrefs != null && sharedPrefs.getAll().size() == 0) {
            return null;
        }

        // A missing key gives the default "", so the length check skips decoding. A key stored
        // with saveIntValue must not be read here, since SharedPreferences.getString throws
        // ClassCastException for an int value.
        String str = sharedPrefs.getString(key, "");
        if (str != null && str.length() > 0) {
            byte[] bytes = Base64.decode(str.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(bais);

                obj = ois.readObject();
            } catch (OutOfMemoryError err) {
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * Returns 0 both for a missing key and for a stored zero, so callers cannot tell the two
     * apart.
     */
    public static int getIntValue(Context context, String key) {
        if (context == null) {
            return 0;
        }
        return context.getSharedPreferences(mSharedPrefsName, 0).getInt(key, 0);
    }

    public static void saveIntValue(Context context, String key, int value) {
        if (context == null) {
            return;
        }
        // Uses the same file as save and get, and is also written synchronously through commit.
        context.getSharedPreferences(mSharedPrefsName, 0).edit().putInt(key, value).commit();
    }
}
