/*
 * Cloud-function callback for poetry lists. When the call succeeds with a non-empty list, it shows
 * the host's horizontal scroller and adds one card per list through addPlist. An error, a null
 * list or an empty list hides the scroller instead.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.view.View;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.model.PoetryList;

import java.util.List;

class PoetryListCallback extends FunctionCallback<List<PoetryList>> {
    final PoetryDetailFragment hostFrag;
    PoetryListCallback(PoetryDetailFragment hostFrag) {
        this.hostFrag = hostFrag;
    }
    @Override
    public void done(List<PoetryList> poetryLists, AVException e) {
        // An error, a null list and an empty list all take the hiding branch.
        if (e == null && poetryLists != null && poetryLists.size() > 0) {
            hostFrag.peScr.setVisibility(View.VISIBLE);
            hostFrag.addPlist(poetryLists);
        } else {
            hostFrag.peScr.setVisibility(View.GONE);
        }
    }
}
