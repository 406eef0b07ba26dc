/*
 * Builds a screen for choosing which poems to include: every poem, a set of authors, or a set of
 * themes. Two RecyclerViews show fixed author and theme lists, and both share one mode value,
 * checkType. Ticking an author switches to mode 1 and clears every theme, ticking a theme switches
 * to mode 2 and clears every author, and the "all" row returns to mode 0 with both lists cleared.
 * On startup the mode comes from SharedPreferences, and the two lists are restored from CacheUtils
 * when the mode is not 0. onPause writes the mode and both lists back.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.model.ChannelModel;
import com.daltetec.com.xichuangzhu.utils.CacheUtils;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WorkCategoryActivity extends MyBaseActivity implements View.OnClickListener{

    private RelativeLayout relAll;
    private TextView txtAll;
    private RelativeLayout close;
    private TextView finish;
    private RecyclerView auRecycle;
    private RecyclerView themeRecycle;
    //0-true-全部,1-true-复写作者,2-ture-复选主题
    private int checkType = 0;

    private ExAdapter auAdapter;
    private ExAdapter thAdapter;

    /**
     * Parallel arrays: auIds[i] pairs with auNames[i], and thIds[i] pairs with thNames[i], so each
     * pair must keep equal length (8 authors, 12 themes). initData also compares cached list sizes
     * with these lengths.
     */
    private String[] auIds = {"10001","10041","10035","10003","10075","10005","10009","10020"};
    private String[] auNames = {"苏轼","李白","杜甫","辛弃疾","王维","白居易","李商隐","纳兰性德"};
    private String[] thIds = {"6","14","23","38","39","43","15","44","1","2","3","81"};
    private String[] thNames = {"爱情","禅","战争","离别","孤独","壮志","思乡","田园","唐诗三百首","宋词三百首","给孩子的诗","道德经"};

    /**
     * These are the live row models. Each adapter holds these same list objects, so filling or
     * changing them here and then notifying the adapter updates the screen. onClick also compares
     * list identity against these fields.
     */
    private ArrayList<ChannelModel> auList = new ArrayList<>();
    private ArrayList<ChannelModel> thList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excerpt_category);
        // The stored mode decides in initData whether the cached author and theme lists are read
        // back or fresh unticked lists are built.
        checkType = SharedPreferenceUtils.getIntValue(this, "Key_All_Selected_Work");
        initView();
    }

    private void initView(){
        TextView title_text = (TextView)findViewById(R.id.title_text);
        title_text.setText("选择诗词范围");

        relAll = (RelativeLayout) findViewById(R.id.ca_all);
        txtAll = (TextView)findViewById(R.id.ca_all_check);

        close = (RelativeLayout) findViewById(R.id.close_rel);
        finish = (TextView)findViewById(R.id.finish);

        relAll.setOnClickListener(this);
        close.setOnClickListener(this);
        finish.setOnClickListener(this);

        auRecycle = (RecyclerView)findViewById(R.id.ca_authorRecycle);
        themeRecycle = (RecyclerView)findViewById(R.id.ca_themeRecycle);

        // Each RecyclerView gets its own LinearLayoutManager, because a layout manager can be
        // attached to only one RecyclerView.
        LinearLayoutManager manager = new LinearLayoutManager(WorkCategoryActivity.this);
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        auRecycle.setLayoutManager(manager);
        auRecycle.setHasFixedSize(true);
        auRecycle.setNestedScrollingEnabled(false);

        LinearLayoutManager manager1 = new LinearLayoutManager(WorkCategoryActivity.this);
        manager1.setSmoothScrollbarEnabled(true);
        manager1.setAutoMeasureEnabled(true);
        themeRecycle.setLayoutManager(manager1);
        themeRecycle.setHasFixedSize(true);
        themeRecycle.setNestedScrollingEnabled(false);

        // The adapters are created over the still-empty lists. initData fills the lists afterwards
        // and calls notifyDataSetChanged.
        auAdapter = new ExAdapter(auList);
        auRecycle.setAdapter(auAdapter);
        thAdapter = new ExAdapter(thList);
        themeRecycle.setAdapter(thAdapter);

        initData();
    }

    private void initData(){
        // Mode 0 always starts from the built-in arrays with nothing ticked, and any cache is
        // ignored.
        if (checkType == 0){
            txtAll.setText("√");
            for (int i=0; i<auIds.length; i++){
                auList.add(new ChannelModel(auIds[i],auNames[i],false));
            }
            for (int i=0; i<thIds.length; i++){
                thList.add(new ChannelModel(thIds[i],thNames[i],false));
            }
        }else {
            List<ChannelModel> aulist =(List<ChannelModel>) CacheUtils.readObject(WorkCategoryActivity.this,"WORK_AUTHOR_SUBSC");
            List<ChannelModel> thlist =(List<ChannelModel>) CacheUtils.readObject(WorkCategoryActivity.this,"WORK_THEME_SUBSC");

            // Any missing, empty or wrongly sized cache falls back to mode 0. For example, a
            // cached author list of 7 entries against 8 ids resets both lists and shows the "all"
            // mark.
            if (aulist == null || aulist.size() == 0 || thlist == null || thlist.size() == 0
                    || aulist.size() != auIds.length || thlist.size() != thIds.length){
                txtAll.setText("√");
                checkType = 0;
                for (int i=0; i<auIds.length; i++){
                    auList.add(new ChannelModel(auIds[i],auNames[i],false));
                }
                for (int i=0; i<thIds.length; i++){
                    thList.add(new ChannelModel(thIds[i],thNames[i],false));
                }
            }else {
                txtAll.setText("");
                // The cached ChannelModel objects are reused as they are, so their subscribed
                // flags restore the previous ticks.
                auList.addAll(aulist);
                thList.addAll(thlist);
            }
        }

        auAdapter.notifyDataSetChanged();
        thAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.ca_all:
                // An empty mark means the screen is not in mode 0. Tapping "all" while it is
                // already selected does nothing.
                if (TextUtils.isEmpty(txtAll.getText())){
                    setChecked(0);
                }
                break;
            case R.id.close_rel:
                finish();
                break;
            case R.id.finish:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the mode and both lists every time the screen pauses, not only when the user taps
        // finish. The lists are saved even in mode 0, but the next start in mode 0 rebuilds them
        // from the arrays.
        SharedPreferenceUtils.saveIntValue(WorkCategoryActivity.this, "Key_All_Selected_Work",checkType);
        CacheUtils.saveObject(this,"WORK_AUTHOR_SUBSC",auList);
        CacheUtils.saveObject(this,"WORK_THEME_SUBSC",thList);
    }

    /**
     * Sets the mode and clears the ticks that the new mode excludes. For example, in mode 2 with
     * themes ticked, ticking an author leads here with 1: every theme is unticked and the "all"
     * mark is blanked, while the authors keep their ticks.
     */
    private void setChecked(int i){
        checkType = i;
        switch (i){
            case 0:
                txtAll.setText("√");
                for (ChannelModel model : auList){
                    model.setSubscribed(false);
                }
                auAdapter.notifyDataSetChanged();

                for (ChannelModel model : thList){
                    model.setSubscribed(false);
                }
                thAdapter.notifyDataSetChanged();
                break;
            case 1:
                for (ChannelModel model : thList){
                    model.setSubscribed(false);
                }
                thAdapter.notifyDataSetChanged();

                txtAll.setText("");
                break;
            case 2:
                for (ChannelModel model : auList){
                    model.setSubscribed(false);
                }
                auAdapter.notifyDataSetChanged();

                txtAll.setText("");
                break;
        }
    }

    /**
     * Serves one of the two lists. It keeps the caller's list reference, so the identity checks in
     * CViewHolder.onClick can tell which list it is.
     */
    private class ExAdapter extends RecyclerView.Adapter{

        private List<ChannelModel> list;

        public ExAdapter(List<ChannelModel> list){
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(WorkCategoryActivity.this).inflate(R.layout.ec_item,null);
            CViewHolder holder = new CViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i){
                ((CViewHolder)viewHolder).bindData(i);
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        class CViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            private TextView name;
            private TextView check;
            private ChannelModel exModel;

            public CViewHolder(View view){
                super(view);
                name = (TextView)view.findViewById(R.id.ec_name);
                check = (TextView)view.findViewById(R.id.ec_check);

                view.setOnClickListener(this);
            }

            /**
             * Stores the row's model so that the later click acts on the model currently bound to
             * this row.
             */
            public void bindData(int position){
                exModel = list.get(position);
                name.setText(exModel.getName());

                if (exModel.isSubscribed()){
                    check.setText("√");
                }else {
                    check.setText("");
                }
            }

            @Override
            public void onClick(View view) {
                // A ticked row can be unticked only if some other row in the same list is still
                // ticked.
                if (exModel.isSubscribed()){
                    // keep at least one item selected in this list
                    Iterator<ChannelModel> iterator = list.iterator();
                    while (iterator.hasNext()){
                        ChannelModel m = iterator.next();
                        // Uses reference comparison to skip this row itself and stops at the first
                        // other ticked row. The toggle here always turns the flag to false. With
                        // two ticked rows, tapping one unticks it. With only one, the loop finds
                        // nothing and the row stays ticked.
                        if (m.isSubscribed() && m != exModel){
                            check.setText("");
                            exModel.setSubscribed(!exModel.isSubscribed());
                            break;
                        }
                    }
                }else {
                    // Ticking a row always succeeds. The mode then switches to match the list it
                    // belongs to.
                    check.setText("√");
                    exModel.setSubscribed(!exModel.isSubscribed());

                    // Reference equality picks the list, so a tick among the authors forces mode 1
                    // and a tick among the themes forces mode 2. Calling setChecked again in the
                    // same mode is skipped.
                    if (list == auList && checkType != 1){
                        setChecked(1);
                    }
                    if (list == thList && checkType != 2){
                        setChecked(2);
                    }
                }
            }
        }
    }
}
