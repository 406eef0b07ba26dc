/*
 * Handles push broadcasts. When the intent's action matches the expected custom action and extras
 * are present, it parses the JSON payload stored under the push data extra and reads its kind,
 * post and alert fields, logging the post value. A malformed payload ends in a logged
 * JSONException instead of a crash. Two private helpers build outgoing messages: one sends an app
 * broadcast carrying code 1, the other posts a system notification that opens the comment list for
 * a post id.
 */
package com.daltetec.xichuangzhu.lean.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import androidx.core.app.NotificationCompat;

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义的广播接收器
 */
public class MyCustomReceiver extends BroadcastReceiver {
  
  private static final String TAG = "MyCustomReceiver";
  
  private final String DAILY_WORK = "DAILY_WORK";
  
  private final String SHOW_POST = "SHOW_POST";
  
  private static final String custom_taction = "com.daltetec.com.xichuangzhu";
  @Override
  public void onReceive(Context context, Intent intent) {
    L.e("MyCustomReceiver:消息------");
    try {
      // Both conditions must hold; intents with another action or without extras are ignored
      // silently.
      if(custom_taction.equals(intent.getAction()) && intent.getExtras() != null ){
        JSONObject content = new JSONObject(intent.getExtras().getString("com.avos.avoscloud.Data"));
        
        // optString gives empty text for a missing key, which matches neither kind constant below.
        String kind = content.optString("kind");
        String post = content.optString("post");
        String title = content.optString("alert");
        L.i("post--"+post);
        if(DAILY_WORK.equals(kind)){//每天的作品
        }else if(SHOW_POST.equals(kind)){
        }
      }
    
    } catch (JSONException e) {
      L.e("MyCustomReceiverJSONException: " + e.getMessage());
    }
  }
  
  private void sendBroadCast(Context context){
    // Sends an intent with action com.main.receiver and an integer extra code of 1 to any receiver
    // registered for that action.
    context.sendBroadcast(new Intent("com.main.receiver").putExtra("code", 1));
  }

  @SuppressWarnings("deprecation")
  private void showNotifiCation(Context context,String postId,String title,String content) {
    NotificationManager notificationManager = (NotificationManager)
        context.getSystemService(Context.NOTIFICATION_SERVICE);
    Intent intent = new Intent(context, CommentListAct.class);
    intent.putExtra("postId", postId);
    // With request code 12 and FLAG_UPDATE_CURRENT, a later notification reuses this PendingIntent
    // and replaces its postId extra, so only the newest post id is opened.
    PendingIntent pi = PendingIntent.getActivity(context, 12, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    androidx.core.app.NotificationCompat.Builder mBuilder =
        new androidx.core.app.NotificationCompat.Builder(context);
    //创建一个NotificationCompat.Builder做为生成Notification的助手
    mBuilder.setContentTitle(title)//设置通知标题
        .setSmallIcon(R.drawable.xcz_logo_large)
        .setContentText(content)//设置通知内容
        .setTicker(title)
        .setContentIntent(pi)
        .setDefaults(Notification.DEFAULT_ALL)//使用所有默认值,比如声音，震动，闪屏等等
        .setAutoCancel(true);//设置在点击后取消Notification
    Notification no = mBuilder.build();//配置完事，构建Notification赋值给Notification
    // The fixed id 100 makes each new notification replace the previous one instead of stacking.
    notificationManager.notify(100, no);//通过通知管理器发送通知
  }

}
