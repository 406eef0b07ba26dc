/*
 * Shows one poem list as a paged, pull-to-refresh RecyclerView, with the list object itself as row
 * 0 and its works below it. The owner can reorder, add and delete entries and change settings;
 * other users can collect the list. onCreate parses the list from the intent, then initView wires
 * the views, asks the cloud for the linked study plan and the collect state, and starts a refresh
 * that drives getPlList. Two parallel lists share positions: pworkList holds the server entry
 * objects that deletes and reorders write back, and workList holds what the adapter draws, so
 * every change at one index must be mirrored in the other.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.callback.DeleteCallback;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.adapter.PListAdapter;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.model.StudyPlan;
import com.daltetec.com.xichuangzhu.plan.PlanDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.UploadingDialog;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoetryListActivity extends XCZBaseFragmentActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {

    private SmartRefreshLayout smartRefreshLayout;//界面布局
    private PoetryList poetryList;
    private RecyclerView recyclerView;
    private PListAdapter adapter;
    private TextView plTitle;
    private TextView plFinsh;
    private ImageView imageMore;
    private ImageView imgCollect;
    private ItemTouchHelper helper;
    private TextView empty;
    /**
     * True when the viewer owns the list, read from the intent extra with false as default; it
     * switches on dragging, deleting and the owner menu entries.
     */
    private Boolean isMe;
    /**
     * Mirrors the server's collect state: checkColl sets it, collect and delCollect flip it, and
     * it decides which of those two calls a tap on imgCollect makes.
     */
    private boolean liked;
    private LinearLayout addedLine;
    private TextView addLine;
    private RelativeLayout planLine;
    private UploadingDialog dialog;
    /**
     * Stays null until getPlan or addToPlan gets a plan back; initPlan shows addLine or addedLine
     * depending on it.
     */
    private StudyPlan studyPlan;
    private ImageView pl_share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_list);
        // The list arrives as a serialized string extra; if parsing yields null, setup stops right
        // after the layout is set, so no listeners are wired and nothing is loaded.
        poetryList = (PoetryList) PoetryList.parseAVObject(getIntent().getStringExtra("poetryList"));
        isMe = getIntent().getBooleanExtra("isMe",false);
        if(poetryList == null)return;
        dialog = new UploadingDialog(this,"正在同步...");
        dialog.setCancelable(false);
        // Read before initView because the adapter is configured with this preference when it is
        // built.
        mHideFirst =  SharedParametersService.getBooleanValue( this, "list_hide_first") ;
        initView();
    }

    private void initView(){
        empty = findViewById(R.id.empty);
        plTitle = findViewById(R.id.pl_title);
        plTitle.setText("");
        plFinsh = findViewById(R.id.pl_finish);
        imageMore = findViewById(R.id.img_more);
        pl_share = findViewById(R.id.pl_share);
        imageMore.setOnClickListener(this);
        plFinsh.setOnClickListener(this);
        pl_share.setOnClickListener(this);
        addLine = findViewById(R.id.addLine);
        addedLine = findViewById(R.id.addedLine);
        planLine = findViewById(R.id.planLine);
        addLine.setOnClickListener(this);
        addedLine.setOnClickListener(this);
        imgCollect = findViewById(R.id.imag_collect);
        // The share button is shown in both branches; owners also get a 50dp right margin on it,
        // and only non-owners have the collect icon made visible here.
        if(!isMe){
            imgCollect.setVisibility(View.VISIBLE);
            pl_share.setVisibility(View.VISIBLE);
        }else {
            pl_share.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams)pl_share.getLayoutParams()).rightMargin = ScreenUtils.dip2px(this,50);
        }
        smartRefreshLayout = findViewById(R.id.swipe);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);
        recyclerView = findViewById(R.id.pl_recyl);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets workList itself, so changing that list and then calling a notify method
        // is what updates the screen.
        adapter = new PListAdapter(this,workList,isMe);
        adapter.setHideFirst(mHideFirst);
        recyclerView.setAdapter(adapter);
        // Owner-only setup: long-press drag is disabled in the callback, so a drag starts only
        // when the adapter reports a handle touch through the toggle listener.
        if(isMe){
            helper = new ItemTouchHelper(callback);
            helper.attachToRecyclerView(recyclerView);
            adapter.setListener(new PListAdapter.ToggleListener() {
                @Override
                public void drag(PListAdapter.ViewHolder viewHolder) {
                    helper.startDrag(viewHolder);
                }
            });
            adapter.setDelListener(new PListAdapter.DeleteListener() {
                @Override
                public void del(int position, boolean flag) {
                    // A true flag asks for confirmation through a one-item dialog first; false
                    // deletes straight away.
                    if(flag){
                        new AlertDialog.Builder(PoetryListActivity.this).setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doDelete(position);
                            }
                        }).show();
                    }else {
                        doDelete(position);
                    }
                }
            });
        }else {
            imageMore.setVisibility(View.GONE);
        }
        // These cloud calls run alongside the first page load, which autoRefresh starts through
        // onRefresh.
        getPlan();
        checkColl();
        smartRefreshLayout.autoRefresh();
    }
    /**
     * delete must run before the removals because it reads the server entry at this position from
     * pworkList. Both lists then drop the same index to stay aligned, and the range-change notify
     * rebinds the later rows whose positions shifted. The row disappears at once, and delete
     * answers a failed server delete with a full refresh.
     */
    private void doDelete(int position){
        delete(position);
        workList.remove(position);
        pworkList.remove(position);
        adapter.notifyItemRemoved(position);
        adapter.notifyItemRangeChanged(position, workList.size());
    }
    public void onComeBackForFinish(View v){
        finish();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pl_share:
                // These fields belong to the base activity and are read by showSharePopupWindow,
                // so all of them are set before that call.
                targetUrl = "http://share.example/list/"+ poetryList.getObjectId();
                userImg = poetryList.getCoverimg();
                shType = 1;
                title = poetryList.getName()+"·诗单·诗词之美";
                content="品味中国诗词之美";
                showSharePopupWindow();
                break;
            case R.id.addedLine:
                if(studyPlan != null) {
                    startActivity(new Intent(this, PlanDetailActivity.class).putExtra("studyPlan", studyPlan.toString()));
                }
                break;
            case R.id.addLine:
                if(Utils.hasLogin(this)) {
                    addToPlan();
                }
                break;
            case R.id.img_more:
                // The switch below is keyed to the owner's five entries; a non-owner's single
                // entry lands on case 0, which does nothing unless isMe is true.
                List<String> list = new ArrayList<>();
                if(isMe) {
                    list.add("编辑诗单");
                    list.add("添加作品");
                    list.add("管理排序");
                    list.add(mHideFirst?"显示首句":"隐藏首句");
                    list.add("删除诗单");
                }else {
                    list.add("收藏");
                }
                MenuDialog.Builder builder = new MenuDialog.Builder(this);

                builder.showItem(list, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position){
                            case 0:
                                if(isMe){
                                    // The result comes back under request code 12 and is handled
                                    // in onActivityResult, which replaces poetryList and redraws
                                    // the header.
                                    PoetryListActivity.this.startActivityForResult(new Intent(PoetryListActivity.this,EditPoetryListActivity.class).putExtra("poetryList",poetryList.toString()),12);
                                }
                                break;
                            case 1:
                                Intent intent = new Intent(PoetryListActivity.this,SearchActivity.class);
                                intent.putExtra("type","writework");
                                // The picked work comes back under request code 11 and is passed
                                // to add.
                                startActivityForResult(intent,11);
                                break;
                            case 2:
                                // Enters sort mode: the finish button replaces the menu, the
                                // adapter shows drag handles, and pull-to-refresh is turned off
                                // until sort mode ends.
                                plFinsh.setVisibility(View.VISIBLE);
                                imageMore.setVisibility(View.GONE);
                                adapter.showButn(true);
                                smartRefreshLayout.setEnabled(false);
                                break;
                            case 3:
                                // Saved under the same key that onCreate reads, so the choice
                                // carries over to the next list that is opened.
                                mHideFirst = !mHideFirst;
                                adapter.setHideFirst(mHideFirst);
                                adapter.notifyDataSetChanged();
                                SharedParametersService.saveBooleanValue( PoetryListActivity.this, "list_hide_first",mHideFirst);
                                break;
                            case 4:
                                // Deletes the whole list object on the server; the screen closes
                                // only when that succeeds.
                                AVCloudApiUtils.deleteInBackground(poetryList, new DeleteCallback() {
                                    @Override
                                    public void done(AVException e) {
                                        if(e == null){
                                            ToastUtils.shortShowToast("删除成功");
                                            finish();
                                        }else {
                                            ToastUtils.shortShowToast("删除失败");
                                        }
                                    }
                                });
                                break;
                        }
                        // The menu is dismissed after any item, including a case that does
                        // nothing.
                        builder.dismiss();
                    }
                });
                break;
            case R.id.pl_finish:
                // Leaving sort mode needs a signed-in user; without one the login screen opens and
                // sort mode stays on.
                if(AVUser.getCurrentUser() == null){
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                plFinsh.setVisibility(View.GONE);
                imageMore.setVisibility(View.VISIBLE);
                adapter.showButn(false);
                smartRefreshLayout.setEnabled(true);
                //排序修改
                order();
                break;
            case R.id.imag_collect:
                if(AVUser.getCurrentUser() == null){
                    startActivity(new Intent(this,LoginActivity.class));
                    return;
                }
                // liked picks the call: an unlike when the list is already collected, a like
                // otherwise.
                if(liked){
                    delCollect();
                }else {
                    collect();
                }
                break;
        }
    }
    /**
     * Pages hold 30 entries and are counted from 1; onRefresh resets the index to 1 and onLoadMore
     * increments it before fetching.
     */
    private int pageCount = 30;
    private int pageIndex = 1;
    private void getPlList() {
        Map<String,Object> params = new HashMap<>();
        params.put("listId",poetryList.getObjectId());
        params.put("page",pageIndex);
        params.put("perPage",pageCount);
        // The "tr" flag is sent only when the application's getFanjian value is "2"; otherwise the
        // key is left out.
        if("2".equals(XichuangzhuApplication.getInstance().getFanjian())){
            params.put("tr", true);
        }
        AVCloudApiUtils.rpcFunctionInBackground( "getListWorks2", params, new FunctionCallback<List<AVObject>>() {
            @Override
            public void done(List<AVObject> jsonlist, AVException e) {
                // A page counts as loaded only with no error and at least one entry; anything else
                // ends the refresh or the load-more instead.
                if(e == null && jsonlist!=null && jsonlist.size()>0){
                    smartRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    // Page 1 rebuilds pworkList from the response and puts poetryList at index 0
                    // of both lists as the header, so index i ≥ 1 refers to the same entry in
                    // each. Example: entries e1, e2, e3 give pworkList [list, e1, e2, e3];
                    // workList starts as [list] and the loop below makes it [list, w1, w2, w3].
                    if(pageIndex == 1){
                        pworkList = new ArrayList<>(jsonlist);
                        workList.clear();
                        workList.add(0,poetryList);
                        pworkList.add(0,poetryList);
                        smartRefreshLayout.finishRefresh();
                    }else {
                        // Later pages are appended before the loop runs, so the loop's removals
                        // can still prune them.
                        pworkList.addAll(jsonlist);
                        smartRefreshLayout.finishLoadMore();
                    }
                    // Entries whose "work" field is null are left out of both lists.
                    for (AVObject work:jsonlist) {
                        if (work.get("work") != null){
                            workList.add( (Works) work.get("work"));
                        }else {
                            // Removing the entry by object keeps the two lists the same length; if
                            // e2 has no work, the result is pworkList [list, e1, e3] and workList
                            // [list, w1, w3].
                            pworkList.remove(work);
                        }
                    }

                    adapter.notifyDataSetChanged();
                }else {
                    // An empty or failed first page shows the empty view and hides the list; the
                    // same result on a later page marks that there is no more data.
                    if(pageIndex == 1){
                        smartRefreshLayout.finishRefresh();
                        empty.setVisibility(View.VISIBLE);
                        smartRefreshLayout.setVisibility(View.GONE);
                    }else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    private void delete(int position){
        L.i("po==" + position);
        // On success the local work count drops by one and the header is redrawn; on failure
        // autoRefresh reloads page 1, which brings back the row that doDelete already removed.
        AVCloudApiUtils.deleteInBackground(pworkList.get(position), new DeleteCallback() {
            @Override
            public void done(AVException e) {
                if(e == null){
                    ToastUtils.shortShowToast("删除成功");
                    poetryList.setWorkCount(poetryList.getWorkCount() - 1);
                    adapter.notifyhead(poetryList);
                }else {
                    ToastUtils.shortShowToast("删除失败");
                    smartRefreshLayout.autoRefresh();
                }
            }
        });
    }
    private void order(){
        // Gives showOrder values that count down from the top, skipping the header at index 0.
        // Example: size 4 gives j=1 → 2, j=2 → 1, j=3 → 0. The header list object at index 0 is
        // still part of the batch saved below, with its showOrder left as it was.
        for (int j = 1; j < pworkList.size(); j++) {
            pworkList.get(j).put("showOrder",pworkList.size() - j - 1);
        }
        // A failed save is reported with a toast.
        AVObject.saveAllInBackground(pworkList).subscribe(o -> {}, throwable -> ToastUtils.shortShowToast("排序保存失败"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Results are matched by the request codes used in the menu, and only when data came back.
        if(requestCode == 11 && data != null){
            Works works = (Works) AVCloudApiUtils.convertAVObject(data.getStringExtra("work"));
            // A work extra that cannot be converted ends here, without any cloud call.
            if(works == null )return ;
            add(works);
        }else if(requestCode == 12 && data != null){
            poetryList =(PoetryList)  AVCloudApiUtils.convertAVObject(data.getStringExtra("poetryList"));
            adapter.notifyhead(poetryList);
        }
    }
    private void add(final Works works){
        Map<String,Object> params = new HashMap<>();
        params.put("listId",poetryList.getObjectId());
        params.put("workId",works.getObjectId());
        AVCloudApiUtils.callFunctionInBackground( "addWorkToList", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                // The cloud function answers with a map: an error, a null answer or "succeeded"
                // false gives the failure toast, and "existed" true means the work is already in
                // the list, so nothing changes locally.
                if(e == null && object!=null){
                    Map<String, Object> map = (Map<String, Object>) object;
                    Boolean flag = (Boolean) map.get("succeeded");
                    Boolean existed = (Boolean) map.get("existed");
                    if(flag){
                        if(existed) {
                            ToastUtils.shortShowToast("诗词已存在");
                        }else {
                            ToastUtils.shortShowToast("加入诗单成功");
                            // The count is raised locally for the header, then autoRefresh reloads
                            // page 1 so the new entry appears in the list.
                            poetryList.setWorkCount(poetryList.getWorkCount() + 1);
                            smartRefreshLayout.autoRefresh();
                        }
                    }else {
                        ToastUtils.shortShowToast("加入诗单失败");
                    }
                }else {
                    ToastUtils.shortShowToast("加入诗单失败");
                }
            }
        });
    }
    private void changePName(final String name){
        poetryList.put("name",name);
        AVCloudApiUtils.saveInBackground(poetryList, new SaveCallback() {
            @Override
            public void done(AVException e) {
                if(e == null){
                    ToastUtils.shortShowToast("修改成功");
                    plTitle.setText(name);
                }else {
                    ToastUtils.shortShowToast("修改失败");
                }
            }
        });
    }
    private void delCollect(){
        Map<String,Object> params = new HashMap<>();
        params.put("listId",poetryList.getObjectId());
        AVCloudApiUtils.callFunctionInBackground( "unlikeList", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                // Errors are silent here: liked and the icon stay unchanged when the unlike call
                // fails.
                if(e == null){
                    liked = false;
                    ToastUtils.shortShowToast("取消成功");
                    imgCollect.setImageResource(R.drawable.collection_off);
                }
            }
        });
    }
    private void collect(){
        Map<String,Object> params = new HashMap<>();
        params.put("listId",poetryList.getObjectId());
        AVCloudApiUtils.callFunctionInBackground( "likeList", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                // When "succeeded" is false, a failure toast shows and the icon is set to off
                // while liked keeps its value; an error gives no feedback at all.
                if(e == null && object!=null){
                    HashMap<String,Object> map = (HashMap<String, Object>) object;
                    boolean flag = (boolean) map.get("succeeded");
                    if(flag){
                        liked = true;
                        ToastUtils.shortShowToast("收藏成功");
                        imgCollect.setImageResource(R.drawable.collection_on);
                    }else {
                        ToastUtils.shortShowToast("收藏失败");
                        imgCollect.setImageResource(R.drawable.collection_off);
                    }

                }
            }
        });
    }
    private void checkColl(){
        // Signed out: the listener is attached at once, so a tap reaches the login redirect in
        // onClick.
        if(AVUser.getCurrentUser() == null){
            imgCollect.setOnClickListener(this);
            return;
        }
        Map<String,Object> params = new HashMap<>();
        params.put("listId",poetryList.getObjectId());
        AVCloudApiUtils.callFunctionInBackground( "checkLikeList", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if(e == null && object!=null){
                    // For signed-in users the collect button gets its click listener only after
                    // this check succeeds. A failed check leaves it without one.
                    imgCollect.setOnClickListener(PoetryListActivity.this);
                    HashMap<String,Object> map = (HashMap<String, Object>) object;
                    liked = (boolean) map.get("liked");
                    if(liked){
                        imgCollect.setImageResource(R.drawable.collection_on);
                    }else {
                        imgCollect.setImageResource(R.drawable.collection_off);
                    }
                }
            }
        });
    }
    /**
     * Server entry objects, with poetryList at index 0 after a first-page load; index-aligned with
     * workList.
     */
    private List<AVObject> pworkList = new ArrayList<>();
    /**
     * Adapter rows: the PoetryList header at index 0, followed by Works items.
     */
    private List<Object> workList = new ArrayList<>();
    /**
     * Whether the adapter hides each work's first line; the value is persisted under
     * "list_hide_first".
     */
    private boolean mHideFirst = false;
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        pageIndex++;
        getPlList();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        pageIndex = 1;
        getPlList();
    }
    /**
     * Attached only for owners; it supports vertical moves and turns off swipes and long-press
     * starts.
     */
    ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback(){

        @Override
        public boolean isLongPressDragEnabled() {
            return  false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // the header row stays fixed; the others can be dragged up and down
            if(viewHolder.getAdapterPosition() == 0){
                return  makeMovementFlags(0, 0);
            }
            return  makeMovementFlags(ItemTouchHelper.UP|ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Dropping onto the header returns early without swapping, so the header stays at
            // index 0.
            if(target.getAdapterPosition() == 0){
                return true;
            }
            // Both lists swap the same indices, so a later order call saves a showOrder that
            // matches what is on screen.
            Collections.swap(workList, viewHolder.getAdapterPosition(), target.getAdapterPosition());
            Collections.swap(pworkList, viewHolder.getAdapterPosition(), target.getAdapterPosition());
            adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
            return  false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back during sort mode leaves sort mode and saves the order instead of closing the
        // screen, without the login check that the finish button makes; the key event is consumed
        // either way, and other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(plFinsh != null && plFinsh.getVisibility() == View.VISIBLE){
                plFinsh.setVisibility(View.GONE);
                imageMore.setVisibility(View.VISIBLE);
                adapter.showButn(false);
                smartRefreshLayout.setEnabled(true);
                //排序修改
                order();
            }else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void getPlan(){
        // Signed out: the plan row is shown at once with studyPlan still null, so it offers the
        // add button.
        if(!Utils.isLogin()){
            initPlan();
            return;
        }
        Map<String,Object> params = new HashMap<>();
        params.put("listId",poetryList.getObjectId());
        AVCloudApiUtils.rpcFunctionInBackground( "getStudyPlanByList", params, new FunctionCallback<StudyPlan>() {
            @Override
            public void done(StudyPlan o, AVException e) {
                // A failed or empty lookup leaves studyPlan as it was, and initPlan still runs so
                // the plan row becomes visible.
                if(e == null && o != null){
                    studyPlan = o;
                }
                initPlan();
            }
        });
    }
    private void initPlan(){
        planLine.setVisibility(View.VISIBLE);
        if(studyPlan == null){
            addLine.setVisibility(View.VISIBLE);
            addedLine.setVisibility(View.GONE);
        }else {
            addLine.setVisibility(View.GONE);
            addedLine.setVisibility(View.VISIBLE);
        }
    }
    private void addToPlan() {
        // The dialog was made non-cancelable in onCreate, so it stays up until the callback
        // dismisses it.
        dialog.show();
        AVCloudApiUtils.rpcFunctionInBackground(
                "createStudyPlanFromList", new HashMap<String, Object>() {{
                    put("listId", poetryList.getObjectId());
                }}, new FunctionCallback<StudyPlan>() {
            @Override
            public void done(StudyPlan plan, AVException e) {
                dialog.dismiss();
                // On success the row switches to the added state. On an error its message is
                // shown, and code 2 also opens the VIP screen. If both the plan and the error are
                // null, nothing happens after the dialog closes.
                if (plan != null && e == null) {
                    studyPlan = plan;
                    showToastInfo("加入成功");
                    initPlan();
                }else if (e != null) {
                    int code = e.getCode();
                    showToastInfo(e.getMessage());
                    if (code == 2) {
                        ActivityRouterUtils.goVipActivity(PoetryListActivity.this);
                    }
                }
            }
        });
    }
}
