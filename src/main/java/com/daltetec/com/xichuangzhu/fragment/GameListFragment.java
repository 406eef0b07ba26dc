/*
 * Shows a pull-to-refresh, load-more list of quizzes or topics fetched 15 per page from LeanCloud
 * cloud functions, chosen by the fragment arguments. A kind of 100 selects the quiz calls, and any
 * other kind selects the topic calls with kind sent as a parameter. A type of 0, 1 or any other
 * value selects the plain, hot or my-participated variant. onRefresh resets a shared page counter
 * to 1 and onLoadMore advances it; the async callbacks read that counter to clear or append the
 * list and to close the refresh or load-more state.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.TopicSubAdapter;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.question.Quiz;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.L;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameListFragment extends Fragment implements OnLoadMoreListener, OnRefreshListener {
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    /**
     * This 1-based page counter is shared with the callbacks, which read it when the reply arrives
     * to decide whether to replace or append.
     */
    private int page = 1;
    private int kind;
    private int type;
    private TopicSubAdapter adapter;
    /**
     * This list is shared with the adapter and holds Quiz or TopicModel objects depending on kind.
     */
    private List<AVObject> topicModels = new ArrayList<>();
    private View root;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, kind and type stay at 0, which selects the plain topic list for
            // kind 0.
            kind = getArguments().getInt("kind");
            type = getArguments().getInt("type");
            L.i("kind==type=" + kind + "=" + type);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_game_list, container, false);
        initView();
        return root;
    }

    private void initView() {
        recyclerView = root.findViewById(R.id.topic_rec_view);
        swipeRefreshLayout = root.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(),
                0, 1));
        adapter = new TopicSubAdapter(getActivity(), topicModels);
        recyclerView.setAdapter(adapter);
        // Auto-refresh calls onRefresh, so the first page loads without a separate call.
        swipeRefreshLayout.autoRefresh();
    }

    private void getQuizs() {
        Map map = new HashMap();
        map.put("page", page);
        map.put("perPage", 15);
        String function = "";
        if (type == 0) {
            function = "getQuizs";
        } else if (type == 1) {
            function = "getHotQuizs";
        } else {
            function = "getMyParticipatedQuizs";
        }
        AVCloudApiUtils.rpcFunctionInBackground(function, map,
                new FunctionCallback<List<Quiz>>() {
                    @Override
                    public void done(List<Quiz> tp, AVException e) {
                        // Only a successful, non-empty reply changes the list; on page 1 the list
                        // is cleared first, so a refresh replaces rather than appends.
                        if (e == null && tp != null && tp.size() > 0) {
                            if (page == 1) {
                                swipeRefreshLayout.finishRefresh();
                                topicModels.clear();
                            } else {
                                swipeRefreshLayout.finishLoadMore();
                            }
                            topicModels.addAll(tp);
                            adapter.notifyDataSetChanged();
                        } else {
                            // A failed or empty first page only ends the refresh and keeps
                            // whatever was already shown.
                            if (page == 1) {
                                swipeRefreshLayout.finishRefresh();
                            } else if (e != null) {
                                // A failed later page rolls the page back so a retry loads it
                                // again.
                                page--;
                                swipeRefreshLayout.finishLoadMore(false);
                            } else {
                                // An empty later page ends paging, disabling further load-more
                                // until the next refresh.
                                swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        }
                    }
                });
    }

    private void getTopics() {
        Map map = new HashMap();
        map.put("page", page);
        map.put("perPage", 15);
        map.put("kind", kind);
        String function = "";
        if (type == 0) {
            function = "getTopicsByKind";
        } else if (type == 1) {
            function = "getHotTopicsByKind";
        } else {
            function = "getMyParticipatedTopicsByKind";
        }
        AVCloudApiUtils.rpcFunctionInBackground(function, map,
                new FunctionCallback<List<TopicModel>>() {
                    @Override
                    public void done(List<TopicModel> tp, AVException e) {
                        // The result handling mirrors getQuizs. For example, if page 3 fails, page
                        // drops back to 2 and the next load-more asks for page 3 again; if page 3
                        // comes back empty, load-more is disabled instead.
                        if (e == null && tp != null && tp.size() > 0) {
                            if (page == 1) {
                                swipeRefreshLayout.finishRefresh();
                                topicModels.clear();
                            } else {
                                swipeRefreshLayout.finishLoadMore();
                            }
                            topicModels.addAll(tp);
                            adapter.notifyDataSetChanged();
                        } else {
                            if (page == 1) {
                                swipeRefreshLayout.finishRefresh();
                            } else if (e != null) {
                                page--;
                                swipeRefreshLayout.finishLoadMore(false);
                            } else {
                                swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        }
                    }
                });
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // The page advances before the request; an empty reply stops further paging, and a failed
        // one rolls the number back.
        page++;
        if (kind == 100) {
            getQuizs();
        } else {
            getTopics();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // A refresh always restarts at page 1, which also makes a successful callback clear the
        // old list.
        page = 1;
        if (kind == 100) {
            getQuizs();
        } else {
            getTopics();
        }
    }
}
