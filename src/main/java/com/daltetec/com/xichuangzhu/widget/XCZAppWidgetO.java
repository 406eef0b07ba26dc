/*
 * Shows one quote, without an author line, in a home-screen widget chosen from the local quote
 * store by the user's subscription mode. onUpdate and the widget's refresh broadcast both call
 * initLayout, which picks a layout, sets text size and tint from preferences and attaches click
 * intents. getReview supplies the quote. A collect tap returns the built views to onReceive, which
 * switches the icon, pushes the update and calls doCollect to like the quote in the cloud,
 * restoring the icon if the call fails. Preferences are re-read on each rebuild, and no state is
 * held between broadcasts.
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
import com.daltetec.com.xichuangzhu.poetry.ExcerptCategoryActivity;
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

public class XCZAppWidgetO extends AppWidgetProvider {

    /**
     * Both action strings end in "o", so this provider's broadcasts never match XCZAppWidget's
     * branches.
     */
    private final String REFRESH_ACTION = "com.valdafen.refresho";
    private final String COLLECT_ACTION = "com.valdafen.collecto";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Standard widget broadcasts are routed by the base class to onUpdate and the other
        // callbacks; only the two custom actions are handled below.
        super.onReceive(context, intent);
        L.i("appw--o-onReceive--" + intent.getAction());
        if (REFRESH_ACTION.equals(intent.getAction())) {
            // A missing id gives -1, which is passed on unchanged.
            int appId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            L.i("appw--o-appId--" + appId);
            RemoteViews views = initLayout(context, appId);
            AppWidgetManager.getInstance(context).updateAppWidget(appId, views);
        } else if (COLLECT_ACTION.equals(intent.getAction())) {
            // Broadcasts without a "sender" PendingIntent created by this package are ignored
            // before any view is touched.
            PendingIntent sender = intent.getParcelableExtra("sender");
            if (sender == null || !context.getPackageName().equals(sender.getCreatorPackage())) {
                return;
            }
            int appId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            L.i("appw--o-appId--" + appId);
            // The views parceled by initLayout are reused, so the shown quote stays and only the
            // collect icon changes.
            RemoteViews views = intent.getParcelableExtra("remoteViews");
            // A non-zero WIDGETCOLOR is a colour int used to tint the collected icon; 0 leaves the
            // plain drawable.
            int wType = SharedParametersService.getIntValue(context, "WIDGETCOLOR");
            if (wType != 0) {
                views.setImageViewBitmap(R.id.wid_collect, Utils.tintBitmapFromRes(context, R.drawable.widget_collected, wType));
            } else {
                views.setImageViewResource(R.id.wid_collect, R.drawable.widget_collected);
            }
            AppWidgetManager.getInstance(context).updateAppWidget(appId, views);
            // The like request is fired after the icon update; on failure the icon is restored.
            doCollect(context.getApplicationContext(), appId, views, intent.getIntExtra("reviewId", 0));
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            L.i("appw--onUpdate=" + appWidgetId);
            // Each id is built separately, so each widget may end up with a different quote.
            RemoteViews views = initLayout(context, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Builds the views for one widget id from current preferences and a newly queried quote.
     */
    private RemoteViews initLayout(Context context, int appWidgetId) {
        RemoteViews views;
        // 0 selects app_widgetone, 1 the transparent layout, and any other value the transparent
        // white one.
        int wType = SharedParametersService.getIntValue(context, "WIDGETBG");
        if (wType == 0) {
            views = new RemoteViews(context.getPackageName(), R.layout.app_widgetone);
        } else if (wType == 1){
            views = new RemoteViews(context.getPackageName(), R.layout.app_widgetone_trans);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.app_widgetone_trans_white);
        }
        Review review = getReview(context);
        // Without a quote, no text and no collect handler are set.
        if (review != null) {
            views.setTextViewText(R.id.widget_content, review.getQuote());
        }
        // Only the quote line is sized here, and the size helper is passed -1.
        views.setTextViewTextSize(R.id.widget_content, TypedValue.COMPLEX_UNIT_SP, Utils.getWidgetSize(context, -1));
        int wType1 = SharedParametersService.getIntValue(context, "WIDGETCOLOR");
        // A set colour is applied to the text and to all five icons, including the vision and font
        // buttons.
        if (wType1 != 0) {
            views.setTextColor(R.id.widget_content, wType1);
            views.setImageViewBitmap(R.id.widget_refresh_iv, Utils.tintBitmapFromRes(context, R.drawable.refresh_icon, wType1));
            views.setImageViewBitmap(R.id.wid_setting, Utils.tintBitmapFromRes(context, R.drawable.widget_setting, wType1));
            views.setImageViewBitmap(R.id.wid_vision, Utils.tintBitmapFromRes(context, R.drawable.widget_vision, wType1));
            views.setImageViewBitmap(R.id.wid_font, Utils.tintBitmapFromRes(context, R.drawable.widget_font, wType1));
            views.setImageViewBitmap(R.id.wid_collect, Utils.tintBitmapFromRes(context, R.drawable.widget_collect, wType1));
        }
        // The refresh PendingIntent is keyed by appWidgetId and bound to the widget_refresh view;
        // FLAG_UPDATE_CURRENT keeps the id extra current for that widget.
        Intent intent = new Intent(REFRESH_ACTION);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setComponent(new ComponentName(context, XCZAppWidgetO.class));
        views.setOnClickPendingIntent(R.id.widget_refresh, PendingIntent.getBroadcast(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        // MainActivity is the bottom of each activity stack started from this widget, so going
        // back leads to the main screen.
        Intent intent1 = new Intent(context, MainActivity.class);
        Intent[] intents;
        if (review != null) {
            Intent intent2;
            // TRANS_LAYOUT 2 opens the work in PoetryDetSecActivity, and otherwise in
            // PoetryDetailAct.
            if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == 2) {
                intent2 = new Intent(context, PoetryDetSecActivity.class);
            } else {
                intent2 = new Intent(context, PoetryDetailAct.class);
            }
            intent2.putExtra("workId", review.getWork_id());
            intents = new Intent[]{intent1, intent2};
        } else {
            intents = new Intent[]{intent1};
        }
        // getActivities launches the array as one back stack, with the last intent on top.
        PendingIntent pi = PendingIntent.getActivities(context, appWidgetId, intents, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_root, pi);

        // Font and vision share a PendingIntent for WidgetSettingActivity that carries the widget
        // id as "id", while the settings button opens ExcerptCategoryActivity instead.
        Intent intent3 = new Intent(context, WidgetSettingActivity.class);
        intent3.setAction(REFRESH_ACTION);
        intent3.putExtra("id", appWidgetId);
        PendingIntent pi3 = PendingIntent.getActivities(context, appWidgetId, new Intent[] {intent1, intent3}, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.wid_font, pi3);
        views.setOnClickPendingIntent(R.id.wid_vision, pi3);
        Intent intent4 = new Intent(context, ExcerptCategoryActivity.class);
        views.setOnClickPendingIntent(R.id.wid_setting, PendingIntent.getActivities(context, appWidgetId, new Intent[]{intent1, intent4}, PendingIntent.FLAG_UPDATE_CURRENT));

        if (review == null) {
            return views;
        }
        // The collect broadcast bundles a package-owned sender for the check in onReceive, the
        // widget id, the current views and the quote id.
        Intent intentCollect = new Intent(COLLECT_ACTION);
        intentCollect.putExtra("sender", PendingIntent.getBroadcast(context, 0, new Intent(context, XCZAppWidgetO.class), 0));
        intentCollect.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intentCollect.putExtra("remoteViews", views);
        intentCollect.putExtra("reviewId", review.getId());
        intentCollect.setComponent(new ComponentName(context, XCZAppWidgetO.class));
        views.setOnClickPendingIntent(R.id.wid_collect, PendingIntent.getBroadcast(context, appWidgetId, intentCollect, PendingIntent.FLAG_UPDATE_CURRENT));
        return views;
    }

    private void doCollect(final Context context, final int appId, final RemoteViews views, int reviewId) {
        Map<String, Object> params = new HashMap<>();
        params.put("quoteLocalId", reviewId);
        // The quote id is sent as quoteLocalId. Success leaves the collected icon in place, and an
        // error puts back the plain icon, tinted when WIDGETCOLOR is non-zero.
        AVCloudApiUtils.callFunctionInBackground("likeQuote", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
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
     * Mode 0 gives a random quote, mode 1 the first quote from subscribed authors, and other modes
     * the first quote of subscribed themes. A missing or empty cached list returns null. No
     * subscribed entries, or an empty query result, fall back to a random quote.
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
                // Only the size of collectionList is checked; the author ids feed the query.
                if (collectionList.size() == 0) return reViewDao.getRandomQuote();
                // The template Review uses a fixed author id and an error flag of "1", and only
                // the first returned row is kept.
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
                    // The first matched entry supplies only a quote id, which is then loaded as a
                    // full quote.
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
