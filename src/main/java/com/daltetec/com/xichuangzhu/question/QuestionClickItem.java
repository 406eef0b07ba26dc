/*
 * Question page where the player builds an answer by tapping character tiles in a three-column
 * grid. Each tap toggles a tile. The order of selection is kept in tapOrder and the answer string
 * in result, which the label above mirrors. Submit stops the countdown and sends result as it
 * stands, an empty string if nothing is selected. selectes holds one flag per character, in the
 * same order as characters.
 */
package com.daltetec.com.xichuangzhu.question;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.widget.DividerGridItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class QuestionClickItem extends BaseQuestionItem {

    private List<String> characters;
    private RecyclerView recyclerView;
    private TextView quesResult;
    private TextView quesTitle;
    private TextView submit;
    private QuesClickAdapter adapter;
    /**
     * One flag per tile. It is filled with false before initView, so the adapter can index it by
     * position.
     */
    private List<Boolean> selectes = new ArrayList<>();
    /**
     * Positions of the selected characters, in tap order.
     */
    private List<Integer> tapOrder = new ArrayList<>();
    /**
     * Concatenation of the selected characters in tap order, kept in step with tapOrder.
     */
    private String result = "";

    public QuestionClickItem(Context context, QuizQuestion quizQuestion) {
        super(context, quizQuestion);
        // A null question or a null character list returns before initView, leaving an empty view
        // with no adapter.
        if (quizQuestion == null) return;
        this.characters = quizQuestion.getCharacters();
        if (characters == null) return;
        for (String character : characters) {
            selectes.add(false);
        }
        initView();
    }

    private void initView() {
        inflate(context, R.layout.question_click_item, this);
        progressBar = (ProgressBar) findViewById(R.id.ques_progress);
        progressBar.setMax(max);
        quesTitle = (TextView) findViewById(R.id.ques_title);
        quesTitle.setText(quizQuestion.getQuestion());
        quesResult = (TextView) findViewById(R.id.ques_result);
        submit = (TextView) findViewById(R.id.ques_submit);
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                destroyTimer();
                doAnsawer(result);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.ques_recy);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.addItemDecoration(new DividerGridItemDecoration(context, 1));
        adapter = new QuesClickAdapter();
        recyclerView.setAdapter(adapter);
    }

    private class QuesClickAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass; all styling happens in
            // onBindViewHolder.
            return new RecyclerView.ViewHolder(new TextView(context)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final TextView textView = (TextView) holder.itemView;
            textView.setTextColor(context.getResources().getColor(R.color.color_black));
            textView.setTextSize(25);
            // Padding is 18 dp converted to pixels, with 10 extra pixels on the left and right.
            int v = ScreenUtils.dip2px(context, 18);
            textView.setPadding(v + 10, v, v + 10, v);
            textView.setText(characters.get(position));
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deselecting removes the text added by this tile, keeping the order of the rest.
                    if (selectes.get(position)) {
                        selectes.set(position, false);
                        textView.setTextColor(context.getResources().getColor(R.color.color_black));
                        textView.setBackgroundColor(context.getResources().getColor(R.color.color_white));
                        // Integer.valueOf makes this remove the value position rather than the
                        // element at index position. Example: characters [A, B, C] tapped B, A, C
                        // give tapOrder [1, 0, 2] and result BAC. Untapping A removes 0, leaving
                        // [1, 2] and BC.
                        tapOrder.remove(Integer.valueOf(position));
                        StringBuilder builder = new StringBuilder();
                        for (int index : tapOrder) {
                            builder.append(characters.get(index));
                        }
                        result = builder.toString();
                    } else {
                        selectes.set(position, true);
                        textView.setTextColor(context.getResources().getColor(R.color.app_theme_color));
                        textView.setBackgroundColor(context.getResources().getColor(R.color.viewBgColor));
                        tapOrder.add(position);
                        // Appending gives the same string a rebuild would, since the new tile goes
                        // last in tapOrder.
                        result = result + characters.get(position);
                    }

                    quesResult.setText(result);
                }
            });
        }

        @Override
        public int getItemCount() {
            // characters is non-null here, because the constructor returns before initView when it
            // is null.
            return characters.size();
        }
    }
}
