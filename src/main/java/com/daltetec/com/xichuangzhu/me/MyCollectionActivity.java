/*
 * Shows the user's collection screen as a ViewPager of fragments with a TabPageIndicator above it.
 * onCreate builds one PoetryCollectFragment, hands the list to a HomePagerAdapter, and attaches
 * the pager to the indicator. The indicator's tab views come from an anonymous view holder that
 * creates one TabViewItem per label in tabs and later toggles them by index when selection
 * changes.
 */
package com.daltetec.com.xichuangzhu.me;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.HomePagerAdapter;
import com.daltetec.com.xichuangzhu.fragment.PoetryCollectFragment;
import com.daltetec.com.xichuangzhu.pagerindicater.TabPageIndicator;
import com.daltetec.com.xichuangzhu.widget.TabViewItem;

import java.util.ArrayList;

public class MyCollectionActivity extends XCZBaseFragmentActivity {

    private TabPageIndicator indicator;
    private ViewPager vp;
    private ArrayList<Fragment> fragments;
    private HomePagerAdapter adapter;
    private PoetryCollectFragment poetryCollectFragment;

    private String tabs[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        tabs = new String[]{getString(R.string.home_tab_work), getString(R.string.home_tab_generate), getString(R.string.f_zhuanji), getString(R.string.f_huodong)};   // 分类:作品、创作 收藏：专辑、活动
        // createView looks up tabs[position], so tabs must have at least as many labels as the
        // fragments list has pages; here both hold one entry.
        tabs = new String[]{getString(R.string.home_tab_work)};
        indicator = (TabPageIndicator) findViewById(R.id.coll_indicator);
        vp = (ViewPager) findViewById(R.id.fragment_coll_vp);
        fragments = new ArrayList<>();
        poetryCollectFragment = new PoetryCollectFragment();
        fragments.add(poetryCollectFragment);

        adapter = new HomePagerAdapter(getSupportFragmentManager(), fragments);
        vp.setAdapter(adapter);
        // Keeps up to tabs.length pages on each side of the current one in memory; with one tab
        // that value is 1.
        vp.setOffscreenPageLimit(tabs.length);
        indicator.setViewHolderCreator(new TabPageIndicator.ViewHolderCreator() {

            @Override
            public TabPageIndicator.ViewHolderBase createViewHolder() {
                return new TabPageIndicator.ViewHolderBase() {

                    @Override
                    public View createView(LayoutInflater inflater, int position) {
                        TabViewItem tabViewItem = new TabViewItem(MyCollectionActivity.this, tabs[position]);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Weight 1 on every tab shares the indicator's width equally among them.
                        layoutParams.weight = 1;
                        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                        tabViewItem.setLayoutParams(layoutParams);
                        tabViewItem.setGravity(Gravity.CENTER_HORIZONTAL);

                        return tabViewItem;
                    }

                    @Override
                    public void updateView(int index, boolean isSelected) {
                        // Assumes the indicator's first child is a LinearLayout holding the tab
                        // views in page order, so index maps straight to a child.
                        LinearLayout linearLayout = (LinearLayout) indicator.getChildAt(0);
                        TabViewItem tabViewItem = (TabViewItem) linearLayout.getChildAt(index);
                        // The selected tab is shown and every other tab is hidden.
                        if (isSelected) {
                            tabViewItem.show();
                        } else {
                            tabViewItem.hide();
                        }
                    }
                };
            }
        });
        // Runs after the adapter and the view holder creator are set.
        indicator.setViewPager(vp);
    }

    /**
     * Its View parameter fits a click-handler signature; it closes this screen.
     */
    public void onComeBackForFinish(View v) {
        finish();
    }
}
