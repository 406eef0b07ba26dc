/*
 * Binds Channel objects into channel_right_item rows with name, description, member count and a
 * join button. The adapter owns its list: setDatas replaces or appends rows. An observer
 * registered in the constructor moves an entry in datas whenever notifyItemMoved is called, so
 * code that drags a row only has to report the move. Taps and drag starts go out through
 * RightListener; the adapter itself changes no subscription state.
 */
package com.daltetec.com.xichuangzhu.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Channel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Right column of the channel square: the channels of the chosen kind with a join / joined
 * button. In "我的" each row also has a drag handle; a move reported through notifyItemMoved is
 * applied to the rows shown as well.
 */
public class RightChannelAdapter extends RecyclerView.Adapter<RightChannelAdapter.Holder> {
    private Context context;
    private final List<Channel> datas = new ArrayList<>();
    private boolean isMine;
    private RightListener listener;

    public interface RightListener {
        void onJoin(Channel channel);

        void onDrag(RecyclerView.ViewHolder viewHolder);

        void onClickItem(Channel channel);
    }

    public RightChannelAdapter(Context context) {
        this.context = context;
        // Moving the entry keeps datas in the order the rows show. A move from 0 to 2 turns [A, B,
        // C] into [B, C, A]. Only one entry moves per call; itemCount is not read.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                datas.add(toPosition, datas.remove(fromPosition));
            }
        });
    }

    public void setOnRightListener(RightListener listener) {
        this.listener = listener;
    }

    public void setDatas(boolean isAppend, boolean isMine, List<Channel> list) {
        // isMine applies to all rows, appended ones included, and decides whether drag handles
        // show.
        this.isMine = isMine;
        // Rows are cleared unless isAppend is set. A null list then either leaves the list empty
        // or keeps the rows already there.
        if (!isAppend) datas.clear();
        if (list != null) datas.addAll(list);
        notifyDataSetChanged();
    }

    public void clearDatas() {
        datas.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.channel_right_item, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        // Each bind captures its own channel, so the listeners below act on the channel bound at
        // that time.
        final Channel channel = datas.get(position);
        holder.name.setText(channel.getName());
        holder.desc.setText(channel.getDesc());
        holder.count.setText(channel.getUsersCount() + "人");
        holder.join.setText(channel.isSubscribed() ? "已加入" : "加入");
        holder.join.setSelected(channel.isSubscribed());
        // The button is hidden only when the channel can neither be joined nor is joined, so a
        // joined channel always shows it.
        holder.join.setVisibility(channel.canSubscribe() || channel.isSubscribed() ? View.VISIBLE : View.GONE);
        holder.join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onJoin(channel);
            }
        });
        holder.drag.setVisibility(isMine ? View.VISIBLE : View.GONE);
        // Only ACTION_DOWN on the handle starts a drag, and the listener receives the holder
        // itself. Returning false lets the touch go on to the view.
        holder.drag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && listener != null) {
                    listener.onDrag(holder);
                }
                return false;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClickItem(channel);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        TextView name, desc, count, join;
        View drag;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.ch_name);
            desc = itemView.findViewById(R.id.ch_desc);
            count = itemView.findViewById(R.id.ch_count);
            join = itemView.findViewById(R.id.ch_join);
            drag = itemView.findViewById(R.id.ch_drag);
        }
    }
}
