/*
 * Fill-in question page: the player types an answer, and submit stops the countdown and sends the
 * text through doAnsawer.
 */
package com.daltetec.com.xichuangzhu.question;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

public class QuestionFillItem extends BaseQuestionItem {

    private EditText editText;
    private TextView quesTitle;
    private TextView submit;

    public QuestionFillItem(Context context, QuizQuestion quizQuestion) {
        super(context, quizQuestion);
        // A null question leaves the view empty, with no progress bar or submit listener.
        if (quizQuestion == null) return;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.question_fill_item, this);
        progressBar = (ProgressBar) findViewById(R.id.ques_progress);
        progressBar.setMax(max);
        quesTitle = (TextView) findViewById(R.id.ques_title);
        quesTitle.setText(quizQuestion.getQuestion());
        editText = (EditText) findViewById(R.id.ques_edit);
        submit = (TextView) findViewById(R.id.ques_submit);
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leading and trailing whitespace is trimmed, so an answer of only spaces is sent
                // as an empty string.
                String text = editText.getText().toString().trim();
                destroyTimer();
                doAnsawer(text);
            }
        });
    }
}
