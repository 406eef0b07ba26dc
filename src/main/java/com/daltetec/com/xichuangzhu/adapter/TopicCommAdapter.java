/*
 * Shows one reply and its comments from a single Object list; each element's class picks its row
 * type, and both types share one Holder class. The holder finds different views for each type,
 * hides controls that do not apply here, and sends both kinds through show for avatar, name, text
 * and time. Comment taps, on the row or its menu icon, go to the DoTopicCommentListener set
 * through setOnCommentEventListener.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.TopicReply;
import com.daltetec.com.xichuangzhu.model.TopicReplyComment;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;

import java.util.List;

/**
 * One topic reply (row 0) followed by its comments. Tapping a comment asks the listener for the
 * comment menu.
 */
public class TopicCommAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types: REPLY for a TopicReply element, COMMENT for every other element.
     */
    private static final int REPLY = 0, COMMENT = 1;
    private Context context;
    private List<Object> datas;
    private DoTopicCommentListener listener;

    public TopicCommAdapter(Context context, List<Object> datas) {
        this.context = context;
        this.datas = datas;
    }

    public interface DoTopicCommentListener {
        void showMenu(TopicReplyComment topicReplyComment);
    }

    public void setOnCommentEventListener(DoTopicCommentListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Any element that is not a TopicReply is later cast to TopicReplyComment, so an element
        // of a third class fails at bind.
        return datas.get(position) instanceof TopicReply ? REPLY : COMMENT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The reply row uses the topic game item layout and the comment row the comment list
        // layout; their view ids differ, so Holder looks them up by type.
        int layout = viewType == REPLY ? R.layout.topic_game_item : R.layout.activity_comment_list_item;
        return new Holder(LayoutInflater.from(context).inflate(layout, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((Holder) holder).bind(datas.get(position));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        /**
         * Fixed when the holder is created; RecyclerView reuses a holder only for its own view
         * type, so bind can rely on it.
         */
        private int type;
        private ImageView avatar;
        /**
         * work is set only for reply rows and stays null in comment rows.
         */
        private TextView name, content, time, work;

        Holder(View itemView, int type) {
            super(itemView);
            this.type = type;
            avatar = itemView.findViewById(R.id.img_avatar);
            if (type == REPLY) {
                name = itemView.findViewById(R.id.author_name);
                content = itemView.findViewById(R.id.content);
                time = itemView.findViewById(R.id.date_time);
                work = itemView.findViewById(R.id.work);
                // The reply row hides its menu, like and comment controls and stays read-only at
                // the top of the list.
                itemView.findViewById(R.id.img_menu).setVisibility(View.GONE);
                itemView.findViewById(R.id.like_line).setVisibility(View.GONE);
                itemView.findViewById(R.id.comm_line).setVisibility(View.GONE);
            } else {
                name = itemView.findViewById(R.id.user_name);
                content = itemView.findViewById(R.id.comment_content);
                time = itemView.findViewById(R.id.create_time);
                // Comment rows hide their delete, vote count and review controls here.
                itemView.findViewById(R.id.delete_comm).setVisibility(View.GONE);
                itemView.findViewById(R.id.upvotes_count).setVisibility(View.GONE);
                itemView.findViewById(R.id.com_review).setVisibility(View.GONE);
            }
        }

        void bind(Object object) {
            if (type == REPLY) {
                TopicReply reply = (TopicReply) object;
                show(reply.getAvatarUrl(150), reply.getUser(), reply.getContent(), reply);
                Works works = reply.getWors();
                work.setVisibility(works == null ? View.GONE : View.VISIBLE);
                if (works != null) work.setText(works.getAuthor() + " 《" + works.getTitle() + "》");
                // Clears any listener, so tapping the reply row does nothing.
                itemView.setOnClickListener(null);
            } else {
                final TopicReplyComment comment = (TopicReplyComment) object;
                // A targetUser turns the text into "@name：content"; without one the content shows
                // on its own.
                AVUser target = (AVUser) comment.getAVObject("targetUser");
                show(comment.getAvatarUrl(150), comment.getUser(),
                        (target == null ? "" : "@" + target.getUsername() + "：") + comment.getContent(), comment);
                // One listener serves both the row and the menu icon, and it checks for a listener
                // at click time, so a listener set after binding still works.
                View.OnClickListener menu = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.showMenu(comment);
                    }
                };
                itemView.setOnClickListener(menu);
                itemView.findViewById(R.id.img_menu).setOnClickListener(menu);
            }
        }

        private void show(String avatarUrl, AVUser user, String text, cn.leancloud.AVObject object) {
            ImageUtils.loadImage(avatarUrl, avatar);
            // A missing user shows an empty name instead of failing.
            name.setText(user == null ? "" : user.getUsername());
            content.setText(text);
            // The time comes from the object's createdAt, formatted by DateTimeFormat.
            time.setText(DateTimeFormat.convertDataTime(object.getCreatedAt()));
        }
    }
}
