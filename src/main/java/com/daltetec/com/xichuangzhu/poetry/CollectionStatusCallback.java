/*
 * Mirrors a query result on the collect button of QuotesAct. If at least one object comes back,
 * the first is stored as the button's tag and the icon shows collected. A null or empty list
 * clears the tag and shows uncollected.
 */
package com.daltetec.com.xichuangzhu.poetry;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.callback.FindCallback;

import com.daltetec.com.xichuangzhu.R;

import java.util.List;

class CollectionStatusCallback extends FindCallback<AVObject> {
    final QuotesAct quotesAct;
    CollectionStatusCallback(QuotesAct quotesAct) {
        this.quotesAct = quotesAct;
    }

    @Override
    public void done(List<AVObject> list, AVException e) {
        if (list != null && !list.isEmpty()) {
            quotesAct.collect.setTag(list.get(0));//存入关联对象
            quotesAct.collect.setImageResource(R.drawable.collection_on);
        } else {
            quotesAct.collect.setTag(null);
            quotesAct.collect.setImageResource(R.drawable.collection_off);
        }
    }
}
