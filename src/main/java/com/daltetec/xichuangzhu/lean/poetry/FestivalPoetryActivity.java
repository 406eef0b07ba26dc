/*
 * Shows a two-page ViewPager holding a FestivalPoetryFragment and a FestivalContentFragment, and
 * lets a RadioGroup choose the page. Selection flows only from the radio group to the pager,
 * because no page-change listener is registered. The back control finishes the activity.
 */
package com.daltetec.xichuangzhu.lean.poetry;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.fragment.FestivalContentFragment;
import com.daltetec.xichuangzhu.lean.fragment.FestivalPoetryFragment;

import java.util.ArrayList;

public class FestivalPoetryActivity extends XCZBaseFragmentActivity implements
        RadioGroup.OnCheckedChangeListener {
    private ArrayList< Fragment> fragmentList;
    private MyAdapter adapter ;
    private ViewPager vp ;
    private RadioGroup radio;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_festival_poetry);
         initView();
    }

    private void initView() {
        vp = (ViewPager) this.findViewById(R.id.sel_vp);

        radio = (RadioGroup) findViewById(R.id.radio_group);
        radio.setOnCheckedChangeListener(this);


        adapter = new MyAdapter(getSupportFragmentManager());

        // The list is filled after the adapter is created but before setAdapter, so both fragments
        // exist when the pager first calls getItem.
        fragmentList = new ArrayList<>();
        fragmentList.add(new FestivalPoetryFragment());
        fragmentList.add(new FestivalContentFragment());

        vp.setAdapter(adapter);
    }

    public void onComeBackForFinish(View v){
        this.finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // R.id.fpost selects page 0 and R.id.fcreate selects page 1. Any other id leaves the pager
        // where it is.
        switch (checkedId) {
            case R.id.fpost:
                vp.setCurrentItem(0);
                break;
            case R.id.fcreate:
                vp.setCurrentItem(1);
                break;

            default:
                break;
        }
    }
    /**
     * Serves fragments straight from fragmentList. FragmentPagerAdapter asks getItem only for a
     * position whose fragment is not already held by the fragment manager.
     */
    private class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }
        @Override
        public int getCount() {
            // The count is fixed at 2 to match the two fragments added in initView, so adding a
            // page means changing both.
            return 2;
        }
    }
}
