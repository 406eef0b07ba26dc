/*
 * Shows Collections as rows with a name and a cover image, and opens CatagoryListAct for the
 * tapped collection. The click listener is set once per holder in its constructor and looks up the
 * item by getAdapterPosition when clicked, so it follows the holder across rebinds. bindViews only
 * fills in the text and image.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.fragment.FragmentCategory;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;

import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter {
    private List<Collections> collectionses;
    private Context context;

    public CollectionAdapter(Context context, List<Collections> collectionses) {
        this.context = context;
        this.collectionses = collectionses;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CAViewHolder)holder).bindViews(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row take its layout parameters from
        // its XML, while RecyclerView does the attaching itself.
        return new CAViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_category_child_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return collectionses.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the positions themselves, so an id refers to a slot in the list, not to a
        // particular collection.
        return position;
    }

    class CAViewHolder extends RecyclerView.ViewHolder {
        TextView tv_category_title;
        CircleImageView imgPic;

        public CAViewHolder(final View itemView) {
            super(itemView);
            tv_category_title = (TextView) itemView.findViewById(R.id.tvName);
            imgPic = (CircleImageView) itemView.findViewById(R.id.imgPic);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens rather than captured at bind
                    // time, so the click opens whichever collection the holder shows at that
                    // moment.
                    Collections c = collectionses.get(getAdapterPosition());
                    Intent intent = new Intent(context, CatagoryListAct.class);
                    intent.putExtra("from", FragmentCategory.class.getSimpleName());
                    // The Collections object goes in under its simple class name as the key, next
                    // to the "from" marker; for putExtra to accept it, Collections must be
                    // Parcelable or Serializable.
                    intent.putExtra(Collections.class.getSimpleName(), c);
                    context.startActivity(intent);
                }
            });
        }

        public void bindViews(int i) {
            Collections c = collectionses.get(i);
            tv_category_title.setText(c.getName());
            // getCover chooses the cover URL using the image view's width at the moment of
            // binding.
            ImageUtils.loadImage(c.getCover(imgPic.getWidth()), imgPic);
        }
    }

}
