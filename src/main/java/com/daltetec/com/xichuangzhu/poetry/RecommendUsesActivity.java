/*
 * Lists the users returned by the getRecommendUsers cloud function, narrowed by a channelId from
 * the intent when one is given, with pull-to-refresh and paged loading. autoRefresh in onCreate
 * triggers onRefresh, which sets page to 1 and calls getUsers; onLoadMore advances page first.
 * Results go into the shared list that RecommendAdapter renders. Each row shows a user's follow
 * state from the "followed" field and toggles it through follow and unfollow calls, and tapping a
 * row opens that user's home page.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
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

public class RecommendUsesActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener {

    private String channelId;

    /**
     * Renders list directly. Follow changes are written back into the AVUser objects, so a
     * notifyDataSetChanged redraw shows the new state.
     */
    class RecommendAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and fills a new holder; convertView is not reused.
            final AVUser user = list.get(position);
            RecommendAdapter.ViewHolder holder = new RecommendAdapter.ViewHolder();
            View rootView = LayoutInflater.from(RecommendUsesActivity.this).inflate(R.layout.attention_item, null);
            holder.avatar = (XCRoundRectImageView) rootView.findViewById(R.id.user_avatar);
            holder.name = (TextView) rootView.findViewById(R.id.user_name);
            holder.sign = (TextView) rootView.findViewById(R.id.user_profile);
            holder.checkState = (TextView) rootView.findViewById(R.id.attention_status);
            holder.vip = (ImageView) rootView.findViewById(R.id.user_vip);
            rootView.setTag(holder);
            // Any exception while reading or loading the avatar is swallowed, so a user without
            // one still gets a row.
            try {
                ImageUtils.loadImage(Utils.getImgUrl(user.getAVFile("avatar").getUrl(), 200), holder.avatar);
            } catch (Exception e) {
            }
            holder.name.setText(user.getUsername());//设置昵称
            // For example, postsCount 12 and followersCount 3 give "12 创作     3 关注".
            holder.sign.setText(user.getInt("postsCount") + " 创作     " + user.getInt("followersCount") + " 关注");

            // The label follows the user's followed flag, which the callbacks below update
            // locally.
            if (!user.getBoolean("followed")) {
                //未被关注
                holder.checkState.setText(" + 关注");
            } else {
                //已关注
                holder.checkState.setText(" √ 已关注");
            }

            if (Utils.isVip(user)) {
                holder.vip.setVisibility(View.VISIBLE);
            } else {
                holder.vip.setVisibility(View.GONE);
            }

            holder.checkState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The flag is read when the button is tapped, so a row redrawn after a follow
                    // now offers unfollow.
                    if (!user.getBoolean("followed")) {
                        AVCloudApiUtils.followInBackground(user.getObjectId(), new FunctionCallback() {
                            @Override
                            public void done(Object o, AVException e) {
                                if(e==null){
                                    // Local state changes only when the call succeeds, and
                                    // Constant.followedUser records the last user followed here.
                                    user.put("followed", true);
                                    ToastUtils.shortShowToast("关注成功");
                                    notifyDataSetChanged();
                                    Constant.followedUser = user.getObjectId();
                                }
                            }
                        });
                    } else {//确认是否取消关注
                        // Unfollowing asks for confirmation first; only the confirm button sends
                        // the request.
                        AlertDialog.Builder builder = new AlertDialog.Builder(RecommendUsesActivity.this);
                        builder.setMessage("确定取消关注吗？");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                AVCloudApiUtils.unfollowInBackground(user.getObjectId(), new FunctionCallback() {

                                    @Override
                                    public void done(Object o, AVException e) {
                                        if(e==null){
                                            ToastUtils.shortShowToast("取消关注成功");
                                            user.put("followed", false);
                                            notifyDataSetChanged();
                                        }
                                    }
                                });

                            }
                        }).setNegativeButton("不取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }
            });


            return rootView;
        }


        class ViewHolder {
            XCRoundRectImageView avatar;
            TextView name;
            TextView sign;
            TextView checkState;
            ImageView vip;
        }

    }

    /**
     * Shared by getUsers, which fills it, by the adapter and by the row click handler.
     */
    private List<AVUser> list = new ArrayList<>();
    private ListView lv;
    /**
     * The last page requested; 1 marks a refresh, which makes getUsers replace the list instead of
     * appending to it.
     */
    private int page;
    private RecommendAdapter adapter;
    private SmartRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_uses);

        channelId = getIntent().getStringExtra("channelId");

        ((TextView) findViewById(R.id.back_text)).setText("返回");
        ((TextView) findViewById(R.id.title_text)).setText("推荐关注");


        swipeRefreshLayout = (SmartRefreshLayout) findViewById(R.id.swipe);
        swipeRefreshLayout.setOnLoadMoreListener(RecommendUsesActivity.this);
        swipeRefreshLayout.setOnRefreshListener(RecommendUsesActivity.this);

        lv = (ListView) findViewById(R.id.attention_list_view);
        adapter = new RecommendAdapter();
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                MyHomePageActivity.open(RecommendUsesActivity.this, list.get(position));
            }
        });

        // Starts the first load through the refresh listener, so page becomes 1.
        swipeRefreshLayout.autoRefresh();
    }

    public void onComeBackForFinish(View v) {
        this.finish();
    }

    /**
     * Requests one page, and the reply handler below decides whether to replace, append or end the
     * load.
     */
    private void getUsers() {

        Map<String, Object> params = new HashMap<>();
        // The page number is sent as a string.
        params.put("page", "" + page);
        if (!TextUtils.isEmpty(channelId)) {
            params.put("channelId", channelId);
        }
        AVCloudApiUtils.rpcFunctionInBackground("getRecommendUsers", params, new FunctionCallback<List<AVUser>>() {
            @Override
            public void done(List<AVUser> o, AVException e) {
                // An empty or failed response on page 1 only stops the spinner and keeps the old
                // list. On later pages a failure ends the load as failed and steps the page back
                // so it can be retried, and an empty response marks the end, so loading more is
                // disabled.
                if (o == null || o.size() == 0) {
                    if (page == 1) {
                        swipeRefreshLayout.finishRefresh();
                    } else if (e != null) {
                        page--;
                        swipeRefreshLayout.finishLoadMore(false);
                    } else {
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    return;
                }
                // Page 1 replaces the list, and later pages append to it.
                if (page == 1) {
                    list.clear();
                    swipeRefreshLayout.finishRefresh();
                } else {
                    swipeRefreshLayout.finishLoadMore();
                }
                list.addAll(o);
                adapter.notifyDataSetChanged();
            }

        });

    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // page advances before the request runs; a failed load steps it back, so the next attempt
        // asks for the same page.
        page++;
        getUsers();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A refresh restarts at page 1, and getUsers clears the old list only once a non-empty
        // reply arrives.
        page = 1;
        getUsers();
    }
}
