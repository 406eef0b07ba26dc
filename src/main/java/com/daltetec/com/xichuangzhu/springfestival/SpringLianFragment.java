/*
 * Lists spring couplets in two tabs, "all" (cloud function getCoupletsByTime) and "my"
 * (getMyCouplets), fetched 30 per page through AVCloudApiUtils. Each tab keeps its own cache list
 * and page counter, and the adapter shows the shared couplets list, which is refilled from
 * whichever cache matches type. The header's tab clicks switch type, pull-to-refresh resets both
 * counters and refetches both tabs, and load-more advances only the active tab. onResume refreshes
 * once after Constant.hasAddCouplet is set.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.SwipeRefreshLayout;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpringLianFragment extends Fragment implements SwipeRefreshLayout.OnLoadListener, androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {
    private View view;
    /**
     * Backing list of the adapter; it is cleared and refilled in place rather than reassigned, so
     * the adapter built in initview keeps seeing the current rows.
     */
    private  List<Couplet> couplets=new ArrayList<>();
    private List<Couplet> allCouplets=new ArrayList<>();
    private List<Couplet> myCouplets=new ArrayList<>();
    /**
     * Page counters start at 1; page 1 means a refresh that replaces the cache, and any higher
     * page appends to it.
     */
    private int allPage=1;
    private int myPage=1;
    private int perPage=30;
    /**
     * 0 selects the "all" tab and 1 the "my" tab, matching the values SpringLianHeader passes to
     * click.
     */
    private int type=0;

    private SpringLianHeader header;
    private ListView listView;
    private SpringLianAdapter adapter;
    private LoadingDialog dialog;
    private SwipeRefreshLayout swipeRefreshLayout;

    public SpringLianFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_spring_lian, container, false);
        initview();
        return view;
    }
    private void initview(){
        dialog = new LoadingDialog(getActivity());
        swipeRefreshLayout = view.findViewById(R.id.lian_swip);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        listView =  view.findViewById(R.id.lian_list);
        header=new SpringLianHeader(getActivity());
        // The header is added as a non-selectable item but still occupies list position 0, which
        // the click handler below has to skip.
        listView.addHeaderView(header,null,false);
        adapter=new SpringLianAdapter(getActivity(),couplets);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(position==0){
                    return;
                }
                // Rows after the header are shifted by one, so position 3 maps to adapter item 2.
                Couplet couplet= (Couplet) adapter.getItem(position-1);
                // The couplet is handed over as the string from its toString, under the "couplet"
                // extra.
                startActivity(new Intent(getActivity(), SpringLianActivity.class).putExtra("couplet",couplet.toString()));
            }
        });
        header.setListener(new SpringLianHeader.SpringClickListener() {
            @Override
            public void click(int type) {
                swipeRefreshLayout.setEmpty(false);
                header.setEmpty(false);
                SpringLianFragment.this.type=type;
                if(type==0){
                    // A tab whose cache is still empty triggers a fetch; otherwise its cached rows
                    // are swapped in without a network call.
                    if(allCouplets.size()==0){
                        getCouplets();
                    }else {
                        couplets.clear();
                        couplets.addAll(allCouplets);
                        adapter.notifyDataSetChanged();
                    }
                }else {
                    if(myCouplets.size()==0){
                        getMyCouplets();
                    }else {
                        couplets.clear();
                        couplets.addAll(myCouplets);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // Both tabs load up front, so switching to "my" usually shows cached rows at once.
        getCouplets();
        getMyCouplets();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(Constant.hasAddCouplet){
            // The flag is cleared before refreshing so the refresh runs only once per added
            // couplet.
            Constant.hasAddCouplet=false;
            onRefresh();
        }
    }

    @Override
    public void onLoad(){
        if(type==0){
            allPage++;
            getCouplets();
        }else {
            myPage++;
            getMyCouplets();
        }

    }
    @Override
    public void onRefresh() {
        // Both counters reset so each callback takes its page-1 branch, replacing its cache; only
        // the active tab's rows are copied to the screen.
        allPage=1;
        myPage=1;
        getCouplets();
        getMyCouplets();
    }

    private void getCouplets() {
        // Page 1 shows the pull-down spinner and later pages show the modal dialog; every callback
        // dismisses the dialog whichever was used.
        if(allPage==1){
            swipeRefreshLayout.setRefreshing(true);
        }else {
            dialog.show();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("page", allPage);
        params.put("perPage", perPage);
        AVCloudApiUtils.rpcFunctionInBackground("getCoupletsByTime", params, new FunctionCallback<List<Couplet>>() {
            @Override
            public void done(List<Couplet> object, AVException avException) {
                if(dialog!=null){
                    dialog.dismiss();
                }
                // A null list and an empty page land in the else branch, treated as no more data;
                // an error on a later page rolls the page counter back instead.
                if(avException==null&&object!=null&&object.size()>0 ){
                    if(allPage==1){
                        swipeRefreshLayout.setRefreshing(false);
                        // The cache is cleared only once a first page has arrived, so a failed
                        // refresh leaves the old rows in place.
                        allCouplets.clear();
                    }else {
                        swipeRefreshLayout.setLoading(false,false);
                    }
                    allCouplets.addAll(object);
                    // The cache is always updated, but the display only when "all" is active at
                    // callback time; a tab switched while the request was pending gets its rows on
                    // the next header click.
                    if(type==0){
                        couplets.clear();
                        couplets.addAll(allCouplets);
                        adapter.notifyDataSetChanged();
                    }
                }else {
                    if(allPage==1){
                        swipeRefreshLayout.setRefreshing(false);
                    }else if(avException!=null){
                        // Rolling back keeps the counter on the last loaded page, e.g. a failed
                        // page 3 leaves allPage at 2, so the next onLoad asks for page 3 again.
                        allPage--;
                        swipeRefreshLayout.setLoading(false,false);
                    }else {
                        // A successful but empty later page ends loading with the second flag
                        // true, unlike the error case above.
                        swipeRefreshLayout.setLoading(false,true);
                    }
                }
            }
        });
    }

    /**
     * Same flow as getCouplets, driven by myPage and filling myCouplets, but the display updates
     * when type is 1.
     */
    private void getMyCouplets() {
        if(myPage==1){
            swipeRefreshLayout.setRefreshing(true);
        }else {
            dialog.show();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("page", myPage);
        params.put("perPage", perPage);
        AVCloudApiUtils.rpcFunctionInBackground("getMyCouplets", params, new FunctionCallback<List<Couplet>>() {
            @Override
            public void done(List<Couplet> object, AVException avException) {
                if(dialog!=null){
                    dialog.dismiss();
                }
                if(avException==null&&object!=null&&object.size()>0 ){
                    if(myPage==1){
                        swipeRefreshLayout.setRefreshing(false);
                        myCouplets.clear();
                    }else {
                        swipeRefreshLayout.setLoading(false,false);
                    }
                    myCouplets.addAll(object);
                    if(type==1){
                        couplets.clear();
                        couplets.addAll(myCouplets);
                        adapter.notifyDataSetChanged();
                    }
                }else {
                    if(myPage==1){
                        swipeRefreshLayout.setRefreshing(false);
                        // An empty first page of the "my" tab clears its rows and an error keeps
                        // the cached ones; the header's empty message shows when none are left.
                        // The "all" tab keeps its old rows.
                        if(type==1) {
                            couplets.clear();
                            if(avException==null) myCouplets.clear();
                            couplets.addAll(myCouplets);
                            adapter.notifyDataSetChanged();
                            header.setEmpty(myCouplets.isEmpty());
                        }
                    }else if(avException!=null){
                        // Same rollback as for the "all" tab: the next load retries the page that
                        // failed.
                        myPage--;
                        swipeRefreshLayout.setLoading(false,false);
                    }else {
                        swipeRefreshLayout.setLoading(false,true);
                    }
                }
            }
        });
    }

}
