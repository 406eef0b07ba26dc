package com.daltetec.xichuangzhu.lean;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.daltetec.xichuangzhu.lean.model.Font;
import com.daltetec.xichuangzhu.lean.model.FontGroup;
import com.daltetec.xichuangzhu.lean.model.FontGroupTag;
import com.daltetec.xichuangzhu.lean.model.PoetryList;
import com.daltetec.xichuangzhu.lean.poetry.model.LikePost;
import com.daltetec.xichuangzhu.lean.poetry.model.PostComment;
import com.daltetec.xichuangzhu.lean.poetry.model.UserNotification;
import com.daltetec.xichuangzhu.lean.utils.FileUtils;
import com.daltetec.xichuangzhu.lean.utils.L;
import com.daltetec.xichuangzhu.lean.utils.OssManager;
import com.daltetec.xichuangzhu.lean.utils.SharedPreferenceUtils;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Application entry point. It sets static context singletons, configures the cloud backend, image
 * loader and fonts, and starts analytics and share SDKs only after privacy consent.
 */
public class XichuangzhuApplication extends MultiDexApplication {
    //文悦仿宋
    public static final String FONT_NAME_WENYUEFANGSONG = "fonts/wyue.otf";

    public static Context mContext;
    private SharedPreferences xichuangzhuSp;
    private Typeface typeface = null;
    private Typeface typefacePoetry = null;

    private TextTypefaceChangeListener textTypefaceChangeListener = null;

    public interface TextTypefaceChangeListener{
        public void OnTextTypefaceChange();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run in attachBaseContext, before any class in a secondary dex is loaded.
        MultiDex.install(this);
    }

    /**
     *  获取Application实例
     */
    private static XichuangzhuApplication ourInstance;
    public static XichuangzhuApplication getInstance() {
        return ourInstance;

    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // Set first, because getInstance and mContext are used by code that the following
        // initializers may call.
        ourInstance = this;
        OssManager.mContext = this ;
        xichuangzhuSp = PreferenceManager.getDefaultSharedPreferences(this);

        AVOSCloud.setServer(AVOSCloud.SERVER_TYPE.API, "https://avoscloud.com");
        AVOSCloud.setServer(AVOSCloud.SERVER_TYPE.RTM, "https://router-g0-push.avoscloud.com");
        AVOSCloud.setServer(AVOSCloud.SERVER_TYPE.ENGINE, "https://avoscloud.com");
        AVOSCloud.setServer(AVOSCloud.SERVER_TYPE.PUSH, "https://avoscloud.com");
        AVOSCloud.initialize(this, "YOUR_LEANCLOUD_APP_ID", "YOUR_LEANCLOUD_APP_KEY");
        // Subclasses must be registered before any query returns these classes, or results come
        // back as plain AVObject.
        AVObject.registerSubclass(LikePost.class);
        AVObject.registerSubclass(PostComment.class);
        AVObject.registerSubclass(UserNotification.class);
        AVObject.registerSubclass(PoetryList.class);
        AVObject.registerSubclass(FontGroupTag.class);
        AVObject.registerSubclass(FontGroup.class);
        AVObject.registerSubclass(Font.class);

        AVOSCloud.setDebugLogEnabled(false);
        initImageLoader(this);
        ToastUtils.init(this);

        initTextType();

        initTextPoetryType();

        // Without consent only preInit runs, so the SDK is prepared but not started. initSdk is
        // expected to be called once consent is given.
        boolean result = SharedParametersService.getBooleanValue(this, SharedParametersService.PRIVACY_SURE);
        if (result) {
            initSdk();
        }else {
            UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "Umeng");
        }
        L.isDebug = false;
        // Runs last and swallows failures. On platforms without these hidden members it only
        // prints a stack trace.
        closeAndroidPDialog();
    }

    /***
     * 初始化第三方sdk
     * */
    public void initSdk() {
        // preInit is repeated here because initSdk may also be called after startup, once consent
        // is given.
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "Umeng");
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        UMConfigure.setLogEnabled(false);
        {
            PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
            PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET", "http://sns.whalecloud.com/sina2/callback");
            PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
            PlatformConfig.setWXFileProvider("com.daltetec.xichuangzhu.lean.fileprovider");
            PlatformConfig.setQQFileProvider("com.daltetec.xichuangzhu.lean.fileprovider");
            PlatformConfig.setSinaFileProvider("com.daltetec.xichuangzhu.lean.fileprovider");
        }
    }

    /**
     * Picks the UI typeface from the saved font group. One group id selects the bundled asset,
     * another selects the system default (null), an empty value falls back to the asset, and any
     * other value loads a downloaded file named by FONT_ID.
     */
    public void initTextType() {
        String xczFontGroup = SharedParametersService.getStringValue(this, SharedParametersService.FONT_GROUP);
        String xczFontId = SharedParametersService.getStringValue(this,SharedParametersService.FONT_ID);

        if (!TextUtils.isEmpty(xczFontGroup) && xczFontGroup.equals("5c00a330808ca400729ac8d9")) {
            try {
                typeface = Typeface.createFromAsset(getResources().getAssets(), FONT_NAME_WENYUEFANGSONG);
            } catch (Exception e) {

            }
        } else if (!TextUtils.isEmpty(xczFontGroup) && xczFontGroup.equals("5c0b87a9303f39005f7233e5")) {
            typeface = null;
        } else if (TextUtils.isEmpty(xczFontGroup)) {
            //未设置
            try {
                typeface = Typeface.createFromAsset(getResources().getAssets(), FONT_NAME_WENYUEFANGSONG);

            } catch (Exception e) {

            }
        } else {
            // With an empty FONT_ID this path is just the directory, and createFromFile fails into
            // the fallback below.
            String filePath = FileUtils.getXczDbPath() + xczFontId;
            makeTextType(filePath);
        }
    }

    private void makeTextType(String filePath) {
        try {
            typeface = Typeface.createFromFile(filePath);
        } catch (Exception e) {
            try {
                // An unreadable font file is deleted and the choice is reset to the bundled asset
                // group, so the next start does not fail on it again.
                FileUtils.deleteFile(filePath);
                typeface = Typeface.createFromAsset(getResources().getAssets(), FONT_NAME_WENYUEFANGSONG);
                SharedParametersService.saveStringValue(this, SharedParametersService.FONT_GROUP,"5c00a330808ca400729ac8d9");
            } catch (Exception e1) {

            }
        }
    }

    public void initTextPoetryType() {

        String xczFontGroup = SharedParametersService.getStringValue(this, SharedParametersService.FONT_GROUP_POETRY);
        String xczFontId = SharedParametersService.getStringValue(this, SharedParametersService.FONT_ID_POETRY);
        // The cached font group model, if it parses, overrides the saved poetry font id. Its file
        // is used only when it exists on disk.
        String fontGroupPoetry = (String) SharedPreferenceUtils.get(this, "FONT_GROUP_MODEL_POETRY");
        String fontObjectId = xczFontId;
        try {
            FontGroup fontGroup = (FontGroup) AVObject.parseAVObject(fontGroupPoetry);
            if (fontGroup != null) {
                // Throws if the group has no font. The catch keeps fontObjectId at the saved id.
                fontObjectId = fontGroup.getFont().getObjectId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(xczFontGroup) && xczFontGroup.equals("5c0b87a9303f39005f7233e5")) {
            // This group id means the system default typeface, so callers must handle a null
            // poetry typeface.
            typefacePoetry = null;
        } else if (!TextUtils.isEmpty(xczFontGroup) && xczFontGroup.equals("5c00a330808ca400729ac8d9")) {
            try {
                typefacePoetry = Typeface.createFromAsset(getResources().getAssets(), FONT_NAME_WENYUEFANGSONG);
            } catch (Exception e) {

            }
        } else {
            String filePath = FileUtils.getXczDbPath() + fontObjectId;
            if (FileUtils.isFileExist(filePath)){
                makePoetryTextType(filePath);
            } else {
                String filePathDef = FileUtils.getXczDbPath() + xczFontId;
                makePoetryTextType(filePathDef);
            }
        }
    }

    private void makePoetryTextType(String filePath) {

        try {
            typefacePoetry = Typeface.createFromFile(filePath);
        } catch (Exception e) {
            try {
                FileUtils.deleteFile(filePath);
                // Unlike the UI font, a broken poetry font falls back to the system default group,
                // not the bundled asset.
                typefacePoetry = null;
                SharedParametersService.saveStringValue(this, SharedParametersService.FONT_GROUP_POETRY, "5c0b87a9303f39005f7233e5");
            } catch (Exception e1) {

            }
        }

    }

    public TextTypefaceChangeListener getTextTypefaceChangeListener() {
        return textTypefaceChangeListener;
    }

    public void setTextTypefaceChangeListener(TextTypefaceChangeListener textTypefaceChangeListener) {
        this.textTypefaceChangeListener = textTypefaceChangeListener;
    }


    public static synchronized void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Lowered thread priority keeps image decoding from competing with the UI thread.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();

        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // diskCacheSize 300M
        config.diskCacheSize(300 * 1024 * 1024);
        // LIFO loads the most recently requested images first, for example the rows just scrolled
        // into view.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }

    public Typeface getTypeface() {
        return this.typeface;
    }
    public Typeface getPoetryTypeface() {
        return this.typefacePoetry;
    }

    public String getFanjian() { ;
        // Reads the key directly so the default is "1". Going through getStringValue would return
        // "" instead.
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getString(SharedPreferenceUtils.KEY_TRADITIONAL_KEY,"1");
    }

    public void saveFanjian(String value) {
        SharedParametersService.saveStringValue(this,SharedPreferenceUtils.KEY_TRADITIONAL_KEY,value);
    }

    public String getFontStyle() {;
        return SharedParametersService.getStringValue(this, SharedParametersService.FONT_GROUP);
    }
  /**
   * Push messages default to enabled when the setting has never been saved.
   */
  public boolean getPushMsgCfg() {
        return xichuangzhuSp.getBoolean(SharedPreferenceUtils.KEY_SETTING_PUSH_MSG, true);
    }

    public void savePushMsgCfg(boolean value) {
        xichuangzhuSp.edit().putBoolean(SharedPreferenceUtils.KEY_SETTING_PUSH_MSG, value).commit();
    }
    public void textTypefaceChangeNotify() {
        if (getTextTypefaceChangeListener() != null) {
            getTextTypefaceChangeListener().OnTextTypefaceChange();
        }
    }

    public String getCommentDraft() {
        return xichuangzhuSp.getString(SharedPreferenceUtils.KEY_COMMENT_DRAFT, "");
    }

    public void saveCommentDraft(String draft) {
        xichuangzhuSp.edit().putString(SharedPreferenceUtils.KEY_COMMENT_DRAFT, draft).commit();
    }

    /**
     * Activities are held strongly and never removed, so finished activities stay in the list
     * until the process ends.
     */
    public static void setAcList(Activity activity){
        if (list == null) {
            list = new ArrayList<Activity>();
        }
        list.add(activity);

    }
    private static List<Activity> list = new ArrayList<Activity>();
    /**
     * 关闭所有已记录的Activity
     */
    public static void clearList() {
        if (list == null) {
            return;
        }
        // Finishes every recorded activity but leaves the list intact, so repeated calls finish
        // the same instances again.
        for (Activity activity : list) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * 9.0 解决弹窗问题
     */
    private void closeAndroidPDialog() {
        try {
            // Only makes the hidden PackageParser$Package constructor accessible. Nothing is
            // created.
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            // Marks the hidden-API warning as already shown on the current ActivityThread, so the
            // Android 9 warning dialog does not appear.
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
