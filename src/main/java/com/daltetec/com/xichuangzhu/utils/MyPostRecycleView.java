/*
 * Shows a paged list of posts in a RecyclerView, filled from the cloud function and parameter map
 * given to initData. The SmartRefreshLayout belongs to the caller and no listeners are set on it
 * here, so the caller's handlers must call onRefresh and onLoad, which set pageIndex and call
 * getPosts. Each reply replaces or extends postList, which the adapter renders directly, and can
 * add a PostCollection marker at index 1. Tapping a work opens one of two detail screens, chosen
 * by a stored layout setting.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.adapter.PostRecycleAdapter;
import com.daltetec.com.xichuangzhu.adapter.PostRecycleItemView;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyPostRecycleView implements PostRecycleItemView.OnPostClickListener {
    private Context context;
    private View view;
    private RecyclerView postListView;
    private PostRecycleAdapter postAdapter;
    private List<Object> postList = new ArrayList<>();
    private int pageIndex = 1;
    private final int pageCount = 15;
    private SmartRefreshLayout smartRefreshLayout;
    private String cloudMth;
    private Map<String, Object> map;
    private TextView empty;
    private boolean showPostCollection;
    /**
     * Shown by initData when asked, and dismissed at the start of every reply.
     */
    private LoadingDialog loadingDialog;

    public MyPostRecycleView(Context context, boolean showRank, boolean showLike,
                             boolean showComment, SmartRefreshLayout smartRefreshLayout,
                             boolean showPostCollection) {
        this.context = context;
        this.showPostCollection = showPostCollection;
        loadingDialog = new LoadingDialog(context);
        this.view = LayoutInflater.from(context).inflate(R.layout.post_recycle_view, null);
        empty = view.findViewById(R.id.empty);
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry label only triggers autoRefresh on the caller's layout; loading again
                // depends on the handler the caller attached to it.
                smartRefreshLayout.autoRefresh();
            }
        });

        postListView = view.findViewById(R.id.post_recycle_view);
        this.smartRefreshLayout = smartRefreshLayout;
        postAdapter = new PostRecycleAdapter(context, postList, true, showRank, showLike, showComment);
        postListView.setLayoutManager(new LinearLayoutManager(context));
        // Focus is not restored to a row after layout passes.
        postListView.setPreserveFocusAfterLayout(false);
        postListView.setAdapter(postAdapter);
        postAdapter.setOnPostClickListener(this);

    }

    public MyPostRecycleView(Context context, boolean showRank, boolean showLike,
                             boolean showComment, SmartRefreshLayout smartRefreshLayout) {
        // Without the extra flag, no PostCollection marker is inserted.
        this(context, showRank, showLike, showComment, smartRefreshLayout, false);
    }

    public View getView() {
        return view;
    }

    public RecyclerView getPostListView() {
        return postListView;
    }

    public TextView getEmptyView() {
        return empty;
    }

    public void initData(int pageIndex, String cloudMth, Map<String, Object> map, boolean showLoading) {
        this.pageIndex = pageIndex;
        this.cloudMth = cloudMth;
        this.map = map;
        if (showLoading) {
            loadingDialog.show();
        }
        // onRefresh sets pageIndex back to 1, so requests always start with page 1.
        onRefresh();
    }

    /**
     * 云函数获取数据
     */
    private void getPosts() {
        // initData must have run first, because map is not null-checked here; the keys written
        // stay in the caller's map.
        map.put("page", pageIndex);
        map.put("perPage", pageCount);
        if ("2".equals(XichuangzhuApplication.getInstance().getFanjian())) {
            map.put("tr", true);
        }
        AVCloudApiUtils.rpcFunctionInBackground(cloudMth, map, new FunctionCallback<List<LikePost>>() {
            @Override
            public void done(List<LikePost> posts, AVException e) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // A failed load-more steps pageIndex back so the next onLoad retries that page.
                if (e != null && pageIndex > 1) {
                    pageIndex--;
                    smartRefreshLayout.finishLoadMore(false);
                    return;
                }
                // On the first page, errors and empty replies are handled alike, since only posts is checked.
                if (posts == null || posts.isEmpty()) {
                    if (pageIndex == 1) {
                        // The list is hidden and the retry label is shown in its place.
                        postListView.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                        smartRefreshLayout.finishRefresh();
                    } else smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    return;
                }
                postListView.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);
                if (pageIndex == 1) {
                    smartRefreshLayout.finishRefresh();
                    // Clearing waits for a successful reply, so a failed refresh keeps the
                    // previous posts in postList.
                    postList.clear();
                } else smartRefreshLayout.finishLoadMore();
                //得到信息后刷新数据
                postList.addAll(posts);
                //第一次加载, 没有插入Collection item
                if (showPostCollection) {
                    // A single post gets the marker appended after it at index 1. Otherwise the
                    // marker goes in at 1 unless a String is already there, so later pages do not
                    // add a second one. The size check is always true here, because posts was not
                    // empty.
                    if (postList.size() == 1) {
                        postList.add(1, PostCollection.class.getSimpleName());
                    } else if (postList.size() > 0 && !(postList.get(1) instanceof String)) {
                        postList.add(1, PostCollection.class.getSimpleName());
                    }
                }
                postAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 点击回调
     * @param works
     */
    @Override
    public void onClick(Works works) {
        if (works == null) return;
        Intent intent;
        // A TRANS_LAYOUT value of 2 selects PoetryDetSecActivity; every other value selects
        // PoetryDetailAct.
        if (SharedParametersService.getIntValue(context, "TRANS_LAYOUT") == 2) {
            intent = new Intent(context, PoetryDetSecActivity.class);
        } else {
            intent =  new Intent(context, PoetryDetailAct.class);
        }
        // The detail screen receives the work's local id under "workId".
        intent.putExtra("workId", works.getLocalWorkId());
        context.startActivity(intent);
    }

    public void onLoad() {
        // pageIndex is raised before the request, and getPosts lowers it again on failure.
        pageIndex++;
        getPosts();
    }

    public void onRefresh() {
        pageIndex = 1;
        getPosts();
    }

}
