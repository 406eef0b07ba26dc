/*
 * Shows one post with a header, a bar for liking, tipping and commenting, and a paged list of
 * comments. It lets the user like, collect, report, share, tip, quote and comment on the post
 * through LeanCloud queries and cloud functions. The post comes either serialized in the launching
 * intent or, failing that, is fetched by the "postId" extra. Only once it exists are the bar and
 * list built, the listeners attached and the tippers, likers and own-like state loaded. The post
 * field is shared by the handlers: like, collect and upvote callbacks change it or its comments in
 * place and then refresh the views. A refresh reloads comments from page 1, load-more appends the
 * next page of 15, and results from requests 211, 212 and 27 replace the post and trigger a new
 * refresh.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;
import cn.leancloud.callback.DeleteCallback;
import cn.leancloud.callback.FindCallback;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.GetCallback;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.AddQuoteActivity;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.adapter.CommentListAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.PostComment;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CloudUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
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
 * The activity is its own refresh and load-more listener, so pulling down or up on the refresh
 * layout lands in onRefresh and onLoadMore below.
 */
public class CommentListAct extends CommentListActBase implements OnLoadMoreListener, OnRefreshListener {

    private SmartRefreshLayout swipeRefreshLayout;
    private ListView commentListView;
    private ImageView likeIv, rewarIv, create_quote, share, menu;
    /**
     * Holds the loaded comments in display order, and entries are cast to PostComment when used;
     * index i here is list position i+1 because the header view sits at position 0.
     */
    private List<Object> commentList = new ArrayList<>();
    private LinearLayout likeLine, comm_write_line, rewardLine, notrWrite;
    private TextView likecount, comcount, rewarTxt, noteCount;
    private TextView empty;
    /**
     * Created in initViews, so it stays null until the post is available, which is why the
     * user-row callback checks it.
     */
    CommListHeaderView headerView;
    /**
     * One-based number of the last comment page requested; reset to 1 on refresh and increased
     * before each load-more.
     */
    private int page = 1;
    /**
     * Page size sent to the server as perPage with each comment page request.
     */
    private int pageCount=15;
    /**
     * Null until parsed from the intent or fetched; each click handler set in initToolbar returns
     * early while it is null, after any login redirect.
     */
    private LikePost post;
    private CommentListAdapter commentListAdapter;
    private ShareContentView shareContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        initToolbar();
        // The intent may carry the post serialized under the LikePost class name, and
        // parseAVObject turns that string back into a LikePost.
        post = (LikePost) AVObject.parseAVObject(getIntent().getStringExtra(LikePost.class.getSimpleName()));
        // Without that extra the post is fetched by id, and the same setup steps run later in the
        // fetch callback instead of here.
        if (post == null) {
            getWorkById();
        } else {
            // initViews must run before initListeners, because it creates the adapter that
            // initListeners registers its comment event listener on.
            initViews();
            initListeners();
            // These three calls all read post, so they only run once it is set.
            getRewardUsers();
            getLikeUsers();
            isLike();
        }
    }

    /**
     * Its public signature with a single View parameter matches what an android:onClick attribute
     * in a layout needs; it simply closes the screen.
     */
    public void onComeBackForFinish(View view) {
        this.finish();
    }

    /**
     * Runs before the post is known, so it only binds toolbar views, and each of its click
     * handlers checks post before using it.
     */
    private void initToolbar() {
        TextView mTitleTextView= (TextView) findViewById(R.id.back_text);
        String title=getIntent().getStringExtra("title");
        // The back label falls back to "返回" when the launching intent passes no "title" extra or
        // an empty one.
        if (TextUtils.isEmpty(title)) {
            title="返回";
        }
        mTitleTextView.setText(title);
        create_quote = (ImageView) findViewById(R.id.create_quote);
        create_quote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating a quote card needs a logged-in user; otherwise the login screen opens
                // and nothing is saved.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(CommentListAct.this, LoginActivity.class));
                    return;
                }
                if(post==null){
                    return;
                }
                // Saves an OriginalWork record owned by the current user, with empty strings
                // standing in for a missing title, quote or author so no field is stored as null.
                final AVObject avObject=new AVObject("OriginalWork");
                avObject.put("user", AVUser.getCurrentUser());
                avObject.put("title",TextUtils.isEmpty(post.getTitle())?"":post.getTitle());
                avObject.put("content",TextUtils.isEmpty(post.getQuote())?"":post.getQuote());
                avObject.put("author",TextUtils.isEmpty(post.getAuthorName())?"":post.getAuthorName());
                AVCloudApiUtils.saveInBackground(avObject, new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            // Only after the save succeeds are the saved values copied into a
                            // Review and handed to QuotesAct, tagged as coming from
                            // AddQuoteActivity.
                            Review review=new Review();
                            review.setTitle(avObject.getString("title"));
                            review.setQuote(avObject.getString("content"));
                            review.setAuthor(avObject.getString("author"));
                            Intent intent = new Intent(CommentListAct.this, QuotesAct.class);
                            intent.putExtra(QuotesAct.class.getSimpleName(), review);
                            intent.putExtra("from", AddQuoteActivity.class.getSimpleName());
                            startActivity(intent);
                        } else {
                            ToastUtils.shortShowToast("生成卡片失败");
                        }
                    }
                });
            }
        });
        noteCount = (TextView) findViewById(R.id.note_count);
        notrWrite = (LinearLayout) findViewById(R.id.note_writing);
        notrWrite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(post==null){
                    return;
                }
                final Intent intent = new Intent(CommentListAct.this, CommentKindsActivity.class);
                // The post's work goes under the Works class name as its string form, together
                // with the channel id, to CommentKindsActivity.
                intent.putExtra(Works.class.getSimpleName(), post.getWorks().toString());
                intent.putExtra("channelId", post.getChannel());
                startActivity(intent);
            }
        });
        menu = (ImageView) findViewById(R.id.img_more);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(post==null){
                    return;
                }
                final List<String> menus = new ArrayList<>();
                // The first entry is "取消收藏" only when the post is already collected and someone is
                // logged in; otherwise it offers "收藏". The report entry always comes second.
                if (post.getCollected()&&AVUser.getCurrentUser()!=null) {
                    menus.add("取消收藏");
                } else {
                    menus.add("收藏");
                }
                menus.add("举报");
                final MenuDialog.Builder builder = new MenuDialog.Builder(CommentListAct.this);
                builder.showItem(menus, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Any choice requires login, so a logged-out user is sent to the login
                        // screen and the dialog is not dismissed.
                        if (AVUser.getCurrentUser() == null) {
                            startActivity(new Intent(CommentListAct.this, LoginActivity.class));
                            return;
                        }
                        // The switch matches the entry label rather than its index, so these case
                        // strings must stay identical to the labels added above.
                        switch (menus.get(i)) {
                            case "收藏":
                                Map<String,Object> params = new HashMap<>();
                                params.put("postId", post.getObjectId());
                                AVCloudApiUtils.callFunctionInBackground("collectPost", params, new FunctionCallback<Object>() {
                                    @Override
                                    public void done(Object o, AVException avException) {
                                        // Success needs no exception, a non-null reply and a true
                                        // "succeeded" entry. Only then is the local collected flag
                                        // set, so the next menu offers the opposite entry.
                                        boolean result = avException == null && o != null && (Boolean) ((Map) o).get("succeeded");
                                        if (!result) {
                                            showToastInfo("收藏失败，请重试！");
                                        } else {
                                            post.setCollected(true);
                                            showToastInfo("收藏成功！");
                                        }
                                    }
                                });
                                break;
                            case "取消收藏":
                                Map<String,Object> params2 = new HashMap<>();
                                params2.put("postId", post.getObjectId());
                                AVCloudApiUtils.callFunctionInBackground("uncollectPost", params2, new FunctionCallback<Object>() {
                                    @Override
                                    public void done(Object o, AVException avException) {
                                        // Same success test as collecting; on success the flag is
                                        // cleared so the menu shows "收藏" again.
                                        boolean result = avException == null && o != null && (Boolean) ((Map) o).get("succeeded");
                                        if (!result) {
                                            showToastInfo("操作失败，请重试！");
                                        } else {
                                            post.setCollected(false);
                                            showToastInfo("取消收藏成功！");
                                        }
                                    }
                                });
                                break;
                            case "举报":
                                // Reporting is handed to CloudUtils with the post id and needs
                                // nothing back here.
                                CloudUtils.reportPost(CommentListAct.this, post.getObjectId());
                                break;
                        }
                        builder.dismiss();
                    }
                });
            }
        });
        share = (ImageView) findViewById(R.id.img_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(CommentListAct.this, LoginActivity.class));
                    return;
                }
                if(post==null){
                    return;
                }
                // The kind of post picks the share form. Video, audio, music and market posts
                // share a link at once with shType 1. Any other post first asks whether to share a
                // web link or a picture.
                if (!TextUtils.isEmpty(post.getVideoUrl())) {
                    // The share fields are set before showSharePopupWindow is called. For the
                    // title, a post title wins; otherwise, with a work, author "X" and work "Y"
                    // give "X的视频《Y》·诗词之美"; with no work it is just "X的视频".
                    targetUrl = Utils.getShareUrl(post.getObjectId());
                    userImg = post.getAvatarUrl(200);
                    shType = 1;
                    if (!TextUtils.isEmpty(post.getTitle())) {
                        CommentListAct.this.title = post.getTitle();
                    } else if(post.getWorks()!=null){
                        CommentListAct.this.title = post.getAuthorName()+"的视频《"+post.getWorks().getTitle()+"》·诗词之美";
                    } else {
                        CommentListAct.this.title=post.getAuthorName()+"的视频";
                    }
                    content = post.getQuote();
                    showSharePopupWindow();
                } else if (post.isAudioPost()) {
                    // Same pattern as the video case, with 语音 as the media word in the built
                    // title.
                    targetUrl = Utils.getShareUrl(post.getObjectId());
                    userImg = post.getAvatarUrl(200);
                    shType = 1;
                    if (!TextUtils.isEmpty(post.getTitle())) {
                        CommentListAct.this.title = post.getTitle();
                    } else if(post.getWorks()!=null){
                        CommentListAct.this.title = post.getAuthorName()+"的语音《"+post.getWorks().getTitle()+"》·诗词之美";
                    } else {
                        CommentListAct.this.title=post.getAuthorName()+"的语音";
                    }
                    content = post.getQuote();
                    showSharePopupWindow();
                } else if (post.isMusicPost()){
                    // Same pattern again, with 音乐 as the media word.
                    targetUrl = Utils.getShareUrl(post.getObjectId());
                    userImg = post.getAvatarUrl(200);
                    shType = 1;
                    if (!TextUtils.isEmpty(post.getTitle())) {
                        CommentListAct.this.title = post.getTitle();
                    } else if(post.getWorks()!=null){
                        CommentListAct.this.title = post.getAuthorName()+"的音乐《"+post.getWorks().getTitle()+"》·诗词之美";
                    } else {
                        CommentListAct.this.title=post.getAuthorName()+"的音乐";
                    }
                    content = post.getQuote();
                    showSharePopupWindow();
                } else if (post.isMarketPost()) {
                    // Market posts link to their own market URL instead of the post share URL, and
                    // use a fixed title.
                    targetUrl = post.getMarketUrl();
                    userImg = post.getAvatarUrl(200);
                    shType = 1;
                    CommentListAct.this.title = "西窗市集·诗词之美";
                    content = post.getQuote();
                    showSharePopupWindow();
                } else {
                    final List<String> menus = new ArrayList<>();
                    menus.add(getString(R.string.shareweb));
                    menus.add(getString(R.string.sharepic));
                    final MenuDialog.Builder builder = new MenuDialog.Builder(CommentListAct.this);
                    builder.showItem(menus, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Index 1 is the picture entry, since sharepic was added second; index
                            // 0 goes to the web link branch.
                            if (i == 1) {
                                // A loading dialog covers the wait while ShareContentView renders
                                // the post, and it is dismissed in loadComplete.
                                final LoadingDialog dialog=new LoadingDialog(CommentListAct.this);
                                dialog.show();
                                shareContent.setVisibility(View.VISIBLE);
                                // The completion listener is set before setData, so it is already
                                // in place when rendering finishes.
                                shareContent.setOnComplete(new ShareContentView.LoadCompleteListener() {
                                    @Override
                                    public void loadComplete() {
                                        dialog.dismiss();
                                        // The rendered view becomes the screenshot to share, and
                                        // shType 4 marks an image share rather than a link.
                                        screenShotView=shareContent.getShareView();
                                        shType = 4;
                                        // Posting to the view's queue opens the popup after this
                                        // callback returns rather than inside it.
                                        shareContent.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                showSharePopupWindow();
                                            }
                                        });
                                    }
                                });
                                shareContent.setData(post);
                            } else {
                                targetUrl = Utils.getShareUrl(post.getObjectId());
                                userImg = post.getAvatarUrl(200);
                                shType = 1;
                                if (!TextUtils.isEmpty(post.getTitle())) {
                                    CommentListAct.this.title = post.getTitle();
                                } else if(post.getWorks()!=null){
                                    // Same title rule as the media cases, with the channel name
                                    // used as the media word, e.g. "X的" plus channel plus
                                    // "《Y》·诗词之美".
                                    CommentListAct.this.title = post.getAuthorName() + "的" + post.getChannelName() +"《"+post.getWorks().getTitle()+"》·诗词之美";
                                } else {
                                    CommentListAct.this.title=post.getAuthorName() + "的" + post.getChannelName();
                                }
                                content = post.getQuote();
                                showSharePopupWindow();
                            }
                            builder.dismiss();
                        }
                    });

                }
            }
        });
    }

    /**
     * Loads the Post whose objectId is the "postId" extra. include pulls in the user, channel,
     * work and images objects, so the views can read them without further queries.
     */
    private void getWorkById(){
        String postId=getIntent().getStringExtra("postId");
        AVQuery<LikePost> query = new AVQuery<>("Post");
        query.whereEqualTo("objectId", postId);
        query.include("user");
        query.include("channel");
        query.include("work");
        query.include("images");
        AVCloudApiUtils.getFirstInBackground(query, new GetCallback<LikePost>() {
            @Override
            public void done(LikePost likePost, AVException avException) {
                // Only a found post starts the setup. On an error or no match, the screen keeps
                // just the toolbar and shows a failure toast.
                if (likePost != null) {
                    post = likePost;
                    initViews();
                    initListeners();
                    // Like onCreate, this path loads both the tippers and the likers.
                    getRewardUsers();
                    getLikeUsers();
                    isLike();
                } else {
                    showToastInfo("加载失败，请重试！");
                }
            }
        });
    }

    /**
     * 配置views
     */
    private void initViews() {
        // Needs post to be set. The share button is hidden for day-reward posts, and the quote
        // button is shown only for original posts.
        share.setVisibility(post.isDayRewarPost() ? View.GONE : View.VISIBLE);

        create_quote.setVisibility(post.isOriginalPost()?View.VISIBLE:View.GONE);
        // The note entry appears only when the post has a work with a nonzero post count, and that
        // count is shown as its text.
        if(post.getWorks()!=null&&post.getWorks().getPostCount()!=0){
            notrWrite.setVisibility(View.VISIBLE);
            noteCount.setText(""+post.getWorks().getPostCount());
        }else{
            notrWrite.setVisibility(View.GONE);
        }
        likeLine =(LinearLayout) findViewById(R.id.like_line);
        likeIv = (ImageView) findViewById(R.id.like_iv);
        likecount = (TextView) findViewById(R.id.like_count);
        // The initial heart comes from the post's liked flag; isLike may switch it on later once
        // its query returns.
        if (post.isLiked()) {
            likeIv.setImageResource(R.drawable.heart_on);
        } else {
            likeIv.setImageResource(R.drawable.red_heart_off);
        }
        comm_write_line = (LinearLayout) findViewById(R.id.comm_write_line);
        comcount = (TextView) findViewById(R.id.com_count);
        rewarIv = (ImageView) findViewById(R.id.reward_iv);
        rewarTxt = (TextView) findViewById(R.id.reward_txt);
        rewardLine = (LinearLayout) findViewById(R.id.reward_line);

        // Like and tip counts are shown as plain numbers taken from the post.
        likecount.setText(post.getLikesCount()+"");
        rewarTxt.setText(post.getRewardsCount()+"");

        comm_write_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(CommentListAct.this, LoginActivity.class));
                    return;
                }
                Intent commentIntent = new Intent(CommentListAct.this, AddCommentActivity.class);
                commentIntent.putExtra(LikePost.class.getSimpleName(), post.toString());
                // Request code 211 marks a new comment; onActivityResult reloads the post and list
                // when it returns RESULT_OK.
                startActivityForResult(commentIntent, 211);
            }
        });
        rewardLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(CommentListAct.this, LoginActivity.class));
                    return;
                }


                // The post's "user" is compared with the current user by object id, so nobody can
                // tip their own post.
                final AVUser user = (AVUser) post.getAVObject("user");
                if (AVUser.getCurrentUser() != null && AVUser.getCurrentUser().getObjectId().equals(user.getObjectId())) {
                    ToastUtils.longShowToast("暂不能给自己打赏");
                } else {
                    // The amount picked in the dialog is paid to the post author's object id
                    // through doPay.
                    ChooseMoneyDialog dialog=new ChooseMoneyDialog(CommentListAct.this,post);
                    dialog.setClickListener(new ChooseMoneyDialog.TippingClickListener() {
                        @Override
                        public void onClick(int money) {
                            doPay(money,post,post.getUser().getObjectId());
                        }
                    });
                    dialog.show();
                }
            }
        });

        likeLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(CommentListAct.this, LoginActivity.class));
                    return;
                }
                // Toggles the like through the likePost or unlikePost cloud function. The icon,
                // flag and count change only when the reply's "succeeded" is true, so a failure
                // leaves the view as it was.
                if (!post.isLiked()) {
                    Map<String,Object> params = new HashMap<>();
                    params.put("userId", AVUser.getCurrentUser().getObjectId());
                    params.put("postId", post.getObjectId());
                    AVCloudApiUtils.callFunctionInBackground("likePost", params, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object o, AVException e) {
                            if (e == null && o != null) {
                                if ((Boolean) ((Map) o).get("succeeded")) {
                                    // The count is raised locally before it is shown, e.g. 5 likes
                                    // becomes 6 without re-querying the post.
                                    post.increment("likesCount");
                                    likeIv.setImageResource(R.drawable.heart_on);
                                    likedAnim(likeIv);
                                    post.setLiked(true);
                                    likecount.setText(post.getLikesCount() + "");
                                }
                            }
                        }
                    }) ;
                } else {
                    Map<String,Object> params = new HashMap<>();
                    params.put("userId", AVUser.getCurrentUser().getObjectId());
                    params.put("postId", post.getObjectId());
                    AVCloudApiUtils.callFunctionInBackground("unlikePost", params, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object o, AVException e) {
                            if (e == null && o != null) {
                                if ((Boolean) ((Map) o).get("succeeded")) {
                                    likeIv.setImageResource(R.drawable.red_heart_off);
                                    post.setLiked(false);
                                    // Mirrors the like case, so 6 drops back to 5 locally.
                                    post.increment("likesCount", -1);
                                    likecount.setText(post.getLikesCount() + "");
                                }

                            }
                        }
                    });

                }
            }
        });
        shareContent = (ShareContentView) findViewById(R.id.comm_share);
        commentListView = (ListView) findViewById(R.id.comment_list);
        // The header shows the post itself and becomes list position 0, which moves every comment
        // down by one.
        headerView=new CommListHeaderView(CommentListAct.this);
        headerView.initPostData(post);
        commentListView.addHeaderView(headerView);
        // A padded, empty-text TextView is added as a footer. loadPosts hides it when comments
        // arrive and shows it when page 1 comes back empty.
        empty=new TextView(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        empty.setGravity(Gravity.CENTER);
        empty.setPadding(0,100,0,100);
        empty.setLayoutParams(params);
        empty.setText("");
        commentListView.addFooterView(empty);

        swipeRefreshLayout =(SmartRefreshLayout) findViewById(R.id.swipe);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setOnLoadMoreListener(this);

        // isMine tells the adapter whether the viewer wrote the post, derived from the current
        // user's and the author's object ids.
        AVUser currentUser = AVUser.getCurrentUser();
        boolean isMine = (currentUser != null ? currentUser.getObjectId() : "")
                .endsWith(post.getUser().getObjectId());
        commentListAdapter = new CommentListAdapter(this, commentList, isMine);
        commentListView.setAdapter(commentListAdapter);
        // autoRefresh triggers onRefresh, which loads page 1; this is the first comment load for
        // the screen.
        this.swipeRefreshLayout.autoRefresh();
    }

    /**
     * Reply, copy and report always sit at indexes 0 to 2. Delete is appended as index 3 only when
     * the comment's author is the current user, so case 3 can only be chosen on one's own comment.
     */
    private void showMenu(final PostComment postCmt, final int position) {
        if(postCmt==null){
            return;
        }
        final List<String> menus=new ArrayList<>();
        menus.add(getString(R.string.huifu));
        menus.add(getString(R.string.copy));
        menus.add(getString(R.string.jubao));
        if (AVUser.getCurrentUser() != null && postCmt.getUSER() != null && postCmt.getUSER().getObjectId().equals(AVUser.getCurrentUser().getObjectId())) {
            menus.add("删除");
        }
        final MenuDialog.Builder builder=new MenuDialog.Builder(CommentListAct.this);
        builder.showItem(menus, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (i) {
                    case 0://回复
                        // Replying passes both the post and the comment; request code 212 makes
                        // onActivityResult reload on success.
                        Intent commentIntent = new Intent(CommentListAct.this, AddCommentActivity.class);
                        commentIntent.putExtra(LikePost.class.getSimpleName(), post.toString());
                        commentIntent.putExtra(PostComment.class.getSimpleName(), postCmt.toString());
                        startActivityForResult(commentIntent, 212);
                        break;
                    case 1: //复制
                        // Copies the comment text to the clipboard and confirms with a toast.
                        CommonUtils.copyToClipboard(CommentListAct.this, postCmt.getCONTENT());
                        showToastInfo("复制成功");
                        break;
                    case 2: //举报
                        CloudUtils.reportPostComment(CommentListAct.this, postCmt.getObjectId());
                        break;
                    case 3://删除
                        AVCloudApiUtils.deleteInBackground(postCmt, new DeleteCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    ToastUtils.shortShowToast("删除成功");
                                    // Removed by identity, since the list may have been
                                    // reloaded while the delete was in flight.
                                    commentList.remove(postCmt);
                                    commentListAdapter.notifyDataSetChanged();
                                } else {
                                    ToastUtils.shortShowToast("删除失败");
                                }
                            }
                        });
                        break;
                }
                builder.dismiss();
            }
        });
    }

    private void initListeners() {
        // onMenu sends the adapter's menu event to the same menu that a row click opens.
        commentListAdapter.setOnCommentEventListener(new CommentListAdapter.OnCommentEventListener() {
            @Override
            public void onMenu(final PostComment postCmt, final int position) {
                showMenu(postCmt, position);
            }

            @Override
            public void onTop(final PostComment comment) {
                // onTop toggles the current user's upvote on a comment. It first looks for an
                // UpvotePostComment row matching both user and comment, built from pointer objects
                // that hold only ids.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(CommentListAct.this, LoginActivity.class));
                    return;
                }
                if(comment==null){
                    return;
                }
                AVObject user=AVObject.createWithoutData("_User",AVUser.getCurrentUser().getObjectId());
                AVQuery query=new AVQuery("UpvotePostComment");
                query.whereEqualTo("user",user);
                query.whereEqualTo("comment",AVObject.createWithoutData("PostComment",comment.getObjectId()));
                AVCloudApiUtils.findInBackground(query, new FindCallback<AVObject>() {
                    @Override
                    public void done(List<AVObject> list, AVException e) {
                        // A failed lookup changes nothing, so no duplicate upvote is saved.
                        if (e != null) {
                            return;
                        }
                        // No row means not yet upvoted. A new row is saved and, on success, the
                        // count goes up by one, e.g. 3 to 4, and the comment is marked upvoted.
                        if (list == null || list.isEmpty()) {
                            final AVObject comm=new AVObject("UpvotePostComment");
                            comm.put("user", AVUser.getCurrentUser());
                            comm.put("comment",comment);
                            AVCloudApiUtils.saveInBackground(comm, new SaveCallback() {
                                @Override
                                public void done(AVException e) {
                                    if(e==null){
                                        comment.setUpvotescount(comment.getUPVOTESCOUNT()+1);
                                        comment.setTop(true);
                                        commentListAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        } else {
                            // An existing row means already upvoted, so the first matching row is
                            // deleted to withdraw the upvote.
                            AVCloudApiUtils.deleteInBackground(list.get(0), new DeleteCallback() {
                                @Override
                                public void done(AVException e) {
                                    // The local count and flag are updated only when the
                                    // delete succeeded.
                                    if (e == null) {
                                        comment.setUpvotescount(comment.getUPVOTESCOUNT() - 1);
                                        comment.setTop(false);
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
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 0 is the header and position size()+1 is the footer; with three
                // comments only positions 1 to 3 pass, mapping to indexes 0 to 2.
                if (position <= 0 || position > commentList.size()) {
                    return;
                }
                PostComment postCmt = (PostComment) commentList.get(position - 1);
                // This passes the index into commentList, not the raw list position.
                showMenu(postCmt, position - 1);
            }
        });
    }

    /**
     * Thin wrappers choosing which cloud function fills which header row.
     */
    private void getRewardUsers() {
        loadUsers("getPostTippingUsers", true);
    }

    private void getLikeUsers() {
        loadUsers("getPostLikers", false);
    }

    /**
     * Fills the header's tippers or likers row with the first page of those users.
     */
    private void loadUsers(String function, final boolean reward) {
        Map<String,Object> params = new HashMap<>();
        params.put("postId", post.getObjectId());
        // Only page 1 of users is requested, and no later pages are loaded.
        params.put("page", 1);
        AVCloudApiUtils.rpcFunctionInBackground(function, params, new FunctionCallback<List<AVUser>>() {
            @Override
            public void done(List<AVUser> users, AVException e) {
                // The check covers a reply arriving before initViews has created the header.
                if (headerView == null) return;
                if (reward) headerView.initRewardUserData(users);
                else headerView.initLikeUserData(users);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Java binds && tighter than ||, so request 27 is handled whatever the result code, while
        // 211 and 212 are handled only with RESULT_OK.
        if (requestCode == 27 || (requestCode == 211 || requestCode == 212) && resultCode == RESULT_OK) {
            if (data != null) {
                // The returned "post" string is converted back, and when it parses it replaces the
                // field; the header is then rebuilt from whichever post is current.
                LikePost post = (LikePost) AVCloudApiUtils.convertAVObject(data.getStringExtra("post"));
                if (post != null) {
                    CommentListAct.this.post = post;
                }
                headerView.initPostData(this.post);
            }
            // Runs even when no data came back, so the comments are always reloaded from page 1
            // after such a result.
            this.swipeRefreshLayout.autoRefresh();
        }

    }

    /**
     * Requests one page of the post's comments from the getPostCommentsByTimeDesc2 cloud function
     * and merges it into commentList and the adapter.
     */
    public void loadPosts(final int page, final int pageCount) {
        Map<String,Object> params = new HashMap<>();
        params.put("postId",post.getObjectId());
        params.put("page",page);
        params.put("perPage",pageCount);

        AVCloudApiUtils.rpcFunctionInBackground("getPostCommentsByTimeDesc2", params, new FunctionCallback<List<PostComment>>() {
            @Override
            public void done(List<PostComment> postComments, AVException e) {
                // The clear checks the page field as it stands when the reply arrives, so a page-1
                // reply replaces the list while later pages append.
                if (CommentListAct.this.page == 1) {
                    swipeRefreshLayout.finishRefresh();
                    commentList.clear();
                }
                if (postComments != null && !postComments.isEmpty()) {
                    empty.setVisibility(View.GONE);
                    // For a logged-in viewer, one extra query per comment checks for an
                    // UpvotePostComment row. Each match marks that comment upvoted and redraws,
                    // possibly after the page is already shown.
                    if (AVUser.getCurrentUser() != null) {
                        for (final PostComment postComment : postComments) {
                            AVObject user = AVObject.createWithoutData("_User", AVUser.getCurrentUser().getObjectId());
                            AVObject postCom = AVObject.createWithoutData("PostComment",
                                    postComment.getObjectId());
                            AVQuery query = new AVQuery<>("UpvotePostComment");
                            query.whereEqualTo("user", user);
                            query.whereEqualTo("comment", postCom);
                            AVCloudApiUtils.findInBackground(query, new FindCallback<AVObject>() {
                                @Override
                                public void done(List<AVObject> list, AVException e) {
                                    if (list != null && !list.isEmpty()) {
                                        postComment.setTop(true);
                                        commentListAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }
                    swipeRefreshLayout.finishLoadMore();
                    // New comments go after any earlier pages, so list order follows load order.
                    commentList.addAll(postComments);
                    commentListAdapter.notifyDataSetChanged();
                } else {
                    commentListAdapter.notifyDataSetChanged();
                    // An empty or failed reply ends a page-1 load with the empty footer shown. On
                    // later pages it tells the layout there is no more data, which stops further
                    // load-more.
                    if (page == 1) {
                        swipeRefreshLayout.finishRefresh();
                        empty.setVisibility(View.VISIBLE);
                    } else {
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Skipped with nobody logged in. Otherwise it looks up a LikePost row for the current user and
     * this post; a match sets the liked flag and the filled heart, and no match shows the empty
     * heart.
     */
    private void isLike() {
        if (AVUser.getCurrentUser() == null) {
            return;
        }
        AVQuery query = AVQuery.getQuery("LikePost");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.whereEqualTo("post", post);
        AVCloudApiUtils.getFirstInBackground(query, new GetCallback() {
            @Override
            public void done(AVObject avObject, AVException e) {
                if (avObject != null) {
                    post.setLiked(true);
                    likeIv.setImageResource(R.drawable.heart_on);
                } else {
                    likeIv.setImageResource(R.drawable.red_heart_off);
                }
            }
        });
    }

    /**
     * 点赞动画
     */
    private void likedAnim(View shine) {
        // Scales the heart vertically from 1.2 back to 1 over 200 ms as a short pop.
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(shine, "scaleY", 1.2f, 1);
        scaleY.setDuration(200);
        scaleY.start();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // page is increased before the call, so after the first page the next load asks for page
        // 2, then 3.
        loadPosts(++page,pageCount);
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Resetting page to 1 makes the loadPosts callback clear the list before adding the
        // results.
        page = 1;
        loadPosts(page,pageCount);
    }
    @Override
    public void refreshPayStatus() {
        // The base behaviour runs first, then the header's tippers row is reloaded.
        super.refreshPayStatus();
        getRewardUsers();
    }
}
