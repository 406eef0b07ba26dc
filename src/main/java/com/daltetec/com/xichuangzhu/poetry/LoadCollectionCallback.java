/*
 * Answers whether one quote page is collected: a Boolean result is stored in the activity's
 * collectMap under the page position given at construction and switches the collect icon on or
 * off. Any other result, null included, shows the off icon and records nothing. The exception
 * argument is not read; only the result's type decides.
 */
package com.daltetec.com.xichuangzhu.poetry;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.L;

class LoadCollectionCallback extends FunctionCallback<Object> {
    final QuoteVpActivity activity;
    final int position;

    LoadCollectionCallback(QuoteVpActivity activity, int position) {
        super();
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void done(Object o, AVException avException) {
        L.i("coll--" + o);
        if (o instanceof Boolean) {
            boolean b = (Boolean) o;
            this.activity.collectMap.put(this.position, b);
            if (b) {
                this.activity.collect.setImageResource(R.drawable.collection_on);
            } else {
                this.activity.collect.setImageResource(R.drawable.collection_off);
            }
        } else {
            this.activity.collect.setImageResource(R.drawable.collection_off);
        }
    }
}
