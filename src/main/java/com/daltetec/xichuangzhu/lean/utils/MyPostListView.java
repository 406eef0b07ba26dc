/*
 * Shows a swipe-to-refresh list of liked posts, fetched one page at a time from a query that a
 * PostQUeryListener supplies. A refresh sets pageIndex to 1 and a load-more raises it by one. Each
 * page runs that AVQuery, turns the rows into LikePost objects and attaches their Works from the
 * local DAO. When a user is signed in, a second query then marks the posts that user has liked,
 * before the page goes into postList and the adapter is notified. Page 1 replaces the list and
 * switches between the list and the empty text, while later pages are appended.
 * setGetAvqueryListener must be called before initData, or loading does nothing.
 */
package com.daltetec.xichuangzhu.lean.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.adapter.PostAdapter;
import com.daltetec.xichuangzhu.lean.adapter.PostItemView;
import com.daltetec.xichuangzhu.lean.poetry.PoetryDetailAct;
import com.daltetec.xichuangzhu.lean.poetry.dao.CollectionKindListDao;
import com.daltetec.xichuangzhu.lean.poetry.model.LikePost;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MyPostListView implements
        PostItemView.OnPostClickListener,
        SwipeRefreshLayout.OnLoadListener,
        android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {
    private View view;

    private PostAdapter postAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView postListView;
    private TextView empty;
    /**
     * Passed to the PostAdapter, and it is the list this class clears and appends to before
     * calling notifyDataSetChanged.
     */
    private List<Object> postList = new ArrayList<>();
    private Context context;
    private boolean showJing;
    private AVQuery avQuery;
    /**
     * One-based page number; page 1 means a fresh load that replaces postList.
     */
    private int pageIndex = 1;
    /**
     * Rows per page, passed to getAvQuery with the page number.
     */
    private final int pageCount = 15;
    /**
     * Shown only while a page after the first loads; page 1 uses the swipe spinner instead.
     */
    private LoadingDialog dialog;
    /**
     * When set, this also becomes part of the empty-state text and selects the adapter overload
     * that takes it.
     */
    private String from;

    /**
     * Builds the list with no header image; show becomes showJing, and showLike, showTime and
     * showJing go to the adapter.
     */
    public MyPostListView(Context context,boolean showLike, boolean showTime, boolean show) {
        this.context=context;
        view = LayoutInflater.from(context).inflate(R.layout.attention_list_view, null);
        showJing=show;
        postListView = (ListView) view.findViewById(R.id.attention_list_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        empty=(TextView) view.findViewById(R.id.empty);
        dialog = new LoadingDialog(context);
        postAdapter = new PostAdapter(context, postList, true, showLike, showTime, showJing);
        postListView.setAdapter(postAdapter);
        postAdapter.setOnPostClickListener(this);
    }

    public MyPostListView(Context context,boolean showLike, boolean showTime, boolean show, int resource) {
        this.context=context;
        view = LayoutInflater.from(context).inflate(R.layout.attention_list_view, null);
        showJing=show;
        postListView = (ListView) view.findViewById(R.id.attention_list_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        empty=(TextView) view.findViewById(R.id.empty);
        dialog = new LoadingDialog(context);
        // The header is added before setAdapter, because older Android ListView versions accept
        // header views only before an adapter is set.
        addHeader(resource);
        postAdapter = new PostAdapter(context, postList, true, showLike, showTime, showJing);
        postListView.setAdapter(postAdapter);
        postAdapter.setOnPostClickListener(this);
    }

    /**
     * Example: from "收藏" makes the empty text "暂无收藏". An empty from leaves the default text but is
     * still non-null, so it goes to the adapter overload that takes from.
     */
    public MyPostListView(Context context,boolean showLike, boolean showTime, boolean show, String from) {
        this.context=context;
        this.from = from;
        this.showJing = show;
        view = LayoutInflater.from(context).inflate(R.layout.attention_list_view, null);
        empty=(TextView) view.findViewById(R.id.empty);
        if (!TextUtils.isEmpty(from)){
            empty.setText("暂无"+from);
        }
        postListView = (ListView) view.findViewById(R.id.attention_list_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        dialog = new LoadingDialog(context);
        if (from!=null){
            postAdapter = new PostAdapter(context, postList, true, showLike, showTime, showJing, from);
        }else {
            postAdapter = new PostAdapter(context, postList, true, showLike, showTime, showJing);
        }
        postListView.setAdapter(postAdapter);
        postAdapter.setOnPostClickListener(this);
    }
    /**
     * Same as the from constructor, plus a header image added before the adapter is set.
     */
    public MyPostListView(Context context,boolean showLike, boolean showTime, boolean show, String from, int resource) {
        this.context=context;
        this.from = from;
        this.showJing = show;
        view = LayoutInflater.from(context).inflate(R.layout.attention_list_view, null);
        empty=(TextView) view.findViewById(R.id.empty);
        if (!TextUtils.isEmpty(from)){
            empty.setText("暂无"+from);
        }
        postListView = (ListView) view.findViewById(R.id.attention_list_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        dialog = new LoadingDialog(context);
        addHeader(resource);
        if (from!=null){
            postAdapter = new PostAdapter(context, postList, true, showLike, showTime, showJing, from);
        }else {
            postAdapter = new PostAdapter(context, postList, true, showLike, showTime, showJing);
        }
        postListView.setAdapter(postAdapter);
        postAdapter.setOnPostClickListener(this);
    }
    /**
     * Returns the inflated root, which the caller must attach to its own layout.
     */
    public View getView() {
        return view;
    }

    /**
     * Example: initData(1) shows the refresh spinner and later replaces postList, while
     * initData(3) shows the dialog and appends.
     */
    public void initData(int pageIndex) {
        this.pageIndex = pageIndex;
        loadSpecifiedRangeLikesPosts(this.pageIndex, pageCount);

    }




    /**
     * Returns without doing anything if no query listener is set yet, so no spinner or dialog
     * appears.
     */
    private void loadSpecifiedRangeLikesPosts(final int pageIndex, int pageCount) {
        if (listener==null){
            return;
        }
        if (pageIndex==1) {
            swipeRefreshLayout.setRefreshing(true);
        }else{
            dialog.show();
        }
        // The listener builds a new query for each page, so its paging settings decide which rows
        // come back.
        avQuery = listener.getAvQuery(pageIndex,pageCount);
        avQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                if (list != null && !list.isEmpty()) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    List<LikePost> posts = new ArrayList<LikePost>();
                    // Only the first row's type is checked. If it is not a LikePost, each row's
                    // "post" field is cast to LikePost and rows with no post are skipped;
                    // otherwise the rows themselves are cast.
                    if (!(list.get(0) instanceof LikePost)) {
                        for (AVObject object : list) {
                            if(object.get("post")!=null){
                                posts.add((LikePost) object.get("post"));
                            }

                        }
                    } else {
                        for (AVObject object : list) {
                            posts.add((LikePost) object);
                        }
                    }
                    queryCurrentUserIsLiked(posts);
                } else {
                    // A null or empty result, including one that comes with an error, ends here.
                    // pageIndex is not stepped back, so after an empty page 3 the next load asks
                    // for page 4.
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                    } else {
                        swipeRefreshLayout.setLoading(false, true);
                    }
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * This reads the field pageIndex when called, not the page that was requested, so a refresh or
     * load that starts before this runs changes whether postList gets cleared.
     */
    private final void queryCurrentUserIsLiked(List<LikePost> posts) {
        // Keyed by objectId in page order, so each liked record can be matched back to its post.
        final LinkedHashMap<String, LikePost> postMap = queryListPosts(posts);
        final int requestedPage = pageIndex;
        // With no signed-in user, the liked-status query is skipped and the page is shown with no
        // liked flags.
        if (AVUser.getCurrentUser() == null) {
            if (pageIndex == 1) {
                swipeRefreshLayout.setRefreshing(false);
                postList.clear();
            } else {
                swipeRefreshLayout.setLoading(false, false);
                dialog.dismiss();
            }
            postList.addAll(postMap.values());
            postAdapter.notifyDataSetChanged();
            return;
        }
        // Finds the current user's LikePost records that point at any post on this page.
        AVQuery<AVObject> likeQuery = AVQuery.getQuery("LikePost");
        likeQuery.whereEqualTo("user", AVUser.getCurrentUser());
        likeQuery.whereContainedIn("post", posts);
        likeQuery.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        // Uses the network first and falls back to a cached result up to 86400 seconds (24 hours)
        // old.
        likeQuery.setMaxCacheAge(86400L);

        likeQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> results, AVException e) {
                // All three indicators are reset, whichever page this is, because this callback
                // does not check the page.
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setLoading(false, false);
                dialog.dismiss();
                // A null result, such as after a failed query, adds this page without liked flags.
                if (results == null) results = new ArrayList<AVObject>();
                for (AVObject object : results) {
                    // Skips like records whose post is not on this page.
                    if(postMap.get(object.getAVObject("post").getObjectId())==null){
                        continue;
                    }
                    postMap.get(object.getAVObject("post").getObjectId()).setLiked(true);
                    postMap.get(object.getAVObject("post").getObjectId()).setLikeRecord(object);
                }
                // The check uses the page that was current when the liked-status query started.
                if (requestedPage == 1) {
                    postList.clear();
                }
                postList.addAll(postMap.values());
                postAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Attaches local Works data to each post and keys the posts by objectId. A repeated id keeps
     * its first position in the LinkedHashMap but holds the later post, so [A, B, A'] gives two
     * entries, A' then B.
     */
    private final LinkedHashMap<String, LikePost> queryListPosts(List<LikePost> posts) {
        LinkedHashMap<String, LikePost> postMap=new LinkedHashMap<>();
        CollectionKindListDao dao = new CollectionKindListDao(context);
        for (LikePost post : posts) {
            Works works = dao.getWorks(post);
            post.setWorks(works);
            postMap.put(post.getObjectId(),post);
        }
        return postMap;
    }

    /**
     * Opens the detail screen, passing the works id under the extra key "Works", the simple class
     * name.
     */
    @Override
    public void onClick(Works works) {
        Intent goWorks=new Intent(context,PoetryDetailAct.class);
        goWorks.putExtra(Works.class.getSimpleName(),works.getId());
        context.startActivity(goWorks);
    }

    @Override
    public void onLoad() {
        // Pre-increment, so from page 1 this requests page 2 and leaves pageIndex at 2.
        loadSpecifiedRangeLikesPosts(++pageIndex, pageCount);
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadSpecifiedRangeLikesPosts(pageIndex, pageCount);
    }

    public void setGetAvqueryListener(PostQUeryListener postQUeryListener){
        this.listener=postQUeryListener;
    }
    PostQUeryListener listener;
    /**
     * Called once per page load with the one-based page number and the page size, 15.
     */
    public interface PostQUeryListener{
        public AVQuery getAvQuery(int page,int pageCount);
    }

    /**
     * Adds a 160dp-tall, center-cropped image as the list header. A click is forwarded to
     * headerClickListener if one is set when the click happens.
     */
    private void addHeader(int resource) {
        ImageView imageview = new ImageView(context);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                Utils.dip2px(context, 160));
        imageview.setLayoutParams(layoutParams);
        imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageview.setImageResource(resource);
        postListView.addHeaderView(imageview);
        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (headerClickListener != null)
                    headerClickListener.onclick();
            }
        });
    }

    HeaderClickListener headerClickListener;
    public void setOnHeaderClick(HeaderClickListener headerClickListener){
        this.headerClickListener=headerClickListener;
    }
    public interface HeaderClickListener{
        public void onclick();
    }
}
