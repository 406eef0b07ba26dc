/*
 * Publishes a recorded audio clip, together with a typed comment, as a new Post on the backend.
 * onCreate reads the work id, the duration in milliseconds and the audio file path from intent
 * extras, shows the formatted length, and starts playback. Playback goes through the shared
 * AudioPlayer singleton: tapping the progress bar re-binds and toggles it, and onDestroy stops it.
 * The commit handler uploads the file and closes the screen only after a successful save.
 */
package com.daltetec.xichuangzhu.lean.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.login.LoginActivity;
import com.daltetec.xichuangzhu.lean.utils.AudioPlayer;
import com.daltetec.xichuangzhu.lean.utils.LoadingDialog;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 录音后，播放录制好的录音，同时填写评论，发表评论。
 */
public class CommitAudioActivity extends XCZBaseFragmentActivity {
    private String workId;
    private RelativeLayout audioCtrlLayout;
    private ProgressBar audioPlayProgress;
    private ImageView audioPlayImage;
    private TextView audioTimeText;
    private String filename;
    private TextView commentContent;
    private long duration;
    private LoadingDialog dialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_commit);
        dialog = new LoadingDialog(this);
        workId  = (String) getIntent().getSerializableExtra("workId");
        // Unboxed from a Long extra, so a missing extra fails here. The value is in milliseconds.
        duration  = (Long) getIntent().getSerializableExtra("duration");
        filename  = (String) getIntent().getSerializableExtra("audio");
        initCanvasView();
        setAudioPlarImageOnClickListener();
        playAudio();
    }

    private void initCanvasView() {
        audioCtrlLayout = (RelativeLayout) findViewById(R.id.audio_ctrl_layout);
        audioPlayProgress = (ProgressBar) findViewById(R.id.play_progress);
        audioPlayImage = (ImageView) findViewById(R.id.sound_image);
        audioTimeText = (TextView) findViewById(R.id.time_text);
        commentContent = (TextView) findViewById(R.id.comment_content);

        audioCtrlLayout.setPadding(0,20,0,0);
        audioCtrlLayout.setVisibility(View.VISIBLE);
        audioCtrlLayout.setPadding(0,13,0,0);

        // For example, 75500 ms gives min 1 and sec 15, displayed as 1'15"; 42000 ms gives just
        // 42".
        int min = (int) (duration / 1000 / 60);
        int sec = (int) (duration / 1000 % 60);
        String str_sec = String.valueOf(sec) + "\"";
        String array = min != 0 ? String.valueOf(min) + "'" + str_sec : str_sec;
        audioTimeText.setText(array);

    }

    //取消录音
    public void cancelCommitRecordAudio(View view) {
        finish();
    }

    /**
     * 发表语音和评论内容
     */
    public void onCommitAudioAndCommentInfo(View view) throws IOException {
        // Requires a signed-in user and returns before the loading dialog is shown.
        if (AVUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        dialog.show();
        AVObject post = new AVObject("Post");
        AVObject channel = AVObject.createWithoutData("Channel", "56ebd9e57db2a20052ff4c96");
        // The whole recording is read into memory, using available() as the size, and attached to
        // the post as an AVFile named android.mp3.
        FileInputStream in = new FileInputStream(filename);
        byte[] data = new byte[in.available()];
        in.read(data);
        in.close();
        AVFile audioFile = new AVFile("android.mp3", data);
        post.put("text", commentContent.getText().toString());
        post.put("user", AVUser.getCurrentUser());
        // The work id extra must parse as an integer, or Integer.valueOf throws
        // NumberFormatException before anything is saved.
        post.put("workId", Integer.valueOf(workId));
        post.put("isWorkAccessory", true);
        post.put("isWorkAudio", true);
        post.put("channel", channel);
        post.put("audio", audioFile);
        // Stored in seconds, for example 75500 ms becomes 75.5.
        post.put("duration", (float) duration / 1000.0);
        post.saveInBackground(new SaveCallback() {
            @Override
            public void done(com.avos.avoscloud.AVException e) {
                // The dialog closes on both outcomes. On failure the screen stays open so the user
                // can try again.
                if (dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();
                }
                if (e == null) {
                    Toast.makeText(CommitAudioActivity.this, "上传语音成功",
                            Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(CommitAudioActivity.this, "上传语音失败",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 播放录音
     */
    public void setAudioPlarImageOnClickListener() {

        audioPlayProgress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playAudio();
            }
        });
    }

    private void playAudio() {
        // Re-binds the singleton player to this file and these views before toggling, so repeated
        // taps alternate between play and pause.
        AudioPlayer.getInstance().initPlayer(filename, this,
                audioPlayImage, audioPlayProgress);
        AudioPlayer.getInstance().playAndPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared player so playback does not continue after the screen closes.
        AudioPlayer.getInstance().stop();

    }
}
