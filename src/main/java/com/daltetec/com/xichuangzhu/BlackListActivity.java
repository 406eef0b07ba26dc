/*
 * Shows the signed-in user's block list and lets them unblock people by swiping a row.
 * Pull-to-refresh and load-more on the SmartRefreshLayout both lead to loadData, which reads
 * BlockUser rows newest first, one page at a time, into the shared userList that the adapter
 * renders. pageIndex tells loadData whether to replace the list or append to it. A swipe sends
 * that row's target user to the unblockUser function in the background and drops the row from the
 * list at once, without waiting for the result.
 */
package com.daltetec.com.xichuangzhu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FindCallback;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.adapter.BlackListAdapter;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlackListActivity extends MyBaseActivity implements OnLoadMoreListener,OnRefreshListener {

    private SmartRefreshLayout swipeRefreshLayout; //刷新
    private RecyclerView recyclerView; //列表
    private TextView empty;
    //数据
    private List<AVObject> userList = new ArrayList<>();
    /**
     * Holds the same userList object, so loadData and onSwiped change that list in place and then
     * notify the adapter.
     */
    private BlackListAdapter adapter;
    /**
     * A value of 1 means the next loadData replaces userList and any higher value appends to it;
     * onRefresh resets it, onLoadMore raises it, and a failed load-more lowers it again.
     */
    private int pageIndex = 1;
    /**
     * Page size for each query; after two full pages userList holds 30 rows, so the third request
     * skips 30.
     */
    private int pageCount = 15;
    private ItemTouchHelper helper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        TextView backText =  findViewById(R.id.back_text);
        backText.setText("返回");
        TextView title = findViewById(R.id.title_text);
        title.setText("黑名单");

        swipeRefreshLayout = findViewById(R.id.black_swipe);
        recyclerView = findViewById(R.id.black_list);
        empty = findViewById(R.id.empty);

        swipeRefreshLayout.setOnLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        adapter = new BlackListAdapter(BlackListActivity.this, userList);
        recyclerView.setLayoutManager(new LinearLayoutManager(BlackListActivity.this));
        recyclerView.setAdapter(adapter);
        // Attaching the swipe callback defined below is what lets rows be swiped away.
        helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
        // autoRefresh fires onRefresh, so the first page loads as soon as the screen opens.
        swipeRefreshLayout.autoRefresh();

    }

    /**
     * Builds one page query and merges the result into userList in the callback. Callers set
     * pageIndex first, and the callback ends whichever refresh or load-more animation is running.
     */
    private void loadData() {
        final AVQuery<AVObject> query = AVQuery.getQuery("BlockUser");
        query.setLimit(pageCount);
        // Page 1 starts at row 0; later pages start after the rows still held in userList.
        query.skip(pageIndex == 1 ? 0 : userList.size());
        // Only rows owned by the signed-in user; include fetches each row's targetUser object with
        // it, so removeBlack can read its id without another query.
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.include("targetUser");
        // Newest blocks come first, which keeps the order of later pages consistent with page 1.
        query.addDescendingOrder("createdAt");
        AVCloudApiUtils.findInBackground(query, new FindCallback() {
            @Override
            public void done(List list, AVException e) {
                // An empty or null page ends paging; a failed query (e != null) finishes with failure.
                if (e != null){
                    if (pageIndex == 1){
                        swipeRefreshLayout.finishRefresh(false);
                    } else {
                        // Undoes the increment from onLoadMore, so the next load-more asks for the
                        // same page again.
                        pageIndex--;
                        swipeRefreshLayout.finishLoadMore(false);
                    }
                    return;
                }
                if (list != null && list.size() != 0){
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    // A first page replaces the old rows, so pulling to refresh does not duplicate
                    // entries.
                    if (pageIndex == 1){
                        userList.clear();
                        swipeRefreshLayout.finishRefresh();
                    } else {
                        swipeRefreshLayout.finishLoadMore();
                    }
                    userList.addAll(list);
                    adapter.notifyDataSetChanged();
                }else {
                    // If the first page is empty, the list is hidden and the empty view is shown;
                    // an empty later page only marks that there is no more data.
                    if (pageIndex == 1){
                        swipeRefreshLayout.finishRefresh(false);
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    } else {
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    /**
     * Closes this screen; the View parameter matches the onClick handler signature.
     */
    public void onComeBackForFinish(View view){
        this.finish();
    }

    /**
     * Reads the row at p, so it must run before onSwiped removes that row. It sends the current
     * and target user ids to unblockUser and reports the outcome only as a toast.
     */
    private void removeBlack(int p){
        AVObject blackObj = userList.get(p);
        if (blackObj == null){
            return;
        }
        AVUser targetUser = (AVUser) blackObj.getAVObject("targetUser");
        if (targetUser == null){
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("userId",AVUser.getCurrentUser().getObjectId());
        if (targetUser == null){
            return;
        }
        params.put("targetUserId",targetUser.getObjectId());
        AVCloudApiUtils.callFunctionInBackground("unblockUser",params,new FunctionCallback() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null){
                    ToastUtils.shortShowToast("移除黑名单成功");
                }else {
                    ToastUtils.shortShowToast("移除黑名单失败");
                }
            }
        });
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        pageIndex++;
        loadData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        pageIndex = 1;
        loadData();
    }

    /**
     * Swipe-only behavior: long-press drag is off, onMove refuses moves, and getMovementFlags
     * allows left or right swipes with no drag directions.
     */
    ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
        @Override
        public boolean isLongPressDragEnabled() {
            //不需要拖动
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView rv, RecyclerView.ViewHolder vh) {
            return makeMovementFlags(0,ItemTouchHelper.LEFT|ItemTouchHelper.RIGHT);
        }

        @Override
        public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder vh, RecyclerView.ViewHolder vh1) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder vh, int i) {
            int p = vh.getAdapterPosition();
            // NO_POSITION means the holder is no longer bound to an adapter row, so there is
            // nothing to remove.
            if (p == RecyclerView.NO_POSITION){
                return;
            }
            // Order matters here: removeBlack reads userList.get(p), so the row is dropped only
            // after it has been sent. notifyItemRemoved then animates just that row away.
            removeBlack(p);
            userList.remove(p);
            adapter.notifyItemRemoved(p);
        }
    };
}
