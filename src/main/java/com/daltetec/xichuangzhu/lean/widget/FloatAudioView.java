/*
 * Shows a floating player bar for a post's audio and controls the shared AudioPlayer singleton
 * from it. setPost stores the post, fills in the avatar, the short title and the duration through
 * showAudio, and then starts playback through playAudio. The loop, close and progress-bar taps act
 * on the same singleton, so its state stays shared with any other user of AudioPlayer. When
 * playback finishes, the completion listener only hides the bar.
 */
package com.daltetec.xichuangzhu.lean.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.poetry.model.LikePost;
import com.daltetec.xichuangzhu.lean.utils.AudioPlayer;
import com.daltetec.xichuangzhu.lean.utils.ImageUtils;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;

public class FloatAudioView extends LinearLayout{
    private Context context;
    private XCRoundRectImageView iv;
    private TextView pname;
    private ProgressBar progress;
    private ImageView sound;
    private TextView time;
    private RelativeLayout close,loop;
    private LikePost post;
    private String url;
    private ImageView loopiv;

    public FloatAudioView(Context context,  AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public  FloatAudioView(Context context) {
        super(context);
        this.context = context;
        initView();
    }
    private void initView() {
        inflate(context, R.layout.float_audio, this);
        iv=findViewById(R.id.float_iv);
        pname=findViewById(R.id.float_name);
        progress=findViewById(R.id.float_play_progress);
        sound=findViewById(R.id.float_sound_image);
        time=findViewById(R.id.float_time_text);
        close=findViewById(R.id.float_close);
        loop=findViewById(R.id.float_loop);
        loopiv=findViewById(R.id.loopiv);

        loop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches flip the loop flag with setloop; the icon and the toast reflect
                // the new state, not the old one.
                if(AudioPlayer.getInstance().isLooping()){
                    loopiv.setImageResource(R.drawable.audio_loop);
                    ToastUtils.shortShowToast("已取消循环");
                    AudioPlayer.getInstance().setloop();
                }else{
                    loopiv.setImageResource(R.drawable.audio_looped);
                    ToastUtils.shortShowToast("已开启循环");
                    AudioPlayer.getInstance().setloop();
                }
            }
        });

        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the bar and also stops the player, unlike close(), which only hides it.
                setVisibility(GONE);
                AudioPlayer.getInstance().stop();
            }
        });

        progress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before a post has been set there is no URL to play, so the tap does nothing.
                if(post!=null){
                    playAudio();
                }
            }
        });
    }

    public void setPost(LikePost post) {
        // A null post is ignored and leaves the current post and the bar unchanged.
        if(post==null)return;
        this.post = post;
        showAudio(VISIBLE);
        playAudio();
    }
    private void showAudio(int visibility) {
        setVisibility(visibility);
        ImageUtils.loadImage(post.getAvatarUrl(100),this.iv);
        if(post.getWorks()!=null&&post.getWorks().getTitle()!=null){
            // Titles longer than five characters are cut to their first four characters plus
            // "..."; a title of exactly five characters is shown whole.
            if(post.getWorks().getTitle().length()>5){
                pname.setText("《"+post.getWorks().getTitle().substring(0,4)
                        +"...》");
            }else{
                pname.setText("《"+post.getWorks().getTitle()+"》");
            }
        }

        // The duration is cast to int before dividing, so 125 gives 2'5" and 42 gives 42" with no
        // minute part.
        int minute = (int) post.getDuration() / 60;
        int second = (int) post.getDuration() % 60;
        String drStr = second + "\"";
        if (minute != 0) {
            drStr = minute + "'" + drStr;
        }
        time.setText(drStr);
        // Looping is reset only when the audio URL changes; a post with the same URL keeps its
        // loop state and icon.
        if(url==null||!url.equals(post.getAudioUrl())){
            loopiv.setImageResource(R.drawable.audio_loop);
            AudioPlayer.getInstance().mediaPlayer.setLooping(false);
        }
        this.url=post.getAudioUrl();
    }

    private void playAudio() {
        // initPlayer receives the sound icon and the progress bar, so the player can update them
        // during playback.
        AudioPlayer.getInstance().initPlayer(post.getAudioUrl(),context,sound,progress);
        AudioPlayer.getInstance().playAndPause();
        AudioPlayer.getInstance().setCompletionListener(new AudioPlayer.CompletionListener() {
            @Override
            public void onComplete() {
                // On completion the bar is only hidden; the player is not stopped here.
                close();
            }
        });
    }
    public void close(){
        setVisibility(GONE);
    }
}
