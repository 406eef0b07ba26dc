/*
 * Receives the LeanCloud function result of LikePost items for a poetry detail fragment and shows
 * them in its audioList through a PostAdapter. On an error, a null result or an empty list,
 * nothing changes.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.view.View;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.adapter.PostAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;

import java.util.List;

class LikePostListCallback extends FunctionCallback<Object> {
    final PoetryDetailFragment fragment;

    LikePostListCallback(PoetryDetailFragment poetryDetailFragment) {
        fragment = poetryDetailFragment;
    }

    public void done(Object object, AVException e) {
        if (e == null && object != null){
            // Erasure makes this cast unchecked, so a wrong element type only fails inside the
            // loop.
            List<LikePost> likePostList = (List<LikePost>)object;
            if (likePostList.size()>0){
                // Each item's quote and title are blanked before it is handed to the adapter.
                for (LikePost po : likePostList){
                    po.setQuote("");
                    po.setTitle("");
                }
                fragment.audioList.setVisibility(View.VISIBLE);
                PostAdapter adapter = new PostAdapter(fragment.getActivity(), (List) likePostList,false,false,false,false);
                fragment.audioList.setAdapter(adapter);
            }
        }
    }
}
