/*
 * Receives poetry lists from a cloud call and either shows the detail screen's container and hands
 * it the lists, or hides that container.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.view.View;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.model.PoetryList;

import java.util.List;

class PoetryListsCallback extends FunctionCallback<List<PoetryList>> {
    final PoetryDetailAct detail;

    PoetryListsCallback(PoetryDetailAct detail){
        this.detail = detail;
    }

    @Override
    public void done(final List<PoetryList> plist, AVException e) {
        // An error, a null result or an empty list takes the else branch, which hides the
        // container with GONE so it takes no layout space.
        if (e == null && plist != null && plist.size() > 0) {
            detail.peScr.setVisibility(View.VISIBLE);
            detail.addPlist(plist);
        }else {
            detail.peScr.setVisibility(View.GONE);
        }
    }
}
