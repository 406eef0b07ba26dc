/*
 * Hosts a tab strip and ViewPager with one post list per fixed channel, where the channel ids and
 * their display names are parallel arrays. The adapter builds a MyPostListView for each page and
 * records it in myPostListViews by position. Only the page that is current when it is built loads
 * data at once. Other pages load the first time they are selected. The activity opens on the
 * channel given by the "channelId" extra, or on the first tab if that id is not found.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.pagerindicater.TabPageIndicator;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.MyPostListView;
import com.daltetec.com.xichuangzhu.widget.CreateMenuDialog;
import com.daltetec.com.xichuangzhu.widget.TabViewItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import taobe.tec.jcc.JChineseConvertor;

public class SelectInnerActivity extends XCZBaseFragmentActivity {
    private String channelId;
    private TabPageIndicator indicator;
    private ViewPager vp;
    private RelativeLayout imgAdd;
    private MyAdapter adapter;
    /**
     * Index-aligned with channelName: the entry at i is the id sent to the server and logged for
     * the tab titled channelName[i].
     */
    private String channel[] = {"56ebd9e57db2a20052ff4c96", "56ebd9b4816dfa0052dc3618", "56ebdbaf731956005c24be9a", "56f5f82a75c4cd4ccfc39ba3", "58ca1ff5570c3500588e9d70",
            "56ebd7ebda2f60004c8218d2", "56ebdd3f731956005d0d557f", "5a25149b0b616000459af427", "58e728258d6d81006174b7f1", "5a431d142f301e003ceb27ff", "5aefccf8fb4ffe0068c149d3", "5b703c4ba22b9d0031849e61"};

    private String channelName[] = {"语音", "写字", "原创", "笔记", "市集", "配图", "绘画", "随笔", "音乐", "视频", "新诗", "小说"};
    /**
     * Position-to-view map filled by instantiateItem, so onPageSelected can find a page's list and
     * trigger its lazy first load.
     */
    private Map<Integer, MyPostListView> myPostListViews = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_inner);
        channelId = getIntent().getStringExtra("channelId");
        initView();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initView() {
        imgAdd = (RelativeLayout) findViewById(R.id.img_add);
        imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CreateMenuDialog(SelectInnerActivity.this).show();
            }
        });
        indicator = (TabPageIndicator) findViewById(R.id.sel_indicator);
        vp = (ViewPager) findViewById(R.id.sel_vp);
        adapter = new MyAdapter();
        vp.setAdapter(adapter);
        // Keeping as many offscreen pages as there are channels stops the ViewPager from
        // destroying pages, so each list keeps its loaded state.
        vp.setOffscreenPageLimit(channel.length);
        indicator.setViewHolderCreator(new TabPageIndicator.ViewHolderCreator() {
            @Override
            public TabPageIndicator.ViewHolderBase createViewHolder() {
                return new TabPageIndicator.ViewHolderBase() {
                    @Override
                    public View createView(LayoutInflater layoutInflater, final int i) {
                        String name;
                        // Tab titles are converted with s2t only when the fanjian setting is "2";
                        // if conversion throws, the original name is used.
                        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
                            try {
                                name = JChineseConvertor.getInstance().s2t(channelName[i]);
                            } catch (Exception e) {
                                name = channelName[i];
                            }

                        } else {
                            name = channelName[i];
                        }
                        TabViewItem tabViewItem = new TabViewItem(SelectInnerActivity.this, name);
                        return tabViewItem;
                    }

                    @Override
                    public void updateView(final int position, final boolean isSelected) {
                        // Assumes the indicator's first child is the LinearLayout holding one
                        // TabViewItem per tab, in page order.
                        LinearLayout linearLayout = (LinearLayout) indicator.getChildAt(0);
                        TabViewItem childAt = (TabViewItem) linearLayout.getChildAt(position);
                        if (isSelected) {
                            childAt.show();
                        } else {
                            childAt.hide();
                        }
                    }
                };
            }
        });
        indicator.setViewPager(vp);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                L.i("po--se" + position);
                MyPostListView myPostListView = myPostListViews.get(position);
                // A page that instantiateItem did not load, because it was not current then, loads
                // its first page here, at most once while isLoaded stays false.
                if(myPostListView!=null&&!myPostListView.isLoaded){
                    myPostListView.initData(1, "getSelectedPosts2", getMap(channel[position]));
                }
                // Logs an analytics event whose name carries the selected channel's id.
                MobclickAgent.onEvent(SelectInnerActivity.this, "select_" + channel[position]);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // An unknown or null channelId gives index 0, because getIndex falls back to the first
        // tab.
        int index = getIndex(channel, channelId);
        vp.setCurrentItem(index);
    }

    /**
     * Builds the cloud-function parameters; an empty id gives an empty map, so no channel filter
     * is sent.
     */
    private Map<String, Object> getMap(String channelId){
        Map<String, Object> dartsMap = new HashMap<>();
        if (!TextUtils.isEmpty(channelId)) {
            List<String> channelIds = new ArrayList<>();
            channelIds.add(channelId);
            dartsMap.put("channelIds", channelIds);
        }
        return dartsMap;
    }

    /**
     * Linear search that returns the first match, or 0 when nothing matches; a null s never
     * matches, since equals(null) is false.
     */
    private int getIndex(String[] strings, String s) {
        for (int i = 0; i < strings.length; i++) {
            if (strings[i].equals(s)) {
                return i;
            }
        }
        return 0;
    }


    private class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return channel.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * POSITION_NONE makes the ViewPager rebuild every page whenever the adapter reports a data
         * change.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            MyPostListView myPostListView = new MyPostListView(SelectInnerActivity.this,true,false,false,channelName[position]);
            myPostListViews.put(position, myPostListView);
            // Only the page that is current while it is being built starts loading; the rest wait
            // for onPageSelected.
            if (position == vp.getCurrentItem()) {
                myPostListView.initData(1, "getSelectedPosts2", getMap(channel[position]));
            }
            myPostListView.setChannelId(channel[position]);
            View v = myPostListView.getView();
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
