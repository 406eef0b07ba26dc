/*
 * Lets the user recite a chosen literary work aloud while a speech recognizer transcribes it, then
 * lays the transcript out along the work's segments and highlights it against the original. The
 * work comes from an intent extra or from SearchActivity's result, and showWorkItemData turns it
 * into the flattened reference string replaceContent. Tapping the record icon requests permissions
 * and starts MyRecognizer, whose status messages reach handleMsg through the Handler. Message 3
 * starts the timer and the wave, and message 6 with arg2 equal to 1 feeds recognized text to
 * subContent. A Timer posts a tick each second so the elapsed time can be shown, and stop or
 * cancel reset that state.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer;
import com.baidu.aip.asrwakeup3.core.recog.listener.MessageStatusRecogListener;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.PcmToWavUtil;
import com.daltetec.com.xichuangzhu.utils.TextTools;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.waveline.WaveLineView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReciteAudioActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    private TextView cancelRecord;
    private TextView finishRecord;
    private TextView recordTime;
    private ImageView recordCtrlIcon;
    private ScrollView content;
    private TextView workTitle, dynasty, author, workContent;
    private TextView postText;
    private Works work;
    private RelativeLayout poetryDetail;

    /**
     * 1000 * 15 * 60 = 900000 ms, so updateStatus stops recording at 15:00.
     */
    private final int MAX_DURATION = 1000 * 15 * 60;
    /**
     * Used only for timer ticks, kept apart from the recognizer codes 3, 6, 7 and 8 that handleMsg
     * also switches on.
     */
    private final int MSG_WHAT_CODE = 55;
    /**
     * Set when message 3 arrives; updateStatus subtracts it from the current time.
     */
    private long startRecord = 0;
    private final int RECORD_START = 0;
    private final int RECORD_STOP = 1;
    /**
     * Becomes RECORD_START only when message 3 arrives, not when startRecoed runs, so the record
     * icon's toggle follows the recognizer's report.
     */
    private int recordState = RECORD_STOP;
    private Timer timer = null;
    private TimerTask timerTask = null;
    private Handler handler = null;
    private int pid = 1536;
    /**
     * replaceTitle is the title with spaces removed and special characters replaced;
     * replaceContent is "title_dynasty·author_" followed by the whitespace-free content. Both stay
     * null until a work is shown.
     */
    private String replaceTitle, replaceContent;
    /**
     * Collects every recognized fragment since the last message 3; subContent re-lays out the
     * whole string each time.
     */
    private String speekResult = "";
    protected MyRecognizer myRecognizer;
    private ImageView audioLine;
    private WaveLineView audioWave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recite_audio);
        // Creates the Handler and recognizer before anything can start recording; initView must
        // run before showWorkItemData, which writes into the views.
        speechInit();
        Intent intent = getIntent();
        // Yields null when no work was passed, and showWorkItemData then shows the prompt to
        // choose one.
        work = (Works) AVCloudApiUtils.convertAVObject(intent.getStringExtra(Works.class.getSimpleName()));
        initView();
        showWorkItemData(work);
    }

    public void cancelRecordAudio(View v) {
        finish();
    }

    private void initView() {
        cancelRecord = findViewById(R.id.cancel_record);
        cancelRecord.setOnClickListener(this);
        finishRecord = findViewById(R.id.finish_record);
        finishRecord.setOnClickListener(this);
        recordTime = findViewById(R.id.record_time);
        recordCtrlIcon = findViewById(R.id.record_ctrl_icon);
        recordCtrlIcon.setOnClickListener(this);
        content = findViewById(R.id.content);
        workTitle = findViewById(R.id.work_title);
        dynasty = findViewById(R.id.dynasty);
        author = findViewById(R.id.author);
        workContent = findViewById(R.id.work_content);
        postText = findViewById(R.id.post_text);
        poetryDetail = findViewById(R.id.poetry_detail_layout);
        poetryDetail.setOnClickListener(this);
        audioLine = findViewById(R.id.audio_line);
        audioWave = findViewById(R.id.audio_wave);
    }

    /**
     * With a null work only the chooser prompt is shown and the method returns, leaving
     * replaceTitle and replaceContent unchanged.
     */
    private void showWorkItemData(Works work) {
        if (work == null) {
            poetryDetail.setVisibility(View.VISIBLE);
            content.setVisibility(View.GONE);
            postText.setText(getString(R.string.cr_choosework));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) postText
                    .getLayoutParams();
            params.leftMargin = Utils.dip2px(ReciteAudioActivity.this, 50);
            postText.setGravity(Gravity.CENTER);
            return;
        } else {
            poetryDetail.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
        }
        // For title "AB", dynasty "C" and author "D" the prefix becomes "AB_C·D_", and the content
        // is appended after it.
        replaceTitle = TextTools.replaceSpecial(work.getTitle().replaceAll(" ", ""));
        String postContent = replaceTitle + "_" + work.getDynasty() + "·" + work.getAuthor()
                + "_";
        if (work.getContent() != null) {
            String content = work.getContent();
            // "\s*" also matches empty strings, but replacing those with "" changes nothing, so
            // the net effect is that all whitespace is removed, e.g. "a b\nc" becomes "abc".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");

            Matcher m = p.matcher(content);
            String newstr = m.replaceAll("");
            postContent = postContent + newstr;
            // Set only when the work has content; otherwise replaceContent keeps whatever it held
            // before.
            replaceContent = postContent;
        }
        dynasty.setTag(work);
        author.setTag(work);
        workTitle.setText(work.getTitle());
        dynasty.setText("[" + work.getDynasty() + "]");
        author.setText(work.getAuthor());
    }

    private void speechInit() {
        // Built on the main thread in onCreate, so it binds to the main looper and handleMsg runs
        // on the UI thread, including for ticks posted from the Timer thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleMsg(msg);
            }
        };
        try {
            MessageStatusRecogListener recogListener = new MessageStatusRecogListener(handler);
            myRecognizer = new MyRecognizer(this, recogListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleMsg(Message msg) {
        L.i("rest---do===" + msg.toString() + '\n');
        switch (msg.what) {
            // Message 3 switches to the recording state, records the start time, starts the
            // one-second timer and the wave, and clears the previous transcript and its display.
            case 3:
                recordState = RECORD_START;
                recordCtrlIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.record_start));
                startRecord = System.currentTimeMillis();
                initTimerTask();
                showWave(true);
                speekResult = "";
                workContent.setText("");
                workTitle.setVisibility(View.GONE);
                author.setVisibility(View.GONE);
                break;
            case 6:
                // Only messages with arg2 equal to 1 are passed on; the text is trimmed before it
                // is appended.
                if (msg.arg2 == 1) {
                    String s = msg.obj.toString();
                    if (!TextUtils.isEmpty(s)) {
                        s = s.trim();
                    }
                    L.i("rest---短语音------" + s);
                    subContent(s);
                }
                break;
            case 7:
                L.i("rest---长语音==" + msg.toString());
                break;
            case MSG_WHAT_CODE:
                updateStatus();
                break;
            // Message 8 asks the user to check the recording and storage permissions.
            case 8:
                ToastUtils.shortShowToast("请检查手机录音或者存储权限是否开启");
                break;
        }
    }

    private void pcmToWav() {
        PcmToWavUtil pw = new PcmToWavUtil();
        pw.pcmToWav("", "");
    }

    private void initTimerTask() {
        // Each tick checks recordState, so nothing is posted once recording has stopped, even
        // before the timer is cancelled.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (recordState == RECORD_START) {
                    handler.sendEmptyMessage(MSG_WHAT_CODE);
                }
            }
        };
        timer = new Timer();
        // Delay 0 with a 1000 ms period, so the first tick shows 00:00 right away.
        timer.schedule(timerTask, 0, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_record:
                cancelRecord();
                break;
            case R.id.finish_record:
                stopRecord();
                break;
            case R.id.record_ctrl_icon:
                // The toggle depends on recordState, so before message 3 arrives a tap goes to
                // startRecoed again.
                if (recordState == RECORD_STOP) {
                    startRecoed();
                } else {
                    stopRecord();
                }
                break;
            case R.id.poetry_detail_layout: {
                // The chosen work comes back in onActivityResult under request code 11 as the
                // "work" extra.
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("type", "writework");
                startActivityForResult(intent, 11);
                break;
            }
        }
    }


    /**
     * The animated wave and the static line are shown alternately; the volume is fixed at 60.
     */
    private void showWave(boolean visibility) {
        if (visibility) {
            audioWave.setVisibility(View.VISIBLE);
            audioWave.startAnim();
            audioWave.setVolume(60);
        } else {
            audioWave.stopAnim();
            audioWave.setVisibility(View.GONE);
        }
        audioLine.setVisibility(visibility? View.GONE:View.VISIBLE);
    }

    private void updateStatus() {
        int displayTime = (int) (System.currentTimeMillis() - startRecord);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm:ss");
        // Formatting in UTC keeps the local offset out of the elapsed time; for example, 75000 ms
        // is shown as "01:15".
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        recordTime.setText(simpleDateFormat.format(displayTime));
        if (displayTime >= MAX_DURATION) {
            stopRecord();
            Toast.makeText(this, "已经到达录音时长上线并停止录音", Toast.LENGTH_SHORT).show();
        }
    }

    // 开始录音
    private void startRecoed() {
        // A work must be chosen first; replaceContent can still be null, and subContent then
        // ignores results.
        if (this.work == null) {
            Toast.makeText(this, "请选择文学作品", Toast.LENGTH_SHORT).show();
            return;
        }
        RxPermissions rxPermissions = new RxPermissions(this);

        // Emits true only if both permissions are granted.
        rxPermissions.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            Map<String, Object> params = new LinkedHashMap<String, Object>();
                            params.put("accept-audio-volume", true);
                            params.put("pid", pid);
                            params.put("vad.endpoint-timeout", 0);
                            // Each start passes the same file path under FileUtils.getXczDbPath().
                            params.put("outfile", FileUtils.getXczDbPath() + "outfile.pcm");
                            params.put("accept-audio-data", true);
                            if (myRecognizer != null) myRecognizer.start(params);
                        } else {
                            ToastUtils.shortShowToast("请开启手机录音及存储权限");
                        }
                    }
                });
    }

    // 取消录音
    private void cancelRecord() {
        // Differs from stopRecord only in calling cancel() instead of stop(); the UI reset and
        // timer teardown are the same.
        if (myRecognizer != null) myRecognizer.cancel();
        showWave(false);
        recordState = RECORD_STOP;
        recordCtrlIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.record_end));
        if (timer != null) {
            // Cancelled timers can't be reused, so initTimerTask creates a new Timer on the next
            // message 3.
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    private void stopRecord() {
        if (myRecognizer != null) myRecognizer.stop();
        showWave(false);
        recordState = RECORD_STOP;
        recordCtrlIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.record_end));
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null extra or a failed conversion leaves the current work and display as they are.
        if (requestCode == 11) {
            if (data != null) {
                Works work = (Works) AVCloudApiUtils.convertAVObject(data.getStringExtra("work"));
                this.work = work;
                if (this.work != null) {
                    showWorkItemData(work);
                }
            }
        }
    }

    private void subContent(String s) {
        // Appends the fragment, then splits replaceContent into text runs (linestr) and the
        // separators that close them (splitTextList), kept index-aligned. Separators before the
        // first run are dropped, and so is a final run with no separator after it.
        if (replaceContent == null) return;
        if (s != null) {
            speekResult = speekResult + s;
        } else {
            return;
        }
        List<String> linestr = new ArrayList<>();
        List<String> splitTextList = new ArrayList<>();
        char[] strs = replaceContent.toCharArray();
        StringBuilder cursorNumStr = null;
        String cursorChar = null;
        // For "AB_C·D_" the runs are AB, C and D, and the separators are "_", "·" and "_".
        for (int index = 0; index < strs.length; index++) {
            cursorChar = String.valueOf(strs[index]);
            //判断是高亮的符号还是文字，再做处理
            if (Utils.isSpecialNomalChar(cursorChar) || "_".equals(cursorChar) || "·".equals(cursorChar)) {
                // A run is stored only when a separator closes it. Two separators in a row are
                // joined into one separator entry.
                if (cursorNumStr != null && cursorNumStr.length() > 0) {
                    splitTextList.add(cursorChar);
                    linestr.add(cursorNumStr.toString());
                    cursorNumStr = null;
                } else if (!splitTextList.isEmpty()) {
                    int lastSplit = splitTextList.size() - 1;
                    splitTextList.set(lastSplit, splitTextList.get(lastSplit) + cursorChar);
                }
            } else {
                if (cursorNumStr == null) {
                    cursorNumStr = new StringBuilder();
                }
                cursorNumStr.append(cursorChar);
            }
        }
        try {
            // Lay the recognized text out along the segments of the original text
            int index = 0;
            StringBuilder totalStr = new StringBuilder();
            for (int i = 0; i < linestr.size(); i++) {
                cursorChar = linestr.get(i);
                String split = splitTextList.get(i);
                // Strict ">": a slice that exactly reaches the end falls through to the remainder
                // branch, which gives the same text but stops the loop.
                if (speekResult.length() > index + cursorChar.length()) {
                    totalStr.append(speekResult.substring(index, index + cursorChar.length()));
                    if ("_".equals(split)) {
                        totalStr.append("");
                    } else {
                        totalStr.append(split);
                    }
                    if (!"·".equals(split)) {
                        totalStr.append("\n");
                    }
                    index = index + cursorChar.length();
                    continue;
                }
                // The last partial segment takes whatever speech is left; later segments are not
                // shown.
                totalStr.append(speekResult.substring(index));
                if ("_".equals(split)) {
                    totalStr.append("");
                } else {
                    totalStr.append(split);
                }
                if (!"·".equals(split)) {
                    totalStr.append("\n");
                }
                break;
            }
            workContent.setGravity(Gravity.CENTER);
            // Cleared before the comparison, so an exception below leaves the view empty.
            workContent.setText("");
            List<Integer> compareStr = TextTools.getcompareStr(totalStr.toString(), replaceContent);
            // The shorter of the title length and the laid-out length, e.g. 2 for title "AB" and a
            // 7-character layout.
            int last = replaceTitle.length() > totalStr.toString().length() ? totalStr.toString().length() : replaceTitle.length();
            workContent.setText(TextTools.highRed(totalStr.toString(), compareStr, last));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the activity's lifecycle on to the wave view.
        audioWave.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        audioWave.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myRecognizer != null) {
            myRecognizer.release();
        }
        if (timer != null) timer.cancel();
        // Removes pending ticks so updateStatus can't run after destruction.
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (audioWave != null) audioWave.release();
    }
}
