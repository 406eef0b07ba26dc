/*
 * Binds works into a RecyclerView, and each item shows the title, the first sentence of the
 * content, the dynasty and the author. A tap collects the local work ids of the whole list and
 * opens one of two pager activities at the tapped position. The stored "TRANS_LAYOUT" setting
 * picks which activity opens. A long press is forwarded to an optional LongListener. fromCollect
 * and longListener are plain fields read at event time, so setting them after binding still takes
 * effect.
 */
package com.daltetec.com.xichuangzhu.poetry.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpSecActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * recycleview 以及内容的item定义
 */

public class WorksRecycleAdapter extends RecyclerView.Adapter{
    private List<Works> worksList;
    private Context context;
    /**
     * This value is passed to the opened activity as the "fromCollect" extra. It is false unless
     * setFromCollect is called.
     */
    private boolean fromCollect;

    public WorksRecycleAdapter(Context context,List<Works> worksList) {
        this.worksList = worksList;
        this.context = context;
    }

    public void setFromCollect(boolean fromCollect) {
        this.fromCollect = fromCollect;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the item gets layout params, but attachToRoot is false because
        // RecyclerView attaches item views itself.
        WorkHolder workHolder =new WorkHolder(LayoutInflater.from(context).inflate(R.layout.work_recycle_item, parent, false)) ;

        return workHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((WorkHolder)holder).initData(position);
    }

    @Override
    public int getItemCount() {
        return worksList == null?0:worksList.size();
    }

    class WorkHolder extends RecyclerView.ViewHolder{
        private  TextView tv_title;
        private  TextView tv_dynasty;
        private  TextView tv_author;
        private  TextView tv_sub_title;
        public WorkHolder(View itemView) {
            super(itemView);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_dynasty = (TextView) itemView.findViewById(R.id.tv_dynasty);
            tv_author = (TextView) itemView.findViewById(R.id.author_and_title);
            tv_sub_title = (TextView) itemView.findViewById(R.id.tv_sub_title);

            // Listeners are attached once per holder, here in the constructor. They read
            // getAdapterPosition at click time, so they stay correct when the holder is rebound to
            // another position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every work's local id is sent as a string, so the pager can page through the
                    // whole list starting from the tapped index.
                    List<String> list=new ArrayList<String>();
                    for(Works m:worksList){
                        list.add(""+(m.getLocalWorkId()));
                    }
                    Intent intent;
                    // A stored value of 2 picks PoetryVpSecActivity, and every other value picks
                    // PoetryVpActivity.
                    if(SharedParametersService.getIntValue(context,"TRANS_LAYOUT")== 2){
                       intent = new Intent(context, PoetryVpSecActivity.class);
                    }else{
                        intent = new Intent(context,PoetryVpActivity.class);
                    }
                    intent.putExtra("workList", (Serializable)list);
                    intent.putExtra("position", getAdapterPosition());
                    intent.putExtra("fromCollect",fromCollect);
                    context.startActivity(intent);

                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(longListener!=null){
                             longListener.onLong(getAdapterPosition());
                    }
                    // Returning true consumes the long press, so the normal click does not also
                    // fire.
                    return true;
                }
            });
        }

        public  void initData(int pos){
            Works works = worksList.get(pos);
            String title = "", content = "";
            if (!TextUtils.isEmpty(works.getTitle())) {
                title = works.getTitle().replace("[", "").replace("]", "");
            }
            if (!TextUtils.isEmpty(works.getContent())) {
                content = works.getContent().replace("[", "").replace("]", "");
            }
            //首句
            int idx0 = content.indexOf("。") + 1;
            int idx1 = content.indexOf("？") + 1;
            int idx = (idx1 != 0 && (idx0 == 0 || idx1 < idx0)) ? idx1 : idx0;
            if (idx == 0) idx = content.length();
           tv_dynasty.setText("[" + works.getDynasty() + "]");
            tv_author.setText(works.getAuthor());
            tv_title.setText(title);
            tv_sub_title.setText(content.substring(0,idx));
        }
    }

    private LongListener longListener;
    public void setLongClick(LongListener longListener){
        this.longListener =longListener;
    }

    public interface LongListener{
         void onLong(int pos);
    }
}
