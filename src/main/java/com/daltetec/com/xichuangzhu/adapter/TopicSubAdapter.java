/*
 * Binds a list of AVObject holding TopicModel and Quiz elements into one row layout and fills the
 * row differently for each class. A tap starts a screen chosen by class and, for a topic, by its
 * kind. The chosen object travels as its toString form under "topic" or "quiz".
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVObject;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.poetry.TopicDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicGameDetActivity;
import com.daltetec.com.xichuangzhu.question.Quiz;
import com.daltetec.com.xichuangzhu.question.RankListActivity;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;

import java.util.List;

/**
 * Rows of topics (TopicModel) or quizzes (Quiz): cover, title, description and a count. A topic
 * opens its detail screen by kind (0/1 discussion, 2/3 game), a quiz its rank list.
 */
public class TopicSubAdapter extends RecyclerView.Adapter<TopicSubAdapter.Holder> {
    private Context context;
    /**
     * May mix TopicModel and Quiz elements. An element of any other class leaves the row's views
     * as they were, and tapping it starts nothing.
     */
    private List<AVObject> topics;

    public TopicSubAdapter(Context context, List<AVObject> topics) {
        this.context = context;
        this.topics = topics;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.topic_sub_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final AVObject object = topics.get(position);
        if (object instanceof TopicModel) {
            TopicModel topic = (TopicModel) object;
            ImageUtils.loadImage(topic.getCover(), holder.cover);
            holder.title.setText(topic.getTitle());
            holder.desc.setText(topic.getDesc());
            // A topic shows its item count as a bare number, a quiz its user count with a fixed
            // suffix.
            holder.count.setText(topic.getItemCounts() + "");
        } else if (object instanceof Quiz) {
            Quiz quiz = (Quiz) object;
            ImageUtils.loadImage(quiz.getCover(), holder.cover);
            holder.title.setText(quiz.getTitle());
            holder.desc.setText(quiz.getDesc());
            holder.count.setText(quiz.getUserCount() + "人参与");
        }
        // A new listener is set on every bind and captures this position's object, replacing the
        // one a reused row carried.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays null for an unknown kind or class, and the tap then does nothing; for
                // example, kind 4 starts no screen.
                Intent intent = null;
                if (object instanceof TopicModel) {
                    int kind = ((TopicModel) object).getKind();
                    // Kinds 0 and 1 open TopicDetailActivity, and kinds 2 and 3 open
                    // TopicGameDetActivity.
                    if (kind == 0 || kind == 1) {
                        intent = new Intent(context, TopicDetailActivity.class);
                    } else if (kind == 2 || kind == 3) {
                        intent = new Intent(context, TopicGameDetActivity.class);
                    }
                    if (intent != null) intent.putExtra("topic", object.toString());
                } else if (object instanceof Quiz) {
                    intent = new Intent(context, RankListActivity.class).putExtra("quiz", object.toString());
                }
                if (intent != null) context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title, desc, count;

        Holder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.topic_sub_cover);
            title = itemView.findViewById(R.id.topic_sub_title);
            desc = itemView.findViewById(R.id.topic_sub_desc);
            count = itemView.findViewById(R.id.topic_sub_count);
        }
    }
}
