/*
 * Shows a list of ChannelModel rows, each with a name, a description, a subscription toggle and a
 * drag handle. Toggle clicks and finger-downs on the handle are passed to a ToggleListener that
 * the owner sets; the adapter never changes the list itself. Each bind attaches new click and
 * touch listeners that capture that row's model. A row named "全部" has its toggle disabled. When
 * the list holds a single subscribed channel, the click is refused with a toast.
 */
package com.daltetec.xichuangzhu.lean.adapter;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.model.ChannelModel;

import java.util.List;

public class ChannelSubscAdapter extends RecyclerView.Adapter {
    /**
     * Package-private and possibly null; each callback checks it before calling it.
     */
    ToggleListener toggleListener;
    private List<ChannelModel> list;
    private Context context;

    public ChannelSubscAdapter(Context context, List<ChannelModel> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout_ attributes on the item layout's root view are
        // not applied.
        View view = View.inflate(context, R.layout.channel_subs_item, null);
        return new ChannelSubsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ChannelSubsViewHolder) holder).bindData(position);
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    public void setListener(ToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    public interface ToggleListener {
        void toggle(int pos);

        /**
         * Receives the holder itself rather than a position; it is called on the finger-down on
         * the drag handle.
         */
        void drag(ChannelSubsViewHolder holder);
    }

    public class ChannelSubsViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView desc;
        private ToggleButton button;
        private ImageView drag;
        private View chan_line;

        public ChannelSubsViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.chan_name);
            desc = (TextView) view.findViewById(R.id.chan_desc);
            button = (ToggleButton) view.findViewById(R.id.chan_togg);
            drag = (ImageView) view.findViewById(R.id.chan_drag);
            chan_line = view.findViewById(R.id.chan_line);
        }

        /**
         * The position is used only to look up the model; the click handler reports
         * getAdapterPosition(), which tracks the row's current place after moves.
         */
        public void bindData(int position) {
            final ChannelModel channelModel = list.get(position);
            name.setText(channelModel.getName());
            desc.setText(channelModel.getDesc());
            if (channelModel.isSubscribed()) {
                button.setChecked(true);
            } else {
                button.setChecked(false);
            }
            // Exact string match, so only the row with this literal name gets a disabled toggle.
            if (channelModel.getName().equals("全部")) {
                button.setEnabled(false);
            } else {
                button.setEnabled(true);
            }
            // Replaces any listener left from an earlier bind of this recycled holder.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list.size() == 1) {
                        if (channelModel.isSubscribed()) {
                            button.setChecked(true);
                            Toast.makeText(context, "至少选择一个~", Toast.LENGTH_SHORT).show();
                        } else {
                            if (toggleListener != null) {
                                toggleListener.toggle(getAdapterPosition());
                            }
                        }

                    } else {
                        if (toggleListener != null) {
                            toggleListener.toggle(getAdapterPosition());
                        }
                    }
                }
            });
            drag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The masked action ignores pointer-index bits, so only the first finger going
                    // down starts a drag.
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        if (toggleListener != null) {
                            toggleListener.drag(ChannelSubsViewHolder.this);
                        }
                    }
                    // Returning false leaves the touch unconsumed, so the view's normal handling
                    // still runs.
                    return false;
                }
            });
        }
    }
}
