/*
 * Introduces one quiz before play: it reads the quiz passed as a string extra, shows its title,
 * question count and participant count, and preloads the quiz's questions from a cloud function.
 * The start button runs a phone-binding check and then a login check. It then asks the server
 * through startQuiz whether this user already took part, and only a fresh start opens
 * QuestionGameActivity with the quiz and the filtered questions and closes this screen. The
 * ranking button opens RankListActivity once the user is logged in.
 */
package com.daltetec.com.xichuangzhu.question;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.controls.UserPhoneController;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.utils.StatusBarUtil;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionSplashActivity extends AppCompatActivity {
    private Quiz quiz;
    private FontTextView qutitle;
    private TextView quIndex;
    private TextView go;
    private TextView goList;
    /**
     * Null until getQuestions receives a non-empty reply; while it is null the start button does
     * nothing.
     */
    private List<QuizQuestion> quizQuestions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(this);
        setContentView(R.layout.activity_question_splash);
        quiz = (Quiz) AVCloudApiUtils.convertAVObject(getIntent().getStringExtra("quiz"));
        // When the extra does not yield a quiz, the bare layout stays with no views wired and no
        // questions requested.
        if (quiz == null) {
            return;
        }
        initView();
        getQuestions();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again on every return to this screen, so questions load once the user comes back
        // from logging in; getQuestions returns early while logged out.
        getQuestions();
    }

    private void initView() {
        qutitle = findViewById(R.id.qu_title);
        qutitle.setText(quiz.getTitle());
        qutitle.setTypeface();
        quIndex = findViewById(R.id.qu_index);
        quIndex.setText(quiz.getQuCount() + " 道题，" + quiz.getUserCount() + " 人参与");
        go = findViewById(R.id.qu_go);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserPhoneController.checkUserPhone(QuestionSplashActivity.this)) {
                    //还未绑定手机
                    return;
                }
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(QuestionSplashActivity.this, LoginActivity.class));
                } else {
                    // A tap before the questions arrive is ignored rather than queued.
                    if (quizQuestions != null) {
                        startQuestion();
                    }

                }
            }
        });
        goList = findViewById(R.id.qu_list);
        goList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(QuestionSplashActivity.this, LoginActivity.class));
                } else {
                    startActivity(new Intent(QuestionSplashActivity.this, RankListActivity.class).putExtra("quiz", quiz.toString()));
                }
            }
        });
    }

    private void startQuestion() {
        Map map = new HashMap<>();
        map.put("quizId", quiz.getObjectId());
        AVCloudApiUtils.callFunctionInBackground("startQuiz", map, new FunctionCallback<Map>() {
            @Override
            public void done(Map aBoolean, AVException e) {
                // Starts the game only when the server reports the quiz was not already started; a
                // null reply or a network error shows a failure toast instead.
                if (e != null || aBoolean == null) {
                    ToastUtils.shortShowToast("网络错误，请稍后重试");
                    return;
                }
                if (!(boolean) aBoolean.get("started")) {
                    // The quiz and the question list are passed on as strings; finish() takes this
                    // screen off the back stack.
                    startActivity(new Intent(QuestionSplashActivity.this, QuestionGameActivity.class)
                            .putExtra("quiz", quiz.toString()).putStringArrayListExtra("questions", AVCloudApiUtils.convertAvObjList(quizQuestions)));
                    finish();
                } else {
                    ToastUtils.shortShowToast("你已经参与过");
                }
            }
        });
    }

    private void getQuestions() {

        // Both guards matter: the fetch is only for logged-in users, and quiz stays null when
        // onCreate returned early while onResume still runs.
        if (!Utils.isLogin() || quiz == null) {
            return;
        }
        Map map = new HashMap<>();
        map.put("quizId", quiz.getObjectId());
        AVCloudApiUtils.rpcFunctionInBackground("getQuizQuestions2", map, new FunctionCallback<List<QuizQuestion>>() {
            @Override
            public void done(List<QuizQuestion> objectList, AVException e) {
                // A null or empty reply leaves quizQuestions as it was; a non-empty reply replaces
                // it with a new list.
                if (objectList != null && objectList.size() > 0) {
                    quizQuestions = new ArrayList<>();
                    for (QuizQuestion question : objectList) {
                        // Keeps only kinds below 4; e.g. a question of kind 4 or 5 is left out of
                        // the list handed to the game.
                        if (question.getKind() < 4) {
                            quizQuestions.add(question);
                        }
                    }
                }
            }
        });
    }

}
