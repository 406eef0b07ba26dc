/*
 * Binds one row per background drawable and marks the row whose index equals mChecked. The checked
 * index comes either from a PageStyle's ordinal or from a tap, so row i is taken to be PageStyle
 * i.
 */
package com.mitv.reader.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.mitv.reader.page.PageStyle;

/**
 * The page background choices; the checked one carries a mark. A tap checks the row and reports
 * its position.
 */
public class PageStyleAdapter extends BaseListAdapter<Drawable> {
    private int mChecked;

    public void setPageStyleChecked(PageStyle pageStyle) {
        // The enum ordinal is used directly as the row index.
        mChecked = pageStyle.ordinal();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_read_bg, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ImageView iv = holder.itemView.findViewById(R.id.read_bg_iv);
        iv.setBackground(mList.get(position));
        // Resource 0 clears the image, so a recycled row loses any old mark.
        iv.setImageResource(position == mChecked ? android.R.drawable.checkbox_on_background : 0);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time rather than captured at bind, because rows can
            // move without being rebound. NO_POSITION means the row is being removed.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            mChecked = pos;
            // Redrawing all rows moves the mark from the old row to the new one.
            notifyDataSetChanged();
            if (mClickListener != null) {
                mClickListener.onItemClick(v, pos);
            }
        });
    }
}
