package com.daltetec.com.xichuangzhu.audios;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.vip.AudioModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's one audio player: a play list over a MediaPlayer. Screens follow it through the
 * broadcasts ACTION_OPT_MUSIC_* (PREPARED when a track starts, PLAYORPAUSE when playing turns on
 * or off, BUFFERING with "buffer" in percent, COMMPLETE, ERROR, ADD when the list grows). Times
 * are in seconds. The list and position the player screens save on exit are loaded back at start.
 */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {
    public static final int PLAY_START = 0;
    public static final int PLAY_STOP = 1;
    public static final int PLAY_PAUSE = 2;
    /** 0 playing, 1 stopped (nothing prepared), 2 paused. */
    public static int playState = PLAY_STOP;

    private static final int NOTIFY_ID = 1001;
    private static final String CHANNEL_ID = "audio_player";
    private static AudioPlayer ourInstance;

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<AudioModel> audioList = new ArrayList<>();
    private AudioModel currAudio;
    private int currPosition;
    private boolean looping;

    public static AudioPlayer getInstance() {
        if (ourInstance == null) {
            ourInstance = new AudioPlayer();
        }
        return ourInstance;
    }

    private AudioPlayer() {
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .setUsage(AudioAttributes.USAGE_MEDIA).build());
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        try {
            Object saved = SharedPreferenceUtils.get(context(), "AUDIO_PLAY_LIST");
            if (saved instanceof List) {
                for (Object o : (List<?>) saved) {
                    if (o instanceof AudioModel) audioList.add((AudioModel) o);
                }
            }
        } catch (Exception e) {
            L.e("AudioPlayer", "saved list: " + e);
        }
        if (!audioList.isEmpty()) {
            int pos = SharedParametersService.getIntValue(context(), "AUDIO_PLAY_POSITION");
            currPosition = Math.max(0, Math.min(pos, audioList.size() - 1));
            currAudio = audioList.get(currPosition);
        }
    }

    private static Context context() {
        return XichuangzhuApplication.mContext;
    }

    /**
     * Plays the model: the list keeps it (added at the end if it is not there yet, else in place of
     * the entry of the same post, so that a downloaded copy plays from its file).
     */
    public void initPlayer(AudioModel model) {
        int index = indexOf(model);
        if (index < 0) {
            audioList.add(model);
            index = audioList.size() - 1;
            send("ACTION_OPT_MUSIC_ADD");
        } else {
            audioList.set(index, model);
        }
        doPlay(index);
    }

    /**
     * Adds the model at the end of the list; false when it is there already. Added to an empty
     * list, it becomes the current item without playing.
     */
    public boolean addToList(AudioModel model) {
        if (indexOf(model) >= 0) {
            return false;
        }
        audioList.add(model);
        if (currAudio == null) {
            currPosition = audioList.size() - 1;
            currAudio = model;
        }
        send("ACTION_OPT_MUSIC_ADD");
        return true;
    }

    private int indexOf(AudioModel model) {
        String key = keyOf(model);
        for (int i = 0; i < audioList.size(); i++) {
            if (TextUtils.equals(key, keyOf(audioList.get(i)))) return i;
        }
        return -1;
    }

    private static String keyOf(AudioModel model) {
        return TextUtils.isEmpty(model.getPostId()) ? model.getAudioUrl() : model.getPostId();
    }

    public List<AudioModel> getAudioList() {
        return audioList;
    }

    public AudioModel getCurrAudio() {
        return currAudio;
    }

    public int getCurrPosition() {
        return currPosition;
    }

    /**
     * Starts the item at the position; PREPARED is sent when it plays, ERROR when it cannot.
     */
    public void doPlay(int position) {
        if (position < 0 || position >= audioList.size()) return;
        currPosition = position;
        currAudio = audioList.get(position);
        playState = PLAY_STOP;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(sourceOf(currAudio));
            mediaPlayer.setLooping(looping);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            L.e("AudioPlayer", "play " + e);
            mediaPlayer.reset();
            send("ACTION_OPT_MUSIC_ERROR");
        }
    }

    private static String sourceOf(AudioModel model) {
        String local = model.getLocalAudioUrl();
        if (!TextUtils.isEmpty(local) && new File(local).isFile()) {
            return local;
        }
        return model.getAudioUrl();
    }

    /**
     * The next item; after the last one, the first.
     */
    public void next() {
        if (audioList.isEmpty()) return;
        doPlay(currPosition + 1 < audioList.size() ? currPosition + 1 : 0);
    }

    /**
     * The previous item; at the first one nothing changes.
     */
    public void last() {
        if (currPosition > 0 && currPosition - 1 < audioList.size()) {
            doPlay(currPosition - 1);
        }
    }

    /**
     * Finds the current item again after the list changed. When it has left the list, the item
     * now at its place (or the last one) becomes current and playback stops.
     */
    public void notifyPosition() {
        int index = currAudio == null ? -1 : audioList.indexOf(currAudio);
        if (index >= 0) {
            currPosition = index;
            return;
        }
        stop();
        if (audioList.isEmpty()) {
            currPosition = 0;
            currAudio = null;
        } else {
            currPosition = Math.min(currPosition, audioList.size() - 1);
            currAudio = audioList.get(currPosition);
        }
        send("ACTION_OPT_MUSIC_PLAYORPAUSE");
    }

    public void playAndPause() {
        if (playState == PLAY_START) {
            pause();
        } else if (playState == PLAY_PAUSE) {
            mediaPlayer.start();
            playState = PLAY_START;
            send("ACTION_OPT_MUSIC_PLAYORPAUSE");
        } else {
            doPlay(currPosition);
        }
    }

    public void pause() {
        if (playState != PLAY_START) return;
        mediaPlayer.pause();
        playState = PLAY_PAUSE;
        send("ACTION_OPT_MUSIC_PLAYORPAUSE");
    }

    public void stop() {
        if (playState != PLAY_STOP) {
            mediaPlayer.stop();
        }
        mediaPlayer.reset();
        playState = PLAY_STOP;
    }

    public void seekTo(int seconds) {
        if (playState == PLAY_STOP) return;
        mediaPlayer.seekTo(seconds * 1000);
    }

    public boolean isPlaying() {
        return playState == PLAY_START;
    }

    /** Length of the current item in seconds; 0 while nothing is prepared. */
    public int getDuration() {
        return playState == PLAY_STOP ? 0 : mediaPlayer.getDuration() / 1000;
    }

    /** Position in the current item in seconds. */
    public int getCurrentDuration() {
        return playState == PLAY_STOP ? 0 : mediaPlayer.getCurrentPosition() / 1000;
    }

    public boolean isLooping() {
        return looping;
    }

    /** Switches between repeating the current item and playing the list in order. */
    public void setloop() {
        setloop(!looping);
    }

    public void setloop(boolean loop) {
        looping = loop;
        mediaPlayer.setLooping(loop);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        playState = PLAY_START;
        showNotify();
        send("ACTION_OPT_MUSIC_PREPARED");
    }

    /**
     * In list order the next item follows; after the last one playing stops.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        send("ACTION_OPT_MUSIC_COMMPLETE");
        if (currPosition + 1 < audioList.size()) {
            doPlay(currPosition + 1);
        } else {
            stop();
            send("ACTION_OPT_MUSIC_PLAYORPAUSE");
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        L.e("AudioPlayer", "error " + what + "," + extra);
        mp.reset();
        playState = PLAY_STOP;
        send("ACTION_OPT_MUSIC_ERROR");
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Intent intent = new Intent("ACTION_OPT_MUSIC_BUFFERING").putExtra("buffer", percent);
        context().sendBroadcast(intent.setPackage(context().getPackageName()));
    }

    private void send(String action) {
        context().sendBroadcast(new Intent(action).setPackage(context().getPackageName()));
    }

    /**
     * The notification of the item playing; a tap opens the player screen.
     */
    private void showNotify() {
        Context context = context();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(context, AudioPlayActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_audio)
                .setContentTitle(currAudio.getWorkTitle())
                .setContentText(currAudio.getUserName())
                .setContentIntent(open)
                .setOngoing(false);
        manager.notify(NOTIFY_ID, builder.build());
    }

    public void cancelNotify() {
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFY_ID);
    }
}
