/*
 * Cloud-function callback for the poetry lists on the detail screen: a reply of at least one list
 * makes peScr visible and appends the lists through addPlist, while an error, a null or an empty
 * reply hides peScr.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.view.View;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.model.PoetryList;

import java.util.List;

class PoetryListCallback extends FunctionCallback<List<PoetryList>> {

    final PoetryDetailAct activity;

    PoetryListCallback(PoetryDetailAct activity) {
        this.activity = activity;
    }

    @Override
    public void done(List<PoetryList> lists, AVException e) {
        if (e==null&&lists!=null&&lists.size()>0){
            activity.peScr.setVisibility(View.VISIBLE);
            activity.addPlist(lists);
        }else{
            activity.peScr.setVisibility(View.GONE);
        }
    }
}
