/*
 * Builds a paged ranking list for one topic and drives it from a SmartRefreshLayout passed in by
 * the caller. onRefresh resets to page 1 and onLoad asks for the next page. Both call a cloud
 * function whose result either replaces or extends datas. The adapter and holder read datas
 * directly, and datas changes only in the callback, always followed by notifyDataSetChanged. An
 * empty or failed first page swaps the list for a tappable empty view that refreshes again; an
 * empty later page marks the end of data.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ranking tab of one game topic: the users with the most replies, from getJielongReplyRanks
 * (kind 2) or getFeihuaReplyRanks (any other kind), 20 a page; rank numbers follow the server's
 * order.
 */
public class MyGameRankView extends BaseRecyView {
    private View view;
    private RecyclerView recyclerView;
    private TextView empty;
    private Context context;
    private TopicModel topicModel;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Rows are kept in server order, and a row's list position gives its rank.
     */
    private List<AVObject> datas = new ArrayList<>();
    private RankAdapter adapter = new RankAdapter();
    /**
     * One-based page number sent to the server. onRefresh resets it and onLoad raises it before
     * the request.
     */
    private int pageIndex = 1;
    private final int pageCount = 20;

    public MyGameRankView(Context context, TopicModel topicModel, SmartRefreshLayout smartRefreshLayout) {
        this.context = context;
        this.topicModel = topicModel;
        this.smartRefreshLayout = smartRefreshLayout;
        // Inflated with no parent, so the root's layout params only take effect once getView() is
        // added to a container.
        view = LayoutInflater.from(context).inflate(R.layout.topic_recycle_view, null);
        recyclerView = view.findViewById(R.id.topic_rec_view);
        empty = view.findViewById(R.id.empty);
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // A divider 1 px high across the full width, under every row.
        recyclerView.addItemDecoration(new DividerDecoration(context, 0, 1));
        recyclerView.setAdapter(adapter);
    }

    public View getView() {
        return view;
    }

    public void initData() {
        onRefresh();
    }

    @Override
    public void attachrec() {
        // Clears the no-more-data state on the refresh layout so pull-up loading works again for
        // this list.
        smartRefreshLayout.setNoMoreData(false);
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadDataFromSer();
    }

    @Override
    public void onLoad() {
        // Raised before the request and not lowered on failure. A failed later page ends loading
        // with no more data, so no further onLoad follows.
        pageIndex++;
        loadDataFromSer();
    }

    private void loadDataFromSer() {
        Map<String, Object> map = new HashMap<>();
        map.put("topicId", topicModel.getObjectId());
        map.put("page", pageIndex);
        map.put("perPage", pageCount);
        // Kind 2 picks getJielongReplyRanks; every other kind, including unknown values, gets
        // getFeihuaReplyRanks.
        String function = topicModel.getKind() == 2 ? "getJielongReplyRanks" : "getFeihuaReplyRanks";
        AVCloudApiUtils.rpcFunctionInBackground(function, map, new FunctionCallback<List<AVObject>>() {
            @Override
            public void done(List<AVObject> objects, AVException e) {
                // A server error is treated like an empty result: no message, only the empty view
                // or the end-of-data state.
                if (e != null || objects == null || objects.isEmpty()) {
                    if (pageIndex == 1) {
                        smartRefreshLayout.finishRefresh();
                        recyclerView.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                    } else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    return;
                }
                recyclerView.setVisibility(View.VISIBLE);
                empty.setVisibility(View.GONE);
                // datas is cleared only when a first page arrives, so the old rows stay in datas
                // through a failed refresh.
                if (pageIndex == 1) {
                    smartRefreshLayout.finishRefresh();
                    datas.clear();
                } else {
                    smartRefreshLayout.finishLoadMore();
                }
                datas.addAll(objects);
                adapter.notifyDataSetChanged();
            }
        });
    }

    class RankAdapter extends RecyclerView.Adapter<RankHolder> {
        @Override
        public RankHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RankHolder(LayoutInflater.from(context).inflate(R.layout.rank_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RankHolder holder, int position) {
            holder.initData(position);
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }
    }

    class RankHolder extends RecyclerView.ViewHolder {
        XCRoundRectImageView avatar;
        TextView name;
        TextView num;
        TextView rank;
        ImageView vip;

        RankHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.rank_avatar);
            name = itemView.findViewById(R.id.rank_name);
            rank = itemView.findViewById(R.id.rank_num);
            num = itemView.findViewById(R.id.content_num);
            vip = itemView.findViewById(R.id.rank_vip);
        }

        void initData(int position) {
            AVObject rankObj = datas.get(position);
            // A ranking row with no user still shows its rank and count, with a blank name, avatar
            // and vip badge.
            AVUser user = (AVUser) rankObj.getAVObject("user");
            // Rank is the position plus one: position 20, the first row of page 2, shows 21.
            rank.setText(position + 1 + "");
            num.setText(rankObj.getInt("repliesCount") + "");
            if (user == null) {
                name.setText("");
                avatar.setImageDrawable(null);
                vip.setVisibility(View.GONE);
                return;
            }
            name.setText(user.getUsername());
            if (user.getAVFile("avatar") != null) {
                // With no avatar file the view is cleared, so a reused holder does not keep the
                // previous user's picture.
                ImageUtils.loadImage(Utils.getImgUrl(user.getAVFile("avatar").getUrl(), 200), avatar);
            } else {
                avatar.setImageDrawable(null);
            }
            // Set in both states because holders are reused across rows.
            vip.setVisibility(Utils.isVip(user) ? View.VISIBLE : View.GONE);
        }
    }
}
