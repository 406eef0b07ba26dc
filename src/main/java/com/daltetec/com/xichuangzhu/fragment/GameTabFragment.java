/*
 * Builds a tabbed screen of list fragments for one kind taken from the fragment arguments.
 * onCreate reads the kind. onCreateView inflates the layout, and init picks the tab titles before
 * initView creates the child fragments. initView then attaches those fragments to the ViewPager
 * through HomePagerAdapter and links the TabPageIndicator to the pager. Titles and pages are
 * matched by index, so tabs and fragments must hold the same number of entries in the same order.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.HomePagerAdapter;
import com.daltetec.com.xichuangzhu.pagerindicater.TabPageIndicator;
import com.daltetec.com.xichuangzhu.widget.TabViewItem;

import java.util.ArrayList;

public class GameTabFragment extends Fragment {

    private View root;
    // 类型
    private int kind;
    private TabPageIndicator indicator;
    private ViewPager vp;

    private ArrayList<Fragment> fragments;
    private String[] tabs;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, kind stays 0, which gives the three-tab layout.
        if (getArguments() != null) {
            kind = getArguments().getInt("kind", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_game_tab, container, false);
        init();
        return root;
    }
    private void init() {
        // Kind 100 drops the rank list title, and initView skips the rank page under the same
        // test, so titles and pages stay equal in count. tabs must be filled before initView runs,
        // because the indicator's createView reads it by position.
        if (kind == 100) {
            tabs = new String[]{this.getString(R.string.zuinew), this.getString(R.string.zuihot)};
        } else {
            tabs = new String[]{this.getString(R.string.zuinew), this.getString(R.string.zuihot), this.getString(R.string.ranklist)};
        }
        initView();
    }

    private void initView() {
        indicator = (TabPageIndicator) root.findViewById(R.id.indicator);
        vp = (ViewPager) root.findViewById(R.id.vp);
        fragments = new ArrayList<>();
        GameListFragment fragment = new GameListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("kind", kind);
        bundle.putInt("type", 0);
        fragment.setArguments(bundle);
        fragments.add(fragment);

        GameListFragment hFragment = new GameListFragment();
        Bundle hBundle = new Bundle();
        hBundle.putInt("kind", kind);
        hBundle.putInt("type", 1);
        hFragment.setArguments(hBundle);
        fragments.add(hFragment);
        // The rank page reuses hBundle, so it receives the same kind and type 1 as the second
        // page.
        if (kind != 100) {
            GameRankFragment rFragment = new GameRankFragment();
            rFragment.setArguments(hBundle);
            fragments.add(rFragment);
        }
        HomePagerAdapter fAdapter = new HomePagerAdapter(getChildFragmentManager(), fragments, null);
        // The limit equals the page count (2 or 3), so the ViewPager keeps every page alive
        // instead of recreating pages while swiping.
        vp.setOffscreenPageLimit(fragments.size());
        vp.setAdapter(fAdapter);
        indicator.setViewHolderCreator(new TabPageIndicator.ViewHolderCreator() {
            @Override
            public TabPageIndicator.ViewHolderBase createViewHolder() {
                return new TabPageIndicator.ViewHolderBase() {
                    @Override
                    public View createView(LayoutInflater layoutInflater, int position) {
                        return new TabViewItem(getActivity(), tabs[position]);
                    }

                    @Override
                    public void updateView(int position, boolean isSelect) {
                        // Relies on the indicator's first child being a LinearLayout with one
                        // TabViewItem per position, in tab order; any other structure would fail
                        // the casts.
                        LinearLayout layout = (LinearLayout) indicator.getChildAt(0);
                        TabViewItem tabViewItem = (TabViewItem) layout.getChildAt(position);
                        if (isSelect) {
                            tabViewItem.show();
                        } else {
                            tabViewItem.hide();
                        }
                    }
                };
            }
        });
        indicator.setViewPager(vp);
    }
}
