/*
 * Shows the posts the current user has collected, with a paged MyPostListView that asks this
 * fragment for a query on each page. Loading starts from page 1 as soon as the view is built.
 */
package com.daltetec.xichuangzhu.lean.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.lean.utils.MyPostListView;

//帖子收藏
public class PostListFragment extends Fragment{
    private View view;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MyPostListView myPostListView= new MyPostListView(getActivity(), true, true, true, "收藏");
        view=myPostListView.getView();
        myPostListView.setGetAvqueryListener(new MyPostListView.PostQUeryListener() {
            @Override
            public AVQuery getAvQuery(int pg, int limit) {
                return getLikePostQuery(pg, limit);
            }
        });
        myPostListView.initData(1);
        return view;

    }
    /**
     * Pages start at 1, so page 2 with a limit of 20 skips 20 rows. The query returns the newest
     * collections first and falls back to the cache if the network fails. The include calls bring
     * each post's user, channel and images in the same request.
     */
    private AVQuery<AVObject> getLikePostQuery(int pg, int limit) {
        AVQuery<AVObject> query = AVQuery.getQuery("CollectPost");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(limit);
        query.skip((pg - 1) * limit);
        query.addDescendingOrder("createdAt");
        query.include("post");
        query.include("post.user");
        query.include("post.channel");
        query.include("post.images");
        return query;
    }
}
