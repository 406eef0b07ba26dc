/*
 * Shows Collections as text-only rows: the name_tr field in a custom font, followed by a short
 * description. Tapping a row opens CatagoryListAct for that collection. The font is loaded once
 * from fonts/wyue.otf in the constructor and shared by all rows. Click handling is set up once per
 * holder and finds the item by adapter position when tapped.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.fragment.FragmentCategory;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;

import java.util.List;

public class CollectionAdapterV extends RecyclerView.Adapter {
    private List<Collections> collectionses;
    private Context context;
    private Typeface typeface;

    public CollectionAdapterV(Context context, List<Collections> collectionses) {
        this.context = context;
        this.collectionses = collectionses;
        // The typeface is loaded from assets once here, not on each bind, so all rows share one
        // Typeface object.
        typeface = Typeface.createFromAsset(context.getResources().getAssets(),
                "fonts/wyue.otf");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CViewHolder)holder).bindViews(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_category_child_itemv, parent, false));
    }

    @Override
    public int getItemCount() {
        return collectionses.size();
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as item ids, so an id refers to a slot in the list, not to a particular
        // collection.
        return position;
    }

    class CViewHolder extends RecyclerView.ViewHolder {
        TextView tv_category_title;
        TextView tvdesc;

        public CViewHolder(final View itemView) {
            super(itemView);
            tv_category_title = (TextView) itemView.findViewById(R.id.tvName);
            tvdesc = (TextView) itemView.findViewById(R.id.tvDesc);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position is read when the click happens, so a recycled holder
                    // opens the collection it currently shows.
                    Collections c = collectionses.get(getAdapterPosition());
                    Intent intent = new Intent(context, CatagoryListAct.class);
                    intent.putExtra("from", FragmentCategory.class.getSimpleName());
                    // The target screen gets the Collections object under its simple class name as
                    // the key, plus the "from" marker naming FragmentCategory.
                    intent.putExtra(Collections.class.getSimpleName(), c);
                    context.startActivity(intent);
                }
            });
        }

        public void bindViews(int i) {
            Collections c = collectionses.get(i);
            // The shared typeface is applied on each bind, so every recycled title keeps the
            // custom font.
            tv_category_title.setTypeface(typeface);
            // Unlike CollectionAdapter, the title comes from getName_tr and not from getName.
            tv_category_title.setText(c.getName_tr());
            tvdesc.setText(c.getShort_desc());
        }
    }

}
