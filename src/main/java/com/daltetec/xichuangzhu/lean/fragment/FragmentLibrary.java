/*
 * Hosts three library pages in a ViewPager: a category page, the filtered works list and the
 * author library, with one tab button per page and a button that opens SearchAllActivity. The
 * category page is one of two classes, chosen by the stored CATA_LAYOUT value. Tab clicks, page
 * swipes and setCurrentItem calls from child pages all mark the button whose index matches the
 * page. Selecting page 1 or 2 calls that page's loadData, so those pages fetch data only when
 * first shown. The adapter writes each fragment it actually instantiates back into fragmentList
 * and the typed fields, which refreshData and the page listener then use.
 */
package com.daltetec.xichuangzhu.lean.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.SharedParametersService;
import com.daltetec.xichuangzhu.lean.poetry.SearchAllActivity;

import java.util.ArrayList;
import java.util.List;

public class FragmentLibrary extends Fragment implements View.OnClickListener {
    /**
     * Buttons are added in page order (class, works, letter), so list index i matches pager
     * position i in setBtnSelected.
     */
    private List<TextView> textViews =new ArrayList<>();
    private TextView class_btn;
    private TextView works_btn;
    private TextView letter_btn;
    private ViewPager vp;

    private ArrayList<Fragment> fragmentList;
    private MyAdapter adapter;

    private Fragment fragmentCata;
    private FragmentFilterWorks fragmentFilterWorks;
    private FragmentAuthorLibrary fragmentAuthorLibrary;

    private RelativeLayout search;

    private LinearLayout group;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_library,container,false);
        initCanvasView(view);
        initVp(view);
        return view;
    }

    private void initVp(View view){
        vp=(ViewPager)view.findViewById(R.id.library_vp);
        adapter=new MyAdapter(getChildFragmentManager());
        fragmentList=new ArrayList<>();
        // A stored value of 0 selects FragmentCategory; any other value selects FragmentCategoryV.
        if(SharedParametersService.getIntValue(getActivity(),"CATA_LAYOUT")==0) {
            fragmentCata=new FragmentCategory();
            fragmentList.add(fragmentCata);
        }else {
            fragmentCata=new FragmentCategoryV();
            fragmentList.add(fragmentCata);
        }
        fragmentFilterWorks= new FragmentFilterWorks();
        fragmentList.add(fragmentFilterWorks);

        fragmentAuthorLibrary=new FragmentAuthorLibrary();
        fragmentList.add(fragmentAuthorLibrary);

        vp.setAdapter(adapter);
        // The limit equals the page count of 3, so the pager keeps every page alive and fragments
        // are not destroyed when swiping away.
        vp.setOffscreenPageLimit(fragmentList.size());

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setBtnSelected(position);
                // Page 0 has no loadData call here. Pages 1 and 2 load lazily, and their loadData
                // returns early if data is already present.
                if(position==1){
                    fragmentFilterWorks.loadData();
                }else if(position==2){
                    fragmentAuthorLibrary.loadData();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.works_btn:
                vp.setCurrentItem(1);
                setBtnSelected(1);
                break;
            case R.id.letter_btn:
                vp.setCurrentItem(2);
                setBtnSelected(2);
                break;
            case R.id.class_btn:
                vp.setCurrentItem(0);
                setBtnSelected(0);
                break;
            case R.id.search:
                startActivity(new Intent(getActivity(), SearchAllActivity.class));
                break;
            default:break;
        }
    }

    private void initCanvasView(View view){
        search = (RelativeLayout) view.findViewById(R.id.search);
        search.setOnClickListener(this);

        group = (LinearLayout) view.findViewById(R.id.group);

        class_btn =(TextView)view.findViewById(R.id.class_btn);
        // The class button starts selected to match page 0, which is the page shown first.
        class_btn.setSelected(true);
        letter_btn =(TextView)view.findViewById(R.id.letter_btn);
        works_btn =(TextView)view.findViewById(R.id.works_btn);

        textViews.add(class_btn);
        textViews.add(works_btn);
        textViews.add(letter_btn);

        class_btn.setOnClickListener(this);
        letter_btn.setOnClickListener(this);
        works_btn.setOnClickListener(this);
    }

    private void setBtnSelected(int frag){
        for (int i = 0; i < textViews.size(); i++) {
            if(i==frag){
                textViews.get(i).setSelected(true);
            }else {
                textViews.get(i).setSelected(false);
            }
        }

    }


    /**
     * Each page that exists is asked to rebind its views. The category page needs a type check
     * because it may be either category class.
     */
    public void refreshData(){
        if(fragmentCata !=null) {
            if (fragmentCata instanceof FragmentCategory) {
                ((FragmentCategory) fragmentCata).updata();
            } else if (fragmentCata instanceof FragmentCategoryV) {
                ((FragmentCategoryV) fragmentCata).updata();
            }
        }
        if(fragmentFilterWorks !=null)
             fragmentFilterWorks.updata();
        if(fragmentAuthorLibrary !=null)
             fragmentAuthorLibrary.updata();

    }

    /**
     * Child pages call this method, for example FragmentFilterWorks through its filter listener,
     * to switch pages and keep the buttons in step.
     */
    public void setCurrentItem(int frag){
        vp.setCurrentItem(frag);
        setBtnSelected(frag);
    }
    private class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return fragmentList.get(i);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After the fragment state is restored, the FragmentManager can return an existing
            // fragment instead of the new one from fragmentList. Storing it back keeps the fields
            // pointing at the instance that is actually on screen.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            fragmentList.set(position, f);
            if (position == 0) {
                fragmentCata = f;
            } else if (position == 1 && f instanceof FragmentFilterWorks) {
                fragmentFilterWorks = (FragmentFilterWorks) f;
            } else if (position == 2 && f instanceof FragmentAuthorLibrary) {
                fragmentAuthorLibrary = (FragmentAuthorLibrary) f;
            }
            return f;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }
}
