/*
 * Shows post collections in a RecyclerView alongside an add entry: any String in the list becomes
 * an add row, and other entries become collection rows. The add row's click asks
 * Utils.canCreateCollection with the number of other entries before opening
 * ProduceCreatorActivity. A collection row's click opens PostSubjectActivity by object id with a
 * from marker, rather than passing the serialized collection.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.me.ProduceCreatorActivity;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.List;

public class PostSubjectVAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Object> collections;


    public PostSubjectVAdapter(Context context, List<Object> collections) {
        this.context = context;
        this.collections = collections;
    }

    @Override
    public int getItemViewType(int position) {
        // Any String entry, whatever its value, is the add row (type 1); everything else is type 0
        // and gets a TopicHolder.
        if (collections.get(position) instanceof String) {
            return 1;
        } else {
            return 0;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.post_sub_add_item, parent, false);
            return new AddHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.post_sub_v_item, parent, false);
            return new TopicHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The add row needs no per-position binding, because its click listener is set once in the
        // constructor.
        if (holder instanceof AddHolder) {

        } else {
            ((TopicHolder) holder).bindData(position);
        }
    }

    @Override
    public int getItemCount() {
        return collections == null ? 0 : collections.size();
    }

    class AddHolder extends RecyclerView.ViewHolder {
        public AddHolder(View v) {
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the item count less one, the entries other than the single add row;
                    // with the add row and 3 collections this passes 3.
                    if (Utils.canCreateCollection(getItemCount() - 1)) {
                        context.startActivity(new Intent(context, ProduceCreatorActivity.class));
                    }
                }
            });
        }
    }

    class TopicHolder extends RecyclerView.ViewHolder {
        private ImageView psIv;
        private TextView psName, count;
        private View root;

        public TopicHolder(View view) {
            super(view);
            psIv = view.findViewById(R.id.ps_cover);
            psName = view.findViewById(R.id.ps_name);
            count = view.findViewById(R.id.ps_count);
            root = view;
        }

        public void bindData(int pos) {
            // Only PostCollection entries are filled here; other non-String entries get no text,
            // image or click from this method.
            Object object = collections.get(pos);

            if (object instanceof PostCollection) {
                final PostCollection postCollection = (PostCollection) object;
                // An empty or null cover falls back to a fixed default image.
                if (!TextUtils.isEmpty(postCollection.getCover())) {
                    ImageUtils.loadImage(postCollection.getCover(), psIv);
                } else {
                    ImageUtils.loadImage("http://files.cdn.example/c3b740afe0edc90abe7e.png", psIv);
                }
                psName.setText(postCollection.getName());
                count.setText(postCollection.getPostsCount() + " 创作");
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends only the object id and a from marker, not the collection's text,
                        // so the detail screen identifies the collection by id.
                        context.startActivity(new Intent(context, PostSubjectActivity.class)
                                .putExtra("postCollectionId", postCollection.getObjectId())
                                .putExtra("from", "创作中心")
                        );
                    }
                });
            }

        }
    }
}
