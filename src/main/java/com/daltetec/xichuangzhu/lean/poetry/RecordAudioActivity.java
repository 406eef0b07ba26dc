/*
 * Records spoken audio for a chosen literary work and hands the file to the commit screen. A work
 * comes from the intent or from a search screen; without one a prompt is shown in place of the
 * text. Tapping the record icon starts the MediaRecorder and a one-second Timer whose task posts
 * to a main-thread Handler that shows elapsed mm:ss and stops at the time limit. stopRecordAction
 * is the single stop path for the icon, cancel, finish, the limit and onDestroy. It stores the
 * duration that startCommitAudioActivity requires to be nonzero.
 */
package com.daltetec.xichuangzhu.lean.poetry;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;
import com.daltetec.xichuangzhu.lean.utils.FileUtils;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

public class RecordAudioActivity extends XCZBaseFragmentActivity implements MediaRecorder.OnInfoListener {

    private MediaRecorder recorder;
    /**
     * Every recording targets this one path, and the same path is passed on to the commit screen.
     */
    private final String filename = FileUtils.getXczDbPath()+"android.mp3";
    /**
     * 60 * 12 * 1000 = 720000 ms, a twelve-minute limit applied both to the recorder and to the
     * handler's own check.
     */
    private final int MAX_DURATION = 60 * 12 * 1000;
    private Works work;

    private TextView cancelRecord;
    private TextView finishRecord;
    private ImageView recordCtrlIcon;
    private TextView recordTime;
    private ScrollView content;
    private TextView workTitle;
    private TextView dynasty;
    private TextView author;
    private TextView workContent;
    private TextView postText;
    private RelativeLayout poetryDetail;

    private final int RECORD_START = 0;
    private final int RECORD_STOP = 1;
    private final int RECORD_PAUSE = 2;
    /**
     * Milliseconds from start to a successful stop; 0 means nothing usable was recorded and blocks
     * committing.
     */
    private long duration = 0;
    private long startRecord = 0;
    /**
     * Starts as STOP; record() moves it to START, and only stopRecordAction or a failed start
     * returns it to STOP.
     */
    private int recordState = RECORD_STOP;

    private Timer timer = null;
    /**
     * Created in onCreate, so the no-argument Handler binds to the main looper and can update
     * views from timer ticks.
     */
    private Handler handler = null;
    private TimerTask timerTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_comment);
        work = (Works) getIntent().getSerializableExtra(Works.class.getSimpleName());

        initCanvasView();
        showWorkItemData(work);
        // The handler must exist before any recording starts, because the timer task posts to it
        // on its first run.
        initHandler();
        setRecordCtrlOnClickListener();
        setFinishRecordTextOnClickListener();
        setCancelRecordTextOnClickListener();
    }

    @Override
    protected void onDestroy() {
        // Stops and releases the recorder if the screen closes mid-recording; with no recorder
        // this does nothing.
        stopRecordAction();
        super.onDestroy();
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // Shows the raw info codes, for example when the recorder reaches the max duration set in
        // createMediaRecord.
        Toast.makeText(this, String.format("OnInfo what:%d extra%d", what, extra), Toast.LENGTH_SHORT).show();
    }

    public void cancelRecordAudio(View v) {
        finish();
    }

    private void initCanvasView() {
        cancelRecord = (TextView) findViewById(R.id.cancel_record);
        finishRecord = (TextView) findViewById(R.id.finish_record);
        recordTime = (TextView) findViewById(R.id.record_time);
        recordCtrlIcon = (ImageView) findViewById(R.id.record_ctrl_icon);

        content = (ScrollView) findViewById(R.id.content);
        workTitle = (TextView) findViewById(R.id.work_title);
        dynasty = (TextView) findViewById(R.id.dynasty);
        author = (TextView) findViewById(R.id.author);
        workContent = (TextView) findViewById(R.id.work_content);

        postText = (TextView) findViewById(R.id.post_text);

        poetryDetail = (RelativeLayout) findViewById(R.id.poetry_detail_layout);
        poetryDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecordAudioActivity.this, SearchActivity.class);
                intent.putExtra("type", "writework");
                // Request code 11 matches the check in onActivityResult, which reads the chosen
                // work from the "work" extra.
                startActivityForResult(intent, 11);
            }
        });
    }

    private void setRecordCtrlOnClickListener() {
        recordCtrlIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                record();
            }
        });
    }

    private void record() {
        // recordState is set to START before prepare. If prepare or start fails, the recorder is
        // released and the state goes back to STOP, so the next tap can start again.
        if (RECORD_STOP == recordState){
            recordState = RECORD_START;
            createMediaRecord();
            try {
                recorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                recorder.reset();
                recorder.release();
                recorder = null;
                recordState = RECORD_STOP;
                return;
            }
            try {
                recorder.start();
                startRecord = System.currentTimeMillis();
                initTimerTask();
                recordCtrlIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.record_start));
            } catch (Exception e) {
                recorder.reset();
                recorder.release();
                recorder = null;
                recordState = RECORD_STOP;
                ToastUtils.shortShowToast("录音失败，请允许应用录音权限");
            }
        } else if(RECORD_START == recordState) {
            // A tap while recording stops it, so the icon toggles between start and stop.
            stopRecordAction();
        }
    }

    private void setCancelRecordTextOnClickListener() {
        cancelRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping first releases the microphone; finish() does not end the activity at
                // once, so duration is still cleared afterward.
                stopRecordAction();
                finish();
                duration = 0;
            }
        });
    }

    private void setFinishRecordTextOnClickListener() {
        finishRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The commit step calls stopRecordAction again; that second call finds no recorder
                // and keeps the duration from the first.
                stopRecordAction();
                startCommitAudioActivity();
            }
        });
    }

    private void showWorkItemData(Works work) {
        if (null == work) {
            // With no work, the text area is hidden and the prompt asks the user to pick a work;
            // tapping it opens the search.
            poetryDetail.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
            postText.setText("+ 请选择文学作品");
            postText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            return;
        }
        poetryDetail.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);

        // The work object is kept as the tag of the dynasty and author views.
        dynasty.setTag(work);
        author.setTag(work);
        workTitle.setText(work.getTitle());
        dynasty.setText("[" + work.getDynasty() + "]");
        author.setText(work.getAuthor());
        workContent.setText(work.getContent());
        if (work != null && "indent".equals(work.getLayout())) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(work.getContent());
            // Indents only the first line of the content by 60 pixels, with a rest-line margin of
            // 0.
            ssb.setSpan(new LeadingMarginSpan.Standard(60, 0), 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            workContent.setText(ssb);
        } else if (work != null && "center".equals(work.getLayout())) {
            // Gravity is only ever set to centered here, never reset, so it stays centered if a
            // later pick has another layout.
            workContent.setGravity(Gravity.CENTER);
        }
    }

    private void createMediaRecord() {
        // MediaRecorder needs the source set before the output format and the format before the
        // encoder, so this order is required.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioSamplingRate(44100);
        // The recorder stops on its own at 720000 ms and reports it through onInfo; the handler
        // also stops it at the same mark.
        recorder.setMaxDuration(MAX_DURATION);
        recorder.setAudioEncodingBitRate(96000);
        recorder.setOutputFile(filename);
    }

    /**
     * 跳转到提交语音界面
     */
    private void startCommitAudioActivity() {
        // A recording is only passed on with a selected work and a nonzero duration; either
        // missing shows a toast and stays on this screen.
        if (null == work) {
            Toast.makeText(RecordAudioActivity.this, "请选择文学作品", Toast.LENGTH_SHORT).show();
            return;
        } else if (0 == duration) {
            Toast.makeText(RecordAudioActivity.this, "请先录音！", Toast.LENGTH_SHORT).show();
            return;
        }

        stopRecordAction();
        Intent intent = new Intent(RecordAudioActivity.this, CommitAudioActivity.class);
        intent.putExtra("workId", work.getId());
        intent.putExtra("duration", duration);
        intent.putExtra("audio", filename);
        startActivity(intent);
        // Reset so that returning here requires a new recording before committing again.
        duration = 0;
    }

    private void stopRecordAction() {
        try {
            // Only acts while a recorder exists, so repeated calls from finish, commit and destroy
            // are harmless.
            if (null != recorder) {
                // stop() throws if nothing was captured. The recorder is still released and the
                // timer cancelled, and no duration is kept.
                try {
                    recorder.stop();
                    duration = System.currentTimeMillis() - startRecord;
                } catch (RuntimeException e) {
                    duration = 0;
                }
                recorder.reset();
                recorder.release();
                recorder = null;
                recordState = RECORD_STOP;
                recordCtrlIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.record_end));
                // Shows 00:00 again so the next recording starts its display from zero.
                recordTime.setText("00:00");
                timer.cancel();
                timerTask.cancel();
            }
        }catch (Exception e){

        }
    }

    private void playRecordAudioFile() {

    }

    private void confirmCancelRecord() {

    }

    private void initTimerTask() {
        // A cancelled Timer cannot take new tasks and a TimerTask cannot be scheduled twice, so
        // both are replaced for each recording.
        if (null != timerTask) timerTask.cancel();
        if (null != timer) timer.cancel();

        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread and only posts while recording; the UI update happens
                // in the handler.
                if (null == recorder) return;

                if (RECORD_START == recordState) {
                    handler.sendEmptyMessage(0);
                }
            }
        };
        timer = new Timer();
        // The first tick fires immediately, then one per second.
        timer.schedule(timerTask, 0, 1000);
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A message can arrive after stopRecordAction has cleared the recorder, so those
                // late ticks are ignored.
                if (null == recorder) return;

                // The elapsed time is formatted as mm:ss by treating it as a date. For example,
                // 75000 ms shows as 01:15. The formatter uses UTC so the local time zone offset
                // does not shift the minutes.
                int time = (int)(System.currentTimeMillis() - startRecord);
                SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                recordTime.setText(sdf.format(time));
                // At 720000 ms the display reads 12:00, recording stops and a toast says the limit
                // was reached.
                if(time>=MAX_DURATION){
                    stopRecordAction();
                    Toast.makeText(RecordAudioActivity.this, "已经到达录音时长上线并停止录音", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11 && null != data) {
            // A null work from the search leaves the current work and display unchanged.
            work = (Works) data.getSerializableExtra("work");
            if (null != work) {
                showWorkItemData(work);
            }
        }
    }
}
