/*
 * Shows a paged book list inside a fragment, driven by pull-to-refresh and load-more. The "type"
 * argument picks the source: 1 calls getBooksByUser for the user's purchased books, any other
 * value calls getRecommendBooks. Refresh resets page to 1 and load-more advances it; both go
 * through getBooks. Its callback replaces or extends the shared datas list that BookAdapter
 * displays, then shows either the list or the empty text.
 */
package com.daltetec.com.xichuangzhu.books;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.Utils;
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
 * 电子书列表
 */
public class BookListFragment extends Fragment implements OnLoadMoreListener, OnRefreshListener {
    /**
     * Defaults to 0, the recommended list, when no arguments are given.
     */
    private int type;
    private RecyclerView recyclerView;
    private TextView empty;
    private SmartRefreshLayout smartRefreshLayout;
    private BookAdapter adapter;
    private List<Object> datas = new ArrayList<>();
    /**
     * Page numbers start at 1; refresh and load-more share this counter.
     */
    private int page = 1;
    private int perPage = 20;
    private View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = LayoutInflater.from(getContext()).inflate(R.layout.fragmeng_book_list, container, false);
        initView();
        return view;
    }

    private void initView() {
        empty = view.findViewById(R.id.empty);
        smartRefreshLayout = view.findViewById(R.id.planSwipe);
        recyclerView = view.findViewById(R.id.planRecycle);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);
        recyclerView = view.findViewById(R.id.more_recycle);
        adapter = new BookAdapter(getContext(), datas);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        if (type == 1) {
            empty.setText("您还未购买书籍");
        } else {
            empty.setText("暂无数据");
        }

        // A logged-out user on the purchased tab gets no request and sees only the empty text.
        if (!Utils.isLogin() && type == 1) {
            smartRefreshLayout.setEnabled(false);
            empty.setVisibility(View.VISIBLE);
            smartRefreshLayout.setVisibility(View.GONE);
        } else {
            // autoRefresh triggers onRefresh, which loads the first page.
            smartRefreshLayout.autoRefresh();
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The page advances before the request, and a failed request does not move it back.
        page += 1;
        getBooks();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        getBooks();
    }

    private void getBooks() {
        String method = "getRecommendBooks";
        if (type == 1) {
            method = "getBooksByUser";
        }
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("perPage", perPage);
        AVCloudApiUtils.rpcFunctionInBackground(method, map, new FunctionCallback<List<AVObject>>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                // Failed or empty results leave datas untouched. On page 1 the refresh just ends;
                // on later pages load-more is marked exhausted. For example, with 20 per page, an
                // empty page 3 stops further loading.
                if (e == null && avObjects != null && avObjects.size() > 0) {
                    // Clearing only on page 1 makes a refresh replace the list while later pages
                    // append to it.
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh();
                        datas.clear();
                    } else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    datas.addAll(avObjects);
                    adapter.notifyDataSetChanged();
                } else {
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh();
                    } else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
                // Visibility depends on the whole list, so an empty later page still keeps earlier
                // items on screen.
                if (datas.size() == 0) {
                    empty.setVisibility(View.VISIBLE);
                    smartRefreshLayout.setVisibility(View.GONE);
                } else {
                    empty.setVisibility(View.GONE);
                    smartRefreshLayout.setVisibility(View.VISIBLE);
                }

            }
        });
    }
}
