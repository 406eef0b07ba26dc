/*
 * Rows come from one List<Object> supplied by the caller and read in place, so the caller changes
 * that list and notifies the adapter. getItemViewType sorts each entry by its class: String to
 * title, Works to work, and anything else to collection. Titles get TitleVh, while the other two
 * kinds share ItemVh and one layout, which initData fills differently by the entry's class. Clicks
 * start screens directly with the adapter's context.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVFile;
import cn.leancloud.AVObject;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.List;

/**
 * The plan square's mixed list: a String is a section title, a hot collection opens its works (where
 * it can be added as a plan), and a Works opens the poem. The hot-collection section's title has a
 * "更多" link to SquareMoreActivity.
 */
public class PlanSquareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_COLLECTION = 1;
    private static final int TYPE_WORK = 2;
    private Context context;
    private List<Object> datas;

    public PlanSquareAdapter(Context context, List<Object> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getItemViewType(int position) {
        Object object = datas.get(position);
        if (object instanceof String) return TYPE_TITLE;
        if (object instanceof Works) return TYPE_WORK;
        // Any other entry must be an AVObject, since ItemVh casts it to one when binding.
        return TYPE_COLLECTION;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_TITLE) {
            return new TitleVh(inflater.inflate(R.layout.plan_square_title, parent, false));
        }
        return new ItemVh(inflater.inflate(R.layout.plan_square_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object object = datas.get(position);
        // Chosen by holder class rather than view type; this matches because only TYPE_TITLE
        // creates a TitleVh.
        if (holder instanceof TitleVh) {
            ((TitleVh) holder).initData((String) object);
        } else {
            ((ItemVh) holder).initData(object);
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    private class TitleVh extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView more;

        TitleVh(View view) {
            super(view);
            title = view.findViewById(R.id.square_title);
            more = view.findViewById(R.id.square_more);
            // The link's target is fixed, so it is set once per holder; initData only decides
            // whether it shows.
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, SquareMoreActivity.class));
                }
            });
        }

        void initData(String text) {
            title.setText(text);
            // Compares the shown title with the all_studying string, so only a section titled
            // exactly that gets the 更多 link. Every other title hides it, which also clears the
            // link from a reused holder.
            more.setVisibility(text.equals(context.getString(R.string.all_studying)) ? View.VISIBLE : View.GONE);
        }
    }

    private class ItemVh extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView name;
        private TextView desc;

        ItemVh(View view) {
            super(view);
            cover = view.findViewById(R.id.square_cover);
            name = view.findViewById(R.id.square_name);
            desc = view.findViewById(R.id.square_desc);
        }

        /**
         * Holders are recycled between works and collections. Each branch therefore sets the cover
         * visibility and the click listener itself rather than relying on a previous bind.
         */
        void initData(final Object object) {
            if (object instanceof Works) {
                final Works works = (Works) object;
                cover.setVisibility(View.GONE);
                name.setText(works.getTitle());
                desc.setText(works.getAuthor());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        // A saved TRANS_LAYOUT of 2 picks PoetryDetSecActivity and any other value
                        // picks PoetryDetailAct; both receive the work's local id.
                        if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == 2) {
                            intent = new Intent(context, PoetryDetSecActivity.class);
                        } else {
                            intent = new Intent(context, PoetryDetailAct.class);
                        }
                        intent.putExtra("workId", works.getLocalWorkId());
                        context.startActivity(intent);
                    }
                });
            } else {
                // A collection row is a wrapper object: its name and id come from its collection
                // pointer, and its image from its own cover file.
                final AVObject collection = ((AVObject) object).getAVObject("collection");
                cover.setVisibility(View.VISIBLE);
                name.setText(collection == null ? "" : collection.getString("name"));
                desc.setText("");
                AVFile coverFile = ((AVObject) object).getAVFile("cover");
                // The cover is requested at 100 dp converted to pixels; a missing cover file
                // passes an empty URL to the loader.
                ImageUtils.loadImage(coverFile == null ? "" : Utils.getImgUrl(coverFile.getUrl(), Utils.dip2px(context, 100)), cover);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a collection pointer, the row shows an empty name and a tap does
                        // nothing.
                        if (collection == null) return;
                        context.startActivity(new Intent(context, CatagoryListAct.class)
                                .putExtra("collectionId", collection.getInt("collectionId")));
                    }
                });
            }
        }
    }
}
