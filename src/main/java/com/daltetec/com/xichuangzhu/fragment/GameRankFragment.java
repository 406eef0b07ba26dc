/*
 * Shows a ranking list for one game kind, fetched 20 rows per page from LeanCloud cloud functions
 * and drawn by an inner RecyclerView adapter over a shared list. Refresh resets the page to 1 and
 * load-more advances it; paging stops after page 5, so at most 100 rows are requested. A kind of
 * 2, 3 or 100 picks one of the two reply-rank functions or the quiz-results function. Each row
 * shows the user's avatar, name, VIP mark, rank number and repliesCount, and the first six rows
 * are emphasised.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameRankFragment extends Fragment implements OnLoadMoreListener, OnRefreshListener {
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private View root;
    private int kind;
    /**
     * This is a 1-based page number; each request asks for 20 rows.
     */
    private int pageIndex = 1;
    private final int pageCount = 20;
    private RankAdapter adapter;
    /**
     * This list is shared with RankAdapter, and a row's displayed rank is its index in the list
     * plus one.
     */
    private List<AVObject> datas = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            kind = getArguments().getInt("kind");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root =inflater.inflate(R.layout.fragment_game_rank, container, false);
        initView();
        return root;
    }


    private void initView() {
        recyclerView = root.findViewById(R.id.topic_rec_view);
        swipeRefreshLayout = root.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(),
                0, 1));
        adapter = new RankAdapter();
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.autoRefresh();
    }

    private void loadDataFromSer() {
        // This caps paging at page 5 (rows 1 to 100). The next load-more raises pageIndex to 6 and
        // closes with no more data without making a request; the counter stays there until a
        // refresh sets it back to 1.
        if (pageIndex > 5) {
            swipeRefreshLayout.finishLoadMoreWithNoMoreData();
            return;
        }
        Map map = new HashMap();
        map.put("page", pageIndex);
        map.put("perPage", 20);
        String function = "";
        if (kind == 2) {
            function = "getJielongReplyRanks";
        } else if (kind == 3) {
            function = "getFeihuaReplyRanks";
        } else if (kind == 100) {
            function = "getQuizResults";
        }
        AVCloudApiUtils.rpcFunctionInBackground(function, map,
                new FunctionCallback<List<AVObject>>() {
                    @Override
                    public void done(List<AVObject> objects, AVException e) {
                        // On page 1 the list is cleared before appending, so a refresh replaces
                        // it. A later page that fails or returns no rows closes load-more with no
                        // more data, which disables load-more until the next refresh.
                        if (e == null && objects != null && objects.size() > 0) {
                            if (pageIndex == 1) {
                                swipeRefreshLayout.finishRefresh();
                                datas.clear();
                            } else {
                                swipeRefreshLayout.finishLoadMore();
                            }
                            datas.addAll(objects);
                            adapter.notifyDataSetChanged();
                        } else {
                            if (pageIndex == 1) {
                                swipeRefreshLayout.finishRefresh();
                            } else {
                                swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                            }
                        }
                    }
                });
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        pageIndex++;
        loadDataFromSer();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        pageIndex = 1;
        loadDataFromSer();

    }

    class RankAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row inflates rank_item, and its holder looks up the subviews once.
            return new RankViewHolder(LayoutInflater.from(getActivity()).
                    inflate(R.layout.rank_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((RankViewHolder) holder).initData(position);
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        class RankViewHolder extends RecyclerView.ViewHolder {
            XCRoundRectImageView avatar;
            TextView name;
            TextView num;
            TextView rank;
            ImageView vip;
            private View convertView;

            public RankViewHolder(View convertView) {
                super(convertView);
                avatar = convertView.findViewById(R.id.rank_avatar);
                name = convertView.findViewById(R.id.rank_name);
                rank = convertView.findViewById(R.id.rank_num);
                num = convertView.findViewById(R.id.content_num);
                vip = convertView.findViewById(R.id.rank_vip);
                this.convertView = convertView;
            }

            public void initData(int position) {
                // Each rank object is expected to carry a "user" pointer that casts to AVUser; its
                // username and VIP status are read from it directly.
                AVObject rankObj = datas.get(position);
                final AVUser user = (AVUser) rankObj.getAVObject("user");
                // A missing avatar file or URL throws here; the avatar view is then cleared so a
                // reused row shows no earlier picture.
                try {
                    ImageUtils.loadImage(Utils.getImgUrl
                            (user.getAVFile("avatar").getUrl(), 200), avatar);
                } catch (Exception e) {
                    avatar.setImageDrawable(null);
                }
                name.setText(user.getUsername());
                // The displayed rank is 1-based, so position 0 shows "1".
                rank.setText(position + 1 + "");
                num.setText(rankObj.getInt("repliesCount") + "");
                // Positions 0 to 5 get the theme colour at size 20, and the rest get color_8b at
                // size 16. Both branches set colour and size because a recycled holder keeps the
                // values of its previous row.
                if (position < 6) {
                    num.setTextColor(getActivity().getResources().getColor(R.color.app_theme_color));
                    num.setTextSize(20);
                } else {
                    num.setTextColor(getActivity().getResources().getColor(R.color.color_8b));
                    num.setTextSize(16);
                }
                // The VIP mark is shown or hidden on every bind, because a recycled holder would
                // otherwise keep the previous row's visibility.
                if (Utils.isVip(user)) {
                    vip.setVisibility(View.VISIBLE);
                } else {
                    vip.setVisibility(View.GONE);
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }
    }
}
