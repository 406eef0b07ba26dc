/*
 * A tag list that either pages through hot or latest tags from cloud functions or shows
 * name-search results, in a RecyclerView stacked above an "empty" label. The type given at
 * construction picks the source: 0 calls getHotPostTags, 1 calls getLatestPostTags, and any other
 * value fetches nothing until doSearch is called. The scroll listener and both request callbacks
 * share the paging state (page, perPage, isLoading): reaching the bottom advances page and
 * fetches, and each callback clears the loading flag. After a search, checkExist tells the
 * OnSearchChangeListener whether the top result exactly matches the query. Tapping a row either
 * returns the tag to a TagSquareActivity caller or opens TagPostsActivity.
 */
package com.daltetec.com.xichuangzhu.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagListView extends LinearLayout {

    private RecyclerView recyclerView;
    private Context context;
    private TagAdapter adapter;
    /**
     * This is the backing list for the adapter, and every change to it is followed by
     * notifyDataSetChanged.
     */
    private List<PostTag> postTags = new ArrayList<>();
    private int type;//0热门 1最新
    /**
     * One-based page counter sent to the server. doSearch resets it to 1.
     */
    private int page = 1;
    private int perPage = 25;
    /**
     * Set before each request and cleared in its callback, so scrolling cannot start a second load
     * while one is in flight.
     */
    private boolean isLoading = false;
    private TextView empty;
    private OnSearchChangeListener listener;
    private LoadingDialog loadingDialog;

    /**
     * The shared LoadingDialog is shown around each hot or latest fetch but not around searches.
     */
    public TagListView(Context context,int type,LoadingDialog loadingDialog) {
        super(context);
        this.context = context;
        this.type = type;
        this.loadingDialog = loadingDialog;
        initView();
    }

    private void initView() {
        recyclerView = new RecyclerView(context);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(recyclerView,layoutParams);
        empty = new TextView(context);
        empty.setText("无结果");
        empty.setGravity(Gravity.CENTER);
        LayoutParams layoutParams1 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The empty label sits 100dp below the list. A first-page result or a search result shows
        // one of the two views and hides the other.
        layoutParams1.topMargin = ScreenUtils.dip2px(context,100);
        addView(empty,layoutParams1);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerDecoration(context,
                ScreenUtils.dip2px(context,15), LinearLayoutManager.VERTICAL));
        adapter = new TagAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                L.i("scr--"+recyclerView.canScrollVertically(1));
                // Loads more only when the list is at its bottom and holds at least a full page
                // for each page fetched. With perPage 25: after page 1 returns 25 tags, 25 >=
                // 25*1, so page becomes 2 and loads. Had page 1 returned 20, 20 < 25 would stop
                // paging. If page 2 then comes back empty, the list holds 25 < 50 and no further
                // load starts.
                if (!isLoading&&!recyclerView.canScrollVertically(1)&&postTags.size()>=perPage*page){
                    page++;
                    if (type == 0||type == 1)
                        getTags();
                }
            }
        });
        if (type == 0 ||type ==1)
            getTags();
    }

    public void doSearch(String name){
        // Search sends no page number; its results always replace the list and page returns to 1.
        isLoading = true;
        AVCloudApiUtils.rpcFunctionInBackground("searchPostTagsByName", new HashMap<String, Object>() {{
            put("name", name);
        }}, new FunctionCallback<List<PostTag>>() {
            @Override
            public void done(List<PostTag> object, AVException e) {
                isLoading = false;
                page = 1;
                if (object != null&&object.size() > 0){
                    empty.setVisibility(GONE);
                    recyclerView.setVisibility(VISIBLE);
                    if (page == 1){
                        postTags.clear();
                    }
                    postTags.addAll(object);
                    adapter.notifyDataSetChanged();
                }else if (page == 1){
                    postTags.clear();
                    adapter.notifyDataSetChanged();
                    empty.setVisibility(VISIBLE);
                    recyclerView.setVisibility(GONE);
                }
                // Runs after success or failure, so the listener is notified even when the search
                // fails and the list has been cleared.
                checkExist(name);
            }
        });
    }

    public void checkExist(String name){
        boolean isExist = false;
        // Only the first result is compared, by exact case-sensitive equals, so a matching tag in
        // a later row does not count.
        if (postTags.size() > 0 && name.equals(postTags.get(0).getName())){
            isExist = true;
        }
        if (listener != null){
            listener.searchFinish(isExist,name);
        }
    }

    private void getTags(){
        isLoading = true;
        loadingDialog.show();
        Map<String,Object> params = new HashMap<String,Object>(){
            {
                put("page",page);
                put("perPage",perPage);
            }
        };
        // Any type other than 0 maps to the latest-tags method, but only 0 and 1 ever reach this
        // call.
        String method = type == 0?"getHotPostTags":"getLatestPostTags";
        AVCloudApiUtils.rpcFunctionInBackground(method, params, new FunctionCallback<List<PostTag>>() {
            @Override
            public void done(List<PostTag> object, AVException e) {
                isLoading = false;
                loadingDialog.dismiss();
                // An empty or failed page after the first keeps the current items on screen. After
                // an empty page the counter stays advanced; after a failure it steps back for a retry.
                if (object != null&&object.size() > 0){
                    empty.setVisibility(GONE);
                    recyclerView.setVisibility(VISIBLE);
                    if (page == 1){
                        postTags.clear();
                    }
                    postTags.addAll(object);
                    adapter.notifyDataSetChanged();
                }else if (page == 1){
                    empty.setVisibility(VISIBLE);
                    recyclerView.setVisibility(GONE);
                }else if (e != null){
                    page--;
                }
            }
        });

    }

    public void setSearchListener(OnSearchChangeListener searchListener){
        this.listener = searchListener;
    }

    public interface OnSearchChangeListener{
        void searchFinish(boolean isExist,String tagName);
    }

    private class TagAdapter extends RecyclerView.Adapter{

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TagHolder(LayoutInflater.from(context).inflate(R.layout.tag_item_layout,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TagHolder)holder).bindData(position);
        }

        @Override
        public int getItemCount() {
            return postTags.size();
        }
    }

    private class TagHolder extends RecyclerView.ViewHolder{
        private TextView tagName;
        private TextView postCount;

        public TagHolder(@NonNull View itemView) {
            super(itemView);
            tagName = itemView.findViewById(R.id.tag_name);
            postCount = itemView.findViewById(R.id.post_count);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing unless the view's context is a TagSquareActivity. When its
                    // from field equals "create", the tapped tag's string form is returned as a
                    // RESULT_OK result and that activity finishes. Otherwise TagPostsActivity
                    // opens for the tag.
                    if (context instanceof TagSquareActivity){
                        if ("create".equals(((TagSquareActivity) context).from)){
                            Intent intent = new Intent();
                            // getAdapterPosition gives the row's current index in postTags at tap
                            // time, not the position it was bound at.
                            intent.putExtra("postTag",postTags.get(getAdapterPosition()).toString());
                            ((TagSquareActivity) context).setResult(Activity.RESULT_OK,intent);
                            ((TagSquareActivity) context).finish();
                        }else {
                            context.startActivity(new Intent(context,TagPostsActivity.class).putExtra("postTag",postTags.get(getAdapterPosition()).toString()));
                        }
                    }
                }
            });
        }

        public void bindData(int position){
            PostTag postTag = postTags.get(position);
            // Each row shows the name prefixed with "# " and the post count followed by a fixed
            // label.
            tagName.setText("# "+postTag.getName());
            postCount.setText(postTag.getPostCount()+" 帖子");
        }
    }
}
