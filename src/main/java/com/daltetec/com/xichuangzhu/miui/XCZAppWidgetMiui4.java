/*
 * Runs a home-screen widget that shows a random poem from a web API, in a text layout or an image
 * layout chosen by a stored preference. Refreshes reach it through onReceive (MIUI's update
 * broadcast, a refresh of one widget, or a refresh of every remembered widget) or through the
 * platform's onUpdate. Each refresh ends in initLayout, which picks the RemoteViews layout.
 * getRandomWork then fetches the poem, and initContent wires the click actions and pushes the
 * views. Two static collections, shared by every instance in the process, record which widget ids
 * have been seen and when each was last refreshed.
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
import com.daltetec.com.xichuangzhu.poetry.PoetryAuthorAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryAuthorAct2;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XCZAppWidgetMiui4 extends AppWidgetProvider {
    private static final String TAG= "XCZAppWidget4";
    public static final String REFRESH_ACTION = "com.valdafen.miui.refresh";
    public static final String REFRESH_ACTION_ALL = "com.valdafen.miui.refresh.all4";
    /**
     * Maps a widget id to the System.currentTimeMillis() of its last accepted refresh. onUpdate
     * reads it to drop refreshes that come too close together. It lives only in memory, so it
     * starts empty in a new process.
     */
    public static final Map<Integer, Long> mRefreshMills = new HashMap<>();
    /**
     * Widget ids seen by onUpdate and not yet deleted. REFRESH_ACTION_ALL refreshes exactly these,
     * so it does nothing until onUpdate has run at least once in this process.
     */
    private static final List<Integer> appIds4 = new ArrayList<>();
    @Override
    public void onReceive(Context context, Intent intent) {
        AppWidgetManager appWidgetManager;
        Log.i(TAG,"onReceive action:"+intent.getAction()+",current:"+System.currentTimeMillis()+", last:"+mRefreshMills);
        // MIUI sends its own update action; its id array is forwarded to onUpdate as is, and a
        // broadcast without the extra is ignored.
        if ("miui.appwidget.action.APPWIDGET_UPDATE".equals(intent.getAction())) {
            appWidgetManager = AppWidgetManager.getInstance(context);  
            int appWidgetIds[] = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            if (appWidgetIds != null)
                onUpdate(context,appWidgetManager,appWidgetIds);
        } else if (REFRESH_ACTION.equals(intent.getAction())) {
            // If the broadcast has no id extra, -1 is passed on to initLayout and later to
            // updateAppWidget.
            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,-1);
            appWidgetManager = AppWidgetManager.getInstance(context);
            // Goes straight to initLayout and skips onUpdate, so a tap on the refresh icon is not
            // held back by the five-second window.
            initLayout(appWidgetManager,context,widgetId);
        } else if (REFRESH_ACTION_ALL.equals(intent.getAction())) {
            if(appIds4.size()==0) return;
            appWidgetManager = AppWidgetManager.getInstance(context);
            // Goes through onUpdate, so ids refreshed within the last five seconds are skipped
            // here.
            int[] appWidgetIds = WidgetUtils.toIntArr(appIds4);
            onUpdate(context,appWidgetManager,appWidgetIds);
        }else{
            // The base class dispatches the standard widget broadcasts to onUpdate, onDeleted and
            // the other callbacks below.
            super.onReceive(context, intent);
        }
    }
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int i=0;i<appWidgetIds.length;i++) {
            int widgetId = appWidgetIds[i];
            Log.i(TAG,"onUpdate widgetId="+widgetId);
            // The id is recorded before the time check, so even a skipped id becomes part of
            // refresh-all.
            if(!appIds4.contains(widgetId)){
                Log.i(TAG,"add appId"+widgetId);
                appIds4.add(widgetId);
            }
            long lastMills = 0;
            if(mRefreshMills!=null&&mRefreshMills.get(widgetId)!=null)
                lastMills = mRefreshMills.get(widgetId);
            Log.i(TAG,"onUpdate lastMills="+lastMills);
            // The window is 5000 ms. For example, with a last refresh at 9000 and now at 12000,
            // the gap is 3000, which is under 5000, so this id is skipped. At 15000 the gap would
            // be 6000 and the id would refresh.
            if(System.currentTimeMillis() - lastMills < 1000*5){
                Log.i(TAG,"update less than 10s , return");
                continue;
            }
            // The stamp is set before the fetch starts, so a fetch that never calls back still
            // blocks this id for five seconds.
            mRefreshMills.put(widgetId,System.currentTimeMillis());

            // The widget's options bundle is read, given a miuiEditUri entry and written back, so
            // every refresh stores the settings link.
            Bundle widgetExtra = appWidgetManager.getAppWidgetOptions(widgetId);
            widgetExtra.putString("miuiEditUri", "xcz://com.valdafen.widget/WidgetMiuiSettingsActivity?wid=m4");
            appWidgetManager.updateAppWidgetOptions(widgetId,widgetExtra);

            initLayout(appWidgetManager,context,widgetId);
        }
    }

    private void initLayout(AppWidgetManager appWidgetManager,Context context, int widgetId) {
        // The value 1 selects the text layout; any other stored value selects the image layout.
        int type = SharedPreferenceUtils.getIntValue(context,"key_widget_type_miui");
        Log.i(TAG,"initLayout:"+type);
        RemoteViews remoteViews;
        if(type==1){
            remoteViews = new RemoteViews(context.getPackageName(),R.layout.app_widget_miui4);
        }else {
            remoteViews = new RemoteViews(context.getPackageName(),R.layout.app_widget_miui4_bmp);
        }
        getRandomWork(appWidgetManager,context,widgetId,remoteViews,type);

    }

    private void getRandomWork(AppWidgetManager appWidgetManager, Context context, int widgetId, RemoteViews remoteViews, int type) {
        Log.i(TAG,"getRandomWork");
        // The widget API's host is a setting (system property "xcz.widget"); its default is the given host.
        String url = System.getProperty("xcz.widget", "https://api.widget-host.example") + "/xiaomi/widget/getRandomWork";
        WidgetUtils.getRandomQW(context, url, new WidgetUtils.WorksCallBack() {
            @Override
            public void callSource(final WidgetModel widgetModel) {   //获取到诗词信息
                Log.i(TAG,"callSource=");
                // The callback's work is posted to the main looper whatever thread it arrives on,
                // because Glide's into() must be called on the main thread.
                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(type==1) {
                            remoteViews.setTextViewText(R.id.widget_title, widgetModel.title);
                            String author = widgetModel.dynasty + " · " + widgetModel.authorName;
                            remoteViews.setTextViewText(R.id.widget_author, author);
                            remoteViews.setTextViewText(R.id.widget_content, widgetModel.content);
                            // worksCount is turned into a String so the count is shown as text
                            // rather than treated as a resource id.
                            remoteViews.setTextViewText(R.id.work_count, widgetModel.worksCount + "");
                            initContent(context,appWidgetManager,widgetModel,remoteViews,widgetId);
                        }else {
                            // Only the image URL is loaded. The title, author and text are not set
                            // in this layout; the fetched model is used only for the count and the
                            // click targets.
                            Glide.with(context).asBitmap().load(widgetModel.imageUrl).into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    Log.i(TAG,"initForBitmap bitmap:"+bitmap);
                                    // A null bitmap leaves the widget untouched, and
                                    // updateAppWidget is never reached for this refresh.
                                    if(bitmap!=null) {
                                        remoteViews.setImageViewBitmap(R.id.widget_bmp, bitmap);
                                        remoteViews.setTextViewText(R.id.work_count, widgetModel.worksCount + "");
                                        initContent(context, appWidgetManager, widgetModel, remoteViews, widgetId);
                                    }
                                }
                                @Override
                                public void onLoadFailed(Drawable placeholder) {
                                    super.onLoadFailed(placeholder);
                                    // This local variable shadows the fetched model. From here on
                                    // the image, the count and every click target come from the
                                    // built-in default work.
                                    WidgetModel widgetModel = WidgetUtils.buildWorkDef();
                                    remoteViews.setImageViewBitmap(R.id.widget_bmp, BitmapFactory.decodeResource(context.getResources(), widgetModel.bmp));
                                    remoteViews.setTextViewText(R.id.work_count, widgetModel.worksCount + "");
                                    initContent(context,appWidgetManager, widgetModel, remoteViews, widgetId);
                                }
                            });
                        }
                    }
                });
            }


        });
    }


    private void initContent(Context context, AppWidgetManager appWidgetManager,WidgetModel widgetModel, RemoteViews remoteViews, int widgetId) {
        // The refresh icon is hidden when AppUtils reports MIUI widget support and shown
        // otherwise. Either way its click is still wired to REFRESH_ACTION.
        if(AppUtils.isMiuiWidgetSupported(context))
            remoteViews.setViewVisibility(R.id.widget_refresh_iv,View.GONE);
        else
            remoteViews.setViewVisibility(R.id.widget_refresh_iv,View.VISIBLE);
        Intent intentRefresh = new Intent(REFRESH_ACTION);
        intentRefresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intentRefresh.setComponent(new ComponentName(context, XCZAppWidgetMiui4.class));
        // The widget id is used as the request code, so each widget keeps its own refresh
        // PendingIntent. FLAG_UPDATE_CURRENT swaps in the newest extras.
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, widgetId, intentRefresh, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_refresh_iv, refreshPendingIntent);

        Intent intent = new Intent(context, MainActivity.class);
        Intent intentWork;
        if(SharedParametersService.getIntValue(context, "TRANS_LAYOUT")==2)
            intentWork = new Intent(context, PoetryDetSecActivity.class);
        else
            intentWork = new Intent(context, PoetryDetailAct.class);
        intentWork.putExtra("workId", widgetModel.workLocalId);
        intentWork.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // getActivities opens MainActivity with the detail screen on top, so pressing back from
        // the poem lands on the main screen. CLEAR_TOP applies to the detail intent only.
        PendingIntent pendingIntentWork = PendingIntent.getActivities(context, widgetId, new Intent[]{intent, intentWork}, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_work, pendingIntentWork);

        Intent intentAuthor = new Intent(context, PoetryAuthorAct.class);
        intentAuthor.putExtra("authorId", widgetModel.authorId);
        intentAuthor.putExtra("position", 0);
        intentAuthor.putExtra("from","widget");
        intentAuthor.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntentAuthor = PendingIntent.getActivities(context, widgetId, new Intent[]{intent, intentAuthor}, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_menu1, pendingIntentAuthor);

        Intent intentAuthor2 = new Intent(context, PoetryAuthorAct2.class);
        intentAuthor2.putExtra("authorId", widgetModel.authorId);
        intentAuthor2.putExtra("position", 1);
        intentAuthor2.putExtra("from","widget");
        intentAuthor2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntentAuthor2 = PendingIntent.getActivities(context, widgetId, new Intent[]{intent, intentAuthor2}, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_menu2, pendingIntentAuthor2);
        // This one call pushes all the text, bitmap, visibility and click changes. Any path that
        // stops before it shows nothing new.
        appWidgetManager.updateAppWidget(widgetId, remoteViews);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Log.i("app===","onDeleted====="+appWidgetIds);
        for(int appId:appWidgetIds){
            // The id is boxed to Integer so that remove(Object) removes that value. Passing the
            // int would remove by list index instead.
            Integer widgetId = appId;
            if(appIds4.contains(widgetId)){
                L.i("app===","appIds4 delete====="+widgetId);
                appIds4.remove(widgetId);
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


    /**
     * Only logs. Changing the options neither refreshes the content nor sets miuiEditUri again.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        Log.i("app===","onAppWidgetOptionsChanged=====");
    }


    /**
     * Only logs. appIds4 and mRefreshMills are not changed here, so the new ids join them on their
     * next onUpdate.
     */
    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int newWidgetIds[]) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
        Log.i("app===","onRestored=====");
    }

}
