/*
 * Shows a header with two selectable labels above a ViewPager, plus a message row that opens the
 * notification list. The pager's pages come from a child-fragment list that is built with a single
 * TopicFragment. Clicking a label marks it selected, clears the other and moves the pager to page
 * 0 or 1. The message row reads and resets unread counters held on the host MainActivity, so this
 * fragment must be attached to that activity.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.NotificationListAct;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;

import java.util.ArrayList;
import java.util.Date;

public class FragmentSelected extends Fragment implements View.OnClickListener {
    private TextView topic;
    private TextView followed;
    public ViewPager vp;
    private MyAdapter adapter;
    private ArrayList<Fragment> fragmentList;
    private TopicFragment topicFragment;
    public FragmentSelected() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_selected, container, false);
        topic = (TextView) view.findViewById(R.id.topic);
        // The first label starts out selected, matching the pager's initial page 0.
        topic.setSelected(true);
        followed = (TextView) view.findViewById(R.id.followed);
        topic.setOnClickListener(this);
        followed.setOnClickListener(this);
        vp = (ViewPager) view.findViewById(R.id.sel_vp);
        msg = (RelativeLayout) view.findViewById(R.id.msg_line);
        msgcount = (TextView) view.findViewById(R.id.my_msgc);
        msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), NotificationListAct.class);
                // The unread counts live on MainActivity. Type 0 is sent when count is positive,
                // otherwise type 1 when rongCount is positive, and no type extra is sent when both
                // are zero.
                if(((MainActivity)getActivity()).count>0){
                    intent.putExtra("type",0);
                }else if(((MainActivity)getActivity()).rongCount>0){
                    intent.putExtra("type",1);
                }
                // The current time is stored as the last read time and only count is zeroed. The
                // badge is then refreshed with the sum of both counts, which leaves just
                // rongCount; for example, count 3 and rongCount 2 leave a badge of 2.
                SharedPreferenceUtils.save(getActivity(),new Date(),SharedPreferenceUtils.Key_MSG_READ_DATE);
                ((MainActivity)getActivity()).count=0;
                ((MainActivity)getActivity()).showMyMsg((((MainActivity)getActivity()).count+((MainActivity)getActivity()).rongCount));
                startActivity(intent);
            }
        });
        initVp();
        return view;
    }
    private RelativeLayout msg;
    private TextView msgcount;

    private void initVp() {
        // A child fragment manager is used so the pages are tied to this fragment's lifecycle
        // rather than the activity's.
        adapter = new MyAdapter(getChildFragmentManager());
        fragmentList = new ArrayList<Fragment>();
        topicFragment = new TopicFragment();
        fragmentList.add(topicFragment);
        vp.setAdapter(adapter);
    }

    /**
     * Pages are served straight from fragmentList, so the pager's page count always equals that
     * list's size.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topic:
                topic.setSelected(true);
                followed.setSelected(false);
                vp.setCurrentItem(0);
                break;
            case R.id.followed:
                followed.setSelected(true);
                topic.setSelected(false);
                vp.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

}
