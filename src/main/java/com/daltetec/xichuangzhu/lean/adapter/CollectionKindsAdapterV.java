/*
 * Shows the same mixed list as the other kinds adapter: MyModel entries are headers and all other
 * entries are Collections items, told apart by view types 0 and 1. Item titles show getName_tr in
 * the font from fonts/wyue.otf with getShort_desc below; header titles keep the layout's default
 * font. Header "more" visibility and header clicks follow the cIDs and "6" rules. Tapping an item
 * opens CatagoryListAct with that Collections.
 */
package com.daltetec.xichuangzhu.lean.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.fragment.FragmentCategory;
import com.daltetec.xichuangzhu.lean.model.Collections;
import com.daltetec.xichuangzhu.lean.poetry.CatagoryBooksActivity;
import com.daltetec.xichuangzhu.lean.poetry.CatagoryListAct;
import com.daltetec.xichuangzhu.lean.poetry.CatagoryMoreActivity;
import com.daltetec.xichuangzhu.lean.poetry.model.MyModel;

import java.util.Arrays;
import java.util.List;

public class CollectionKindsAdapterV extends RecyclerView.Adapter {
    private List<Object> collectionKindsList;
    private Context context;
    private Typeface typeface;
    /**
     * Header ids whose "more" area is hidden and whose header tap does nothing.
     */
    private List<String> cIDs = Arrays.asList("4", "5", "9");

    public CollectionKindsAdapterV(Context context, List<Object> collectionKindsList) {
        this.context = context;
        this.collectionKindsList = collectionKindsList;
        // The font is loaded once and shared by every item title.
        this.typeface = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/wyue.otf");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // Header layout for type 0, inflated without a parent.
            View convertView = LayoutInflater.from(context).inflate(R.layout.fragment_category_group_itemv, null);
            HeadHolder viewHodler = new HeadHolder(convertView);
            return viewHodler;
        } else {
            // Item layout for every non-zero type.
            View convertView = LayoutInflater.from(context).inflate(R.layout.fragment_category_child_itemv, null);
            ItemHolder viewHodler = new ItemHolder(convertView);
            return viewHodler;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class, which must agree with the type given for the same
        // position.
        if (holder instanceof ItemHolder) {//主项
            ((ItemHolder) holder).bindViews(position);
        } else {
            ((HeadHolder) holder).bindViews(position);
        }
    }

    @Override
    public int getItemCount() {
        return collectionKindsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object object = collectionKindsList.get(position);
        // Only MyModel entries become headers; every other entry is bound as a Collections item.
        if (object instanceof MyModel) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        TextView tv_category_title;
        TextView tvdesc;
        LinearLayout root;

        public ItemHolder(final View itemView) {
            super(itemView);
            tv_category_title = ((TextView) itemView.findViewById(R.id.tvName));
            tvdesc = ((TextView) itemView.findViewById(R.id.tvDesc));
            root = (LinearLayout) itemView.findViewById(R.id.fc_root);
        }

        private void bindViews(int position) {
            // The cast requires each non-MyModel entry to be a Collections.
            final Collections collections = (Collections) collectionKindsList.get(position);
            tv_category_title.setTypeface(typeface);
            tv_category_title.setText(collections.getName_tr());
            tvdesc.setText(collections.getShort_desc());

            // Rebound on each bind and captures this row's collections, so a recycled holder never
            // opens the previous item.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CatagoryListAct.class);
                    intent.putExtra("from", FragmentCategory.class.getSimpleName());
                    intent.putExtra(Collections.class.getSimpleName(), collections);
                    context.startActivity(intent);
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
            tv_category_title = ((TextView) itemView.findViewById(R.id.tvGroup));
            more = (LinearLayout) itemView.findViewById(R.id.ca_more);
            root = (LinearLayout) itemView.findViewById(R.id.head_line);
        }

        private void bindViews(int position) {
            final MyModel info = (MyModel) collectionKindsList.get(position);

            // This position-based setting lasts only when info is null. For a non-null info the
            // cIDs check below overrides it. For example, position 0 with id "4" is set VISIBLE
            // and then GONE.
            more.setVisibility( position==0 ?  View.VISIBLE: View.GONE);
            if (info != null) {
                if (cIDs.contains(info.getId())) {
                    more.setVisibility(View.GONE);
                } else {
                    more.setVisibility(View.VISIBLE);
                }
                tv_category_title.setText(info.getName());
                // Id "6" opens CatagoryBooksActivity. Ids in cIDs do nothing. Any other id, such
                // as "7", opens CatagoryMoreActivity with kindId and kindName.
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (info.getId().equals("6")) {
                            context.startActivity(new Intent(context, CatagoryBooksActivity.class));
                        } else if (!cIDs.contains(info.getId()))
                            context.startActivity(new Intent(context, CatagoryMoreActivity.class)
                                    .putExtra("kindId", info.getId())
                                    .putExtra("kindName", info.getName()));
                    }
                });
            }
        }
    }

}
