/*
 * Shows the player's per-question results for one quiz. The quiz result and the quiz arrive as
 * strings in the intent and are turned back into objects. The result may be absent; then the share
 * button is hidden and the quiz id comes from the quiz itself. initView wires the list and the
 * share button, then getResults fetches the rows from a cloud function and appends them to the
 * list the adapter already holds.
 */
package com.daltetec.com.xichuangzhu.question;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyResultActivity extends XCZBaseFragmentActivity {
    private QuizResult myResult;
    private RecyclerView recyclerView;
    /**
     * Shared with the adapter by reference, so getResults fills it in place.
     */
    private List<QuizQuestionResult> quesResults = new ArrayList<>();
    private QuestionResultAdapter adapter;
    private LoadingDialog loadingDialog;
    private ImageView share;
    private Quiz quiz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_result);
        // Null when the starting screen sent no quizResult extra; initView and getResults both
        // branch on that.
        myResult = (QuizResult) AVCloudApiUtils.convertAVObject(getIntent().getStringExtra("quizResult"));
        quiz = (Quiz) AVCloudApiUtils.convertAVObject(getIntent().getStringExtra("quiz"));
        loadingDialog = new LoadingDialog(this);
        initView();
    }

    private void initView() {
        share = (ImageView) findViewById(R.id.rank_share);
        // With no result there is nothing to hand to the share view, so the button is hidden.
        share.setVisibility(myResult == null ? View.GONE : View.VISIBLE);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new QuestionShareActivity(MyResultActivity.this, myResult, quiz).show();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.rank_rec);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, 0, 1));
        adapter = new QuestionResultAdapter(this, quesResults, myResult);
        recyclerView.setAdapter(adapter);
        getResults();
    }

    /**
     * Reads the quiz id from myResult, or from the quiz extra when no quizResult extra was
     * supplied.
     */
    private void getResults() {
        // The dialog is dismissed in the callback whatever the outcome.
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("quizId", myResult != null ? myResult.getQuiz().getObjectId() : quiz.getObjectId());
        AVCloudApiUtils.rpcFunctionInBackground("getMyQuizQuestionResults", params, new FunctionCallback<List<QuizQuestionResult>>() {
            @Override
            public void done(List<QuizQuestionResult> quizQuestionResults, AVException e) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                // A null list, as on error, or an empty one leaves the screen with no rows and
                // shows no message.
                if (quizQuestionResults != null && quizQuestionResults.size() > 0) {
                    quesResults.addAll(quizQuestionResults);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Closes the screen; the View argument is not used.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }
}
