/*
 * Runs a quiz. The quiz and its questions come in as serialized strings in the intent, and a
 * ViewPager shows one question page per entry, built by its kind. Page 0 starts its countdown when
 * created, and later pages start when selected. Each page reports an answer or a skip through its
 * listener, which moves to the next page. On the last page it calls the finishQuiz cloud function
 * and opens RankListActivity with the result. Pages call showDialog and cancelDialog around their
 * requests, onDestroy stops every page's timer, and leaving early goes through a confirmation
 * dialog.
 */
package com.daltetec.com.xichuangzhu.question;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.CustomViewPagerTransformer;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionGameActivity extends XCZBaseFragmentActivity {
    private ViewPager viewPager;
    private TextView title;
    private List<QuizQuestion> quizQuestions;
    private Quiz quiz;
    /**
     * Every page built so far, keyed by position. It is used to start a page's timer on selection
     * and to stop all timers in onDestroy.
     */
    private Map<Integer, BaseQuestionItem> itemViews = new HashMap<>();
    private QuestionAdapter adapter;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window resizes when the soft keyboard opens, so the content is laid out in the space
        // left above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_question_game);

        quiz = (Quiz) AVCloudApiUtils.convertAVObject(getIntent().getStringExtra("quiz"));
        List list = AVCloudApiUtils.deConvertAvObjList(getIntent().getStringArrayListExtra("questions"));
        quizQuestions = list;
        // With no questions the activity stops here: no views are bound and loadingDialog stays
        // null, which is why showDialog and cancelDialog check it.
        if (quizQuestions == null || quizQuestions.size() == 0) {
            return;
        }
        initView();
    }

    private void initView() {
        loadingDialog = new LoadingDialog(this);
        title = (TextView) findViewById(R.id.title_text);
        // Titles read "Question N", numbered from 1 while pager positions start at 0.
        title.setText("第 1 题");
        viewPager = (ViewPager) findViewById(R.id.ques_vp);
        viewPager.setPageTransformer(false, new CustomViewPagerTransformer(this));
        adapter = new QuestionAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // ViewPager does not call onPageSelected for the first page shown, so page 0
                // starts itself in instantiateItem. The null check covers a page that has not been
                // built yet.
                if (itemViews.get(position) != null)
                    itemViews.get(position).startQues();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Answers and skips are handled the same way. Example with 5 questions: pos 4 finishes the
     * quiz, while pos 1 moves to page 2 and sets the title to question 3.
     */
    private void doAnswer(int pos) {
        if (pos == quizQuestions.size() - 1) {
            finishQuiz();
        } else {
            viewPager.setCurrentItem(pos + 1, true);
            title.setText("第 " + (pos + 2) + " 题");
        }


    }

    private void doSkip(int pos) {
        if (pos == quizQuestions.size() - 1) {
            finishQuiz();
        } else {
            viewPager.setCurrentItem(pos + 1, true);
            title.setText("第 " + (pos + 2) + " 题");
        }
    }

    /**
     * The toast announces completion before the request is sent. A null result, as on error, only
     * dismisses the dialog and leaves the player on the last page. Otherwise the result and the
     * quiz are passed on as strings, show is set to true, and this activity closes.
     */
    private void finishQuiz() {
        ToastUtils.longShowToast("完成测验");
        loadingDialog.show();
        Map<String, Object> finParams = new HashMap<>();
        finParams.put("quizId", quiz.getObjectId());

        AVCloudApiUtils.rpcFunctionInBackground("finishQuiz", finParams, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, AVException e) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                QuizResult quizResult = (QuizResult) result;
                if (quizResult != null) {
                    startActivity(new Intent(QuestionGameActivity.this, RankListActivity.class)
                            .putExtra("quizResult", quizResult.toString())
                            .putExtra("quiz", quiz.toString())
                            .putExtra("show", true));
                    finish();
                }
            }
        });
    }

    private class QuestionAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return quizQuestions.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            BaseQuestionItem view = null;
            // Kinds 0, 1 and 2 build the choice, tap-to-build and typed pages; kind 3 builds a
            // QuestionImgItem.
            if (quizQuestions.get(position).getKind() == 0) {
                view = new QuestionChooseItem(QuestionGameActivity.this, quizQuestions.get(position));
            } else if (quizQuestions.get(position).getKind() == 1) {
                view = new QuestionClickItem(QuestionGameActivity.this, quizQuestions.get(position));
            } else if (quizQuestions.get(position).getKind() == 2) {
                view = new QuestionFillItem(QuestionGameActivity.this, quizQuestions.get(position));
            } else if (quizQuestions.get(position).getKind() == 3) {
                view = new QuestionImgItem(QuestionGameActivity.this, quizQuestions.get(position));
            }

            // Kept by position, so a page that ViewPager builds again replaces its old view.
            itemViews.put(position, view);
            container.addView(view);
            // Only page 0 starts here; the other pages start in onPageSelected.
            if (position == 0) {
                view.startQues();
            }

            // position is captured, so a page's answer or skip always advances from that page's
            // own index.
            view.setClickAnsLis(new BaseQuestionItem.ClickAnsListener() {
                @Override
                public void onClick() {
                    doAnswer(position);
                }

                @Override
                public void onSkip() {
                    doSkip(position);
                }
            });

            return view;
        }
    }

    public void onComeBackForFinish(View view) {
        showSaveAlert();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and replaced by the exit confirmation, so it never closes the
        // quiz directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showSaveAlert();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showSaveAlert() {
        // The message warns that leaving voids this attempt. The positive button keeps playing,
        // and the negative one finishes the activity without calling finishQuiz.
        new AlertDialog.Builder(this)
                .setMessage("退出答题后此次测验无效")
                .setPositiveButton("继续答题", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }


    public void showDialog() {
        if (loadingDialog != null)
            loadingDialog.show();
    }

    public void cancelDialog() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    /**
     * Read by each page at construction. Returns an empty string when no quiz was passed.
     */
    public String getQuizID() {
        if (quiz == null) return "";

        return quiz.getObjectId();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destroyItem only removes a page's view and leaves its Timer alone, so every page ever
        // built is stopped here.
        for (BaseQuestionItem item : itemViews.values()) {
            item.destroyTimer();
        }
    }

}
