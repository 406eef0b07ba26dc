/*
 * Shows a paged list of topic records fetched from the cloud function "getLikedTopics", with
 * pull-to-refresh and load-more. The shared counter `page` decides what is requested: `onRefresh`
 * resets it to 1 and `onLoadMore` raises it, and both then call `getTopics`. The callback writes
 * into `topicModels`, which is the same list instance the adapter reads, so every change must be
 * followed by `notifyDataSetChanged`. A page-1 result replaces the list and a later page is
 * appended to it.
 */
package com.daltetec.com.xichuangzhu.fragment;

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
import com.daltetec.com.xichuangzhu.adapter.TopicSubAdapter;
import com.daltetec.com.xichuangzhu.model.TopicModel;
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

public class TopicCollectFragment extends Fragment implements OnLoadMoreListener, OnRefreshListener {
    private View view;
    private RecyclerView recyclerView;
    private TopicSubAdapter adapter;
    /**
     * Holds the nested "topic" objects taken from each result. The adapter reads this list by
     * reference, so it must never be reassigned, only cleared or added to.
     */
    private List<AVObject> topicModels = new ArrayList<>();
    /**
     * One-based number of the page last requested. It goes up before a load-more request is sent
     * and is set back if that request fails.
     */
    private int page = 1;
    private SmartRefreshLayout swipeRefreshLayout;
    private TextView empty;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // `view` must be assigned before `initView`, because every lookup there goes through
        // `view.findViewById`.
        view = inflater.inflate(R.layout.fragment_topic_collect, container, false);
        initView();
        return view;
    }

    private void initView() {
        empty = view.findViewById(R.id.empty);
        swipeRefreshLayout = view.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = view.findViewById(R.id.topic_rec_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), 0, 1));
        // The adapter gets the live list, so the clear and add calls in the callback change what
        // it shows without a new adapter.
        adapter = new TopicSubAdapter(getActivity(), topicModels);
        recyclerView.setAdapter(adapter);
        // The first load runs with `page` still 1, so its result takes the replace path.
        getTopics();
    }

    private void getTopics() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        // Page size sent to the cloud function; `page` supplies the page number.
        params.put("perPage", 10);
        AVCloudApiUtils.rpcFunctionInBackground("getLikedTopics", params, new FunctionCallback<List<AVObject>>() {
            @Override
            public void done(List<AVObject> topics, AVException avException) {
                // A failed later page rolls the page back; otherwise a failed call, a null list and
                // an empty list are all handled alike as "nothing returned".
                if (avException == null && topics != null && topics.size() > 0) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    // Page 1 comes from the first load or a pull-to-refresh. It ends the refresh
                    // animation and clears the old items, so the new page replaces them instead of
                    // being appended.
                    if (page == 1) {
                        swipeRefreshLayout.finishRefresh();
                        topicModels.clear();
                    } else {
                        swipeRefreshLayout.finishLoadMore();
                    }
                    for (AVObject topic : topics) {
                        // Each returned record wraps the displayed item under the key "topic";
                        // only that nested object goes into the list.
                        topicModels.add((TopicModel) topic.getAVObject("topic"));
                    }
                    adapter.notifyDataSetChanged();
                } else if (avException != null && page > 1) {
                    page--;
                    // `false` ends the load-more animation as unsuccessful. Because `page` was
                    // already rolled back, the next pull asks for the same page again.
                    swipeRefreshLayout.finishLoadMore(false);
                } else {
                    // An empty first page clears the list and shows the empty view, keeping the
                    // refresh layout usable; an empty later page only marks the end of the data,
                    // so the loaded items stay visible.
                    if (page == 1) {
                        swipeRefreshLayout.finishRefresh();
                        topicModels.clear();
                        adapter.notifyDataSetChanged();
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                    } else {
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The page is raised before the request, so `getTopics` asks for the next one; for
        // example, after page 2 this sends 3.
        page++;
        getTopics();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Resetting to 1 makes the callback clear the list and replace it with the first page.
        page = 1;
        getTopics();
    }
}
