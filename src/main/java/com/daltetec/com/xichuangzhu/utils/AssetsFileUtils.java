/*
 * Copies files from the APK's assets to file paths and compares asset and file sizes. copyFile
 * walks an asset path recursively and treats an entry with no listed children as a file, which it
 * hands to copyFileFromAssets. Both copyFileFromAssets variants skip a destination that already
 * exists and delete a partly written one on error. The listener variant copies in BUFFER_SIZE
 * chunks and reports each chunk.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsFileUtils {

    /**
     * Public and non-final, so other code can change the chunk size. A 10000-byte asset needs at
     * least three reads of up to 4098 bytes, so at least three onCoping calls.
     */
    public static int BUFFER_SIZE = 4098;

    /**
     * onCoping fires after each written chunk; onCoped fires once from the finally block, even
     * after a failed copy.
     */
    public interface OnCopyFileListener {
        void onCoping();
        void onCoped();
    }

    public static void copyFile(Context context, String srcPath, String desPath)
            throws IOException {
        // AssetManager.list returns no children for a file path, which is how a single file is
        // told apart from a folder.
        String fileNames[] = context.getAssets().list(srcPath);
        if (fileNames.length == 0) { // 是文件则复制
            copyFileFromAssets(context, srcPath, desPath);
            // copyFileFromAssets only prints its errors, so this existence check is what turns a
            // failed copy into an IOException; a target that already existed also passes.
            if (!new File(desPath).exists()) throw new IOException("Failed to copy " + srcPath);
        } else { // 文件夹则递归
            for (int i = 0; i < fileNames.length; i++) {
                if (context.getAssets().list(srcPath + "/" + fileNames[i]).length == 0) { //不是目录
                    copyFile(context, srcPath + "/" + fileNames[i], desPath
                            + File.separator + fileNames[i]);
                } else { //是目录
                    // For a subfolder, the matching destination folder is created first so that
                    // the files copied inside it have a parent.
                    if (!FileUtils.isFileExist(desPath + File.separator + fileNames[i])) {
                        FileUtils.createSDDir(desPath + File.separator + fileNames[i]);
                    }
                    copyFile(context, srcPath + "/" + fileNames[i], desPath
                            + File.separator + fileNames[i]);
                }
            }
        }
    }

    /**
     * 从assets拷贝文件
     */
    public static void copyFileFromAssets(Context context, String srcPath, String desPath) {
        File file = new File(desPath);
        // An existing target is never overwritten; a target left incomplete by a copy error is
        // removed, and the error is only printed.
        if (!file.exists()) {
            InputStream is = null;
            OutputStream os = null;
            try {
                is = context.getAssets().open(srcPath);
                os = new FileOutputStream(desPath);
                FileUtils.copy(is, os);
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
            } finally {
                if (is != null) {
                    FileUtils.closeStream(is);
                }
                if (os != null) {
                    FileUtils.closeStream(os);
                }
            }
        }
    }

    /**
     * 从assets拷贝文件
     */
    public static void copyFileFromAssets(Context context, String srcPath, String desPath, OnCopyFileListener listener) {
        File file = new File(desPath);
        if (!file.exists()) {
            InputStream is = null;
            OutputStream os = null;
            try {
                is = context.getAssets().open(srcPath);
                os = new FileOutputStream(desPath);

                int count = 0;
                byte[] buffer = new byte[BUFFER_SIZE];
                while ((count = is.read(buffer)) != -1) {
                    os.write(buffer, 0, count);
                    // The progress callback runs on the copying thread once per chunk, after that
                    // chunk is written.
                    if (listener != null) listener.onCoping();
                }
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
            } finally {
                // Runs before the streams are closed, including after an IOException, so the
                // listener cannot tell success from failure.
                if (listener != null) listener.onCoped();
                if (is != null) {
                    FileUtils.closeStream(is);
                }
                if (os != null) {
                    FileUtils.closeStream(os);
                }
            }
        }
    }

    /**
     * 判断底层文件大小和sd文件大小是否一致
     */
    public static boolean compareFileSize(Context context, String srcPath, String desPath) {
        boolean b = false;
        InputStream is = null;
        InputStream is_src = null;
        try {
            is_src = context.getAssets().open(srcPath);//底层源文件
            is = new FileInputStream(desPath);
            // Sizes are taken from available() on freshly opened streams; any IOException, such as
            // a missing desPath, leaves the result false.
            if (is_src.available() == is.available()) {
                b = true;
            }
        }catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (is_src != null) {
                FileUtils.closeStream(is_src);
            }
            if (is != null) {
                FileUtils.closeStream(is);
            }
        }
        return b;
    }
}
