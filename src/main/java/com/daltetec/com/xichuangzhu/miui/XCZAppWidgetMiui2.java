/*
 * App-widget provider that fills each widget with a random quote, requested through
 * WidgetUtils.getRandomQW, shown either as text or over a downloaded image. Ids seen in onUpdate
 * are kept in the static appIds2 list so a refresh-all broadcast can redraw them all.
 * mRefreshMills2 holds each id's last refresh time, so onUpdate redraws an id at most once in five
 * seconds. A redraw runs through initLayout, which picks the layout from the style saved by the
 * settings screen, then getRandomQuote, which fills in text or image on the main thread, then
 * initContent, which attaches click targets and pushes the views. Both collections live only in
 * memory and start empty in a new process.
 */
package com.daltetec.com.xichuangzhu.miui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 小米桌面小部件2
 * 同一小部件5s内只刷新一次
 */

public class XCZAppWidgetMiui2 extends AppWidgetProvider {

    private static final String TAG = "XCZAppWidget2";

    /**
     * 已添加的小部件id
     */
    private static final List<Integer> appIds2 = new ArrayList<>();
    /**
     * Last refresh time in milliseconds per widget id; it is public so the settings screen can
     * clear it and force the next update through.
     */
    public static final Map<Integer,Long> mRefreshMills2 = new HashMap<>();

    /**
     * Targeted refresh for one widget, sent by the refresh icon; it bypasses the throttle.
     */
    public static final String REFRESH_ACTION = "com.valdafen.miui.refresh";
    /**
     * Redraws every widget in appIds2; the settings screen sends it.
     */
    public static final String REFRESH_ACTION_ALL = "com.valdafen.miui.refresh.all2";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive action:" + intent.getAction()+",current:"+System.currentTimeMillis()+", last:"+mRefreshMills2);
        // MIUI's update broadcast carries the ids in an "appWidgetIds" extra, and without that
        // extra nothing happens. Unknown actions fall through to the base class, which handles the
        // standard widget broadcasts.
        if ("miui.appwidget.action.APPWIDGET_UPDATE".equals(intent.getAction())) {
            int[] appWidgetIds = intent.getIntArrayExtra("appWidgetIds");
            if (appWidgetIds != null) {
                onUpdate(context, AppWidgetManager.getInstance(context), appWidgetIds);
            }
        } else if (REFRESH_ACTION.equals(intent.getAction())) {
            // Goes straight to initLayout, so a tap always fetches new content even within five
            // seconds; a missing id extra gives -1.
            int appId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            initLayout(context, AppWidgetManager.getInstance(context), appId);
        } else if (REFRESH_ACTION_ALL.equals(intent.getAction())) {
            // Widgets that have not passed through onUpdate in this process are unknown here, so
            // an empty list means no redraw.
            if (appIds2.size() == 0) {
                return;
            }
            int[] appids = WidgetUtils.toIntArr(appIds2);
            onUpdate(context, AppWidgetManager.getInstance(context), appids);
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appId = appWidgetIds[i];
            Log.i(TAG, "onUpdate widgetId=" + appId);
            if (!appIds2.contains(appId)) {
                Log.i(TAG, "add appId" + appId);
                appIds2.add(appId);
            }
            // An id with no entry starts at 0, so its first update always passes the check. For
            // example, after a refresh at 10000 ms, an update at 13000 is skipped because 3000 <
            // 5000, while one at 15000 goes ahead.
            long lastMills = 0;
            if (mRefreshMills2!=null&&mRefreshMills2.get(appId) != null) {
                lastMills = mRefreshMills2.get(appId);
            }
            Log.i(TAG, "onUpdate lastMills=" + lastMills);
            if (System.currentTimeMillis() - lastMills < 5 * 1000) {
                Log.i(TAG, "update less than 10s , return");
                continue;
            }
            // The timestamp is stored before the fetch starts, so even a fetch that fails holds
            // off further updates of this id for five seconds.
            mRefreshMills2.put(appId, System.currentTimeMillis());
            Bundle bundle = appWidgetManager.getAppWidgetOptions(appId);
            // Stores an edit URI in the widget's options that points at the settings activity with
            // wid=m2.
            bundle.putString("miuiEditUri", "xcz://com.valdafen.widget/WidgetMiuiSettingsActivity?wid=m2");
            appWidgetManager.updateAppWidgetOptions(appId, bundle);
            initLayout(context, appWidgetManager, appId);
        }
    }

    private void initLayout(Context context, AppWidgetManager appWidgetManager, int appId) {
        // This is the same preference key the settings screen writes; 1 picks the text layout and
        // any other value the image layout.
        final int defCheck = SharedPreferenceUtils.getIntValue(context, "key_widget_type_miui");
        Log.i(TAG, "initLayout:"+defCheck);
        final RemoteViews rv = defCheck == 1? new RemoteViews(context.getPackageName(), R.layout.app_widget_miui2)
        : new RemoteViews(context.getPackageName(), R.layout.app_widget_miui2_bmp);
        getRandomQuote(appWidgetManager, context, appId, rv,defCheck);
    }

    /**
     * 获取随机名句数据
     */
    private void getRandomQuote(AppWidgetManager appWidgetManager, Context context, int appId, RemoteViews rv,int type) {
        // The widget API's host is a setting (system property "xcz.widget"); its default is the given host.
        WidgetUtils.getRandomQW(context, System.getProperty("xcz.widget", "https://api.widget.example") + "/xiaomi/widget/getRandomQuote", new WidgetUtils.WorksCallBack() {
            @Override
            public void callSource(final WidgetModel source) {
                Log.i(TAG, "callSource=");
                // Posting to the main looper moves the view work onto the main thread, where
                // Glide's into() must be called.
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (type == 1) {
                            rv.setTextViewText(R.id.widget_content, source.quote);
                            rv.setTextViewText(R.id.widget_author, source.dynasty + " • " + source.authorName);
                            initContent(context, appWidgetManager, rv, source.workLocalId, appId);
                        } else {
                            Glide.with(context).asBitmap()
                                    .load(source.imageUrl)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                            Log.i(TAG, "initForBitmap bitmap:" + bitmap);
                                            // A null bitmap leaves the widget as it was.
                                            if (bitmap != null) {
                                                rv.setImageViewBitmap(R.id.widget_bmp, bitmap);
                                                initContent(context, appWidgetManager, rv, source.workLocalId, appId);
                                            }
                                        }

                                        @Override
                                        public void onLoadFailed(Drawable errorDrawable) {
                                            super.onLoadFailed(errorDrawable);
                                            // When the download fails, the bundled default image
                                            // is used, and a tap opens the default model's work
                                            // instead of the fetched one.
                                            WidgetModel model = WidgetUtils.buildQuoteDef();
                                            rv.setImageViewBitmap(R.id.widget_bmp, BitmapFactory.decodeResource(context.getResources(), model.bmp));
                                            initContent(context, appWidgetManager, rv, model.workLocalId, appId);
                                        }
                                    });
                        }
                    }
                });
            }
        });
    }

    private void initContent(Context context, AppWidgetManager appWidgetManager, RemoteViews remoteViews, int workId, int appId) {
        // The refresh icon is hidden when AppUtils reports MIUI widget support and shown
        // otherwise.
        if (AppUtils.isMiuiWidgetSupported(context)) {
            remoteViews.setViewVisibility(R.id.widget_refresh_iv, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.widget_refresh_iv, View.VISIBLE);
        }
        Intent refreshIntent = new Intent(REFRESH_ACTION);
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appId);
        refreshIntent.setComponent(new ComponentName(context, XCZAppWidgetMiui2.class));
        // Using the widget id as the request code keeps one PendingIntent per widget; with
        // FLAG_UPDATE_CURRENT, a shared code would let the last widget's id extra overwrite the
        // others'.
        remoteViews.setOnClickPendingIntent(R.id.widget_refresh_iv, PendingIntent.getBroadcast(context, appId, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent skip = new Intent(context, MainActivity.class);
        Intent skip2 = null;
        int type = SharedParametersService.getIntValue(context, "TRANS_LAYOUT");
        if (type == 2) {
            skip2 = new Intent(context, PoetryDetSecActivity.class);
        } else {
            skip2 = new Intent(context, PoetryDetailAct.class);
        }
        skip2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        skip2.putExtra("workId", workId);
        // getActivities starts MainActivity with the detail screen on top, so Back from the detail
        // returns to the main screen; a TRANS_LAYOUT value of 2 picks the second detail screen.
        Intent[] intents = {skip, skip2};
        remoteViews.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivities(context, appId, intents, PendingIntent.FLAG_UPDATE_CURRENT));
        appWidgetManager.updateAppWidget(appId, remoteViews);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        for (int appId : appWidgetIds) {
            if (appIds2.contains(appId)) {
                L.i("app===", "appIds4 delete=====" + appId);
                // Boxing the id makes this call remove(Object), which removes the value; a plain
                // int would be taken as a list index.
                appIds2.remove(Integer.valueOf(appId));
            }
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }
}
