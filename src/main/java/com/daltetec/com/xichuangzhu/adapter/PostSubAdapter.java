/*
 * Lists post collections and poetry lists in one RecyclerView, with every row using the same
 * layout of cover, owner avatar and name, title and count. bindData branches on the concrete class
 * of each AVObject to fill the shared views. It also sets a click that opens the matching detail
 * screen: PostSubjectActivity with the collection's toString() text, or PoetryListActivity with
 * the list's text and whether the signed-in user owns it.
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
import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.poetry.PoetryListActivity;
import com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;

import java.util.List;

public class PostSubAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Entries are expected to be PostCollection or PoetryList; a null list shows no rows.
     */
    private List<AVObject> collections;

    public PostSubAdapter(Context context, List<AVObject> collections) {
        this.context = context;
        this.collections = collections;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the constructor's context rather than the parent's. Every row uses this
        // one layout, so there is a single view type.
        View view = LayoutInflater.from(context).inflate(R.layout.post_sub_item, parent, false);
        return new TopicHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((TopicHolder) holder).bindData(position);
    }

    @Override
    public int getItemCount() {
        return collections == null ? 0 : collections.size();
    }


    class TopicHolder extends RecyclerView.ViewHolder {
        private ImageView psIv, userIv;
        private TextView psName, userName, count;
        private View root;

        public TopicHolder(View view) {
            super(view);
            psIv = view.findViewById(R.id.ps_cover);
            userIv = view.findViewById(R.id.ps_usiv);
            psName = view.findViewById(R.id.ps_name);
            userName = view.findViewById(R.id.ps_usname);
            count = view.findViewById(R.id.ps_count);
            root = view;
        }

        public void bindData(int pos) {
            // The entry at the adapter position is read fresh on every bind, and both branches
            // write into the same views.
            final AVObject model = collections.get(pos);
            if (model instanceof PostCollection) {
                final PostCollection postCollection = (PostCollection) model;
                ImageUtils.loadImage(postCollection.getCover(), psIv);
                // Requests the owner's avatar with a size argument of 100.
                ImageUtils.loadImage(postCollection.getUserCover(100), userIv);
                psName.setText(postCollection.getName());
                userName.setText(((AVUser) postCollection.getAVObject("user")).getUsername());
                // Collection rows show the posts count, while poetry-list rows below show the work
                // count in the same view.
                count.setText(postCollection.getPostsCount() + " 创作");
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The collection reaches the detail screen as its toString() text under
                        // the key postCollection.
                        context.startActivity(new Intent(context, PostSubjectActivity.class).putExtra("postCollection", postCollection.toString()));
                    }
                });
            } else if (model instanceof PoetryList) {
                final PoetryList poetryList = (PoetryList) model;

                ImageUtils.loadImage(poetryList.getCoverimg(), psIv);
                ImageUtils.loadImage(poetryList.getUserCover(100), userIv);
                psName.setText(poetryList.getName());
                // The username is cleared when no user exists, so a recycled row does not keep the
                // previous name.
                if (poetryList.getAVObject("user") != null) {
                    userName.setText(((AVUser) poetryList.getAVObject("user")).getUsername());
                } else {
                    userName.setText("");
                }

                count.setText(poetryList.getWorkCount() + " 首");
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AVUser user = poetryList.getUser();
                        // isMe is true only for a signed-in user who owns the list. user is read
                        // at click time and may be null.
                        boolean isMe = AVUser.getCurrentUser() != null && user != null && AVUser.getCurrentUser().getObjectId().equals(user.getObjectId());
                        // The extra casts the captured model to PoetryList again; it is the same
                        // object as poetryList.
                        Intent intent = new Intent(context, PoetryListActivity.class).putExtra("poetryList", ((PoetryList) model).toString()).putExtra("isMe", isMe);
                        context.startActivity(intent);
                    }
                });
            }

        }
    }
}
