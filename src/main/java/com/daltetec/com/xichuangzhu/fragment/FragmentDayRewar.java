/*
 * Hosts a two-page pager: FragmentChannel at position 0 and AttentionPostFragment at position 1,
 * switched by two text tabs whose selected state this class sets. Clicks also open a create menu
 * or start the subscription screen with request code 11. When that screen returns with
 * Constant.hasChannelChanged set, the channel fragment refetches its channels and the flag is
 * cleared. Scroll, refresh and update calls are forwarded to the children, and the subscribe
 * button is hidden whenever SharedParametersService reports controls open.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.channel.ChannelCircleActivity;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.widget.CreateMenuDialog;

import java.util.ArrayList;

public class FragmentDayRewar extends Fragment implements View.OnClickListener {

    private TextView selecte, channel;
    private ViewPager vp;
    private ArrayList<Fragment> fragmentList;
    private MyAdapter adapter;
    private FragmentChannel fragmentChannel;
    private AttentionPostFragment attentionPostFragment;
    private RelativeLayout add;
    private RelativeLayout subsc;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        L.i("oncre---");
        View view = inflater.inflate(R.layout.fragment_day_rewar, container, false);
        vp = (ViewPager) view.findViewById(R.id.fragment_day_vp);

        selecte = (TextView) view.findViewById(R.id.selected);
        // The pager starts on its first page, so that tab starts selected.
        selecte.setSelected(true);
        channel = (TextView) view.findViewById(R.id.channel);
        selecte.setOnClickListener(this);
        channel.setOnClickListener(this);
        add = (RelativeLayout) view.findViewById(R.id.day_img_add);
        subsc = (RelativeLayout) view.findViewById(R.id.day_img_subsc);
        if (SharedParametersService.isControlsOpen(getContext())) {
            subsc.setVisibility(View.GONE);
        }
        add.setOnClickListener(this);
        subsc.setOnClickListener(this);
        initVp();
        return view;
    }

    private void initVp() {
        adapter = new MyAdapter(getChildFragmentManager());
        // The list must be filled before the pager asks the adapter for pages, which can begin
        // once setAdapter runs; the adapter reads fragmentList only when asked.
        fragmentList = new ArrayList<>();
        fragmentChannel = new FragmentChannel();
        fragmentList.add(fragmentChannel);
        attentionPostFragment = new AttentionPostFragment();
        fragmentList.add(attentionPostFragment);
        vp.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.selected:
                selecte.setSelected(true);
                channel.setSelected(false);
                vp.setCurrentItem(0);
                // The subscribe button is shown on the channel page unless controls are open.
                // update() reapplies the controls rule.
                subsc.setVisibility(SharedParametersService.isControlsOpen(getContext()) ? View.GONE : View.VISIBLE);
                break;
            case R.id.channel:
                selecte.setSelected(false);
                channel.setSelected(true);
                vp.setCurrentItem(1);
                // On the second page the subscribe button is always hidden.
                subsc.setVisibility(View.GONE);
                break;
            case R.id.day_img_add:
                initPopWindow();
                break;
            case R.id.day_img_subsc:
                // 11 is the request code that onActivityResult checks.
                startActivityForResult(new Intent(getActivity(), ChannelCircleActivity.class), 11);
                break;
        }
    }


    private class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the prebuilt fragments by position; the count is two, fixed when initVp
            // fills the list.
            return fragmentList.get(i);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not read: only the shared flag decides whether channels are
        // refetched. Resetting the flag stops a later return from refetching again.
        if (requestCode == 11) {
            if (Constant.hasChannelChanged) {
                fragmentChannel.channelUpdate();
                Constant.hasChannelChanged = false;
            }
        }
    }


    private void initPopWindow() {
        CreateMenuDialog menuDialog = new CreateMenuDialog(getActivity());
        menuDialog.show();
    }

    public void scrollToTop() {
        // Does nothing until initVp has created both children.
        if (attentionPostFragment == null || fragmentChannel == null) {
            return;
        }
        // Page 0 is the channel pager; any other position goes to the followed-posts fragment.
        if (vp.getCurrentItem() == 0) {
            fragmentChannel.scrollToTop();
        } else {
            attentionPostFragment.scrollToTop();
        }
    }

    /**
     * Reloads the followed feed and recreates the channel pages without refetching the channel
     * list.
     */
    public void refreshData() {
        if (attentionPostFragment != null) {
            attentionPostFragment.refreshData();
        }
        if (fragmentChannel != null) {
            fragmentChannel.changeData();
        }
    }

    /**
     * Unlike refreshData, refetches data in both children and reapplies the controls rule to the
     * subscribe button.
     */
    public void update() {
        if (attentionPostFragment != null) {
            attentionPostFragment.updata();
        }
        if (fragmentChannel != null) {
            fragmentChannel.updata();
        }
        if (SharedParametersService.isControlsOpen(getContext())) {
            subsc.setVisibility(View.GONE);
        } else {
            subsc.setVisibility(View.VISIBLE);
        }
    }
}
