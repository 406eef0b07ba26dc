/*
 * RecyclerView adapter for a grid or list of collections, showing each one's cover image, name and
 * work count. The private marker appears only when isMe is true and the collection is secret. One
 * OnclickListener receives three events: a row tap, a delete tap, and a touch-down on the drag
 * handle. The last passes the ViewHolder instead of a position. updata switches edit mode, which
 * shows or hides both the delete button and the drag handle for every row.
 */
package com.daltetec.xichuangzhu.lean.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.model.PoetryList;
import com.daltetec.xichuangzhu.lean.utils.ImageUtils;
import com.daltetec.xichuangzhu.lean.widget.XCRoundRectImageView;

import java.util.List;

public class PoetryListAdapter extends RecyclerView.Adapter {
    private List<PoetryList> lists;
    private Context context;
    /**
     * Unboxed in every bind, so it must not be null.
     */
    private Boolean isMe;
    /**
     * Edit-mode flag shared by the delete button and the drag handle.
     */
    private boolean flag=false;
    private OnclickListener listener;

    public PoetryListAdapter(Context context, List<PoetryList> lists, Boolean isMe) {
        this.context = context;
        this.lists=lists;
        this.isMe=isMe;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.poetrylist_item,null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
      ((ViewHolder)viewHolder).bindDa(i);
    }

    @Override
    public int getItemCount() {
        return lists==null?0:lists.size();
    }
    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView plCount;
        private TextView plNmae;
        private RelativeLayout plRoot;
        private ImageView poetry_secret;
        private ImageView del;
        private ImageView drag;//拖动图标
        private XCRoundRectImageView poIv;
        public ViewHolder(View itemView) {
            super(itemView);
            plCount=(TextView)itemView.findViewById(R.id.pl_count);
            plNmae=(TextView)itemView.findViewById(R.id.pl_name);
            plRoot=(RelativeLayout)itemView.findViewById(R.id.pl_root);
            del=itemView.findViewById(R.id.del_btn);
            drag=(ImageView)itemView.findViewById(R.id.chan_drag);
            poIv=(XCRoundRectImageView)itemView.findViewById(R.id.poetry_img);
            poetry_secret=itemView.findViewById(R.id.poetry_secret);
        }

        public void bindDa(final int pos){
            final PoetryList poetryList= lists.get(pos);
            // Displays the count followed by the unit "首", e.g. 12 becomes "12 首".
            plCount.setText(poetryList.getWorkCount()+" 首");
            plNmae.setText(poetryList.getName());
            ImageUtils.loadImage(poetryList.getCoverimg(),poIv);
            // Other users' lists never show the private marker, whatever each collection's secret
            // flag says.
            if(isMe){
                poetry_secret.setVisibility(poetryList.getSecret()?View.VISIBLE:View.GONE);
            }else {
                poetry_secret.setVisibility(View.GONE);
            }
            plRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener!=null){
                        // Passes the position captured when the row was bound.
                        listener.click(pos);
                    }
                }
            });
            // The delete and drag icons follow the same flag, so they always appear together.
            del.setVisibility(flag?View.VISIBLE:View.GONE);
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener!=null){
                        listener.del(pos);
                    }
                }
            });
            drag.setVisibility(flag?View.VISIBLE:View.GONE);
            drag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The masked action ignores pointer-index bits; only touch-down triggers the
                    // drag callback.
                    int action = motionEvent.getActionMasked();

                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            if (listener!=null){
                                listener.drag(ViewHolder.this);
                            }
                    }
                    // The touch is left unconsumed, so the handle's normal touch handling still
                    // proceeds.
                    return false;
                }
            });
        }
    }

    /**
     * 是否显示删除和拖动图标
     */
    public  void updata(boolean b){
        flag=b;
        // Rebinds every row so the edit icons update immediately.
        notifyDataSetChanged();
    }
    public  void setClickLis(OnclickListener listener){
        this.listener=listener;
    }
    public  interface OnclickListener{
        //进入合集
        void click(int pos);
        //删除
        void del(int pos);
        //拖动
        void drag(ViewHolder viewHolder);
    }
}
