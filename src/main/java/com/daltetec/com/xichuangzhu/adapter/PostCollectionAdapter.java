/*
 * Shows a header row giving the number of post collections, followed by one row per collection
 * with its cover, name, description and counts. Adapter position 0 is the header and position n
 * maps to list index n − 1, so the item count is the list size plus one. Tapping a collection row
 * opens PostSubjectActivity with that collection's toString() text.
 */
package com.daltetec.com.xichuangzhu.adapter;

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
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;

import java.util.List;

public class PostCollectionAdapter extends RecyclerView.Adapter {

    private List<PostCollection> postCollectionList;

    public PostCollectionAdapter(List<PostCollection> postCollectionList) {
        this.postCollectionList = postCollectionList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pc_hd_item, parent, false);
            return new HdHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pc_info_item, parent, false);
            return new PcHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PcHolder) {
            ((PcHolder) holder).bindData(position);
        } else {
            ((HdHolder) holder).bindData(position);
        }

    }

    @Override
    public int getItemCount() {
        // The extra one is the header row, so a list of 3 collections gives 4 rows.
        return postCollectionList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the position itself. Only position 0 yields type 0, which
        // onCreateViewHolder maps to the header; every other position yields a nonzero type and
        // gets a collection row.
        return position;
    }

    class HdHolder extends RecyclerView.ViewHolder {
        TextView textView;

        HdHolder(View v) {
            super(v);
            textView = (TextView) v;
        }

        public void bindData(int postion) {
            // The header number is getItemCount() − 1, the collection count; with 3 collections it
            // reads 3.
            textView.setText("专辑 " + (PostCollectionAdapter.this.getItemCount() - 1));
        }
    }

    class PcHolder extends RecyclerView.ViewHolder {

        ImageView cover;
        TextView name;
        TextView desc;
        TextView size;
        private View itemView;

        public PcHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.ps_cover);
            name = itemView.findViewById(R.id.ps_name);
            desc = itemView.findViewById(R.id.ps_desc);
            size = itemView.findViewById(R.id.ps_size);
            this.itemView = itemView;
        }

        void bindData(int postion) {
            // Subtracts one to skip the header, so position 1 reads index 0.
            final PostCollection postCollection = postCollectionList.get(postion - 1);

            // An empty or null cover falls back to a fixed default image, so every bind gives the
            // image view a source.
            if (!TextUtils.isEmpty(postCollection.getCover())) {
                ImageUtils.loadImage(postCollection.getCover(), cover);
            } else {
                ImageUtils.loadImage("http://files.cdn.example/c3b740afe0edc90abe7e.png", cover);
            }

            name.setText(postCollection.getName());
            desc.setText(postCollection.getDesc());
            // Shows the posts count and the likes count, separated by a bullet.
            size.setText(postCollection.getPostsCount() + " 创作" + " • " + postCollection.getLikesCount() + " 收藏");

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.getContext().startActivity(new Intent(v.getContext(), PostSubjectActivity.class).putExtra("postCollection", postCollection.toString()));
                }
            });
        }


    }


}
