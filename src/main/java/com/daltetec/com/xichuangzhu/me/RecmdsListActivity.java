/*
 * Shows the recommended works as a paged list with a status badge on each row. SmartRefreshLayout
 * drives the paging: refresh resets pageIndex to 1 and load-more increments it. loadData's
 * callback reads the pageIndex field to decide between replacing and appending the rows. The
 * header action opens AddRecmdActivity with request code 541, and an OK result from it triggers a
 * refresh. The adapter holds the same recmds list that loadData changes, so the rows stay in step
 * with each page.
 */
package com.daltetec.com.xichuangzhu.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FindCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 推荐作品列表
 */
public class RecmdsListActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener {

    private ListView recmdsListView;
    private TextView empty;
    private RecommendAdapter recommandAdapter;
    /**
     * Shared by reference with the adapter; it must be changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<AVObject> recmds = new ArrayList<AVObject>();
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Page numbers start at 1, and page 1 means replace rather than append.
     */
    private int pageIndex = 1;
    private int pageSize = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_list_view);
        // The shared layout's create row is hidden on this screen.
        findViewById(R.id.create_line).setVisibility(View.GONE);
        initToolbar();
        initViews();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initToolbar() {
        TextView backText = (TextView) findViewById(R.id.back_text);
        backText.setText("我");

        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(getString(R.string.logined_recommed_collection));

        TextView actionText = (TextView) findViewById(R.id.action_text);
        actionText.setTextSize(16);
        actionText.setVisibility(View.VISIBLE);
        actionText.setText(getString(R.string.recomment_collenction_editor));
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the add screen only when Utils.hasLogin passes. The request code 541 must
                // match the check in onActivityResult.
                if (Utils.hasLogin(RecmdsListActivity.this)) {
                    startActivityForResult(new Intent(RecmdsListActivity.this, AddRecmdActivity.class), 541);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 541 && resultCode == Activity.RESULT_OK) {
            // autoRefresh goes through onRefresh, so the list reloads from page 1 and shows the
            // new entry.
            smartRefreshLayout.autoRefresh();
        }
    }

    private void initViews() {
        recmdsListView = (ListView) findViewById(R.id.list_view);
        recommandAdapter = new RecommendAdapter(recmds);
        recmdsListView.setAdapter(recommandAdapter);
        empty = (TextView) findViewById(R.id.empty);
        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.swipe);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);
        // The first load also goes through autoRefresh rather than calling loadData directly, so
        // pageIndex is reset and the refresh header is shown.
        smartRefreshLayout.autoRefresh();
    }

    private void loadData(int pageIndex, int pageSize) {
        AVQuery<AVObject> query = AVQuery.getQuery("RecommendWork");
        // Tries the network first and falls back to the cache when the request fails.
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        // Includes the user pointer so the adapter can read the username and avatar without extra
        // queries.
        query.include("user");
        query.limit(pageSize);
        // Converts the one-based page to an offset: page 3 with size 15 skips 30 rows and returns
        // rows 31 to 45.
        query.skip((pageIndex - 1) * pageSize);
        // Pending items come first, then newest first within each group.
        query.orderByDescending("processing");
        query.addDescendingOrder("createdAt");
        AVCloudApiUtils.findInBackground(query, new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException avException) {
                // An error and an empty page are handled the same way. On page 1 this shows the
                // empty view in place of the list; on later pages it marks that there is no more
                // data.
                if (avObjects != null && !avObjects.isEmpty()) {
                    // Restores the list in case an earlier empty result had hidden it.
                    smartRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if (RecmdsListActivity.this.pageIndex == 1) {
                        smartRefreshLayout.finishRefresh();
                        recmds.clear();
                    } else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    recmds.addAll(avObjects);
                    recommandAdapter.notifyDataSetChanged();
                } else {
                    if (RecmdsListActivity.this.pageIndex == 1) {
                        smartRefreshLayout.finishRefresh();
                        empty.setVisibility(View.VISIBLE);
                        smartRefreshLayout.setVisibility(View.GONE);
                    } else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }


    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        pageIndex += 1;
        loadData(pageIndex, pageSize);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        pageIndex = 1;
        loadData(pageIndex, pageSize);
    }

    /**
     * Wraps the activity's list without copying it, so getCount always reflects the list's current
     * size. The item id is simply the position.
     */
    class RecommendAdapter extends BaseAdapter {


        private List data;


        public RecommendAdapter(List list) {
            data = list;
        }


        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecmdViewHolder holder;
            // Inflates a row only when there is no view to reuse, and caches its child lookups in
            // a holder stored as the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(RecmdsListActivity.this)
                        .inflate(R.layout.item_my_recmd_item, parent, false);
                holder = new RecmdViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RecmdViewHolder) convertView.getTag();
            }
            AVObject recm = (AVObject) data.get(position);
            holder.recmdTitle.setText(recm.getString("title"));
            holder.recmdAuthor.setText(recm.getString("author"));
            // processing is checked first, so a row that is pending shows the pending badge even
            // if passed is also true. Rows that are neither pending nor passed get the
            // not-collected string and grey style.
            if (recm.getBoolean("processing")) {//待处理
                holder.recmdHint.setText("待处理");
                holder.recmdHint.setTextColor(Color.parseColor("#808080"));
                holder.recmdHint.setBackgroundResource(R.drawable.recmd_todo_style);
            } else if (recm.getBoolean("passed")) {//已收录
                holder.recmdHint.setText("已收录");
                holder.recmdHint.setTextColor(Color.parseColor("#4cae4c"));
                holder.recmdHint.setBackgroundResource(R.drawable.recmd_done_style);
            } else {
                holder.recmdHint.setText(RecmdsListActivity.this.getString(R.string.recomment_collenction_not));
                holder.recmdHint.setTextColor(Color.parseColor("#BBBBBB"));
                holder.recmdHint.setBackgroundResource(R.drawable.recmd_undo_style);
            }
            // Depends on include("user") in the query. A row with no user shows the guest name and
            // the default avatar.
            final AVUser avUser = (AVUser) recm.getAVObject("user");
            if (avUser != null) {
                // An exception here, for example from a missing avatar file, is swallowed. The
                // name may already be set while the avatar falls back to the default one.
                try {
                    // If the avatar lookup throws after this line, the username stays set and only
                    // the avatar falls back.
                    holder.username.setText(avUser.getUsername());
                    ImageUtils.loadImage(Utils.getImgUrl(avUser.getAVFile("avatar").getUrl(),
                            200), holder.userIv);
                } catch (Exception e) {
                    ImageUtils.loadImage(Utils.getImgUrl("http://lcfile.example/c3b740afe0edc90abe7e.png", 200), holder.userIv);
                }

                holder.uLIne.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (avUser == null) return;
                    }
                });
            } else {
                holder.username.setText("游客");
                ImageUtils.loadImage(Utils.getImgUrl("http://lcfile.example/c3b740afe0edc90abe7e.png", 200), holder.userIv);
            }
            return convertView;
        }

        /**
         * Holds the row's child views so that getView does not call findViewById on every bind.
         */
        class RecmdViewHolder {
            XCRoundRectImageView userIv;
            TextView recmdTitle, recmdAuthor, username, recmdHint;
            LinearLayout uLIne;

            public RecmdViewHolder(View v) {
                recmdTitle = (TextView) v.findViewById(R.id.item_name);
                recmdAuthor = (TextView) v.findViewById(R.id.item_desc);
                recmdHint = (TextView) v.findViewById(R.id.tv_hint);
                username = (TextView) v.findViewById(R.id.username);
                userIv = (XCRoundRectImageView) v.findViewById(R.id.useriv);
                uLIne = (LinearLayout) v.findViewById(R.id.uLIne);
            }
        }

    }


}
