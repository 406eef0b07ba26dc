/*
 * Shows the replies of one topic in a RecyclerView, paged from a cloud function picked by the
 * topic's kind and by the type passed to initData. onRefresh and onLoad set pageIndex and call
 * loadDataFromSer, whose callback replaces or extends datas, the list the adapter renders. The
 * SmartRefreshLayout comes from the caller, which must drive these methods. A live query
 * subscription can also watch for new visible replies to the same topic, fetch each one with its
 * user and work, and put it at the top unless checkExist finds its objectId already listed. unSub
 * ends that subscription.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVQuery;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.GetCallback;
import cn.leancloud.livequery.AVLiveQuery;
import cn.leancloud.livequery.AVLiveQueryEventHandler;
import cn.leancloud.livequery.AVLiveQuerySubscribeCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.adapter.TopicGameAdapter;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.model.TopicReply;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTopicGameRecView extends BaseRecyView {
    private View view;
    private RecyclerView topicRecycleView;
    private TopicGameAdapter topAdapter;
    private List<TopicReply> datas = new ArrayList<>();
    private int pageIndex = 1;
    private final int pageCount = 15;
    private SmartRefreshLayout smartRefreshLayout;
    private LoadingDialog loadingDialog;
    private Context context;
    private TopicModel topicModel;
    private TextView empty;
    /**
     * Set when doLiveQuery subscribes; unSub uses it to cancel.
     */
    private AVLiveQuery doingLiveQuery;
    /**
     * 0 requests the latest replies; any other value requests the hot list.
     */
    private int type;

    public MyTopicGameRecView(Context context, TopicModel topicModel, SmartRefreshLayout smartRefreshLayout) {
        this.context = context;
        this.view = LayoutInflater.from(context).inflate(R.layout.topic_recycle_view, null);
        loadingDialog = new LoadingDialog(context);
        this.topicModel = topicModel;
        topicRecycleView = view.findViewById(R.id.topic_rec_view);
        this.smartRefreshLayout = smartRefreshLayout;
        empty = view.findViewById(R.id.empty);
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying from the label reloads page 1 without showing the loading dialog.
                onRefresh();
            }
        });
        topAdapter = new TopicGameAdapter(context, datas);
        topicRecycleView.setLayoutManager(new LinearLayoutManager(context));
        topicRecycleView.addItemDecoration(new DividerDecoration(context, 0, 1));
        topicRecycleView.setAdapter(topAdapter);
    }

    public View getView() {
        return view;
    }

    /**
     * 页面恢复不会自动刷新
     */
    @Override
    public void attachrec() {
        // Clears the layout's no-more-data state, so load-more works again after the last page was
        // reached.
        smartRefreshLayout.setNoMoreData(false);
    }

    public void initData(int type) {
        this.type = type;
        // The dialog is dismissed when the reply arrives, on success or failure.
        loadingDialog.show();
        onRefresh();
    }

    @Override
    public void onLoad() {
        pageIndex++;
        loadDataFromSer();
    }
    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadDataFromSer();
    }

    private void loadDataFromSer() {
        // A fresh map is built for each call, so nothing carries over between requests and no page
        // size is sent.
        Map<String, Object> map = new HashMap<>();
        map.put("page", pageIndex);
        map.put("topicId", topicModel.getObjectId());
        String cloudMth = "getLatestTopicReplies2";
        // Example: type 0 always uses getLatestTopicReplies2; type 1 uses getHotTopicReplies when
        // kind is 3 and getJielongHotTopicReplies for any other kind.
        int kind = topicModel.getKind();
        if (kind == 3) {
            if (type != 0) {
                cloudMth = "getHotTopicReplies";
            }
        } else {
            if (type != 0) {
                cloudMth = "getJielongHotTopicReplies";
            }
        }
        if ("2".equals(XichuangzhuApplication.getInstance().getFanjian())) {
            map.put("tr", true);
        }
        AVCloudApiUtils.rpcFunctionInBackground(cloudMth, map, new FunctionCallback<List<TopicReply>>() {
            @Override
            public void done(List<TopicReply> topicReplies, AVException e) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // A failed load-more steps pageIndex back so the next onLoad asks for the same
                // page.
                if (e != null && pageIndex > 1) {
                    pageIndex--;
                    smartRefreshLayout.finishLoadMore(false);
                    return;
                }
                // On page 1 any error is treated as an empty page: the list is hidden behind the
                // retry label.
                if (e != null || (topicReplies == null || topicReplies.size() <= 0 )) {
                    if (pageIndex == 1) {
                        smartRefreshLayout.finishRefresh();
                        topicRecycleView.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                    } else smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    return;
                }
                topicRecycleView.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);
                // Page 1 replaces datas only on success; later pages are appended after it.
                if (pageIndex == 1) {
                    smartRefreshLayout.finishRefresh();
                    datas.clear();
                } else smartRefreshLayout.finishLoadMore();
                //得到信息后刷新数据
                datas.addAll(topicReplies);
                topAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 订阅数据更新
     */
    private void doLiveQuery() {
        // Watches TopicReply rows that belong to this topic and have hide set to false.
        AVQuery<AVObject> query = AVQuery.getQuery("TopicReply");
        query.whereEqualTo("topic", topicModel);
        query.whereEqualTo("hide", false);
        doingLiveQuery = AVLiveQuery.initWithQuery(query);
        doingLiveQuery.setEventHandler(new AVLiveQueryEventHandler() {
            @Override
            public void onObjectCreated(final AVObject object) {
                L.i("cre-----av");
                // The instanceof test also rejects null.
                if (object != null && object instanceof TopicReply) {

                    // The pushed object is fetched again with its user and work included before it
                    // is shown.
                    AVCloudApiUtils.fetchInBackground((TopicReply) object, "user,work", new GetCallback<AVObject>() {
                        @Override
                        public void done(AVObject avObject, AVException e) {
                            if (e == null && avObject != null) {
                                // A reply may already be in datas from a page load, so it is added
                                // only when its objectId is not found.
                                if (!checkExist(avObject)) {
                                    // New replies go to index 0, above the loaded pages.
                                    datas.add(0, (TopicReply) avObject);
                                    topAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            }
        });
        doingLiveQuery.subscribeInBackground(new AVLiveQuerySubscribeCallback() {
            @Override
            public void done(AVException e) {
                L.i("cre------e" + e);
            }
        });
    }

    /**
     * 取消订阅
     */
    public void unSub() {
        // Does nothing if no subscription was made; the field is not cleared, so a later call
        // unsubscribes the same query again.
        if (doingLiveQuery != null) {
            doingLiveQuery.unsubscribeInBackground(new AVLiveQuerySubscribeCallback() {
                @Override
                public void done(AVException e) {
                    L.i("cre-----un" + e);
                }
            });
        }
    }

    /**
     * 检查该回复是否已在列表中, 防止重复添加
     * @param topicReply
     * @return
     */
    private boolean checkExist(final AVObject topicReply) {
        // A linear scan comparing objectIds, making one pass over every loaded reply for each new
        // object.
        for (TopicReply reply: datas) {
            if (reply.getObjectId().equals(topicReply.getObjectId())) {
                return true;
            }
        }
        return false;
    }
}
