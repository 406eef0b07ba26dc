/*
 * Feeds a ListView with saved collection entries, one row per CollectionWorks, using the category
 * list item layout. getView inflates a row only when the ListView passes no recycled view. It
 * caches that row's TextViews in a ViewHolder kept as the view tag, and bindViews then fills them
 * for the row's position. setData replaces the contents and asks the list to redraw.
 */
package com.daltetec.xichuangzhu.lean.poetry.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.poetry.model.CollectionWorks;

import java.util.ArrayList;
import java.util.List;

public class CollectionWorkAdapter extends BaseAdapter{
    private Context context;
    private List<CollectionWorks> items;

    public CollectionWorkAdapter(Context context, List<CollectionWorks> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be created before any data exists and
        // filled later through setData.
        return items == null ? 0 : items.size();
    }

    @Override
    public CollectionWorks getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.activity_category_list_item, null);
            viewHolder.initView(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        bindViews(i, viewHolder);
        return view;
    }

    class ViewHolder {
        TextView tv_title;
        TextView tv_dynasty;
        TextView tv_author;
        TextView tv_sub_title;

        public void initView(View view) {
            tv_title = view.findViewById(R.id.tv_title);
            tv_dynasty = view.findViewById(R.id.tv_dynasty);
            tv_author = view.findViewById(R.id.author_and_title);
            tv_sub_title = view.findViewById(R.id.tv_sub_title);
        }
    }

    private void bindViews(final int position, final CollectionWorkAdapter.ViewHolder viewHolder) {
        CollectionWorks collectionWorks = getItem(position);
        viewHolder.tv_title.setText(collectionWorks.getWork_title());
        // An empty dynasty still overwrites the text, because a recycled row would otherwise keep
        // the previous entry's dynasty. A value such as 唐 shows as "[唐]".
        if(TextUtils.isEmpty(collectionWorks.getWork_dynasty())){
            viewHolder.tv_dynasty.setText("");
        }else{
            viewHolder.tv_dynasty.setText("["+collectionWorks.getWork_dynasty()+"]");
        }
        viewHolder.tv_author.setText(collectionWorks.getWork_author());
        viewHolder.tv_sub_title.setText(collectionWorks.getWork_content());
    }
    /**
     * The list argument must not be null, since addAll on null throws. If a list already exists it
     * is cleared and refilled in place, so the object handed to the constructor changes as well.
     * Otherwise a new ArrayList is created. notifyDataSetChanged then makes the ListView rebind
     * its visible rows.
     */
    public void setData(List<CollectionWorks> list){
        if (items != null) {
            items.clear();
            items.addAll(list);
        }else {
            items = new ArrayList<>();
            items.addAll(list);
        }
        notifyDataSetChanged();
    }
}
