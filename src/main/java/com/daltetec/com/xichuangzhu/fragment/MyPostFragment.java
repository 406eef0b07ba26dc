/*
 * Shows a user's own posts inside MyHomePageActivity, loading them only when the user's post
 * privacy setting allows the viewer. updatePosts sets canShow once, when the view is created.
 * load, refresh and clickChannelRefresh all check canShow, and when posts are hidden they only
 * close the shared refresh layout's pending state. A chosen channel filter is kept and added to
 * every later request.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.model.XczUser;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.MyPostRecycleView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.HashMap;
import java.util.Map;

public class MyPostFragment extends PostBaseFragment {
    private View view;
    private String channelId;
    private AVUser user;
    private MyPostRecycleView postListView;
    private SmartRefreshLayout refreshLayout;
    private boolean canShow = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        user = ((MyHomePageActivity) getActivity()).user;
        refreshLayout = ((MyHomePageActivity) getActivity()).smartRefreshLayout;
        postListView = new MyPostRecycleView(getActivity(),true,true,true,((MyHomePageActivity)getActivity()).smartRefreshLayout,true);
        view = postListView.getView();
        updatePosts(((MyHomePageActivity) getActivity()).followedEachOther);
        return view;
    }

    @Override
    public Map<String, Object> getMap() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", user.getObjectId());
        // A null or empty channelId leaves the filter out, so posts from all channels are
        // requested.
        if (!TextUtils.isEmpty(channelId)) {
            params.put("channelId", channelId);
        }
        return params;
    }

    private void updatePosts(boolean followedEachOther) {
        int showState = XczUser.checkCanShow(user, XczUser.KEY_POSTS_PRIVACY, followedEachOther);
        L.i("showState==" + showState);
        // Only state 0 allows showing; any other value hides the list and shows the matching hint
        // text from XczUser instead.
        if (showState == 0) {
            canShow = true;
            postListView.initData(1, "getUserPosts2", getMap(), true);
        } else {
            canShow = false;
            postListView.getPostListView().setVisibility(View.GONE);
            TextView emptyView = postListView.getEmptyView();
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(XczUser.getHintTxt(showState));
        }
    }

    public void load() {
        // With posts hidden, the shared layout is told there is no more data, so its load-more
        // does not stay pending.
        if( !canShow){
            refreshLayout.finishLoadMoreWithNoMoreData();
            return;
        }
        if( postListView != null && postListView.getPostListView() != null)
            postListView.onLoad();
    }

    public void refresh() {
        // In the same way, pull-to-refresh is closed at once instead of requesting data.
        if( !canShow){
            refreshLayout.finishRefresh();
            return;
        }
        if( postListView != null && postListView.getPostListView() != null)
            postListView.onRefresh();
    }

    public void clickChannelRefresh(String channelId) {
        if (!canShow) {
            return;
        }
        // The channel is stored before the null check so that later loads keep the filter, then
        // initData restarts the list with it.
        this.channelId = channelId;
        if( postListView != null && postListView.getPostListView() != null)
            postListView.initData(1, "getUserPosts2", getMap(), true);
    }

}
