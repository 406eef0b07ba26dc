/*
 * Image view that swaps between two drawable resources to match its selected state, starting with
 * the unselected one.
 */
package com.daltetec.xichuangzhu.lean.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;

public class SelectImageView extends AppCompatImageView {

    private int src;
    private int srcSelect;

    public SelectImageView(Context context, int src, int srcSelect) {
        super(context);
        this.src = src;
        this.srcSelect = srcSelect;
        setImageResource(src);
    }

    /**
     * The superclass runs first so the view's state flag is updated, then srcSelect is chosen when
     * selected and src otherwise.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            setImageResource(srcSelect);
        } else {
            setImageResource(src);
        }
    }
}
