/*
 * Cloud-function callback that shows posts in the host fragment's audio list. When the call
 * succeeds with a non-empty list, it clears each post's quote and title and fills the list through
 * a PostAdapter. An error, a null result or an empty list leaves the audio list as it was.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.view.View;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.adapter.PostAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;

import java.util.List;

class LikePostsCallback extends FunctionCallback<Object> {
    final PoetryDetailFragment hostFragment;

    LikePostsCallback(PoetryDetailFragment hostFragment) {
        this.hostFragment = hostFragment;
    }

    @Override
    public void done(Object o, AVException e) {
        if (e == null && o!=null) {
            // The unchecked cast assumes the function result is a list of LikePost objects.
            List<LikePost> likePosts = (List<LikePost>) o;
            if (likePosts.size() > 0) {
                for (LikePost post : likePosts) {
                    // The fields are cleared in place on the returned objects before the adapter
                    // receives them.
                    post.setQuote("");
                    post.setTitle("");
                }
                hostFragment.audioList.setVisibility(View.VISIBLE);
                PostAdapter adapter = new PostAdapter(hostFragment.getActivity(), (List) likePosts, false, false,false, false);
                hostFragment.audioList.setAdapter(adapter);
            }
        }

    }
}
