/*
 * Same mixed header-and-row list as CollectionKindsAdapter, using the v-suffixed layouts and
 * text-only rows: the title is drawn in a font loaded once from fonts/wyue.otf, with a short
 * description. getItemViewType returns 0 for MyModel headers and 1 for everything else, which is
 * cast to Collections. Rows with kind id "28" open BookIntroActivity and other rows open
 * CatagoryListAct. Headers hide "more" for ids in cIDs; when tapped, they open
 * CatagoryBooksActivity for "6" or CatagoryMoreActivity for ids outside cIDs.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.books.BookIntroActivity;
import com.daltetec.com.xichuangzhu.fragment.FragmentCategory;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.MyModel;
import com.daltetec.com.xichuangzhu.poetry.CatagoryBooksActivity;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;
import com.daltetec.com.xichuangzhu.poetry.CatagoryMoreActivity;

import java.util.Arrays;
import java.util.List;

public class CollectionKindsAdapterV extends RecyclerView.Adapter {
    private List<Object> collectionKindsList;
    private Context context;
    private Typeface typeface;
    /**
     * Header ids whose "more" area is hidden and whose tap does nothing; the click handler and the
     * visibility check both read this list.
     */
    private List<String> cIDs = Arrays.asList("", "4", "5","9");

    public CollectionKindsAdapterV(Context context, List<Object> collectionKindsList) {
        this.context = context;
        this.collectionKindsList = collectionKindsList;
        // The typeface is created once per adapter and shared by every row title.
        typeface = Typeface.createFromAsset(context.getResources().getAssets(),
                "fonts/wyue.otf");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 comes from getItemViewType for MyModel entries and creates a header; all
        // other types create a row holder.
        if (viewType == 0) {  //头布局
            return new HeadHolder( LayoutInflater.from(context).inflate(R.layout.fragment_category_group_itemv, null));
        }
        return new ItemHolder(  LayoutInflater.from(context).inflate(R.layout.fragment_category_child_itemv, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder)
            ((ItemHolder) holder).bindViews(position);
        else
            ((HeadHolder) holder).bindViews(position);
    }

    @Override
    public int getItemCount() {
        return collectionKindsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a MyModel, null included, gets type 1 and is later treated as a
        // Collections.
        if(collectionKindsList.get(position) instanceof MyModel){
            return 0;
        }
            return 1;

    }

    @Override
    public long getItemId(int position) {
        // Positions are used as item ids, so an id refers to a slot in the list, not a particular
        // collection.
        return position;
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        TextView tv_category_title;
        TextView tvdesc;
        LinearLayout root;

        public ItemHolder(View itemView) {
            super(itemView);
            tv_category_title = (TextView) itemView.findViewById(R.id.tvName);
            tvdesc = (TextView) itemView.findViewById(R.id.tvDesc);
            root = (LinearLayout) itemView.findViewById(R.id.fc_root);
        }
        private void bindViews(int i) {
            // The cast relies on getItemViewType giving type 1 only to entries that are not
            // MyModel.
            final Collections c = (Collections) collectionKindsList.get(i);
            // The typeface is applied on each bind, so every recycled title keeps the custom font.
            tv_category_title.setTypeface(typeface);
            tv_category_title.setText(c.getName());
            tvdesc.setText(c.getShort_desc());
            // The listener is rebuilt on each bind to capture this row's Collections, replacing
            // any listener from the view's previous item.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Putting the constant first sends a null kind id to the CatagoryListAct
                    // branch instead of throwing.
                    if("28".equals(c.getKind_id())){
                        final String id = c.getBookId();
                       context.startActivity(new Intent(context, BookIntroActivity.class)
                               .putExtra("bookId",id));
                    }else {
                        Intent intent = new Intent(context, CatagoryListAct.class);
                        intent.putExtra("from", FragmentCategory.class.getSimpleName());
                        intent.putExtra(Collections.class.getSimpleName(), c);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    class HeadHolder extends RecyclerView.ViewHolder {
        TextView tv_category_title;
        LinearLayout more;
        LinearLayout root;

        public HeadHolder(View itemView) {
            super(itemView);
            tv_category_title = (TextView) itemView.findViewById(R.id.tvGroup);
            more = (LinearLayout) itemView.findViewById(R.id.ca_more);
            root = (LinearLayout) itemView.findViewById(R.id.head_line);
        }

        private void bindViews(int i){
            final MyModel info = (MyModel) collectionKindsList.get(i);
            if (info != null) {
                // Visibility is set both ways because the header view may be recycled from a group
                // with a different id.
                if(cIDs.contains(info.getId())){
                    more.setVisibility(View.GONE);
                }else {
                    more.setVisibility(View.VISIBLE);
                }
                tv_category_title.setText(info.getName());
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Id "6" opens CatagoryBooksActivity; other ids not in cIDs open
                        // CatagoryMoreActivity with kindId and kindName; ids in cIDs, such as "5",
                        // ignore the tap.
                        if(info.getId().equals("6")){
                            context.startActivity(new Intent(context,CatagoryBooksActivity.class));
                        }else if(!cIDs.contains(info.getId())){
                            context.startActivity(new Intent(context,CatagoryMoreActivity.class)
                                    .putExtra("kindId",info.getId())
                                    .putExtra("kindName",info.getName()));
                        }
                    }
                });
            }

        }
    }
}
