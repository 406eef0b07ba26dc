/*
 * Builds one picture question on top of BaseQuestionItem. It inflates the layout, loads the image
 * sized to the screen width and fills up to four option buttons. A tap stops the timer and then
 * passes the tapped option's own text to doAnsawer.
 */
package com.daltetec.com.xichuangzhu.question;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.List;

/**
 * Picture question (kind 3): the question's image above its text and up to four options; the
 * chosen option text itself is sent as the answer.
 */
public class QuestionImgItem extends BaseQuestionItem implements View.OnClickListener {
    private List<String> options;

    public QuestionImgItem(Context context, QuizQuestion quizQuestion) {
        super(context, quizQuestion);
        // With a null question nothing is inflated and options stays null, so the view stays
        // empty.
        if (quizQuestion == null) return;
        this.options = quizQuestion.getOptions();
        initView();
    }

    private void initView() {
        inflate(context, R.layout.question_img_item, this);
        progressBar = (ProgressBar) findViewById(R.id.ques_progress);
        // progressBar and max are inherited from BaseQuestionItem; the bar is created here.
        progressBar.setMax(max);
        ((TextView) findViewById(R.id.ques_title)).setText(quizQuestion.getQuestion());
        ImageView image = findViewById(R.id.ques_img);
        ImageUtils.loadImage(Utils.getImgUrl(quizQuestion.getImage(), Utils.getScreenWidth(context)), image);
        int[] ids = {R.id.ans_one, R.id.ans_two, R.id.ans_thr, R.id.ans_four};
        for (int i = 0; i < ids.length; i++) {
            TextView option = findViewById(ids[i]);
            // Buttons beyond the list are hidden, so three options leave the fourth GONE, and a
            // null list hides all four.
            if (options != null && i < options.size()) {
                option.setText(options.get(i));
                // The tag carries the option text, so onClick can answer without knowing which
                // button was pressed.
                option.setTag(options.get(i));
                option.setOnClickListener(this);
            } else {
                option.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The countdown is stopped before the answer is handed on.
        destroyTimer();
        doAnsawer((String) v.getTag());
    }
}
