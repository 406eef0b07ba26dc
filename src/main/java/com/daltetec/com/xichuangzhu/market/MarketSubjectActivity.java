/*
 * Shows a store header followed by its products in a pull-to-refresh list. A refresh resets page
 * to 1 and fetches the store through a cloud function. On success the shared datas list is
 * cleared, the store becomes its first item, and the first product page is requested. Loading more
 * increments page and appends the next page. Each product callback ends the refresh or load-more
 * state that started it, choosing by whether page is 1.
 */
package com.daltetec.com.xichuangzhu.market;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.MarketSubAdapter;
import com.daltetec.com.xichuangzhu.model.Product;
import com.daltetec.com.xichuangzhu.model.Store;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketSubjectActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener {

    private MarketSubAdapter subAdapter;
    private RecyclerView recyclerView;
    private SmartRefreshLayout swipeRefreshLayout;
    /**
     * A mixed list: index 0 holds the Store and later entries are products appended page by page.
     * The adapter is given this same list, so changes show after notifyDataSetChanged.
     */
    private List<Object> datas = new ArrayList<>();
    private LoadingDialog dialog;
    private TextView title;
    /**
     * Page number starting at 1. A value of 1 means the refresh path and anything higher means
     * load-more.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_subject);
        dialog = new LoadingDialog(this);
        title = (TextView) findViewById(R.id.title_text)   ;
        swipeRefreshLayout = (SmartRefreshLayout) findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadMoreListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        subAdapter = new MarketSubAdapter(this,datas);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(subAdapter);
        // autoRefresh fires onRefresh, which starts the first load.
        swipeRefreshLayout.autoRefresh();
    }

    public void onComeBackForFinish(View view) {
        this.finish();
    }

    private void getStoreData() {
        AVCloudApiUtils.rpcFunctionInBackground("getGugongStoreInfo", null, new FunctionCallback<Store>() {
            @Override
            public void done(Store object, AVException e) {
                // On failure the refresh spinner is finished here; on success getProductData
                // calls finishRefresh.
                if (e == null&&object!=null) {
                    title.setText(object.getName());
                    // The list is cleared only once the store arrives, so old rows stay visible
                    // during a refresh and stay in place if it fails.
                    datas.clear();
                    datas.add(object);
                    subAdapter.notifyDataSetChanged();
                    getProductData();
                } else {
                    swipeRefreshLayout.finishRefresh();
                }

            }
        });

    }
    private void getProductData() {
        Map<String, Object> params = new HashMap<String, Object>();
        // Sent as a string; page 3 becomes "3".
        params.put("page", "" + page);

        AVCloudApiUtils.rpcFunctionInBackground("getGugongProducts", params, new FunctionCallback<List<Product>>() {
            @Override
            public void done(List<Product> list, AVException e) {
                if(dialog!=null)
                dialog.dismiss();
                // Success needs no error and a non-empty list. On page 1 a failure or empty result
                // just ends the refresh. On later pages it marks that no more data follows, and
                // page keeps its incremented value.
                if (e == null && list != null&&list.size()>0) {
                    if (page == 1) {
                        swipeRefreshLayout.finishRefresh();
                    }else {
                        swipeRefreshLayout.finishLoadMore();
                    }
                    datas.addAll(list);
                    subAdapter.notifyDataSetChanged();
                } else {
                    if (page==1){
                        swipeRefreshLayout.finishRefresh();
                    }else {
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }



    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // After the first page, page becomes 2 and its products are appended after the rows
        // already shown.
        page++;
        getProductData();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Resetting before getStoreData makes the chained getProductData fetch page 1 and handle
        // its result as a refresh.
        page = 1;
        getStoreData();
    }
}
