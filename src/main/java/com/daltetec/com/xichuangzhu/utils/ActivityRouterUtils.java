/*
 * Static helpers that start screens with their extras: handwriting practice (tablet or phone
 * layout), the VIP introduction (only for logged-in users, with an optional toast), and a web
 * page. They also find the Activity behind a Context and check whether a package is known to the
 * PackageManager.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.daltetec.com.xichuangzhu.handpractice.HandWritingActivity;
import com.daltetec.com.xichuangzhu.handpractice.TabletWriteActivity;
import com.daltetec.com.xichuangzhu.mlaya.XTAlbum;
import com.daltetec.com.xichuangzhu.poetry.BaiKeAct;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;

public class ActivityRouterUtils {
    public static void goHandWritingAct(Context context, String word, boolean isPoetry) {
        // ScreenUtils.isTabletDevice picks the activity, and both receive the same "text" and
        // "isPoetry" extras.
        if (ScreenUtils.isTabletDevice(context))
            context.startActivity(new Intent(context, TabletWriteActivity.class).putExtra("text",word).putExtra("isPoetry",isPoetry));
        else
            context.startActivity(new Intent(context, HandWritingActivity.class).putExtra("text",word).putExtra("isPoetry",isPoetry));
    }

    /**
     * Unwraps nested ContextWrappers recursively until an Activity is found; it returns null for
     * null or for a chain that ends in a non-Activity, such as an application context.
     */
    public static Activity scanForActivity(Context context) {
        if (context == null) return null;

        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    public static void goVipActivity(Context context) {
        // Nothing happens unless Utils.hasLogin returns true; in that case the membership toast is
        // always shown before the VIP screen starts.
        if (Utils.hasLogin(context)){
            ToastUtils.shortShowToast("请先开通会员");
            context.startActivity(new Intent(context, VipIntroduceActivity.class));
        }
    }

    /**
     * isToast only controls the toast, and position is passed to VipIntroduceActivity as the
     * "position" extra.
     */
    public static void goVipActivity(Context context,boolean isToast,int position) {
        if (Utils.hasLogin(context)){
            if (isToast)
            ToastUtils.shortShowToast("请先开通会员");
            context.startActivity(new Intent(context, VipIntroduceActivity.class).putExtra("position",position));
        }
    }

    public static void goVipActivity(Context context,boolean isToast,int position,String month) {
        if (Utils.hasLogin(context)){
            if (isToast){
                // Position 1 gets the advanced-membership prompt, and every other position gets
                // the plain membership prompt.
                if(position==1){
                    ToastUtils.shortShowToast("请先开通高级会员");
                }else ToastUtils.shortShowToast("请先开通会员");
            }
            context.startActivity(new Intent(context, VipIntroduceActivity.class)
                    .putExtra("position",position).putExtra("month",month));
        }
    }

    public static void goTrackAct(Context context, XTAlbum album) {
    }

    public static boolean checkApplication(Context context, String packageName) {
        // A null or empty package name returns false without asking the PackageManager.
        if (packageName == null || "".equals(packageName)){
            return false;
        }
        try {
            // With MATCH_UNINSTALLED_PACKAGES the lookup also matches apps that were uninstalled
            // but kept their data, so true does not strictly mean installed.
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.MATCH_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void goWebActivity(Context context,String url,String source){
        // The source argument becomes the "title" extra of BaiKeAct.
        context.startActivity(new Intent(context, BaiKeAct.class)
                .putExtra("url",url)
                .putExtra("title",source));
    }
}
