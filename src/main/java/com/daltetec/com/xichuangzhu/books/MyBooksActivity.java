/*
 * Lists the books returned by the getBooksByUser cloud function, 20 per page, in a RecyclerView
 * inside a SmartRefreshLayout. It reuses the activity_book_more layout, retitles it and sets an
 * empty-state text. Pull-to-refresh resets page to 1 and load-more increments it, and both call
 * getBooks. The callback replaces the data on page 1 or appends to it otherwise, ends the refresh
 * or load-more state, and switches between the empty text and the list. autoRefresh at the end of
 * setup triggers the first load.
 */
package com.daltetec.com.xichuangzhu.books;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
 * 我的书籍
 *
 */
public class MyBooksActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener {

    /**
     * BookAdapter holds this same list, so changes here are shown after notifyDataSetChanged.
     */
    private List<Object> datas = new ArrayList<>();
    private BookAdapter adapter;
    private RecyclerView recyclerView;
    private SmartRefreshLayout smartRefreshLayout;
    private TextView titleText,empty;
    /**
     * Pages are counted from 1. Page 1 means a full reload, and any higher page means an append.
     */
    private int page = 1;
    private int perPage = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_more);
        titleText = findViewById(R.id.title_text);
        titleText.setText(R.string.my_book);
        empty = findViewById(R.id.empty);
        empty.setText("您还未购买书籍");
        initRecycle();
    }

    private void initRecycle() {

        smartRefreshLayout = findViewById(R.id.planSwipe);
        recyclerView = (RecyclerView) findViewById(R.id.planRecycle);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);

        recyclerView = findViewById(R.id.more_recycle);
        adapter = new BookAdapter(this, datas);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // autoRefresh starts the refresh animation and calls onRefresh, which loads page 1.
        smartRefreshLayout.autoRefresh();
    }

    public void onComeBackForFinish(View v) {
        finish();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The page is increased before the request. The error branch rolls it back.
        page++;
        getBooks();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        getBooks();
    }

    private void getBooks() {

        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", perPage);
        AVCloudApiUtils.rpcFunctionInBackground("getBooksByUser", params, new FunctionCallback<List<AVObject>>() {
            @Override
            public void done(List<AVObject> objects, AVException e) {
                // An error ends the refresh or load-more as failed; an empty page ends the refresh
                // or sets no-more-data.
                if (e == null && objects != null && objects.size() > 0) {
                    // Old rows are cleared only after page 1 succeeds, so a failed refresh keeps
                    // the previous list.
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh();
                        datas.clear();
                    } else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    datas.addAll(objects);
                    adapter.notifyDataSetChanged();
                } else if (e != null) {
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh(false);
                    } else {
                        // The page is rolled back so the next load-more retries the same page. If
                        // page 3 fails, page returns to 2 and the next load-more asks for 3 again.
                        page--;
                        smartRefreshLayout.finishLoadMore(false);
                    }
                    // Returning early skips the empty-state toggle, so the screen keeps its
                    // current state after an error.
                    return;
                } else {
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh();
                    } else {
                        // An empty later page marks the end of the data, which stops further
                        // load-more calls.
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
                // With no rows, the empty message replaces the refresh layout. Otherwise the list
                // is shown and the message is hidden.
                if(datas.size()==0) {
                    empty.setVisibility(View.VISIBLE);
                    smartRefreshLayout.setVisibility(View.GONE);
                } else{
                    empty.setVisibility(View.GONE);
                    smartRefreshLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
