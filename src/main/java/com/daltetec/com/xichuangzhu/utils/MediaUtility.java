package com.daltetec.com.xichuangzhu.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The file behind a picked content uri.
 */
public class MediaUtility {

    /**
     * The file path of uri: a file uri's own path, the stored media's path, or else a copy of the
     * content in the cache folder.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception e) {
            // No DATA column for this provider: copy the content below.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        File out = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis());
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getContentResolver().openInputStream(uri);
            if (is == null) {
                return null;
            }
            os = new FileOutputStream(out);
            FileUtils.copy(is, os);
        } catch (Exception e) {
            e.printStackTrace();
            out.delete();
            return null;
        } finally {
            FileUtils.closeStream(is);
            FileUtils.closeStream(os);
        }
        return out.getAbsolutePath();
    }
}
