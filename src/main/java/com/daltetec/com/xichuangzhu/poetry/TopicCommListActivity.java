/*
 * Shows one topic reply followed by its comments in a RecyclerView, with pull-to-refresh and
 * load-more from SmartRefreshLayout. The reply arrives as a string intent extra and is rebuilt
 * with AVCloudApiUtils.convertAVObject. Both the refresh and load-more callbacks set the page
 * field and then call getComments, which asks the "getTopicReplyComments" cloud function for that
 * page. The reply stays the first element of commentList, ahead of the comments. Writing or
 * replying opens TopicCommentActivity for a result, and a successful return refreshes the list
 * from page 1.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.TopicCommAdapter;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.TopicReply;
import com.daltetec.com.xichuangzhu.model.TopicReplyComment;
import com.daltetec.com.xichuangzhu.utils.CommonUtils;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicCommListActivity extends XCZBaseFragmentActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {
    private TopicReply topicReply;
    private RelativeLayout topicLine;
    private TextView topic_text;
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TopicCommAdapter adapter;
    private RelativeLayout comm_wri_line;
    /**
     * Request code used for both new comments and replies; onActivityResult refreshes only for
     * this code with RESULT_OK.
     */
    private final int REQUEST_COD = 33;

    /**
     * Mixed list: index 0 holds the TopicReply itself, and the TopicReplyComment entries follow
     * it.
     */
    private List<Object> commentList = new ArrayList<>();
    /**
     * One-based page sent to the cloud function; refresh resets it to 1 and load-more adds 1.
     */
    private int page = 1;
    private String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_comm_list);
        String reply = getIntent().getStringExtra("topicReply");
        topicReply = (TopicReply) AVCloudApiUtils.convertAVObject(reply);
        from = getIntent().getStringExtra("from");
        // Without a reply the views are never wired up and no comments are requested.
        if (topicReply == null) {
            return;
        }
        ((TextView) findViewById(R.id.back_text)).setText("返回");
        initView();
    }

    private void initView() {
        topicLine = (RelativeLayout) findViewById(R.id.topic_layout);
        // The topic header is switched to visible only when opened with from set to "notify";
        // otherwise it keeps its layout visibility.
        if ("notify".equals(from)) {
            topicLine.setVisibility(View.VISIBLE);
        }
        topicLine.setOnClickListener(this);
        topic_text = (TextView) findViewById(R.id.topic_text);
        topic_text.setText("活动：" + topicReply.getTopic().getTitle());
        swipeRefreshLayout = (SmartRefreshLayout) findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.topic_rec);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DividerDecoration divider = new DividerDecoration(this, Utils.dip2px(this, 20.0F), 1)
                .setFirstNot(true);
        recyclerView.addItemDecoration(divider);
        // The reply is added before the adapter is created, so it shows even before any comments
        // arrive.
        commentList.add(topicReply);
        adapter = new TopicCommAdapter(this, commentList);
        recyclerView.setAdapter(adapter);
        adapter.setOnCommentEventListener(new TopicCommAdapter.DoTopicCommentListener() {
            @Override
            public void showMenu(final TopicReplyComment topicReplyComment) {
                List<String> list = new ArrayList<String>();
                list.add("回复");
                list.add("复制");
                final MenuDialog.Builder builder = new MenuDialog.Builder(TopicCommListActivity.this);
                builder.showItem(list, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Both menu items require a signed-in user; without one the login screen
                        // opens and the menu stays open.
                        if (AVUser.getCurrentUser() == null) {
                            startActivity(new Intent(TopicCommListActivity.this, LoginActivity.class));
                            return;
                        }
                        // Item 0 opens the reply screen with both objects passed as strings; item
                        // 1 copies the comment text.
                        if (position == 0) {
                            Intent intent = new Intent(TopicCommListActivity.this, TopicCommentActivity.class);
                            intent.putExtra("topicReply", topicReply.toString());
                            intent.putExtra("topicReplyComment", topicReplyComment.toString());
                            startActivityForResult(intent, REQUEST_COD);
                            //回复
                        } else if (position == 1) {
                            //复制
                            CommonUtils.copyToClipboard(TopicCommListActivity.this, topicReplyComment.getContent());
                            ToastUtils.shortShowToast("复制成功");
                        }
                        builder.dismiss();
                    }
                });
            }
        });
        comm_wri_line = (RelativeLayout) findViewById(R.id.comm_write_line);
        comm_wri_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(TopicCommListActivity.this, LoginActivity.class));
                    return;
                }
                Intent intent = new Intent(TopicCommListActivity.this, TopicCommentActivity.class);
                intent.putExtra("topicReply", topicReply.toString());
                startActivityForResult(intent, REQUEST_COD);
            }
        });
        // Triggers onRefresh, which loads page 1; this is the only initial load.
        swipeRefreshLayout.autoRefresh();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void getComments() {
        Map<String, Object> dartsMap = new HashMap<>();
        dartsMap.put("page", page);
        dartsMap.put("topicReplyId", topicReply.getObjectId());
        AVCloudApiUtils.rpcFunctionInBackground("getTopicReplyComments", dartsMap, new FunctionCallback<List<TopicReplyComment>>() {
            @Override
            public void done(List<TopicReplyComment> result, AVException avException) {
                // An error, null or empty page counts as no data.
                if (avException == null && result != null && result.size() > 0) {
                    // Page 1 rebuilds the list with the reply again at index 0, so refreshed
                    // comments replace the old ones rather than doubling them.
                    if (page == 1) {
                        commentList.clear();
                        commentList.add(topicReply);
                        swipeRefreshLayout.finishRefresh();
                    } else {
                        swipeRefreshLayout.finishLoadMore();
                    }
                    commentList.addAll(result);
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty or failed first page only stops the refresh indicator, leaving
                    // commentList as it was; a later page marks the list as having no more data.
                    if (page == 1) {
                        swipeRefreshLayout.finishRefresh();
                    } else {
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A comment or reply posted in TopicCommentActivity is shown by reloading from page 1.
        if (requestCode == REQUEST_COD && resultCode == RESULT_OK) {
            swipeRefreshLayout.autoRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topic_layout:
                startActivity(new Intent(this, TopicGameDetActivity.class).putExtra("topic", topicReply.getTopic().toString()));
                break;
        }
    }


    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // The page is advanced before the request; for example, after a refresh the first
        // load-more asks for page 2.
        page += 1;
        getComments();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Resetting to 1 makes getComments clear the list and re-add the reply head before
        // appending results.
        page = 1;
        getComments();
    }
}
