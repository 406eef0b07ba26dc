/*
 * Shows one quote with its dynasty and author in a home-screen widget, drawn from the local quote
 * store according to the user's subscription mode. Both the system update in onUpdate and the
 * widget's own refresh tap call initLayout, which picks a layout, fills the text, applies size and
 * colour preferences and attaches the click intents. getReview supplies the quote. A collect tap
 * sends back the views already built, so onReceive only swaps the icon and then asks the cloud to
 * like the quote, and doCollect reverts the icon if that fails. Preferences are read again on
 * every rebuild, and nothing is kept between calls.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.dao.ReViewDao;
import com.daltetec.com.xichuangzhu.me.WidgetSettingActivity;
import com.daltetec.com.xichuangzhu.model.ChannelModel;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionQuotes;
import com.daltetec.com.xichuangzhu.utils.CacheUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implementation of App Widget functionality.
 */
public class XCZAppWidget extends AppWidgetProvider {

    /**
     * Matched in onReceive to rebuild a single widget; it is also set as the action of the
     * settings activity intent.
     */
    public static final String REFRESH_ACTION = "com.valdafen.refresh";
    /**
     * Differs from REFRESH_ACTION, so the two broadcast PendingIntents made with the same request
     * code stay separate.
     */
    private final String COLLECT_ACTION = "com.valdafen.collect";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class turns the standard widget broadcasts into onUpdate and the other
        // callbacks; only the custom actions reach the branches below.
        super.onReceive(context, intent);
        L.i("appw---onReceive--" + intent.getAction());
        if (REFRESH_ACTION.equals(intent.getAction())) {
            int appId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            L.i("appw---appId--" + appId);
            RemoteViews views = initLayout(context, appId);
            AppWidgetManager.getInstance(context).updateAppWidget(appId, views);
        } else if (COLLECT_ACTION.equals(intent.getAction())) {
            // A collect broadcast is acted on only when it carries a "sender" PendingIntent whose
            // creator package is this app, as initLayout attaches; anything else is dropped.
            PendingIntent sender = intent.getParcelableExtra("sender");
            if (sender == null || !context.getPackageName().equals(sender.getCreatorPackage())) {
                return;
            }
            int appId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            L.i("appw---appId--" + appId);
            // These are the views parceled by initLayout, so the widget keeps its current quote
            // and only the collect icon changes.
            RemoteViews views = intent.getParcelableExtra("remoteViews");
            // WIDGETCOLOR holds a colour int, and 0 means untinted; a non-zero value tints the
            // collected icon to match the rest.
            int wType = SharedParametersService.getIntValue(context, "WIDGETCOLOR");
            if (wType != 0) {
                views.setImageViewBitmap(R.id.wid_collect, Utils.tintBitmapFromRes(context, R.drawable.widget_collected, wType));
            } else {
                views.setImageViewResource(R.id.wid_collect, R.drawable.widget_collected);
            }
            AppWidgetManager.getInstance(context).updateAppWidget(appId, views);
            // The id defaults to 0 if the extra is absent. The like request runs after the icon
            // has already switched; if it fails, the icon is switched back.
            doCollect(context.getApplicationContext(), appId, views, intent.getIntExtra("reviewId", 0));
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // getReview runs once for each id, so several placed widgets can each get their own quote.
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            L.i("appw--onUpdate=" + appWidgetId);
            RemoteViews views = initLayout(context, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Builds the complete views for one widget id and queries a fresh quote each time; the result
     * is self-contained, so callers just push it with updateAppWidget.
     */
    private RemoteViews initLayout(Context context, int appWidgetId) {
        RemoteViews views;
        // 0 picks the opaque layout, 1 app_widget_tran, and any other value app_widget_tran_white.
        int wType = SharedParametersService.getIntValue(context, "WIDGETBG");
        if (wType == 0) {
            views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        } else if (wType == 1){
            views = new RemoteViews(context.getPackageName(), R.layout.app_widget_tran);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.app_widget_tran_white);
        }

        // Only the value 1 shows the settings and collect buttons; any other value hides both.
        if (SharedParametersService.getIntValue(context, "WIDGET_SET_MODEL") == 1) {
            views.setViewVisibility(R.id.wid_setting, View.VISIBLE);
            views.setViewVisibility(R.id.wid_collect, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.wid_setting, View.GONE);
            views.setViewVisibility(R.id.wid_collect, View.GONE);
        }

        // With no quote available, no text and no collect handler are set.
        Review review = getReview(context);
        if (review != null) {
            views.setTextViewText(R.id.widget_content, review.getQuote());
            views.setTextViewText(R.id.widget_author, review.getDynasty() + " · " + review.getAuthor());
        }

        // The author line is 3 sp below the quote size. For a size of 22, the quote gets 22 sp and
        // the author 19 sp, and because 22 is over 20 the padding value drops from 5 to 3 and the
        // author line gets that indent.
        int len = Utils.getWidgetSize(context, 0);
        views.setTextViewTextSize(R.id.widget_content, TypedValue.COMPLEX_UNIT_SP, len);
        views.setTextViewTextSize(R.id.widget_author, TypedValue.COMPLEX_UNIT_SP, (len - 3));

        int padding = Utils.dip2px(context, 5);
        if (len > 20) {
            padding = Utils.dip2px(context, 3);
            views.setViewPadding(R.id.widget_author, padding, 0, 0, 0);
        } else {
            views.setViewPadding(R.id.widget_author, 0, 0, 0, 0);
        }
        views.setViewPadding(R.id.widget_logo, 0, padding, padding, padding);

        int wType1 = SharedParametersService.getIntValue(context, "WIDGETCOLOR");
        if (wType1 != 0) {
            // The stored value is used directly as the text colour, and the three icons are
            // redrawn tinted with it.
            views.setTextColor(R.id.widget_content, wType1);
            views.setTextColor(R.id.widget_author, wType1);
            views.setImageViewBitmap(R.id.widget_refresh_iv, Utils.tintBitmapFromRes(context, R.drawable.refresh_icon, wType1));
            views.setImageViewBitmap(R.id.wid_setting, Utils.tintBitmapFromRes(context, R.drawable.widget_setting, wType1));
            views.setImageViewBitmap(R.id.wid_collect, Utils.tintBitmapFromRes(context, R.drawable.widget_collect, wType1));
        }

        // Request code appWidgetId gives each widget its own refresh PendingIntent, and
        // FLAG_UPDATE_CURRENT rewrites its extras, so the id inside matches that widget; the
        // explicit component delivers it to this provider alone.
        Intent intent = new Intent(REFRESH_ACTION);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setComponent(new ComponentName(context, XCZAppWidget.class));
        views.setOnClickPendingIntent(R.id.widget_refresh_iv, PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent[] intents;
        // MainActivity is placed under the target in each activity stack built here, so backing
        // out of the opened screen lands on the main screen.
        Intent intent1 = new Intent(context, MainActivity.class);
        // Without a quote, a tap opens the main screen only.
        if (review != null) {
            Intent intent2;
            // TRANS_LAYOUT 2 opens the quote's work in PoetryDetSecActivity, and any other value
            // opens it in PoetryDetailAct.
            if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == 2) {
                 intent2 = new Intent(context, PoetryDetSecActivity.class);
            } else {
                intent2 = new Intent(context, PoetryDetailAct.class);
            }
            intent2.putExtra("workId", review.getWork_id());
            intents = new Intent[] {intent1, intent2};
        } else {
            intents = new Intent[] {intent1};
        }
        PendingIntent pi = PendingIntent.getActivities(context, appWidgetId, intents, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_root, pi);

        // The font, vision and settings buttons share one PendingIntent that opens
        // WidgetSettingActivity, with the widget id under "id", above MainActivity.
        Intent intent3 = new Intent(context, WidgetSettingActivity.class);
        intent3.setAction(REFRESH_ACTION);
        intent3.putExtra("id", appWidgetId);
        PendingIntent pi3 = PendingIntent.getActivities(context, appWidgetId, new Intent[] {intent1, intent3}, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.wid_font, pi3);
        views.setOnClickPendingIntent(R.id.wid_vision, pi3);
        views.setOnClickPendingIntent(R.id.wid_setting, pi3);

        if (review == null) {
            return views;
        }
        Intent intentCollect = new Intent(COLLECT_ACTION);
        intentCollect.putExtra("sender", PendingIntent.getBroadcast(context, 0, new Intent(context, XCZAppWidget.class), 0));
        intentCollect.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The current views travel in the intent so onReceive can redraw without rebuilding or
        // querying another quote; reviewId later becomes quoteLocalId.
        intentCollect.putExtra("remoteViews", views);
        intentCollect.putExtra("reviewId", review.getId());
        intentCollect.setComponent(new ComponentName(context, XCZAppWidget.class));
        views.setOnClickPendingIntent(R.id.wid_collect, PendingIntent.getBroadcast(context, appWidgetId, intentCollect, PendingIntent.FLAG_UPDATE_CURRENT));
        return views;
    }

    /**
     * Calls the "likeQuote" cloud function; on failure the collect icon of the widget is restored.
     */
    private void doCollect(final Context context, final int appId, final RemoteViews views, int reviewId) {
        Map<String, Object> params = new HashMap<>();
        params.put("quoteLocalId", reviewId);
        AVCloudApiUtils.callFunctionInBackground("likeQuote", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                // On success nothing is redrawn, so the collected icon stays. On any error, the
                // plain icon is restored, tinted as in initLayout when WIDGETCOLOR is set.
                if (e != null) {
                    int wType = SharedParametersService.getIntValue(context, "WIDGETCOLOR");
                    if (wType != 0) {
                        views.setImageViewBitmap(R.id.wid_collect, Utils.tintBitmapFromRes(context, R.drawable.widget_collect, wType));
                    } else {
                        views.setImageViewResource(R.id.wid_collect, R.drawable.widget_collect);
                    }
                    AppWidgetManager.getInstance(context).updateAppWidget(appId, views);
                }
            }
        });
    }

    /**
     * Key_All_Selected 0 takes a random quote, 1 the first match from subscribed authors, and any
     * other value the first quote of subscribed themes. When a cached subscription list is missing
     * or empty, null is returned. A list with nothing subscribed, or a query with no result, falls
     * back to a random quote.
     */
    private Review getReview(Context context) {
        ReViewDao reViewDao = new ReViewDao(context);
        int all_selected = SharedPreferenceUtils.getIntValue(context, "Key_All_Selected");
        Review review = null;
        if (all_selected == 0) {
            review = reViewDao.getRandomQuote();
        } else if (all_selected == 1) {
            List<ChannelModel> authourList = (List<ChannelModel>) CacheUtils.readObject(context, "QUOTE_AUTHOR_SUBSC");
            if (authourList != null && authourList.size() > 0) {
                List<String> collectionList = new ArrayList<>();
                List<String> authorIds = new ArrayList<>();
                for (ChannelModel model:authourList) {
                    if (model.isSubscribed()) {
                        collectionList.add(model.getName());
                        authorIds.add(model.getId());
                    }
                }
                // collectionList only counts subscribed authors; authorIds drives the query.
                if (collectionList.size() == 0) return reViewDao.getRandomQuote();
                // The query template is a Review with a fixed author id and an error flag of "1",
                // combined with the subscribed author ids; only the first result is used.
                Review review1 = new Review();
                review1.setAuthor_id(10025);
                review1.setWygtfs_error("1");
                List<Review> reviews = reViewDao.getByReview(review1, 1, authorIds);
                if (reviews.size() > 0) {
                    review = reviews.get(0);
                } else {
                    review = reViewDao.getRandomQuote();
                }
            }
        } else {
            List<ChannelModel> themeList = (List<ChannelModel>) CacheUtils.readObject(context, "QUOTE_THEME_SUBSC");
            if (themeList != null && themeList.size() > 0) {
                List<String> queryList = new ArrayList<>();
                for (ChannelModel model:themeList) {
                    if (model.isSubscribed()) {
                        queryList.add(model.getId());
                    }
                }
                if (queryList.size() == 0) return reViewDao.getRandomQuote();
                List<CollectionQuotes> quotesList = reViewDao.getListQutsByMulity(1, queryList, null);
                if (quotesList.size() > 0) {
                    // Only the first matched entry's quote id is used to load the full quote.
                    Review review1 = reViewDao.getQuote(quotesList.get(0).getQuote_id());
                    review = review1;
                } else {
                    review = reViewDao.getRandomQuote();
                }
            }
        }
        return review;
    }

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
