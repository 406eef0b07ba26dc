/*
 * Package-private LinearLayout base for the poem tab views. It stores the requested text size in
 * mTextSize and offers a setData that does nothing, which subclasses override to fill in their
 * content.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.daltetec.com.xichuangzhu.poetry.model.Works;

class PoetryAppView extends LinearLayout {
    protected int mTextSize;

    public PoetryAppView(Context context) {
        super(context);
    }
    public PoetryAppView(Context context, AttributeSet attrs ) {
        super(context, attrs);
    }

    public void setTextSize(int size){
        mTextSize = size;
        Log.i("setTextSize", "setTextSize:" + size);
    }

    public void setData( Works works,Object obj,String type){
    }
}
