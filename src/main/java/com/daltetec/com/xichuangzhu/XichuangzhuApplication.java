/*
 * Sets up the app when its process starts. It points the LeanCloud SDK at its servers, registers
 * the cloud model classes, configures the image loader and toasts, loads the two typefaces that
 * text views read, and starts the screen service. The analytics SDK is only pre-initialised until
 * the stored privacy consent flag is true; superInit then runs the full setup, and the real start
 * happens on a background thread. Both typefaces are chosen from stored font group and font id
 * settings, falling back to the bundled font or to null. Open activities are kept in two static
 * lists that the lifecycle callbacks prune on destroy, so screens can be finished or recreated
 * together.
 */
package com.daltetec.com.xichuangzhu;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cn.leancloud.AVLogger;
import cn.leancloud.AVOSCloud;
import cn.leancloud.AVObject;
import cn.leancloud.core.AVOSService;

import com.daltetec.com.xichuangzhu.mlaya.XTAlbum;
import com.daltetec.com.xichuangzhu.mlaya.XTAlbumTag;
import com.daltetec.com.xichuangzhu.model.Ad;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.BannerImage;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookArticle;
import com.daltetec.com.xichuangzhu.model.BookCollection;
import com.daltetec.com.xichuangzhu.model.Channel;
import com.daltetec.com.xichuangzhu.model.ChannelKind;
import com.daltetec.com.xichuangzhu.model.CollectionQuoteRemote;
import com.daltetec.com.xichuangzhu.model.CollectionWorkRemote;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.model.FontGroupTag;
import com.daltetec.com.xichuangzhu.model.HotCollectionForStudyPlan;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.model.PostCollectionBannerImage;
import com.daltetec.com.xichuangzhu.model.Product;
import com.daltetec.com.xichuangzhu.model.Store;
import com.daltetec.com.xichuangzhu.model.StudyPlan;
import com.daltetec.com.xichuangzhu.model.StudyPlanWork;
import com.daltetec.com.xichuangzhu.model.SubscribeChannel;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.model.TopicReply;
import com.daltetec.com.xichuangzhu.model.TopicReplyComment;
import com.daltetec.com.xichuangzhu.model.UserBook;
import com.daltetec.com.xichuangzhu.poetry.model.CollectPost;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.PostComment;
import com.daltetec.com.xichuangzhu.poetry.model.UserNotification;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.question.Quiz;
import com.daltetec.com.xichuangzhu.question.QuizQuestion;
import com.daltetec.com.xichuangzhu.question.QuizQuestionResult;
import com.daltetec.com.xichuangzhu.question.QuizResult;
import com.daltetec.com.xichuangzhu.springfestival.Couplet;
import com.daltetec.com.xichuangzhu.topic.PostTag;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.models.ExpenseRecord;
import com.daltetec.com.xichuangzhu.vip.models.IncomeRecord;
import com.daltetec.com.xichuangzhu.vip.models.RechargeRecord;
import com.daltetec.com.xichuangzhu.screen.ScreenService;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.commonsdk.UMConfigure;
import com.valdafen.commonlib.oss.OssManager;
import com.valdafen.commonlib.utils.AppUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance per process; ourInstance and mContext are set in onCreate, so getInstance and
 * mContext are null until it has run.
 */
public class XichuangzhuApplication extends Application {
    //文悦仿宋
    public static final String FONT_NAME_WENYUEFANGSONG = "fonts/wyue.otf";
    public static Context mContext;
    // True once the full initialisation has run, after the user agreed to the privacy policy.
    public static boolean initSure = false;
    /**
     * The default SharedPreferences, the same file that SharedParametersService reads and writes,
     * so the push and draft settings here share storage with the font and privacy keys.
     */
    private SharedPreferences xichuangzhuSp;
    /**
     * Typeface for ordinary text; stays null when the chosen group maps to null or when every load
     * attempt throws.
     */
    private Typeface typeface = null;
    /**
     * Typeface for poem text, chosen separately by initTextPoetryType from its own group and id
     * keys.
     */
    private Typeface typefacePoetry = null;

    /**
     * Holds one listener only; setting a new one replaces the previous one, and
     * textTypefaceChangeNotify reaches only the one currently held.
     */
    private TextTypefaceChangeListener textTypefaceChangeListener = null;

    public interface TextTypefaceChangeListener{
        public void OnTextTypefaceChange();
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
        // The static contexts are set first, so helpers that use them during the rest of onCreate
        // already have an application context.
        mContext = this;
        ourInstance = this;
        OssManager.mContext = this ;
        AppUtils.appContext = this;
        xichuangzhuSp = PreferenceManager.getDefaultSharedPreferences(this);

        // The LeanCloud server is a setting (system property "xcz.server"); its default is the
        // given host.
        String server = System.getProperty("xcz.server", "https://avoscloud.com");
        // The server addresses must be set before AVOSCloud.initialize at the call below; API,
        // engine and push share one address, and the realtime router has its own default.
        AVOSCloud.setServer(AVOSService.API, server);
        AVOSCloud.setServer(AVOSService.RTM, System.getProperty("xcz.server", "https://router-g0-push.avoscloud.com"));
        AVOSCloud.setServer(AVOSService.ENGINE, server);
        AVOSCloud.setServer(AVOSService.PUSH, server);
        AVOSCloud.initialize(this, "YOUR_LEANCLOUD_APP_ID", "YOUR_LEANCLOUD_APP_KEY");
        // Subclasses are registered before any object is parsed or queried. initTextPoetryType,
        // for example, casts a parsed object to FontGroup, which depends on the FontGroup
        // registration below having already run.
        AVObject.registerSubclass(LikePost.class);
        AVObject.registerSubclass(PostComment.class);
        AVObject.registerSubclass(UserNotification.class);
        AVObject.registerSubclass(PoetryList.class);
        AVObject.registerSubclass(FontGroupTag.class);
        AVObject.registerSubclass(FontGroup.class);
        AVObject.registerSubclass(Font.class);
        AVObject.registerSubclass(CollectPost.class);
        AVObject.registerSubclass(Works.class);
        AVObject.registerSubclass(Authors.class);
        AVObject.registerSubclass(Channel.class);
        AVObject.registerSubclass(ChannelKind.class);
        AVObject.registerSubclass(SubscribeChannel.class);
        AVObject.registerSubclass(HotCollectionForStudyPlan.class);
        AVObject.registerSubclass(PostCollection.class);
        AVObject.registerSubclass(PostCollectionBannerImage.class);
        AVObject.registerSubclass(Product.class);
        AVObject.registerSubclass(Store.class);
        AVObject.registerSubclass(StudyPlan.class);
        AVObject.registerSubclass(StudyPlanWork.class);
        AVObject.registerSubclass(TopicModel.class);
        AVObject.registerSubclass(TopicReply.class);
        AVObject.registerSubclass(TopicReplyComment.class);
        AVObject.registerSubclass(UserBook.class);
        AVObject.registerSubclass(Book.class);
        AVObject.registerSubclass(BookCollection.class);
        AVObject.registerSubclass(BookArticle.class);
        AVObject.registerSubclass(Ad.class);
        AVObject.registerSubclass(BannerImage.class);
        AVObject.registerSubclass(CollectionWorkRemote.class);
        AVObject.registerSubclass(CollectionQuoteRemote.class);
        AVObject.registerSubclass(PostTag.class);
        AVObject.registerSubclass(Quiz.class);
        AVObject.registerSubclass(QuizQuestion.class);
        AVObject.registerSubclass(QuizQuestionResult.class);
        AVObject.registerSubclass(QuizResult.class);
        AVObject.registerSubclass(Couplet.class);
        AVObject.registerSubclass(XTAlbum.class);
        AVObject.registerSubclass(XTAlbumTag.class);
        AVObject.registerSubclass(ExpenseRecord.class);
        AVObject.registerSubclass(IncomeRecord.class);
        AVObject.registerSubclass(RechargeRecord.class);

        // SDK logging is switched off; L.isDebug is also set to false further down.
        AVOSCloud.setLogLevel(AVLogger.Level.OFF);
        initImageLoader(this);
        ToastUtils.init(this);

        // Both typefaces are loaded once at start; changing them later needs these methods called
        // again, followed by textTypefaceChangeNotify.
        initTextType();

        initTextPoetryType();

        // The callbacks track the resumed activity and remove destroyed ones from both lists;
        // without them, splitActs and list would keep references to finished screens.
        registerActivityLifecycleCallbacks(new SplitActsCallbacks());
        // The lock-screen poem (SCREEN_OFF setting) listens for screen-off while the app runs.
        startService(new Intent(this, ScreenService.class));

        // Consent given at an earlier start: the full initialisation runs now, as the splash
        // screen no longer asks. Without it only preInit runs, so the SDK is prepared but not
        // started, until superInit is called once the user has chosen.
        boolean result = SharedParametersService.getBooleanValue(this, SharedParametersService.PRIVACY_SURE);
        // The consent flag defaults to false when it was never stored, so on a first start only
        // the pre-initialisation in the else branch runs.
        if (result) {
            superInit(false);
        }else {
            UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "Umeng");
        }
        L.isDebug = false;
        // Runs last, after the SDK setup, and any reflection failure is printed and ignored.
        closeAndroidPDialog();
    }

    /**
     * Called once the user has chosen on the privacy dialog (and by every screen while the app runs
     * without consent). limited = browse only: the third-party SDKs are only pre-initialised;
     * otherwise the full initialisation runs and initSure is set.
     */
    public void superInit(boolean limited) {
        // With limited true, initSure stays at its previous value, false unless an earlier full
        // call set it.
        if (!limited) {
            initSure = true;
        }
        initSdkThread(limited);
    }

    /**
     * Pre-initialises the analytics SDK; unless limited, sets the share platforms' keys and starts
     * the analytics SDK off the main thread.
     */
    public void initSdkThread(final boolean limited) {
        // Pre-initialisation runs in both modes; the limited mode returns right after it.
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "Umeng");
        if (limited) {
            return;
        }
        // initThirdConfig runs on the calling thread before the background thread starts, so the
        // share keys are set before the analytics SDK starts.
        initThirdConfig();
        // UMConfigure.init runs off the calling thread; no result is awaited, so callers can't
        // assume the SDK is ready when superInit returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                initSdk();
            }
        }).start();
    }

    /***
     * 初始化第三方sdk
     * */
    public void initSdk() {
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        UMConfigure.setLogEnabled(false);
    }

    /**
     * The share platforms' keys; the app flavour's Application sets them.
     */
    protected void initThirdConfig() {
    }

    /**
     * Picks the text typeface from FONT_GROUP. The id compared first, or an empty group, loads the
     * bundled asset font; the second id sets null. Any other group loads the file named by
     * FONT_ID. For example, group "g" with id "f" loads getXczDbPath() + "f".
     */
    public void initTextType() {
        String xczFontGroup = SharedParametersService.getStringValue(this, SharedParametersService.FONT_GROUP);
        String xczFontId = SharedParametersService.getStringValue(this,SharedParametersService.FONT_ID);

        if (!TextUtils.isEmpty(xczFontGroup) && xczFontGroup.equals("5c00a330808ca400729ac8d9")) {
            try {
                // A failed asset load is ignored and leaves typeface at its previous value (null
                // on the first call).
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
            // The font id is appended directly to the path that getXczDbPath returns, with nothing
            // between them.
            String filePath = FileUtils.getXczDbPath() + xczFontId;
            makeTextType(filePath);
        }
    }

    /**
     * If the file can't be turned into a typeface, it is deleted, the bundled font is used, and
     * FONT_GROUP is overwritten with the bundled font's group id, so the next start takes the
     * asset branch instead of retrying the file.
     */
    private void makeTextType(String filePath) {
        try {
            typeface = Typeface.createFromFile(filePath);
        } catch (Exception e) {
            try {
                FileUtils.deleteFile(filePath);
                typeface = Typeface.createFromAsset(getResources().getAssets(), FONT_NAME_WENYUEFANGSONG);
                SharedParametersService.saveStringValue(this, SharedParametersService.FONT_GROUP,"5c00a330808ca400729ac8d9");
            } catch (Exception e1) {

            }
        }
    }

    /**
     * Unlike initTextType, an empty group goes to the file branch here. The file comes from the
     * font of the FontGroup stored as JSON under FONT_GROUP_MODEL_POETRY; FONT_ID_POETRY is used
     * when that JSON is absent or fails to parse, or when the group's font file does not exist.
     */
    public void initTextPoetryType() {

        String xczFontGroup = SharedParametersService.getStringValue(this, SharedParametersService.FONT_GROUP_POETRY);
        String xczFontId = SharedParametersService.getStringValue(this, SharedParametersService.FONT_ID_POETRY);
        String fontGroupPoetry = (String) SharedPreferenceUtils.get(this, "FONT_GROUP_MODEL_POETRY");
        String fontObjectId = xczFontId;
        // Any exception while parsing, including a group without a font, is printed and leaves
        // fontObjectId as FONT_ID_POETRY.
        try {
            FontGroup fontGroup = (FontGroup) AVObject.parseAVObject(fontGroupPoetry);
            if (fontGroup != null) {
                fontObjectId = fontGroup.getFont().getObjectId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(xczFontGroup) && xczFontGroup.equals("5c0b87a9303f39005f7233e5")) {
            typefacePoetry = null;
        } else if (!TextUtils.isEmpty(xczFontGroup) && xczFontGroup.equals("5c00a330808ca400729ac8d9")) {
            try {
                typefacePoetry = Typeface.createFromAsset(getResources().getAssets(), FONT_NAME_WENYUEFANGSONG);
            } catch (Exception e) {

            }
        } else {
            String filePath = FileUtils.getXczDbPath() + fontObjectId;
            // The file is checked for existence first; if the group's font file is missing, the
            // id-named file is tried instead, and makePoetryTextType handles it if that one fails
            // too.
            if (FileUtils.isFileExist(filePath)){
                makePoetryTextType(filePath);
            } else {
                String filePathDef = FileUtils.getXczDbPath() + xczFontId;
                makePoetryTextType(filePathDef);
            }
        }
    }

    /**
     * When creating the typeface throws, the file is deleted, typefacePoetry becomes null, and
     * FONT_GROUP_POETRY is set to the id that maps to null, so the next start skips the file.
     */
    private void makePoetryTextType(String filePath) {

        try {
            typefacePoetry = Typeface.createFromFile(filePath);
        } catch (Exception e) {
            try {
                FileUtils.deleteFile(filePath);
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


    /**
     * Configures the shared Universal Image Loader: thread priority NORM_PRIORITY - 2 = 3, one
     * cached size per image in memory, MD5-named disk files, a disk cache of 300 * 1024 * 1024 =
     * 314,572,800 bytes, and LIFO ordering so the newest requests load first. It is static and
     * synchronized so two callers can't configure it at once.
     */
    public static synchronized void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();

        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // diskCacheSize 300M
        config.diskCacheSize(300 * 1024 * 1024);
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

    /**
     * Reads the same key that saveFanjian writes through SharedParametersService; both use the
     * default preferences file, and "1" is returned when the key was never set.
     */
    public String getFanjian() { ;
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getString(SharedPreferenceUtils.KEY_TRADITIONAL_KEY,"1");
    }

    public void saveFanjian(String value) {
        SharedParametersService.saveStringValue(this,SharedPreferenceUtils.KEY_TRADITIONAL_KEY,value);
    }

    public String getFontStyle() {;
        return SharedParametersService.getStringValue(this, SharedParametersService.FONT_GROUP);
    }

    public String getFontPoetryStyle() {
        return SharedParametersService.getStringValue(this, SharedParametersService.FONT_GROUP_POETRY);
    }
  /**
   * Push messages count as enabled (true) until a value has been saved.
   */
  public boolean getPushMsgCfg() {
        return xichuangzhuSp.getBoolean(SharedPreferenceUtils.KEY_SETTING_PUSH_MSG, true);
    }

    public void savePushMsgCfg(boolean value) {
        // commit writes synchronously on the calling thread, so a read right after it sees the new
        // value.
        xichuangzhuSp.edit().putBoolean(SharedPreferenceUtils.KEY_SETTING_PUSH_MSG, value).commit();
    }
    /**
     * Does nothing when no listener is set; call it after initTextType or initTextPoetryType so
     * the listener sees the new typefaces.
     */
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
     * Activities are held until they are destroyed; the lifecycle callbacks then remove them.
     */
    public static void setAcList(Activity activity){
        // The list starts non-null, so this branch only matters if it is ever set to null.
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
        // Finishes every recorded activity but leaves the list intact; each one leaves the list
        // when it is destroyed.
        for (Activity activity : list) {
            // finish only starts each close; entries are removed later by onActivityDestroyed.
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * The screens open now (each base activity adds itself); a screen leaves the list when it is
     * destroyed.
     */
    private static final List<Activity> splitActs = new ArrayList<Activity>();
    /**
     * The activity between onResume and onPause, or null in between; static, so it is shared with
     * the callbacks class.
     */
    private static Activity resumedAct;

    /**
     * No duplicate check is made; ArrayList.remove in onActivityDestroyed drops one entry per
     * destroy, so each add is matched by a single removal.
     */
    public void addToSplitActs(Activity activity) {
        splitActs.add(activity);
    }

    /**
     * Recreates the open screens behind the current one, so they take up a new theme (the current
     * one switches its own day/night mode in place).
     */
    public void recreateActs() {
        // The loop runs over a copy, so splitActs can change through onActivityDestroyed without
        // disturbing it.
        for (Activity activity : new ArrayList<Activity>(splitActs)) {
            // The resumed screen and screens already finishing are skipped.
            if (activity != resumedAct && !activity.isFinishing()) {
                activity.recreate();
            }
        }
    }

    private static class SplitActsCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            resumedAct = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Cleared only if it is still the activity being paused, so an already resumed
            // successor is not wiped.
            if (resumedAct == activity) {
                resumedAct = null;
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Removes the activity from both lists so neither keeps a destroyed activity; removing
            // one that is absent does nothing.
            splitActs.remove(activity);
            list.remove(activity);
        }
    }

    /**
     * 9.0 解决弹窗问题
     */
    private void closeAndroidPDialog() {
        try {
            // Looks up the PackageParser$Package constructor that takes a String and makes it
            // accessible; a failure is printed and the second step still runs.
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
            // currentActivityThread is static, hence the null receiver; the mHiddenApiWarningShown
            // field on that object is then set to true.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
