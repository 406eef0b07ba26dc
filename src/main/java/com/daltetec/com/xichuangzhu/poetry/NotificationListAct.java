/*
 * Runs a two-tab notifications screen: one tab is a paged list of UserNotification records, the
 * other is a chat conversation fragment. onCreate wires the views, and initRadio picks the
 * starting tab from the intent's "type". autoRefresh then leads to onRefresh, loadPostComment and
 * loadPosts for page 1, and scrolling leads to loadPostCommentMore for the next page. loadPosts
 * queries newest-first notifications, and its callback uses the shared `page` field to replace or
 * extend `comments`, which the adapter displays. Tapping a row opens a screen chosen by the
 * notification's "kind". onResume re-applies the chat tab's visibility rules.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FindCallback;
import cn.leancloud.chatkit.activity.LCIMConversationListFragment;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.controls.ControlsTipView;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.FriendsDiscussActivity;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.poetry.adapter.NotificationListAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.UserNotification;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotificationListAct extends MyBaseActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {

    private ListView lvCommentList;
    private NotificationListAdapter commentListAdapter;
    /**
     * Backing list of the adapter; it is only cleared and appended to, so notifyDataSetChanged is
     * enough to refresh the list view.
     */
    private List<UserNotification> comments = new ArrayList<>();
    private RadioGroup radioGroup;
    private FrameLayout conversationLine;
    private LinearLayout msgLine;
    private RelativeLayout frinds;
    private SmartRefreshLayout smartRefreshLayout;
    private TextView empty;
    /**
     * One-based page of the current request. The load methods set it before querying, and a failed
     * load-more steps it back.
     */
    private int page = 1;
    private int pageCount = 15;

    /**
     * 0 opens on the message tab; any other value opens on the chat tab.
     */
    private int type;
    private ControlsTipView tipView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        type = getIntent().getIntExtra("type", 0);
        tipView = findViewById(R.id.controls_view);
        frinds = findViewById(R.id.friend);
        frinds.setOnClickListener(this);
        lvCommentList = findViewById(R.id.comment_list);
        msgLine = findViewById(R.id.msg_msgLine);
        conversationLine = findViewById(R.id.msg_conversation_line);
        initRadio();
        empty = findViewById(R.id.empty);
        smartRefreshLayout = findViewById(R.id.swipe);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);
        commentListAdapter = new NotificationListAdapter(NotificationListAct.this, comments);
        lvCommentList.setAdapter(commentListAdapter);
        lvCommentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserNotification userNotification = comments.get(position);
                if (userNotification == null) return;
               // Each kind that is listed opens a matching screen; kinds not listed, such as 1, 7
               // or 8, leave the tap with no effect.
               int kind = (int) userNotification.get("kind");
                if (kind == 2 || kind == 3 || kind == 4 || kind == 5
                        || kind == 15 || kind == 11 || kind == 19 || kind == 20) {
                    Intent intent = new Intent(NotificationListAct.this, CommentListAct.class);
                    // The included post is passed as its string form under the LikePost simple
                    // class name, with "返回" as the title extra.
                    intent.putExtra(LikePost.class.getSimpleName(), userNotification.get("post").toString());
                    intent.putExtra("title", "返回");
                    startActivity(intent);
                } else if (kind == 6) {
                    // nothing to open for this kind
                } else if (kind == 9 || kind == 10) {
                    Intent intent = new Intent(NotificationListAct.this, TopicCommListActivity.class);
                    // The included topic reply is passed as a string, together with a "from"
                    // marker set to "notify".
                    intent.putExtra("topicReply", userNotification.get("topicReply").toString());
                    intent.putExtra("from", "notify");
                    startActivity(intent);
                } else if (kind == 12) {
                    String website = userNotification.getString("url");
                    Intent intent = new Intent(NotificationListAct.this, BaiKeAct.class);
                    intent.putExtra("url", website);
                    startActivity(intent);
                }else if (kind == 13) {
                    String url = userNotification.getString("url");
                    Utils.gotoMarket(NotificationListAct.this, url);
                }else if (kind == 14) {
                    // For kind 14, topic kinds 0 and 1 open the topic detail screen and kind 2
                    // opens the game detail screen; other topic kinds open nothing.
                    TopicModel topicModel = (TopicModel) userNotification.getAVObject("topic");
                    if (topicModel.getKind() == 0 || topicModel.getKind() == 1) {
                        startActivity(new Intent(NotificationListAct.this, TopicDetailActivity.class)
                                    .putExtra("topic", topicModel.toString()));
                    }else if (topicModel.getKind() == 2) {
                        startActivity(new Intent(NotificationListAct.this, TopicGameDetActivity.class)
                                .putExtra("topic", topicModel.toString()));
                    }
                }else if (kind == 16 || kind == 17 ){
                    ActivityRouterUtils.goVipActivity(NotificationListAct.this);
                }
            }
        });
        smartRefreshLayout.autoRefresh();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the chat tab each time the screen comes back, so the controls setting and the
        // login state are read again.
        toggleChatView();
    }
    private void toggleChatView() {
        if (radioGroup == null) return;
        // The group's second child is taken as the chat button; nothing changes unless it is
        // checked.
        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(1);
        if (radioButton.isChecked()) {

            // When controls are on, the tip view replaces both panes, whatever the login state.
            if (SharedParametersService.isControlsOpen(this)) {
                tipView.setVisibility(View.VISIBLE);
                conversationLine.setVisibility(View.GONE);
                msgLine.setVisibility(View.GONE);
            }else {
                if (AVUser.getCurrentUser() != null) {
                    msgLine.setVisibility(View.GONE);
                    conversationLine.setVisibility(View.VISIBLE);
                }else {
                    // Without a signed-in user, the login screen opens and the group switches back
                    // to the message tab; through the listener, this shows the message pane
                    // instead of the empty chat pane.
                    startActivity(new Intent(this, LoginActivity.class));
                    radioGroup.check(R.id.msg);
                }
                tipView.setVisibility(View.GONE);
            }
        }
    }
    private void initRadio() {
        radioGroup = findViewById(R.id.msg_radio_group);
        // The listener is set before any check() call below, so that selecting a tab also sets the
        // visibility of the panes.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.chat:
                        toggleChatView();
                        break;
                    case R.id.msg:
                        msgLine.setVisibility(View.VISIBLE);
                        conversationLine
                                .setVisibility(View.GONE);
                        break;
                }
            }
        });
        // The conversation fragment is attached before a tab is chosen, so the chat pane already
        // has content when it is shown.
        initConversation();
        // Type 0 opens on the message tab and any other value opens on chat. The visibility is
        // also applied here because check() does not fire the listener when the button is
        // already selected.
        if (type == 0) {
            radioGroup.check(R.id.msg);
            msgLine.setVisibility(View.VISIBLE);
            conversationLine.setVisibility(View.GONE);
        }else {
            radioGroup.check(R.id.chat);
            toggleChatView();
        }
    }
    private void initConversation() {
        // Avoids adding a second fragment when the fragment manager already holds one in this
        // container, for example after the activity is recreated.
        if (getSupportFragmentManager().findFragmentById(R.id.msg_conversation_line) != null) return;
        final LCIMConversationListFragment fragment = new LCIMConversationListFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.msg_conversation_line, fragment).commit();
    }

    private void loadPostComment() {
        page = 1;
        loadPosts(page, pageCount);
    }
    private void loadPostCommentMore() {
        page += 1;
        loadPosts(page, pageCount);
    }
    /**
     * Builds one page of notifications; curPage and pageCount set skip and limit, but the callback
     * reads the `page` field instead of curPage.
     */
    public void loadPosts(int curPage, int pageCount) {
        AVQuery<UserNotification> query = AVQuery.getQuery(UserNotification.class);
        // Everyone sees kind-1 notifications. A signed-in user also gets, through an OR query, the
        // notifications addressed to them, with the linked post, topic reply and topic data
        // included in the results. The click handler reads post, topicReply and topic from these
        // results without another request.
        query.whereEqualTo("kind", 1);
        if (AVUser.getCurrentUser() != null) {
            AVQuery<UserNotification> query1 = AVQuery.getQuery(UserNotification.class);
            query1.whereEqualTo("user", AVUser.getCurrentUser());
            query = AVQuery.or(Arrays.asList(query, query1));
            query.include("post");
            query.include("post.user");
            query.include("post.images");
            query.include("post.work");
            query.include("post.channel");
            query.include("topicReply");
            query.include("topicReply.topic");
            query.include("topicReply.user");
            query.include("topic");
            query.include("topicReply.work");
        }

        // Uses the network first and falls back to cached results when the network request fails.
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(pageCount);

        // With curPage 3 and pageCount 15, this skips 30 rows and returns rows 31 to 45 of the
        // newest-first order.
        query.skip((curPage - 1) * pageCount);
        query.include("sender");
        query.orderByDescending("createdAt");
        AVCloudApiUtils.findInBackground(query, new FindCallback<UserNotification>() {
            @Override
            public void done(List<UserNotification> objects, AVException e) {
                // On page 1 an error ends the refresh as failed. On a later page it steps `page`
                // back, so the next load-more asks for the same page again.
                if (e != null) {
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh(false);
                    } else {
                        page -= 1;
                        smartRefreshLayout.finishLoadMore(false);
                    }
                    return;
                }
                if (objects != null && !objects.isEmpty()) {
                    // Page 1 clears the list before appending, so a pull-to-refresh replaces the
                    // rows instead of adding to them.
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh();
                        comments.clear();
                    }else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    comments.addAll(objects);
                    commentListAdapter.notifyDataSetChanged();
                }else {
                    // An empty first page hides the whole refresh layout and shows the empty view
                    // in its place; an empty later page only tells the layout that there is
                    // nothing more to load.
                    if (page == 1) {
                        smartRefreshLayout.finishRefresh();
                        empty.setVisibility(View.VISIBLE);
                        smartRefreshLayout.setVisibility(View.GONE);
                    } else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the friends view is registered with this listener; it opens the friends discussion
        // screen.
        switch (v.getId()) {
            case R.id.friend:
                startActivity(new Intent(this, FriendsDiscussActivity.class));
                break;
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        loadPostCommentMore();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadPostComment();
    }
}
