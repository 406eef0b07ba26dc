package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.os.Environment;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The app's folders (each path ends with "/") and small file operations.
 */
public class FileUtils {

    /** Folder of the downloaded fonts, splash images and recordings. */
    public static String getXczDbPath() {
        return dir(XichuangzhuApplication.mContext.getExternalFilesDir("xcz"), "xcz");
    }

    /** Folder for temporary files such as a cropped picture. */
    public static String getTempFileDir() {
        return dir(XichuangzhuApplication.mContext.getExternalCacheDir(), "temp");
    }

    /** Folder of the pictures the user saves. */
    public static String getImagePath() {
        return dir(XichuangzhuApplication.mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "pictures");
    }

    private static String dir(File external, String name) {
        Context context = XichuangzhuApplication.mContext;
        File dir = external != null ? external : new File(context.getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /** Deletes the file, or the folder with all it holds. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static File createSDDir(String path) {
        File dir = new File(path);
        dir.mkdirs();
        return dir;
    }

    public static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = is.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
        os.flush();
    }

    public static void closeStream(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unpacks the book in zip into the file target: the entries' contents one after another (a
     * book zip holds one text file). The zip is deleted afterwards.
     */
    public static boolean unZIp(File target, File zip) {
        ZipInputStream zis = null;
        OutputStream os = null;
        try {
            zis = new ZipInputStream(new FileInputStream(zip));
            os = new FileOutputStream(target);
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    copy(zis, os);
                }
            }
            zip.delete();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            closeStream(zis);
            closeStream(os);
        }
    }
}
