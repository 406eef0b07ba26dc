/*
 * Static helpers that read and write single values in the app's default SharedPreferences, plus
 * the key names the app uses for settings, drafts and display choices. Every save edits one key
 * and commits it before returning. Every getter supplies a fixed default when the key is missing,
 * so callers get a value even for keys never saved. Only the three-argument getBooleanValue lets a
 * caller choose that default.
 */
package com.daltetec.com.xichuangzhu;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedParametersService {


	public static final String POETRYBG = "POETRYBG";
	public static final String DAILY_NOTIFY = "daily_notify";
	public static final String CONTROLS_PWD = "controls_pwd";
	public static final String PRIVACY_SURE = "PRIVACY_SHOW";
	public static final String Key_All_Selected = "Key_All_Selected";
	public static final String Key_All_Selected_Work = "Key_All_Selected_Work";
	public static final String PRIVACY_NOT_SURE = "PRIVACY_NOT_SURE";
	public static String POST_TITLE_DRAFT = "POST_TITLE_DRAFT";
	public static String POST_CREATE_DRAFT = "POST_CREATE_DRAFT";

	public static final String FONT_GROUP = "FONT_GROUP"; //字体组
	public static final String FONT_ID = "FONT_ID"; //id
	public static final String FONT_GROUP_POETRY = "FONT_GROUP_POETRY"; //字体组
	public static final String FONT_ID_POETRY = "FONT_ID_POETRY"; //id

	public static final String TABLET_DIRECTION = "TABLET_DIRECTION";  //字帖 横\竖
	public static final String TABLET_FONT_SIZE = "TABLET_FONT_SIZE";  //字帖 字体大小

	public static final String HAND_PEN_SIZE = "HAND_PEN_SIZE";
	public static final String HAND_GRID = "HAND_GRID";  //田字格、米字格
	public static final String PEN_WIDTH = "PEN_WIDTH";  //笔 粗细
	public static final String WIDGETBG = "WIDGETBG"; //桌面背景
	public static final String WIDGETSIZE = "WIDGETSIZE";//桌面大小
	public static final String WIDGETCOLOR = "WIDGETCOLOR";//桌面文字颜色
	public static final String PEN_CORLOUR = "PEN_CORLOUR";//画笔颜色
	public static final String SCREEN_OFF = "SCREEN_OFF";//锁屏时显示
	public static final String COLLECT_MODEL= "COLLECT_MODEL";
	public static final String NIGHT_MODEL= "NIGHT_MODEL";
	public static final String TRANS_LAYOUT= "TRANS_LAYOUT";
	public static final String CATA_LAYOUT= "CATA_LAYOUT";  //catalogue 目录
	public static final String WIDGET_SET_MODEL= "WIDGET_SET_MODEL";
	public static final String PLAN_HIDE_FIRST= "plan_hide_first"; //计划是否隐藏过期
	public static final String HAND_CHECK= "HAND_CHECK";
	public static final String POETRY_LIST_HIDE_FIRST= "list_hide_first"; //诗词列表是否显示翻译和导读
	public static final String DIS_VEL_CAL_FACTOR= "DIS_VEL_CAL_FACTOR";
	public static final String FIRSTPLAYAUDIO= "FIRSTPLAYAUDIO";//是否第一次收听
	public static final String CHAT_COLOSER = "chat_closer";
	public static final String CHANNEL_COLOSER = "channel_closer";

	//阅读页字体大小
	public static  String POETRY_TEXT_SIZE = "POETRY_TEXT_SIZE";
	//详尽赏析字体大小
	public static  String QUOTE_TEXT_SIZE = "QUOTE_TEXT_SIZE";

	public static  String KEY_COMMENT_DRAFT = "KEY_COMMENT_DRAFT";
	public static  String KEY_NOTE_DRAFT = "KEY_NOTE_DRAFT";

	public static  String KEY_ORIGINAL_DRAFT = "KEY_ORIGINAL_DRAFT";
	public static  String KEY_ORIGINAL_TITLE = "KEY_ORIGINAL_TITLE";
	public static final String READER_FONT = "reader_font";
	public static final String TEXT_SCALE = "text_scale";
	public static final String UPDATEID = "UPDATEID";
	public static final String CONTROLS_MODE = "controls_mode";


	/**
	 * Picks the default by key. POETRYBG gives 1; POETRY_TEXT_SIZE, QUOTE_TEXT_SIZE and WIDGETSIZE
	 * give 2; any other key gives 0. On a fresh install, for example, POETRY_TEXT_SIZE reads as 2
	 * while HAND_GRID reads as 0.
	 */
	public static int getIntValue(Context context,String key) {
		SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(context);
		//背景
		if(POETRYBG.equals(key)){
			return pres.getInt(key, 1);
		}else if (POETRY_TEXT_SIZE.equals(key) || QUOTE_TEXT_SIZE.equals(key) || WIDGETSIZE.equals(key)){
			//默认大小
			return  pres.getInt(key, 2);
		}else{
			return pres.getInt(key, 0);
		}
	}

	/**
	 * commit writes before it returns, so a getter called right after sees the new value.
	 */
	public static void saveIntValue(Context context,String key,int value){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * SharedPreferences throws ClassCastException when a key saved as one type is read as another,
	 * so each key must be read with the getter that matches its save method.
	 */
	public static void saveFloatValue(Context context,String key,float value){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	/**
	 * A missing key reads as 0.0f, the same as a saved zero.
	 */
	public static float getFloatValue(Context context,String key){
		SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(context);
		return pres.getFloat(key, 0);
	}

	/**
	 * A missing key reads as 0L, so callers cannot tell it apart from a saved zero.
	 */
	public static long getLongValue(Context context,String key){
		SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(context);
		return pres.getLong(key, 0);
	}

	public static void saveLongValue(Context context,String key,long value){
		SharedPreferences.Editor editor =PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putLong(key, value);
		editor.commit();
	}


	/**
	 * A missing key gives an empty string rather than null, so callers can check the length
	 * without a null check.
	 */
	public static String getStringValue(Context context,String key){
		SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(context);
		return pres.getString(key, "");
	}

	public static void saveStringValue(Context context,String key,String value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static void saveBooleanValue(Context context,String key,boolean value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Absent keys count as false.
	 */
	public static boolean getBooleanValue(Context context,String key) {
		SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(context);
		return pres.getBoolean(key, false);
	}

	/**
	 * For keys whose absent state should mean something other than false.
	 */
	public static boolean getBooleanValue(Context context,String key,boolean defValue) {
		SharedPreferences pres = PreferenceManager.getDefaultSharedPreferences(context);
		return pres.getBoolean(key, defValue);
	}

	/**
	 * After removal, each getter falls back to its default; for example, getIntValue(POETRYBG)
	 * returns 1 again.
	 */
	public static void removeKey(Context context,String key) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).commit();
	}



	/**
	 * Controls mode counts as off until CONTROLS_MODE has been saved as true.
	 */
	public static boolean isControlsOpen(Context context){
		return getBooleanValue(context, CONTROLS_MODE);
	}

}
