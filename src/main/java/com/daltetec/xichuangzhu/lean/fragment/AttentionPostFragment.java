/*
 * Shows the current user's feed in a paged post list. The fragment builds a MyPostListView and
 * gives it a callback that turns a page number and page size into a query on the "Feed" class. It
 * loads page 1 once the view is created, and updata reloads page 1 once the list exists.
 */
package com.daltetec.xichuangzhu.lean.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.utils.MyPostListView;

public class AttentionPostFragment extends Fragment {
    private LinearLayout cv;
    private MyPostListView postListView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attention_post, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        cv =(LinearLayout)view.findViewById(R.id.cv);
        // The list view is built with the parent fragment's activity, so this fragment has to be
        // nested inside another fragment.
        postListView =new MyPostListView(getParentFragment().getActivity(),true,true,true);
        postListView.setGetAvqueryListener(new MyPostListView.PostQUeryListener() {
            @Override
            public AVQuery getAvQuery(int skip, int limit) {
                return  getFeedPostQuery(skip,limit);
            }
        });
        postListView.initData(1);
        cv.addView(postListView.getView());
    }
    /**
     * Does nothing before onCreateView has run, because postListView is still null then.
     */
    public void updata(){
        if(postListView!=null){
            postListView.initData(1);
        }
    }

    private final AVQuery<AVObject> getFeedPostQuery(int skip, int limit) {
        AVQuery<AVObject> query = AVQuery.getQuery("Feed");
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(limit);
        // skip is a 1-based page number: with limit 20, page 1 skips 0 rows and page 3 skips 40.
        query.skip((skip -1)*limit);
        query.orderByDescending("associatedObjectCreatedAt");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.include("post.channel");
        query.include("post.user");
        query.include("post");
        query.include("post.images");
        return query;
    }
}
