/*
 * Shows one post as the first list row and its comments below it, loaded from the AVOSCloud
 * backend one page at a time. onCreate takes the post from the intent, or fetches it by id, and
 * then initViews binds commentList to the adapter and starts loadPosts. Each page callback
 * rebuilds or extends commentList, then starts per-comment upvote lookups and the isLike check,
 * and each of those redraws the adapter when it finishes. Pull-to-refresh, load-more, returning
 * from the comment editor and onResume all reload through the shared page counter. The comment
 * menu and upvote toggling change backend objects first and update the local rows only after the
 * server call succeeds.
 */
package com.daltetec.xichuangzhu.lean.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.DeleteCallback;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.SharedParametersService;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.adapter.PostItemView;
import com.daltetec.xichuangzhu.lean.login.LoginActivity;
import com.daltetec.xichuangzhu.lean.poetry.adapter.CommentListAdapter;
import com.daltetec.xichuangzhu.lean.poetry.dao.CollectionKindListDao;
import com.daltetec.xichuangzhu.lean.poetry.model.LikePost;
import com.daltetec.xichuangzhu.lean.poetry.model.PostComment;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;
import com.daltetec.xichuangzhu.lean.utils.CommonUtils;
import com.daltetec.xichuangzhu.lean.utils.LoadingDialog;
import com.daltetec.xichuangzhu.lean.utils.SwipeRefreshLayout;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommentListAct extends XCZBaseFragmentActivity implements PostItemView.OnPostClickListener,
        SwipeRefreshLayout.OnLoadListener, android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
    private ListView commentListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CommentListAdapter commentListAdapter;
    /**
     * Backing list shared with the adapter. Index 0 always holds the LikePost itself and the later
     * entries are PostComment objects, which is why the element type is Object.
     */
    private List<Object> commentList = new ArrayList<Object>();
    /**
     * One-based page number currently loaded. loadPostComment resets it, loadPostCommentMore
     * increments it, and the query callback reads it to decide whether to clear the list.
     */
    private int page = 1;
    /**
     * Page size used for both limit and skip. For example, page 3 skips (3 - 1) * 15 = 30
     * comments.
     */
    private int pageCount = 15;
    private LoadingDialog dialog;
    private TextView empty;
    /**
     * Post whose comments are listed. It stays null until the intent extra or getWorkById supplies
     * it, and the views are built only after that.
     */
    private LikePost post;
    /**
     * Lets onResume skip the first resume, because initViews already triggers the initial load.
     */
    private boolean isFirst = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        initToolbar();
        // The extra is keyed by the class's simple name. When it is absent, all view setup waits
        // for the backend lookup by "postId", so adapter and list fields stay null until then.
        post = getIntent().getParcelableExtra(LikePost.class.getSimpleName());
        if (post == null) {
            getWorkById();
        } else {
            initViews();
            initListeners();
        }

    }

    @Override
    public void onClick(Works work) {
        Intent intent;
        // A stored layout value of 2 opens PoetryDetSecActivity; any other value opens
        // PoetryDetailAct. Both receive the work id and the name of this screen as origin.
        if (SharedParametersService.getIntValue(this, "TRANS_LAYOUT") == 2) {
            intent = new Intent(this, PoetryDetSecActivity.class);
        } else {
            intent = new Intent(this, PoetryDetailAct.class);
        }
        intent.putExtra("from", CommentListAct.class.getSimpleName());
        intent.putExtra(Works.class.getSimpleName(), work.getId());

        startActivity(intent);
    }

    public void onComeBackForFinish(View v) {
        finish();
    }

    private void initToolbar() {
        TextView back_text = (TextView) findViewById(R.id.back_text);
        String comeFrom = getIntent().getStringExtra("title");
        // The back label comes from the "title" extra, and an empty or missing value falls back to
        // the default text.
        back_text.setText(TextUtils.isEmpty(comeFrom) ? "返回" : comeFrom);


        ImageButton button_two = (ImageButton) findViewById(R.id.button_two);
        button_two.setVisibility(View.GONE);


        // Hidden by default. When clicked, it prepares share data before opening the share popup.
        // Audio posts share a page link with text built from the author and work title. Other
        // posts share a screenshot of the first visible list child, which is the post row when the
        // list is scrolled to the top.
        button_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post.isAudioPost()) {
                    targetUrl = "http://www.poem-share.example/h5/work_audio/" + post.getObjectId();
                    if (post.getWorks() != null) {
                        title = post.getAuthorName() + "刚给" + "《" + post.getWorks().getTitle() + "》录了音，快来听啊";
                        content = post.getWorks().getContent();
                    }
                } else {
                    screenShotView = commentListView.getChildAt(0);
                    isAdd = 2;
                }
                initSharePopupWindow();
                showSharePopWindow();
            }
        });

        ImageButton button_one = (ImageButton) findViewById(R.id.button_one);

        button_one.setVisibility(View.VISIBLE);
        button_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a comment requires a signed-in user. Request code 211 is one of the codes
                // onActivityResult treats as a reason to reload.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(CommentListAct.this, LoginActivity.class));
                    return;
                }
                startActivityForResult(new Intent(CommentListAct.this, AddCommentActivity.class).
                        putExtra(LikePost.class.getSimpleName(), post), 211);
            }
        });

    }

    /**
     * Fetches the Post whose objectId is the "postId" extra, with its user and channel pointers
     * included. Views are built only when a post comes back; on error or no match the screen stays
     * unpopulated.
     */
    private void getWorkById() {
        String postId = getIntent().getStringExtra("postId");
        AVQuery<LikePost> query;
        query = new AVQuery<LikePost>("Post");
        query.whereEqualTo("objectId", postId);
        query.include("user");
        query.include("channel");
        query.getFirstInBackground(new GetCallback<LikePost>() {
            @Override
            public void done(LikePost likePost, AVException avException) {
                if (likePost != null) {
                    post = likePost;
                    initViews();
                    initListeners();
                }
            }
        });

    }

    private void initViews() {
        // Attaches the locally stored work to the post before the adapter renders it as row 0.
        CollectionKindListDao dao = new CollectionKindListDao(this);
        post.setWorks(dao.getWorks(post));
        commentListView = (ListView) findViewById(R.id.comment_list);
        dialog = new LoadingDialog(this);
        empty = (TextView) findViewById(R.id.empty);
        empty.setText("你还没有自己的卡片");
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        commentListAdapter = new CommentListAdapter(this, commentList);
        commentListView.setAdapter(commentListAdapter);
        // Must come last, because loadPosts uses the swipe layout, dialog and adapter set up
        // above.
        loadPostComment();

    }

    /**
     * 显示评论或帖子列表项目的快显菜单
     */
    private void showMenu(final PostComment cmt, final int position) {
        if (cmt == null) {
            return;
        }
        List<String> menuList = new ArrayList<String>();
        menuList.add("回复");
        menuList.add("复制");
        menuList.add("举报");
        // Delete is offered only when the signed-in user's id equals the comment author's id, so
        // menu index 3 exists only for the user's own comments.
        if (AVUser.getCurrentUser() != null && cmt.getUSER() != null &&
                cmt.getUSER().getObjectId().equals(AVUser.getCurrentUser().getObjectId())) {
            menuList.add("删除");
        }
        initSharePopupWindow();
        showSharePopupWindow(menuList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {

                // Indices follow the order in which items were added: 0 reply (request 212), 1
                // copy, 2 report, 3 delete.
                switch (which) {
                    case 0:
                        Intent intent = new Intent(CommentListAct.this, AddCommentActivity.class);
                        intent.putExtra(LikePost.class.getSimpleName(), post);
                        intent.putExtra(PostComment.class.getSimpleName(), cmt);
                        startActivityForResult(intent, 212);
                        break;
                    case 1:
                        CommonUtils.copyToClipboard(CommentListAct.this, cmt.getCONTENT());
                        showToastInfo("复制成功");
                        break;
                    case 2:
                        // The report stores the comment text, plus the reporter only when someone
                        // is signed in, so anonymous reports are also saved.
                        AVObject reportPostComment = new AVObject("ReportPostComment");
                        if (AVUser.getCurrentUser() != null) {
                            reportPostComment.put("user", AVUser.getCurrentUser());
                        }
                        reportPostComment.put("comment", cmt.getCONTENT());
                        reportPostComment.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    showToastInfo("举报成功");
                                } else {
                                    showToastInfo("举报失败，请重试");
                                }
                            }
                        });
                        break;
                    case 3:
                        cmt.deleteInBackground(new DeleteCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    ToastUtils.shortShowToast("删除成功");
                                    // The comment is removed by identity because the list may have
                                    // been reloaded while the delete was in flight, so the position
                                    // from when the menu opened may be stale.
                                    commentList.remove(cmt);
                                    commentListAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtils.shortShowToast("删除失败");
                                }
                            }
                        });
                        break;
                }
                // The popup closes right after any choice, without waiting for the background
                // report or delete to finish.
                hideAlert();
            }
        });


    }

    private void initListeners() {
        // Both the adapter's menu callback and a plain row click lead to showMenu.
        commentListAdapter.setOnCommentEventListener(new CommentListAdapter.OnCommentEventListener() {

            @Override
            public void onMenu(PostComment cmt, int position) {
                showMenu(cmt, position);
            }

            @Override
            public void onTop(final PostComment cmt) {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(CommentListAct.this, LoginActivity.class));
                    return;
                }
                if (cmt == null) {
                    return;
                }
                AVObject currentUser = AVUser.getCurrentUser();
                AVQuery<AVObject> upvoteQuery = new AVQuery<AVObject>(
                        "UpvotePostComment");
                upvoteQuery.whereEqualTo("user", currentUser);
                AVObject comment = cmt;
                upvoteQuery.whereEqualTo("comment", comment);
                upvoteQuery.findInBackground(new FindCallback<AVObject>() {
                    @Override
                    public void done(List<AVObject> list, AVException e) {
                        // A failed lookup is ignored, so no upvote is created or removed.
                        if (e != null) {
                            return;
                        }
                        if (list == null || list.isEmpty()) {
                            AVObject upvote = new AVObject("UpvotePostComment");
                            upvote.put("user", AVUser.getCurrentUser());
                            upvote.put("comment", cmt);
                            upvote.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    if (e == null) {
                                        // The local count moves only after the server save
                                        // succeeds. For example, 4 becomes 5 and the row is marked
                                        // as upvoted.
                                        cmt.setUpvotescount(cmt.getUPVOTESCOUNT() + 1);
                                        cmt.setTop(true);// 已赞过
                                        commentListAdapter.notifyDataSetChanged();
                                    }
                                }
                            });

                        } else { // 已赞过，直接取消赞
                            AVObject result = list.get(0);
                            result.deleteInBackground(new DeleteCallback() {
                                @Override
                                public void done(AVException e) {
                                    // The count and flag are reverted only when the delete
                                    // succeeded.
                                    if (e == null) {
                                        cmt.setUpvotescount(cmt.getUPVOTESCOUNT() - 1);
                                        cmt.setTop(false);
                                        commentListAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }
                });
            }

        });
        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the post, so only later rows are comments. The list has no header, so
                // the click position indexes commentList directly.
                if (position > 0) {
                    PostComment postComment = (PostComment) commentList.get(position);
                    showMenu(postComment, position);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass handler runs only when a result intent came back.
        if (data != null)
            super.onActivityResult(requestCode, resultCode, data);
        // && binds tighter than ||, so request 27 reloads whatever the result code, while 211 and
        // 212 reload only on RESULT_OK.
        if (requestCode == 27 || (requestCode == 211 || requestCode == 212) && resultCode == RESULT_OK) {
            if (data != null) {
                // An updated post from the editor replaces the current one before reloading, so
                // row 0 reflects the change.
                LikePost likePost = data.getParcelableExtra("post");
                if (likePost != null) {
                    post = likePost;
                }
            }
            onRefresh();
        }

    }

    private void loadPostComment() {
        page = 1;
        loadPosts(page, pageCount);
    }

    private void loadPostCommentMore() {
        page++;
        loadPosts(page, pageCount);
    }


    /**
     * A first-page load shows the pull-to-refresh spinner, and later pages show the loading dialog
     * instead.
     */
    public void loadPosts(final int page, final int pageCount) {
        if (page == 1) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            dialog.show();
        }
        AVQuery<PostComment> followeeQuery = AVQuery.getQuery(PostComment.class);
        // Tries the network first and answers from the local cache if that fails.
        followeeQuery.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        followeeQuery.limit(pageCount);
        followeeQuery.skip((page - 1) * pageCount);
        followeeQuery.whereEqualTo("post", post);
        // Fetches only comments on this post whose hide flag is false, newest first, with author
        // and target user included for display.
        followeeQuery.whereEqualTo("hide", false);
        followeeQuery.include("user");
        followeeQuery.include("targetUser");
        followeeQuery.orderByDescending("createdAt");
        followeeQuery.findInBackground(new FindCallback<PostComment>() {

            @Override
            public void done(List<PostComment> posts, AVException e) {
                dialog.dismiss();
                // Reads the field rather than the parameter. The two callers set the field before
                // calling, so both hold the same value.
                if (CommentListAct.this.page == 1) {
                    swipeRefreshLayout.setRefreshing(false);
                    // A first page rebuilds the list from scratch and reinserts the post at index
                    // 0, so pulling to refresh never duplicates rows.
                    commentList.clear();
                    commentList.add(post);
                }
                if (posts != null && !posts.isEmpty()) {
                    empty.setVisibility(View.GONE);
                    if (AVUser.getCurrentUser() != null) {
                        // Runs one upvote lookup per comment, and only for a signed-in user. An
                        // AND of the two subqueries matches rows for this user and this comment.
                        // Callbacks can arrive after the page is shown; each match sets the flag
                        // and redraws.
                        for (final PostComment postCmt : posts) {
                            AVObject currentUser = AVUser.getCurrentUser();
                            AVObject comment = postCmt;

                            AVQuery<AVObject> subQuery1 = new AVQuery<AVObject>(
                                    "UpvotePostComment");
                            subQuery1.whereEqualTo("user", currentUser);
                            AVQuery<AVObject> subQuery2 = new AVQuery<AVObject>(
                                    "UpvotePostComment");
                            subQuery2.whereEqualTo("comment", comment);
                            AVQuery<AVObject> upvoteQuery = AVQuery.and(Arrays
                                    .asList(subQuery1, subQuery2));
                            upvoteQuery
                                    .findInBackground(new FindCallback<AVObject>() {
                                        @Override
                                        public void done(List<AVObject> list,
                                                         AVException e) {
                                            if (list != null && !list.isEmpty()) {
                                                postCmt.setTop(true);
                                                commentListAdapter
                                                        .notifyDataSetChanged();
                                            }
                                        }
                                    });

                        }
                    }
                    // A non-empty page passes false as the second argument. An empty later page
                    // passes true instead.
                    swipeRefreshLayout.setLoading(false, false);
                    commentList.addAll(posts);
                    commentListAdapter.notifyDataSetChanged();
                } else {
                    commentListAdapter.notifyDataSetChanged();
                    // An empty first page leaves only the post row and shows the empty-state text.
                    if (page == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        empty.setVisibility(View.VISIBLE);
                    } else {
                        swipeRefreshLayout.setLoading(false, true);
                    }
                }
                // Runs after every page load, whether or not comments came back.
                isLike();

            }
        });
    }


    public void onClose(View view) {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoad() {
        loadPostCommentMore();
    }

    @Override
    public void onRefresh() {
        loadPostComment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen after the first. The null check covers the case
        // where the post is still being fetched and views are not built yet.
        if (!isFirst && swipeRefreshLayout != null) {
            onRefresh();
        }
        isFirst = false;
    }

    /**
     * Looks for a LikePost row linking the current user to this post. When one is found, the post
     * is marked liked, the record is kept on it, and the adapter redraws.
     */
    private void isLike() {
        AVQuery query = AVQuery.getQuery("LikePost");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.whereEqualTo("post", post);
        query.getFirstInBackground(new GetCallback() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (avObject != null) {
                    post.setLiked(true);
                    post.setLikeRecord(avObject);
                    commentListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

}
