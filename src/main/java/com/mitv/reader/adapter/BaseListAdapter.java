/*
 * Keeps its own copy of the rows in mList and reports their count to RecyclerView. Subclasses
 * create and bind the views and call mClickListener themselves.
 */
package com.mitv.reader.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items, with a click listener for its rows.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected final List<T> mList = new ArrayList<>();
    protected OnItemClickListener mClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    /**
     * Copies the list's contents instead of keeping the caller's reference, so later changes to
     * that list show only after the next refresh. Every row is then redrawn.
     */
    public void refreshItems(List<T> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
