/*
 * A full-screen image viewer that takes a list of image URLs ("urls") and a starting index
 * ("position") from its intent. The save button opens a menu whose entries depend on VIP status. A
 * tapped entry needs a logged-in user and acts on the URL at the pager's current item.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.daltetec.com.xichuangzhu.widget.ShareViewDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BigImageActivity extends AppCompatActivity {
    private List<String> urlList;
    private ViewPager vp;
    /**
     * The starting index from the "position" extra, defaulting to 0.
     */
    private int position;
    private int oldPosition;
    private LinearLayout dotLine;
    private List<View> dots = new ArrayList<>();
    private ImageView save;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置当前窗体为全屏显示
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);//硬件加速
        setContentView(R.layout.activity_big_image);
        dialog = new LoadingDialog(this, true);
        urlList = getIntent().getStringArrayListExtra("urls");
        position = getIntent().getIntExtra("position", 0);
        save = findViewById(R.id.save_img);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPop();
            }
        });

        initVp();
    }

    private void initVp() {
    }
    /**
     * Creates a "xichuangzhu" directory at the external storage root if it is missing; mkdir
     * creates only that last level. A URL ending in "gif" gets a .gif name and any other gets
     * .jpg: ".../poem.gif" becomes "<millis>.gif" and ".../poem.png" becomes "<millis>.jpg". Any
     * existing file with that name is deleted.
     */
    private void saveImageToGallery(String url){
        dialog.show();
        File appDir = new File(Environment.getExternalStorageDirectory(), "xichuangzhu");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String suffix = ".jpg";
        if (url.endsWith("gif")) suffix = ".gif";
        String fileName = System.currentTimeMillis() + suffix;
        File file = new File(appDir, fileName);
        if (file.exists()) {
            file.delete();
        }
    }
    /**
     * The list has three entries for non-VIP users (分享, 保存到相册, 保存原图 at positions 0 to 2) and two
     * for VIP users (分享, 保存原图 at 0 and 1). The switch below goes by position, so a VIP user's 保存原图
     * tap arrives as case 1.
     */
    private void showPop(){
        List<String> menuList = new ArrayList<>();
        menuList.add("分享");
        if (!Utils.isVip(AVUser.getCurrentUser())){
            menuList.add("保存到相册");
        }
        menuList.add("保存原图（会员功能）");
        final MenuDialog.Builder builder = new MenuDialog.Builder(this);
        builder.showItem(menuList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A user who is not logged in is sent to the login screen. The early return skips
                // dismiss, so the menu stays open.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(BigImageActivity.this, LoginActivity.class));
                    return;
                } else {
                    // Skips the action when the pager index falls outside urlList.
                    if (vp.getCurrentItem() >= urlList.size()) return;
                    String url = urlList.get(vp.getCurrentItem());
                    switch (position){
                        case 0:
                            ShareViewDialog dialog = new ShareViewDialog(BigImageActivity.this);
                            dialog.doShare(5,"",url,"","",null,0,null,0);
                            dialog.show();
                            break;
                        case 1:
                            saveImageToGallery(url);
                            break;
                        case 2:
                            // VIP status is checked again when the item is tapped. Non-VIP users
                            // are sent to the membership screen instead of saving.
                            if (!Utils.isVip(AVUser.getCurrentUser()))
                                ActivityRouterUtils.goVipActivity(BigImageActivity.this);
                            else
                            saveImageToGallery(url);
                            break;
                    }
                }
                builder.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
