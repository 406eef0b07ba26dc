/*
 * Base screen for the app's activities. It fixes the theme, orientation and status-bar style, and
 * prepares the share SDK once privacy consent is stored. It also hosts an in-window overlay of
 * tagged panels: addAlert inflates the overlay into the content view once and stores each panel by
 * its tag, showAlert and hideAlert animate the chosen panel, and the back key closes a visible
 * panel first. The share list is one such panel, filled by bindData. A floating audio bar is added
 * through the WindowManager and removed by closeAudio or onDestroy.
 */
package com.daltetec.xichuangzhu.lean;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatDelegate;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltetec.xichuangzhu.lean.poetry.model.LikePost;
import com.daltetec.xichuangzhu.lean.utils.AudioPlayer;
import com.daltetec.xichuangzhu.lean.utils.ScreenUtils;
import com.daltetec.xichuangzhu.lean.utils.StatusBarUtil;
import com.daltetec.xichuangzhu.lean.widget.FloatAudioView;
import com.daltetec.xichuangzhu.lean.widget.NoScrollListView;
import com.daltetec.xichuangzhu.lean.widget.ShareViewDialog;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xyz.geminiwen.skinsprite.app.SkinnableActivity;

public class XCZBaseFragmentActivity extends SkinnableActivity {

    private UMShareAPI mShareAPI;
    private SHARE_MEDIA platform;
    private LinearLayout backContent;
    private View popListView;

    private LinearLayout tooltipContent;
    private NoScrollListView lvMenu;
    private TextView popTitle;
    private LinearLayout popBox;
    private View cancelView;
    /**
     * The panel shown last; showAlert sets it, and hideAlert and the back key act on it.
     */
    private View currentView;
    /**
     * Overlay root, null until the first addAlert inflates it and attaches it to the content view.
     */
    public View tipView;
    private WindowManager mWindowManager;

    /**
     * These share fields are passed unchanged to ShareViewDialog.doShare, so they must be set
     * before a share method is called.
     */
    public View screenShotView;
    public String title;
    public String content;
    public int drawable;
    public Bitmap bitmap;
    public int isAdd = 0;
    public String targetUrl = "";

    /**
     * Maps each panel's tag to its view; adding a panel with a tag already present replaces the
     * older entry.
     */
    private Map<String, View> map = new HashMap<>();
    private Animation inAnimation;
    private Animation outAnimation;
    private FloatAudioView floatAudioView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set during onCreate; a subclass must call super.onCreate before
        // setContentView for it to apply.
        setTheme(R.style.ACTheme);


        if (!ScreenUtils.isTabletDevice(this)) {
            // 非平板竖屏显示
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The status-bar style follows the global night-mode setting, not the activity's own
        // resources.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            StatusBarUtil.StatusBarDarkMode(this);
        } else {
            StatusBarUtil.setStatusBarLightMode(this);
        }

        initShareApi();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The content view must already be set, since its first child is used; without one,
        // getChildAt(0) returns null.
        ViewGroup contentView = findViewById(android.R.id.content);
        View rootLayout = contentView.getChildAt(0);
        rootLayout.setFitsSystemWindows(true);
    }

    /***
     * 初始化分享列表
     * */
    public void initSharePopupWindow() {
        // The "popListView" tag is the key that showSharePopupWindow(title, ...) looks up, and
        // popTitle, popBox and lvMenu are only set here, so this must run before that method.
        popListView = LayoutInflater.from(this).inflate(R.layout.popupwindow_layout, null);
        popListView.setTag("popListView");
        popBox = popListView.findViewById(R.id.pop_title_layout);
        popTitle = popListView.findViewById(R.id.pop_list_title);
        lvMenu = popListView.findViewById(R.id.lvMenu);
        cancelView = popListView.findViewById(R.id.cancel_id);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAlert();
            }
        });
        // The panel is added hidden; it appears only when showAlert is called with its tag.
        addAlert(popListView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the share SDK only when initShareApi created it, which happens
        // only after consent.
        if (mShareAPI != null) {
            mShareAPI.onActivityResult(requestCode, resultCode, data);
        }
    }

    /***
     * 显示分享列表
     * */
    public void showSharePopWindow() {
        ShareViewDialog popShareWindow = new ShareViewDialog(XCZBaseFragmentActivity.this);
        popShareWindow.doShare(targetUrl, title, content, bitmap, drawable, screenShotView, isAdd);
        popShareWindow.show();
    }


    /***
     * 隐藏当前弹窗并显示分享列表
     * */
    public void showSharePopupWindow() {
        // Same as showSharePopWindow except that the current panel is hidden first.
        hideAlert();
        ShareViewDialog popShareWindow = new ShareViewDialog(XCZBaseFragmentActivity.this);
        popShareWindow.doShare(targetUrl, title, content, bitmap, drawable, screenShotView, isAdd);
        popShareWindow.show();
    }


    /**
     * 显示列表（标题：不显示）
     *
     * @param menuList      item内容
     * @param itemListeners item点击事件
     */
    public void showSharePopupWindow(List<String> menuList, AdapterView.OnItemClickListener itemListeners) {
        showSharePopupWindow(null, menuList, itemListeners);
    }

    /**
     * 显示列表（包含标题）
     *
     * @param title         标题
     * @param menuList      item内容
     * @param itemListeners item点击事件
     */
    public void showSharePopupWindow(String title, List<String> menuList, AdapterView.OnItemClickListener itemListeners) {
        // A null or empty title hides the header row; any other title shows it.
        if (title != null && !title.isEmpty()) {
            popTitle.setText(title);
            popBox.setVisibility(View.VISIBLE);
        } else {
            popBox.setVisibility(View.GONE);
        }
        bindData(menuList, itemListeners);
        showAlert(((String) popListView.getTag()));

    }

    /*################以下为widget添加和显示方法#################*/

    protected void addAlert(View view) {
        // Both animations are loaded once and shared by every panel of this activity.
        if (inAnimation == null) {
            inAnimation = AnimationUtils.loadAnimation(this, R.anim.window_in);
            outAnimation = AnimationUtils.loadAnimation(this, R.anim.window_out);
        }

        // The overlay is inflated and attached only once per activity; later panels go into the
        // same container.
        if (tipView == null) {
            tipView = View.inflate(this, R.layout.tooltip, null);
            ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).addView(tipView);
        }

        if (tooltipContent == null) {
            // These lookups find views inside tipView because it is already part of the content
            // view.
            tooltipContent = (LinearLayout) findViewById(R.id.ll_tooltip_content);
        }
        if (backContent == null) {
            backContent = (LinearLayout) findViewById(R.id.ll_back_content);
            backContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAlert();
                }
            });
        }
        // Each panel needs a String tag, since the tag is cast to String and becomes its key in
        // the map.
        tooltipContent.addView(view);
        view.setVisibility(View.GONE);
        map.put(((String) view.getTag()), view);
    }

    public void hideAlert() {
        if (tipView != null && currentView != null) {
            // The panel is hidden at once and its exit animation started, while the overlay itself
            // is hidden 300 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipView.setVisibility(View.GONE);
                }
            }, 300);
            currentView.setVisibility(View.GONE);
            currentView.startAnimation(outAnimation);
        }

    }

    public void showAlert(String tag) {
        // currentView is replaced even when the tag is unknown; it then becomes null, and a later
        // hideAlert does nothing.
        currentView = map.get(tag);
        if (tipView != null && currentView != null) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setClickable(true);
            currentView.setVisibility(View.VISIBLE);
            currentView.startAnimation(inAnimation);
        }
    }

    /**
     * Plays the exit animation on the current panel and hides it once the animation ends, without
     * hiding the overlay; the listener removes itself so later uses of the shared outAnimation run
     * without it.
     */
    public void showAlertAndHidePrior() {
        if (tipView != null && currentView != null) {
            final Handler handler = new Handler();
            outAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The hide is posted to run on a later pass of the message loop rather than
                    // inside the animation callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            currentView.setVisibility(View.GONE);
                            outAnimation.setAnimationListener(null);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            currentView.startAnimation(outAnimation);
        }
    }

    /**
     * 将列表数据绑定到item
     *
     * @param menuList      item内容
     * @param itemListeners item点击事件
     */
    public void bindData(List<String> menuList, AdapterView.OnItemClickListener itemListeners) {
        // A new adapter is built on every call, using the application context.
        ArrayAdapter adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.popupwindow_layout_item, R.id.tv_menu, menuList);
        lvMenu.setAdapter(adapter);
        lvMenu.setOnItemClickListener(itemListeners);
    }

    public void closeView(View view) {
        finish();
    }


    /**
     * @param message 提示信息
     */
    public void showToastInfo(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /*****
     * 物理返回键点击*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A visible panel takes the back press and closes; otherwise the default handling
            // runs.
            if (currentView != null && currentView.getVisibility()== View.VISIBLE) {
                hideAlert();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }


    public void showFloatAudio(LikePost post) {
        // If audio is already playing and this screen has no floating bar, the player's current
        // screen is told to stop: the main screen by a broadcast with code 3, any other base
        // screen by calling its closeAudio directly.
        if (AudioPlayer.getInstance().isPlaying()&&floatAudioView==null) {
            if (AudioPlayer.getInstance().context instanceof MainActivity) {
                sendBroadcast(new Intent("com.main.receiver").putExtra("code", 3));

            } else {
                ((XCZBaseFragmentActivity) AudioPlayer.getInstance().context).closeAudio();
            }
        }
        // The bar is created once per screen as an application-type window at the bottom; not
        // focusable and not touch-modal, so touches outside it still reach the activity.
        if (floatAudioView == null) {
            floatAudioView = new FloatAudioView(this);
            mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.BOTTOM;
            mWindowManager.addView(floatAudioView, params);
        }
        // An existing bar is reused and only given the new post.
        floatAudioView.setPost(post);
    }

    public void closeAudio() {
        if (mWindowManager!= null && floatAudioView != null) {
            floatAudioView.close();
            try {
                // Errors from removing the view are ignored, and the reference is still cleared so
                // a new bar can be created.
                mWindowManager.removeView(floatAudioView);
            } catch (Exception e) {

            }
            floatAudioView = null;
        }
    }

    protected boolean isActive() {
        return !isDestroyed() && !isFinishing() ;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped only when the bar is visible as the screen is destroyed.
        if (floatAudioView != null && floatAudioView.getVisibility()==View.VISIBLE) {
            AudioPlayer.getInstance().stop();
        }
        if (mWindowManager != null && floatAudioView != null) {
            try {
                mWindowManager.removeView(floatAudioView);
            } catch (Exception e) {

            }
            floatAudioView = null;
        }
    }

    /**
     * 延迟初始化
     */
    protected void doLazyInit() {
        //初始化分享api
        initShareApi();
    }

    /**
     * 初始化分享api
     */
    protected void initShareApi() {
        // Without stored consent, mShareAPI stays null and onActivityResult skips forwarding.
        boolean result = SharedParametersService.getBooleanValue(this, SharedParametersService.PRIVACY_SURE);
        if (result) {
            //本地有value
            mShareAPI = UMShareAPI.get(this);
        }
    }
}
