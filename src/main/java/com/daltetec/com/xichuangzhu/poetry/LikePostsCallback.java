/*
 * Cloud-function callback that fills the detail screen's audio list with posts. On a non-null
 * reply without error it casts the result to a LikePost list. An empty list or a failed call
 * leaves audioList untouched.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.view.View;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.adapter.PostAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.L;

import java.util.List;

class LikePostsCallback extends FunctionCallback<Object> {

    final PoetryDetailAct activity;

    LikePostsCallback(PoetryDetailAct activity) {
        this.activity = activity;
    }

    @Override
    public void done(Object object, AVException e) {
        if (e==null&&object!=null){
            List<LikePost> likePosts = (List<LikePost>) object;
            L.i("li---" + likePosts.size());
            if (likePosts.size() > 0) {
                // Quote and title are cleared to empty strings on each post before any post is
                // handed to PostAdapter.
                for (LikePost post : likePosts) {
                    post.setQuote("");
                    post.setTitle("");
                }
                activity.audioList.setVisibility(View.VISIBLE);
                PostAdapter postAdapter = new PostAdapter(activity, (List) likePosts, false, false, false, false);
                activity.audioList.setAdapter(postAdapter);
            }
        }
    }
}
