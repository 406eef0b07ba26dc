/*
 * Pages through selected, non-hidden posts with one ViewPager page per channel and a tab strip
 * above. Channel ids and names live in two parallel arrays that must stay the same length. The
 * adapter's page count, the tab labels and each page's query all read from those arrays. They
 * start as a single unfiltered channel, are replaced from the cached subscription list when the
 * view is built, and can be replaced later by changeChannel. A single channel hides the tab strip.
 */
package com.daltetec.xichuangzhu.lean.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.model.ChannelModel;
import com.daltetec.xichuangzhu.lean.pagerindicater.TabPageIndicator;
import com.daltetec.xichuangzhu.lean.poetry.FestivalPoetryActivity;
import com.daltetec.xichuangzhu.lean.poetry.model.LikePost;
import com.daltetec.xichuangzhu.lean.utils.CacheUtils;
import com.daltetec.xichuangzhu.lean.utils.MyPostListView;
import com.daltetec.xichuangzhu.lean.utils.Utils;

import java.util.List;

/**
 * 推荐页
 */
public class SelectChannelFragment extends Fragment {

    private ViewPager vp;
    private TabPageIndicator indicator;
    /**
     * Channel object ids, index-aligned with channelName; an empty id means the page is not
     * filtered by channel.
     */
    private String[] channel = {""};
    private String[] channelName = {"全部"};
    private MyAdapter adapter;

    public SelectChannelFragment() {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_channel, container, false);
        initView(view);
        return view;
    }

    private void initView(View initView) {
        indicator = (TabPageIndicator) initView.findViewById(R.id.sel_indicator);
        vp = (ViewPager) initView.findViewById(R.id.fragment_sel_vp);
        // Any non-empty cached list replaces the defaults before the adapter exists, so the first
        // page count already reflects it. Otherwise the single default channel is kept and the
        // tabs are hidden.
        List<ChannelModel> list = (List<ChannelModel>) CacheUtils.readObject(getActivity(),"SELECT_CHANNEL_SUBSC");
        if (list != null && list.size() > 0) {
            changeLocalChannel(list);
        } else {
            indicator.setVisibility(View.GONE);
        }
        adapter = new MyAdapter();
        vp.setAdapter(adapter);
        // Sized once from the channel count at build time so that every page stays alive after
        // creation. changeChannel does not update this limit.
        vp.setOffscreenPageLimit(channel.length);
        indicator.setViewHolderCreator(new TabPageIndicator.ViewHolderCreator() {
            @Override
            public TabPageIndicator.ViewHolderBase createViewHolder() {
                return new TabPageIndicator.ViewHolderBase() {
                    @Override
                    public View createView(LayoutInflater layoutInflater, int position) {
                        TextView tv = new TextView(getActivity());
                        // Each tab is a fixed 60 dp by 40 dp text label.
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(Utils.dip2px(getActivity(), 60),
                                Utils.dip2px(getActivity(), 40));
                        tv.setText(channelName[position]);
                        tv.setGravity(Gravity.CENTER);
                        tv.setLayoutParams(layoutParams);
                        tv.setTextColor(0xFFBBBBBB);
                        return tv;
                    }

                    @Override
                    public void updateView(int position, boolean isSelect) {
                        int selected = 0xFF007AFF;
                        int unSelected = 0xFFBBBBBB;
                        // Finds the tab by its position under the indicator's first child
                        // LinearLayout, rather than from the view returned by createView, then
                        // colours it blue if selected and grey if not.
                        LinearLayout childAt = (LinearLayout) indicator.getChildAt(0);
                        TextView tv = (TextView) childAt.getChildAt(position);
                        if (isSelect) {
                            tv.setTextColor(selected);
                        } else {
                            tv.setTextColor(unSelected);
                        }
                    }
                };
            }
        });
        indicator.setViewPager(vp);
    }

    /**
     * Puts stickied posts first, then the newest. Pages start at 1, so page 3 with a limit of 10
     * skips 20 rows. For a non-empty id, the channel filter uses a pointer built from that id
     * alone, with no fetch.
     */
    private final AVQuery<LikePost> getLikePostQuery(int pg, int limit, String channel) {
        AVQuery<LikePost> query = AVQuery.getQuery(LikePost.class);
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.limit(limit);
        query.skip((pg - 1) * limit);
        query.addDescendingOrder("sticked");
        query.addDescendingOrder("createdAt");
        if (!channel.equals("")) {
            query.whereEqualTo("channel", AVObject.createWithoutData("Channel", channel));
        }
        query.whereEqualTo("selected", true);
        query.whereEqualTo("hide", false);
        query.include("channel");
        query.include("user");
        query.include("images");
        return query;
    }

    /**
     * Does nothing before the view exists (indicator is null) or when given null. It rebuilds both
     * arrays together, then notifies the pager and the tab strip so that page count and labels
     * match again.
     */
    public void changeChannel(List<ChannelModel> channelModels) {
        if (channelModels == null) {
            return;
        }
        if (indicator == null) {
            return;
        }
        if (channelModels.size() == 1) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }
        channelName = new String[channelModels.size()];
        channel = new String[channelModels.size()];
        for (int i = 0; i < channelModels.size(); i++) {
            channelName[i] = channelModels.get(i).getName();
            channel[i] = channelModels.get(i).getId();
        }
        adapter.notifyDataSetChanged();
        indicator.notifyDataSetChanged();
    }
    /**
     * Used only during initView, before the adapter is created, so it fills the arrays without
     * notifying anything.
     */
    private void changeLocalChannel(List<ChannelModel> channelModels) {
        if (channelModels == null) {
            return;
        }
        if (channelModels.size() == 1 && indicator != null) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }
        channelName = new String[channelModels.size()];
        channel = new String[channelModels.size()];
        for (int i = 0; i < channelModels.size(); i++) {
            channelName[i] = channelModels.get(i).getName();
            channel[i] = channelModels.get(i).getId();
        }
    }

    private class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return channel.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The third argument is true only for the first page, and each page gets its channel
            // name as a label. A header click on any page opens FestivalPoetryActivity.
            MyPostListView myPostListView= new MyPostListView(getActivity(), true,
                    position == 0, false, channelName[position], R.drawable.select_love);
            myPostListView.setGetAvqueryListener(new MyPostListView.PostQUeryListener() {
                @Override
                public AVQuery getAvQuery(int pg, int limit) {
                    // Reads channel[position] each time a page loads, so it uses whatever array is
                    // current at that moment.
                    return getLikePostQuery(pg,limit,channel[position]);
                }
            });
            myPostListView.setOnHeaderClick(new MyPostListView.HeaderClickListener() {
                @Override
                public void onclick() {
                    startActivity(new Intent(getActivity(), FestivalPoetryActivity.class));
                }
            });
            myPostListView.initData(1);
            View view=myPostListView.getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return channelName[position];
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged destroy and rebuild all
            // pages, so they pick up the new channel arrays.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return arg0 == arg1;
        }
    }
}
