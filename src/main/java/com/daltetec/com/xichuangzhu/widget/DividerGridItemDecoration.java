/*
 * getItemOffsets reserves room to the right of and below each item, and onDraw paints the divider
 * drawable into that room; size() sets both amounts. Without a listDivider drawable in the theme
 * it reserves nothing and draws nothing.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid dividers: a line under every cell and one on the right of every cell, in the theme's
 * list divider drawable. The orientation argument is the grid's list orientation.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    public DividerGridItemDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    private int size() {
        // Divider thickness in px: the drawable's intrinsic height, raised to 1 when that is 0 or
        // -1.
        return divider == null ? 0 : Math.max(1, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) return;
        int s = size();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The bottom line is widened by s so it also covers the corner under the right-hand
            // line. Example: a child spanning x 0 to 100 with s 2 gets a bottom line from 0 to
            // 102.
            divider.setBounds(child.getLeft(), child.getBottom(), child.getRight() + s, child.getBottom() + s);
            divider.draw(c);
            divider.setBounds(child.getRight(), child.getTop(), child.getRight() + s, child.getBottom());
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Matches the widths onDraw paints, so the lines fall into the gaps rather than over the
        // items.
        outRect.set(0, 0, size(), size());
    }
}
