/*
 * Persists Java-serialized objects in app-private internal files, one file per key, where the
 * string constants serve as keys. saveObject replaces any earlier file and reports success as a
 * boolean. readObject returns null when the context is null, the file is missing or
 * deserialization fails, and it deletes files whose stored class no longer matches. The existence
 * check, the readability check and deletion are all built on the same file-name lookup.
 */
package com.daltetec.xichuangzhu.lean.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CacheUtils {
  
  //用户已选择的频道
  public static  final String SELECT_CHANNEL_SUBSC = "SELECT_CHANNEL_SUBSC";
  
  //用户已选择的作者
  public static  final String QUOTE_AUTHOR_SUBSC = "QUOTE_AUTHOR_SUBSC";
  
  //用户已选择的主题
  public static  final String QUOTE_THEME_SUBSC = "QUOTE_THEME_SUBSC";
  
  //可供选择的频道
  public static  final String CHANNEL_SUBSC = "CHANNEL_SUBSC";
  
  //用户未做选择的频道
  public static final String SELECT_CHSNNEL_UNSUBSC = "SELECT_CHSNNEL_UNSUBSC";
  public static  final String CHSNNEL_UNSUBSC = "CHSNNEL_UNSUBSC";
  
	/**
	 * 保存对象
	 * @param fileName
	 * @param ser
	 * @return
	 */
	public static boolean saveObject(Context context,String fileName, Object ser) {
		if (context == null) return false;
		// The earlier file is removed first; MODE_PRIVATE then writes a fresh file readable only
		// by this app.
		deleteCache(context, fileName);
		
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		boolean isSuccess = false;
		try {
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			// The object and everything it references must be Serializable, or the write throws
			// and the method returns false.
			oos.writeObject(ser);
			oos.flush();
			isSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// oos or fos can be null after an early failure; the empty catches absorb that
				// along with any close errors.
				oos.close();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
		return isSuccess;
	}
	
	/**
	 * 判断缓存数据是否可读
	 * @param cachefile
	 * @return
	 */
	public static boolean isReadDataCache(Context context, String cachefile) {
		// Deserializes the whole object just to test it, so this costs as much as a full read.
		return readObject(context, cachefile) != null;
	}
	
	/**
	 * 判断文件是否存在 
	 * @param fileName
	 * @return
	 */
	public static boolean isExistDataCache(Context context, String fileName) {
		if (context == null) return false;
		// getFileStreamPath resolves the name inside the app's private files directory.
		return context.getFileStreamPath(fileName).exists();
	}

	/**
	 * 读取对象
	 * @param fileName
	 * @return
	 */
	public static Object readObject(Context context, String fileName) {
		if (context == null) return null;
		if (!isExistDataCache(context, fileName)) return null;
		Object readObject = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = context.openFileInput(fileName);
			ois = new ObjectInputStream(fis);
			readObject = ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// 反序列化失败 - 删除缓存文件
			if (e instanceof InvalidClassException) {
				File data = context.getFileStreamPath(fileName);
				data.delete();
			}
		} finally {
			try {
				ois.close();
			} catch (Exception e) {
			}
			try {
				fis.close();
			} catch (Exception e) {
			}
		}
		return readObject;
	}
	
	/**
	 * 删除缓存文件
	 * 
	 */
	public static void deleteCache(Context context, String fileName) {
		// With a null context the existence check is false, so nothing is deleted.
		if (isExistDataCache(context, fileName)) {
			context.deleteFile(fileName);
		}
	}
	
}
