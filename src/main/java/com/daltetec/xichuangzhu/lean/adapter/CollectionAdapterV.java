/*
 * Shows Collections rows that hold the getName_tr text in a font loaded from the asset
 * fonts/wyue.otf, with getShort_desc underneath. Tapping a row opens CatagoryListAct with the
 * tapped Collections and a "from" extra naming FragmentCategory. This adapter shows no images.
 */
package com.daltetec.xichuangzhu.lean.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.fragment.FragmentCategory;
import com.daltetec.xichuangzhu.lean.model.Collections;
import com.daltetec.xichuangzhu.lean.poetry.CatagoryListAct;

import java.util.List;

public class CollectionAdapterV extends RecyclerView.Adapter {
    private List<Collections> collectionses;
    private Context context;
    private Typeface typeface;

    public CollectionAdapterV(Context context, List<Collections> collectionses) {
        this.context = context;
        this.collectionses = collectionses;
        // The font is loaded once per adapter and shared by every row, so the asset is not read
        // again on each bind.
        this.typeface = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/wyue.otf");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_category_child_itemv, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CViewHolder) holder).bindViews(position);
    }

    @Override
    public int getItemCount() {
        return collectionses.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it stays meaningful only while the list is not reordered.
        return position;
    }

    class CViewHolder extends RecyclerView.ViewHolder {
        TextView tv_category_title;
        TextView tvdesc;
        public CViewHolder(View itemView) {
            super(itemView);
            tv_category_title = ((TextView) itemView.findViewById(R.id.tvName));
            tvdesc = ((TextView) itemView.findViewById(R.id.tvDesc));
            // Attached once per holder. The clicked item is looked up by the holder's current
            // adapter position when the tap happens.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Collections collections = collectionses.get(getAdapterPosition());
                    Intent intent = new Intent(context, CatagoryListAct.class);
                    intent.putExtra("from", FragmentCategory.class.getSimpleName());
                    // The receiver reads this extra under the Collections simple class name.
                    intent.putExtra(Collections.class.getSimpleName(), collections);
                    context.startActivity(intent);
                }
            });
        }

        public void bindViews(int position) {
            Collections collections = collectionses.get(position);
            // Applied on each bind, so every recycled holder's title uses the same font.
            tv_category_title.setTypeface(typeface);
            tv_category_title.setText(collections.getName_tr());
            tvdesc.setText(collections.getShort_desc());
        }
    }
}
