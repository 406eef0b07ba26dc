/*
 * Shows a random poem from the local works store in a home-screen widget and refreshes it on
 * demand. onUpdate fills each instance separately, while a tap on the refresh button sends a
 * broadcast that onReceive turns into one new random work pushed to all instances at once. Both
 * paths build the same RemoteViews: title, "dynasty · author", content in an indented or centered
 * text view, a refresh button, and a root click that opens the main screen with the work's detail
 * screen above it. The detail screen is chosen per click from the TRANS_LAYOUT setting.
 */
package com.daltetec.xichuangzhu.lean.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.LeadingMarginSpan;
import android.widget.RemoteViews;

import com.daltetec.xichuangzhu.lean.MainActivity;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.SharedParametersService;
import com.daltetec.xichuangzhu.lean.dao.WorksDao;
import com.daltetec.xichuangzhu.lean.poetry.PoetryDetSecActivity;
import com.daltetec.xichuangzhu.lean.poetry.PoetryDetailAct;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;

public class XCZAppWidgetT extends AppWidgetProvider {
    /**
     * The same string both tags the refresh broadcast built below and is matched in onReceive to
     * recognise it, so the two uses must stay equal.
     */
    private final String REFRESH_ACTION = "com.xczl.refresht";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class still dispatches the standard widget broadcasts, for example to onUpdate,
        // and then this method handles only the custom refresh action.
        super.onReceive(context, intent);
        if (REFRESH_ACTION.equals(intent.getAction())) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.app_widgett);

            WorksDao worksDao = new WorksDao(context);
            // If no work is returned, the text views keep the layout's own text and the click
            // below opens only the main screen.
            Works randomWork = worksDao.getRandomWork();
            if (randomWork != null) {
                remoteViews.setTextViewText(R.id.widget_title, randomWork.getTitle());
                remoteViews.setTextViewText(R.id.widget_author, randomWork.getDynasty() + " · " + randomWork.getAuthor());
                // Indented and centered works use two separate text views; the unused one is
                // blanked so text from the previous work never shows beside the new one. A layout
                // value other than these two is shown as a centered work.
                if ("indent".equals(randomWork.getLayout())) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder(randomWork.getContent());
                    // Standard(90, 0) indents the first line of each paragraph by 90 pixels and
                    // later lines by none. The span covers the whole text, from 0 to its length.
                    ssb.setSpan(new LeadingMarginSpan.Standard(90, 0), 0, ssb.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    remoteViews.setTextViewText(R.id.widget_contentauto, ssb);
                    remoteViews.setTextViewText(R.id.widget_content, "");
                } else {
                    remoteViews.setTextViewText(R.id.widget_content, randomWork.getContent());
                    remoteViews.setTextViewText(R.id.widget_contentauto, "");
                }
            }

            Intent itb = new Intent(REFRESH_ACTION);
            // Setting the component makes the broadcast explicit, so it is delivered to this
            // provider rather than sent as an implicit action.
            itb.setComponent(new ComponentName(context, XCZAppWidgetT.class));
            remoteViews.setOnClickPendingIntent(R.id.widget_refresh, PendingIntent.getBroadcast(
                    context, 13, itb, PendingIntent.FLAG_UPDATE_CURRENT));
            //Intent onclick
            Intent intenta = new Intent(context, MainActivity.class);
            Intent intentb = null;
            Intent[] intents;
            if (randomWork != null) {
                // A setting of 2 selects PoetryDetSecActivity. Any other stored value opens
                // PoetryDetailAct.
                if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == 2) {
                    intentb = new Intent(context, PoetryDetSecActivity.class);
                } else {
                    intentb = new Intent(context, PoetryDetailAct.class);
                }
                intentb.putExtra("workitem", randomWork);
                // Launching both activities builds a back stack, so pressing back from the detail
                // screen lands on the main screen.
                intents = new Intent[]{intenta, intentb};
            } else {
                intents = new Intent[]{intenta};
            }
            // Request code 13 is fixed here. With FLAG_UPDATE_CURRENT, a matching existing
            // PendingIntent has its extras replaced, so every instance opens the work chosen by
            // this refresh.
            PendingIntent contentIntent = PendingIntent.getActivities(context, 13, intents, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.widget_root, contentIntent);

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
            int[] appIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, XCZAppWidgetT.class));
            // One RemoteViews goes to every instance of this provider, so after a refresh all
            // widgets show the same work.
            appWidgetManager.updateAppWidget(appIds, remoteViews);
        }
    }

    /**
     * Fills every widget instance with a random work and wires up the refresh
     * button and the click that opens the work's detail screen.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.app_widgett);

            WorksDao worksDao = new WorksDao(context);
            Works randomWork = worksDao.getRandomWork();
            if (randomWork != null) {
                remoteViews.setTextViewText(R.id.widget_title, randomWork.getTitle());
                remoteViews.setTextViewText(R.id.widget_author, randomWork.getDynasty() + " · " + randomWork.getAuthor());
                // The text is set here before the layout check, so a centered work is written
                // twice. A layout other than "indent" or "center" keeps this plain text, and
                // widget_contentauto is not set.
                remoteViews.setTextViewText(R.id.widget_content, randomWork.getContent());
                if ("indent".equals(randomWork.getLayout())) {
                    SpannableStringBuilder ssb = new SpannableStringBuilder(randomWork.getContent());
                    ssb.setSpan(new LeadingMarginSpan.Standard(90, 0), 0, ssb.length(),
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    remoteViews.setTextViewText(R.id.widget_contentauto, ssb);
                    remoteViews.setTextViewText(R.id.widget_content, "");
                } else if ("center".equals(randomWork.getLayout())) {
                    remoteViews.setTextViewText(R.id.widget_content, randomWork.getContent());
                    remoteViews.setTextViewText(R.id.widget_contentauto, "");
                }
            }

            Intent intent = new Intent(REFRESH_ACTION);
            intent.setComponent(new ComponentName(context, XCZAppWidgetT.class));
            // Request code 13 matches the one in onReceive, so every instance's refresh button
            // shares one broadcast PendingIntent.
            remoteViews.setOnClickPendingIntent(R.id.widget_refresh, PendingIntent.getBroadcast(
                    context, 13, intent, PendingIntent.FLAG_UPDATE_CURRENT));

            Intent intenta = new Intent(context, MainActivity.class);
            Intent[] intents = null;
            if (randomWork != null) {
                Intent intb = null;
                if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == 2) {
                    intb = new Intent(context, PoetryDetSecActivity.class);
                } else {
                    intb = new Intent(context, PoetryDetailAct.class);
                }
                intb.putExtra("workitem", randomWork);
                intents = new Intent[]{intenta, intb};
            } else {
                intents = new Intent[]{intenta};
            }
            // The widget id is used as the request code, so each instance gets its own activity
            // PendingIntent and opens the work it shows. A shared code would let
            // FLAG_UPDATE_CURRENT overwrite earlier instances' work.
            PendingIntent contentIntent = PendingIntent.getActivities(context, appWidgetId, intents, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.widget_root, contentIntent);

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    /**
     * The class keeps no per-instance state, so removing an instance needs nothing beyond the base
     * behaviour.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    // Called when the first App Widget is created.
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    // Called when the last AppWidget is disabled.
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    // Called when the App Widget's size changes
    @Override
    public void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    // Called when the App Widget is being restored from backed up data.
    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        // Nothing here is stored under widget ids, so remapping old ids to new ones needs no extra
        // work.
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }
}
