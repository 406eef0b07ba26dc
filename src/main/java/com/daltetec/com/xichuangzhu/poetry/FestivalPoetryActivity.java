/*
 * Hosts two festival pages in a ViewPager, with FestivalPoetryFragment first and
 * FestivalContentFragment second, and uses a RadioGroup above them as tabs. Checking a radio
 * button moves the pager to the matching page.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.fragment.FestivalContentFragment;
import com.daltetec.com.xichuangzhu.fragment.FestivalPoetryFragment;

import java.util.ArrayList;

public class FestivalPoetryActivity extends XCZBaseFragmentActivity implements RadioGroup.OnCheckedChangeListener{

    private ViewPager vp;
    private RadioGroup radio;
    private ArrayList<Fragment> fragmentList;
    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_festival_poetry);
        initView();
    }

    private void initView() {
        vp = (ViewPager) findViewById(R.id.sel_vp);
        radio= (RadioGroup)findViewById(R.id.radio_group);
        radio.setOnCheckedChangeListener(this);
        // The adapter reads fragmentList only when asked for items, so the list may be filled
        // after the adapter is built, as long as that happens before setAdapter.
        adapter = new MyAdapter(getSupportFragmentManager());
        fragmentList = new ArrayList<>();
        fragmentList.add(new FestivalPoetryFragment());
        fragmentList.add(new FestivalContentFragment());
        vp.setAdapter(adapter);

    }

    /**
     * Closes the screen; it takes a View so it can serve as a click handler.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }

    /**
     * Serves the prebuilt fragments by index; with two entries the positions are 0 and 1.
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
            return fragmentList.size();
        }
    }



    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
            switch (i){
            case R.id.fpost:
                vp.setCurrentItem(0);
                break;
            case R.id.fcreate:
                vp.setCurrentItem(1);
                break;
            }
    }
}
