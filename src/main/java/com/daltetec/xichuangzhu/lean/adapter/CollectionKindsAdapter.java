/*
 * Shows one flat list that mixes group headers (MyModel entries) with collection items (all other
 * entries). getItemViewType picks type 0 or 1, and that type chooses the layout and the holder.
 * Headers show a name and hide their "more" area for the ids in cIDs. Tapping a header opens
 * CatagoryBooksActivity for id "6", opens CatagoryMoreActivity for any other id outside cIDs, and
 * does nothing for ids in cIDs. Items show a name and a cover and open CatagoryListAct.
 */
package com.daltetec.xichuangzhu.lean.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.daltetec.xichuangzhu.lean.utils.ImageUtils;
import com.daltetec.xichuangzhu.lean.widget.CircleImageView;

import java.util.Arrays;
import java.util.List;

public class CollectionKindsAdapter extends RecyclerView.Adapter {
    private List<Object> collectionKindsList;
    private Context context;
    /**
     * Header ids that have no "more" area and no header click action. contains compares with
     * String equals.
     */
    private List<String> cIDs = Arrays.asList("4", "5", "9");

    public CollectionKindsAdapter(Context context, List<Object> collectionKindsList) {
        this.context = context;
        this.collectionKindsList = collectionKindsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType: 0 for MyModel headers, anything else for items.
        if (viewType == 0) {
            // Inflated with a null parent, so the layout_ attributes on the root view are ignored.
            View convertView = LayoutInflater.from(context).inflate(R.layout.fragment_category_group_item, null);
            HeadHolder viewHodler = new HeadHolder(convertView);
            return viewHodler;
        } else {
            View convertView = LayoutInflater.from(context).inflate(R.layout.fragment_category_child_item, null);
            ItemHolder viewHodler = new ItemHolder(convertView);
            return viewHodler;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class decides which bindViews runs, so it must match the type given for the
        // same position.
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
        // For example, [MyModel, Collections, Collections] gives types 0, 1, 1.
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
        CircleImageView imgPic;
        LinearLayout root;

        public ItemHolder(final View itemView) {
            super(itemView);
            tv_category_title = ((TextView) itemView.findViewById(R.id.tvName));
            imgPic = ((CircleImageView) itemView.findViewById(R.id.imgPic));
            root = (LinearLayout) itemView.findViewById(R.id.fc_root);
        }

        private void bindViews(int position) {
            // Every entry that is not a MyModel is cast to Collections; an entry of any other
            // class throws ClassCastException.
            final Collections collections = (Collections) collectionKindsList.get(position);
            tv_category_title.setText(collections.getName());
            // A nonzero resource id uses the bundled drawable; zero loads getCover(100) through
            // ImageUtils.
            if (collections.getCoverRes(context) != 0) {
                imgPic.setImageResource(collections.getCoverRes(context));
            } else {
                ImageUtils.loadImage(collections.getCover(100), imgPic);
            }
            // Set on every bind and captures this bind's final collections, replacing the listener
            // from the row's previous use.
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
            if (info != null) {
                tv_category_title.setText(info.getName());
                // For example, id "5" hides the more area, while id "6" or "7" shows it.
                if (cIDs.contains(info.getId())) {
                    more.setVisibility(View.GONE);
                } else {
                    more.setVisibility(View.VISIBLE);
                }
            }
            if (info != null) {
                tv_category_title.setText(info.getName());
                // getId() must be non-null for equals. Id "6" opens the books screen; "4" does
                // nothing; "7" opens CatagoryMoreActivity with kindId "7" and that header's name.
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
