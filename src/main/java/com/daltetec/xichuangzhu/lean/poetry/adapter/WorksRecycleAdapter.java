/*
 * RecyclerView adapter for a list of Works, using the work_recycle_item layout. onBindViewHolder
 * delegates to WorkHolder.initData, which shows the title, dynasty, author and the first sentence
 * of the content. A tap on any item opens a pager activity chosen by the TRANS_LAYOUT preference.
 * It passes the ids of all listed works and the tapped position.
 */
package com.daltetec.xichuangzhu.lean.poetry.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.SharedParametersService;
import com.daltetec.xichuangzhu.lean.poetry.PoetryVpActivity;
import com.daltetec.xichuangzhu.lean.poetry.PoetryVpSecActivity;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;

import java.util.ArrayList;
import java.util.List;

public class WorksRecycleAdapter extends RecyclerView.Adapter{
    private Context context;
    private List<Works> worksList;

    public WorksRecycleAdapter(Context context, List<Works> worksList) {
        this.context = context;
        this.worksList = worksList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.work_recycle_item, parent, false);
        return new WorkHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WorkHolder workHolder = (WorkHolder) holder;
        workHolder.initData(position);
    }

    @Override
    public int getItemCount() {
        return worksList == null ? 0 : worksList.size();
    }

    class WorkHolder extends RecyclerView.ViewHolder{
        private TextView tv_title;
        private TextView tv_dynasty;
        private TextView tv_author;
        private TextView tv_sub_title;
        public WorkHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_dynasty = itemView.findViewById(R.id.tv_dynasty);
            tv_author = itemView.findViewById(R.id.author_and_title);
            tv_sub_title = itemView.findViewById(R.id.tv_sub_title);
            // The listener is set once, when the holder is created. getAdapterPosition returns the
            // position the holder is bound to at tap time. The id list is built from worksList at
            // that moment.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> ids = new ArrayList<>();
                    for(Works works: worksList){
                        ids.add(works.getId()+"");
                    }
                    Intent intent;
                    // A stored TRANS_LAYOUT of 2 opens PoetryVpSecActivity, and any other value
                    // opens PoetryVpActivity. The ids are passed as strings under "workList".
                    int type = SharedParametersService.getIntValue(context, "TRANS_LAYOUT");
                    if(type == 2){
                        intent = new Intent(context, PoetryVpSecActivity.class);
                    }else{
                        intent = new Intent(context, PoetryVpActivity.class);
                    }
                    intent.putExtra("workList",ids);
                    intent.putExtra("position",getAdapterPosition());
                    context.startActivity(intent);
                }
            });
        }

        public void initData(int position) {
            Works works = worksList.get(position);
            // A null or empty title or content becomes "", so the bracket removal and substring
            // below never run on null.
            String title = TextUtils.isEmpty(works.getTitle())?"":works.getTitle();
            title = title.replace("[","");
            title = title.replace("]","");
            String content = TextUtils.isEmpty(works.getContent())?"":works.getContent();
            content = content.replace("[","");
            content = content.replace("]","");
            // The preview ends just after the earlier of the first "。" and the first "？", and a
            // content with only "？" is still cut there. For example, "ab？cd" gives titleIndex 0
            // and index2 3, so the preview is "ab？". With neither mark the preview is empty.
            int titleIndex = content.indexOf("。")+1;
            int index2 = content.indexOf("？")+1;
            if(index2!=0 && (titleIndex==0 || index2 < titleIndex)){
                titleIndex = index2;
            }
            tv_dynasty.setText(works.getDynasty());
            tv_author.setText(works.getAuthor());
            tv_title.setText(title);
            tv_sub_title.setText(content.substring(0, titleIndex));
        }
    }
}
