/*
 * Backs a ViewPager with a fixed fragment list and an optional title array that runs parallel to
 * it; getTabView builds a custom tab from the same titles. The title array needs at least as many
 * entries as there are fragments, or getPageTitle throws for the later positions.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.daltetec.com.xichuangzhu.R;

import java.util.List;

/**
 * Pages straight from a fragment list, with optional titles (one per fragment, same order).
 */
public class HomePagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private String[] titles;

    public HomePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        this(fm, fragments, null);
    }

    public HomePagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Without titles every page title is null, and a tab from getTabView then shows empty
        // text.
        return titles == null ? null : titles[position];
    }

    /**
     * Custom tab view: the page title in tab_name, no drop-down icon.
     */
    public View getTabView(Context context, int position) {
        // Inflated with no parent, so the root's layout params take effect only once the tab
        // layout adds the view.
        View view = LayoutInflater.from(context).inflate(R.layout.tab_view_layout, null);
        ((TextView) view.findViewById(R.id.tab_name)).setText(getPageTitle(position));
        view.findViewById(R.id.tab_iv).setVisibility(View.GONE);
        return view;
    }
}
