/*
 * Shows a paged list of poetry lists for the work whose id arrives in the "workId" intent extra,
 * loading pages of 20 through two cloud functions. Pull-to-refresh resets to page 1 and asks
 * getWorkLists. Load-more advances the page and asks getWorkLists, or getSelectedLists once a
 * first page of work lists came back empty or failed. Both callbacks write into the one list the
 * adapter shows, replacing it on page 1 and appending on later pages, then end the refresh or
 * load-more animation.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.PostSubAdapter;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoetryInnerListActivity extends XCZBaseFragmentActivity
        implements OnLoadMoreListener, OnRefreshListener, View.OnClickListener {
    private TextView title;
    private String workId;
    private RecyclerView recyclerView;
    private SmartRefreshLayout swipeRefreshLayout;
    private LinearLayout empty;
    private TextView rem_txt;
    private PostSubAdapter adapter;
    /**
     * The adapter holds this same instance, so callbacks must clear and add to it rather than
     * assign a new list, or the screen would stop updating.
     */
    private List<AVObject> collections = new ArrayList<>();
    /**
     * Page number sent to both functions, starting at 1. Page 1 replaces the shown items, and any
     * higher page appends to them.
     */
    private int page = 1;
    /**
     * Set when the work's first page returns nothing. It sends later load-more calls to the
     * selected lists instead.
     */
    private boolean hasNoList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_inner_list);
        workId = getIntent().getStringExtra("workId");
        title = findViewById(R.id.title_text);
        initView();
    }

    private void initView() {
        empty = findViewById(R.id.recommend);
        rem_txt = findViewById(R.id.rem_txt);
        rem_txt.setOnClickListener(this);
        swipeRefreshLayout = findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = findViewById(R.id.topic_rec_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, 0, 1));
        adapter = new PostSubAdapter(this, collections);
        recyclerView.setAdapter(adapter);
        // Starts the refresh that calls onRefresh, which loads page 1. This is why the adapter is
        // attached first.
        swipeRefreshLayout.autoRefresh();
    }

    public void onComeBackForFinish(View view) {
        finish();

    }

    /**
     * A failure and an empty result are handled the same way. On page 1 only the refresh ends and
     * the current items stay, and on later pages the layout is told there is no more data.
     */
    private void getPoetrys() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", (page));
        params.put("perPage", 20);
        AVCloudApiUtils.rpcFunctionInBackground("getSelectedLists",
                params, new FunctionCallback<List<PoetryList>>() {
                    @Override
                    public void done(List<PoetryList> posts, AVException e) {
                        // An error, a null list and an empty list all fall to the else branch.
                        if (e == null && posts != null && posts.size() > 0) {
                            // For example, a refresh gives page 1, which clears the list and then
                            // adds the 20 results. Load-more on page 2 only appends.
                            if (page == 1) {
                                swipeRefreshLayout.finishRefresh();
                                collections.clear();
                            } else {
                                swipeRefreshLayout.finishLoadMore();
                            }
                            collections.addAll(posts);
                            adapter.notifyDataSetChanged();
                        } else {
                            if (page == 1) {
                                swipeRefreshLayout.finishRefresh();
                            } else swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }
                });
    }

    private void getPoetryLists() {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", (workId));
        params.put("page", (page));
        params.put("perPage", 20);

        AVCloudApiUtils.rpcFunctionInBackground("getWorkLists",
                params, new FunctionCallback<List<PoetryList>>() {
                    @Override
                    public void done(List<PoetryList> posts, AVException e) {
                        if (e == null && posts != null && posts.size() > 0) {
                            // These views change only when the work has lists. The empty view
                            // hides and rem_txt shows.
                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                            empty.setVisibility(View.GONE);
                            rem_txt.setVisibility(View.VISIBLE);
                            hasNoList = false;
                            if (page == 1) {
                                swipeRefreshLayout.finishRefresh();
                                collections.clear();
                            } else {
                                swipeRefreshLayout.finishLoadMore();
                            }
                            collections.addAll(posts);
                            adapter.notifyDataSetChanged();
                        } else {
                            if (page == 1) {
                                // No lists for this work: fall back to the selected lists
                                swipeRefreshLayout.finishRefresh();
                                empty.setVisibility(View.VISIBLE);
                                // The flag is cleared again only when getWorkLists later returns
                                // items.
                                hasNoList = true;
                                // page is still 1 here, so the selected lists replace whatever was
                                // shown.
                                getPoetrys();
                            } else swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }
                });
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // The page advances before the request. For example, the first load-more after a refresh
        // asks for page 2.
        page = page + 1;
        if (hasNoList)
            getPoetrys();
        else getPoetryLists();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Each refresh goes back to the work's lists, so the new first-page result decides the
        // source again.
        page = 1;
        getPoetryLists();
    }

    @Override
    public void onClick(View view) {
        // rem_txt opens PostSubListActivity with a "type" extra of 1.
        if (view.getId() == R.id.rem_txt) {
            startActivity(new Intent(this, PostSubListActivity.class)
                    .putExtra("type",1));
        }
    }
}
