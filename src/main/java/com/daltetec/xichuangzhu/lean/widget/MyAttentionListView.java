/*
 * Builds a paged, pull-to-refresh list of the current user's followees (position 0) or followers
 * (any other position) and exposes it through getView. Refresh resets to page 1 and load-more
 * advances one page. loadData queries the follow relation in pages of 15, and its callback appends
 * rows, replaces them or shows the empty text. Each request remembers its page, so replies for a
 * page that is no longer current are dropped. Tapping a row opens that user's home page.
 */
package com.daltetec.xichuangzhu.lean.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.adapter.MyAttentionAdapter;
import com.daltetec.xichuangzhu.lean.me.MyHomePageActivity;
import com.daltetec.xichuangzhu.lean.utils.LoadingDialog;
import com.daltetec.xichuangzhu.lean.utils.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MyAttentionListView implements SwipeRefreshLayout.OnLoadListener,  android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener{

    private Context context;
    private int position;
    private View view; //视图
    private ListView lv;
    private List<AVUser> list = new ArrayList<>();
    private MyAttentionAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * 1-based page number; the query skips (pageIndex-1)*pageCount rows, so page 3 skips 30.
     */
    private int pageIndex = 1;
    private int pageCount = 15;
    private LoadingDialog dialog;
    private TextView empty;

    public MyAttentionListView(Context context, int position) {
        this.context = context;
        this.position = position;
        initView();
    }

    public View getView() {
        return view;
    }

    private void initView(){
        view = LayoutInflater.from(context).inflate(R.layout.attention_list_view,null);
        empty = (TextView)view.findViewById(R.id.empty);
        if (position == 0){
            empty.setText("你还未关注任何人哦");
        }else {
            empty.setText("还没有人关注你哦");
        }
        dialog = new LoadingDialog(context);
        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColors();
        lv = (ListView) view.findViewById(R.id.attention_list_view);
        adapter = new MyAttentionAdapter(context,list);
        lv.setAdapter(adapter);
        // The first load starts from the constructor, so a user must be signed in when this object
        // is built.
        loadData();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The flag tells the home page whether the tapped user is the signed-in one. With
                // no signed-in user the id is empty and the flag false.
                if (list!=null && list.size()>0){
                    AVUser me = AVUser.getCurrentUser();
                    String userId = me != null ? me.getObjectId() : "";
                    String objectId = list.get(position).getObjectId();
                    Intent it = new Intent(context, MyHomePageActivity.class);
                    it.putExtra("back", "返回");
                    it.putExtra("user", (Parcelable) list.get(position));
                    it.putExtra("flag", userId.equals(objectId));
                    context.startActivity(it);
                }
            }
        });
    }

    //0 我的关注 1我的粉丝
    private void loadData(){
        // Page 1 shows the pull-to-refresh spinner; later pages use the loading dialog.
        if (pageIndex == 1){
            swipeRefreshLayout.setRefreshing(true);
        }else {
            dialog.show();
        }
        AVUser user = AVUser.getCurrentUser();
        AVQuery<AVUser> query;
        if (position == 0){
            query = AVUser.followeeQuery(user.getObjectId(), AVUser.class);
            query.include("followee");
        }else {
            query = AVUser.followerQuery(user.getObjectId(), AVUser.class);
            query.include("follower");
        }
        query.setLimit(pageCount);
        query.skip((pageIndex - 1) * pageCount);
        // Captured so the callback can compare it with pageIndex, which onRefresh or onLoad may
        // have changed in the meantime.
        final int page = pageIndex;
        query.findInBackground(new FindCallback<AVUser>() {
            @Override
            public void done(List<AVUser> followerList, AVException e) {
                dialog.dismiss();
                // A reply for a page that is no longer current, or an error, only stops the spinner.
                if (page != pageIndex || e != null) {
                    if (page == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        swipeRefreshLayout.setLoading(false, false);
                        // A failed load-more steps pageIndex back, so the next onLoad asks for the
                        // same page again.
                        if (e != null && page == pageIndex) {
                            pageIndex--;
                        }
                    }
                    return;
                }
                if (followerList != null && followerList.size() != 0) {
                    swipeRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    // Page 1 replaces the list contents, later pages append to them.
                    if (pageIndex == 1){
                        list.clear();
                        swipeRefreshLayout.setRefreshing(false);
                    }else {
                        swipeRefreshLayout.setLoading(false,false);
                    }
                    list.addAll(followerList);
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty first page shows the empty text in place of the list. An empty
                    // later page ends loading with the second flag set to true, the only branch
                    // that does so.
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        empty.setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setVisibility(View.GONE);
                    } else {
                        swipeRefreshLayout.setLoading(false, true);
                    }
                }
            }
        });
    }

    @Override
    public void onLoad() {
        // pageIndex is not rolled back when a load returns nothing.
        pageIndex++;
        loadData();
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes the reply replace the list, and any later page still in flight
        // is dropped as stale.
        pageIndex = 1;
        loadData();
    }
}
