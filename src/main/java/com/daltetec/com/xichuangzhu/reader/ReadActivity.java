/*
 * Hosts a paginated book reader built around a PageLoader, which it gets from the PageView for the
 * book passed in the Intent. Setup has a required order: initData reads the extras and finds the
 * views, initWidget builds the loader, settings dialog and chapter adapter that initClick later
 * wires up, and processLogic starts loading the chapter list. Loader callbacks feed the chapter
 * drawer, the page seek bar and a purchase overlay that appears past the trial chapters. Opening
 * the top menu records the current page, and its work id drives cloud-function calls for the note
 * count and like state that the share, notes and collect buttons act on. onStop saves the reading
 * record and onDestroy closes the book.
 */
package com.daltetec.com.xichuangzhu.reader;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.books.BookPayDispatcher;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.poetry.CommentKindsActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.PoetryShareActivity;
import com.mitv.reader.BaseActivity;
import com.mitv.reader.adapter.BaseListAdapter;
import com.mitv.reader.local.ReadSettingManager;
import com.mitv.reader.model.BookRecordBean;
import com.mitv.reader.model.CollBookBean;
import com.mitv.reader.notch.NotchScreenManager;
import com.mitv.reader.page.PageLoader;
import com.mitv.reader.page.PageView;
import com.mitv.reader.page.TxtChapter;
import com.mitv.reader.page.TxtPage;
import com.mitv.reader.utils.BrightnessUtils;
import com.mitv.reader.utils.ScreenUtils;
import com.mitv.reader.utils.SharedPreUtils;
import com.mitv.reader.utils.SystemBarUtils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Views and the loader are stored in fields so that the lifecycle steps, the listeners and the
 * async callbacks all work on the same instances.
 */
public class ReadActivity extends BaseActivity {
    private static final String TAG = "ReadActivity";
    public static final String EXTRA_COLL_BOOK = "extra_coll_book";
    public static final String EXTRA_IS_COLLECTED = "extra_is_collected";
    public static final String EXTRA_MARKET_URL = "extra_market_url";
    private static final int WHAT_CATEGORY = 1;
    private static final int WHAT_CHAPTER = 2;
    /**
     * Request code checked in onActivityResult to re-apply the full-screen setting.
     */
    public static final int REQUEST_MORE_SETTING = 1;

    private ReaderTipView mReaderTipView;

    private Book mBook;
    private CollBookBean mCollBook;
    private String mBookId;
    /**
     * Created while the activity is constructed, so the no-argument Handler binds to that thread's
     * Looper and its messages run on the UI thread; WHAT_CATEGORY defers scrolling the chapter
     * list to the loader's current chapter.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_CATEGORY:
                    mLvCategory.scrollToPosition(mPageLoader.getChapterPos());
                    break;
                case WHAT_CHAPTER:
                    mPageLoader.openChapter();
                    break;
            }
        }
    };
    /**
     * Keeps the battery level and clock drawn by the loader current; it is registered in
     * initWidget and unregistered in onDestroy. A battery intent without "level" reports 0.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                int level = intent.getIntExtra("level", 0);
                mPageLoader.updateBattery(level);
            } else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                mPageLoader.updateTime();
            }
        }
    };

    /*****************************View*****************************/

    DrawerLayout mDlSlide;
    AppBarLayout mAblTopMenu;
    PageView mPvPage;
    TextView mTvPageTip;
    LinearLayout mLlBottomMenu;
    TextView mTvPreChapter;
    SeekBar mSbChapterProgress;
    TextView mTvNextChapter;
    ImageView mTvCategory;
    ImageView mTvNightMode;
    ImageView mTvSetting;
    LinearLayout mDrawerLeft;
    RecyclerView mLvCategory;
    ImageView mBackView;
    ImageView mBuyView;
    TextView mBookTitle;

    private ReadSettingDialog mSettingDialog;
    private PageLoader mPageLoader;
    private Animation mTopInAnim;
    private Animation mTopOutAnim;
    private Animation mBottomInAnim;
    private Animation mBottomOutAnim;

    private LinearLayout workInfoLine;
    private TextView mNoteCount;
    private LinearLayout mCountLine;
    private ImageView mShareIv;//分享
    private ImageView mCollectIv;//收藏

    /**
     * Static, so its value is shared by every instance; initData loads it from the saved settings
     * and the night-mode button flips it.
     */
    public static boolean isNightMode = false;
    private CategoryAdapter mCategoryAdapter;
    private boolean isCollected = false;
    private boolean isFullScreen = false;

    /**
     * Guards the brightness observer so repeated onStart calls register it only once and onStop
     * unregisters it only when it was registered.
     */
    private boolean isRegistered = false;

    private String marketUrl;
    /**
     * Page whose work id was last loaded by toggleMenu. It stays null until the menu is first
     * opened on a loaded page, and share, notes and collect do nothing while it is null.
     */
    private TxtPage curPage;//当前页
    private boolean isBought = false;
    /**
     * Mirrors the server like state from checkLikeWork, likeWork and unlikeWork; doCollect uses it
     * to choose between liking and unliking.
     */
    private boolean liked = false;//是否收藏

    /**
     * The Book travels as its toString form and initData turns it back through
     * AVCloudApiUtils.convertAVObject; a null book is sent as a null extra.
     */
    public static void startActivity(Context context, CollBookBean collBook, boolean isCollected,String marketUrl,Book book,boolean isBought) {
        context.startActivity(new Intent(context, ReadActivity.class)
                .putExtra(EXTRA_IS_COLLECTED, isCollected)
                .putExtra(EXTRA_COLL_BOOK, collBook).
                        putExtra(EXTRA_MARKET_URL,marketUrl).putExtra("book",book==null?null:book.toString())
                .putExtra("isBought",isBought));
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        String book = getIntent() .getStringExtra("book");
        // When mBook ends up null, showTipView never shows the purchase overlay.
        mBook = (Book) AVCloudApiUtils.convertAVObject(book);
        isBought = getIntent().getBooleanExtra("isBought", false);
        mCollBook = getIntent().getParcelableExtra(EXTRA_COLL_BOOK);
        isCollected = getIntent().getBooleanExtra(EXTRA_IS_COLLECTED, false);
        marketUrl = getIntent().getStringExtra(EXTRA_MARKET_URL);
        isNightMode = ReadSettingManager.getInstance().isNightMode();
        Log.i(TAG, "isNight:" + isNightMode);
        isFullScreen = ReadSettingManager.getInstance().isFullScreen();
        // The collected-book extra is required: if it is absent, getParcelableExtra returns null
        // and this call throws.
        mBookId = mCollBook.get_id();
        // Views must be bound here because initWidget uses mPvPage and the menu views right away.
        findViews();
    }

    private void findViews(){
        mDlSlide = (DrawerLayout) findViewById(R.id.read_dl_slide);
        mDrawerLeft = (LinearLayout) findViewById(R.id.drawer_left);
        // The drawer takes seven ninths of the screen width; for example, 1080 px gives 1080*7/9 =
        // 840 px.
        mDrawerLeft.getLayoutParams().width =
                ScreenUtils.getDisplayMetrics().widthPixels * 7 / 9;
        mAblTopMenu = (AppBarLayout) findViewById(R.id.read_abl_top_menu);
        mPvPage = (PageView) findViewById(R.id.read_pv_page);
        mTvPageTip = (TextView) findViewById(R.id.read_tv_page_tip);
        mLlBottomMenu = (LinearLayout) findViewById(R.id.read_ll_bottom_menu);
        mTvPreChapter = (TextView) findViewById(R.id.read_tv_pre_chapter);
        mSbChapterProgress = (SeekBar) findViewById(R.id.read_sb_chapter_progress);
        mTvNextChapter = (TextView) findViewById(R.id.read_tv_next_chapter);
        mTvCategory = (ImageView) findViewById(R.id.read_tv_category);
        mTvNightMode = (ImageView) findViewById(R.id.read_tv_night_mode);
        mTvSetting = (ImageView) findViewById(R.id.read_tv_setting);
        mLvCategory = (RecyclerView) findViewById(R.id.read_iv_category);
        mBackView = (ImageView) findViewById(R.id.read_back);
        mBookTitle = (TextView) findViewById(R.id.read_title);

        mBookTitle.setText(mCollBook.getTitle());
        mBuyView = (ImageView) findViewById(R.id.read_buy);
        workInfoLine = (LinearLayout) findViewById(R.id.work_infoLine);
        mNoteCount = (TextView) findViewById(R.id.note_count);
        mShareIv = (ImageView) findViewById(R.id.read_share);//分享
        mCollectIv = (ImageView) findViewById(R.id.read_collect);//收藏
        mCountLine = (LinearLayout) findViewById(R.id.read_count);//笔记

        // With no market URL, null or empty, the buy button is removed from the layout.
        if(TextUtils.isEmpty(marketUrl)){
            mBuyView.setVisibility(View.GONE);
        }

        mBackView.setOnClickListener(view -> {
            finish();
        });

        mBuyView.setOnClickListener(view -> {
                // The target is an implicit Intent whose action is the package name plus
                // ".MarketActivity", carrying the market URL and a title.
                Intent intent = new Intent(getPackageName()+".MarketActivity");
                intent.putExtra("url",marketUrl);
                intent.putExtra("title","西窗市集");
                startActivity(intent);
        });

        mShareIv.setOnClickListener(view -> {
                // Sharing needs a current page and returns quietly when Utils.hasLogin reports
                // false.
                if(curPage==null)return;
                if (!Utils.hasLogin(this)) {
                    return;
                }
                startActivity(new Intent(this,PoetryShareActivity.class).putExtra("workId",curPage.getWorkId()));
        });
        mCollectIv.setOnClickListener(view -> {
                doCollect();
        });
        mCountLine.setOnClickListener(view -> {
            if(curPage==null)return;
            // Opens the comment list for the current work and marks the request as coming from
            // PoetryDetailAct.
            Intent intent = new Intent(this, CommentKindsActivity.class);
            intent.putExtra("from", PoetryDetailAct.class.getSimpleName());
            intent.putExtra("workId", curPage.getWorkId());
            startActivity(intent);
        });
    }

    @Override
    protected int getContentId() {
        return R.layout.activity_read;
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // On API levels 11 to 17 the page view is drawn with a software layer instead of hardware
        // acceleration.
        if(Build.VERSION.SDK_INT < 18 && Build.VERSION.SDK_INT >= 11) {
            mPvPage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Every later page, chapter, night-mode and record operation goes through this loader
        // bound to mCollBook.
        mPageLoader = mPvPage.getPageLoader(mCollBook);
        //获取页面加载器
        //禁止滑动展示DrawerLayout
        mDlSlide.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDlSlide.setFocusableInTouchMode(false);
        mSettingDialog = new ReadSettingDialog(this, mPageLoader);
        // Must come before toggleNightMode, which calls notifyDataSetChanged on mCategoryAdapter.
        setUpAdapter();
        toggleNightMode();

        //注册系统广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the current level arrives soon after
        // registering; ACTION_TIME_TICK arrives once a minute.
        registerReceiver(mReceiver, intentFilter);
        //初始化屏幕亮度
        if (ReadSettingManager.getInstance().isBrightnessAuto()) {
            BrightnessUtils.setDefaultBrightness(this);
        } else {
            BrightnessUtils.setBrightness(this, ReadSettingManager.getInstance().getBrightness());
        }
        // Posted to the page view so the bars are hidden after the view is attached, not during
        // setup.
        mPvPage.post(this::hideSystemBar);
        initTopMenu();
        initBottomMenu();
    }

    private void initTopMenu() {
        // Top padding keeps the menu clear of the notch when one is reported, and otherwise clear
        // of the status bar.
        if (NotchScreenManager.getInstance().getNotchSize() > 0) {
            mAblTopMenu.setPadding(0, NotchScreenManager.getInstance().getNotchSize(), 0, 0);
        } else {
            mAblTopMenu.setPadding(0, ScreenUtils.getStatusBarHeight(), 0, 0);
        }
    }

    private void initBottomMenu() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Applies colors for the current isNightMode value without changing it, then redraws the
     * chapter list so its items can follow the mode.
     */
    private void toggleNightMode() {
        if (isNightMode) {
            mTvNightMode.setImageResource(R.drawable.ic_read_menu_morning);
            mDrawerLeft.setBackgroundColor(this.getResources().getColor(R.color.light_black));
            mLlBottomMenu.setBackgroundColor(this.getResources().getColor(R.color.light_black));
            mAblTopMenu.setBackgroundColor(this.getResources().getColor(R.color.light_black));
            mCategoryAdapter.notifyDataSetChanged();
        } else {
            mTvNightMode.setImageResource(R.drawable.ic_read_menu_night);
            mDrawerLeft.setBackgroundColor(this.getResources().getColor(R.color.white));
            mLlBottomMenu.setBackgroundColor(this.getResources().getColor(R.color.white));
            mAblTopMenu.setBackgroundColor(this.getResources().getColor(R.color.white));
            mCategoryAdapter.notifyDataSetChanged();
        }

    }

    private void setUpAdapter() {
        mCategoryAdapter = new CategoryAdapter();
        mLvCategory.setLayoutManager(new LinearLayoutManager(this));
        mLvCategory.setAdapter(mCategoryAdapter);



        //设置选中监听
        mCategoryAdapter.setItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // The drawer is closed before the jump, so the chosen chapter opens on a visible
                // page.
                mDlSlide.closeDrawer(Gravity.START);
                mPageLoader.skipToChapter(pos);
            }
        });
    }


    /**
     * Watches both the brightness level and the brightness mode settings with the same observer;
     * any Throwable is logged instead of thrown.
     */
    private void registerBrightObserver() {

        try {
            if (mBrightObserver != null) {
                if (!isRegistered) {
                    final ContentResolver cr = getContentResolver();
                    cr.registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), false, mBrightObserver);
                    cr.registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), false, mBrightObserver);
                    isRegistered = true;
                }

            }
        } catch (Throwable t) {
            Log.e(TAG, "register mBrightObserver error! " + t);
        }
    }

    /**
     * One unregister call removes the observer from both URIs it was registered for.
     */
    private void unregisterBrightObserver() {
        try {
            if (mBrightObserver != null) {
                if (isRegistered) {
                    final ContentResolver cr = getContentResolver();
                    cr.unregisterContentObserver(mBrightObserver);
                    isRegistered = false;
                }

            }
        } catch (Throwable t) {
            Log.e(TAG, "unregister BrightnessObserver error! " + t);
        }
    }

    /*****************************Event****************************/
    @Override
    protected void initClick() {
        super.initClick();
        mPageLoader.setOnPageChangeListener(new PageLoader.OnPageChangeListener() {
            @Override
            public void onChapterChange(int pos) {
               // Moves the drawer highlight to the new chapter, then checks whether that chapter
               // needs the purchase overlay.
               mCategoryAdapter.setChapter(pos);
                    showTipView(pos);
            }

            @Override
            public void requestChapters(List<TxtChapter> requestChapters) {
                // The scroll is sent through mHandler, so it runs after the current callback
                // finishes.
                mHandler.sendEmptyMessage(WHAT_CATEGORY);

                //隐藏提示
                mTvPageTip.setVisibility(View.GONE);
            }

            @Override
            public void onCategoryFinish(List<TxtChapter> chapters) {
               // The saved record for this book is stored as JSON under "record" plus the book id;
               // when Gson yields null, no chapter is preselected.
               BookRecordBean bookRecordBean =
                        new Gson().fromJson(SharedPreUtils.getInstance().getString("record"+mBookId),BookRecordBean.class);
                Log.i(TAG,"BookRecordBean:"+bookRecordBean);
                if (bookRecordBean != null) {
                    // The highlight is set before refreshItems, so the list is first drawn with
                    // the saved chapter marked.
                    mCategoryAdapter.setChapter(bookRecordBean.getChapter());
                }
                mCategoryAdapter.refreshItems(chapters);
            }

            @Override
            public void onPageCountChange(int count) {
                // Pages are indexed from 0, so 12 pages give a range of 0..11; a count of 0 is
                // clamped to a max of 0 rather than -1.
                mSbChapterProgress.setMax(Math.max(0, count - 1));
                mSbChapterProgress.setProgress(0);
                //如果处于加载中或错误状态,那么就冻结使用
                if (mPageLoader.getPageStatus() == PageLoader.STATUS_LOADING
                        || mPageLoader.getPageStatus() == PageLoader.STATUS_ERROR) {
                    mSbChapterProgress.setEnabled(false);
                } else {
                    mSbChapterProgress.setEnabled(true);
                }
            }

            @Override
            public void onPageChange(int pos) {
                // Posted so the progress update runs through the UI message queue.
                mSbChapterProgress.post(() -> mSbChapterProgress.setProgress(pos));
            }
        });
        //设置 SeekBar 改变事件
        mSbChapterProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The tip appears only while the bottom menu is showing and is 1-based; for
                // example, progress 4 with max 11 shows "5/12".
                if (mLlBottomMenu.getVisibility() == View.VISIBLE) {
                    //显示页码
                    mTvPageTip.setText((progress + 1) + "/" + (mSbChapterProgress.getMax() + 1));
                    mTvPageTip.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
               }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = mSbChapterProgress.getProgress();
                // The loader is asked to move only when the dragged position differs from the page
                // already shown.
                if (progress != mPageLoader.getPagePos()) {
                    mPageLoader.skipToPage(mSbChapterProgress.getProgress());
                }
                mTvPageTip.setVisibility(View.GONE);
            }
        });
        //夜间模式按钮的点击事件
        mTvNightMode.setOnClickListener(view -> {
            // The flag is flipped, passed to the loader so pages redraw, and then applied to the
            // menu colors.
            if (isNightMode) {
                isNightMode = false;
            } else {
                isNightMode = true;
            }
            mPageLoader.setNightMode(isNightMode);
            toggleNightMode();
        });
        //侧边切换按钮的点击事件
        mTvCategory.setOnClickListener(view -> {
            // The menu is toggled (hiding it and the system bars if it is open) before the drawer
            // slides in; the scroll puts the current chapter 500 px from the top, and any
            // exception there is ignored.
            toggleMenu(true);
            mDlSlide.openDrawer(Gravity.LEFT);
            try {
                Log.i(TAG,"pos:"+mPageLoader.getChapterPos());
                ((LinearLayoutManager)mLvCategory.getLayoutManager())
                        .scrollToPositionWithOffset(mPageLoader.getChapterPos(), 500);
            }catch (Exception e){}

        });
        mTvSetting.setOnClickListener(view -> {
            // The system bars are left visible while the dialog shows; its dismiss listener hides
            // them again.
            toggleMenu(false);

            mSettingDialog.show();
        });
        //上一章的点击事件
        mTvPreChapter.setOnClickListener(view -> {
            // Returns true only when the loader moved, and only then is the drawer highlight
            // synced.
            if (mPageLoader.skipPreChapter()) {
                mCategoryAdapter.setChapter(mPageLoader.getChapterPos());
               }
        });
        //下一章的点击事件
        mTvNextChapter.setOnClickListener(view -> {
            // Same as the previous-chapter button, moving forward.
            if (mPageLoader.skipNextChapter()) {
                mCategoryAdapter.setChapter(mPageLoader.getChapterPos());
            }
        });

        //pageView 的点击事件
        mPvPage.setTouchListener(new PageView.TouchListener() {
            @Override
            public boolean onTouch() {
                // When a menu or dialog was open, this touch only closes it, and false keeps the
                // page from turning.
                return !hideReadMenu();
            }

            @Override
            public void center() {
                // A tap in the center of the page shows or hides the menus.
                ReadActivity.this.toggleMenu(true);
            }

            @Override
            public void prePage() {
                }

            @Override
            public void nextPage() {

            }

            @Override
            public void cancel() {

            }
        });

        //监听dialog的关闭事件，关闭后隐藏SystemBar
        mSettingDialog.setOnDismissListener(dialog -> hideSystemBar());
    }

    /**
     * Always hides the system bars, then closes at most one of the top menu or the settings
     * dialog, in that order, and returns whether it closed one.
     */
    private boolean hideReadMenu() {
        hideSystemBar();
        if (mAblTopMenu.getVisibility() == View.VISIBLE) {
            toggleMenu(true);
            return true;
        } else if (mSettingDialog.isShowing()) {
            mSettingDialog.dismiss();
            return true;
        }
        return false;
    }

    private void showSystemBar() {
        //显示
        SystemBarUtils.showUnStableStatusBar(this);
        // The navigation bar is changed only in full-screen mode; otherwise it stays as the system
        // shows it.
        if (isFullScreen) {
            SystemBarUtils.showUnStableNavBar(this);
        }
    }

    private void hideSystemBar() {
        //隐藏
        SystemBarUtils.hideStableStatusBar(this);
        if (isFullScreen) {
            SystemBarUtils.hideStableNavBar(this);
        }
    }

    /**
     * 切换菜单栏的可视状态
     * 默认是隐藏的
     */
    private void toggleMenu(boolean hideStatusBar) {
        // The top menu's visibility decides the direction, and the bottom menu and page tip follow
        // it.
        initMenuAnim();
        if (mAblTopMenu.getVisibility() == View.VISIBLE) {
            //关闭
            mAblTopMenu.startAnimation(mTopOutAnim);
            mLlBottomMenu.startAnimation(mBottomOutAnim);
            mAblTopMenu.setVisibility(View.GONE);
            mLlBottomMenu.setVisibility(View.GONE);
            mTvPageTip.setVisibility(View.GONE);
            if (hideStatusBar) {
                hideSystemBar();
            }
        } else {
            mAblTopMenu.setVisibility(View.VISIBLE);
            mLlBottomMenu.setVisibility(View.VISIBLE);
            mAblTopMenu.startAnimation(mTopInAnim);
            mLlBottomMenu.startAnimation(mBottomInAnim);
            showSystemBar();

            // When the menu opens, work info is refreshed only if the current page's work id is
            // new; reopening on the same work sends no cloud calls.
            TxtPage txtPage = mPageLoader.getCurrentPage();//获取当前页
            if(txtPage==null)return;
            if (curPage == null || TextUtils.isEmpty(curPage.getWorkId()) || !curPage.getWorkId().equals(txtPage.getWorkId())) {
                curPage = txtPage;
                L.i("curPage=="+curPage.getWorkId());
                // A page without a work id still becomes curPage, but the work info row is hidden.
                if(!TextUtils.isEmpty(curPage.getWorkId())){
                    workInfoLine.setVisibility(View.VISIBLE);
                    initWorkInfo(curPage.getWorkId());//查询评论数和收藏状态
                }else{
                    workInfoLine.setVisibility(View.GONE);
                }
            }
            }
    }
    //初始化动画
    private void initMenuAnim() {
        // The animations load once, and mTopInAnim being set marks that all four exist.
        if (mTopInAnim != null) return;

        mTopInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_top_in);
        mTopOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_top_out);
        mBottomInAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in);
        mBottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out);
        //退出的速度要快
        mTopOutAnim.setDuration(200);
        mBottomOutAnim.setDuration(200);
    }

    @Override
    protected void processLogic() {
        super.processLogic();
        // Starts the chapter list load, whose result arrives in onCategoryFinish and
        // requestChapters.
        mPageLoader.refreshChapterList();
    }

    @Override
    public void onBackPressed() {
        //非全屏情况下拦截返回事件，用于隐藏虚拟导航栏
        if (mAblTopMenu.getVisibility() == View.VISIBLE) {
            if (!ReadSettingManager.getInstance().isFullScreen()) {
                toggleMenu(true);
                return;
            }
        } else if (mSettingDialog.isShowing()) {
            mSettingDialog.dismiss();
            return;
        } else if (mDlSlide.isDrawerOpen(Gravity.LEFT)) {
            mDlSlide.closeDrawer(Gravity.LEFT);
            return;
        }

        exit();
    }

    /**
     * Calls the superclass directly so this override's checks are skipped.
     */
    private void exit() {
        super.onBackPressed();
    }
    /*****************************Observer*************************/
    private ContentObserver mBrightObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // Sends the older callback form to the URI form, so both arrive in one place.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
           super.onChange(selfChange);
            if (!selfChange && !mSettingDialog.isBrightFollowSystem()) {
            }

        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregisterBrightObserver in onStop.
        registerBrightObserver();
     }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
        //保存书籍的记录
        mPageLoader.saveRecord();
        unregisterBrightObserver();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        // Pending messages are cleared before the loader is closed and nulled, so queued work does
        // not reach it.
        mHandler.removeMessages(WHAT_CATEGORY);
        mHandler.removeMessages(WHAT_CHAPTER);
        mPageLoader.closeBook();//在退出阅读器时，关闭释放资源
        mPageLoader = null;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys turn pages only when the setting is on, and the loader's result is
        // returned as whether the key was handled; otherwise they keep their normal behavior.
        boolean isVolumeTurnPage = ReadSettingManager.getInstance().isVolumeTurnPage();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (isVolumeTurnPage) {
                    return mPageLoader.skipToNextPage();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (isVolumeTurnPage) {
                    return mPageLoader.skipToPrePage();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The status bar is hidden again after returning from any started activity.
        SystemBarUtils.hideStableStatusBar(this);
        if (requestCode == REQUEST_MORE_SETTING) {
            boolean fullScreen = ReadSettingManager.getInstance().isFullScreen();
            // The cached flag changes only when the setting changed; then the navigation bar is
            // hidden or shown to match.
            if (isFullScreen != fullScreen) {
                isFullScreen = fullScreen;
                initBottomMenu();
            }
            if (isFullScreen) {
                SystemBarUtils.hideStableNavBar(this);
            } else {
                SystemBarUtils.showStableNavBar(this);
            }
        }
    }

    /**
     * 查询作品的评论数和收藏状态
     */
    private void initWorkInfo(String workId) {
        // Starts two independent async calls for the same work id: the note count always, and the
        // like state only when logged in.
        Map params = new HashMap<>();
        params.put("workId", workId);

        //取评论数
        AVCloudApiUtils.callFunctionInBackground("getPostsCountOfWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, AVException e) {
                try {
                    // The result is expected to be a map holding "count". Any cast or lookup
                    // failure is caught and logged, and a count of 0 clears the text.
                    int count = (int) ((Map) result).get("count");
                    L.i("count=="+count);
                    // Only positive counts are shown; for example, 3 shows "3" and 0 clears the
                    // text.
                    if(count>0){
                        mNoteCount.setText(count+"");
                    }else{
                        mNoteCount.setText("");
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
        // When not logged in, liked and the collect icon keep their previous values.
        if(Utils.isLogin()) {
            //是否收藏
            AVCloudApiUtils.callFunctionInBackground("checkLikeWork", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object result, AVException e) {
                    try {
                        // A failed lookup is treated as not liked, so the next tap tries to like.
                        if (e != null) {
                            Log.e(TAG, "checkLikeWork error! " + e);
                            liked = false;
                            mCollectIv.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
                            return;
                        }
                        // The result must be a map with a boolean "liked"; cast or lookup failures
                        // are caught and printed.
                        liked = (boolean) ((Map) result).get("liked");
                        L.i("liked=="+liked);
                        if (liked) {
                            //已收藏
                            mCollectIv.setImageDrawable(getResources().getDrawable(R.drawable.collection_on));
                        } else {
                            mCollectIv.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Without a current user, the login screen opens and nothing is sent.
     */
    private void doCollect() {
        if(AVUser.getCurrentUser()==null){
            startActivity(new Intent(this, LoginActivity.class));
        }else{
            if(liked){
                cancleCollect();
            }else{
                collect();
            }
        }
    }

    /**
     * Likes the current work; both the "existed" and "succeeded" results end with liked true and
     * the filled icon.
     */
    private void collect(){
        if(curPage==null)return;
        Map params = new HashMap<>();
        params.put("workId", curPage.getWorkId());
        AVCloudApiUtils.callFunctionInBackground("likeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, AVException e) {
                if (e != null) {
                    return;
                }
                if (result != null) {
                    Map lc = (Map) result;
                    Boolean succeeded = (Boolean) lc.get("succeeded");
                    Boolean existed = (Boolean) lc.get("existed");
                    // "existed" is checked first, so an earlier like shows the already-liked toast
                    // even when "succeeded" is also set.
                    if(existed){
                        ToastUtils.shortShowToast("已收藏");
                    }else if(succeeded){
                        ToastUtils.shortShowToast("收藏成功");
                    }else {
                        return;
                    }
                    mCollectIv.setImageDrawable(getResources().getDrawable(R.drawable.collection_on));
                    liked = true;
                }
            }

        });
    }

    /**
     * Unlikes the current work and only clears liked after the server reports success.
     */
    private void cancleCollect(){
        if(curPage==null)return;
        Map params = new HashMap<>();
        params.put("workId", curPage.getWorkId());
        AVCloudApiUtils.callFunctionInBackground("unlikeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, AVException e) {
                if (e != null) {
                    return;
                }
                if (result != null) {
                    Map lc = (Map) result;
                    Boolean succeeded = (Boolean) lc.get("succeeded");
                    // Boolean.TRUE.equals treats a missing "succeeded" the same as false.
                    if (!Boolean.TRUE.equals(succeeded)) {
                        return;
                    }
                    ToastUtils.shortShowToast("取消成功");
                    mCollectIv.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
                    liked = false;
                }

            }

        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes onResume on to the overlay when one exists, for example after returning from a
        // payment screen.
        if (mReaderTipView != null) {
            mReaderTipView.onResume();
        }

    }

    /**
     * Chapters up to and including trialChap are free; for example, with trialChap 2, pos 2
     * returns and pos 3 shows the overlay, unless the book is bought or unknown.
     */
    private void showTipView(int pos) {
        L.i(TAG,"showTipView:"+pos);
        if (!isBought && mBook != null) {
            int trialChap = mBook.getTrialChap();
            if (pos <= trialChap) {
                return;
            }
            // An overlay that is already showing is kept instead of stacking a second one.
            if (mReaderTipView != null && mReaderTipView.isShown()) {
                return;
            }

            mReaderTipView = new ReaderTipView(this);
            mReaderTipView.setRefreshListener(new BookPayDispatcher.RefreshListener() {
                @Override
                public void refreshBookBuyStatus() {
                    // After a purchase the overlay is removed and isBought is set, so later
                    // chapter changes skip it.
                    L.i("refreshBookBuyStatus, set tip gone");
                    if (mReaderTipView != null) {
                        mReaderTipView.setVisibility(View.GONE);
                        FrameLayout content = ((FrameLayout) findViewById(android.R.id.content));
                        content.removeView(mReaderTipView);
                    }
                    isBought = true;
                }
            });
            mReaderTipView.setBook(mBook);
            // Starts transparent and fades in over 800 ms once added.
            mReaderTipView.setAlpha(0);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            ((FrameLayout) findViewById(android.R.id.content)).addView(mReaderTipView, lp);
            mReaderTipView.animate().alpha(1f).setDuration(800).start();
        }
    }
}
