/*
 * Shows a user's home page: a UserHeaderView heads a ListView whose PostAdapter shows either the
 * user's LikePost items or their channels. The header's channel callback chooses which, and the
 * choice is kept in position. Posts load 15 per page in loadSpecifiedRangeLikesPosts, get Works
 * attached in queryListPosts, and are then added to postList by queryCurrentUserIsLiked, which
 * first marks the ones the logged-in user liked. Channels come from UserChannelStatistic rows and
 * replace channelList on each load. On another user's page, the top-right menu offers a report and
 * a block toggle; its label follows blocked, which checkStatus refreshes from a cloud function.
 */
package com.daltetec.xichuangzhu.lean.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.SaveCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.adapter.PostAdapter;
import com.daltetec.xichuangzhu.lean.adapter.PostItemView;
import com.daltetec.xichuangzhu.lean.poetry.PoetryDetailAct;
import com.daltetec.xichuangzhu.lean.poetry.dao.CollectionKindListDao;
import com.daltetec.xichuangzhu.lean.poetry.model.LikePost;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;
import com.daltetec.xichuangzhu.lean.utils.L;
import com.daltetec.xichuangzhu.lean.utils.LoadingDialog;
import com.daltetec.xichuangzhu.lean.utils.SwipeRefreshLayout;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;
import com.daltetec.xichuangzhu.lean.utils.UserHeaderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户首页
 */
public class MyHomePageActivity extends XCZBaseFragmentActivity implements PostItemView.OnPostClickListener,
        SwipeRefreshLayout.OnLoadListener,
        android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {

    private TextView empty;
    private LoadingDialog dialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Read once in initViews; the "back", "flag" and "user" keys set the back label and whose page
     * this is.
     */
    private Bundle extras;
    /**
     * The logged-in user by default, or the AVUser from the "user" extra when "flag" is false.
     */
    private AVUser user;


    private UserHeaderView userLyout;
    public PostAdapter postAdapter;
    /**
     * One-based page of the posts tab. onLoad advances it, a failed later page moves it back, and
     * onRefresh resets it to 1.
     */
    public int pageIndex=1;
    public final int pageCount=15;
    public ListView postListView;
    public List<Object> postList=new ArrayList<Object>();
    public List<Object> channelList= new ArrayList<Object>();

    private ImageButton button;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        // Must run first, because it builds userLyout, which becomes the list header below.
        initViews();


        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        empty = (TextView) findViewById(R.id.empty);
        dialog = new LoadingDialog(this);



        postAdapter=new PostAdapter(this,null,true,true,true,true);
        postListView=(ListView) findViewById(R.id.home_list_view);
        // Added before setAdapter, which ListView requires on older Android versions.
        postListView.addHeaderView(userLyout);
        postListView.setAdapter(postAdapter);
        postAdapter.setOnPostClickListener(this);

        // position is still 0 here, so the first load is page 1 of the posts tab.
        loadSpecifiedRangeLikesPosts(pageIndex, pageCount);


        checkStatus();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // On first start this follows the call in onCreate; later it refreshes blocked each time
        // the page returns to the foreground.
        checkStatus();
    }

    @Override
    public void onClick(Works works) {
      // Passes this class's simple name as "from", and the works id under the key formed by Works'
      // simple name.
      startActivity(new Intent(this, PoetryDetailAct.class)
                .putExtra("from", MyHomePageActivity.class
                        .getSimpleName())
                .putExtra(Works.class.getSimpleName(),
                        works.getId()));
    }


    public void onComeBackForFinish(View view) {
        MyHomePageActivity.this.finish();
    }

    private void initViews() {

        button=(ImageButton)findViewById(R.id.button_one);
        button.setImageResource(R.drawable.more_or_save);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow();
            }
        });

        extras = getIntent().getExtras();
        String leftText = "我";
        if (extras != null && extras.containsKey("back")) {
            leftText = extras.getString("back");
        }
        TextView tv_back_tw = (TextView) findViewById(R.id.back_text);
        tv_back_tw.setText(leftText);

        initUserHeader();
    }

    private void initUserHeader() {
        boolean isCurrentUser = true;
        // Without a "flag" extra the page belongs to the logged-in user.
        if (extras != null && extras.containsKey("flag")) {
            isCurrentUser = extras.getBoolean("flag");
        }

        if (isCurrentUser) {
            button.setVisibility(View.GONE);
            user = AVUser.getCurrentUser();
            userLyout = new UserHeaderView(this, AVUser.getCurrentUser(), true);
        } else {
            button.setVisibility(View.VISIBLE);
            user = (AVUser) extras.get("user");
            // With no user in the extras, the method stops here, leaving userLyout and its
            // listener unset.
            if (user == null)
                return;
            userLyout = new UserHeaderView(this, user, false);
        }

        userLyout.setListener(new UserHeaderView.ChannelListener() {
            @Override
            public void onClickChannel(int posi) {

                // Stores the tab for onLoad and later loads; a tab whose list is already filled is
                // shown from memory without a request.
                position = posi;
                L.i("posi----"+position);
                if(position==0){
                    if (postList==null || postList.size()<=0) {
                        pageIndex = 1;
                        loadSpecifiedRangeLikesPosts(1,pageCount);
                    } else {
                        postAdapter.update(postList);
                    }
                }else {
                    if (channelList==null || channelList.size()<=0) {
                        loadSpecifiedRangeLikesPosts(1,pageCount);
                    } else {
                        postAdapter.update(channelList);
                    }
                }

            }
        });
    }

    private int position;

    private final AVQuery<AVObject> getChannelQuery() {
        // Only rows with postsCount above 0 are returned; include fetches the channel pointer in
        // the same request.
        AVQuery<AVObject> pinQuery = new AVQuery<>("UserChannelStatistic");
        pinQuery.whereEqualTo("user", user);
        pinQuery.whereGreaterThan("postsCount", 0);
        pinQuery.include("channel");
        return pinQuery;
    }




    /**
     * Pages by skip: page 3 with count 15 skips 30 rows and returns rows 31 to 45, newest first.
     * NETWORK_ELSE_CACHE falls back to the local cache when the network request fails.
     */
    private final AVQuery<LikePost> getLikePostQuery(int page, int count) {
        AVQuery<LikePost> query = AVQuery.getQuery(LikePost.class);
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(count);
        query.skip((page - 1) * count);
        query.orderByDescending("createdAt");
        // This compares references, and a user unparcelled from the extras is a separate object,
        // so its hidden posts are left out even when it is the logged-in account.
        if (user != AVUser.getCurrentUser()) {
            query.whereEqualTo("hide", false);
        }
        query.whereEqualTo("user", user);
        query.include("channel");
        query.include("user");
        query.include("images");
        return query;
    }

    /**
     * Keys posts by objectId in insertion order, so the query order is kept and the like-marking
     * step finds each post in one lookup. A duplicate id keeps its first position but holds the
     * later object. Every post gets its Works from the local CollectionKindListDao.
     */
    private final LinkedHashMap<String, LikePost> queryListPosts(List<LikePost> lps) {
        LinkedHashMap<String, LikePost> postMap = new LinkedHashMap<>();
        CollectionKindListDao collectionKindListDao = new CollectionKindListDao(this);
        for (LikePost p : lps) {
            p.setWorks(collectionKindListDao.getWorks(p));
            postMap.put(p.getObjectId(), p);
        }
        return postMap;
    }

    /**
     * In the channels tab, pageIndex is passed unchanged and then ignored.
     */
    @Override
    public void onLoad() {
        // For posts, pageIndex is advanced before the request and is not rolled back when the page
        // comes back empty.
        loadSpecifiedRangeLikesPosts(position == 0 ? ++pageIndex : pageIndex, pageCount);
    }

    @Override
    public void onRefresh() {
        // Resets paging, reloads the header through initUserData, and reloads page 1 of the active
        // tab.
        pageIndex = 1;
        userLyout.initUserData();
        loadSpecifiedRangeLikesPosts(1, pageCount);
    }


    /**
     * Page 1 shows the pull-to-refresh spinner and later pages show the loading dialog. Whichever
     * callback ends the load stops them, including the callback in queryCurrentUserIsLiked.
     */
    public void loadSpecifiedRangeLikesPosts(final int page, int count) {
        if(position==0) {
            if (page == 1) {
                swipeRefreshLayout.setRefreshing(true);
            } else {
                dialog.show();
            }
            getLikePostQuery(page, count).findInBackground(new FindCallback<LikePost>() {
                @Override
                public void done(List<LikePost> lps, AVException e) {
                    if (e != null) {
                        // Undoes onLoad's increment so the next scroll retries the same page. For
                        // example, pageIndex 2 becomes 3 in onLoad and returns to 2 here.
                        if (page > 1) pageIndex--;
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setLoading(false, false);
                        dialog.dismiss();
                        return;
                    }
                    if (lps != null && !lps.isEmpty()) {
                        queryCurrentUserIsLiked(lps);
                    } else {
                        // An empty first page shows the empty view. An empty later page passes
                        // true as the second setLoading argument, unlike every other path.
                        if (page == 1) {
                            swipeRefreshLayout.setRefreshing(false);
                            empty.setVisibility(View.VISIBLE);
                        } else {
                            swipeRefreshLayout.setLoading(false, true);
                        }
                        dialog.dismiss();
                    }
                }
            });
        }else {
            // This query sets no limit or skip, so page and count play no part here.
            getChannelQuery().findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    // On error list is null, so the old channels stay and the refresh indicators
                    // are stopped.
                    if (channelList == null || list == null) {
                        swipeRefreshLayout.setRefreshing(false);
                        swipeRefreshLayout.setLoading(false, false);
                        return;
                    }
                    channelList.clear();
                    channelList.addAll(list);
                    postAdapter.update(channelList);
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setLoading(false, false);
                }
            });
        }
    }



    /**
     * Runs only for non-empty pages. Without a logged-in user the posts are shown unmarked;
     * otherwise one more query finds the current user's LikePost rows whose post is in this page.
     */
    private final void queryCurrentUserIsLiked(List<LikePost> lps) {
        final LinkedHashMap<String, LikePost> postMap = queryListPosts(lps);

        if (AVUser.getCurrentUser() == null) {
            // The dialog is dismissed only on later pages, the only ones where it was shown.
            if (pageIndex == 1) {
                swipeRefreshLayout.setRefreshing(false);
                postList.clear();
            } else {
                swipeRefreshLayout.setLoading(false, false);
                dialog.dismiss();
            }
            postList.addAll(postMap.values());
            postAdapter.update(postList);
            return;
        }

        AVQuery<AVObject> pinQuery = AVQuery.getQuery("LikePost");
        pinQuery.whereEqualTo("user", AVUser.getCurrentUser());
        pinQuery.whereContainedIn("post", lps);
        pinQuery.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                swipeRefreshLayout.setRefreshing(false);
                swipeRefreshLayout.setLoading(false, false);
                dialog.dismiss();
                // A failed query returns null here and is treated as no likes, so the page still
                // appears with nothing marked.
                if (avObjects == null) avObjects = new ArrayList<AVObject>();
                for (AVObject object : avObjects) {
                    // Skips rows whose post is not in this page. For example, 15 posts with 4
                    // matching rows mark exactly those 4 as liked, each holding its record.
                    if (postMap.get(object.getAVObject("post").getObjectId()) == null) continue;
                    postMap.get(object.getAVObject("post").getObjectId()).setLiked(true);
                    postMap.get(object.getAVObject("post").getObjectId()).setLikeRecord(object);
                }
                // Page 1 replaces the list and later pages append; this checks pageIndex, which a
                // channel-switch reload resets to 1.
                if (pageIndex == 1) {
                    postList.clear();
                }
                postList.addAll(postMap.values());
                postAdapter.update(postList);
            }
        });
    }
    /**
     * Set by checkStatus; until the cloud call answers they are null, which Boolean.TRUE.equals
     * treats as not blocked.
     */
    private Boolean blocked;
    private Boolean blockedBy;
    private void popupWindow() {
        List<String> list=new ArrayList<String>();
        list.add("举报");
        // The block item at index 1 exists only for a logged-in user, so case 1 can call
        // getCurrentUser() directly.
        if (AVUser.getCurrentUser() != null) {
            if (Boolean.TRUE.equals(blocked)) {
                list.add("移除黑名单");
            } else {
                list.add("加入黑名单");
            }
        }

        initSharePopupWindow();
        showSharePopupWindow(list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    case 0:
                        // The reporter is attached only when someone is logged in. The popup
                        // closes right away without waiting for the save.
                        AVObject avObject = new AVObject("ReportUser");
                        if (AVUser.getCurrentUser() != null) {
                            avObject.put("user", AVUser.getCurrentUser());
                        }
                        avObject.put("targetUser", user);
                        avObject.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    showToastInfo("举报成功！");
                                } else {
                                    showToastInfo("举报失败，请重试！");
                                }
                            }
                        });
                        hideAlert();
                        break;
                    case 1:
                        // Both branches send userId and targetUserId to a cloud function. On
                        // success they flip blocked, so the next menu shows the opposite item; on
                        // failure they show the server's message.
                        if (Boolean.TRUE.equals(blocked)) {
                            Map<String, Object> param1 = new HashMap<String, Object>();
                            param1.put("userId", AVUser.getCurrentUser().getObjectId());
                            if (user == null) return;
                            param1.put("targetUserId", user.getObjectId());
                            AVCloud.callFunctionInBackground("unblockUser", param1, new FunctionCallback() {
                                @Override
                                public void done(Object object, AVException e) {
                                    if (e == null) {
                                        ToastUtils.shortShowToast("移除黑名单成功");
                                        blocked = false;
                                    } else {
                                        ToastUtils.shortShowToast(e.getMessage());
                                    }
                                }
                            });
                        } else {
                            Map<String, Object> param2 = new HashMap<String, Object>();
                            param2.put("userId", AVUser.getCurrentUser().getObjectId());
                            if (user == null) return;
                            param2.put("targetUserId", user.getObjectId());
                            AVCloud.callFunctionInBackground("blockUser", param2, new FunctionCallback() {
                                @Override
                                public void done(Object object, AVException e) {
                                    if (e == null) {
                                        ToastUtils.shortShowToast("加入黑名单成功");
                                        blocked = true;
                                    } else {
                                        ToastUtils.shortShowToast(e.getMessage());
                                    }
                                }
                            });
                        }
                        hideAlert();
                        break;
                }
            }
        });



    }

    /**
     * Needs a logged-in user, and targetUserId is sent only when the viewed user is known. The
     * response is read as a map of Boolean values, and an error leaves both flags unchanged.
     */
    private void checkStatus() {
        if (AVUser.getCurrentUser() == null) return;

        Map<String, Object> param = new HashMap<String, Object>();
        param.put("userId", AVUser.getCurrentUser().getObjectId());
        if (user != null) {
            param.put("targetUserId", user.getObjectId());
        }

        AVCloud.callFunctionInBackground("getUserRelationData", param, new FunctionCallback() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null && o != null) {
                    Map map = (Map) o;
                    blocked = (Boolean) map.get("blocked");
                    blockedBy = (Boolean) map.get("blockedBy");
                    Boolean followed = (Boolean) map.get("flollowed");
                }
            }
        });
    }
}
