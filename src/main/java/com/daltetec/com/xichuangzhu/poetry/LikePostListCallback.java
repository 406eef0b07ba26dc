/*
 * Handles a cloud function result for the poetry detail screen: a non-empty list of liked posts
 * has each quote and title blanked, then the screen's audio list is filled through a new adapter
 * and made visible.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.view.View;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.adapter.PostAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.L;

import java.util.List;

class LikePostListCallback extends FunctionCallback<Object>{
    final PoetryDetailAct detail;
    LikePostListCallback(PoetryDetailAct detail){
        this.detail = detail;
    }

    @Override
    public void done(Object object, AVException e) {
        if (e == null && object != null) {
            List<LikePost> list = (List<LikePost>) object;
            L.i("li---"+list.size());
            // An error, a null result or an empty list changes nothing on screen.
            if (list.size() > 0) {
                for (LikePost l : list) {
                    // Blanking runs before the adapter is built, so the adapter receives the posts
                    // already blanked.
                    l.setQuote("");
                    l.setTitle("");
                }
                detail.audioList.setVisibility(View.VISIBLE);
                PostAdapter adapter = new PostAdapter(detail, (List) list, false,false,false,false);
                detail.audioList.setAdapter(adapter);
            }
        }
    }
}
