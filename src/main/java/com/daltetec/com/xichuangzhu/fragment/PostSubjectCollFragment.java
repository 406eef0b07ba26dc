/*
 * Pages through the post collections the logged-in user has liked, ten at a time, using the
 * "getLikedPostCollections" cloud function and a SmartRefreshLayout. A refresh resets page to 1
 * and replaces the rows, while load-more increments page first and appends the new rows.
 * collections is shared with the adapter. When the first page comes back with nothing, the empty
 * label takes the place of the refresh layout, and tapping the label restores the layout and
 * refreshes again.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.PostSubAdapter;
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

public class PostSubjectCollFragment extends Fragment implements OnLoadMoreListener, OnRefreshListener {
    private List<AVObject> collections = new ArrayList<>();
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private PostSubAdapter adapter;
    private TextView empty;
    private View view;
    /**
     * 1-based number of the page currently being requested. onRefresh and onLoadMore set it before
     * each call.
     */
    private int page = 1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_post_subject, container, false);
        initView();
        return view;
    }

    private void initView() {
        empty = (TextView)view.findViewById(R.id.empty);
        swipeRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Retrying from the empty state goes through autoRefresh, which ends in onRefresh and a
        // page-1 load.
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                empty.setVisibility(View.GONE);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                swipeRefreshLayout.autoRefresh();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.topic_rec_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(),
                0,1));
        adapter = new PostSubAdapter(getActivity(), collections);
        recyclerView.setAdapter(adapter);
        // The first load starts from here through the refresh listener.
        swipeRefreshLayout.autoRefresh();
    }

    private void getPostColls() {
        Map<String, Object> params = new HashMap<>();
        // The server is asked for page number page, with 10 items per page.
        params.put("page", page);
        params.put("perPage", 10);

        AVCloudApiUtils.rpcFunctionInBackground("getLikedPostCollections", params, new FunctionCallback<List<AVObject>>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                if (e == null && avObjects != null && avObjects.size() > 0) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    // Page 1 replaces the old rows and ends the refresh. Any later page ends the
                    // load-more and appends.
                    if (page == 1) {
                        swipeRefreshLayout.finishRefresh();
                        collections.clear();
                    } else {
                        swipeRefreshLayout.finishLoadMore();
                    }
                    for (AVObject result : avObjects) {
                        // Each result is a like record; what gets displayed is the post collection
                        // it points to.
                        collections.add(result.getAVObject("postCollection"));
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // On page 1, an error and an empty result both switch to the empty label.
                    if (page == 1) {
                        swipeRefreshLayout.finishRefresh();
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    } else if (e != null) {
                        // page has already been incremented; roll it back so a later load-more
                        // asks for the same page again.
                        page--;
                        swipeRefreshLayout.finishLoadMore(false);
                    } else {
                        // A later page that returns no rows without an error means the end was
                        // reached. The footer stops offering load-more until a refresh resets
                        // page.
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }

                }
            }
        });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Incremented before the request; getPostColls rolls it back if the request fails.
        page++;
        getPostColls();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A refresh always starts again from the first page, which also clears the no-more-data
        // state once the results come in.
        page = 1;
        getPostColls();
    }
}
