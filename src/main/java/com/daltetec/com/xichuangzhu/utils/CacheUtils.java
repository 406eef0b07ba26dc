/*
 * Caches Java-serialized objects as private files in the app's internal files directory, one file
 * per name. The string constants are file names used as cache keys. saveObject removes any old
 * file before writing. readObject returns null when the file is missing or unreadable, and deletes
 * the file when its class no longer matches.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CacheUtils {
    public static final String QUOTE_AUTHOR_SUBSC = "QUOTE_AUTHOR_SUBSC";
    public static final String QUOTE_THEME_SUBSC = "QUOTE_THEME_SUBSC";
    public static final String WORK_AUTHOR_SUBSC = "WORK_AUTHOR_SUBSC";
    public static final String WORK_THEME_SUBSC = "WORK_THEME_SUBSC";
    public static final String SEARCH_HISTORY = "SEARCH_HISTORY";
    /**
     * 保存对象
     */
    public static boolean saveObject(Context ctx, String fileName, Object data) {
        // A null context returns false before any file is touched.
        if(ctx == null){
            return false;
        }
        // The old file is removed first, so a write that fails afterwards leaves no cache for this
        // name rather than stale data.
        deleteCache(ctx, fileName);
        ObjectOutputStream os = null;
        FileOutputStream fos = null;
        try {
            fos = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
            os = new ObjectOutputStream(fos);
            // data must be Serializable; otherwise writeObject throws, the exception is printed,
            // and the method returns false.
            os.writeObject(data);
            os.flush();
            return true;
        } catch (Exception localIOException) {
            localIOException.printStackTrace();

        } finally {
            try {
                os.close();
            } catch (Exception ignored) {

            }
            try {
                fos.close();
            } catch (Exception ignored) {

            }

        }
        return false;
    }

    /**
     * 读取对象
     */
    public static Object readObject(Context ctx, String fileName) {
        if(ctx == null){
            return null;
        }
        // A missing file returns null without opening a stream.
        if(!isExistDataCache(ctx,fileName))
            return null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = ctx.openFileInput(fileName);
            ois = new ObjectInputStream(fis);
            return ois.readObject();
        } catch (FileNotFoundException localIOException1) {

        } catch (Exception localIOException) {
            localIOException.printStackTrace();
            // 反序列化失败 - 删除缓存文件
            if (localIOException instanceof InvalidClassException) {
                File data = ctx.getFileStreamPath(fileName);
                data.delete();
            }

        } finally {
            try {

                ois.close();
            } catch (Exception ignored) {
            }
            try {
                fis.close();
            } catch (Exception ignored) {
            }

        }
        return null;
    }

    public static boolean isReadDataCache(Context context, String cachefile) {
        // Deserializes the whole file just to test it, so it costs a full read and can delete an
        // incompatible cache as a side effect.
        return readObject(context, cachefile) != null;
    }

    public static boolean isExistDataCache(Context ctx, String fileName) {
        if(ctx == null){
            return false;
        }
        boolean exist = false;
        File data = ctx.getFileStreamPath(fileName);
        if (data.exists())
            exist = true;
        return exist;
    }

    public static void deleteCache(Context mContext, String cacheFile) {
        if (isExistDataCache(mContext, cacheFile)) {
            // deleteFile removes the file named cacheFile from the same internal directory that
            // openFileOutput writes to.
            mContext.deleteFile(cacheFile);
        }
    }

}
