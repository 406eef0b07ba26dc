/*
 * Shows one post with its like and tip bar, a header of likers and tippers, and a paged comment
 * list fetched from the cloud function getPostCommentsByTimeDesc2. onCreateView parses the post
 * from its argument and, only when that succeeds, wires the bar, the list and the refresh layout,
 * so later calls guard on a null post or header. A refresh sets page to 1 and replaces
 * commentList; a load-more raises page and appends to it. Each loader callback checks the page
 * number it captured. Likes, upvotes and deletions change the local objects only after the server
 * call succeeds, then redraw.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;
import cn.leancloud.callback.DeleteCallback;
import cn.leancloud.callback.FindCallback;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.poetry.AddCommentActivity;
import com.daltetec.com.xichuangzhu.poetry.CommentListActBase;
import com.daltetec.com.xichuangzhu.poetry.adapter.CommentListAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.PostComment;
import com.daltetec.com.xichuangzhu.utils.CloudUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.pay.ChooseMoneyDialog;
import com.daltetec.com.xichuangzhu.widget.CommListHeaderView;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.daltetec.com.xichuangzhu.widget.ShareContentView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One page of CommentListVpAct: a post (argument "post"), its likers and tippers, its comments
 * (15 a page, newest first) and the like / comment / tip bar. Writing and replying are started
 * from the activity with request codes 211 / 212, whose results the activity hands back through
 * updata and onRefresh.
 */
public class CommentFragment extends Fragment implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Sent as perPage. Load-more ends only when a page comes back empty, not when it is shorter
     * than this.
     */
    private static final int PAGE_COUNT = 15;
    public ShareContentView shareContent;
    private LikePost post;
    private SmartRefreshLayout refreshLayout;
    private CommListHeaderView headerView;
    private CommentListAdapter adapter;
    /**
     * This is the list object given to the adapter in onCreateView. The fragment clears it,
     * appends to it and removes from it in place, then calls notifyDataSetChanged.
     */
    private final List<Object> commentList = new ArrayList<>();
    private ImageView likeIv;
    private TextView likeCount, rewardTxt, empty;
    /**
     * The page the latest request asked for. It starts at 1, is reset to 1 by a refresh and is
     * raised before each load-more. A failed load-more sets it back by one.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment, container, false);
        // Null arguments pass null to the converter. A post that does not parse leaves post null.
        post = (LikePost) AVCloudApiUtils.convertAVObject(getArguments() == null ? null : getArguments().getString("post"));
        shareContent = view.findViewById(R.id.comm_share);
        refreshLayout = view.findViewById(R.id.swipe);
        // Without a post, only shareContent and refreshLayout are set. No listener, adapter or
        // header is created, so updata and onRefresh must cope with null fields.
        if (post == null) return view;
        likeIv = view.findViewById(R.id.like_iv);
        likeCount = view.findViewById(R.id.like_count);
        rewardTxt = view.findViewById(R.id.reward_txt);
        // The bar starts from the post's own liked flag and its like and tip counts; doLike keeps
        // them in step afterwards.
        likeIv.setImageResource(post.isLiked() ? R.drawable.heart_on : R.drawable.red_heart_off);
        likeCount.setText(post.getLikesCount() + "");
        rewardTxt.setText(post.getRewardsCount() + "");
        view.findViewById(R.id.like_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (needLogin()) return;
                doLike();
            }
        });
        view.findViewById(R.id.comm_write_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (needLogin()) return;
                getActivity().startActivityForResult(new Intent(getActivity(), AddCommentActivity.class)
                        .putExtra(LikePost.class.getSimpleName(), post.toString()), 211);
            }
        });
        view.findViewById(R.id.reward_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (needLogin()) return;
                // A signed-in user who wrote the post gets a toast and no dialog.
                if (AVUser.getCurrentUser().getObjectId().equals(post.getUser().getObjectId())) {
                    ToastUtils.longShowToast("暂不能给自己打赏");
                    return;
                }
                ChooseMoneyDialog dialog = new ChooseMoneyDialog(getActivity(), post);
                dialog.setClickListener(new ChooseMoneyDialog.TippingClickListener() {
                    @Override
                    public void onClick(int money) {
                        ((CommentListActBase) getActivity()).doPay(money, post, post.getUser().getObjectId());
                    }
                });
                dialog.show();
            }
        });
        ListView listView = view.findViewById(R.id.comment_list);
        headerView = new CommListHeaderView(getActivity());
        headerView.initPostData(post);
        // The header and footer are added before setAdapter, which older platform versions of
        // ListView required. The header takes list position 0.
        listView.addHeaderView(headerView);
        // An empty footer row that holds the "no comments" text once the first page comes back
        // empty.
        empty = new TextView(getActivity());
        empty.setGravity(Gravity.CENTER);
        empty.setPadding(0, 100, 0, 100);
        empty.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        listView.addFooterView(empty);
        AVUser me = AVUser.getCurrentUser();
        adapter = new CommentListAdapter(getActivity(), commentList,
                me != null && post.getUser() != null && me.getObjectId().equals(post.getUser().getObjectId()));
        listView.setAdapter(adapter);
        adapter.setOnCommentEventListener(new CommentListAdapter.OnCommentEventListener() {
            @Override
            public void onMenu(PostComment postCmt, int position) {
                showMenu(postCmt);
            }

            @Override
            public void onTop(PostComment comment) {
                if (needLogin() || comment == null) return;
                // Needs a signed-in user and a non-null comment; otherwise the tap is dropped.
                toggleUpvote(comment);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Row 0 is the post header; the footer sits past the last comment.
                if (position <= 0 || position > commentList.size()) return;
                showMenu((PostComment) commentList.get(position - 1));
            }
        });
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // Starts the refresh animation, which calls onRefresh(RefreshLayout) and loads page 1.
        refreshLayout.autoRefresh();
        // Likers and tippers are fetched separately, and each asks only for page 1.
        getRewardUsers();
        getLikeUsers();
        return view;
    }

    /**
     * When nobody is signed in, this opens LoginActivity and returns true. Callers return at once,
     * so the tap is not resumed after login.
     */
    private boolean needLogin() {
        if (AVUser.getCurrentUser() == null) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return true;
        }
        return false;
    }

    /**
     * Takes the post handed back after a comment, and shows it in the header.
     */
    public void updata(LikePost post) {
        this.post = post;
        // headerView is null when the fragment was created without a post; then only the field is
        // replaced.
        if (headerView != null) headerView.initPostData(post);
    }

    public void onRefresh() {
        // Differs from the listener overload: this one starts the refresh animation, which in turn
        // reloads page 1. It does nothing before the view exists or without a post.
        if (refreshLayout != null && post != null) refreshLayout.autoRefresh();
    }

    public void getRewardUsers() {
        loadUsers("getPostTippingUsers", true);
    }

    private void getLikeUsers() {
        loadUsers("getPostLikers", false);
    }

    private void loadUsers(String function, final boolean reward) {
        if (post == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("postId", post.getObjectId());
        params.put("page", 1);
        // The same callback serves both lists, and the reward flag decides which header section
        // gets the users.
        AVCloudApiUtils.rpcFunctionInBackground(function, params, new FunctionCallback<List<AVUser>>() {
            @Override
            public void done(List<AVUser> users, AVException e) {
                // The result is dropped if the view was never set up or the fragment is detached.
                if (headerView == null || getActivity() == null) return;
                if (reward) headerView.initRewardUserData(users);
                else headerView.initLikeUserData(users);
            }
        });
    }

    private void doLike() {
        // The state at tap time is captured, so the callback applies the opposite of it. For
        // example, liked false with 4 likes calls likePost; on success the count becomes 5, liked
        // becomes true and heart_on is shown.
        final boolean liked = post.isLiked();
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        params.put("postId", post.getObjectId());
        AVCloudApiUtils.callFunctionInBackground(liked ? "unlikePost" : "likePost", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                // Only a result map whose "succeeded" value is TRUE counts. Any error or other
                // reply leaves the bar unchanged.
                if (e == null && o != null && Boolean.TRUE.equals(((Map) o).get("succeeded"))) {
                    post.increment("likesCount", liked ? -1 : 1);
                    post.setLiked(!liked);
                    likeIv.setImageResource(liked ? R.drawable.red_heart_off : R.drawable.heart_on);
                    likeCount.setText(post.getLikesCount() + "");
                    // Reloads the likers so the header matches the new like.
                    getLikeUsers();
                }
            }
        });
    }

    /**
     * An upvote is a toggle: a second tap deletes the user's UpvotePostComment row again.
     */
    private void toggleUpvote(final PostComment comment) {
        // Looks for the user's UpvotePostComment row for this comment. None found means the next
        // step creates one; otherwise the first match found is deleted.
        AVQuery<AVObject> query = new AVQuery<>("UpvotePostComment");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.whereEqualTo("comment", comment);
        AVCloudApiUtils.findInBackground(query, new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // On a lookup error nothing is saved or deleted.
                if (e != null) return;
                if (list == null || list.isEmpty()) {
                    AVObject upvote = new AVObject("UpvotePostComment");
                    upvote.put("user", AVUser.getCurrentUser());
                    upvote.put("comment", comment);
                    AVCloudApiUtils.saveInBackground(upvote, new SaveCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                // The count and flag change only after the save succeeds; for
                                // example, 2 upvotes become 3 and the comment is marked top.
                                comment.setUpvotescount(comment.getUPVOTESCOUNT() + 1);
                                comment.setTop(true);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                } else {
                    AVCloudApiUtils.deleteInBackground(list.get(0), new DeleteCallback() {
                        @Override
                        public void done(AVException e) {
                            if (e == null) {
                                // Mirrors the save branch: 3 becomes 2 and the top mark is cleared
                                // once the delete succeeds.
                                comment.setUpvotescount(comment.getUPVOTESCOUNT() - 1);
                                comment.setTop(false);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        });
    }

    private void showMenu(final PostComment postCmt) {
        if (postCmt == null) return;
        final List<String> menus = new ArrayList<>();
        menus.add(getString(R.string.huifu));
        menus.add(getString(R.string.copy));
        menus.add(getString(R.string.jubao));
        // The delete entry is added only for the comment's own author. It is the fourth item, so
        // index 3 exists only then.
        if (AVUser.getCurrentUser() != null && postCmt.getUSER() != null
                && postCmt.getUSER().getObjectId().equals(AVUser.getCurrentUser().getObjectId())) {
            menus.add("删除");
        }
        final MenuDialog.Builder builder = new MenuDialog.Builder(getActivity());
        builder.showItem(menus, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                // Indices follow the order in which the entries were added to menus.
                switch (i) {
                    case 0:
                        // Returning here skips builder.dismiss, so the menu stays open behind the
                        // login screen.
                        if (needLogin()) return;
                        getActivity().startActivityForResult(new Intent(getActivity(), AddCommentActivity.class)
                                .putExtra(LikePost.class.getSimpleName(), post.toString())
                                .putExtra(PostComment.class.getSimpleName(), postCmt.toString()), 212);
                        break;
                    case 1:
                        CommonUtils.copyToClipboard(getActivity(), postCmt.getCONTENT());
                        ToastUtils.shortShowToast("复制成功");
                        break;
                    case 2:
                        if (needLogin()) return;
                        CloudUtils.reportPostComment(getActivity(), postCmt.getObjectId());
                        break;
                    case 3:
                        // The comment leaves the local list only after the server delete succeeds;
                        // on failure the list is unchanged.
                        AVCloudApiUtils.deleteInBackground(postCmt, new DeleteCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    ToastUtils.shortShowToast("删除成功");
                                    commentList.remove(postCmt);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    ToastUtils.shortShowToast("删除失败");
                                }
                            }
                        });
                        break;
                }
                // Reached for every entry except a login redirect in case 0 or 2.
                builder.dismiss();
            }
        });
    }

    private void loadComments() {
        // The page is captured because the field can change before the reply arrives, for example
        // when a refresh resets it to 1 during a load-more.
        final int requested = page;
        Map<String, Object> params = new HashMap<>();
        params.put("postId", post.getObjectId());
        params.put("page", requested);
        params.put("perPage", PAGE_COUNT);
        AVCloudApiUtils.rpcFunctionInBackground("getPostCommentsByTimeDesc2", params, new FunctionCallback<List<PostComment>>() {
            @Override
            public void done(List<PostComment> comments, AVException e) {
                // Replies that arrive after the fragment is detached are ignored.
                if (getActivity() == null) return;
                if (e != null) {
                    if (requested == 1) {
                        refreshLayout.finishRefresh(false);
                    } else {
                        // Rollback happens only if no newer request moved page. If page 3 fails
                        // while page is still 3, it becomes 2 and the next load-more asks for 3
                        // again.
                        if (page == requested) page--;
                        refreshLayout.finishLoadMore(false);
                    }
                    return;
                }
                // A successful page 1 clears the list first, so a refresh replaces the comments
                // rather than adding to them.
                if (requested == 1) {
                    refreshLayout.finishRefresh();
                    commentList.clear();
                }
                if (comments != null && !comments.isEmpty()) {
                    empty.setText("");
                    // Any non-empty page clears the empty text and appends its comments.
                    refreshLayout.finishLoadMore();
                    commentList.addAll(comments);
                    // Only the newly arrived page is checked for the user's upvotes.
                    markUpvoted(comments);
                } else if (requested == 1) {
                    empty.setText("暂无评论");
                } else {
                    // An empty later page marks the end, so the layout offers no further
                    // load-more.
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Marks the comments the signed-in user has already upvoted.
     */
    private void markUpvoted(final List<PostComment> comments) {
        // Without a signed-in user there are no upvotes to look up.
        if (AVUser.getCurrentUser() == null) return;
        AVQuery<AVObject> query = new AVQuery<>("UpvotePostComment");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        // A single query covers every comment of the page.
        query.whereContainedIn("comment", comments);
        AVCloudApiUtils.findInBackground(query, new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // An error also gives a null list, so nothing is marked.
                if (list == null || list.isEmpty()) return;
                for (AVObject upvote : list) {
                    AVObject c = upvote.getAVObject("comment");
                    for (PostComment comment : comments) {
                        // Compares object ids over upvotes × comments, which is at most 15
                        // comments for each upvote.
                        if (c != null && comment.getObjectId().equals(c.getObjectId())) comment.setTop(true);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Page 1 is what makes loadComments clear the list on success.
        page = 1;
        loadComments();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Raised before the request; loadComments lowers it again if this page fails.
        page++;
        loadComments();
    }
}
