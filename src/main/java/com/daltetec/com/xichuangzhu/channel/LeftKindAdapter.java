/*
 * Shows a mixed list of labels and ChannelKind objects as plain TextViews in a RecyclerView. Each
 * row is built in code, 50dp high. selected holds the one highlighted position. A tap on another
 * row moves the highlight, rebinds all rows and passes that row's key to the listener.
 */
package com.daltetec.com.xichuangzhu.channel;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.ChannelKind;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.List;

/**
 * Left column of the channel square: fixed labels ("全部", "我的") followed by channel kinds. A tap
 * selects the row and reports its key: the label itself, or the kind's objectId.
 */
public class LeftKindAdapter extends RecyclerView.Adapter<LeftKindAdapter.Holder> {
    private Context context;
    /**
     * An entry is either a ChannelKind, shown by its name, or any other object, shown and reported
     * through String.valueOf.
     */
    private List<Object> kinds;
    /**
     * Starts at 0, so the first entry is highlighted when the adapter is created.
     */
    private int selected = 0;
    private LeftSeclectListener listener;

    public interface LeftSeclectListener {
        void onSelect(String kind);
    }

    public LeftKindAdapter(Context context, List<Object> kinds) {
        this.context = context;
        this.kinds = kinds;
    }

    public void setLeftLisener(LeftSeclectListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView tv = new TextView(context);
        tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 50)));
        tv.setGravity(Gravity.CENTER);
        return new Holder(tv);
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        Object kind = kinds.get(position);
        holder.name.setText(kind instanceof ChannelKind ? ((ChannelKind) kind).getName() : String.valueOf(kind));
        boolean isSelected = position == selected;
        holder.name.setSelected(isSelected);
        // The selected row gets a white background and the theme text colour; the other rows get a
        // light grey background and color_8b text.
        holder.name.setBackgroundColor(isSelected ? Color.WHITE : Color.parseColor("#F5F5F5"));
        holder.name.setTextColor(context.getResources().getColor(isSelected ? R.color.app_theme_color : R.color.color_8b));
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the holder at tap time, not from the bound position,
                // so it stays correct after rows shift.
                int pos = holder.getAdapterPosition();
                // A tap on the row that is already selected, or on a row that no longer has a
                // position, reports nothing.
                if (pos == RecyclerView.NO_POSITION || pos == selected) return;
                selected = pos;
                // Rebinds every row so that both the old and the new selection repaint.
                notifyDataSetChanged();
                Object k = kinds.get(pos);
                if (listener != null) {
                    listener.onSelect(k instanceof ChannelKind ? ((ChannelKind) k).getObjectId() : String.valueOf(k));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return kinds.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView name;

        Holder(TextView itemView) {
            super(itemView);
            name = itemView;
        }
    }
}
