/*
 * Shows a paged list of LikePost objects whose workId matches one of the works stored locally
 * under collection kind "6". The fragment wires a MyPostListView to getFeedPostQuery. That method
 * first reads those work ids from CollectionKindListDao and then builds the server query. Page 1
 * loads as soon as the view is created.
 */
package com.daltetec.xichuangzhu.lean.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVQuery;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.poetry.dao.CollectionKindListDao;
import com.daltetec.xichuangzhu.lean.poetry.model.CollectionWorks;
import com.daltetec.xichuangzhu.lean.poetry.model.LikePost;
import com.daltetec.xichuangzhu.lean.utils.L;
import com.daltetec.xichuangzhu.lean.utils.MyPostListView;

import java.util.ArrayList;
import java.util.List;

public class FestivalContentFragment extends Fragment {
    private LinearLayout cv;
    private MyPostListView postListView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_festival_content, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        cv =(LinearLayout)view.findViewById(R.id.cv);
        postListView =new MyPostListView(getActivity(),true,true,true,R.drawable.create_love);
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
     * Reads the local work list each time it is called, so a change in that collection shows up in
     * the next query built.
     */
    public AVQuery<LikePost> getFeedPostQuery(int skip, int limit) {
        CollectionKindListDao collectionKindListDao =new CollectionKindListDao(getActivity());
        List<CollectionWorks>collectionWorkses=collectionKindListDao.getCollectioinWorks("6");
        // A null result is treated as an empty list, so the loop below is skipped and the workId
        // filter gets no ids.
        if(collectionWorkses==null){
            collectionWorkses=new ArrayList<>();
        }
        L.i("pp----s" + collectionWorkses.size());
        List<Integer> integers=new ArrayList<>();
        for (CollectionWorks collectionWorks :collectionWorkses ){
            L.i("pp----" + collectionWorks.getId());
            integers.add(collectionWorks.getWork_id());
        }
        AVQuery<LikePost> query = AVQuery.getQuery(LikePost.class);
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(limit);
        // skip is a 1-based page number, so page 2 with limit 10 starts at row 10.
        query.skip((skip -1)*limit);
        query.addDescendingOrder("createdAt");
        query.whereEqualTo("hide",false);
        // Only posts whose workId is one of the collected work ids are returned, and the filter
        // above already drops hidden posts.
        query.whereContainedIn("workId",integers);
        query.include("channel");
        query.include("user");
        query.include("images");
        return query;
    }
}
