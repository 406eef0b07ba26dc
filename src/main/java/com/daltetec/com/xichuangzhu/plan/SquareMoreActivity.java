/*
 * Paging runs through the page field: onRefresh resets it to 1 and clears the no-more-data state,
 * and onLoadMore increments it. Both then call getCollections, whose callback reads page to tell a
 * refresh from a load-more. Results are appended to datas, which PlanSquareAdapter reads in place.
 * autoRefresh in onCreate starts the first load.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All the collections people study as plans (getHotCollectionsForStudyPlan), 20 a page; a row opens
 * the collection's works, where it can be added as a plan. The "from" extra "topic" (the home and
 * poem pages' study row) titles the screen "学习"; from the plan square it is "全部在学".
 */
public class SquareMoreActivity extends XCZBaseFragmentActivity implements OnRefreshListener, OnLoadMoreListener {
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Shared with the adapter; cleared only when a first page arrives with results.
     */
    private List<Object> datas = new ArrayList<>();
    private PlanSquareAdapter adapter;
    private int page = 1;
    /**
     * Page size sent to the server. It is not compared with the result count, so only an empty
     * page ends loading.
     */
    private final int perPage = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square_more);
        String from = getIntent().getStringExtra("from");
        ((TextView) findViewById(R.id.title_text)).setText("topic".equals(from) ? R.string.study : R.string.all_studying);
        findViewById(R.id.back_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView recyclerView = findViewById(R.id.plan_recy);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PlanSquareAdapter(this, datas);
        recyclerView.setAdapter(adapter);
        smartRefreshLayout = findViewById(R.id.swipe);
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.autoRefresh();
    }

    private void getCollections() {
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("perPage", perPage);
        AVCloudApiUtils.rpcFunctionInBackground("getHotCollectionsForStudyPlan", map, new FunctionCallback<List<AVObject>>() {
            @Override
            public void done(List<AVObject> objects, AVException e) {
                // An error or empty result ends the gesture without touching the data; on page 1
                // the refresh just stops and the rows already shown stay.
                if (e != null || objects == null || objects.isEmpty()) {
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh();
                    } else if (e != null) {
                        page--;
                        smartRefreshLayout.finishLoadMore(false);
                    } else {
                        // An empty later page marks the end of the list; load-more stays off until
                        // a refresh clears that state.
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    return;
                }
                // Old rows are dropped only once page 1 comes back with data, so the list does not
                // go blank during a refresh.
                if (page == 1) {
                    smartRefreshLayout.finishRefresh();
                    datas.clear();
                } else {
                    smartRefreshLayout.finishLoadMore();
                }
                datas.addAll(objects);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        page = 1;
        // Clears the end-of-list state set by an earlier empty page, so load-more works again
        // after a refresh.
        smartRefreshLayout.setNoMoreData(false);
        getCollections();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        page++;
        getCollections();
    }
}
