/*
 * Base view for one quiz question page. It runs a countdown, sends the player's answer or a skip
 * to a cloud function, and reports back through ClickAnsListener. startQues starts a Timer whose
 * task posts a message every 10 ms. The Handler advances the ProgressBar on the main thread and
 * calls doSkip once the count reaches max. Subclasses must set progressBar before startQues runs,
 * and the shown ones call destroyTimer before doAnsawer so no tick lands during the request. The
 * context must be a QuestionGameActivity, since both requests show and hide its loading dialog.
 */
package com.daltetec.com.xichuangzhu.question;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BaseQuestionItem extends LinearLayout {
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    public interface ClickAnsListener {
        void onClick();

        void onSkip();
    }

    public ClickAnsListener clickAnsLis;
    /**
     * Number of ticks in the countdown. At one tick per 10 ms, 2000 ticks last about 20 seconds.
     * Subclasses also use it as the ProgressBar maximum.
     */
    public int max = 2000;
    /**
     * Ticks counted so far. It is never reset, so a countdown restarted after a failed answer
     * resumes where it stopped.
     */
    private int progress = 0;
    public ProgressBar progressBar;

    public QuizQuestion quizQuestion;
    public Context context;

    public BaseQuestionItem(Context context, QuizQuestion quizQuestion) {
        super(context);
        this.context = context;
        this.quizQuestion = quizQuestion;
        if (context instanceof QuestionGameActivity) {
            this.quizId = ((QuestionGameActivity) context).getQuizID();
        }
    }

    /**
     * Built with the no-argument constructor, so it belongs to the thread that creates the view
     * and may touch the ProgressBar. Each message is one tick: messages 1 to 2000 show progress 0
     * to 1999. The 2001st finds progress equal to max, stops the timer and skips.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progress == max) {
                destroyTimer();
                doSkip();  //自动跳过
            } else {
                progressBar.setProgress(progress);
                ++progress;
            }
        }
    };

    /**
     * Builds a fresh Timer and task on each call, because a cancelled Timer cannot be scheduled
     * again. The task only posts to the handler, so no view work runs on the timer thread.
     */
    public void startQues() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };

        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(mTimerTask, 0, 10);
    }

    private String quizId;

    /**
     * Shows the activity's loading dialog, then sends the question id, the answer text and the
     * quiz id taken at construction.
     */
    public void doAnsawer(String answer) {
        ((QuestionGameActivity) context).showDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("questionId", quizQuestion.getObjectId());
        params.put("answer", answer);
        params.put("quizId", quizId);
        // The listener is told to move on only once the server took the answer; otherwise the
        // question stays open and its countdown goes on.
        AVCloudApiUtils.callFunctionInBackground("answerQuizQuestion2", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                ((QuestionGameActivity) context).cancelDialog();
                // On error the message is shown as a toast and the countdown restarts from its
                // stored progress.
                if (e != null) {
                    ToastUtils.shortShowToast(e.getMessage());
                    startQues();
                    return;
                }
                if (clickAnsLis != null)
                    clickAnsLis.onClick();
            }
        });
    }

    /**
     * Called by the handler when time runs out. The listener's onSkip runs once the call returns,
     * whether or not it returned an error, so a skip moves the quiz on even when the request
     * fails.
     */
    public void doSkip() {
        ((QuestionGameActivity) context).showDialog();
        Map<String, Object> params = new HashMap<>();
        params.put("questionId", quizQuestion.getObjectId());
        params.put("quizId", quizId);
        AVCloudApiUtils.callFunctionInBackground("skipQuizQuestion2", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                ((QuestionGameActivity) context).cancelDialog();
                if (clickAnsLis != null)
                    clickAnsLis.onSkip();
            }
        });
    }

    /**
     * Stops the timer and also clears queued handler messages, so ticks already posted cannot
     * advance the bar or trigger a skip afterwards. The null checks make a second call harmless,
     * as when the handler stops the timer and onDestroy stops it again.
     */
    public void destroyTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void setClickAnsLis(ClickAnsListener clickAnsLis) {
        this.clickAnsLis = clickAnsLis;
    }
}
