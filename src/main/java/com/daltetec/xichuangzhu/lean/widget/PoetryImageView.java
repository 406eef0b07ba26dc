/*
 * Image view that swaps between two drawable resources, showing the normal one at creation and the
 * selected one after setPoSelect(true), then the normal one again after setPoSelect(false).
 */
package com.daltetec.xichuangzhu.lean.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class PoetryImageView extends ImageView {
    private int selRes;
    private int res;
    private String type;
    public PoetryImageView(Context context,int selRes,int res) {
        super(context);
        this.selRes = selRes;
        this.res = res;
        setImageResource(res);
    }
    public void setPoSelect(boolean sel){
        if(sel){
            setImageResource(selRes);
        }else {
            setImageResource(res);
        }
    }
}
