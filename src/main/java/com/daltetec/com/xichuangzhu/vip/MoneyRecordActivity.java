/*
 * Shows one kind of money record for the signed-in user, chosen by the "type" intent extra, as a
 * paged list that grows by pull-up and resets by pull-down. Each refresh or load-more sets page
 * and then calls one of four fetch methods. Each fetch method sends page to a cloud function, and
 * its callback either replaces or extends the shared records list before notifying the adapter.
 * The callback also closes the refresh or load-more state and switches between the list and the
 * empty view. On error, loadFailed moves page back so that the next attempt asks the server for
 * the same page again.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.models.ExpenseRecord;
import com.daltetec.com.xichuangzhu.vip.models.IncomeRecord;
import com.daltetec.com.xichuangzhu.vip.models.RechargeRecord;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoneyRecordActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener,OnRefreshListener{

    private RecyclerView recyclerView;
    private SmartRefreshLayout swipeRefreshLayout;
    private TextView empty;
    /**
     * The title switch covers only 0 to 3, so any other value leaves the title text from the
     * layout. The fetch switches send every value other than 0, 1 and 2 to the recharge request.
     */
    private int type;//记录类型：0收入 1支出 2提现 3充值
    /**
     * Page is changed before each request is sent, so while a request is in flight it holds the
     * page being asked for, not the last page received.
     */
    private int page = 1;//分页
    private int lastPage = 1;//刷新前的页，刷新失败时恢复
    /**
     * This is the same list object the adapter reads. Callbacks change it in place and then call
     * notifyDataSetChanged, and it is cleared only when a page-1 response brings rows.
     */
    private List<AVObject> records = new ArrayList<>();
    private MoneyRecordAdapter adapter;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_record);
        // When the extra is absent it defaults to 0, so the screen shows income records.
        type = getIntent().getIntExtra("type",0);
        title = findViewById(R.id.title_text);
        switch (type){
            case 0:
                title.setText("收入记录");
                break;
            case 1:
                title.setText("支出记录");
                break;
            case 2:
                title.setText("提现记录");
                break;
            case 3:
                title.setText("充值记录");
                break;
        }
        empty = findViewById(R.id.empty);
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//当数据为空时，重试功能
                // The empty callback hides the refresh layout, so it has to be shown again before
                // autoRefresh can run onRefresh from page 1.
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                swipeRefreshLayout.autoRefresh();
            }
        });


        swipeRefreshLayout =  findViewById(R.id.m_mswip);

        swipeRefreshLayout.setOnLoadMoreListener(this);//上拉加载更多
        swipeRefreshLayout.setOnRefreshListener(this);//下拉刷新

        recyclerView =  findViewById(R.id.m_mrecyl);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerDecoration(this, Utils.dip2px(this,15f), 1));
        // The adapter gets the records reference directly, which is why later changes to records
        // show up after a notify.
        adapter = new MoneyRecordAdapter(this, records);
        recyclerView.setAdapter(adapter);
        // autoRefresh starts the first load by calling onRefresh, so nothing is fetched directly
        // in onCreate.
        swipeRefreshLayout.autoRefresh();
    }


    /**
     * Closes the screen. It takes a View so that it can be used as a click handler.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }

    /**
     * 获取赏识的记录
     */
    private void getIncomeRes() {
        Map<String, String> map = new HashMap<>();
        // The cloud function parameters are strings, so the page number is sent as its decimal
        // text, for example "2".
        map.put("page", page + "");
        AVCloudApiUtils.rpcFunctionInBackground("getIncomeRecords", map, new FunctionCallback<List<IncomeRecord>>() {
            @Override
            public void done(List<IncomeRecord> object, AVException e) {
                if (e != null) {
                    // An error leaves records as they are and hands the page rollback to
                    // loadFailed.
                    loadFailed();
                    return;
                }
                if (null != object && object.size() != 0) {//获取的数据不为空
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    // Page 1 means this response answers a refresh, so old rows are dropped only
                    // now, after new data has arrived. Until then the previous rows stay on
                    // screen.
                    if(page == 1){//page为1时刷新，先删除旧数据记录
                        records.clear();
                        swipeRefreshLayout.finishRefresh();
                    }else{//否则则为加载更多。
                        swipeRefreshLayout.finishLoadMore();
                    }
                    records.addAll(object);
                    adapter.notifyDataSetChanged();
                }else if (page == 1) {//当返回数据为空，因page为1，而显示无数据
                    swipeRefreshLayout.finishRefresh();
                    empty.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                } else {//当返回数据为空，page因为不是1，上拉加载更多，显示没有更多数据
                    // The footer is put into its no-more-data state, and page keeps its increased
                    // value.
                    swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }

    /**
     * 获取支出的记录
     */
    private void getConsumeRes() {
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        // Same flow as getIncomeRes, but against the expense function. Its typed ExpenseRecord
        // results pick the expense layout in the adapter.
        AVCloudApiUtils.rpcFunctionInBackground("getExpenseRecords", map, new FunctionCallback<List<ExpenseRecord>>() {
            @Override
            public void done(List<ExpenseRecord> object, AVException e) {
                if (e != null) {
                    loadFailed();
                    return;
                }
                if (null != object && object.size() != 0) {//获取的数据不为空
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if(page == 1){
                        records.clear();
                        swipeRefreshLayout.finishRefresh();
                    }else{
                        swipeRefreshLayout.finishLoadMore();
                    }
                    records.addAll(object);
                    adapter.notifyDataSetChanged();
                }else if (page == 1) {
                    swipeRefreshLayout.finishRefresh();
                    empty.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                } else {
                    swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }
    /**
     * 获取提现的记录
     */
    private void getTakeRes() {
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        // Withdraw results come back as plain AVObject, and that is what sends them to the
        // adapter's last branch.
        AVCloudApiUtils.rpcFunctionInBackground("getWithdrawRecords", map, new FunctionCallback<List<AVObject>>() {
            @Override
            public void done(List<AVObject> object, AVException e) {
                if (e != null) {
                    loadFailed();
                    return;
                }
                if (null != object && object.size() != 0) {//获取的数据不为空
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if(page == 1){
                        records.clear();
                        swipeRefreshLayout.finishRefresh();
                    }else{
                        swipeRefreshLayout.finishLoadMore();
                    }
                    records.addAll(object);
                    adapter.notifyDataSetChanged();
                }else if (page == 1) {
                    swipeRefreshLayout.finishRefresh();
                    empty.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                } else {
                    swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }
    /**
     * 获取充值的记录
     */
    private void getRechargeRes() {
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        // Same flow again, against the recharge function. RechargeRecord results get the payment
        // badge and the coin text in the adapter.
        AVCloudApiUtils.rpcFunctionInBackground("getRechargeRecords", map, new FunctionCallback<List<RechargeRecord>>() {
            @Override
            public void done(List<RechargeRecord> object, AVException e) {
                if (e != null) {
                    loadFailed();
                    return;
                }
                if (null != object && object.size() != 0) {//获取的数据不为空
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if(page == 1){
                        records.clear();
                        swipeRefreshLayout.finishRefresh();
                    }else{
                        swipeRefreshLayout.finishLoadMore();
                    }
                    records.addAll(object);
                    adapter.notifyDataSetChanged();
                }else if (page == 1) {
                    swipeRefreshLayout.finishRefresh();
                    empty.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                } else {
                    swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
        });
    }

    /**
     * Example: with page at 3, a refresh sets lastPage to 3 and page to 1. If it fails, page goes
     * back to 3, so the next load-more asks for 4. If a load-more from 3 to 4 fails, page drops
     * back to 3, so a retry asks for 4 again.
     */
    private void loadFailed() {//请求出错，保留当前数据，允许重试
        if (page == 1) {
            page = lastPage;
            // Passing false marks the refresh as failed instead of successful.
            swipeRefreshLayout.finishRefresh(false);
        } else {
            page--;
            swipeRefreshLayout.finishLoadMore(false);
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        //滚动到底部加载
        page++;
        switch (type) {
            case 0:
                getIncomeRes();
                break;
            case 1:
                getConsumeRes();
                break;
            case 2:
                getTakeRes();
                break;
            default:
                getRechargeRes();
                break;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        //下拉刷新
        lastPage = page;
        page = 1;
        switch (type) {
            case 0:
                getIncomeRes();
                break;
            case 1:
                getConsumeRes();
                break;
            case 2:
                getTakeRes();
                break;
            default:
                getRechargeRes();
                break;
        }
    }




}
