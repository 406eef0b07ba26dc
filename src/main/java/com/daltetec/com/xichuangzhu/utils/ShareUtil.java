/*
 * Wraps the Umeng share SDK so that a screen can share one piece of media to a chosen platform
 * with a single static call. Each overload builds one media object and hands it, with the
 * platform, to a new ShareAction before calling share(). The media object is a captured view, a
 * web link card, a drawable resource, a bitmap, an image URL or a video link card. Every call
 * attaches its own listener, which reports the outcome by toast using the passed Activity as
 * context. No state is kept between calls.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.daltetec.com.xichuangzhu.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;

/**
 * 分享
 */
public class ShareUtil {

    /**
     * Renders view to a bitmap through ScreenshotUtil.viewToBitmap, passing isAdd through
     * unchanged, and shares that bitmap as an image.
     */
    public static void share(SHARE_MEDIA platform,Activity activity,View view,int isAdd) {
        Bitmap bitmap = ScreenshotUtil.viewToBitmap(activity, view, isAdd);
        UMImage image = new UMImage(activity, bitmap);
        // The thumbnail is a second UMImage built from the very same bitmap, so image and
        // thumbnail show identical content.
        UMImage thumb = new UMImage(activity, bitmap);
        image.setThumb(thumb);

        // Every share method uses the same toasts: success, failure and cancel; start is
        // ignored.
        new ShareAction(activity).setPlatform(platform).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(activity, "分享成功啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(activity,"分享失败啦",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(activity,"分享取消了",Toast.LENGTH_SHORT).show();
            }
        }).withMedia(image).share();

    }

    /**
     * Shares a web link card with a title, a description and img as its thumbnail; without img the
     * large app logo is the thumbnail.
     */
    public static void share(SHARE_MEDIA platform,Activity activity, String shareUrl, String img, String title, String content) {
        final UMWeb web = new UMWeb(shareUrl);
        web.setTitle(title);//标题
        // TextUtils.isEmpty is true for both null and "", so either one selects the bundled large
        // logo drawable as the thumbnail.
        UMImage thumb = TextUtils.isEmpty(img) ? new UMImage(activity, R.drawable.xcz_logo_large) : new UMImage(activity, img);
        web.setThumb(thumb);  //缩略图
        web.setDescription(content);

        // Same listener as the other overloads; the link card built above is attached through
        // withMedia(web).
        new ShareAction(activity).setPlatform(platform).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(activity, "分享成功啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(activity,"分享失败啦",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(activity,"分享取消了",Toast.LENGTH_SHORT).show();
            }
        }).withMedia(web).share();
    }

    /**
     * Shares a drawable resource, given by its id, as a plain image; no thumbnail or text is set.
     */
    public static void share(SHARE_MEDIA platform,Activity activity, int resourcesId) {
        new ShareAction(activity).setPlatform(platform).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(activity, "分享成功啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(activity,"分享失败啦",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(activity,"分享取消了",Toast.LENGTH_SHORT).show();
            }
        }).withMedia(new UMImage(activity,resourcesId)).share();

    }

    /**
     * Shares an existing bitmap as it is, without any capture step and without a separate
     * thumbnail.
     */
    public static void share(SHARE_MEDIA platform,Activity activity,Bitmap bitmap) {
        new ShareAction(activity).setPlatform(platform).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(activity, "分享成功啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(activity,"分享失败啦",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(activity,"分享取消了",Toast.LENGTH_SHORT).show();
            }
        }).withMedia(new UMImage(activity,bitmap)).share();

    }


    /**
     * Shares an image given by its URL.
     */
    public static void share(SHARE_MEDIA platform,Activity activity,String img) {
        // Unlike the link and video variants, img is passed straight to UMImage with no empty
        // check and no logo fallback.
        new ShareAction(activity).setPlatform(platform).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(activity, "分享成功啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(activity,"分享失败啦",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(activity,"分享取消了",Toast.LENGTH_SHORT).show();
            }
        }).withMedia(new UMImage(activity,img)).share();
    }

    /**
     * Shares a video link card with a title, a description and img as its thumbnail.
     */
    public static void shareVideo(SHARE_MEDIA platform,Activity activity, String videoUrl, String img, String title, String content) {
        // Builds a video card from videoUrl; title, thumbnail and description are set on it before
        // sharing.
        UMVideo video = new UMVideo(videoUrl);
        video.setTitle(title);
        // Uses the same rule as the web card: a null or empty img falls back to the large logo
        // drawable.
        video.setThumb(TextUtils.isEmpty(img) ? new UMImage(activity, R.drawable.xcz_logo_large) : new UMImage(activity, img));
        video.setDescription(content);
        // Outcome toasts are the same as in every other overload here.
        new ShareAction(activity).setPlatform(platform).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(activity, "分享成功啦", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(activity,"分享失败啦",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(activity,"分享取消了",Toast.LENGTH_SHORT).show();
            }
        }).withMedia(video).share();
    }

}
