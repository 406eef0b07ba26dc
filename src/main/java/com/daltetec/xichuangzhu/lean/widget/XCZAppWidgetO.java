/*
 * Provides a second quote widget on the layout app_widgetone that shows only the quote text, with
 * a refresh button and a tappable body. It follows the same flow as the other provider: onUpdate
 * builds views for each instance, and onReceive answers its own refresh action by building one set
 * of views for all instances. Tapping the body opens MainActivity with a detail activity for the
 * quote's work on top, chosen by the TRANS_LAYOUT setting. Request code 11 serves the refresh
 * button everywhere and the tap target built on refresh, and the remaining callbacks only delegate
 * to AppWidgetProvider.
 */
package com.daltetec.xichuangzhu.lean.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.daltetec.xichuangzhu.lean.MainActivity;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.SharedParametersService;
import com.daltetec.xichuangzhu.lean.dao.ReViewDao;
import com.daltetec.xichuangzhu.lean.model.Review;
import com.daltetec.xichuangzhu.lean.poetry.PoetryDetSecActivity;
import com.daltetec.xichuangzhu.lean.poetry.PoetryDetailAct;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;

public class XCZAppWidgetO extends AppWidgetProvider {
    /**
     * Differs from the other provider's action and is matched by equality in onReceive, so refresh
     * taps on one widget kind never rebuild the other.
     */
    private final String REFRESH_ACTION ="com.xczl.refresho";
    public XCZAppWidgetO() {
        super();
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Standard widget broadcasts go through super.onReceive to the callbacks; only this
        // refresh action is handled here.
        if(REFRESH_ACTION.equals(intent.getAction())){
            RemoteViews rv = new RemoteViews(context.getPackageName(),R.layout.app_widgetone);
            ReViewDao reViewDao = new ReViewDao(context);
            Review review = reViewDao.getRandomQuote();
            if(review!=null){
                // Only the quote is set, since this layout gets no work or author line; with no
                // quote the layout's own text stays.
                rv.setTextViewText(R.id.widget_content,review.getQuote());
            }
            Intent updateIntent = new Intent(REFRESH_ACTION);
            updateIntent.setComponent(new ComponentName(context,XCZAppWidgetO.class));
            // onUpdate uses the same request code and intent, so with FLAG_UPDATE_CURRENT both
            // paths share one refresh PendingIntent.
            PendingIntent refreshIntent = PendingIntent.getBroadcast(context,11,updateIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.widget_refresh,refreshIntent);

            Intent intent1 = new Intent(context, MainActivity.class);
            Intent intent2 = null ;
            Intent[] intents;
            if(review!=null){
                // A stored value of 2 selects PoetryDetSecActivity, and anything else selects
                // PoetryDetailAct.
                if( SharedParametersService.getIntValue(context,"TRANS_LAYOUT")==2){
                    intent2 = new Intent(context, PoetryDetSecActivity.class);
                }else {
                    intent2 = new Intent(context, PoetryDetailAct.class);
                }
                // The work id is passed as a string under the Works class's simple name.
                intent2.putExtra(Works.class.getSimpleName(), review.getWork_id()+"");
                intents = new Intent[]{intent1,intent2};
            }else{
                intents = new Intent[]{intent1};
            }
            // No data URI is set on this path, so the tap target built here is one PendingIntent
            // for request code 11, shared by all instances and given the new work id on each
            // refresh.
            PendingIntent pendingIntent = PendingIntent.getActivities(context,11,intents,PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.widget_root,pendingIntent);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
            ComponentName componentName = new ComponentName(context, XCZAppWidgetO.class);
            int[] appIds = appWidgetManager.getAppWidgetIds(componentName);
            // Every instance receives the same views, so after a refresh they all show one quote.
            appWidgetManager.updateAppWidget(appIds,rv);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for(int id:appWidgetIds) {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.app_widgetone);

            ReViewDao reViewDao = new ReViewDao(context);
            // Each instance queries its own random quote, so instances can differ after a system
            // update.
            Review review = reViewDao.getRandomQuote();
            if(review!=null){
                rv.setTextViewText(R.id.widget_content,review.getQuote());
            }
            Intent updateIntent = new Intent(REFRESH_ACTION);
            updateIntent.setComponent(new ComponentName(context,XCZAppWidgetO.class));
            PendingIntent refreshIntent = PendingIntent.getBroadcast(context,11,updateIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.widget_refresh,refreshIntent);

            Intent intent1 = new Intent(context, MainActivity.class);
            Intent intent2 = null ;
            Intent[] intents;
            if(review!=null){
                if( SharedParametersService.getIntValue(context,"TRANS_LAYOUT")==2){
                    intent2 = new Intent(context, PoetryDetSecActivity.class);
                }else {
                    intent2 = new Intent(context, PoetryDetailAct.class);
                }
                // Here the id goes under the key workId, also as a string.
                intent2.putExtra("workId", review.getWork_id()+"");
                intents = new Intent[]{intent1,intent2};
            }else{
                intents = new Intent[]{intent1};
            }
            // This uses request code 12, while the refresh path uses 11.
            // The per-instance data on the last intent keeps each instance's PendingIntent separate
            // from the other instances' and from the other provider's.
            intents[intents.length-1].setData(Uri.fromParts("xczo", String.valueOf(id), null));
            // For instances 5 and 7 the last intents carry xczo:5 and xczo:7, so they are distinct
            // PendingIntents under code 12, and FLAG_UPDATE_CURRENT only rewrites the matching
            // one; the activities are named explicitly, so the data does not change which one
            // starts.
            PendingIntent pendingIntent = PendingIntent.getActivities(context,12,intents,PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.widget_root,pendingIntent);
            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(id, rv);
        }
    }

    /**
     * These callbacks only call through to the superclass; the class has no state beyond its
     * action string.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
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
