/*
 * Settings screen that shows stored preferences and opens the pages that change them. onCreate
 * binds the views once and computes the image disk-cache size. initLoginCfg runs on every
 * onResume, so values changed in child activities started from clickView show up on return. The
 * two toggles write their state straight to SharedParametersService. Cache clearing and logout run
 * through a progress dialog and a confirmation dialog.
 */
package com.daltetec.com.xichuangzhu.me;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;
import cn.leancloud.im.v2.AVIMClient;
import cn.leancloud.im.v2.AVIMException;
import cn.leancloud.im.v2.callback.AVIMClientCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.poetry.ExcerptCategoryActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryBgActivity;
import com.daltetec.com.xichuangzhu.screen.ScreenSettingActivity;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.UploadingDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.DecimalFormat;

public class SettingActivity extends XCZBaseFragmentActivity {

    private TextView accTv;
    private ToggleButton dailyToggle;
    private ToggleButton collModel;
    private TextView bgTxt;
    private TextView transText;
    private TextView cateTxt;
    private RelativeLayout cateRel;
    private TextView cacheSizeTxt;
    private TextView checkVersion;
    private TextView fontStyle;
    private TextView fontStylePoetry;
    private TextView fontType;
    private SeekBar lightSeekBar;
    private LinearLayout loginSettingLayout;
    private LinearLayout logoutLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initToolbar();
        initViews();
    }
    /**
     * Takes a View so it can act as a click handler; it only closes the screen.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }
    private void initToolbar(){
        TextView titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText(getString(R.string.setting));
        TextView returnView = (TextView) findViewById(R.id.back_text);
        returnView.setText("我");
    }
    private void initViews(){
        loginSettingLayout = (LinearLayout)findViewById(R.id.settings_layout);
        logoutLayout = (LinearLayout)findViewById(R.id.logout_layout);
        accTv = (TextView) findViewById(R.id.acc_rtv);
        fontType = (TextView)findViewById(R.id.tv_font_type);
        fontStyle = (TextView) findViewById(R.id.tv_font_style);
        fontStylePoetry = (TextView)findViewById(R.id.pf_text);
        transText = (TextView)findViewById(R.id.trans_txt);
        cateRel = (RelativeLayout) findViewById(R.id.my_cate_btn);
        cateTxt = (TextView)findViewById(R.id.cate_txt);
        collModel = (ToggleButton)findViewById(R.id.coll_togg);
        cacheSizeTxt = (TextView)findViewById(R.id.tv_cache_size);
        // Computed once at creation from the ImageLoader disk cache directory and shown with two
        // decimals, e.g. 3.5 → "3.50M"; it is not recalculated on resume.
        double cacheSize = getDirSize(ImageLoader.getInstance().getDiskCache().getDirectory());
        cacheSizeTxt.setText(new DecimalFormat("0.00").format(cacheSize)+"M");
        dailyToggle = (ToggleButton) findViewById(R.id.daily_togg);
        checkVersion = (TextView) findViewById(R.id.tv_ver);
    }
    // Size in megabytes
    private double getDirSize(File dir) {
        if (!dir.exists()) {
            return 0;
        }
        if (!dir.isDirectory()) {
            return (double) dir.length()/1024/1024;
        }
        double dirSize = 0;
        // listFiles returns null on an I/O error or when access is denied.
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            dirSize += getDirSize(file); // 递归调用继续统计
        }
        return dirSize;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads every preference on each resume because the screens opened from clickView
        // change them while this activity is paused.
        initLoginCfg();
    }
    private void initLoginCfg(){
        // Both account sections appear only while a user is logged in.
        if(AVUser.getCurrentUser() == null){
            loginSettingLayout.setVisibility(View.GONE);
            logoutLayout.setVisibility(View.GONE);
        }else {
            loginSettingLayout.setVisibility(View.VISIBLE);
            logoutLayout.setVisibility(View.VISIBLE);
        }
        // A stored 0 and a stored 1 each get their own label; any other value falls through to the
        // third label. CATA_LAYOUT below follows the same rule.
        int transLayout = SharedParametersService.getIntValue(this, "TRANS_LAYOUT");
        if(transLayout == 0){
            transText.setText(getResources().getString(R.string.top));
        }else if(transLayout == 1){
            transText.setText(getResources().getString(R.string.bot));
        }else {
            transText.setText(getResources().getString(R.string.jianyue));
        }
        int cataLayout= SharedParametersService.getIntValue(this, "CATA_LAYOUT");
        if(cataLayout == 0){
            cateTxt.setText(getResources().getString(R.string.newcate));
        }else if(cataLayout == 1){
            cateTxt.setText(getResources().getString(R.string.tupian));
        }else {
            cateTxt.setText(getResources().getString(R.string.wenzi));
        }
        // Only the string "1" selects the first label; null or any other value selects the second.
        String fanjian = XichuangzhuApplication.getInstance().getFanjian();
        if("1".equals(fanjian)){
            fontType.setText(getString(R.string.chines));
        }else {
            fontType.setText(getString(R.string.tw));
        }
        String styleCodeS = XichuangzhuApplication.getInstance().getFontStyle();
        // The font name is shown only when the font map is loaded and holds the stored code;
        // otherwise the TextView keeps its previous text.
        if(TextFontDownloader.fontMap!=null&&TextFontDownloader.fontMap.get(styleCodeS)!=null) {
            fontStyle.setText(TextFontDownloader.fontMap.get(styleCodeS).getName());
        }
        String  stylePoetry = XichuangzhuApplication.getInstance().getFontPoetryStyle();
        if(TextFontDownloader.fontMap!=null&&TextFontDownloader.fontMap.get(stylePoetry)!=null) {
            fontStylePoetry.setText(TextFontDownloader.fontMap.get(stylePoetry).getName());
        }
        // A stored 1 means checked. The state is restored before the listener is set, and each
        // resume replaces the listener. Any write-back this causes saves the value that was just
        // read.
        int collModelInt = SharedParametersService.getIntValue(this, "COLLECT_MODEL");
        collModel.setChecked(collModelInt == 1);
        collModel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedParametersService.saveIntValue(SettingActivity.this, "COLLECT_MODEL", b?1:0);
            }
        });
        // Notifications count as on when the key has never been saved. Each change shows a toast
        // and persists the new state.
        boolean isNotify = SharedParametersService.getBooleanValue(this, "daily_notify", true);
        dailyToggle.setChecked(isNotify);
        dailyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    ToastUtils.shortShowToast("已开启");
                }else {
                    ToastUtils.shortShowToast("已关闭");
                }
                SharedParametersService.saveBooleanValue(SettingActivity.this, "daily_notify", b);
            }
        });
        try {
            // Shows the installed version name with a "v" prefix, e.g. "2.1" becomes "v2.1"; if
            // the package lookup fails, the label keeps its layout text.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            checkVersion.setText("v" + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        bgTxt = (TextView) findViewById(R.id.bg_text);
        int poetryBg = SharedParametersService.getIntValue(this, "POETRYBG");
        // The stored index is used only when it is below the length of bgName; larger values leave
        // the label unchanged.
        if(poetryBg < PoetryBgActivity.bgName.length){
            bgTxt.setText(PoetryBgActivity.bgName[poetryBg]);
        }


    }
    /**
     * Routes taps by view id. SwitchFontTypeActivity gets type 1 for the translation setting, 0
     * for the switch setting and 2 for the catalog setting. The poetry-font entry passes type 1 to
     * SwitchFontStyleActivity, while the general font entry passes no type.
     */
    public void clickView(View view){
        switch (view.getId()) {
            case R.id.my_edit_btn:
                startActivity(new Intent(SettingActivity.this, UserInfoActivity.class));
                break;
            case R.id.my_info_btn:
                startActivity(new Intent(SettingActivity.this, ChangePhonePwdActivity.class));
                break;
            case R.id.my_clear_btn:
                clearAllCachedResults();
                break;
            case R.id.my_logout_btn:
                userLogout();
                break;
            case R.id.my_trans_btn:
                startActivity(new Intent(SettingActivity.this, SwitchFontTypeActivity.class).putExtra("type", 1));
                break;
            case R.id.my_switch_btn:
                startActivity(new Intent(SettingActivity.this, SwitchFontTypeActivity.class).putExtra("type", 0));
                break;
            case R.id.my_cate_btn:
                startActivity(new Intent(SettingActivity.this, SwitchFontTypeActivity.class).putExtra("type", 2));
                break;
            case R.id.my_bg_btn:
                startActivity(new Intent(SettingActivity.this, PoetryBgActivity.class));
                break;
            case R.id.my_font_btn:
                startActivity(new Intent(SettingActivity.this, SwitchFontStyleActivity.class));
                break;
            case R.id.my_pfont_btn:
                startActivity(new Intent(SettingActivity.this, SwitchFontStyleActivity.class).putExtra("type", 1));
                break;
            case R.id.my_quote_limit:
                startActivity(new Intent(SettingActivity.this, ExcerptCategoryActivity.class));
                break;
            case R.id.my_widget_btn:
                startActivity(new Intent(SettingActivity.this, WidgetSettingActivity.class));
                break;
            case R.id.my_msg_btn:
                startActivity(new Intent(SettingActivity.this, PrivacySettingsActivity.class));
                break;
            case R.id.my_screen_btn:
                startActivity(new Intent(SettingActivity.this, ScreenSettingActivity.class));
                break;
            case R.id.my_updata_btn:
                checkVersion();
                break;
        }
    }
    private void clearAllCachedResults(){
        final UploadingDialog cleardialog = new UploadingDialog(SettingActivity.this, "正在清除...");
        cleardialog.show();
        // The Handler is bound to the UI thread's looper, so after a fixed 2-second delay the
        // clearing runs on the main thread with the dialog still up. The delay, not the work, sets
        // how long the dialog is shown.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AVQuery.clearAllCachedResults();
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiskCache();
                // The label is set directly rather than recomputed with getDirSize.
                cacheSizeTxt.setText("0.0M");
                showToastInfo(getString(R.string.cache_already_clear));
                cleardialog.dismiss();
            }
        }, 2000);
    }
    private void userLogout(){

        // Nothing happens until the user confirms. On confirm, the IM client for the current user
        // is closed asynchronously and its result ignored. logOut, the login screen and finish
        // then follow without waiting for that callback.
        AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this).setMessage(getString(R.string.login_out_sure)).setTitle("提示").setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AVIMClient client = AVIMClient.getInstance(AVUser.getCurrentUser());
                client.close(new AVIMClientCallback() {
                    @Override
                    public void done(AVIMClient chatClient, AVIMException e) {
                    }
                });
                AVUser.logOut();
                startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                finish();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
        // On tablets the dialog is widened to 90% of the screen width, e.g. 1600px gives 1440px.
        // This is applied after show(), once the dialog's window exists.
        if (ScreenUtils.isTabletDevice(this)) {
            if (dialog.getWindow() != null) {
                int w =  ScreenUtils.getScreenWidth(this);
                dialog.getWindow().setLayout((int) (0.9*w), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }


    private void checkVersion(){
    }



}
