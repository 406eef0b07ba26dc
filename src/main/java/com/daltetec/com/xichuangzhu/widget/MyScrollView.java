/*
 * A ScrollView that forwards scroll position changes and over-scroll events to optional listeners,
 * each set through its own setter and skipped while null.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    private OnScrollChangeListener mOnScrollChangeListener; private OnOverScrollListener overScrollListener;

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.mOnScrollChangeListener = listener;
    }

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (null != mOnScrollChangeListener) {
            // Called after the base class has applied the change, passing the view itself with the
            // new and old offsets.
            mOnScrollChangeListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    /**
     * 监听滑动到顶部和底部的监听器
     */

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (overScrollListener!=null){
            // Passes only the vertical values, scrollY and whether it was clamped, together with
            // the total vertical scroll range; the horizontal arguments are dropped.
            overScrollListener.onOverScroll(scrollY,clampedY,computeVerticalScrollRange());
        }
    }
    public interface OnScrollChangeListener {
        void onScrollChanged(MyScrollView v, int l, int t, int oldl, int oldt);
    }


    /**
     * Registers the listener used by onOverScrolled; null turns those callbacks off.
     */
    public void setOnOverScrollLintener(OnOverScrollListener listener){
        this.overScrollListener = listener;
    }

    public interface OnOverScrollListener{
        void onOverScroll(int scrollY,boolean clampedY, int computeVerticalScrollRange);

    }



}
