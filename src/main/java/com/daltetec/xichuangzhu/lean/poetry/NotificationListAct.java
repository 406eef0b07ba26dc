/*
 * Lists UserNotification objects fetched from the AVOS cloud, fifteen per page with the newest
 * first. Pull-to-refresh reloads page 1 and replaces the list, while load-more fetches the next
 * page and appends it. The page field is shared between the load methods and the query callback,
 * which uses it to choose between refresh and load-more handling. Tapping a row opens the post's
 * comment list or the sender's home page, depending on the notification kind. A radio group
 * switches between the message pane and the conversation pane, and the conversation pane needs a
 * logged-in user.
 */
package com.daltetec.xichuangzhu.lean.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.me.MyHomePageActivity;
import com.daltetec.xichuangzhu.lean.poetry.adapter.NotificationListAdapter;
import com.daltetec.xichuangzhu.lean.poetry.model.LikePost;
import com.daltetec.xichuangzhu.lean.poetry.model.UserNotification;
import com.daltetec.xichuangzhu.lean.utils.LoadingDialog;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @brief 评论列表
 */
public class NotificationListAct extends XCZBaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener,
        com.daltetec.xichuangzhu.lean.utils.SwipeRefreshLayout.OnLoadListener {

    //Notification
    private NotificationListAdapter commentListAdapter;
    /**
     * Changed only inside the query callback, and each change is followed by notifyDataSetChanged.
     */
    private List<UserNotification> comments = new ArrayList<UserNotification>();
    private ListView lvCommentList;
    private com.daltetec.xichuangzhu.lean.utils.SwipeRefreshLayout swipeRefreshLayout;
    private LoadingDialog dialog;
    private TextView empty;
    /**
     * The 1-based page number. loadPosts reads this field, not its parameter, to pick the spinner
     * or the dialog.
     */
    private int page = 1;
    /**
     * The number of rows per request, used for both limit and skip.
     */
    private int pageCount = 15;
    private RadioButton msg, chat;
    private LinearLayout msgLine;
    private FrameLayout conversationLine;
    private RadioGroup radioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        TextView backText = ((TextView)this.findViewById(R.id.back_text));
        backText.setText("我");
        lvCommentList = (ListView) findViewById(R.id.comment_list);
        msgLine = (LinearLayout) findViewById(R.id.msg_msgLine);
        conversationLine = (FrameLayout) findViewById(R.id.msg_conversation_line);
        initRadio();
        dialog = new LoadingDialog(this);
        empty = (TextView) findViewById(R.id.empty);
        // swipeRefreshLayout
        swipeRefreshLayout = (com.daltetec.xichuangzhu.lean.utils.SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        //加载数据
        commentListAdapter = new NotificationListAdapter(this, comments);
        // 绑定数据
        lvCommentList.setAdapter(commentListAdapter);
        lvCommentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The position indexes comments directly, because the list has no header views.
                UserNotification lpc = comments.get(position);
                if (lpc == null)
                    return;
                // kind is unboxed from Integer, so a missing value would throw here.
                int kind = (Integer) lpc.get("kind");
                // Kinds 2 to 5 open the comment list for the attached post, and kind 6 opens the
                // sender's home page. Kind 1 and any other value do nothing on tap.
                if((kind == 2)||(kind == 3)
                        ||(kind == 4)||(kind == 5)){
                    Intent intent = new Intent(NotificationListAct.this,CommentListAct.class);
                    intent.putExtra(LikePost.class.getSimpleName(), (LikePost)lpc.get("post"));
                    intent.putExtra("title", "返回");
                    startActivity(intent);
                }else if(kind == 6){
                    AVUser u = lpc.getAVUser("sender");
                    if (u == null)
                        return;
                    u.getObjectId();
                    Intent intent = new Intent(NotificationListAct.this, MyHomePageActivity.class);
                    intent.putExtra("back", "返回");
                    intent.putExtra("user", u);
                    intent.putExtra("flag", false);

                    startActivity(intent);
                }
            }
        });

        loadPostComment();
    }

    private void initRadio() {
        radioGroup = (RadioGroup) findViewById(R.id.msg_radio_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.msg:
                        msgLine.setVisibility(View.VISIBLE);
                        conversationLine.setVisibility(View.GONE);
                        break;
                    case R.id.chat:
                        // Without a current user a toast is shown, and the pane visibility is left
                        // as it was.
                        if (AVUser.getCurrentUser() != null) {
                            msgLine.setVisibility(View.GONE);
                            conversationLine.setVisibility(View.VISIBLE);
                        } else {
                            ToastUtils.shortShowToast("请先登录");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void loadPostComment() {
        // Resetting to 1 makes the callback clear the old rows before adding new ones.
        page = 1;
        loadPosts(page, pageCount);
    }

    private void loadPostCommentMore() {
        // The page is advanced before the request. The callback steps it back if that page comes
        // back empty or fails.
        page++;
        loadPosts(page, pageCount);
    }

    public void loadPosts(int page, int pageSize) {
        // Both callers have just set the field, so it equals the page argument here.
        if (this.page == 1) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            dialog.show();
        }
        AVQuery<UserNotification> q = AVQuery.getQuery(UserNotification.class);
        // The base query takes kind-1 notifications for everyone. For a logged-in user it is
        // combined with an OR for notifications addressed to that user, and only that branch
        // includes the post, its user and its images.
        q.whereEqualTo("kind", 1);
        if (AVUser.getCurrentUser() != null) {
            AVQuery<UserNotification> q1 = AVQuery.getQuery(UserNotification.class);
            q1.whereEqualTo("user", AVUser.getCurrentUser());
            q = AVQuery.or(Arrays.asList(q,q1));
            q.include("post");
            q.include("post.user");
            q.include("post.images");
        }
        q.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);//先从网络获取，失败时使用缓存

        q.limit(pageSize);// 每页结果数
        // For example, page 3 with size 15 skips 30 rows and returns rows 31 to 45.
        q.skip((page - 1) * pageSize);// 跳过前面各页的结果
        q.include("sender");//级联查询属性
        q.orderByDescending("createdAt");//根据创建时间
        q.findInBackground(new FindCallback<UserNotification>() {
            @Override
            public void done(List<UserNotification> avObjects, AVException avException) {
                // Dismissed on every result, including page 1, where the spinner was shown rather
                // than the dialog.
                dialog.dismiss();
                if (avObjects != null && !avObjects.isEmpty()) {
                    if (NotificationListAct.this.page == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        // The list is cleared only when page 1 returns rows, so a failed or empty
                        // refresh keeps the current contents.
                        comments.clear();
                    } else {
                        swipeRefreshLayout.setLoading(false, false);
                    }
                    // On an error or empty later page, page is stepped back, so the next load
                    // asks for the same page again.
                    comments.addAll(avObjects);
                    commentListAdapter.notifyDataSetChanged();
                } else {
                    // An empty first page without error swaps the list for the empty text; an empty later page
                    // stops loading with the second flag set true, unlike a page with results.
                    if (NotificationListAct.this.page == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        // With an error the empty text is not shown, and any previous rows stay
                        // visible.
                        if (avException == null) {
                            empty.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setVisibility(View.GONE);
                        }
                    } else {
                        NotificationListAct.this.page--;
                        swipeRefreshLayout.setLoading(false, true);
                    }
                }
            }

        });
    }

    public void onComeBackForFinish(View v) {
        this.finish();

    }

    @Override
    public void onRefresh() {
        loadPostComment();
    }

    @Override
    public void onLoad() {
        loadPostCommentMore();
    }
}
