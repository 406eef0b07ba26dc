/*
 * Shows the srcSelected drawable while the view is selected and the src drawable otherwise,
 * starting with src, by swapping the image resource inside setSelected.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

public class SelectImageView extends AppCompatImageView {
    private int   src;
    private int   srcSelected;
    public SelectImageView(Context context,int src,int srcSelected) {
        super(context);
        this.src = src;
        this.srcSelected = srcSelected;
        setImageResource(src);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if(selected){
            setImageResource(srcSelected);
        }else{
            setImageResource(src);
        }
    }
}
