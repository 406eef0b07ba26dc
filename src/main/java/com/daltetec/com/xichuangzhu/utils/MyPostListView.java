/*
 * Shows a paged list of posts inside a pull-to-refresh layout, filled from a cloud function whose
 * name and parameter map come from initData. A refresh sets pageIndex to 1 and a load-more raises
 * it, and both call getPosts. Its callback replaces or extends postList, may insert recommendation
 * markers, and rebuilds userids. The adapter renders this same postList instance, and userids
 * stays index-aligned with it, so a follow reported by one row can be applied to every post by
 * that user. Nothing is fetched until initData has supplied the map.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.adapter.PostAdapter;
import com.daltetec.com.xichuangzhu.adapter.PostItemView;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyPostListView implements PostItemView.OnFollowListener, OnRefreshListener, OnLoadMoreListener{
    private Context context;
    private View view;
    private ListView postListView;
    private PostAdapter postAdapter;
    /**
     * Holds LikePost items plus String marker entries; the adapter was given this same list, so it
     * is changed in place and never replaced.
     */
    private List<Object> postList = new ArrayList<>();
    private int pageIndex = 1;
    private final int pageCount = 15;
    private SmartRefreshLayout smartRefreshLayout;
    private String cloudMth;
    private Map<String, Object> map;
    /**
     * Becomes true once initData has started the first refresh.
     */
    public boolean isLoaded = false;
    private String from;
    private TextView empty;
    private Works cWorks;
    private boolean showJing;
    /**
     * One entry per postList entry, at the same index: the author's objectId, or "" for markers
     * and for posts without a user.
     */
    private ArrayList<String> userids = new ArrayList<>();
    private boolean hasRecomm;
    private String channelId;
    private boolean isAttention;
    private String postCollectionId;

    public MyPostListView(Context context, boolean showRank, boolean showLike, boolean showJing, String from, View headView, boolean hasRecomm, String channelId,
                          boolean isAttention, String postCollectionId) {
        this.context = context;
        this.from = from;
        this.showJing = showJing;
        this.view = LayoutInflater.from(context).inflate(R.layout.post_list_view, null);
        this.hasRecomm = hasRecomm;
        this.channelId = channelId;
        this.isAttention = isAttention;
        this.postCollectionId = postCollectionId;
        empty = view.findViewById(R.id.empty);
        if (!TextUtils.isEmpty(from)) {
            // With from set, the retry label names what is missing; otherwise it keeps the
            // layout's text.
            empty.setText("暂无" + from + "，点击重试");
        }
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The layout is made visible again, and autoRefresh drives onRefresh, which
                // restarts from page 1.
                smartRefreshLayout.setVisibility(View.VISIBLE);
                smartRefreshLayout.autoRefresh();
            }
        });

        postListView = view.findViewById(R.id.attention_list_view);
        smartRefreshLayout = view.findViewById(R.id.swipe);
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setOnLoadMoreListener(this);
        if (headView != null) {
            // When a header is given, it is added before the adapter is set.
            postListView.addHeaderView(headView);
        }
        postAdapter = new PostAdapter(context, postList, true, showRank, showLike, showJing, this, from, isAttention, channelId,
                postCollectionId);
        postListView.setAdapter(postAdapter);
        //滑动时释放移出屏幕的视频
        postListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                JZVideoPlayer.onScrollReleaseAllVideos(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

    }
    public MyPostListView(Context context, boolean showRank, boolean showLike, boolean showJing) {
        this(context, showRank, showLike, showJing, "");
    }

    public MyPostListView(Context context, boolean showRank, boolean showLike, boolean showJing, String from) {
        // Defaults are no header, no recommendation markers and an empty channelId; the next
        // constructor adds isAttention false and an empty postCollectionId.
        this(context, showRank, showLike, showJing, from, null, false, "");
    }

    public MyPostListView(Context context, boolean showRank, boolean showLike, boolean showJing, String from, View headView, boolean hasRecomm, String channelId) {
        this(context, showRank, showLike, showJing, from, headView, hasRecomm, channelId, false, "");
    }

    public View getView() {
        return view;
    }

    public List<Object> getData() {
        return postList;
    }

    /**
     * Only this field changes, and it decides the cache key read when page 1 fails; the value
     * handed to the adapter at construction is not passed again.
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * 数据初始化, 查询云函数名, 以及参数map
     * @param pageIndex
     * @param cloudMth
     * @param map
     */
    public void initData(int pageIndex, String cloudMth, Map<String, Object> map) {
        this.pageIndex = pageIndex;
        this.cloudMth = cloudMth;
        this.map = map;
        // autoRefresh leads to onRefresh, which resets pageIndex to 1, so the first request is for
        // page 1 whatever pageIndex was passed.
        smartRefreshLayout.autoRefresh();
        isLoaded = true;
    }

    /**
     * 云函数获取数据
     */
    private void getPosts() {
        // Until initData supplies a map, nothing is requested.
        if (map == null) return;
        // The caller's map is written in place, so these keys stay in it for every later request,
        // and so do tr and lastItemCreatedAt once set.
        map.put("page", pageIndex);
        map.put("perPage", pageCount);
        if ("2".equals(XichuangzhuApplication.getInstance().getFanjian())) {
            map.put("tr", true);
        }
        // postList is cleared only when a reply arrives, so a refresh also sends the createdAt of
        // the post that is currently last. If the last entry is a marker, the key keeps its
        // earlier value.
        if (postList != null && postList.size() > 0) {
            Object object = postList.get(postList.size() - 1);
            if (object instanceof LikePost) {
                map.put("lastItemCreatedAt", ((LikePost) object).getCreatedAt());
            }
        }

        AVCloudApiUtils.rpcFunctionInBackground(cloudMth, map, new FunctionCallback<List<LikePost>>() {
            @Override
            public void done(List<LikePost> posts, AVException e) {
                // When page 1 fails or returns null, cached post JSON is read from preferences
                // under "attention" or under "channel_" plus channelId. Entries that fail to parse
                // are skipped, and if there is no cache, posts stays null and the empty label is
                // shown below.
                if (pageIndex == 1 && (e != null || posts == null)) {
                    List<String> list = (List<String>) SharedPreferenceUtils.get(context, isAttention ? "attention" : "channel_" + channelId);
                    if (list != null) {
                        posts = new ArrayList<>();
                        for (String json : list) {
                            try {
                                posts.add((LikePost) AVObject.parseAVObject(json));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }

                // Page 1 errors fall through here, because cached posts may have been loaded
                // above; a failed later page steps pageIndex back so the next load-more asks for
                // the same page again.
                if (e != null && pageIndex > 1) {
                    pageIndex--;
                    smartRefreshLayout.finishLoadMore(false);
                    return;
                }

                // An empty first page shows the retry label; an empty later page tells the layout
                // there is no more data.
                if (posts == null || posts.isEmpty()) {
                    if (pageIndex == 1) {
                        smartRefreshLayout.finishRefresh();
                        empty.setVisibility(View.VISIBLE);
                    } else smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    return;
                }
                smartRefreshLayout.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);
                if (pageIndex == 1) {
                    smartRefreshLayout.finishRefresh();
                    // Page 1 replaces the list only on success, so a failed refresh leaves the
                    // earlier posts in postList.
                    postList.clear();
                } else smartRefreshLayout.finishLoadMore(true);
                //得到信息后刷新数据
                postList.addAll(posts);
                //如果有需要推荐帖子内容块且获取推荐部分
                try {
                    //无需再加
                    if (hasRecomm && !(postList.get(3) instanceof String)) {
                        // Markers go at indices 3 and 7, skipped where a String already sits.
                        // Example: a first page of 15 posts gets "推荐用户" at 3 (16 entries), then
                        // "推荐话题" at 7 (17 entries). With 6 posts the list has 7 entries after the
                        // first insert, so get(7) throws, the exception is swallowed and only the
                        // first marker appears. Fewer than 4 posts get neither marker.
                        postList.add(3, "推荐用户");
                    }
                    if (hasRecomm && !(postList.get(7) instanceof String)) {
                        postList.add(7, "推荐话题");
                    }
                } catch (Exception e1) {

                }

                // userids is rebuilt over the whole postList, markers included, so index i in both
                // lists refers to the same entry.
                userids.clear();
                //获取此页帖子的userid
                for (Object object: postList) {
                    if (object instanceof LikePost) {
                        // When setWorks was called, that Works is stored under "work" on every
                        // post in the list.
                        if (cWorks != null) {
                            ((LikePost) object).put("work", cWorks);
                        }
                        LikePost post = (LikePost) object;
                        if (post.getUser() != null) {
                            String userid = post.getUser().getObjectId();
                            userids.add(userid);
                        } else {
                            //解决列表错位, userid列表和post列表并不一一对应
                            userids.add("");
                        }
                    } else {
                        userids.add("");
                    }
                }
                postAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onFollow(String followedUserId) {
        updataFollow(followedUserId);
    }
    /**
     * 同步其他帖子中关注用户
     */
    public void updataFollow(String followedUserId) {
        // Relies on userids matching postList index for index; every post by followedUserId is
        // marked followed, not only the tapped one. followedUserId must not be null.
        for (int i = 0; i < userids.size(); i++) {
            if (followedUserId.equals(userids.get(i))) {
                Object object = postList.get(i);
                if (object instanceof LikePost) {
                    ((LikePost) object).setFollowed(true);
                }
            }
        }
        // Constant.followedUser is cleared once the follow has been applied here.
        Constant.followedUser = "";
        postAdapter.notifyDataSetChanged();
    }

    public void scrollToTop() {
        postListView.setSelection(0);
    }

    public void refreshData() {
        if (postListView != null) {
            // Setting the same adapter again makes the ListView rebuild all its rows.
            postListView.setAdapter(postAdapter);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        pageIndex = 1;
        getPosts();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // pageIndex is raised before the request and lowered again if it fails.
        pageIndex++;
        getPosts();
    }

    public void setWorks(Works works) {
        cWorks = works;
    }
}
