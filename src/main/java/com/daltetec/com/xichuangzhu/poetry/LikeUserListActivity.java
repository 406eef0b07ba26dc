/*
 * Shows a paged list of the users who liked or tipped a post, or who liked a topic reply. onCreate
 * turns the "post" and "topicReply" intent strings back into objects, sets the title count and
 * settles the mode in `type`. initView wires the refresh layout and calls autoRefresh; onRefresh
 * and onLoadMore then set `pageIndex` and call one of three cloud-function loaders, chosen by
 * `type`. Each loader's callback reads `pageIndex` to decide whether to replace or extend the
 * shared `list` the adapter shows, and which finish call to make on the refresh layout.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.MyAttentionAdapter;
import com.daltetec.com.xichuangzhu.model.TopicReply;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LikeUserListActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener {
    private TextView title;
    /**
     * Mode selector: 0 loads post likers, 1 loads topic-reply likers, and any other value loads
     * post tippers. It is read from the intent and may be changed to 1 in onCreate.
     */
    private int type;
    private ListView lv;
    /**
     * Shared with the adapter and changed only in place (clear/addAll), so notifyDataSetChanged
     * shows the new rows; giving this field a new list would cut the adapter off from it.
     */
    private List<AVUser> list = new ArrayList<>();
    private MyAttentionAdapter adapter;
    /**
     * One-based page of the request in flight; the callbacks read it when the reply arrives, so it
     * must be set before a loader is called.
     */
    private int pageIndex = 1;
    /**
     * Only loadPostData sends this as "perPage"; the other two loaders send no page size.
     */
    private int pageCount = 15;
    private LikePost post;
    private TopicReply topicReply;
    private SmartRefreshLayout smartRefreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_user_list);
        String postStr = getIntent().getStringExtra("post");
        post = (LikePost) AVCloudApiUtils.convertAVObject(postStr);
        type = getIntent().getIntExtra("type", 0);
        String replyStr = getIntent().getStringExtra("topicReply");
        topicReply = (TopicReply) AVCloudApiUtils.convertAVObject(replyStr);
        // When neither extra decodes to an object, onCreate stops here, so no view is wired and no
        // loader runs; past this line, at least one of the two objects exists.
        if (post == null && topicReply == null) return;
        title = findViewById(R.id.title_text);
        // With type 0 a post takes priority over a reply; with only a reply, type becomes 1 so
        // that refreshes call loadTopicData. Any nonzero type takes the reward count from the post
        // for the title.
        if (type == 0) {
            if (post != null) {
                title.setText(post.getLikesCount() + "人赞过");
                type = 0;
            }else if (topicReply != null) {
                title.setText(topicReply.getLikeCount() + "人赞过");
                type = 1;
            }
        }else {
            title.setText(post.getRewardsCount() + "人赏过");
        }
        initView();
    }

    private void initView() {
        smartRefreshLayout = findViewById(R.id.swipe);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);
        lv = findViewById(R.id.user_list_view);
        adapter = new MyAttentionAdapter(this, list, false);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (list != null && list.size() > 0) {
                }
            }
        });
        // Starts the refresh animation and fires onRefresh, which loads page 1; no data is
        // requested before this point.
        smartRefreshLayout.autoRefresh();
    }
    
    public void onComeBackForFinish(View view) {
        finish();
    }


    /**
     * Calls the "getPostLikers" cloud function with every value sent as a string; for example, the
     * second page sends page "2", perPage "15" and the post's objectId.
     */
    private void loadPostData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", pageIndex+"");
        params.put("perPage", pageCount+"");
        params.put("postId", post.getObjectId());
        AVCloudApiUtils.rpcFunctionInBackground("getPostLikers", params, new FunctionCallback<List<AVUser>>() {
            @Override
            public void done(List<AVUser> object, AVException e) {
                // An error stops the spinner as failed; a later page is stepped back so it can be
                // requested again. On an empty result the previous list is kept on page 1 and
                // only the spinner stops; on later pages paging is marked finished.
                if (e != null) {
                    if (pageIndex == 1) {
                        smartRefreshLayout.finishRefresh(false);
                    } else {
                        pageIndex -= 1;
                        smartRefreshLayout.finishLoadMore(false);
                    }
                    return;
                }
                if (object == null || object.size() == 0) {
                    if (pageIndex == 1) {
                        smartRefreshLayout.finishRefresh();
                    } else {
                            smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    return;
                }
                if (pageIndex == 1) {
                    list.clear();
                    smartRefreshLayout.finishRefresh();
                } else {
                        smartRefreshLayout.finishLoadMore();
                }
                list.addAll(object);
                // The list is changed in place, so this call is enough for the adapter to redraw
                // the new rows.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Calls "getPostTippingUsers" with only the page number and post id; the callback follows the
     * same page-1-replaces, later-pages-append rule as loadPostData.
     */
    private void loadRewardData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", pageIndex+"");
        params.put("postId", post.getObjectId());
        AVCloudApiUtils.rpcFunctionInBackground("getPostTippingUsers", params, new FunctionCallback<List<AVUser>>() {
            @Override
            public void done(List<AVUser> object, AVException e) {
                // An empty or null result on page 1 ends the refresh and keeps the current rows;
                // on a later page it tells the layout that there is nothing more to load.
                if (object == null || object.size() == 0) {
                    if (pageIndex == 1) {
                        smartRefreshLayout.finishRefresh();
                    } else {
                            smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    return;
                }
                // Page 1 clears the list before appending, so a pull-to-refresh replaces the rows
                // instead of duplicating them.
                if (pageIndex == 1) {
                    list.clear();
                    smartRefreshLayout.finishRefresh();
                } else {
                        smartRefreshLayout.finishLoadMore();
                }
                list.addAll(object);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Same paging flow as loadRewardData, but it calls "getTopicReplyLikers" and sends the reply's
     * objectId as "topicReplyId".
     */
    private void loadTopicData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", pageIndex+"");
        params.put("topicReplyId", topicReply.getObjectId());
        AVCloudApiUtils.rpcFunctionInBackground("getTopicReplyLikers", params, new FunctionCallback<List<AVUser>>() {
            @Override
            public void done(List<AVUser> object, AVException e) {
                if (object == null || object.size() == 0) {
                    if (pageIndex == 1) {
                        smartRefreshLayout.finishRefresh();
                    } else {
                          smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    return;
                }
                if (pageIndex == 1) {
                    list.clear();
                    smartRefreshLayout.finishRefresh();
                } else {
                    smartRefreshLayout.finishLoadMore();
                }
                list.addAll(object);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Increments the page before the request so the callback sees the page it asked for; after
        // page 1 has loaded, the next load asks for page 2.
        pageIndex += 1;
        if (type == 0) {
            loadPostData();
        }else if (type == 1) {
            loadTopicData();
        }else {
            loadRewardData();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Reset to 1 so the callback clears the list and ends the refresh, not the load-more.
        pageIndex = 1;
        if (type == 0) {
            loadPostData();
        }else if (type == 1) {
            loadTopicData();
        }else {
            loadRewardData();
        }
    }
}
