/*
 * Shows a list of image paths in a RecyclerView grid and passes taps out through
 * GridAdapterListener. The add cell calls add, and a delete button calls delete with that cell's
 * current adapter position. The adapter never changes the list itself, so the caller applies any
 * add or delete to the list and then notifies the adapter for the grid to update.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.daltetec.com.xichuangzhu.R;

import java.util.List;

/**
 * Grid of the images picked for a post. An empty path is the "add" cell; every other cell shows
 * its image (local path or URL) with a delete button.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.Holder> {
    private List<String> list;
    private Context context;
    /**
     * Optional; with none set, taps on the add cell and on delete buttons do nothing.
     */
    private GridAdapterListener listener;

    public GridImageAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public interface GridAdapterListener {
        void add();

        void delete(int position);
    }

    public void setListener(GridAdapterListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.grid_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        String path = list.get(position);
        if (TextUtils.isEmpty(path)) {
            // Clearing the Glide request first stops an image load started for this reused cell
            // from landing on top of the add icon.
            Glide.with(context).clear(holder.image);
            holder.image.setImageResource(R.drawable.add_post);
            holder.delete.setVisibility(View.GONE);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.add();
                }
            });
        } else {
            Glide.with(context).load(path).centerCrop().into(holder.image);
            holder.delete.setVisibility(View.VISIBLE);
            // Drops the add listener that a reused add cell may carry, so tapping an image cell
            // does nothing.
            holder.image.setOnClickListener(null);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not captured at bind, so after earlier
                    // cells are removed the button still names this cell; NO_POSITION during a
                    // pending layout is ignored.
                    int pos = holder.getAdapterPosition();
                    if (listener != null && pos != RecyclerView.NO_POSITION) listener.delete(pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        /**
         * Both views are looked up once per holder and reused across binds.
         */
        ImageView image, delete;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.grid_image);
            delete = itemView.findViewById(R.id.grid_image_delete);
        }
    }
}
