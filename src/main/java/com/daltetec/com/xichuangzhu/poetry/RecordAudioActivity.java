/*
 * Records a spoken reading of a literary work to one audio file and passes that file on to
 * CommitAudioActivity. The work arrives as a serialized object in the intent, or the user picks it
 * through SearchActivity, and it is shown in the scroll view before recording. Tapping the record
 * icon asks for microphone and storage permissions, then toggles the MediaRecorder between started
 * and stopped. While recording, a Timer fires every 500 ms on its own thread and posts to a
 * Handler, which updates the elapsed time and the wave volume and stops at the fifteen-minute cap.
 * The recorder, recordState, startRecord and duration fields are shared by these paths, and
 * stopRecordAction tears down a running recorder.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.leancloud.AVException;
import cn.leancloud.AVQuery;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.GetCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionKindListDao;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.waveline.WaveLineView;
import com.nostra13.universalimageloader.utils.L;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class RecordAudioActivity extends MyBaseActivity implements MediaRecorder.OnInfoListener {
    /**
     * Every recording is written to this same path, so each new take replaces the file left by the
     * previous one.
     */
    private final String filename = FileUtils.getXczDbPath() + "android.mp3";
    private String channelId;
    /**
     * Fifteen minutes in milliseconds (1000 × 60 × 15 = 900000). It is given to
     * MediaRecorder.setMaxDuration and is also checked by the handler on each tick.
     */
    private final int MAX_DURATION = 1000 * 60 * 15;
    private Works work;
    private MediaRecorder recorder;
    private final int RECORD_START = 0x00;
    private final int RECORD_STOP = 0x01;
    private final int RECORD_PAUSE = 0x02;
    /**
     * Length in milliseconds of the last finished recording. stopRecordAction sets it, and a
     * failed stop, cancel, or a successful hand-off sets it back to 0. startCommitAudioActivity
     * refuses to continue while it is 0.
     */
    private long duration = 0;
    private long startRecord = 0;

    private int recordState = RECORD_STOP;
    private TextView cancelRecord;
    private TextView finishRecord;
    private TextView recordTime;
    private ImageView recordCtrlIcon;

    private ScrollView content;
    private TextView workTitle;
    private TextView dynasty;
    private TextView author;
    private TextView workContent;

    private RelativeLayout poetryDetail;
    private TextView postText;

    private Timer timer = null;
    private Handler handler = null;
    private TimerTask timerTask = null;
    private ImageView audioLine;
    private WaveLineView audioWave;
    /**
     * Divisor applied to the recorder's peak amplitude before it is converted to decibels in
     * updateMicStatus.
     */
    private int BASE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_comment);

        channelId = getIntent().getStringExtra("channelId");
        // If the intent carries no work, this is null and showWorkItemData shows the prompt to
        // choose one.
        work = (Works) AVCloudApiUtils.convertAVObject(getIntent().getStringExtra(Works.class.getSimpleName()));
        // An object with no title is treated as a stub, and the full work is fetched by id. If the
        // fetch returns null, the stub is kept and initData still runs.
        if (work != null && TextUtils.isEmpty(work.getTitle())) {
            getRemoteWork(work.getObjectId(), () -> initData());
        } else {
            initData();
        }
    }

    private void getRemoteWork(String id, Runnable r) {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", id);
        AVCloudApiUtils.rpcFunctionInBackground("getWorkById", params, new FunctionCallback<Works>() {
            @Override
            public void done(Works resuWorks, AVException e) {
                if (resuWorks != null) {
                    work = resuWorks;
                }
                // The callback runs initData whether or not the fetch succeeded, so the listeners
                // are always set.
                r.run();
            }
        });
    }

    /**
     * The views must be looked up first, because showWorkItemData and the listeners use them. The
     * handler must exist before any recording starts, because the timer task posts to it.
     */
    private void initData() {
        initCanvasView();
        showWorkItemData(work);
        initHandler();
        setRecordCtrlOnClickListener();
        setFinishRecordTextOnClickListener();
        setCancelRecordTextOnClickListener();
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        Toast.makeText(this, String.format("OnInfo what:%d extra%d", what, extra), Toast.LENGTH_SHORT).show();
    }

    public void cancelRecordAudio(View view) {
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
        // The placeholder is only visible when no work is set. It opens SearchActivity in
        // "writework" mode, and request code 11 is matched in onActivityResult.
        poetryDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RecordAudioActivity.this, SearchActivity.class);
                intent.putExtra("type", "writework");
                startActivityForResult(intent, 11);
            }
        });
        audioLine = (ImageView) findViewById(R.id.audio_line);
        audioWave = (WaveLineView) findViewById(R.id.audio_wave);
    }


    private void setRecordCtrlOnClickListener() {
        recordCtrlIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a work there is nothing to read, so recording is refused before
                // permissions are even requested.
                if (work == null) {
                    Toast.makeText(RecordAudioActivity.this, "请选择文学作品", Toast.LENGTH_SHORT).show();
                    return;
                }
                RxPermissions rxPermissions = new RxPermissions(RecordAudioActivity.this);
                // RxPermissions emits a single Boolean for the combined request, true only when
                // both permissions are granted.
                rxPermissions.request(Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(new Observer<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Boolean isPermission) {
                                // Playback is paused whether or not the permissions were granted,
                                // so it does not carry on into the recording.
                                if (AudioPlayer.getInstance().isPlaying()) {
                                    AudioPlayer.getInstance().pause();
                                }
                                closeAudio();
                                // The same icon both starts and stops, because record() branches
                                // on recordState.
                                if (isPermission) {
                                    record();
                                } else {
                                    ToastUtils.shortShowToast("请开启手机录音及存储权限");
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            }
        });
    }

    /**
     * In the stopped state it creates, prepares and starts a recorder. In the started state it
     * stops. Each failure path releases the recorder and returns recordState to RECORD_STOP, so
     * the next tap starts over from scratch.
     */
    private void record() {
        if (RECORD_STOP == recordState) {
            //开始录音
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
                // startRecord is taken only after start() returns, so the displayed time and the
                // stored duration count from the real start.
                startRecord = System.currentTimeMillis();
                initTimerTask();
                recordCtrlIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.record_start));
            } catch (Exception e) {
                ToastUtils.shortShowToast("录音失败，请允许应用录音及存储权限");
                recorder.release();
                recorder = null;
                recordState = RECORD_STOP;
                return;
            }
            // The wave is shown only once start has succeeded.
            showWave(true);
        } else if (recordState == RECORD_START) {
            stopRecordAction();
        }
    }

    private void setCancelRecordTextOnClickListener() {
        cancelRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zeroing duration after the stop discards the take: a later tap on finish then
                // reports that nothing has been recorded.
                stopRecordAction();
                duration = 0;
            }
        });
    }

    private void setFinishRecordTextOnClickListener() {
        finishRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stop comes first so that duration reflects the take just made. The second
                // stopRecordAction inside startCommitAudioActivity does nothing because the
                // recorder is already null.
                stopRecordAction();
                startCommitAudioActivity();
            }
        });
    }

    /**
     * With a null work it shows the choose-a-work prompt, centered and shifted 50 dp from the
     * left. Otherwise it hides the prompt and fills the title, dynasty and author fields, then the
     * body text.
     */
    private void showWorkItemData(Works work) {
        if (work == null) {
            poetryDetail.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
            postText.setText(getString(R.string.cr_choosework));
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) postText.getLayoutParams();
            lp.leftMargin = Utils.dip2px(this, 50);
            postText.setGravity(Gravity.CENTER);
            return;
        } else {
            poetryDetail.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
        }
        dynasty.setTag(work);
        author.setTag(work);
        workTitle.setText(work.getTitle());
        dynasty.setText("[" + work.getDynasty() + "]");
        author.setText(work.getAuthor());
        // A work without content still shows its header fields, but the body view keeps whatever
        // text it had before.
        if (work.getContent() == null) {
            return;
        }
        // Carriage returns are removed so that "\r\n" line breaks do not show up as extra
        // characters.
        String content = work.getContent().replaceAll("\r", "");//去掉\r
        workContent.setText(content);
        if (work != null && "indent".equals(work.getLayout())) {//首行缩进
            SpannableStringBuilder ssb = new SpannableStringBuilder(content);
            // The first line of the text is indented by 60 pixels and all following lines by 0.
            // The span covers the whole text, so it takes effect on every paragraph.
            LeadingMarginSpan.Standard ls = new LeadingMarginSpan.Standard(60,0);
            ssb.setSpan(ls,0,ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            workContent.setText(ssb);
        }else if(work != null && "center".equals(work.getLayout())){
            workContent.setGravity(Gravity.CENTER);
        }
    }

    /**
     * MediaRecorder requires this order: audio source, then output format, then encoder, then the
     * remaining settings. The settings here are AAC at 44.1 kHz and 96 kbps, capped at
     * MAX_DURATION.
     */
    private void createMediaRecord() {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 音频输入源
        recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioSamplingRate(44100);
        recorder.setMaxDuration(MAX_DURATION);
        recorder.setAudioEncodingBitRate(96000);
        recorder.setOutputFile(filename);
    }

    /**
     * The extras are passed along as the work's string form, the duration in milliseconds and the
     * file path, plus channelId only when one came in. Clearing duration afterwards means that
     * returning to this screen needs a fresh recording before the next commit.
     */
    private void startCommitAudioActivity() {
        if (work == null) {
            Toast.makeText(RecordAudioActivity.this, "请选择文学作品", Toast.LENGTH_SHORT).show();
            return;
        }
        if (duration == 0) {
            Toast.makeText(RecordAudioActivity.this, "请先录音！", Toast.LENGTH_SHORT).show();
            return;
        }
        stopRecordAction();
        Intent intent = new Intent(RecordAudioActivity.this, CommitAudioActivity.class);
        intent.putExtra("work", work.toString());
        intent.putExtra("duration", duration);
        intent.putExtra("audio", filename);
        if (!TextUtils.isEmpty(channelId)) {
            intent.putExtra("channelId", channelId);
        }
        startActivity(intent);
        duration = 0;
    }

    private void stopRecordAction() {
        try {
            if (recorder != null) {
                // Elapsed time is measured before stop() is called. For example, a start at 10000
                // and a stop at 73500 give a duration of 63500 ms.
                duration = System.currentTimeMillis() - startRecord;
                try {
                    recorder.stop();
                } catch (RuntimeException e) {
                    // No valid audio was captured, so there is nothing to commit.
                    duration = 0;
                }
                // Setting recorder to null after release makes every later call of this method a
                // no-op until a new recording starts.
                recorder.reset();
                recorder.release();
                recorder = null;
                recordState = RECORD_STOP;
                recordCtrlIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.record_end));
                recordTime.setText("00:00");
                // A failed start releases the recorder, so timer and timerTask are set whenever
                // this point is reached.
                timer.cancel();
                timerTask.cancel();
                showWave(false);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Any earlier timer and task are cancelled first, so only one ticker runs at a time. The
     * schedule (delay 0, period 500) gives an immediate tick and then two ticks per second.
     */
    private void initTimerTask() {
        if (null != timerTask) {
            timerTask.cancel();
        }
        if (null != timer) {
            timer.cancel();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (recorder == null) {
                    return;
                }
                if (recordState == RECORD_START) {
                    // Views may not be touched from the Timer thread, so the task only posts an
                    // empty message, and the handler does the UI work.
                    handler.sendEmptyMessage(0);
                }
            }
        };
        timer = new Timer();
        timer.schedule(timerTask, 0, 500);

    }

    private void initHandler() {
        // A Handler built without a Looper argument is bound to the looper of the thread that
        // calls initHandler, so handleMessage runs on that thread.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                if (recorder == null) {
                    return;
                }
                updateMicStatus();
                // This local variable shadows the duration field and is used only for display and
                // for the cap check.
                int duration = (int) (System.currentTimeMillis() - startRecord);
                SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
                // Formatting in UTC makes the millisecond count read as a time span rather than a
                // local clock time. For example, 75300 ms is shown as "01:15", and the cap of
                // 900000 ms is shown as "15:00".
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                recordTime.setText(sdf.format(duration));
                // Once the cap is reached, stopRecordAction finalizes the file and fills duration
                // here, in addition to the limit that MediaRecorder enforces itself.
                if (duration >= MAX_DURATION) {
                    stopRecordAction();
                    Toast.makeText(RecordAudioActivity.this, "已经到达录音时长上线并停止录音", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    private void updateMicStatus() {
        if (recorder != null) {
            // getMaxAmplitude returns the peak since the previous call, from 0 to 32767. For
            // example, an amplitude of 1000 gives a ratio of 100 and 40 dB. The top value gives
            // about 70 dB, and an amplitude of 10 or less gives 0.
            double ratio = (double) recorder.getMaxAmplitude() / BASE;
            double db = 0;// 分贝
            if (ratio > 1) {
                db = 20 * Math.log10(ratio);
            }
            L.i("分贝值：" + db + "----" + ratio);
            audioWave.setVolume((int) db);
        }
    }

    /**
     * Swaps the animated wave for the static line image. The wave is shown only while recording.
     */
    private void showWave(boolean show) {
        if (show) {
            audioWave.setVisibility(View.VISIBLE);
            audioWave.startAnim();
        } else {
            audioWave.stopAnim();
            audioWave.setVisibility(View.GONE);
        }
        audioLine.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 11 matches the search started from the placeholder. data is null when the user
        // backs out without choosing a work.
        if (requestCode == 11 && data != null) {
            work = (Works) AVCloudApiUtils.convertAVObject(data.getStringExtra("work"));
            if (work != null) {
                // The returned object is used only for its local id, and the full work is then
                // looked up again.
                getWorks(work.getLocalWorkId());
            }
        }
    }
    /**
     * The local database is queried on a background thread. If nothing is found there,
     * onPostExecute queries the server by workId on the main thread. The display is refreshed only
     * when one of the two lookups returns a work. Otherwise work keeps the object from the search
     * result without being redrawn.
     */
    private void getWorks(final int workId){
        new AsyncTask<String,String,String>(){
            private Works found;
            @Override
            protected String doInBackground(String... params) {
                CollectionKindListDao dao = new CollectionKindListDao(RecordAudioActivity.this);
                // The result is kept in the task and copied to the field on the main thread. A null
                // result here sends onPostExecute to the remote query.
                found = dao.getWorksById(""+workId);
                return null;
            }
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                if (found == null) {
                    AVQuery<Works> postQuery = AVQuery.getQuery(Works.class);
                    postQuery.whereEqualTo("workId", workId);
                    AVCloudApiUtils.getFirstInBackground(postQuery, new GetCallback<Works>() {
                        public void done(Works object, AVException e) {
                            // A failed or empty remote query leaves both work and the display
                            // unchanged.
                            if (object != null && e==null) {
                                work = object;
                                showWorkItemData(work);
                            }
                        }
                    });
                }else{
                    work = found;
                    showWorkItemData(work);
                }
            }
        }.execute();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (audioWave != null) {
            // The wave view is created in initCanvasView, which may run later than onResume when
            // the work is fetched remotely, so it is null-checked here.
            audioWave.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (audioWave != null) {
            audioWave.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Any recording still running is stopped here, so the recorder and the timer do not
        // outlive the activity.
        stopRecordAction();
        if (audioWave != null) {
            audioWave.release();
        }
        super.onDestroy();
    }
}
