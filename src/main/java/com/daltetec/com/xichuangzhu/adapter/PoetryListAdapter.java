/*
 * Shows one row per PoetryList, with cover, name, work count and a secret marker that appears only
 * for the viewer's own secret lists. Every user action goes to one OnclickListener: row taps
 * outside edit mode become click(position), delete taps become del, and ACTION_DOWN on the drag
 * handle becomes drag(holder). updata switches edit mode, which shows the handle and delete button
 * and blocks row taps. The adapter never changes the list itself; the listener must do that.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import java.util.List;

/**
 * 诗词列表
 */
public class PoetryListAdapter extends RecyclerView.Adapter {
    /**
     * Read inside the click handler at tap time, so updata changes how already-bound rows react
     * even before they are rebound.
     */
    private boolean flag = false;//判断是否进入了编辑状态

    /**
     * Held by reference; a null list yields zero rows.
     */
    private List<PoetryList> lists;
    private Context context;
    /**
     * Must be true for a secret list's marker to be shown.
     */
    private Boolean isMe;
    private OnclickListener listener;

    public PoetryListAdapter(Context context, List<PoetryList> list, Boolean isMe) {
        this.context = context;
        this.lists = list;
        this.isMe = isMe;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.poetrylist_item, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bindDa(position);
    }

    @Override
    public int getItemCount() {
        return lists == null ? 0 : lists.size();
    }

    /**
     * 更新状态，是否在编辑状态
     *
     * @param edit
     */
    public void updata(boolean edit) {
        flag = edit;
        notifyDataSetChanged();
    }

    public void setClickLis(OnclickListener onclickListener) {
        listener = onclickListener;
    }

    /**
     * click receives the position captured at bind time, while del receives the holder's adapter
     * position at tap time.
     */
    public interface OnclickListener {
        void drag(ViewHolder holder);

        void del(int position);

        void click(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView plCount;
        private TextView plNmae;
        private ImageView del;
        private ImageView drag;
        private RelativeLayout plRoot;
        private XCRoundRectImageView poIv;
        private ImageView poetry_secret;
        private View under;

        public ViewHolder(View itemView) {
            super(itemView);
            plCount = itemView.findViewById(R.id.pl_count);
            plNmae = itemView.findViewById(R.id.pl_name);
            plRoot = itemView.findViewById(R.id.pl_root);
            del = itemView.findViewById(R.id.del_btn);
            drag = itemView.findViewById(R.id.chan_drag);
            poIv = itemView.findViewById(R.id.poetry_img);
            poetry_secret = (ImageView) itemView.findViewById(R.id.poetry_secret);
            under = itemView.findViewById(R.id.under_line);
        }

        public void bindDa(final int position) {
            final PoetryList poetryList = lists.get(position);
            plCount.setText(poetryList.getWorkCount() + " 首");
            plNmae.setText(poetryList.getName());
            ImageUtils.loadImage(poetryList.getCoverimg(), poIv);
            // Both conditions must hold: a secret list shown on someone else's page keeps its
            // marker hidden.
            poetry_secret.setVisibility(isMe && poetryList.getSecret() ? View.VISIBLE : View.GONE);
            plRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (flag) { //编辑状态下不触发点击事件
                        return;
                    }
                    if (listener != null) {
                        listener.click(position);
                    }
                }
            });
            del.setVisibility(flag ? View.VISIBLE : View.GONE);
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the
                        // holder is being removed, and that value is passed on unchanged.
                        listener.del(getAdapterPosition());
                    }
                }
            });
            drag.setVisibility(flag ? View.VISIBLE : View.GONE);
            drag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The masked action equals ACTION_DOWN only for the first finger; returning
                    // false lets the touch continue to other handlers.
                    if (MotionEventCompat.getActionMasked(motionEvent)
                            == MotionEvent.ACTION_DOWN) {
                        if (listener != null) {
                            listener.drag(ViewHolder.this);
                        }
                    }
                    return false;
                }
            });
        }
    }
}
