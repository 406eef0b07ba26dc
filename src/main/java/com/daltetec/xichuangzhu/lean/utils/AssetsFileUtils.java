/*
 * Copies bundled assets into the file system. copyFile walks an asset path recursively: a path
 * that lists no children is treated as a file and copied; otherwise each child is recursed into,
 * with destination directories prepared first. The file copy helpers never overwrite an existing
 * destination and delete partial output on error, so copyFile detects failure only by checking
 * that the destination exists afterwards. compareFileSize compares an asset with a copied file by
 * their available() byte counts.
 */
package com.daltetec.xichuangzhu.lean.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsFileUtils {

	
	public interface OnCopyFileListener {
		
		public void onCoping();

		public void onCoped();
		
	}
	
	/**
	 * A read buffer of this many bytes is used by the listener version of the copy.
	 */
	public static int BUFFER_SIZE = 4098;

	/**
	 * Deeply copy file from a specify assets directory to external storage. This method will not cover
	 * the old one.
	 * 
	 * @param srcDir
	 *            is the source directory which under assets folder.
	 * @param destDir
	 *            is the destination directory that will copy to .
	 * @throws IOException
	 */
	public static void copyFile(Context context, String srcDir, String destDir) throws IOException {
		AssetManager assets = context.getAssets();
		String[] filenames = assets.list(srcDir);

		// An asset path that lists no entries, including an empty directory, is handled as a file;
		// if it cannot be opened, the check below raises the IOException.
		if (filenames.length == 0) {
			
			copyFileFromAssets(context, srcDir, destDir);
			// copyFileFromAssets swallows its errors, so a missing destination is the only sign of
			// failure; a destination that already existed counts as success.
			if (!new File(destDir).exists()) throw new IOException("Failed to copy " + srcDir);
		} else {
			for (int i = 0; i < filenames.length; ++i) {
				// Listing the child tells a file from a directory: no entries means a file, which
				// the recursive call copies directly.
				if(assets.list(srcDir + "/" + filenames[i]).length == 0){
					copyFile(context, srcDir + "/" + filenames[i], destDir + File.separator + filenames[i]);
				}else{
					// Directory children have their destination path prepared through FileUtils
					// before recursing, so files inside have a parent to be written into.
					if (!FileUtils.isFileExist(destDir + File.separator + filenames[i])) {
						FileUtils.createSDDir(destDir + File.separator + filenames[i]);
					}

					copyFile(context, srcDir + "/" + filenames[i], destDir + File.separator + filenames[i]);
				}
			} 
		}
	}
	
	public static void copyFileFromAssets(Context context, String oldPathName, String newPathName, final OnCopyFileListener listener) {
        File file = new File(newPathName);
        // An existing destination is left untouched, and no listener callbacks fire in that case.
        if (!file.exists()) {
            InputStream is = null;
            OutputStream os = null;
            try {
                is = context.getAssets().open(oldPathName);
                os = new FileOutputStream(newPathName);
                byte[] buffer = new byte[BUFFER_SIZE];
                int length;
                while ((length = is.read(buffer)) != -1) {
                    os.write(buffer, 0, length);
                    // Fires once per read, so a 10000-byte asset read in 4098-byte chunks triggers
                    // it at least three times.
                    if (listener != null) listener.onCoping();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (os != null) FileUtils.closeStream(os);
                // Removes the partial file so a later call, which skips existing files, tries the
                // copy again.
                file.delete();
            } finally {
            	// Runs in finally, so it also fires after a failed copy.
            	if (listener != null) listener.onCoped();
            	if (is != null) FileUtils.closeStream(is);
            	if (os != null) FileUtils.closeStream(os);
            }
        }

	}
	
	/**
	 * Same as the listener version but without progress callbacks; an IOException is printed and
	 * any partial file is removed.
	 */
	public static void copyFileFromAssets(Context context, String oldPathName, String newPathName) {
		File file = new File(newPathName);
		if (!file.exists()) {
			InputStream is = null;
			FileOutputStream os = null;
			try {
				is = context.getAssets().open(oldPathName);
				os = new FileOutputStream(file);
				FileUtils.copy(is, os);
			} catch (IOException e) {
				e.printStackTrace();
				if (os != null) FileUtils.closeStream(os);
				file.delete();
			} finally {
				if (is != null) FileUtils.closeStream(is);
				if (os != null) FileUtils.closeStream(os);
			}
		}

	}
	
	public static boolean compareFileSize(Context context, String oldPathName, String newPathName) {
		boolean equal = false;
		InputStream first = null;
		InputStream second = null;
		try {
			first = context.getAssets().open(oldPathName);
			second = new FileInputStream(newPathName);
			// Equal available() counts give true; a missing asset or file lands in the catch and
			// returns false.
			if (first.available() == second.available()) equal = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (first != null) FileUtils.closeStream(first);
			if (second != null) FileUtils.closeStream(second);
		}
		return equal;
	}
	
}
