/*
 * Shows quiz results as one header row followed by one row per QuizQuestionResult. The view type
 * depends only on the position, so position 0 always gets a HeadVh bound from myResult. Every
 * later position gets an ItemVh that reads results at position − 1. Each item row compares the
 * user's answer with the question's right answer to label it as skipped, right or wrong.
 */
package com.daltetec.com.xichuangzhu.question;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.List;

/**
 * Row 0 sums up the user's quiz result (correct, wrong and skipped counts, time, rank); rows 1..n
 * show each question with the user's answer and the right one, shifted by one for the header.
 */
public class QuestionResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEAD = 0;
    private static final int TYPE_ITEM = 1;
    private Context context;
    private List<QuizQuestionResult> results;
    private QuizResult myResult;

    public QuestionResultAdapter(Context context, List<QuizQuestionResult> results, QuizResult myResult) {
        this.context = context;
        this.results = results;
        this.myResult = myResult;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 results there are 6 rows, with types 0, 1, 1, 1, 1, 1.
        return position == 0 ? TYPE_HEAD : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEAD) {
            return new HeadVh(inflater.inflate(R.layout.question_result_head, parent, false));
        }
        return new ItemVh(inflater.inflate(R.layout.question_result_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding tests the position rather than the holder's type; the casts hold because
        // getItemViewType uses the same test.
        if (position == 0) {
            ((HeadVh) holder).initData();
        } else {
            ((ItemVh) holder).initData(position);
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is for the header, so an empty result list still shows the header alone.
        return results.size() + 1;
    }

    private class HeadVh extends RecyclerView.ViewHolder {
        private TextView info;
        private TextView rank;

        HeadVh(View view) {
            super(view);
            info = view.findViewById(R.id.qr_info);
            rank = view.findViewById(R.id.qr_rank);
        }

        void initData() {
            // Without a result, the header keeps its layout's default text.
            if (myResult == null) return;
            info.setText("答对 " + myResult.getCorrectCount() + " 道  答错 " + myResult.getInCorrectCount()
                    + " 道  跳过 " + myResult.getSkipCount() + " 道  用时 " + Utils.getDuration(myResult.getDuration()));
            // With no title only the rank shows, so rank 12 gives "第 12 名"; a title is put in
            // front of it, followed by two spaces.
            rank.setText(myResult.getTitle() == null ? "第 " + myResult.getRank() + " 名"
                    : myResult.getTitle() + "  第 " + myResult.getRank() + " 名");
        }
    }

    private class ItemVh extends RecyclerView.ViewHolder {
        private TextView question;
        private TextView answer;
        private TextView right;
        private TextView state;

        ItemVh(View view) {
            super(view);
            question = view.findViewById(R.id.qr_question);
            answer = view.findViewById(R.id.qr_answer);
            right = view.findViewById(R.id.qr_right);
            state = view.findViewById(R.id.qr_state);
        }

        void initData(int position) {
            // Shifts back past the header, so row 1 reads results[0]. The number printed before
            // the question is the row position itself, so the first question is numbered 1.
            QuizQuestionResult result = results.get(position - 1);
            QuizQuestion quizQuestion = result.getQuestion();
            String answerStr = result.getAnswer();
            String rightStr = quizQuestion == null ? null : quizQuestion.getRight();
            question.setText(position + ". " + (quizQuestion == null ? "" : quizQuestion.getQuestion()));
            // A null or empty answer is shown as "未作答".
            answer.setText("你的答案：" + (answerStr == null || answerStr.isEmpty() ? "未作答" : answerStr));
            right.setText("正确答案：" + (rightStr == null ? "" : rightStr));
            // Skipped is decided before any comparison. A given answer is right only if it equals
            // the right answer string exactly, so a missing right answer marks every given answer
            // wrong. Wrong and skipped share the grey colour; only right answers use the theme
            // colour.
            if (answerStr == null || answerStr.isEmpty()) {
                state.setText("跳过");
                state.setTextColor(context.getResources().getColor(R.color.color_8b));
            } else if (answerStr.equals(rightStr)) {
                state.setText("答对");
                state.setTextColor(context.getResources().getColor(R.color.app_theme_color));
            } else {
                state.setText("答错");
                state.setTextColor(context.getResources().getColor(R.color.color_8b));
            }
        }
    }
}
