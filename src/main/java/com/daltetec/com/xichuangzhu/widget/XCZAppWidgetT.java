/*
 * Builds and updates a home-screen widget that shows one poetry work taken from the local
 * database, chosen according to a stored selection mode. initLayout reads shared preference values
 * for background, settings-row visibility, tint color and text size, fills in the work, and wires
 * click intents for refresh, settings, category, detail and collect. Refresh and collect clicks
 * come back as broadcasts to onReceive, which rebuilds the layout or marks the work as collected.
 * Collecting changes the icon first, then calls a cloud function and restores the icon only if
 * that call fails.
 */
package com.daltetec.com.xichuangzhu.widget;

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
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.me.WidgetSettingActivity;
import com.daltetec.com.xichuangzhu.model.ChannelModel;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.WorkCategoryActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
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
 * Handles the widget's own clicks as well as system broadcasts. Both custom actions are sent by
 * explicit intents built in initLayout; a collect is handled only with the app's own sender.
 */
public class XCZAppWidgetT extends AppWidgetProvider {
    /**
     * Used both as the broadcast action of the refresh button and as the action of the settings
     * activity intent.
     */
    private final String REFRESH_ACTION="com.valdafen.refresht";
    /**
     * Action of the collect button's broadcast, which also carries a sender, the widget id, a
     * RemoteViews copy and the work's object id.
     */
    private final String COLLECT_ACTION="com.valdafen.collectt";
    /**
     * The base class handles the standard widget broadcasts, such as calling onUpdate. The two
     * custom actions are then checked here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        L.i("appw--t-onReceive--"+intent.getAction());
        if(REFRESH_ACTION.equals(intent.getAction())){
            // Falls back to -1 when the extra is missing; initLayout always puts the widget's own
            // id on the refresh intent.
            int appId=intent.getIntExtra("appWidgetId",-1);
            L.i("appw--t-appId--"+appId);
            // Rebuilds the whole layout, so getWork picks a new work and every view and click
            // handler is set again.
            RemoteViews view=initLayout(context,appId);
            AppWidgetManager appWidgetManager=AppWidgetManager.getInstance(context);
            appWidgetManager.updateAppWidget(appId,view);
        }else if(COLLECT_ACTION.equals(intent.getAction())){
            PendingIntent sender=intent.getParcelableExtra("sender");
            // getCreatorPackage gives the package that created the embedded PendingIntent; the
            // collect is dropped when there is none or when it does not match this app's package.
            if(sender==null||!context.getPackageName().equals(sender.getCreatorPackage()))
                return;
            int appId=intent.getIntExtra("appWidgetId",-1);
            L.i("appw--t-appId--"+appId);
            // The RemoteViews copy that initLayout put into the collect intent; only the collect
            // icon is changed on it, so the other views are pushed back as they were when the
            // widget was built.
            RemoteViews view=intent.getParcelableExtra("remoteViews");
            // A stored color of 0 means no tint and the plain drawable is used; any other value
            // tints the drawable, as in initLayout.
            int wColor=SharedParametersService.getIntValue(context,"WIDGETCOLOR");
            if(wColor!=0){
                view.setImageViewBitmap(R.id.wid_collect, Utils.tintBitmapFromRes(context,R.drawable.widget_collected,wColor));
            }else{
                view.setImageViewResource(R.id.wid_collect, R.drawable.widget_collected);
            }
            AppWidgetManager appWidgetManager=AppWidgetManager.getInstance(context);
            // The icon is switched to the collected state before the cloud call. If the call fails,
            // the icon is switched back.
            appWidgetManager.updateAppWidget(appId,view);
            doCollect(context,appId,view,intent.getStringExtra("workId"));
        }
    }

    /**
     * Each widget id gets its own freshly built layout, so several widgets may each show a
     * different work.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for(int i=0;i<appWidgetIds.length;i++){
            int appId=appWidgetIds[i];
            L.i("appw--t-onUpdate="+appId);
            appWidgetManager.updateAppWidget(appId,initLayout(context,appId));
        }

    }
    /**
     * Reads the tint once before the background call, so the icon is restored using the color that
     * was in effect at click time. The application context is kept for the callback because it
     * runs after this broadcast has been handled.
     */
    private void doCollect(Context context,final int appId,final RemoteViews view,String workId){
        final Context appContext=context.getApplicationContext();
        final int wColor=SharedParametersService.getIntValue(context,"WIDGETCOLOR");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("workId", workId);
        // Calls the "likeWork" cloud function; on failure the collect icon is switched back.
        AVCloudApiUtils.callFunctionInBackground("likeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                // A successful call leaves the collected icon in place.
                if(e==null)
                    return;
                if(wColor!=0){
                    view.setImageViewBitmap(R.id.wid_collect, Utils.tintBitmapFromRes(appContext,R.drawable.widget_collect,wColor));
                }else{
                    view.setImageViewResource(R.id.wid_collect, R.drawable.widget_collect);
                }
                // Pushes the restored icon onto the same RemoteViews copy for this widget id.
                AppWidgetManager.getInstance(appContext).updateAppWidget(appId,view);
            }
        });
    }

    /**
     * Steps run in order: pick the layout, set settings visibility, wire the buttons that work
     * without a work, then fill in the text, colors and the detail and collect handlers.
     */
    private RemoteViews initLayout(Context context,int appId){
        RemoteViews remoteViews;
        // WIDGETBG 0 selects the default layout, 1 the transparent one, and any other value the
        // transparent white one.
        int bgModel = SharedParametersService.getIntValue(context, "WIDGETBG");
        if(bgModel==0)
            remoteViews=new RemoteViews(context.getPackageName(), R.layout.app_widgett);
        else if(bgModel==1)
            remoteViews=new RemoteViews(context.getPackageName(), R.layout.app_widgett_trans);
        else
            remoteViews=new RemoteViews(context.getPackageName(), R.layout.app_widgett_trans_white);
        // WIDGET_SET_MODEL 1 shows the settings row; any other value, including unset 0, hides it.
        int wModel=SharedParametersService.getIntValue(context,"WIDGET_SET_MODEL");
        if(wModel==1)
            remoteViews.setViewVisibility(R.id.settings_layout, View.VISIBLE);
        else
            remoteViews.setViewVisibility(R.id.settings_layout,View.GONE);
        Works works=getWork(context);
        L.i("appw--t-works:"+works);
        Intent refreshIntent=new Intent(REFRESH_ACTION);
        refreshIntent.putExtra("appWidgetId", appId);
        ComponentName cn=new ComponentName(context,XCZAppWidgetT.class);
        refreshIntent.setComponent(cn);
        // Using the widget id as request code keeps a separate PendingIntent per widget, so
        // widgets 5 and 7 get request codes 5 and 7 and each refreshes only itself.
        PendingIntent refreshPendingIntent=PendingIntent.getBroadcast(context,appId,refreshIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_refresh, refreshPendingIntent);

        Intent mainIntent=new Intent(context, MainActivity.class);
        Intent settingIntent=new Intent(context, WidgetSettingActivity.class);
        settingIntent.setAction(REFRESH_ACTION);
        settingIntent.putExtra("id",appId);
        // The back stack puts MainActivity below WidgetSettingActivity; the widget id goes in the
        // "id" extra.
        PendingIntent settingPendingIntent=PendingIntent.getActivities(context,appId,new Intent[]{mainIntent,settingIntent},PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.wid_setting, settingPendingIntent);

        Intent visionIntent=new Intent(context, WorkCategoryActivity.class);
        PendingIntent visionPendingIntent=PendingIntent.getActivities(context,appId,new Intent[]{mainIntent,visionIntent},PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.wid_vision, visionPendingIntent);
        // With no work, only the refresh, settings and vision buttons get click handlers.
        if(works==null)
            return remoteViews;
        // Author line joins dynasty and author with a middle dot.
        remoteViews.setTextViewText(R.id.widget_title,works.getTitle());
        remoteViews.setTextViewText(R.id.widget_author,works.getDynasty()+" · "+works.getAuthor());
        // This raw content is replaced just below by one of the two layout branches.
        remoteViews.setTextViewText(R.id.widget_content,works.getContent());
        // Base size in sp; the title is 2 larger and the author 2 smaller, so a base of 16 gives
        // 18, 14 and 16 for the content views.
        int textSize=Utils.getWidgetSize(context,-1);
        remoteViews.setTextViewTextSize(R.id.widget_title, TypedValue.COMPLEX_UNIT_SP,textSize+2);
        remoteViews.setTextViewTextSize(R.id.widget_author, TypedValue.COMPLEX_UNIT_SP,textSize-2);
        remoteViews.setTextViewTextSize(R.id.widget_content, TypedValue.COMPLEX_UNIT_SP,textSize);
        remoteViews.setTextViewTextSize(R.id.widget_contentauto, TypedValue.COMPLEX_UNIT_SP,textSize);
        String content=works.getContent().replaceAll("\r","");//去掉回车符
        // Exactly one of the two content views gets text and the other is cleared. Any layout
        // value other than indent is shown as a centered work.
        if("indent".equals(works.getLayout())){
            SpannableStringBuilder ssb = new SpannableStringBuilder(content);
            // Indents the first line of each paragraph by 90 pixels and the following lines by 0.
            LeadingMarginSpan.Standard ls = new LeadingMarginSpan.Standard(90, 0);
            ssb.setSpan(ls, 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            remoteViews.setTextViewText(R.id.widget_contentauto,ssb);
            remoteViews.setTextViewText(R.id.widget_content,"");
        }else{
            remoteViews.setTextViewText(R.id.widget_content,content);
            remoteViews.setTextViewText(R.id.widget_contentauto,"");
        }
        // With no stored color, the text colors and icons keep the layout's defaults.
        int wColor=SharedParametersService.getIntValue(context,"WIDGETCOLOR");
        if(wColor!=0){
            remoteViews.setTextColor(R.id.widget_tag,wColor);
            remoteViews.setTextColor(R.id.widget_title,wColor);
            remoteViews.setTextColor(R.id.widget_content,wColor);
            remoteViews.setTextColor(R.id.widget_contentauto,wColor);
            remoteViews.setTextColor(R.id.widget_author,wColor);
            remoteViews.setImageViewBitmap(R.id.widget_refresh_iv, Utils.tintBitmapFromRes(context,R.drawable.refresh_icon,wColor));
            remoteViews.setImageViewBitmap(R.id.wid_setting, Utils.tintBitmapFromRes(context,R.drawable.widget_setting,wColor));
            remoteViews.setImageViewBitmap(R.id.wid_vision, Utils.tintBitmapFromRes(context,R.drawable.widget_limit,wColor));
            remoteViews.setImageViewBitmap(R.id.wid_collect, Utils.tintBitmapFromRes(context,R.drawable.widget_collect,wColor));
        }
        Intent detailIntent=null;
        // TRANS_LAYOUT 2 opens PoetryDetSecActivity; any other value opens PoetryDetailAct.
        if(SharedParametersService.getIntValue(context,"TRANS_LAYOUT")==2){
            detailIntent=new Intent(context, PoetryDetSecActivity.class);
        }else{
            detailIntent=new Intent(context, PoetryDetailAct.class);
        }
        // The detail screen receives the local id, while the collect intent below carries the
        // object id used by the cloud function.
        detailIntent.putExtra("workId",works.getLocalWorkId());
        PendingIntent detailPendingIntent=PendingIntent.getActivities(context,appId,new Intent[]{mainIntent,detailIntent},PendingIntent.FLAG_UPDATE_CURRENT);
        // Tapping anywhere on the root opens the work's detail above MainActivity.
        remoteViews.setOnClickPendingIntent(R.id.widget_root, detailPendingIntent);

        Intent collectIntent=new Intent(COLLECT_ACTION);//收藏
        // A broadcast PendingIntent made by this app with request code 0 and no flags; onReceive
        // checks only its creator package.
        collectIntent.putExtra("sender",PendingIntent.getBroadcast(context,0,new Intent(context,XCZAppWidgetT.class),0));
        collectIntent.putExtra("appWidgetId",appId);
        collectIntent.putExtra("remoteViews",remoteViews);
        collectIntent.putExtra("workId", works.getObjectId());
        collectIntent.setComponent(cn);
        // Request code is again the widget id, so each widget's collect intent holds its own id,
        // views and work id.
        PendingIntent collectPendingIntent0=PendingIntent.getBroadcast(context,appId,collectIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.wid_collect, collectPendingIntent0);
        return remoteViews;
    }


    /**
     * Key_All_Selected_Work 0 picks a random work, 1 picks among subscribed authors, and any other
     * value picks among subscribed themes. With no subscribed entries, or no match, it falls back
     * to a random work. If the cached list is missing or empty, it returns null and initLayout
     * shows only the buttons.
     */
    private Works getWork(Context context){
        WorksDao workDao = new WorksDao(context);
        Works works=null;
        int selectMode = SharedPreferenceUtils.getIntValue(context, "Key_All_Selected_Work");
        if(selectMode==0){
            works=workDao.getRandomWork();
        }else if(selectMode==1){
            // Cached list of author channels; only entries marked subscribed are used as filters.
            List<ChannelModel> lists = (List<ChannelModel>)CacheUtils.readObject(context, "WORK_AUTHOR_SUBSC");
            if(lists!=null&&lists.size()>0){
                List<String> names=new ArrayList<>();
                List ids=new ArrayList<>();
                for(ChannelModel model:lists){
                    if(model.isSubscribed()){
                        names.add(model.getName());
                        ids.add(model.getId());
                    }
                }
                if(names.size()==0){
                    works=workDao.getRandomWork();
                }else{
                    // Subscribed author names go in the second filter position; the theme branch
                    // below passes names in the fourth. Only the first result is used.
                    List<Works> workses=workDao.searchWorksByMulityWithCataAndRandom(null,names,null,null,0,1);
                    if(workses.size()>0){
                        works=workses.get(0);
                    }else{
                        works=workDao.getRandomWork();
                    }
                }
            }
        }else{
            List<ChannelModel> lists = (List<ChannelModel>)CacheUtils.readObject(context, "WORK_THEME_SUBSC");
            if(lists!=null&&lists.size()>0){
                List<String> names=new ArrayList<>();
                for(ChannelModel model:lists){
                    if(model.isSubscribed()){
                        names.add(model.getName());
                    }
                }
                if(names.size()==0){
                    works=workDao.getRandomWork();
                }else{
                    List<Works> workses=workDao.searchWorksByMulityWithCataAndRandom(null,null,null,names,0,1);
                    if(workses.size()>0){
                        works=workses.get(0);
                    }else{
                        works=workDao.getRandomWork();
                    }
                }
            }
        }
        if(works!=null){
            // Reloads the chosen work by its local id, so every mode returns the record as read by
            // getWorksById.
            works=workDao.getWorksById(""+works.getLocalWorkId());
        }
        return works;
    }
    /**
     * These lifecycle overrides only pass through to the base class; nothing here clears the
     * shared preference values the widget reads.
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
