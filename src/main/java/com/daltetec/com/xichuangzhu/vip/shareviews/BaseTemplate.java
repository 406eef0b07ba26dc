/*
 * Shared base for the share-card views: it holds the image slot, the overlay rule for non-VIP
 * users, the picture picker menu, the sharing check and the text-size values that subclasses read.
 * Subclasses call initText or meWorks before applying sizes, open the picker through chosePicture,
 * and expose their root through getShareView so that setPicture can lay an overlay on it. canShare
 * delegates to checkCanShareByPhone, which subclasses may override.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.controls.UserPhoneController;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.ExcerptShareActivity;
import com.daltetec.com.xichuangzhu.vip.PoetryShareActivity;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTemplate extends LinearLayout{
    private Context context;
    public BaseTemplate(Context context) {
        super(context);
        this.context = context;
    }
    /**
     * Subclasses read this in canShare; setPicture leaves it unchanged.
     */
    public boolean isAddPicture=false;

    private boolean needCrop=false;
    public abstract void changeFont();
   public abstract View getShareView();

    protected TextView chosepic;
    protected ImageView imageView;
    /**
     * These defaults hold until initText loads a quote font group; a later call with no group
     * keeps the last loaded values rather than restoring them.
     */
    protected int mAuthorSize = 15;
   protected int mContentSize = 21;
   protected int mContentTop = 20;
   protected int mAuthorTop = 15;


    public void initText() {
        FontGroup quoteFontGroup = TextFontDownloader.getQuoteFontGroup();
        if (quoteFontGroup != null) {
            mAuthorSize = quoteFontGroup.getQuoteAuthorSize();
            mContentSize = quoteFontGroup.getQuoteSize();
            mContentTop = quoteFontGroup.getQuoteLineTop();
            mAuthorTop = quoteFontGroup.getQuoteAuthorTop();
            // Pulls the author row up by 5dp, converted to pixels by ScreenUtils, relative to the
            // group's value.
            mAuthorTop = mAuthorTop - ScreenUtils.dip2px(context, 5);
        } else {
            if (XichuangzhuApplication.getInstance().getTypeface() != null) {
                String fontStyle = XichuangzhuApplication.getInstance().getFontStyle();
                // With no quote font group, only a set app typeface whose style is empty or equals
                // this one id moves the content up to -30; any other style keeps the current
                // value.
                if ("5c00a330808ca400729ac8d9".equals(fontStyle) || TextUtils.isEmpty(fontStyle)) {
                    mContentTop = -30;
                }
            }
        }
        L.i("mContentTop:" + mContentTop);
    }

    protected int showOpen() {
        // VIP users get GONE and everyone else VISIBLE; setPicture reuses this result to decide on
        // the overlay.
        return Utils.isVip(AVUser.getCurrentUser()) ? GONE : VISIBLE;
    }

    /**
     * 选择图片
     */
    protected void chosePicture(boolean needCrop) {
        this.needCrop=needCrop;
        final List<String> strings = new ArrayList<>();
        strings.add("图库");
        final MenuDialog.Builder builder = new MenuDialog.Builder(context);
        builder.showItem(strings, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0://图库
                        // The host activity receives the picker result under request code 103 or
                        // 104, depending on its type; a host of any other type starts nothing.
                        if (context instanceof ExcerptShareActivity) {
                            ((ExcerptShareActivity) context).startActivityForResult(new Intent(context, ExcerptPictureActivity.class), 103);
                        } else if (context instanceof PoetryShareActivity) {
                            ((PoetryShareActivity) context).startActivityForResult(new Intent(context, ExcerptPictureActivity.class), 104);
                        }

                        break;
                    case 1:
                        if (context instanceof ExcerptShareActivity) {
                            ((ExcerptShareActivity)context).choosePic(needCrop);
                        } else  if (context instanceof PoetryShareActivity) {
                            ((PoetryShareActivity) context).choosePic(needCrop);
                        }
                        break;
                    default:
                        break;
                }
                builder.dismiss();
            }
        });

    }

    public boolean canShare() {

        return checkCanShareByPhone();
    }

    /**
     * 判断是否验证手机号码
     */
    public boolean checkCanShareByPhone() {
        // Returns whatever UserPhoneController reports for this view's context; ClassicalTemplate
        // overrides this method to always allow sharing.
        if (!UserPhoneController.checkUserPhone(getContext())) {
            return false;
        }
        return true;

    }

    /**
     * 设置图片
     *
     * @param path 图片的本地路径或网址
     */
    public void setPicture(String path) {
        // For non-VIP users on API 23 or higher, a translucent white foreground is laid over the
        // share view. It is applied before the null check below, so it happens even when there is
        // no image view.
        if (showOpen() == View.VISIBLE && Build.VERSION.SDK_INT >= 23)
            getShareView().setForeground(new ColorDrawable(Color.parseColor("#CCFFFFFF")));
        L.i( "path--" + path);
        if (imageView == null) {
            return;
        }
        // path must be non-null. A path starting with "http" is loaded as a URL and anything else
        // is wrapped as a file URI; both branches hide the choose-picture prompt.
        if (path.startsWith("http")) {
            ImageUtils.loadImage(path, imageView);
            chosepic.setVisibility(GONE);
        } else {
            ImageUtils.loadImage(ImageDownloader.Scheme.FILE.wrap(path), imageView);
            chosepic.setVisibility(GONE);
        }
    }

    int sTitle = 24;
    int sAuthor = 18;
    int sContent = 18;
    int authorTop = 47;
    int authorBot = 47;
    int lineSpacing = 11;

    /**
     * Fills the poem-layout values from the font group when one exists; otherwise the defaults
     * above, or the values from an earlier call, stay in place.
     */
    protected void meWorks() {
        FontGroup fontGroup = TextFontDownloader.getFontGroup();
        if (fontGroup != null) {
            sTitle = fontGroup.getTitleSize();
            sAuthor = fontGroup.getAuthorSize();
            sContent = fontGroup.getContentSize();
            authorTop = fontGroup.getAuthorTop(getContext());
            authorBot = fontGroup.getContentTop(getContext());
            lineSpacing = fontGroup.getIndentLineSpacing();
        }
    }
}
