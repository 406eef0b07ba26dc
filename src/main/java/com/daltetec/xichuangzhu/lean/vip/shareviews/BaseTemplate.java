/*
 * Provides the shared base for share-card views. Subclasses supply changeFont and getShareView,
 * while this class starts picture selection in the hosting activity, shows a chosen picture in
 * imageView, and offers a default canShare that allows sharing. A subclass that assigns imageView
 * must also assign chosepic, since setPicture uses both.
 */
package com.daltetec.xichuangzhu.lean.vip.shareviews;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.lean.utils.ImageUtils;
import com.daltetec.xichuangzhu.lean.utils.Utils;
import com.daltetec.xichuangzhu.lean.vip.ExcerptPictureActivity;
import com.daltetec.xichuangzhu.lean.vip.ExcerptShareActivity;
import com.daltetec.xichuangzhu.lean.vip.PoetryShareActivity;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public abstract class BaseTemplate extends LinearLayout {
    Context context;
    protected TextView chosepic; //选择图片提示
    protected ImageView imageView;
    public boolean isAddPicture = false; //是否已选择图片
    private boolean needCrop = false;

    public BaseTemplate(Context context) {
        super(context);
        this.context = context;
    }

    public abstract void changeFont();

    public abstract View getShareView();

    /**
     * Returns a visibility constant: GONE for members and VISIBLE for everyone else.
     */
    protected int showOpen(){
        if(Utils.isVip(AVUser.getCurrentUser()))
            return GONE;
        else
            return VISIBLE;
    }

    protected void chosePicture(boolean cut) {
        needCrop = cut;
        // The request code tells the activity which screen asked: 103 from ExcerptShareActivity
        // and 104 from PoetryShareActivity. Any other context starts nothing.
        if(context instanceof ExcerptShareActivity){
            ((ExcerptShareActivity)context).startActivityForResult(new Intent(context, ExcerptPictureActivity.class), 103);
        }else if(context instanceof PoetryShareActivity){
            ((PoetryShareActivity)context).startActivityForResult(new Intent(context, ExcerptPictureActivity.class), 104);
        }
    }

    public void setPicture(final String picture) {
        if(imageView == null) return;
        // Any string beginning with http, https included, is loaded as a remote image bounded by
        // the screen size less 140 dp wide and 200 dp high. Anything else is taken as a local file
        // path. The picture must not be null.
        if (picture.startsWith("http")) {
            int picWidth = Utils.getScreenWidth(context) - Utils.dip2px(context, 140);
            int picHeight = Utils.getScreenHeight(context) - Utils.dip2px(context, 200);
            ImageUtils.loadImage(picture.toString(), imageView, picWidth,picHeight);
            ImageUtils.loadImage(picture.toString(), imageView);
            chosepic.setVisibility(View.GONE);
        } else {
            ImageUtils.loadImage(ImageDownloader.Scheme.FILE.wrap(picture), imageView);
            chosepic.setVisibility(View.GONE);
        }
    }

    public boolean canShare() {
        return true;
    }
}
