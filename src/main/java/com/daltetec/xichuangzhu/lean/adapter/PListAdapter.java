/*
 * RecyclerView adapter that lists works by title, content and a "[dynasty] author" line. Tapping a
 * row collects every work id in the list and opens one of two pager activities at the tapped
 * position. The chosen activity depends on the TRANS_LAYOUT setting. While edit mode is on
 * (showButn), each row shows a drag handle, and a touch-down on it hands the row's ViewHolder to
 * the ToggleListener.
 */
package com.daltetec.xichuangzhu.lean.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.SharedParametersService;
import com.daltetec.xichuangzhu.lean.poetry.PoetryVpActivity;
import com.daltetec.xichuangzhu.lean.poetry.PoetryVpSecActivity;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;

import java.util.ArrayList;
import java.util.List;

public class PListAdapter extends RecyclerView.Adapter {
    private List<Works> lists;
    private Context context;
    ToggleListener toggleListener;
    /**
     * Edit-mode flag read in every bind to show or hide the drag handle; it starts false.
     */
    private Boolean flag= false;

    public PListAdapter(Context context,List<Works> lists) {
        this.context = context;
        this.lists=lists;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.pllist_item,null));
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
        private TextView worksTitle;
        private TextView worksDesc;
        private TextView worksAuthor;
        private ImageView drag;//拖动图标
        private RelativeLayout root;
        public ViewHolder(View itemView) {
            super(itemView);
            worksTitle =(TextView) itemView.findViewById(R.id.tv_title);
            worksDesc = (TextView) itemView.findViewById(R.id.tv_desc);
            worksAuthor=(TextView) itemView.findViewById(R.id.author_and_title);
            drag=(ImageView)itemView.findViewById(R.id.chan_drag);
            root=(RelativeLayout)itemView.findViewById(R.id.pl_root);
        }

        public void bindDa(final int pos){
            Works works=lists.get(pos);

            worksTitle.setText(works.getTitle());
            worksDesc.setText(works.getContent());
            worksAuthor.setText("["+works.getDynasty()+"] "+works.getAuthor());
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id list is built from the whole list at click time, so the pager can
                    // page through every work and open at pos.
                    ArrayList<String> list = new ArrayList<>();
                    for (Works item :lists) {
                        list.add(item.getId());
                    }
                    try {
                        Intent intent;
                        // A TRANS_LAYOUT value of 2 selects PoetryVpSecActivity, and any other
                        // value selects PoetryVpActivity; both receive the same three extras.
                        if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == 2) {
                            intent = new Intent(context, PoetryVpSecActivity.class);
                        } else {
                            intent = new Intent(context, PoetryVpActivity.class);
                        }
                        intent.putExtra("workList", list);
                        intent.putExtra("position", pos);
                        intent.putExtra("fromCollect", true);
                        context.startActivity(intent);
                    } catch (Exception ignored) {}
                }
            });

            drag.setVisibility(flag?View.VISIBLE:View.GONE);
            drag.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // getActionMasked strips the pointer-index bits, so the comparison with
                    // ACTION_DOWN also works during multi-touch.
                    int action = motionEvent.getActionMasked();

                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            if (toggleListener!=null){
                                // Only the touch-down is reported; the listener receives the
                                // holder itself, not a position.
                                toggleListener.drag(ViewHolder.this);
                            }

                    }
                    // Returning false leaves the event unconsumed, so the view's own touch
                    // handling still runs.
                    return false;
                }
            });
        }


    }

    /**
     * 是否显示拖动图标
     */
    public void showButn(boolean flag){
        // Rebinds every row so the drag handles appear or disappear at once.
        this.flag=flag;
        notifyDataSetChanged();
    }
    public  void setListener( ToggleListener toggleListener){
        this.toggleListener=toggleListener;
    }
    /**
     * Callback receiving the holder whose drag handle was pressed.
     */
    public interface ToggleListener{
        void drag(ViewHolder viewHolder);
    }
}
