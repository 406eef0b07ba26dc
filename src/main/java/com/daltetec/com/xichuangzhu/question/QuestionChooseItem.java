/*
 * Multiple-choice question page with up to four answer cards. Each card that has an option gets
 * the option text as both its label and its tag. A tap stops the countdown and submits that tag
 * through doAnsawer. Options past the fourth are not shown.
 */
package com.daltetec.com.xichuangzhu.question;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.daltetec.com.xichuangzhu.R;

import java.util.List;

public class QuestionChooseItem extends BaseQuestionItem implements View.OnClickListener {
    public List<String> options;
    private TextView quesTitle;
    private TextView one;
    private TextView two;
    private TextView thr;
    private TextView four;
    private CardView card1, card2, card3, card4;

    public QuestionChooseItem(Context context, QuizQuestion quizQuestion) {
        super(context, quizQuestion);
        // A null question returns before inflating, leaving the view with no layout, progress bar
        // or listeners, so it must not be started.
        if (quizQuestion == null) return;
        this.options = quizQuestion.getOptions();

        initView();
    }

    private void initView() {
        inflate(context, R.layout.question_item, this);
        progressBar = (ProgressBar) findViewById(R.id.ques_progress);
        progressBar.setMax(max);
        quesTitle = (TextView) findViewById(R.id.ques_title);
        one = (TextView) findViewById(R.id.ans_one);
        two = (TextView) findViewById(R.id.ans_two);
        thr = (TextView) findViewById(R.id.ans_thr);
        four = (TextView) findViewById(R.id.ans_four);
        card1 = (CardView) findViewById(R.id.crad1);
        card2 = (CardView) findViewById(R.id.crad2);
        card3 = (CardView) findViewById(R.id.crad3);
        card4 = (CardView) findViewById(R.id.crad4);

        quesTitle.setText(quizQuestion.getQuestion());
        // Each card is filled only when its option exists. Cards 3 and 4 are also set visible only
        // in that case, so a two-option question leaves them as the layout defines them.
        if (options.size() > 0) {
            one.setText(options.get(0));
            card1.setTag(options.get(0));
        }
        if (options.size() > 1) {
            two.setText(options.get(1));
            card2.setTag(options.get(1));
        }
        if (options.size() > 2) {
            thr.setText(options.get(2));
            card3.setTag(options.get(2));
            card3.setVisibility(VISIBLE);
        }
        if (options.size() > 3) {
            four.setText(options.get(3));
            card4.setTag(options.get(3));
            card4.setVisibility(VISIBLE);
        }

        card1.setOnClickListener(this);
        card2.setOnClickListener(this);
        card3.setOnClickListener(this);
        card4.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All four cards share this handler. The tag holds the option text, so the answer sent is
        // the text, not the card's position. Example: with options [x, y, z], tapping card 2 sends
        // y.
        switch (v.getId()) {
            case R.id.crad1:
            case R.id.crad2:
            case R.id.crad3:
            case R.id.crad4:
                destroyTimer();
                doAnsawer((String) v.getTag());
                break;
        }
    }
}
