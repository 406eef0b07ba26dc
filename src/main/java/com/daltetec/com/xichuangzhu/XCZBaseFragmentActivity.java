/*
 * Base activity for the app's screens: when XichuangzhuApplication.initSure is false it first
 * calls superInit(true), then fixes the orientation (sensor-driven on tablets, portrait
 * elsewhere), passes itself to addToSplitActs, styles the status bar for night mode and sets up
 * sharing and a floating audio player. The player is a view added to this activity's WindowManager
 * in initPlayer, shown or closed in onResume depending on whether AudioPlayer is playing, and
 * removed in onDestroy. Analytics and the share API run only when initSure is true. Subclasses
 * fill the public share fields before showSharePopupWindow and may override getStatusbar,
 * needCheckPrivacy and doLazyInit.
 */
package com.daltetec.com.xichuangzhu;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import cn.jzvd.JZVideoPlayer;

import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.audios.FloatPlayView;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.StatusBarUtil;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.widget.InviteRatingDialog;
import com.daltetec.com.xichuangzhu.widget.ShareViewDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import xyz.geminiwen.skinsprite.app.SkinnableActivity;

public abstract class XCZBaseFragmentActivity extends SkinnableActivity {
    private UMShareAPI mShareAPI;
    /**
     * Share payload that showSharePopupWindow hands to ShareViewDialog; subclasses set these
     * fields before calling it.
     */
    public Bitmap bitmap;
    public int drawable;
    public String title;
    public String content;
    public String targetUrl = "";
    public String userImg = "";
    public View screenShotView;
    public int shType = 0;//分享类型
    public int isAdd = 0;//根据分享的页面需要进行判断是否可以添加抽象出来的提示语！
    private String actLable;//界面标识
    private FloatPlayView floatPlayView;
    private WindowManager mWindowManager;

    //是否设置状态栏样式
    protected Boolean getStatusbar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, so a screen opened without going through the splash
        // still gets superInit(true).
        if (!XichuangzhuApplication.initSure) {
            XichuangzhuApplication.getInstance().superInit(true);
        }
        super.onCreate(savedInstanceState);
        setTheme(R.style.ACTheme);
        if (ScreenUtils.isTabletDevice(this)) {
            //设置传感器方向
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 设置成竖屏
        }
        XichuangzhuApplication.getInstance().addToSplitActs(this);
        if (getStatusbar()) {
            //根据夜间模式设置状态栏
            if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                StatusBarUtil.StatusBarDarkMode(this);
            } else {
                StatusBarUtil.setStatusBarLightMode(this);
            }
        }
        initShareApi();
        initPlayer();
    }

    //初始化播放器
    public void initPlayer() {
        mWindowManager = getWindowManager();
        // Not focusable plus not touch-modal lets key input and touches outside the player go to
        // the activity's own window.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                //LayoutParams.FLAG_NOT_FOCUSABLE: 这个window永远不能获得焦点.
                //无论是输入法还是键盘事件, 都由后面能获得焦点的window去处理.
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT); // 窗口半透明
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // A saved position is used only when both coordinates are nonzero; otherwise the player
        // sits near the bottom-right, 65 dp in from the right edge and 145 dp up from the bottom.
        if (Constant.floatPlayerX != 0 && Constant.floatPlayerY != 0) {
            layoutParams.x = Constant.floatPlayerX;
            layoutParams.y = Constant.floatPlayerY;
        } else {
            layoutParams.x = ScreenUtils.getScreenWidth(this) - ScreenUtils.dip2px(this, 65);
            layoutParams.y = ScreenUtils.getScreenHeight(this) - ScreenUtils.dip2px(this, 145);
        }

        // Exceptions from creating or adding the player view are ignored, so the screen still
        // opens.
        try {
            floatPlayView = new FloatPlayView(this, layoutParams);
            floatPlayView.setVisibility(View.GONE);
            mWindowManager.addView(floatPlayView, layoutParams);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (XichuangzhuApplication.initSure) {
            //友盟
            MobclickAgent.onResume(this);
        }
        // The player's visibility follows the audio state each time the screen returns to the
        // foreground.
        if (AudioPlayer.getInstance().isPlaying()) {
            floatPlayView.show();
        } else {
            floatPlayView.close();
        }
        // While Constant.staticPostID is non-empty, the rating dialog is offered on every resume.
        if (!TextUtils.isEmpty(Constant.staticPostID)) {
            InviteRatingDialog.showRatingDialog(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (XichuangzhuApplication.initSure) {
            MobclickAgent.onPause(this);
        }
        // Videos are released whenever the screen leaves the foreground, so none keeps playing
        // behind another activity.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // The video player may consume the back press, for example to leave fullscreen; only when
        // it does not does the activity handle it.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share results come back through onActivityResult, so they are forwarded to the share API
        // when it has been created.
        if (mShareAPI != null) {
            mShareAPI.onActivityResult(requestCode, resultCode, data);
        }
    }

    //分享内容
    public void showSharePopupWindow() {
        ShareViewDialog sharePop = new ShareViewDialog(this);
        sharePop.doShare(shType, targetUrl, userImg, title, content, bitmap, drawable, screenShotView, isAdd);
        sharePop.show();
    }

    //显示吐丝
    public void showToastInfo(String info) {
        Toast.makeText(this, info, Toast.LENGTH_LONG).show();
    }

    //播放器展示是否显示
    public boolean playerisShowing() {
        return floatPlayView.getVisibility() == View.VISIBLE;
    }

    //显示播放器
    public void showFloatPlayer() {
        floatPlayView.show();
    }

    //取消播放器
    public void closeAudio() {
        // close runs only once the player window setup has assigned both the window manager and
        // the view.
        if (mWindowManager != null && floatPlayView != null) {
            floatPlayView.close();
        }
    }

    //判断当前是否已经destroyed或者finished
    protected boolean isActive() {
        return !isDestroyed() && !isFinishing();
    }

    public void destroyPlayer() {
        try {
            // removeViewImmediate detaches the player window at once; any exception, such as a
            // view that was never attached, is only printed.
            mWindowManager.removeViewImmediate(floatPlayView);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The floating player is a separate window, so it is removed here with the activity.
        destroyPlayer();
        // The font downloader is a singleton; it lets go of the closed screen's listener.
        TextFontDownloader.getInstance().setComplete(null);
    }

    //当前是否真的是需要隐私保护
    protected boolean needCheckPrivacy() {
        // Default is true; subclasses override this to report whether privacy checks apply to
        // them.
        return true;
    }

    /**
     * Runs initShareApi again so the share API can be created once initSure has become true.
     */
    protected void doLazyInit() {
        initShareApi();
    }

    protected void initShareApi() {
        if (XichuangzhuApplication.initSure) {
            mShareAPI = UMShareAPI.get(this);
        }
    }
}
