/*
 * Started service that listens for screen-off and user-present broadcasts and opens a lock-screen
 * page when the screen turns off, unless the value stored under "SCREEN_OFF" is non-zero. The
 * audio page opens while AudioPlayer is playing; otherwise ScreenVpActivity opens. The service
 * also holds the static activities list that ScreenBaseActivity uses to keep a single lock-screen
 * page alive.
 */
package com.daltetec.com.xichuangzhu.screen;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.L;

import java.util.ArrayList;
import java.util.List;

public class ScreenService extends Service {
    public static List<Activity> activities = new ArrayList<>();
    LockScreenReceiver receiver;
    public ScreenService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated start commands reuse the first receiver, so it is registered once. Screen-off
        // broadcasts reach only receivers registered at runtime like this one.
        if (receiver == null) {
            receiver = new LockScreenReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(receiver, filter);
        }
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    public static class LockScreenReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            L.i("screen==" + intent.getAction());
            // Any non-zero value turns the feature off; ScreenSettingActivity writes -1 for off
            // and 0 for on. User-present broadcasts pass this check but start nothing.
            if(SharedParametersService.getIntValue(context,"SCREEN_OFF")!=0){
                Constant.dbError = true;
                return;
            }
            if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())){
                Intent i;
                if(AudioPlayer.getInstance().isPlaying()){
                    i = new Intent(context,ScreenAudioActivity.class);
                }else{
                    i = new Intent(context,ScreenVpActivity.class);
                }

                // NEW_TASK is required to start an activity from a receiver's context, and
                // EXCLUDE_FROM_RECENTS keeps the page out of the recent apps list.
                i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS|Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
    }
}
