/*
 * Binds TopicReply rows, with every action wired in bindData. The row opens the reply's comment
 * list, the comment line opens the comment screen, the menu offers a report, the quoted work opens
 * a poem detail screen and the like line calls a cloud function. Commenting, reporting and liking
 * need a signed-in user; otherwise needLogin sends the user to LoginActivity. Replies reach other
 * screens as their toString form under the "topicReply" extra. A like changes the model only after
 * the cloud call reports success, and then the whole list is redrawn.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.TopicReply;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.TopicCommListActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicCommentActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CloudUtils;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replies of a jielong / feihua topic: author, text, the work quoted, likes (toggled through the
 * cloud) and comments (opens the reply's comment list).
 */
public class TopicGameAdapter extends RecyclerView.Adapter<TopicGameAdapter.ReplyHolder> {
    private Context context;
    private List<TopicReply> datas;

    public TopicGameAdapter(Context context, List<TopicReply> datas) {
        this.context = context;
        this.datas = datas;
    }

    @NonNull
    @Override
    public ReplyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReplyHolder(LayoutInflater.from(context).inflate(R.layout.topic_game_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ReplyHolder holder, int position) {
        holder.bindData(datas.get(position));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Returns true after starting LoginActivity when no user is signed in; every caller returns at
     * once in that case.
     */
    private boolean needLogin() {
        if (AVUser.getCurrentUser() == null) {
            context.startActivity(new Intent(context, LoginActivity.class));
            return true;
        }
        return false;
    }

    /**
     * An inner class, so its listeners can reach the adapter's context, needLogin and
     * notifyDataSetChanged.
     */
    class ReplyHolder extends RecyclerView.ViewHolder {
        private ImageView head, menu, likeView;
        private TextView name, content, time, work, likeCounts, commCounts;
        private View root, likeLine, commLine;

        ReplyHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.game_root);
            head = itemView.findViewById(R.id.img_avatar);
            menu = itemView.findViewById(R.id.img_menu);
            name = itemView.findViewById(R.id.author_name);
            content = itemView.findViewById(R.id.content);
            time = itemView.findViewById(R.id.date_time);
            commCounts = itemView.findViewById(R.id.comments_count);
            likeCounts = itemView.findViewById(R.id.likes_count);
            likeView = itemView.findViewById(R.id.like_view);
            commLine = itemView.findViewById(R.id.comm_line);
            likeLine = itemView.findViewById(R.id.like_line);
            work = itemView.findViewById(R.id.work);
        }

        void bindData(final TopicReply topicReply) {
            ImageUtils.loadImage(topicReply.getAvatarUrl(150), head);
            name.setText(topicReply.getUser() == null ? "" : topicReply.getUser().getUsername());
            content.setText(topicReply.getContent());
            time.setText(DateTimeFormat.convertDataTime(topicReply.getCreatedAt()));
            // The counts come straight from the model and change locally only through the like
            // callback below.
            commCounts.setText(topicReply.getCommCount() + "");
            likeCounts.setText(topicReply.getLikeCount() + "");
            likeView.setImageResource(topicReply.isLiked() ? R.drawable.heart_on : R.drawable.heart_off);
            final Works works = topicReply.getWors();
            if (works != null) {
                work.setVisibility(View.VISIBLE);
                work.setText(works.getAuthor() + " 《" + works.getTitle() + "》");
                work.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A TRANS_LAYOUT setting of 2 picks PoetryDetSecActivity, and any other
                        // value picks PoetryDetailAct. The work goes as its toString under its
                        // simple class name.
                        Intent intent = new Intent(context, SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == 2
                                ? PoetryDetSecActivity.class : PoetryDetailAct.class);
                        intent.putExtra(Works.class.getSimpleName(), works.toString());
                        context.startActivity(intent);
                    }
                });
            } else {
                // Hidden when the reply quotes no work.
                work.setVisibility(View.GONE);
            }
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Viewing the comment list needs no login, unlike writing a comment below.
                    context.startActivity(new Intent(context, TopicCommListActivity.class)
                            .putExtra("topicReply", topicReply.toString()));
                }
            });
            commLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (needLogin()) return;
                    context.startActivity(new Intent(context, TopicCommentActivity.class)
                            .putExtra("topicReply", topicReply.toString()));
                }
            });
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<String> menuList = new ArrayList<>();
                    menuList.add("举报");
                    final MenuDialog.Builder builder = new MenuDialog.Builder(context);
                    builder.showItem(menuList, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Login is checked only once the report item is chosen, and the dialog
                            // is dismissed only after a report is sent.
                            if (needLogin()) return;
                            CloudUtils.reportTopicReply(context, topicReply.getObjectId());
                            builder.dismiss();
                        }
                    });
                }
            });
            likeLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (needLogin()) return;
                    Map<String, Object> map = new HashMap<>();
                    map.put("topicReplyId", topicReply.getObjectId());
                    // The state before the call picks both the function and the sign of the count
                    // change. Example: a liked reply with 5 likes calls unlikeTopicReply and, on
                    // success, shows 4 with heart_off.
                    final boolean liked = topicReply.isLiked();
                    AVCloudApiUtils.callFunctionInBackground(liked ? "unlikeTopicReply" : "likeTopicReply", map, new FunctionCallback<Map<String, Object>>() {
                        @Override
                        public void done(Map<String, Object> object, AVException e) {
                            // Only a reply map whose "succeeded" is Boolean.TRUE counts; an error,
                            // a null map or any other value leaves the reply unchanged.
                            if (e == null && object != null && Boolean.TRUE.equals(object.get("succeeded"))) {
                                topicReply.setlikeCount(topicReply.getLikeCount() + (liked ? -1 : 1));
                                topicReply.setLiked(!liked);
                                // The callback updates the model object captured at bind, not this
                                // holder's views, then redraws every row, so the change shows
                                // wherever that reply is bound now.
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        }
    }
}
