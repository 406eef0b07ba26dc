/*
 * Hosts a three-page ViewPager of library views: a category page whose class is chosen by the
 * saved CATA_LAYOUT integer, the filtered works page and the author page, with three tab buttons
 * kept in step by setBtnSelected. The pages live in fragmentList, which MyAdapter serves;
 * getItemPosition returning POSITION_NONE makes notifyDataSetChanged rebuild every page, and
 * doChange relies on this to swap the category page. Selecting a page triggers the works or author
 * page's loadData and records an analytics event through MobclickAgent. Child pages move the pager
 * through setCurrentItem.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.poetry.SearchAllActivity;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FragmentLibrary extends Fragment implements View.OnClickListener {
    private RelativeLayout search, change;
    private ViewPager vp;
    private LinearLayout group;
    private TextView class_btn, works_btn, letter_btn;
    private MyAdapter adapter;
    /**
     * Tab buttons in page order (class, works, letter), so an index into this list matches a pager
     * position.
     */
    private List<TextView> textViews = new ArrayList<>();
    /**
     * Backs MyAdapter; index 0 is the category page, 1 the works page and 2 the author page.
     */
    public ArrayList<Fragment> fragmentList;
    /**
     * Only the class matching the saved layout is created up front; doChange creates the others
     * when first needed and reuses them afterwards.
     */
    private BaseCateFrament fragmentCataV,fragmentCataN,fragmentCata;
    private FragmentFilterWorks fragmentFilterWorks;
    private FragmentAuthorLibrary fragmentAuthorLibrary;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library, container, false);
        initCanvasView(view);
        initVp(view);
        return view;
    }

    private void initVp(View view) {
        vp = (ViewPager) view.findViewById(R.id.library_vp);
        adapter = new MyAdapter(getChildFragmentManager());
        fragmentList = new ArrayList<>();
        // CATA_LAYOUT picks the category page: 0 gives CateNewFragment, 1 gives FragmentCategory,
        // and any other value gives FragmentCategoryV.
        int layout = SharedParametersService.getIntValue(getActivity(),"CATA_LAYOUT");
        if (layout == 0) {
            fragmentCataN = new CateNewFragment();
            fragmentList.add(fragmentCataN);
        }else if (layout == 1){
            fragmentCata = new FragmentCategory();
            fragmentList.add(fragmentCata);
        }else {
            fragmentCataV = new FragmentCategoryV();
            fragmentList.add(fragmentCataV);
        }
        fragmentFilterWorks = new FragmentFilterWorks();
        fragmentList.add(fragmentFilterWorks);
        fragmentAuthorLibrary = new FragmentAuthorLibrary();
        fragmentList.add(fragmentAuthorLibrary);
        vp.setAdapter(adapter);
        // A limit equal to the page count (3) keeps every page attached once it has been created.
        vp.setOffscreenPageLimit(fragmentList.size());
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                L.i("sel---"+i);
                setBtnSelected(i);
                // The layout switch button is shown only on the category page.
                change.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
                // The works and author pages load their data here, when first selected, rather
                // than when they are created.
                if (i == 1){
                    fragmentFilterWorks.loadData();
                    MobclickAgent.onEvent(getActivity(),"library_work");
                }else if (i==2){
                    fragmentAuthorLibrary.loadData();
                    MobclickAgent.onEvent(getActivity(),"library_author");
                }else {
                    MobclickAgent.onEvent(getActivity(),"library_cata");
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search:
                // Search opens only when Utils.hasLogin reports a logged-in user.
                if (!Utils.hasLogin(getActivity())) {
                    return;
                }
                Intent intent = new Intent(getActivity(), SearchAllActivity.class);
                startActivity(intent);
                break;
            case R.id.change:
                doChange();
                break;
            // Tab clicks move the pager and also set the tab highlight and change button directly.
            case R.id.class_btn:
                vp.setCurrentItem(0);
                setBtnSelected(0);
                change.setVisibility(View.VISIBLE);
                break;
            case R.id.works_btn:
                vp.setCurrentItem(1);
                setBtnSelected(1);
                change.setVisibility(View.GONE);
                break;
            case R.id.letter_btn:
                vp.setCurrentItem(2);
                setBtnSelected(2);
                change.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void initCanvasView(View view) {
        search = (RelativeLayout) view.findViewById(R.id.search);
        search.setOnClickListener(this);
        change = (RelativeLayout)view.findViewById(R.id.change);
        change.setOnClickListener(this);
        group = (LinearLayout) view.findViewById(R.id.group);
        class_btn = (TextView) view.findViewById(R.id.class_btn);
        class_btn.setSelected(true);
        letter_btn = (TextView) view.findViewById(R.id.letter_btn);
        works_btn = (TextView) view.findViewById(R.id.works_btn);
        textViews.add(class_btn);
        textViews.add(works_btn);
        textViews.add(letter_btn);
        class_btn.setOnClickListener(this);
        letter_btn.setOnClickListener(this);
        works_btn.setOnClickListener(this);
    }

    /**
     * Called by the works page's filter view to jump to another page; the tab highlight follows.
     */
    public void setCurrentItem(int i) {
        vp.setCurrentItem(i);
        setBtnSelected(i);
    }

    private void setBtnSelected(int i) {
        for (int j = 0; j < textViews.size(); j++) {
            if (j == i) {
                textViews.get(j).setSelected(true);
            } else {
                textViews.get(j).setSelected(false);
            }
        }
    }

    /**
     * Because getItemPosition returns POSITION_NONE, this makes the pager recreate all of its
     * pages from fragmentList.
     */
    public void refreshData() {
       adapter.notifyDataSetChanged();
    }

    /**
     * Cycles the saved layout 0 → 1 → 2 → 0, with any value of 2 or more going back to 0, so 1
     * becomes 2 and 2 becomes 0. The matching fragment replaces index 0 of fragmentList before the
     * adapter is notified, and the new value is saved so initVp uses it on the next creation.
     */
    private void doChange(){
        if (getActivity() == null){
            return;
        }
       int layout = SharedParametersService.getIntValue(getActivity(),"CATA_LAYOUT");
       int _layout = 0;
        if (layout < 2){
            _layout = layout + 1;
        }else {
            _layout = 0;
        }
       if (_layout == 0){
           if (fragmentCataN == null){
               fragmentCataN = new CateNewFragment();
           }
           fragmentList.set(0,fragmentCataN);
       }else if (_layout == 1){
           if (fragmentCata == null){
               fragmentCata = new FragmentCategory();
           }
           fragmentList.set(0,fragmentCata);
       }else {
           if (fragmentCataV == null){
               fragmentCataV = new FragmentCategoryV();
           }
           fragmentList.set(0,fragmentCataV);
       }

       // The pager drops the old category page here and calls getItem for the one now at index 0.
       adapter.notifyDataSetChanged();
       SharedParametersService.saveIntValue(getActivity(),"CATA_LAYOUT",_layout);
    }

    private class MyAdapter extends FragmentStatePagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance already held in fragmentList rather than creating a new one.
            return fragmentList.get(position);
        }

        /**
         * After the activity is recreated the pager gets back the restored pages without calling
         * getItem, so fragmentList and the page fields are pointed at the pages it shows.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentList.set(position, fragment);
            if (fragment instanceof FragmentFilterWorks) {
                fragmentFilterWorks = (FragmentFilterWorks) fragment;
            } else if (fragment instanceof FragmentAuthorLibrary) {
                fragmentAuthorLibrary = (FragmentAuthorLibrary) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
