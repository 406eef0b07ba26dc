package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.daltetec.com.xichuangzhu.R;

/**
 * Pull to refresh over a list, which also asks for the next page (onLoad) when the list is
 * scrolled to its end, until setLoading(false, true) says there is no more.
 */
public class SwipeRefreshLayout extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout {
    private OnLoadListener onLoadListener;
    private AbsListView listView;
    private boolean isLoading;
    private boolean isEmpty;

    public interface OnLoadListener {
        void onLoad();
    }

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public void setColors() {
        setColorSchemeResources(R.color.refresh_color);
    }

    /**
     * Ends (or marks) a page load; empty true means the last page came and no more is asked for.
     */
    public void setLoading(boolean loading, boolean empty) {
        isLoading = loading;
        isEmpty = empty;
    }

    /** empty false lets the list ask for more pages again. */
    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (listView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof AbsListView) {
                    listView = (AbsListView) child;
                    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            // The user scrolled to the last row.
                            if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                                    && view.getLastVisiblePosition() >= view.getCount() - 1) {
                                loadMore();
                            }
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        }
                    });
                    break;
                }
            }
        }
    }

    private void loadMore() {
        if (isLoading || isEmpty || isRefreshing() || onLoadListener == null) {
            return;
        }
        isLoading = true;
        onLoadListener.onLoad();
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        if (refreshing) {
            // A new first page: later pages may be asked for again.
            isEmpty = false;
        }
    }
}
