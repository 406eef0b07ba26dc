/*
 * Shows the posts a user has liked, reading that user and the shared SmartRefreshLayout from the
 * hosting MyHomePageActivity, so it must sit inside that activity. MyPostRecycleView fetches
 * through getUserLikedPosts with the parameters from getMap, and the host drives paging through
 * load and refresh.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.utils.MyPostRecycleView;

import java.util.HashMap;
import java.util.Map;

public class LikePostFragment extends PostBaseFragment {
    private View view;


    private MyPostRecycleView postListView;
    private AVUser user;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        user = ((MyHomePageActivity) getActivity()).user;
        postListView = new MyPostRecycleView(getActivity(),true,true,true,((MyHomePageActivity)getActivity()).smartRefreshLayout);
        view = postListView.getView();
        postListView.initData(1, "getUserLikedPosts", getMap(), false);
        return view;
    }

    public void load() {
        // Does nothing if called before onCreateView has built the list.
        if( postListView != null && postListView.getPostListView() != null)
            postListView.onLoad();
    }

    public void refresh() {
        if( postListView != null && postListView.getPostListView() != null)
            postListView.onRefresh();
    }

    @Override
    public Map<String, Object> getMap() {
        // user is set only in onCreateView, so calling this earlier throws on the null user.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", user.getObjectId());
        return params;
    }
}
