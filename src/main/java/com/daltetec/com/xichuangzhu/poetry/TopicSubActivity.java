/*
 * Lists topics of one kind, or quizzes when kind is 100, in a paged RecyclerView with
 * pull-to-refresh and load-more. onCreate sets the title from the kind. initView then binds the
 * adapter to topicModels and starts an automatic refresh that loads the first page. onRefresh
 * resets page to 1 and onLoadMore advances it before calling getQuizs or getTopics. Their
 * callbacks replace the list on page 1 or append to it, then settle the refresh layout's state.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.TopicSubAdapter;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.question.Quiz;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicSubActivity extends MyBaseActivity implements OnLoadMoreListener, OnRefreshListener {

    //1是投稿类，2诗词接龙，3是飞花令，100是答题
    private int kind;
    /**
     * 1-based page counter shared by both loaders; it changes before each request, so the
     * callbacks read it to tell a refresh from a load-more.
     */
    private int page=1;
    private RecyclerView recyclerView;
    private SmartRefreshLayout swipeRefreshLayout;
    private TextView title;
    private TopicSubAdapter adapter;
    /**
     * Shared backing list for the adapter, holding Quiz objects for kind 100 and TopicModel
     * objects otherwise.
     */
    private List<AVObject>topicModels=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_sub);
        // A missing extra defaults to kind 1; a kind other than 1, 2, 3 or 100 leaves the title as
        // the layout sets it.
        kind=getIntent().getIntExtra("kind",1);
        title=findViewById(R.id.title_text);
        switch (kind){
            case 1:
                title.setText(getResources().getString(R.string.f_huodong));
                break;
            case 2:
                title.setText(getResources().getString(R.string.f_shicijielong));
                break;
            case 3:
                title.setText(getResources().getString(R.string.f_feihualing));
                break;
            case 100:
                title.setText(getResources().getString(R.string.f_dati));
                break;
        }
        initView();
    }

    private void initView(){
        swipeRefreshLayout=findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView=findViewById(R.id.topic_rec_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this,0,1));
        adapter=new TopicSubAdapter(this,topicModels);
        recyclerView.setAdapter(adapter);
        // autoRefresh fires onRefresh, which performs the first page load.
        swipeRefreshLayout.autoRefresh();
    }
    public void onComeBackForFinish(View view) {
        finish();
    }

    private void getQuizs(){
        Map<String,Object>param=new HashMap<>();
        param.put("page",page);
        // Fixed batch size of 15, so page 2 asks the cloud function for the second batch of 15.
        param.put("perPage",15);
        AVCloudApiUtils.rpcFunctionInBackground("getQuizs", param, new FunctionCallback<List<Quiz>>() {
            @Override
            public void done(List<Quiz> quizs, AVException avException) {
                // An empty result is treated as the end of data when loading more. On
                // page 1 an empty or failed result only stops the spinner and keeps the old items.
                if(avException==null&&quizs!=null&&quizs.size()>0){
                    if(page==1){
                        swipeRefreshLayout.finishRefresh();
                        topicModels.clear();
                    }else{
                        swipeRefreshLayout.finishLoadMore();
                    }
                    topicModels.addAll(quizs);
                    adapter.notifyDataSetChanged();
                }else{
                    if(page==1){
                        swipeRefreshLayout.finishRefresh();
                    }else if(avException!=null){
                        // After a failure, page was already incremented in onLoadMore, so it is
                        // rolled back and a retry loads the same page.
                        page--;
                        swipeRefreshLayout.finishLoadMore(false);
                    }else{
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    private void getTopics(){
        Map<String,Object>map=new HashMap<>();
        map.put("page",page);
        map.put("perPage",15);
        // The kind is passed to the cloud function so that only topics of this screen's kind come
        // back.
        map.put("kind",kind);
        AVCloudApiUtils.rpcFunctionInBackground("getTopicsByKind", map, new FunctionCallback<List<TopicModel>>() {
            @Override
            public void done(List<TopicModel> avObjects, AVException e) {
                if(e==null&&avObjects!=null&&avObjects.size()>0){
                    if(page==1){
                        swipeRefreshLayout.finishRefresh();
                        topicModels.clear();
                    }else{
                        swipeRefreshLayout.finishLoadMore();
                    }
                    topicModels.addAll(avObjects);
                    adapter.notifyDataSetChanged();
                }else{
                    if(page==1){
                        swipeRefreshLayout.finishRefresh();
                    }else if(e!=null){
                        // Same rollback as in getQuizs: a failed load-more restores page to its
                        // value before onLoadMore, so the next attempt asks for the same page.
                        page--;
                        swipeRefreshLayout.finishLoadMore(false);
                    }else{
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }

            }
        });

    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // Incremented before the request; a failed load rolls it back in the callback.
        page++;
        if(kind==100){
            getQuizs();
        }else{
            getTopics();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Resetting to 1 makes the callback clear topicModels before adding the new items, instead
        // of appending.
        page=1;
        if(kind==100){
            getQuizs();
        }else{
            getTopics();
        }
    }
}
