/*
 * Shows a list of Collections as rows with a name and a round cover image. Tapping a row opens
 * CatagoryListAct with the tapped Collections and a "from" extra that names FragmentCategory. The
 * cover comes from a bundled resource when getCoverRes returns nonzero; otherwise ImageUtils loads
 * it from getCover(100). The click listener is set once per holder and looks up the item at click
 * time.
 */
package com.daltetec.xichuangzhu.lean.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.fragment.FragmentCategory;
import com.daltetec.xichuangzhu.lean.model.Collections;
import com.daltetec.xichuangzhu.lean.poetry.CatagoryListAct;
import com.daltetec.xichuangzhu.lean.utils.ImageUtils;
import com.daltetec.xichuangzhu.lean.widget.CircleImageView;

import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter {
    private List<Collections> collectionses;
    private Context context;

    public CollectionAdapter(Context context, List<Collections> collectionses) {
        this.context = context;
        this.collectionses = collectionses;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CAViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_category_child_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CAViewHolder) holder).bindViews(position);
    }

    @Override
    public int getItemCount() {
        // There is no null check, so the list must be non-null.
        return collectionses.size();
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it identifies a row only while the list order stays the
        // same. This matters only when stable ids are turned on.
        return position;
    }

    class CAViewHolder extends RecyclerView.ViewHolder {
        TextView tv_category_title;
        CircleImageView imgPic;

        public CAViewHolder(View itemView) {
            super(itemView);
            tv_category_title = ((TextView) itemView.findViewById(R.id.tvName));
            imgPic = ((CircleImageView) itemView.findViewById(R.id.imgPic));
            // Set once in the constructor, not on each bind. The item is read through
            // getAdapterPosition() when the click happens, so a recycled holder opens whatever row
            // it shows now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Collections collections = collectionses.get(getAdapterPosition());
                    Intent intent = new Intent(context, CatagoryListAct.class);
                    intent.putExtra("from", FragmentCategory.class.getSimpleName());
                    // The key is the class's simple name, so the receiving activity must read the
                    // extra with the same key.
                    intent.putExtra(Collections.class.getSimpleName(), collections);
                    context.startActivity(intent);
                }
            });
        }

        public void bindViews(int position) {
            Collections collections = collectionses.get(position);
            tv_category_title.setText(collections.getName());
            // Zero means no bundled drawable, so the image is loaded through ImageUtils instead.
            if (collections.getCoverRes(context) != 0) {
                imgPic.setImageResource(collections.getCoverRes(context));
            } else {
                ImageUtils.loadImage(collections.getCover(100), imgPic);
            }

        }
    }

}
