/*
 * Shows a paged, pull-to-refresh list of one of three kinds of remote items, chosen by the "type"
 * intent extra: post collections, selected lists, or the lists of one work given by "workId". A
 * refresh sets page to 1, and a load-more raises it, before the same per-type fetch method runs.
 * Each fetch calls a cloud function for 20 items and, in its callback, either replaces or appends
 * to the shared collections list that the adapter renders. The sort toggle is shown only for post
 * collections; it flips showOrder and starts a refresh, which reloads from page 1.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import com.daltetec.com.xichuangzhu.model.PostCollection;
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

public class PostSubListActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener,
        OnRefreshListener, View.OnClickListener {
    private RecyclerView recyclerView;
    private PostSubAdapter adapter;
    private SmartRefreshLayout swipeRefreshLayout;
    private TextView empty, title, orderTxt;
    /**
     * Built in onCreate before initView and handed to PostSubAdapter, so the fetch callbacks
     * change this same list and then only need notifyDataSetChanged for the adapter to see it.
     */
    private List<AVObject> collections;
    /**
     * 1-based page index: refresh resets it to 1, load-more increments it before the request, so a
     * failed load-more in getPoetrys or getPoetryLists leaves it advanced.
     */
    private int page = 1;
    private LinearLayout orderLine;
    private ImageView orderIv;
    // 0: post collections, 1: selected lists, otherwise: lists of a work
    private int type = 0;
    /**
     * Sent only by getTopics, so the toggle in onClick has no effect on the other two kinds.
     */
    private String showOrder = "asc";
    /**
     * Read from the intent and sent as-is by getPoetryLists; it stays null when the extra is
     * absent.
     */
    private String workId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        collections = new ArrayList<>();
        setContentView(R.layout.activity_post_sub_list);
        // An absent extra defaults to 0, the post-collection mode; any value other than 0 or 1
        // falls through to the per-work lists in onRefresh and onLoadMore.
        type = getIntent().getIntExtra("type", 0);
        workId = getIntent().getStringExtra("workId");
        title = (TextView) findViewById(R.id.title_text);
        // Only type 0 gets the collection title; types 1 and other values share the list title.
        title.setText(type == 0 ? getResources().getString(R.string.f_zhuanji) :
                getResources().getString(R.string.poetrylist));
        initView();
    }

    private void initView() {
        empty = (TextView) findViewById(R.id.empty);
        orderLine = (LinearLayout) findViewById(R.id.pc_orderLine);
        orderLine.setOnClickListener(this);
        orderTxt = (TextView) findViewById(R.id.pc_ordertxt);
        orderIv = (ImageView) findViewById(R.id.pc_order);
        if (type == 0) {
            empty.setText("暂无专辑");
            // The order row is made visible here only for type 0, so the other kinds cannot reach
            // the showOrder toggle.
            orderLine.setVisibility(View.VISIBLE);
        } else {
            empty.setText("暂无诗单");
        }
        swipeRefreshLayout = findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.topic_rec_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, LinearLayoutManager.HORIZONTAL, 1));
        // The adapter keeps a reference to collections, which is why callbacks mutate the list
        // rather than replace it.
        adapter = new PostSubAdapter(this, collections);
        recyclerView.setAdapter(adapter);
        // Starting a refresh here fires onRefresh, which makes the first page-1 request; no other
        // code in this class starts the first load.
        swipeRefreshLayout.autoRefresh();
    }


    /**
     * Public and taking a View, the form Android requires for a click handler named by
     * android:onClick in a layout.
     */
    public void onComeBackForFinish(View view) {
        this.finish();
    }

    private void getTopics() {
        Map<String, Object> params = new HashMap<>();
        // 1-based; with perPage 20, page 3 asks for items 41 to 60.
        params.put("page", page);
        params.put("perPage", 20);
        params.put("showOrder", showOrder);
        AVCloudApiUtils.rpcFunctionInBackground("getSelectedPostCollections",
                params, new FunctionCallback<List<PostCollection>>() {
                    @Override
                    public void done(List<PostCollection> avObjects, AVException e) {
                        // A null result and an empty page are treated alike: on page 1 they show
                        // the empty text, on later pages they mark the end of data. An error ends
                        // the refresh or load-more as failed so it can be retried.
                        if (e == null && avObjects != null && avObjects.size() > 0) {
                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                            empty.setVisibility(View.GONE);
                            // Page 1 means a refresh, so the old items are cleared before the new
                            // ones are added; later pages append.
                            if (page == 1) {
                                swipeRefreshLayout.finishRefresh();
                                collections.clear();
                            } else {
                                swipeRefreshLayout.finishLoadMore();
                            }
                            collections.addAll(avObjects);
                            adapter.notifyDataSetChanged();

                        } else if (e != null) {
                            if (page == 1) {
                                swipeRefreshLayout.finishRefresh(false);
                            } else {
                                // Undoes the increment made by onLoadMore, so the next load-more
                                // asks for the same page again: a failed page 3 sets page back to
                                // 2, and the retry requests 3.
                                page--;
                                swipeRefreshLayout.finishLoadMore(false);
                            }
                        } else {
                            if (page == 1) {
                                swipeRefreshLayout.finishRefresh();
                                empty.setVisibility(View.VISIBLE);
                                swipeRefreshLayout.setVisibility(View.GONE);
                            } else {
                                swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        }
                    }
                });
    }

    private void getPoetrys() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", 20);
        AVCloudApiUtils.rpcFunctionInBackground("getSelectedLists",
                params, new FunctionCallback<List<PoetryList>>() {
                    @Override
                    public void done(List<PoetryList> avObjects, AVException e) {
                        // Same handling as getTopics on success, but there is no separate error
                        // branch.
                        if (e == null && avObjects != null && avObjects.size() > 0) {
                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                            empty.setVisibility(View.GONE);
                            if (page == 1) {
                                swipeRefreshLayout.finishRefresh();
                                collections.clear();
                            } else {
                                swipeRefreshLayout.finishLoadMore();
                            }
                            collections.addAll(avObjects);
                            adapter.notifyDataSetChanged();

                        } else {
                            if (page == 1) {
                                swipeRefreshLayout.finishRefresh();
                                empty.setVisibility(View.VISIBLE);
                                swipeRefreshLayout.setVisibility(View.GONE);
                            } else {
                                swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        }
                    }
                });
    }

    private void getPoetryLists() {
        Map<String, Object> params = new HashMap<>();
        // Unlike the other two fetches, this one scopes the request to a single work.
        params.put("workId", workId);
        params.put("page", page);
        params.put("perPage", 20);
        AVCloudApiUtils.rpcFunctionInBackground("getWorkLists",
                params, new FunctionCallback<List<PoetryList>>() {
                    @Override
                    public void done(List<PoetryList> avObjects, AVException e) {
                        if (e == null && avObjects != null && avObjects.size() > 0) {
                            swipeRefreshLayout.setVisibility(View.VISIBLE);
                            empty.setVisibility(View.GONE);
                            if (page == 1) {
                                swipeRefreshLayout.finishRefresh();
                                collections.clear();
                            } else {
                                swipeRefreshLayout.finishLoadMore();
                            }
                            collections.addAll(avObjects);
                            adapter.notifyDataSetChanged();

                        } else {
                            if (page == 1) {
                                swipeRefreshLayout.finishRefresh();
                                swipeRefreshLayout.setVisibility(View.GONE);
                                empty.setVisibility(View.VISIBLE);
                            } else {
                                swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        }
                    }
                });
    }


    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Raised before the request so the fetch methods read the new page; only getTopics lowers
        // it again when the request fails.
        page++;
        if (type == 0) {
            getTopics();
        } else if (type == 1) {
            getPoetrys();
        } else {
            getPoetryLists();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Setting page to 1 is what makes each fetch callback clear collections instead of
        // appending.
        page = 1;
        if (type == 0) {
            getTopics();
        } else if (type == 1) {
            getPoetrys();
        } else {
            getPoetryLists();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pc_orderLine) {
            // Any value other than "asc" counts as "desc", so the field only ever alternates
            // between these two strings.
            if (showOrder.equals("asc")) {
                showOrder = "desc";
                orderTxt.setText(R.string.xmdesc);
                // The arrow is drawn at 0 degrees for descending and turned 180 degrees for
                // ascending.
                orderIv.setRotation(0);
            } else {
                showOrder = "asc";
                orderTxt.setText(R.string.xmasc);
                orderIv.setRotation(180);
            }
            // Reloads from page 1 through onRefresh, so the list is rebuilt in the new order
            // rather than mixing orders across pages.
            swipeRefreshLayout.autoRefresh();
        }
    }
}
