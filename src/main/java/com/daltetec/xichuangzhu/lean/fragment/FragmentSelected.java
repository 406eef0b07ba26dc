/*
 * Hosts the featured tab: a two-page pager with a channel feed and a followed-posts feed, switched
 * by a radio group, plus entries for search, channel selection and the store. The pager adapter
 * records the fragment instances it actually attaches in fragmentList. That lets onActivityResult
 * pass newly chosen channels to the channel page, and lets update refresh the followed page.
 * Channel selection starts with request code 12. Its result is read from the SELECT_CHANNEL_SUBSC
 * cache entry, not from the returned intent.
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
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.market.MarketActivity;
import com.daltetec.xichuangzhu.lean.poetry.SearchAllActivity;
import com.daltetec.xichuangzhu.lean.poetry.SelectChannelActivity;
import com.daltetec.xichuangzhu.lean.utils.CacheUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 精选
 */
public class FragmentSelected extends Fragment implements RadioGroup.OnCheckedChangeListener{
    private ViewPager vp;
    private MyAdapter adapter;
    private RadioGroup radio;
    /**
     * Channel picker entry, visible only while the channel page is selected.
     */
    private RelativeLayout select_chan;
    /**
     * Index 0 holds the channel page and index 1 the followed page; instantiateItem may swap in
     * the attached instances.
     */
    private ArrayList<Fragment> fragmentList;
    private RelativeLayout search;
    private RelativeLayout leaf;

    public FragmentSelected() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_selected, container,false);

        vp=(ViewPager)view.findViewById(R.id.sel_vp);
        radio=(RadioGroup)view.findViewById(R.id.radio_group);
        radio.setOnCheckedChangeListener(this);
        search = (RelativeLayout)view.findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), SearchAllActivity.class));
            }
        });
        select_chan = (RelativeLayout)view.findViewById(R.id.select_chan);
        select_chan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 12 is matched in onActivityResult; resultCode is not checked there.
                startActivityForResult(new Intent(getActivity(),
                        SelectChannelActivity.class),12);

            }
        });
        leaf = (RelativeLayout)view.findViewById(R.id.leaf);
        leaf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoLeaf();
            }
        });
        initVp();
        return view;
    }


    /**
     * Opens the store page inside the app through MarketActivity, passing the address and a title
     * as extras.
     */
    private void gotoLeaf() {
        Intent intent = new Intent(getActivity(),MarketActivity.class);
        String h5Url = "https://shop.example/v2/showcase/homepage?alias=store";
        intent.putExtra("url",h5Url);
        intent.putExtra("title","西窗集市");
        startActivity(intent);
    }

    private void initVp() {
        // The child fragment manager is used because the pages are nested inside this fragment.
        adapter=new MyAdapter(getChildFragmentManager());
        fragmentList=new ArrayList<>();
        // The order must match onCheckedChanged: page 0 is the channel feed and page 1 is the
        // followed feed.
        fragmentList.add(new SelectChannelFragment());
        fragmentList.add(new AttentionPostFragment());
        vp.setAdapter(adapter);

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (i){
            case R.id.selected:
                // The picker entry is shown only for the channel feed and hidden for the followed
                // feed.
                vp.setCurrentItem(0);
                select_chan.setVisibility(View.VISIBLE);
                break;
            case R.id.followed:
                vp.setCurrentItem(1);
                select_chan.setVisibility(View.GONE);
                break;
        }
    }


    private class MyAdapter extends FragmentPagerAdapter {
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instances; instantiateItem keeps fragmentList in step with
            // the fragments the pager shows, which are cast in onActivityResult and update.
            return fragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // When pages are restored, the manager may return an existing fragment without calling
            // getItem, so that instance replaces the list entry.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // A fixed count of two, matching the two entries added in initVp.
            return 2;
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //从频道列表选择频道返回
        if(requestCode == 12){
            // A missing or empty cached list leaves the current channels as they are.
            List myChans = (List)CacheUtils.readObject(getActivity(),"SELECT_CHANNEL_SUBSC");
            if(myChans == null || myChans.size()==0){
                return;
            }
            if(fragmentList == null || fragmentList.size()<=0)
                return;
            // The cast relies on position 0 always holding the channel page.
            SelectChannelFragment selectChan = (SelectChannelFragment)fragmentList.get(0);
            if(selectChan == null)
                return;
            selectChan.changeChannel(myChans);

        }
    }


    /**
     * Refreshes the followed page if the pages exist; index 1 must hold an AttentionPostFragment
     * for the cast to succeed.
     */
    public void update() {
        if(fragmentList == null || fragmentList.size()<=0)
            return;
        AttentionPostFragment attentionFragment = (AttentionPostFragment) fragmentList.get(1);
        if(attentionFragment == null)
            return;
        attentionFragment.updata();
    }

    private void addMidautumn(){
    }

}
