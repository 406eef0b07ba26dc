/*
 * Shows a paged list of users that a given user follows (position 0) or that follow that user (any
 * other position), as a view that callers get from getView(). The constructor inflates the layout
 * and picks the empty-state text and the isMe flag. It then registers this object as the refresh
 * and load-more listener and starts a refresh. onRefresh and onLoadMore set pageIndex and call
 * getFllowers, which asks a cloud function for that page. The reply is merged into the one list
 * that the adapter displays. Tapping a row opens that user's home page.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FindCallback;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.MyAttentionAdapter;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAttentionListView implements OnLoadMoreListener, OnRefreshListener{
	/**
	 * 关注列表
	 */
	private ListView lv;
	/**
	 * 关注的人列表
	 */
	private List<AVUser> list = new ArrayList<AVUser>();
	/**
	 * 当前页码
	 */
	private int pageIndex = 1;
	/**
	 * 每页默认数量
	 */
	private int pageCount = 15;
	private TextView empty;
	private Context context;
	private MyAttentionAdapter adapter;
	private int position;
	private View view;
	private AVUser user;
	/**
	 * 是否是自己
	 */
	private boolean isMe = true;
	private SmartRefreshLayout swipeRefreshLayout;

	/**
	 * position 0 selects followees and any other value selects followers. initView runs here, so
	 * getView() returns a view as soon as construction ends.
	 */
	public MyAttentionListView(Context context, int position, AVUser user) {
		super();
		this.context = context;
		this.position = position;
		this.user = user;
		initView();
	}
	public View getView() {
		return view;
	}

	private void initView() {
		this.view = LayoutInflater.from(context).inflate(R.layout.attention_list_view, null);
		empty = (TextView) view.findViewById(R.id.empty);
		// An empty first page hides the refresh layout, so it must be made visible again before
		// autoRefresh can show the refresh and reload page 1.
		empty.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				swipeRefreshLayout.setVisibility(View.VISIBLE);
				swipeRefreshLayout.autoRefresh();
			}
		});
		// This compares object identity with the current user. The result picks the empty-state
		// wording and the isMe flag handed to the adapter.
		if(user == AVUser.getCurrentUser()){
			if(position == 0){
				empty.setText("你还未关注任何人哦");
			}else{
				empty.setText("还没有人关注你哦");
			}
			isMe = true;
		}else {
			if(position == 0){
				empty.setText("TA还未关注任何人哦");
			}else{
				empty.setText("还没有人关注TA哦");
			}
			isMe = false;
		}
		swipeRefreshLayout = view.findViewById(R.id.swipe);
		swipeRefreshLayout.setOnLoadMoreListener(this);
		swipeRefreshLayout.setOnRefreshListener(this);
		lv = (ListView) view.findViewById(R.id.attention_list_view);
		// The adapter holds this same list instance, and the callbacks change it in place and then
		// notify. Reassigning list would leave the adapter showing a stale copy.
		adapter = new MyAttentionAdapter(context, list, isMe);
		lv.setAdapter(adapter);
		// autoRefresh leads to onRefresh, so the listeners set above must already be in place for
		// the first load of page 1 to reach this object.
		swipeRefreshLayout.autoRefresh();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(list != null && list.size() > 0){
					MyHomePageActivity.open(context, list.get(position));
				}
			}
		});
	}


	/**
	 * 获取关注信息
	 */
	private void loadData(){

		AVQuery<AVUser> query = null;
		if(position == 0){
			query = AVUser.followeeQuery(user.getObjectId(), AVUser.class);
			query.include("followee");
		}else {
			query = AVUser.followerQuery(user.getObjectId(), AVUser.class);
			query.include("follower");
		}
		query.setLimit(pageCount);
		// pageIndex is 1-based. With pageIndex 3 and pageCount 15 the query skips 30 rows and
		// returns rows 31 to 45.
		query.skip((pageIndex-1)*pageCount);
		AVCloudApiUtils.findInBackground(query, new FindCallback<AVUser>() {
			public void done(List<AVUser> objects, AVException e) {
				if(objects != null && objects.size() != 0){
					swipeRefreshLayout.setVisibility(View.VISIBLE);
					empty.setVisibility(View.GONE);
					// Page 1 replaces the list, because a refresh starts over. Later pages are
					// appended to it.
					if(pageIndex == 1){
						list.clear();
						swipeRefreshLayout.finishRefresh();
					}else{
						swipeRefreshLayout.finishLoadMore();
					}
					list.addAll(objects);
					adapter.notifyDataSetChanged();

				}else{
					// An empty first page swaps the list for the empty-state text. An empty later
					// page tells the layout there is no more data, which stops further load-more
					// calls.
					if(pageIndex == 1){
						swipeRefreshLayout.finishRefresh();
						empty.setVisibility(View.VISIBLE);
						swipeRefreshLayout.setVisibility(View.GONE);
					}else{
						swipeRefreshLayout.finishLoadMoreWithNoMoreData();
					}
				}
			}

		});
	}

	private void getFllowers(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", pageIndex + "");
		params.put("userId", user.getObjectId());
		// The cloud function name depends on position, and the page number is sent as a string.
		// pageCount is not sent, so the server decides the page size.
		AVCloudApiUtils.rpcFunctionInBackground(position == 0 ? "getFollowees" : "getFollowers", params, new FunctionCallback<List<AVUser>>() {
			public void done(List<AVUser> objects, AVException e) {
				// finishRefresh(false) and finishLoadMore(false) end the spinner as a failure. The
				// list keeps what it already showed.
				if(e != null){
					if(pageIndex == 1){
						swipeRefreshLayout.finishRefresh(false);
					}else{
						pageIndex -= 1;
						swipeRefreshLayout.finishLoadMore(false);
					}
					return;
				}
				if(objects != null && objects.size() != 0){
					swipeRefreshLayout.setVisibility(View.VISIBLE);
					empty.setVisibility(View.GONE);
					if(pageIndex == 1){
						list.clear();
						swipeRefreshLayout.finishRefresh();
					}else{
						swipeRefreshLayout.finishLoadMore();
					}
					list.addAll(objects);
					adapter.notifyDataSetChanged();

				}else{
					if(pageIndex == 1){
						swipeRefreshLayout.finishRefresh();
						empty.setVisibility(View.VISIBLE);
						swipeRefreshLayout.setVisibility(View.GONE);
					}else{
						swipeRefreshLayout.finishLoadMoreWithNoMoreData();
					}
				}
			}

		});
	}

	@Override
	public void onLoadMore(RefreshLayout refreshlayout) {
		// pageIndex is raised before the reply comes back. A failed load-more lowers it again, so
		// that page is asked for next time.
		pageIndex += 1;
		getFllowers();
	}

	@Override
	public void onRefresh(RefreshLayout refreshlayout) {
		// Resetting to 1 makes the callback clear the list instead of appending to it.
		pageIndex = 1;
		getFllowers();
	}
}
