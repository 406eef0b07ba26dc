/*
 * Keeps a tab row in step with a ViewPager. setViewPager binds the pager, registers this view as
 * its page listener and builds the tabs through notifyDataSetChanged. setCurrentItem then moves
 * the pager and updates every tab's state. A ViewHolderCreator must be set before binding, because
 * building the tabs calls it. Page events reach the optional outside listener after the indicator
 * has handled them.
 */
package com.daltetec.com.xichuangzhu.pagerindicater;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Row of tabs that follows a ViewPager: one tab view per page, built by the caller's view holder,
 * held in a LinearLayout that is this view's only child. Tapping a tab selects its page; tapping
 * the selected tab again reports a reselect. Every page change updates all tabs and scrolls the
 * selected one into view.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {
    /**
     * Added in the constructor; each tab is its child, at the index equal to its page position.
     */
    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private ViewHolderCreator creator;
    /**
     * Created anew on each rebuild, one holder both makes every tab and updates them all by
     * position.
     */
    private ViewHolderBase holder;
    private OnTabReselectedListener reselectedListener;
    /**
     * The last position given to setCurrentItem.
     */
    private int selectedIndex;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the tab row to at least this view's width when the tabs together
        // are narrower.
        setFillViewport(true);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public interface ViewHolderCreator {
        ViewHolderBase createViewHolder();
    }

    public static abstract class ViewHolderBase {
        public abstract View createView(LayoutInflater inflater, int position);

        public abstract void updateView(int position, boolean isSelected);
    }

    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }

    public void setViewHolderCreator(ViewHolderCreator creator) {
        this.creator = creator;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        this.reselectedListener = listener;
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing, so this view is never registered on it twice.
        if (viewPager == view) return;
        if (viewPager != null) viewPager.removeOnPageChangeListener(this);
        // Tabs are built from the adapter's count, so a pager without an adapter is refused.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        // The tabs are built for the pager's current page first, then moved to initialPosition.
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // creator must be set by now; the new holder replaces the previous one.
        holder = creator.createViewHolder();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int index = i;
            View tab = holder.createView(inflater, i);
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current page is read before switching, so a tap on the tab already shown
                    // counts as a reselect.
                    int old = viewPager.getCurrentItem();
                    viewPager.setCurrentItem(index);
                    if (old == index && reselectedListener != null) {
                        reselectedListener.onTabReselected(index);
                    }
                }
            });
            // Layout params the holder already gave as LinearLayout params are kept. Otherwise the
            // tab wraps its width and fills the row's height.
            if (tab.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                tabLayout.addView(tab);
            } else {
                tabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
        // After pages are removed, e.g. count 3 with selectedIndex 5, it becomes 2; with no pages
        // it becomes 0.
        if (selectedIndex >= count) selectedIndex = Math.max(0, count - 1);
        // Re-marks the tabs from the pager's own current page.
        setCurrentItem(viewPager.getCurrentItem());
        requestLayout();
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        selectedIndex = item;
        // When this changes the page, the pager's onPageSelected calls back into this method with
        // the same item.
        viewPager.setCurrentItem(item);
        int count = tabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            holder.updateView(i, i == item);
        }
        // An item outside the tabs, such as -1, or any item when there are no tabs, still updates
        // states but skips scrolling.
        if (item >= 0 && item < count) {
            final View tab = tabLayout.getChildAt(item);
            // Posted so that a freshly built tab has been laid out before its left edge and width
            // are read.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab. For a 1080 px view and a 200 px tab at left 900, it scrolls
                    // to 900 - 440 = 460. HorizontalScrollView clamps targets past either end.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Scrolling within a page changes no tab, so the event only passes through.
        if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // Tabs are updated before the outside listener hears of the new page.
        setCurrentItem(position);
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
