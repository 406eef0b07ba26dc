/*
 * Shows the user's collected posts in a MyPostListView, loading page 1 of "getUserCollectedPosts"
 * with no extra parameters. On every resume, a non-empty Constant.followedUser is passed to the
 * list's updataFollow.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.MyPostListView;

import java.util.HashMap;
import java.util.Map;

public class CollectPostFragment extends PostBaseFragment {
    private View view;
    private MyPostListView myPostListView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myPostListView = new MyPostListView(getActivity(),
                true,true,true,"收藏");
        view = myPostListView.getView();
        myPostListView.initData(1, "getUserCollectedPosts", getMap());
        return view;
    }

    @Override
    public Map<String, Object> getMap() {
        return new HashMap<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume before the view exists is skipped by the null check.
        if (myPostListView != null && !TextUtils.isEmpty(Constant.followedUser)) {
            myPostListView.updataFollow(Constant.followedUser);
        }
    }
}
