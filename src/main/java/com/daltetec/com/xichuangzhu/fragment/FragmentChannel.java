/*
 * Shows a tabbed pager of post feeds with one page per channel. Page 0 is a locally built entry
 * with no object id, and the rest come from the cloud. getSubChannels fills myChannels from one of
 * three sources, then builds the pager through initVp on first load or rebuilds it through
 * changeChannel; nothing is shown until that happens. Each page is a MyPostListView created by
 * MyAdapter and recorded by position in myPostListViews, and it fetches its first data either when
 * it is created as the current page or when it is later selected. Reselecting tab 0 opens a filter
 * menu that reloads page 0, and the pages' liked posts are saved to preferences when the view is
 * destroyed.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Channel;
import com.daltetec.com.xichuangzhu.model.SubscribeChannel;
import com.daltetec.com.xichuangzhu.pagerindicater.TabPageIndicator;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.MyPostListView;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.daltetec.com.xichuangzhu.widget.TabViewItem;
import com.umeng.analytics.MobclickAgent;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentChannel extends Fragment {

    private View view;
    private ViewPager vp;
    private TabPageIndicator indicator;

    /**
     * Channels in tab order. Every branch of getSubChannels puts the local entry with no object id
     * at index 0, so code that needs a channel id treats position 0 separately.
     */
    private List<Channel> myChannels = new ArrayList<>();
    private MyAdapter adapter;
    /**
     * Page views keyed by pager position. instantiateItem fills it and every rebuild empties it,
     * so a size equal to myChannels.size() means every page has been created.
     */
    private Map<Integer, MyPostListView> myPostListViews = new HashMap<>();


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fragment_channel, container, false);
        indicator = (TabPageIndicator) view.findViewById(R.id.indicator);
        vp = (ViewPager) view.findViewById(R.id.fragment_day_vp);
        // true selects initVp because the adapter does not exist yet; the pager stays empty until
        // the channel list arrives.
        getSubChannels(true);
        return view;
    }

    private void initVp() {
        adapter = new MyAdapter();
        vp.setAdapter(adapter);
        // With as many offscreen pages as channels, every page is instantiated and kept, which is
        // what lets myPostListViews reach the full channel count.
        vp.setOffscreenPageLimit(myChannels.size());
        indicator.setViewHolderCreator(new TabPageIndicator.ViewHolderCreator() {
            @Override
            public TabPageIndicator.ViewHolderBase createViewHolder() {

                return new TabPageIndicator.ViewHolderBase() {

                    @Override
                    public View createView(LayoutInflater layoutInflater, int position) {
                        return new TabViewItem(getContext(), myChannels.get(position).getName());
                    }

                    @Override
                    public void updateView(int position, boolean isSelect) {

                        // The indicator's first child holds one tab view per position, so the tab
                        // for this position is looked up there.
                        TabViewItem tabViewItem = (TabViewItem) ((LinearLayout) (indicator
                                .getChildAt(0))).getChildAt(position);
                        // Only the first tab shows its extra icon, and that icon turns blue while
                        // the tab is selected; every other tab hides it.
                        if (position == 0) {
                            tabViewItem.showIV();
                            if (isSelect) {
                                tabViewItem.setBlue(true);
                            } else {
                                tabViewItem.setBlue(false);
                            }
                        } else {
                            tabViewItem.hideIV();
                        }
                        if (isSelect) {
                            tabViewItem.show();
                        } else {
                            tabViewItem.hide();
                        }
                    }
                };
            }
        });

        indicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
            @Override
            public void onTabReselected(int position) {
                // Tapping the already selected first tab opens the filter menu.
                if (position == 0) {
                    showMenu();
                }
            }
        });

        indicator.setViewPager(vp);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Pages that were not current when created have no data yet, so the first visit
                // loads them here; isLoaded stops a revisit from fetching again.
                MyPostListView myPostListView = myPostListViews.get(i);
                if (myPostListView != null && !myPostListView.isLoaded) {

                    if (i == 0) {
                        // Page 0 asks for the selected feed with an empty map, meaning no channel
                        // filter, while other pages ask for their own channel by id.
                        myPostListView.initData(1, "getSelectedPosts2", getMap(true, ""));
                    } else {
                        myPostListView.initData(1, "getChannelPosts2", getMap(false, myChannels.get(i).getObjectId()));
                    }
                }
                // Reports an analytics event whose name is built from the selected channel's id.
                MobclickAgent.onEvent(getActivity(), "channel_" + myChannels.get(i).getObjectId());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * With a null or empty id the map stays empty. Otherwise getmulti true wraps the id in a
     * one-element list under channelIds, and false puts it under channelId. Example: getMap(true,
     * "") gives {}, and getMap(false, "abc") gives {channelId=abc}.
     */
    private Map<String, Object> getMap(boolean getmulti, String id) {
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(id)) {
            if (getmulti) {
                List<String> list = new ArrayList<>();
                list.add(id);
                params.put("channelIds", list);
            } else {
                params.put("channelId", id);
            }
        }
        return params;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs only once every page exists. The current page then refreshes its follow state for
        // Constant.followedUser, when that is set.
        if (myPostListViews.size() == myChannels.size()) {
            MyPostListView myPostListView = myPostListViews.get(vp.getCurrentItem());
            if (myPostListView != null && !TextUtils.isEmpty(Constant.followedUser)) {
                myPostListView.updataFollow(Constant.followedUser);//更新关注
            }
        }
    }

    /**
     * Position last chosen in the filter menu. It is passed to the menu builder each time the menu
     * opens and is reset to 0 whenever the pages are rebuilt.
     */
    private int idx;

    /**
     * Acts only once all pages exist, and any exception is caught, so a call made during setup has
     * no effect.
     */
    public void scrollToTop() {
        try {
            if (myPostListViews.size() == myChannels.size()) {
                myPostListViews.get(vp.getCurrentItem()).scrollToTop();
            }
        } catch (Exception e) {
        }
    }

    private void showMenu() {
        // Parallel to the twelve labels below: item i filters page 0 by channelIds[i]. The empty
        // first entry makes getMap return an empty map, so choosing item 0 loads the unfiltered
        // feed.
        final String[] channelIds = new String[]{"",
                "56ebd9e57db2a20052ff4c96",
                "56ebd9b4816dfa0052dc3618", "56ebdbaf731956005c24be9a",
                "56f5f82a75c4cd4ccfc39ba3", "56ebd7ebda2f60004c8218d2", "56ebdd3f731956005d0d557f", "5a25149b0b616000459af427",
                "58e728258d6d81006174b7f1", "5a431d142f301e003ceb27ff", "5aefccf8fb4ffe0068c149d3", "5b703c4ba22b9d0031849e61"};
        final MenuDialog.Builder builder = new MenuDialog.Builder(getContext(), 1, idx);
        builder.showItem(Arrays.asList("全部", "语音", "写字", "原创", "笔记", "配图", "绘画", "随笔", "音乐", "视频", "新诗", "故事"),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The reload always targets page 0 and requests page 1 with the chosen
                        // filter, because the menu opens only from tab 0.
                        scrollToTop();
                        idx = i;
                        myPostListViews.get(0).initData(1, "getSelectedPosts2", getMap(true, channelIds[i]));
                        builder.dismiss();
                    }
                });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        List<Object> allData;
        try {
            // Indexes match the keys instantiateItem used, so index i pairs each page with
            // myChannels.get(i).
            for (int i = 0; i < myPostListViews.size(); i++) {
                MyPostListView myPostListView = myPostListViews.get(i);
                if (myPostListView == null) {
                    continue;
                }
                allData = myPostListView.getData();
                if (allData == null || allData.size() <= 0) {
                    continue;
                }
                List<String> strs = new ArrayList<>();
                for (Object data : allData) {
                    // Only LikePost entries are kept, each serialised with toString(), and the
                    // list is stored under a key built from that page's channel id.
                    if (data instanceof LikePost) {
                        strs.add(((LikePost) data).toString());
                    }
                }
                SharedPreferenceUtils.save(getActivity(), strs, "channel_" + myChannels.get(i).getObjectId());
            }
        } catch (Exception e) {

        }
    }


    /**
     * Falls back to the application instance when the fragment has no activity, so callbacks
     * arriving after detach still get a non-null context.
     */
    @NonNull
    @Override
    public Context getContext() {
        Activity activity = getActivity();
        return activity != null ? activity : XichuangzhuApplication.getInstance();
    }


    /**
     * Replaces myChannels, then isFirstLoad chooses initVp or changeChannel. With controls open,
     * the list is fixed to the local entry plus one channel with a hard-coded id, and no request
     * is made. A visitor gets the visitor channel list, and a signed-in user gets their
     * subscriptions.
     */
    private void getSubChannels(final boolean isFirstLoad) {
        if (SharedParametersService.isControlsOpen(getContext())) {
            L.i("up====cc");
            Channel cc1 = new Channel();
            cc1.put("name", "精选");
            cc1.put("nameTr", "精選");
            Channel cc2 = new Channel();
            cc2.setObjectId("56ebd926f3609a00545a5a73");
            cc2.put("name", "日赏");
            cc2.put("nameTr", "日賞");
            myChannels.clear();
            myChannels.add(cc1);
            myChannels.add(cc2);
            if (isFirstLoad) {
                initVp();
            } else {
                changeChannel();
            }
            return;
        }
        if (AVUser.getCurrentUser() == null) {

            AVCloudApiUtils.rpcFunctionInBackground("getChannelsForVisitor", null, new FunctionCallback<List<Channel>>() {

                @Override
                public void done(List<Channel> o, AVException e) {
                    // e is not checked here: the local entry is added first, then whatever o holds
                    // is appended, so a null or empty result leaves only the local entry.
                    myChannels.clear();

                    Channel cc1 = new Channel();
                    cc1.put("name", "精选");
                    cc1.put("nameTr", "精選");

                    myChannels.add(cc1);

                    if (o != null && o.size() > 0) {
                        L.i("size==" + o.size());
                        myChannels.addAll(o);

                    }
                    if (isFirstLoad) {
                        initVp();
                    } else {
                        changeChannel();
                    }
                }
            });
        } else {

            AVCloudApiUtils.rpcFunctionInBackground("getMySubscribedChannels", null, new FunctionCallback<List<SubscribeChannel>>() {
                @Override
                public void done(List<SubscribeChannel> o, AVException e) {
                    // On success the list becomes the local entry followed by each subscription's
                    // channel, in returned order.
                    if (e == null) {
                        myChannels.clear();

                        Channel cc1 = new Channel();
                        cc1.put("name", "精选");
                        cc1.put("nameTr", "精選");

                        myChannels.add(cc1);

                        if (o != null && o.size() > 0) {
                            L.i("size==" + o.size());
                            for (SubscribeChannel channels : o) {
                                myChannels.add(channels.getChannel());
                            }

                        }
                        if (isFirstLoad) {
                            initVp();
                        } else {
                            changeChannel();
                        }
                    } else {
                        try {
                            // On failure the list is rebuilt from serialised channels cached under
                            // MY_CHANNELS, each parsed back with AVObject.parseAVObject; any
                            // exception while reading or parsing is printed and caught.
                            List<String> saveList = (List<String>) SharedPreferenceUtils.get(getContext(), "MY_CHANNELS");
                            L.i("eee===" + saveList.size());
                            if (saveList != null) {
                                myChannels.clear();
                                Channel cc1 = new Channel();
                                cc1.put("name", "精选");
                                cc1.put("nameTr", "精選");
                                myChannels.add(cc1);
                                for (String s : saveList) {
                                    myChannels.add((Channel) AVObject.parseAVObject(s));
                                }
                                if (isFirstLoad) {
                                    initVp();
                                } else {
                                    changeChannel();
                                }
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });

        }


    }

    private void changeChannel() {
        // Before initVp has created the adapter there is nothing to rebuild, so an early update
        // changes only myChannels.
        if (adapter == null) {
            return;
        }
        idx = 0;
        // Clearing the map and returning POSITION_NONE from getItemPosition makes the pager drop
        // and recreate every page, so old list views are not reused for shifted channels.
        myPostListViews.clear();
        // The page limit follows the new channel count so that all pages stay instantiated.
        vp.setOffscreenPageLimit(myChannels.size());
        adapter.notifyDataSetChanged();
        indicator.notifyDataSetChanged();
        Constant.hasSelectChannel = false;

    }

    /**
     * Refetches the channel list and rebuilds the existing pager rather than creating one; updata
     * does the same.
     */
    public void channelUpdate() {
        getSubChannels(false);
    }

    public void updata() {
        getSubChannels(false);
    }

    /**
     * Recreates every page for the unchanged channel list. The new current page loads in
     * instantiateItem, and the others load when selected.
     */
    public void changeData() {
        if (adapter != null && myPostListViews != null) {
            idx = 0;
            myPostListViews.clear();
            adapter.notifyDataSetChanged();
            indicator.notifyDataSetChanged();
        }
    }

    /**
     * Supplies one MyPostListView per channel. The page object is the view itself, which is why
     * isViewFromObject compares by identity.
     */
    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return myChannels.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            MyPostListView myPostListView;
            Channel channel = myChannels.get(position);
            if (position == 0) {//精选
                myPostListView = new MyPostListView(getActivity(),
                        true,
                        true, false, channel.getName(), null, true, channel.getObjectId());
                // Only the page that is current at creation loads at once; the others wait for
                // onPageSelected.
                if (position == vp.getCurrentItem()) {
                    myPostListView.initData(1, "getSelectedPosts2", getMap(true, ""));

                }
            } else {
                //频道
                myPostListView = new MyPostListView(getActivity(),
                        true, false, true, channel.getName(), null, true,
                        channel.getObjectId());
                if (position == vp.getCurrentItem()) {
                    myPostListView.initData(1, "getChannelPosts2", getMap(false, channel.getObjectId()));
                }
            }
            // Recorded by position so the lifecycle methods and the filter menu can reach this
            // page's list view.
            myPostListViews.put(position, myPostListView);
            myPostListView.setChannelId(channel.getObjectId());
            View view = myPostListView.getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reports every page as changed on each notifyDataSetChanged, forcing all pages to be
            // recreated.
            return POSITION_NONE;
        }
    }


}
