/*
 * Shows a push-to-talk speech panel that runs a speech recognizer and hands the recognized text to
 * a registered SpeechListener. Holding the mic area for 200 ms starts recognition with the
 * currently chosen pid. Releasing after 500 ms or more stops it and waits for the result; an
 * earlier release cancels it. Recognizer status messages come back through the shared Handler into
 * handleMsg, which forwards the text and resets the panel. A popup changes pid for later presses,
 * and destroyRec releases the recognizer, the handler queue and the wave animation.
 */
package com.daltetec.com.xichuangzhu.bdsdk.speech;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer;
import com.baidu.aip.asrwakeup3.core.recog.listener.MessageStatusRecogListener;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.waveline.WaveLineView;

import java.util.LinkedHashMap;
import java.util.Map;

public class SpeechSearchView extends LinearLayout {
    private ImageView close;
    private View line;
    private WaveLineView waveLineView;
    private Context context;
    /**
     * Stays null when construction in speechInit throws; every use below is guarded by a null
     * check.
     */
    protected MyRecognizer myRecognizer;
    private TextView speechTxt;
    /**
     * Read by start() on each press, so a popup choice applies from the next press on; the default
     * matches the first popup entry.
     */
    private int pid = 1536;
    private TextView speechPid;
    private Handler handler;
    /**
     * Set on a long release and cleared only in updateBtnTextByStatus, so touches are ignored
     * while a result is pending.
     */
    private boolean isRecoging = false;
    private FrameLayout speech_say;
    private long downTime = 0l;

    public SpeechSearchView(Context context) {
        this(context, null);
    }
    /**
     * speechInit runs before initView so the handler and recognizer already exist when the touch
     * listener can fire.
     */
    public SpeechSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        speechInit();
        initView();
    }
    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.speech_layout, this);
        waveLineView = findViewById(R.id.speech_wave);
        line = findViewById(R.id.speech_line);

        close = findViewById(R.id.speech_close);
        speechPid = findViewById(R.id.speech_pid);
        speechPid.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopWindow(speechPid);
            }
        });
        speech_say = findViewById(R.id.speech_say);
        speechTxt = findViewById(R.id.speech_txt);
        speech_say.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are ignored while a result is pending after a release, and when the
                // recognizer failed to build in speechInit (a press then shows a toast). Returning
                // true keeps the gesture, so ACTION_UP arrives here.
                if (myRecognizer == null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    ToastUtils.shortShowToast("请检查麦克风或者录音权限是否开启");
                }
                if (!isRecoging && myRecognizer != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The time of the press is kept so ACTION_UP can measure how long the
                            // mic was held.
                            downTime = System.currentTimeMillis();
                            // Recording starts only after 200 ms, so a quick tap never reaches
                            // start(); the runnable also switches the panel to its recording look.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                                    vibrator.vibrate(50);
                                    speechTxt.setText("松开结束");
                                    speech_say.setBackgroundResource(R.drawable.speech_bg);
                                    line.setVisibility(GONE);
                                    waveLineView.setVisibility(VISIBLE);
                                    waveLineView.startAnim();
                                    start();
                                }
                            }, 200);
                            break;
                        case MotionEvent.ACTION_UP:
                            // For example, a release at 150 ms drops the pending start, while a
                            // release at 350 ms cancels a recognition that already began; both
                            // show the hold-to-talk toast.
                            if (System.currentTimeMillis() - downTime < 500) {
                                // Passing null clears every callback and message on this handler,
                                // both the delayed start and any queued recognizer status.
                                handler.removeCallbacksAndMessages(null);
                                ToastUtils.shortShowToast("请按住话筒讲话");
                                speech_say.setBackgroundResource(0);
                                updateBtnTextByStatus();
                                myRecognizer.cancel();
                            } else {
                                speech_say.setBackgroundResource(0);
                                speechTxt.setText("正在识别...");
                                // The panel stays in "recognizing" mode until a status message 6,
                                // 7 or 8 reaches handleMsg.
                                isRecoging = true;
                                myRecognizer.stop();
                            }
                            break;
                    }
                }
                return true;
            }
        });
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeView();
            }
        });
    }

    /**
     * The LinkedHashMap keeps the parameters in insertion order; volume callbacks are turned off
     * and the selected pid is sent with them.
     */
    private void start() {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("accept-audio-volume", false);

        params.put("pid", pid);

        params.put("vad.endpoint-timeout", 0); // 长语音

        myRecognizer.start(params);
    }

    private void speechInit() {
        // Created without a Looper argument, so messages from MessageStatusRecogListener run on
        // the thread that built this view, where UI updates are allowed.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                handleMsg(msg);
            }
        };
        // If construction throws, myRecognizer stays null, the error is logged and each press
        // only shows a toast.
        try {
            MessageStatusRecogListener listener = new MessageStatusRecogListener(handler);
            myRecognizer = new MyRecognizer(context, listener);
        } catch (Exception e) {
            L.i("speech recognizer init error: " + e);
        }
    }

    // recognizer status codes: 6 finished, 7 stopped, 8 error
    private void handleMsg(Message msg) {
        L.i("rest---do===" + msg.obj + "\n" + msg.what);
        switch (msg.what) {
            case 6:
                // Only when arg2 is 1 is msg.obj treated as the final text; the panel is reset
                // either way.
                if (msg.arg2 == 1) {
                    String result = msg.obj.toString();
                    // Surrounding whitespace is trimmed from non-empty text before it reaches the
                    // listener.
                    if (!TextUtils.isEmpty(result))
                        result = result.trim();
                    L.i("rest--" + result);
                    if (listener != null)
                        listener.onfinish(result);
                }
                updateBtnTextByStatus();
                break;
            case 7:
                updateBtnTextByStatus();
                break;
            case 8:
                ToastUtils.shortShowToast("请检查麦克风或者录音权限是否开启");
                updateBtnTextByStatus();
                break;
        }
    }
    /**
     * Clears the recognizing flag and restores the idle UI; the mic background is reset by the
     * touch handler, not here.
     */
    private void updateBtnTextByStatus() {
        isRecoging = false;
        waveLineView.stopAnim();
        line.setVisibility(VISIBLE);
        waveLineView.setVisibility(GONE);
        speechTxt.setText("按住开始");
    }
    /**
     * Builds a new focusable popup on each click, anchored under the given view; each entry sets
     * pid and the label together, then dismisses the popup.
     */
    private void showPopWindow(View view) {
        View popView = LayoutInflater.from(context).inflate(R.layout.pid_poplayout, null, false);
        final PopupWindow window = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.color_white)));
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        window.showAsDropDown(view,0,0);

        TextView normalView = popView.findViewById(R.id.sp_normal);
        TextView yueView = popView.findViewById(R.id.sp_yue);
        TextView siView = popView.findViewById(R.id.sp_si);
        normalView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pid = 1536;
                speechPid.setText("普通话");
                window.dismiss();
            }
        });
        yueView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pid = 1637;
                speechPid.setText("粤    语");
                window.dismiss();
            }
        });
        siView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pid = 1837;
                speechPid.setText("四川话");
                window.dismiss();
            }
        });
    }

    /**
     * Receives the trimmed result on the handler's thread; if it is null, results are only logged.
     */
    private SpeechListener listener;

    public interface SpeechListener {
        void onfinish(String result);
    }

    public void setSpeechListener(SpeechListener speechListener) {
        this.listener = speechListener;
    }
    /**
     * Resets the recognizing state and UI, plays the window_out animation, then hides the whole
     * panel.
     */
    private void closeView() {
        updateBtnTextByStatus();
        Animation windowOut = AnimationUtils.loadAnimation(context, R.anim.window_out);
        startAnimation(windowOut);
        waveLineView.stopAnim();
        waveLineView.setVisibility(GONE);
        line.setVisibility(VISIBLE);
        setVisibility(GONE);
    }

    public void resume() {
        waveLineView.onResume();
    }
    public void pause() {
        waveLineView.onPause();
    }
    /**
     * Hides the wave and shows the idle line only if the wave animation is running.
     */
    public void stop() {
        if (waveLineView.isRunning()) {
            waveLineView.setVisibility(GONE);
            line.setVisibility(VISIBLE);
        }
    }

    /**
     * Each release is null-checked because the recognizer can be missing after a failed init;
     * clearing the handler drops pending starts and status messages.
     */
    public void destroyRec() {
        if (myRecognizer != null)
            myRecognizer.release();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        if (waveLineView != null)
            waveLineView.release();
    }

}
