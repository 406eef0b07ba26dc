/*
 * Lists one author's posts in a RecyclerView, fetched from a cloud function fifteen at a time.
 * getPostsByType chooses selected posts (type 0) or all posts and restarts from page 1, and
 * scrolling to the last item fetches the next page. getPosts sets isLoading and its callback
 * clears it, which keeps the scroll listener from stacking requests. Tapping a post opens its
 * work's detail page.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.adapter.PostRecycleAdapter;
import com.daltetec.com.xichuangzhu.adapter.PostRecycleItemView;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthorPostView extends RecyclerView implements PostRecycleItemView.OnPostClickListener{
    private String authorId;
    private Context context;
    private List<Object> postList;
    private PostRecycleAdapter postAdapter;
    /**
     * A 1-based page number sent as "page". The callback treats the value 1 as the signal to
     * replace the list rather than append to it.
     */
    private int pageIndex = 1;
    private final int pageCount = 15;
    private boolean isLoading = false;
    /**
     * A value of 0 requests selected posts; any other value requests all posts.
     */
    private int type;

    public AuthorPostView(Context context, String authorId) {
        super(context);
        postList = new ArrayList<>();
        postAdapter = new PostRecycleAdapter(context,
                postList,true,true,true,true);
        this.context = context;
        this.authorId = authorId;
        setLayoutManager(new LinearLayoutManager(context));
        setPreserveFocusAfterLayout(false);
        setAdapter(postAdapter);
        postAdapter.setOnPostClickListener(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int lastVisibleItemPosition = ((LinearLayoutManager) getLayoutManager())
                        .findLastVisibleItemPosition();
                // Triggers when the scroll state changes while the last item is visible and no
                // request is running.
                if (lastVisibleItemPosition == recyclerView
                        .getLayoutManager().getItemCount() - 1 && !isLoading){

                    // pageIndex advances before the request. An empty reply does not roll it
                    // back, so the next scroll asks for the page after it; a failed one does.
                    pageIndex ++;
                    getPosts();
                }

            }
        });
    }

    public void getPostsByType(int type){
        this.type = type;
        // Resetting to page 1 makes the callback replace the old type's posts instead of appending
        // to them.
        pageIndex = 1;
        getPosts();
    }

    private void getPosts(){
        isLoading = true;
        String cloudFc = type == 0 ? "getSelectedPostsByAuthor2" : "getPostsByAuthor2";
        Map<String,Object> params = new HashMap<>();
        params.put("authorId",authorId);
        params.put("page",pageIndex);
        params.put("perPage",pageCount);
        // tr is true only when the app's character setting is "2".
        params.put("tr", XichuangzhuApplication.getInstance().getFanjian().equals("2"));
        AVCloudApiUtils.rpcFunctionInBackground(cloudFc, params, new FunctionCallback<List<LikePost>>() {
            @Override
            public void done(List<LikePost> followerList, AVException e) {
                // An empty or failed first page clears the list. A failed later page rolls
                // pageIndex back so the next scroll asks for it again.
                if(null == followerList || followerList.isEmpty()){
                    if(pageIndex == 1){
                        postList.clear();
                        postAdapter.notifyDataSetChanged();
                    }else if(e != null){
                        pageIndex --;
                    }
                    isLoading = false;
                    return;
                }
                // Page 1 replaces the list and later pages append. For example, a full page 2
                // takes the list from 15 posts to 30.
                if(pageIndex == 1){
                    postList.clear();
                }
                postList.addAll(followerList);
                postAdapter.notifyDataSetChanged();
                isLoading = false;
            }
        });
    }
    @Override
    public void onClick(Works works) {
        if(works == null) return;
        // A TRANS_LAYOUT value of 2 selects PoetryDetSecActivity and any other value selects
        // PoetryDetailAct. The work is passed as its toString form.
        int layout = SharedParametersService.getIntValue(context, "TRANS_LAYOUT");
        Intent intent;
        if(layout == 2){
            intent = new Intent(context, PoetryDetSecActivity.class);
        }else {
            intent = new Intent(context, PoetryDetailAct.class);
        }
        intent.putExtra(Works.class.getSimpleName(), works.toString());
        context.startActivity(intent);
    }
}
