/*
 * Shows a list of AudioModel items and marks the current one by colouring its title. Taps, long
 * presses and delete taps go out by position through OnClickAudio; the adapter itself neither
 * plays nor removes anything, and it never changes the list.
 */
package com.daltetec.com.xichuangzhu.audios;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.vip.AudioModel;

import java.util.List;

/**
 * The play list on the player screen: work and reader of each item, the current one marked. A
 * tap plays the item, the cross removes it.
 */
public class AudioPlayAdapter extends RecyclerView.Adapter<AudioPlayAdapter.AudioHolder> {
    private final Context context;
    private final List<AudioModel> audioModels;
    /**
     * Optional; with none set, all three gestures are ignored.
     */
    private OnClickAudio onClickAudio;

    public interface OnClickAudio {
        void onClick(int position);

        void onLongClick(int position);

        void onDelete(int position);
    }

    public AudioPlayAdapter(Context context, List<AudioModel> audioModels) {
        this.context = context;
        this.audioModels = audioModels;
    }

    public void setOnClickAudio(OnClickAudio onClickAudio) {
        this.onClickAudio = onClickAudio;
    }

    @NonNull
    @Override
    public AudioHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AudioHolder(LayoutInflater.from(context).inflate(R.layout.audio_play_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AudioHolder holder, int position) {
        AudioModel model = audioModels.get(position);
        holder.title.setText("《" + model.getWorkTitle() + "》");
        holder.user.setText(model.getUserName());
        // The check compares identity, so only the very object AudioPlayer holds as current gets
        // marked, not an equal copy. It is read only at bind, so the list has to be notified when
        // the current item changes for the colour to move.
        boolean current = model == AudioPlayer.getInstance().getCurrAudio();
        // Both colours are set on each bind, so a reused row never keeps the highlight.
        holder.title.setTextColor(ContextCompat.getColor(context, current ? R.color.app_theme_color : R.color.color_black));
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows.
        return audioModels == null ? 0 : audioModels.size();
    }

    class AudioHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView user;

        AudioHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.audio_item_title);
            user = itemView.findViewById(R.id.audio_item_user);
            ImageView delete = itemView.findViewById(R.id.audio_item_delete);
            // The listeners are set once per holder and read the position at click time, so they
            // stay correct after items move; NO_POSITION during pending updates is skipped.
            itemView.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && onClickAudio != null) onClickAudio.onClick(pos);
            });
            itemView.setOnLongClickListener(v -> {
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && onClickAudio != null) onClickAudio.onLongClick(pos);
                // Returns true even with no listener, so a long press is always consumed and no
                // ordinary click follows it.
                return true;
            });
            delete.setOnClickListener(v -> {
                int pos = getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && onClickAudio != null) onClickAudio.onDelete(pos);
            });
        }
    }
}
