package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Scroll view under a collapsing app bar: scrolled back to its top edge it expands the app bar
 * again, and leaving the top collapses it.
 */
public class EdgeScrollView extends NestedScrollView {
    private AppBarLayout parent;

    public EdgeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParent(AppBarLayout parent) {
        this.parent = parent;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (parent == null) return;
        if (t == 0 && oldt > 0) {
            parent.setExpanded(true);
        } else if (oldt == 0 && t > 0) {
            parent.setExpanded(false);
        }
    }
}
