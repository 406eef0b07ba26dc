/*
 * Provides a home-screen widget that shows a random quote from ReViewDao together with its work,
 * dynasty and author, plus a refresh button and a tappable body. onUpdate builds separate views
 * for each instance the system names, while onReceive handles the refresh broadcast by building
 * one set of views and pushing it to every instance of this provider. Tapping the body launches
 * MainActivity, with a detail activity for the shown work stacked on top when a quote was found;
 * the TRANS_LAYOUT setting picks which detail activity. The other callbacks only delegate to
 * AppWidgetProvider.
 */
package com.daltetec.xichuangzhu.lean.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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

public class XCZAppWidget extends AppWidgetProvider {
    /**
     * Set on the refresh button's broadcast and matched in onReceive; the broadcast also names
     * this class as its component, so it reaches only this provider.
     */
    private final String REFRESH_ACTION = "com.xczl.refresh";
    public XCZAppWidget() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass routes the standard widget broadcasts to onUpdate and the other
        // callbacks; the refresh action is not one of them, so it is handled below.
        super.onReceive(context, intent);
        if(REFRESH_ACTION.equals(intent.getAction())){
            RemoteViews rv = new RemoteViews(context.getPackageName(),R.layout.app_widget);
            ReViewDao reViewDao = new ReViewDao(context);
            Review review = reViewDao.getRandomQuote();
            // With no quote the text views keep what the layout defines, and a tap launches only
            // MainActivity.
            if(review!=null){
                rv.setTextViewText(R.id.widget_content,review.getQuote());
                // For work W, dynasty D and author A this reads 《W》  D · A.
                rv.setTextViewText(R.id.widget_author,"《"+review.getWork()+"》  "+review.getDynasty()+" · "+review.getAuthor());
            }
            Intent updateIntent = new Intent(REFRESH_ACTION);
            updateIntent.setComponent(new ComponentName(context,XCZAppWidget.class));
            // onUpdate uses the same request code, intent and FLAG_UPDATE_CURRENT, so both paths
            // hand out one shared refresh PendingIntent.
            PendingIntent refreshIntent = PendingIntent.getBroadcast(context,12,updateIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.widget_refresh,refreshIntent);
            Intent intent1 = new Intent(context, MainActivity.class);
            Intent intent2 = null ;
            Intent[] intents;
            if(review!=null){
                // A stored value of 2 selects PoetryDetSecActivity and any other value
                // PoetryDetailAct; the choice is fixed when the views are built, so a changed
                // setting shows only on the next refresh or update.
                if( SharedParametersService.getIntValue(context,"TRANS_LAYOUT")==2){
                    intent2 = new Intent(context, PoetryDetSecActivity.class);
                }else {
                    intent2 = new Intent(context, PoetryDetailAct.class);
                }
                intent2.putExtra(Works.class.getSimpleName(), review.getWork_id() + "");
                // getActivities starts these in order, so MainActivity lies under the detail
                // screen and going back from it returns there.
                intents = new Intent[]{intent1,intent2};
            }else{
                intents = new Intent[]{intent1};
            }
            // Built with the fixed request code 12, this one PendingIntent serves all instances,
            // and each refresh replaces its extras with the new work id.
            PendingIntent pendingIntent = PendingIntent.getActivities(context,12,intents,PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.widget_root,pendingIntent);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
            ComponentName componentName = new ComponentName(context, XCZAppWidget.class);
            int[] appIds = appWidgetManager.getAppWidgetIds(componentName);
            // The same views go to every instance, so after a refresh they all show the same
            // quote; with no instances placed the id array is empty.
            appWidgetManager.updateAppWidget(appIds,rv);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Each instance gets its own random quote, and its open intent uses the widget id as
        // request code, so each instance opens the work it shows.
        for(int id:appWidgetIds) {
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.app_widget);

            ReViewDao reViewDao = new ReViewDao(context);
            Review review = reViewDao.getRandomQuote();
            if(review!=null){
                rv.setTextViewText(R.id.widget_content,review.getQuote());
                rv.setTextViewText(R.id.widget_author,"《"+review.getWork()+"》  "+review.getDynasty()+" · "+review.getAuthor());
            }
            Intent updateIntent = new Intent(REFRESH_ACTION);
            updateIntent.setComponent(new ComponentName(context,XCZAppWidget.class));
            PendingIntent refreshIntent = PendingIntent.getBroadcast(context,12,updateIntent,PendingIntent.FLAG_UPDATE_CURRENT);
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
                intent2.putExtra("workId", review.getWork_id());
                intents = new Intent[]{intent1,intent2};
            }else{
                intents = new Intent[]{intent1};
            }
            PendingIntent pendingIntent = PendingIntent.getActivities(context,id,intents,PendingIntent.FLAG_UPDATE_CURRENT);
            rv.setOnClickPendingIntent(R.id.widget_root,pendingIntent);
            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(id, rv);
        }
    }

    /**
     * These callbacks add nothing to AppWidgetProvider's defaults; the class keeps no state
     * besides its action string.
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
