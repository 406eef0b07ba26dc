/*
 * Inflates a layout holding the cv container and builds a LeanCloud query for LikePost rows linked
 * to the works of local collection kind "6". getFeedPostQuery reads those works, collects their
 * work ids as integers and returns a paged query, newest first, that leaves out hidden posts.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.leancloud.AVQuery;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionKindListDao;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.MyPostListView;

import java.util.ArrayList;
import java.util.List;

public class FestivalContentFragment extends Fragment {

    private LinearLayout cv;
    private MyPostListView postListView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_festival_content, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        cv = (LinearLayout) view.findViewById(R.id.cv);
    }

    public AVQuery<LikePost> getFeedPostQuery(int page, int limit) {
        CollectionKindListDao collectionKindListDao = new CollectionKindListDao(getActivity());
        List<CollectionWorks> collectionKindses = collectionKindListDao.getCollectioinWorks("6");
        // A null result from the DAO is treated as an empty list, so the query then matches on no
        // work ids.
        if(null==collectionKindses){
            collectionKindses = new ArrayList<>();
        }
        L.i("pp----s"+collectionKindses.size());
        List<Integer> workIds = new ArrayList<>();
        for(CollectionWorks w : collectionKindses){
            L.i("pp----"+w.getId());
            // Work ids are parsed as integers; a non-numeric id throws NumberFormatException.
            workIds.add(Integer.valueOf(w.getWork_id()));
        }
        AVQuery<LikePost> query = AVQuery.getQuery(LikePost.class);
        //如果没网络则显示上一次缓存的内容
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(limit);
        // Pages start at 1: page 3 with limit 20 skips 40 rows.
        query.skip((page - 1) * limit);
        query.addDescendingOrder("createdAt");
        query.whereEqualTo("hide", false);
        query.whereContainedIn("workId",workIds);
        query.include("channel");
        query.include("user");
        query.include("images");
        // Also fetches the work that each linked post points to, along with the channel, user and
        // images.
        query.include("post.work");
        return query;
    }
}
