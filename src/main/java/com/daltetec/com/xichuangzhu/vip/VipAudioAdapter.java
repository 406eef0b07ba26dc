/*
 * Lists recorded audio items in a RecyclerView, one row per AudioModel, showing the work's author
 * and title plus the recorder's name and avatar. A play icon appears only when the item's local
 * audio file exists; tapping it or long-pressing the row is reported by list position through the
 * optional OnClickAudio listener, while a plain tap on the row opens CommentListAct for the item's
 * postId. The constructor keeps the caller's list reference, so the caller must notify the adapter
 * after changing that list.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;

import java.util.List;

public class VipAudioAdapter  extends RecyclerView.Adapter {
    private List<AudioModel> audioModels;
    private Context context;
    /**
     * Optional; until setOnClickAudio is called, taps on the play icon and long presses do
     * nothing.
     */
    private OnClickAudio onClickAudio;

    public VipAudioAdapter(Context context, List<AudioModel> audioModels) {
        this.context = context;
        this.audioModels = audioModels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(context).inflate(R.layout.auduo_item,null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((MyHolder)holder).bindData(position);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return audioModels == null ? 0 : audioModels.size();
    }

    private class MyHolder extends RecyclerView.ViewHolder{
        private RelativeLayout root;
        private TextView work,userName,audioTxt;
        private ImageView useriv,listen;
        public MyHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.item_root);
            work = itemView.findViewById(R.id.item_name);
            userName = itemView.findViewById(R.id.item_user);
            useriv = itemView.findViewById(R.id.item_iv);
            listen = itemView.findViewById(R.id.listen_icon);
            audioTxt = itemView.findViewById(R.id.audio_txt);
        }

        /**
         * Listeners are set again on every bind because holders are recycled across positions;
         * each listener uses the position captured here.
         */
        public void bindData(final int position) {
            final AudioModel audioModel = audioModels.get(position);
            // Author, two spaces, then the title inside 《》, e.g. author A and title B give "A
            // 《B》".
            work.setText(audioModel.getWorkAuthor()+"  《"+audioModel.getWorkTitle()+"》");
            userName.setText(audioModel.getUserName());
            ImageUtils.loadImage(audioModel.getUserAvatar(),useriv);
            // The file check decides whether the row shows the play icon or the text label.
            if (FileUtils.isFileExist(audioModel.getLocalAudioUrl())){
                audioTxt.setVisibility(View.GONE);
                listen.setVisibility(View.VISIBLE);
            }else{
                audioTxt.setVisibility(View.VISIBLE);
                listen.setVisibility(View.GONE);
            }
            listen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   // Checked again at tap time because the file may be gone after the row was
                   // bound.
                   if (!FileUtils.isFileExist(audioModel.getLocalAudioUrl()))
                        return;
                   if (onClickAudio != null){
                       onClickAudio.onClick(position);
                   }
                }
            });
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Items without a postId do not open the comment list.
                    if (!TextUtils.isEmpty(audioModel.getPostId())){
                        Intent intent = new Intent(context, CommentListAct.class);
                        intent.putExtra("postId", audioModel.getPostId());
                        context.startActivity(intent);
                    }
                }
            });
            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (onClickAudio != null){
                        onClickAudio.onLongClick(position);
                    }
                    // Returning true consumes the long press, so the row's click handler does not
                    // also fire.
                    return true;
                }
            });
        }
    }


    public void setOnClickAudio(OnClickAudio clickAudio){
        this.onClickAudio = clickAudio;
    }


    public interface OnClickAudio{
        void onClick(int position);
        void onLongClick(int position);
    }
}
