/*
 * Lists channels as rows, each with a name, a description, a subscribe toggle and a drag handle.
 * Toggle clicks and drag starts go to the single ToggleListener set through setListener. The
 * adapter keeps no subscription state of its own: it reads isSubscribed from each ChannelModel
 * when binding and leaves changes to the model and list to the listener. Text is converted with
 * JChineseConvertor when the application's getFanjian value is "2".
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.ChannelModel;

import java.util.List;

import taobe.tec.jcc.JChineseConvertor;

public class ChannelSubscAdapter extends RecyclerView.Adapter {


    private List<ChannelModel> list;
    private Context context;
    /**
     * Stays null until setListener is called. Every call site checks for null, so until then a
     * click only changes the toggle's own visible state.
     */
    ToggleListener toggleListener;

    public ChannelSubscAdapter(Context context, List<ChannelModel> list) {
        this.list = list;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.channel_subs_item, null);
        return new ChannelSubsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ChannelSubsViewHolder) holder).bindData(position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public class ChannelSubsViewHolder extends RecyclerView.ViewHolder {
        private TextView name, desc;
        private ToggleButton button;
        private ImageView drag;

        public ChannelSubsViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.chan_name);
            desc = (TextView) itemView.findViewById(R.id.chan_desc);
            button = (ToggleButton) itemView.findViewById(R.id.chan_togg);
            drag = (ImageView) itemView.findViewById(R.id.chan_drag);
        }

        public void bindData(final int position) {
            final ChannelModel channelModel = list.get(position);

            String mName = "", mDesc = "";
            // When getFanjian returns "2", the name and description go through JChineseConvertor's
            // s2t. If conversion throws, both fall back to the unconverted text.
            if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
                try {
                    mName = JChineseConvertor.getInstance().s2t(channelModel.getName());
                    mDesc = JChineseConvertor.getInstance().s2t(channelModel.getDesc());
                } catch (Exception eee) {
                    mName = channelModel.getName();
                    mDesc = channelModel.getDesc();
                }
            } else {
                mName = channelModel.getName();
                mDesc = channelModel.getDesc();
            }

            name.setText(mName);
            desc.setText(mDesc);
            // The checked state is set on every bind because views are recycled; otherwise a
            // reused toggle would show the previous channel's state.
            if (channelModel.isSubscribed())
                button.setChecked(true);
            else button.setChecked(false);
            // The check uses the raw name, not the converted text, so the row named 精选 stays
            // locked in both display modes. Other rows re-enable the button explicitly, because
            // the recycled view may have come from the locked row.
            if(channelModel.getName().equals("精选")){
                button.setEnabled(false);
            }else {
                button.setEnabled(true);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A ToggleButton flips its checked state before this listener runs. If the
                    // list holds one channel and it is subscribed, setChecked(true) undoes the
                    // flip, a toast asks the user to keep at least one, and the listener is not
                    // called. In every other case the listener gets the row's current adapter
                    // position.
                    if(list.size()==1){
                        if(channelModel.isSubscribed()) {
                            button.setChecked(true);
                            Toast.makeText(context, "至少选择一个~", Toast.LENGTH_SHORT).show();
                        }
                        else if(toggleListener != null)
                            toggleListener.toggle(getAdapterPosition());
                    }else{
                        if(toggleListener != null)
                            toggleListener.toggle(getAdapterPosition());
                    }
                }
            });
            // Only ACTION_DOWN on the handle starts a drag, and it passes this holder to the
            // listener. Returning false leaves the touch unconsumed, so other handlers still
            // receive it.
            drag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event)
                            == MotionEvent.ACTION_DOWN
                            ) {
                        if (toggleListener != null)
                            toggleListener.drag(ChannelSubsViewHolder.this);
                    }
                    return false;
                }
            });
        }
    }

    public void setListener(ToggleListener listener) {
        this.toggleListener = listener;
    }

    /**
     * Callbacks from the rows: toggle receives the adapter position of the clicked row, and drag
     * receives the holder whose handle was pressed.
     */
    public interface ToggleListener {
        void toggle(int position);

        void drag(ChannelSubsViewHolder holder);
    }
}
