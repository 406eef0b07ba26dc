/*
 * Shows the works returned by the cloud function getLikedWorks2 as a paged list that can be
 * filtered by dynasty, author and kind. onCreate builds the views and sets up bottom-of-list
 * paging and long-press removal, then loads the first page. loadWorks sends the current page
 * number and filters to the server. It then appends the returned works to workList, or replaces
 * its contents on page 1, and the adapter draws that list. Choosing a filter resets the page
 * number to 1 and reloads. Removing a like calls unlikeWork and drops the matching row once the
 * server confirms.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.appbar.AppBarLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.poetry.adapter.WorksRecycleAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.CollectFiltersView;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorksCollectionActivity extends XCZBaseFragmentActivity {
    private LinearLayout topLine;
    private AppBarLayout appBarLayout;
    private RecyclerView recyclerView;
    private TextView resultTxt,empty;
    private CollectFiltersView workFiltersView;
    private WorksRecycleAdapter adapter;
    /**
     * The adapter is built over this same list instance, so every change here needs an adapter
     * notify call before it shows on screen.
     */
    private List<Works> workList=new ArrayList<>();
    private ImageView downArr;
    private LoadingDialog dialog;
    /**
     * One-based page number sent to the server; raised before a next-page request and lowered
     * again if that request fails.
     */
    private int pageIndex=1;
    /**
     * Page size sent as perPage; the scroll listener also uses it to decide whether another page
     * can exist.
     */
    private int pageItem=30;
    /**
     * Mirrors the app bar state: the offset listener sets it and tapping the top line toggles it.
     */
    private boolean isExpanded=false;
    private boolean isLoading=false;
    /**
     * Current filter values; an empty or null value leaves that filter out of the request.
     */
    private String sdynasty;
    private Authors sAuthor;
    private String sforms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works_collection);
        dialog=new LoadingDialog(this);
        initView();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                L.i("scr=="+workList.size()+"=="+pageIndex);
                if (isLoading) return;
                // canScrollVertically(1) is false only once the list cannot scroll further down.
                if (!recyclerView.canScrollVertically(1)) { // 只滑到底部才调取
                    // With 30 per page, a full first page of 30 gives 30 >= 30*1, so page 2 is
                    // requested; a first page of 25 fails the test, and no further page is
                    // fetched.
                    if(workList.size()>=pageItem*pageIndex) {  //正常情况一页被塞满了才去拉取
                        L.i("scr========" + workList.size() + "==" + pageIndex * pageIndex);
                        pageIndex++;
                        loadWorks();
                    }
                }
            }
        });
        // The position comes from the adapter at press time; cancleCollectWor checks it against
        // the list size before using it.
        adapter.setLongClick(new WorksRecycleAdapter.LongListener() {  //长按出现取消收藏
            @Override
            public void onLong(int position) {
                new AlertDialog.Builder(WorksCollectionActivity.this).
                        setItems(new String[]{"取消收藏"}, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                cancleCollectWor(position);
                            }
                        }).show();
            }
        });
        // The first load uses page 1 with no filters set.
        loadWorks();
    }

    public  void onComeBackForFinish(View view){
        finish();
    }

    private void initView(){
        topLine=findViewById(R.id.fw_topline);
        downArr=findViewById(R.id.down_arr);
        resultTxt=findViewById(R.id.fw_result);
        workFiltersView=findViewById(R.id.fw_filter);
        workFiltersView.setType(0);
        appBarLayout=findViewById(R.id.fw_appbar);
        recyclerView=findViewById(R.id.fw_recycle);
        empty = findViewById(R.id.empty);
        // A filter selection stores the three values, rebuilds the summary label and reloads from
        // page 1.
        workFiltersView.setChangeListener(new CollectFiltersView.ChangeFragmentListener() {
            @Override
            public void onSelect(String ddynasty, Authors dauthor, String dkind) {
                sdynasty=ddynasty;
                sforms=dkind;
                sAuthor=dauthor;
                L.i("sel===="+sdynasty+sforms);
                // The label joins the non-empty parts with " - ", so dynasty D, author A and kind
                // K give "D - A - K", and kind K alone gives "K".
                StringBuilder builder=new StringBuilder();
                if(!TextUtils.isEmpty(ddynasty)){
                    builder.append(ddynasty);
                    }
                if(dauthor!=null) {
                    if (!TextUtils.isEmpty(builder)) builder.append(" - ");
                        builder.append(dauthor.getName());
                    }
                if(!TextUtils.isEmpty(dkind)){
                    if(!TextUtils.isEmpty(builder))builder.append(" - ");
                        builder.append(dkind);
                    }

                // With no filter chosen, the label reads 不限.
                if(TextUtils.isEmpty(builder))builder.append("不限");
                 resultTxt.setText(builder);
                 // Resetting to page 1 makes the next result replace the list instead of being
                 // appended to it.
                 pageIndex=1;
                 loadWorks();
            }

            @Override
            public void onChange(int i) {

            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Offset 0 means fully expanded, and a magnitude at or beyond the total scroll
                // range means fully collapsed; offsets in between leave the flag and arrow
                // unchanged.
                if (verticalOffset == 0) {
                    //展开状态
                    isExpanded=true;
                    downArr.setRotation(180f);
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    //折叠状态
                    isExpanded=false;
                    downArr.setRotation(0);
                }
            }
        });
        // The app bar starts collapsed, because isExpanded is still false here.
        appBarLayout.setExpanded(isExpanded);
        topLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isExpanded=!isExpanded;
                appBarLayout.setExpanded(isExpanded,true);
                if(isExpanded){
                    // On expanding, the list also scrolls back to its first row.
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter=new WorksRecycleAdapter(this,workList);
        adapter.setFromCollect(true);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows the loading dialog, builds the request from pageIndex, pageItem and the filter fields,
     * and updates workList in the callback.
     */
    private void loadWorks(){
        L.i("scr======load");
            dialog.show();
            Map<String,Object> param=new HashMap<>();
            param.put("page",pageIndex);
            param.put("perPage",pageItem);
            // The tr flag is added only when the application's getFanjian value is "2".
            if("2".equals(XichuangzhuApplication.getInstance().getFanjian()))param.put("tr",true);
            if(!TextUtils.isEmpty(sdynasty))param.put("dynasty",sdynasty);
            if(sAuthor!=null)param.put("authorId",sAuthor.getObjectId());
           // The kind label is sent as its code from getForm, so a label that matches no known
           // form is sent as "".
           if(!TextUtils.isEmpty(sforms)) param.put("kind",getForm(sforms));
            AVCloudApiUtils.rpcFunctionInBackground("getLikedWorks2", param, new FunctionCallback<List<Works>>() {
                @Override
                public void done(List<Works> object, AVException e) {
                    if(dialog!=null)dialog.dismiss();
                    // A failed request beyond page 1 rolls pageIndex back, so the next scroll to
                    // the bottom asks for the same page again. A failure on page 1 is not returned
                    // early here.
                    if(e!=null&&pageIndex>1){
                        pageIndex--;
                        return;
                    }
                    // A null or empty result on page 1 shows the empty view. On a later page it
                    // means there is nothing more to add, and the list is left as it is.
                    if (null == object || object.isEmpty()) {//加载完毕
                       if(pageIndex==1) {
                           empty.setVisibility(View.VISIBLE);
                           recyclerView.setVisibility(View.GONE);
                       }
                        return;
                    }
                    empty.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // The old rows are cleared only when page 1 returns data, so they stay visible
                    // until the new results arrive.
                    if(pageIndex==1)workList.clear();
                    workList.addAll(object);
                    adapter.notifyDataSetChanged();
                }
            });
    }

    private String getForm(String form){
        // Compares the label with each string resource in turn and returns "shi", "ci", "wen",
        // "qu" or "fu"; any other label gives "".
        return this.getString(R.string.shi).equals(form) ? "shi" : (this.getString(R.string.ci)).equals(form) ? "ci" : (this.getString(R.string.wen)).equals(form) ? "wen" : (this.getString(R.string.qu)).equals(form) ? "qu" : (this.getString(R.string.fu)).equals(form) ? "fu" : "";

    }

    private void cancleCollectWor(int pos){
        // Out-of-range positions are ignored.
        if(pos>=workList.size())return;
        Map<String, Object> params = new HashMap<>();
        final Works work=workList.get(pos);
        params.put("workId",work.getObjectId());
        AVCloudApiUtils.callFunctionInBackground("unlikeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException avException) {
               // The removal counts as a success only when there is no exception and the result is
               // non-null.
               if(avException==null&&object!=null){
                   ToastUtils.shortShowToast("取消成功");
                   try {
                       // The row is looked up again after the asynchronous call returns. Any exception
                       // from the removal is swallowed, so the screen keeps running.
                       int idx=workList.indexOf(work);
                       if(idx>=0){
                           workList.remove(idx);
                           adapter.notifyItemRemoved(idx);
                       }
                   }catch (Exception e){

                   }

               }else{
                   ToastUtils.shortShowToast("取消失败");
               }
            }
        });

    }







}
