/*
 * Shows the current audio item's title, author and text over the lock screen, and lets the user
 * step back, step forward or toggle playback through the shared AudioPlayer. onCreate builds the
 * base swipe view first. initAudio then reads the player's list and current item, and either
 * closes the page or binds the views and fills them. Only after that is the broadcast receiver
 * registered. Player broadcasts then drive the page: a prepared item refreshes currModel, the text
 * and the background, and an error skips ahead. On destroy the list and the current position are
 * written to preferences.
 */
package com.daltetec.com.xichuangzhu.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.AudioModel;

import java.util.List;

public class ScreenAudioActivity extends ScreenBaseActivity implements View.OnClickListener{

    private TextView title, content, author;
    private ImageView last, pauseOrPlay, next;
    private MyAudioReceiver myAudioReceiver;
    private AudioPlayer audioPlayer;
    private List<AudioModel> audioModels;
    /**
     * Item whose text is shown. It is replaced from the player on each prepared broadcast, and
     * updateAudio reads it without a null check, so it must be non-null before that runs.
     */
    private AudioModel currModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_audio);
        L.i("ScreenAudio====");
        initBaseView();
        initAudio();
        // A page that initAudio has already finished has no views, so it takes no broadcasts;
        // onDestroy unregisters only a receiver that was registered.
        if (!isFinishing()) initMusicReceiver();
    }

    /**
     * Listens for eight player and screen actions, but onReceive acts only on prepared, error,
     * play-or-pause and destroy-screen; the other actions arrive and fall through.
     */
    private void initMusicReceiver() {
        myAudioReceiver = new MyAudioReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_OPT_MUSIC_PLAYORPAUSE");
        filter.addAction("ACTION_OPT_MUSIC_LAST");
        filter.addAction("ACTION_OPT_MUSIC_PREPARED");
        filter.addAction("ACTION_OPT_MUSIC_COMMPLETE");
        filter.addAction("ACTION_OPT_MUSIC_BUFFERING");
        filter.addAction("ACTION_OPT_MUSIC_ERROR");
        filter.addAction("ACTION_OPT_MUSIC_ADD");
        filter.addAction("ACTION_DESTROY_SCREEN");
        registerReceiver(myAudioReceiver, filter);
    }

    /**
     * The page closes when there is no list or no current item, because updateAudio reads
     * currModel unconditionally. The early return skips the view lookups, so the view fields stay
     * null in that case and onCreate registers no receiver.
     */
    private void initAudio(){
        audioPlayer = AudioPlayer.getInstance();
        audioModels = audioPlayer.getAudioList();
        if (audioModels != null) {
            currModel = audioPlayer.getCurrAudio();
        }
        if (audioModels == null || audioModels.size() == 0 || currModel == null) {
            finish();
            return;
        }
        title = findViewById(R.id.ap_title);
        author = findViewById(R.id.ap_author);
        content = findViewById(R.id.ap_content);
        last = findViewById(R.id.apLast);
        pauseOrPlay = findViewById(R.id.apPlayOrPause);
        next = findViewById(R.id.apNext);
        last.setOnClickListener(this);
        next.setOnClickListener(this);
        pauseOrPlay.setOnClickListener(this);
        // The icon reflects the state at open time: while playing it shows the pause image,
        // otherwise the play image.
        if (audioPlayer.isPlaying()) {
            pauseOrPlay.setImageResource(R.drawable.audio_pause);
        } else {
            pauseOrPlay.setImageResource(R.drawable.audio_play);
        }
        updateAudio();
    }

    private void updateAudio() {
        title.setText(currModel.getWorkTitle());
        // The author line needs a dynasty: with dynasty X and author Y it reads "[X] Y", and with
        // an empty or null dynasty the whole line is hidden even if an author is set.
        if(!TextUtils.isEmpty(currModel.getWorkDynasty())) {
            author.setText("[" + currModel.getWorkDynasty() + "] " + currModel.getWorkAuthor());
            author.setVisibility(View.VISIBLE);
        } else {
            author.setVisibility(View.GONE);
        }
        String text =  currModel.getWorkContent();
        // Without content the method stops here, so the content view keeps the text and gravity of
        // the previous item.
        if(text==null) return;
        text = Utils.replaceLineBlanks(text);
        if ("html".equals(currModel.getWorkLayout())) {
            // Each CRLF pair becomes a <br /> tag before HTML parsing, which would otherwise drop
            // the line break; a lone \r or \n is left as it is.
            text = text.replace("\r\n", "<br />");
            content.setText(Html.fromHtml(text));
        } else {
            // Plain layouts drop every carriage return, so CRLF text shows single line breaks.
            text = text.replaceAll("\r", "");
            content.setText(text);
            if ("indent".equals(currModel.getWorkLayout())) {
                SpannableStringBuilder sb = new SpannableStringBuilder(text);
                // The span covers the whole text with a first-line margin of 60 px and a rest
                // margin of 0, so the first line of each paragraph is pushed in by 60 px. This
                // layout uses left gravity, while every other plain layout is centered.
                LeadingMarginSpan.Standard leadingMarginSpan2 = new LeadingMarginSpan.Standard(60, 0);
                sb.setSpan(leadingMarginSpan2, 0, sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                content.setText(sb);
                content.setGravity(Gravity.LEFT);

            } else if ("center".equals(currModel.getWorkLayout())) {
                content.setGravity(Gravity.CENTER);

            } else {
                content.setGravity(Gravity.CENTER);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    private class MyAudioReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_OPT_MUSIC_PREPARED".equals(action)) {
                L.i("prep---p");
                onPrepared();
            } else if ("ACTION_OPT_MUSIC_BUFFERING".equals(action)) {
                // buffering needs no update here
            } else if ("ACTION_OPT_MUSIC_ERROR".equals(action)) {
                // A playback error shows a toast and moves straight on to the next item.
                ToastUtils.shortShowToast("播放错误,请检查网络");
                doNext();

            } else if ("ACTION_OPT_MUSIC_PLAYORPAUSE".equals(action)) {
                // This only brings the icon in line with the player; it does not change playback.
                doPlayOrPause();

            } else if ("ACTION_DESTROY_SCREEN".equals(action)) {
                finish();
            }
        }

    }

    private void doLast() {
        L.i("do---last");
        // Position 0 is the first item, so there is nothing earlier to step to.
        if (audioPlayer.getCurrPosition() == 0) {
            return;
        }
        audioPlayer.last();

    }

    private boolean doNext() {
        L.i("do---next");
        audioPlayer.next();
        return true;
    }

    private void onPrepared() {
        // A prepared item is taken as playing, so the pause icon is shown. currModel is then read
        // again, and a null item leaves the old text in place.
        pauseOrPlay.setImageResource(R.drawable.audio_pause);
        currModel = audioPlayer.getCurrAudio();
        if (currModel == null) return;
        updateAudio();
        // Each new item asks for a fresh background; getRandomPic drops the call if an earlier
        // request has not answered yet.
        getRandomPic();
    }

    private void doPlayOrPause() {
        if (!audioPlayer.isPlaying()) {
            pauseOrPlay.setImageResource(R.drawable.audio_play);
        } else {
            pauseOrPlay.setImageResource(R.drawable.audio_pause);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apLast: {
                // Each button first checks the list captured in initAudio; an empty or null list
                // only shows a toast.
                if (audioModels == null || audioModels.size() == 0) {
                    ToastUtils.shortShowToast("列表为空");
                    break;
                }
                doLast();
                break;
            }
            case R.id.apNext: {
                if (audioModels == null || audioModels.size() == 0) {
                    ToastUtils.shortShowToast("列表为空");
                    return;
                }
                doNext();
                break;
            }
            case R.id.apPlayOrPause: {
                if (audioModels == null || audioModels.size() == 0) {
                    ToastUtils.shortShowToast("列表为空");
                    return;
                }
                // state 1: restart playback at the current position
                if (AudioPlayer.playState == 1) {
                    audioPlayer.doPlay(audioPlayer.getCurrPosition());
                    break;
                }
                // The icon is set from the state before playAndPause runs: while playing it
                // switches to the play image, otherwise to the pause image.
                if (audioPlayer.isPlaying()) {
                    pauseOrPlay.setImageResource(R.drawable.audio_play);
                } else {
                    pauseOrPlay.setImageResource(R.drawable.audio_pause);
                }

                audioPlayer.playAndPause();

                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a receiver that onCreate registered is unregistered.
        if(myAudioReceiver != null) {
            unregisterReceiver(myAudioReceiver);
        }
        // The list and position are saved even when initAudio closed the page early; in that case
        // audioModels holds whatever the player returned, which may be null or empty.
        SharedPreferenceUtils.save(this, audioModels, "AUDIO_PLAY_LIST");
        SharedParametersService.saveIntValue(this, "AUDIO_PLAY_POSITION", audioPlayer.getCurrPosition());
    }
}
