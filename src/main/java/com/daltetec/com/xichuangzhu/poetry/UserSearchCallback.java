/*
 * Handles a user-search reply for SearchAllActivity by writing directly to the activity's
 * package-private fields userRel, emptyTV, userList and userAdapter.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.view.View;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import java.util.List;

class UserSearchCallback extends FunctionCallback<List<AVUser>> {
    final SearchAllActivity activity;

    UserSearchCallback(SearchAllActivity activity) {
        this.activity = activity;
    }

    @Override
    public void done(List<AVUser> avUsers, AVException e) {
        // The outcome depends only on the list. A null or empty list shows the empty text and
        // hides the "more" row, whatever the exception argument holds.
        if (avUsers==null||avUsers.size()<=0){
            activity.userRel.setVisibility(View.GONE);
            activity.emptyTV.setVisibility(View.VISIBLE);
        }else{
            activity.userRel.setVisibility(View.VISIBLE);
            activity.emptyTV.setVisibility(View.GONE);
            activity.userList.clear();
            // Five or more users show the first four and keep the "more" row. Four or fewer show
            // all of them and hide it.
            if(avUsers.size()>4){
                activity.userRel.setVisibility(View.VISIBLE);
                activity.userList.addAll(avUsers.subList(0, 4));
            } else {
                activity.userRel.setVisibility(View.GONE);
                activity.userList.addAll(avUsers);
            }
            activity.userAdapter.notifyDataSetChanged();
        }
    }
}
