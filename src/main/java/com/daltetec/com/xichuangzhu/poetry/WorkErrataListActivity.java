/*
 * Shows the errata records for one work, identified by the "workId" intent extra, read page by
 * page from the LeanCloud "WorkErrata" class into a ListView. Pull-to-refresh resets the page to
 * 1, and load-more advances it. Both go through loadData, whose callback reads the shared
 * pageIndex field to decide whether to replace or append rows, or to roll the page back on
 * failure. The toolbar's add button opens the login screen when no user is signed in, and
 * otherwise opens the add screen for a result. An OK result triggers a fresh refresh.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FindCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.List;

public class WorkErrataListActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener {

    /**
     * Request code matched in onActivityResult, so only a return from the add screen triggers a
     * reload.
     */
    private static final int REQUEST_KEY = 542;
    private ListView recmdsListView;
    private SmartRefreshLayout swipeRefreshLayout;
    private List<AVObject> recmds = new ArrayList<>();
    private ErrataAdapter recommandAdapter;

    private TextView empty;

    /**
     * 1-based page number, shared by onRefresh, onLoadMore and the query callback.
     */
    private int pageIndex = 1;
    private int pageSize = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_list_view);
        findViewById(R.id.create_line).setVisibility(View.GONE);
        initToolbar();
        initViews();
    }

    public void onComeBackForFinish(View v) {
        finish();
    }

    private void initToolbar(){
        TextView title_text = (TextView)findViewById(R.id.title_text);
        title_text.setText("勘误记录");

        TextView action_text = (TextView) findViewById(R.id.action_text);
        action_text.setVisibility(View.VISIBLE);
        action_text.setText("添加");
        action_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no signed-in user the add screen is never opened, and the user is sent to
                // log in instead.
                if (AVUser.getCurrentUser() == null){
                    startActivity(new Intent(WorkErrataListActivity.this,LoginActivity.class));
                }else {
                    Intent intent = new Intent(WorkErrataListActivity.this,AddWorkErrataActivity.class);
                    // Passes along the same work id used by the list query, or -1 when the extra
                    // is absent.
                    int workId = getIntent().getIntExtra("workId", -1);
                    intent.putExtra("workId",workId);
                    startActivityForResult(intent,REQUEST_KEY);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from page 1 only when the add screen reported success.
        if (requestCode == REQUEST_KEY && resultCode == RESULT_OK){
            swipeRefreshLayout.autoRefresh();
        }
    }

    private void initViews(){
        recmdsListView =  findViewById(R.id.list_view);
        recommandAdapter = new ErrataAdapter(recmds);
        recmdsListView.setAdapter(recommandAdapter);

        empty = findViewById(R.id.empty);
        swipeRefreshLayout = (SmartRefreshLayout) findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Starts the first load: autoRefresh fires onRefresh, which queries page 1.
        swipeRefreshLayout.autoRefresh();
    }

    private void loadData(int pageIndex,int pageSize){
        AVQuery<AVObject> query = AVQuery.getQuery("WorkErrata");
        // Queries the network first and falls back to the local query cache when the network
        // fails.
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(pageSize);
        // Offset of the page: with pageSize 30, page 3 skips (3-1)*30 = 60 records.
        query.skip((pageIndex-1)*pageSize);
        query.whereEqualTo("workId",getIntent().getIntExtra("workId", -1));
        // Records still being processed come first, and within each group the newest come first.
        query.orderByDescending("processing");
        query.addDescendingOrder("createdAt");
        AVCloudApiUtils.findInBackground(query, new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // Reads the field, not the parameter, so the page value at callback time decides
                // the branch. A failed page 1 ends the refresh as failed. A failed later page
                // undoes the increment from onLoadMore; for example, page 2 fails and pageIndex
                // returns to 1, so the next load-more asks for page 2 again.
                if (e != null){
                    if (WorkErrataListActivity.this.pageIndex == 1){
                        swipeRefreshLayout.finishRefresh(false);
                    }else {
                        WorkErrataListActivity.this.pageIndex--;
                        swipeRefreshLayout.finishLoadMore(false);
                    }
                    return;
                }
                // For page 1 the old rows are cleared before appending, so a refresh replaces the
                // list, while later pages are appended.
                if (list != null && !list.isEmpty()){
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if (WorkErrataListActivity.this.pageIndex == 1){
                        swipeRefreshLayout.finishRefresh();
                        recmds.clear();
                    }else {
                        swipeRefreshLayout.finishLoadMore();
                    }
                    recmds.addAll(list);
                    recommandAdapter.notifyDataSetChanged();
                }else {
                    // An empty first page hides the refresh layout and shows the empty view. An
                    // empty later page marks the end of the data, and pageIndex keeps its
                    // increment.
                    if (WorkErrataListActivity.this.pageIndex == 1){
                        swipeRefreshLayout.finishRefresh();
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    }else {
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The page is bumped before the request and is rolled back only if the request fails.
        ++pageIndex;
        loadData(pageIndex,pageSize);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        pageIndex = 1;
        loadData(pageIndex,pageSize);
    }

    /**
     * Wraps the recmds list itself, so loadData's clear and addAll show up after
     * notifyDataSetChanged.
     */
    class ErrataAdapter extends BaseAdapter{

        private List data;

        public ErrataAdapter(List data){this.data = data;}

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
           ErrataViewHolder holder;
            // Recycles row views: a new row is inflated and its holder stored as the tag, and a
            // reused row takes its holder back from the tag.
            if (null == convertView){
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_work_errata_item, viewGroup, false);
                holder = new ErrataViewHolder(convertView);
                convertView.setTag(holder);
            }else {
                holder = (ErrataViewHolder) convertView.getTag();
            }
            AVObject avObject = (AVObject) data.get(i);
            holder.errataName.setText(avObject.getString("content"));
            // Status precedence: "processing" wins over "passed". A record with neither flag set
            // gets the string-resource label and the undo style.
            if (avObject.getBoolean("processing")){
                holder.errtaHint.setText("待处理");
                holder.errtaHint.setTextColor(Color.parseColor("#808080"));
                holder.errtaHint.setBackgroundResource(R.drawable.recmd_todo_style);
            } else if (avObject.getBoolean("passed")) {
                holder.errtaHint.setText("已收录");
                holder.errtaHint.setTextColor(Color.parseColor("#4cae4c"));
                holder.errtaHint.setBackgroundResource(R.drawable.recmd_done_style);
            }else {
                holder.errtaHint.setText(getString(R.string.recomment_collenction_not));
                holder.errtaHint.setTextColor(Color.parseColor("#BBBBBB"));
                holder.errtaHint.setBackgroundResource(R.drawable.recmd_undo_style);
            }
            return convertView;
        }

        class ErrataViewHolder{
            TextView errataName;
            TextView errtaHint;
            public ErrataViewHolder(View view){
                errataName = (TextView) view.findViewById(R.id.tv_name);
                errtaHint = (TextView) view.findViewById(R.id.tv_hint);
            }
        }
    }
}
