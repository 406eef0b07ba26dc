/*
 * Copies an image from a local file path or content URI into a new file created by the picture
 * selector's file helpers, and returns the new path or null.
 */
package com.daltetec.com.xichuangzhu.picturer;

import android.content.Context;
import android.net.Uri;

import com.luck.picture.lib.basic.PictureContentResolver;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.utils.PictureFileUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class SandboxTransformUtils {

    public static String copyPathToSandbox(Context context, String path, String type) {
        return copyPathToSandbox(context, path, type, "");
    }

    /**
     * 将图片复制到应用沙盒目录
     *
     * @param context
     * @param path        图片路径
     * @param type        图片类型
     * @param newFileName 新的文件名
     * @return 沙盒中的文件路径，失败时为 null
     */
    public static String copyPathToSandbox(Context context, String path, String type, String newFileName) {
        try {
            // Remote http paths are not downloaded; they return null right away.
            if (PictureMimeType.isHasHttp(path)) {
                return null;
            }
            String sandboxPath = PictureFileUtils.createFilePath(context, type, newFileName);
            InputStream inputStream;
            if (PictureMimeType.isContent(path)) {
                inputStream = PictureContentResolver.openInputStream(context, Uri.parse(path));
            } else {
                inputStream = new FileInputStream(path);
            }
            boolean isWriteSuccess = PictureFileUtils.writeFileFromIS(inputStream, new FileOutputStream(sandboxPath));
            if (isWriteSuccess) {
                return sandboxPath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
