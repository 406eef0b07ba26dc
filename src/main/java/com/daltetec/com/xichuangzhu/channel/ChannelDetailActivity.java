/*
 * Shows one channel's header, a join or leave button and two tabs of posts, newest and selected,
 * each a MyPostRecycleView inside a ViewPager. The channel comes from a string extra or, when a
 * non-empty channelId extra is given, from the getChannelById cloud function, and initView runs
 * only once the channel is set. Both tabs share one SmartRefreshLayout, whose refresh and
 * load-more events go to the list of the current tab. Joining and leaving call cloud functions and
 * broadcast ChannelCircleActivity.channel_action so the channel browser updates its cache. The add
 * button opens a compose screen chosen by channel id.
 */
package com.daltetec.com.xichuangzhu.channel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.model.Channel;
import com.daltetec.com.xichuangzhu.poetry.RecordAudioActivity;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.MyPostRecycleView;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelDetailActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener, View.OnClickListener {

    private Channel channel;
    private TextView chName, chDesc, chJoin;
    private RelativeLayout add;
    private SmartRefreshLayout smartRefreshLayout;
    private AppBarLayout appBarLayout;
    private TextView titleTxt;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MyAdapter adapter;
    /**
     * Each page the adapter creates appends its list here; refresh, load-more and the refresh
     * after composing look pages up by index.
     */
    private List<MyPostRecycleView> recycleViews = new ArrayList<>();
    /**
     * Tab to open first, read from the position extra; 0 is newest and 1 is selected.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_detail);
        position = getIntent().getIntExtra("position", 0);
        // This value is used unless a non-empty channelId extra asks for a fresh load, which
        // replaces it.
        channel = (Channel) AVCloudApiUtils.convertAVObject(getIntent().getStringExtra("channel"));
        String channelId = getIntent().getStringExtra("channelId");
        if (!TextUtils.isEmpty(channelId)) {
            getChannel(channelId);
        } else initView();


    }

    private void getChannel(String id) {
        // A loading dialog covers the cloud call; the views are set up only after the channel
        // arrives.
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        AVCloudApiUtils.rpcFunctionInBackground("getChannelById", params, new FunctionCallback<Channel>() {
            @Override
            public void done(Channel channel, AVException e) {
                dialog.dismiss();
                // On failure the dialog closes, a message is shown and the screen is closed.
                if (e == null && channel != null) {
                    ChannelDetailActivity.this.channel = channel;
                    initView();
                } else {
                    ToastUtils.shortShowToast("加载失败");
                    finish();
                }
            }
        });

    }


    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initView() {
        chName = findViewById(R.id.ch_name);
        chDesc = findViewById(R.id.ch_desc);
        chJoin = findViewById(R.id.ch_join);
        add = findViewById(R.id.ch_add);
        // The add button is hidden for channels that do not allow publishing.
        if (!channel.allowPublish())
            add.setVisibility(View.GONE);
        chJoin.setOnClickListener(this);
        add.setOnClickListener(this);
        chName.setText(channel.getName());
        chDesc.setText(channel.getDesc());
        // The selected state of the button follows the subscription, so its styling matches the
        // text.
        if (channel.isSubscribed()) {
            chJoin.setText("已加入");
            chJoin.setSelected(true);
        } else {
            chJoin.setText("加入");
            chJoin.setSelected(false);
        }
        initVp();
    }

    private void initVp() {
        smartRefreshLayout = findViewById(R.id.swipe);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);

        titleTxt = findViewById(R.id.title_text);
        titleTxt.setText(channel.getName());
        viewPager = findViewById(R.id.topic_vp);
        tabLayout = findViewById(R.id.topic_tab);

        appBarLayout = findViewById(R.id.topic_appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int total = appBarLayout.getTotalScrollRange();
                // The title fades in as the app bar collapses. Example: a total range of 300 and
                // an offset of -150 give alpha 0.5; when fully collapsed, -300 gives 1.
                float alpha = (float) Math.abs(verticalOffset) / total;
                titleTxt.setAlpha(alpha);
            }
        });

        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_theme_color));
        tabLayout.setSelectedTabIndicatorHeight(Utils.dip2px(this, 1));
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_8b), getResources().getColor(R.color.app_theme_color));
        adapter = new MyAdapter();
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // Posted so the start tab is applied after the pager has taken in its new adapter.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(position);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // The refresh layout is shared, so a no-more-data state left by one tab is cleared
            // when another tab is selected.
            @Override
            public void onPageSelected(int position) {
                //滑动更新而已
                smartRefreshLayout.setNoMoreData(false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Dispatches to the list at the current tab index in recycleViews.
        recycleViews.get(viewPager.getCurrentItem()).onLoad();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        recycleViews.get(viewPager.getCurrentItem()).onRefresh();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ch_add:
                doAdd();

                break;
            case R.id.ch_join:
                doJoin();
                break;
        }
    }

    /**
     * Builds the request parameters for each tab. Tab 0 sends the id as channelId; any other tab
     * sends it as a one-element channelIds list. Example: index 1 gives channelIds = [id].
     */
    public Map<String, Object> getMap(int index) {
        Map<String, Object> map = new HashMap<>();
        if (index == 0)
            map.put("channelId", channel.getObjectId());
        else
            map.put("channelIds", Arrays.asList(channel.getObjectId()));
        return map;
    }

    private void doJoin() {
        // Leaving first asks for confirmation. Joining needs a login and returns at once without
        // one.
        if (channel.isSubscribed()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage("确认退出频道吗")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //退出
                            Map<String, Object> map = new HashMap<>();
                            map.put("channelId", channel.getObjectId());
                            AVCloudApiUtils.callFunctionInBackground("unsubscribeChannel", map, new FunctionCallback<Object>() {
                                @Override
                                public void done(Object object, AVException e) {
                                    // The channel, the button and the broadcast are updated only
                                    // on success; if the call fails, nothing changes.
                                    if (e == null) {
                                        channel.setSubscribed(false);
                                        chJoin.setText("加入");
                                        chJoin.setSelected(false);
                                        // The channel's string form goes to the receiver in
                                        // ChannelCircleActivity, which updates its cache.
                                        sendBroadcast(new Intent(ChannelCircleActivity.channel_action).putExtra("channel", channel.toString()));
                                    }
                                }
                            });
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }).show();
            // On tablets the dialog is widened to 90% of the screen width; -2 is WRAP_CONTENT for
            // the height.
            if (ScreenUtils.isTabletDevice(this) && alertDialog.getWindow() != null)
                alertDialog.getWindow().setLayout((int) (ScreenUtils.getScreenWidth(this) * 0.9), -2);
        } else {
            // Utils.hasLogin decides whether a user is logged in; without a login no subscribe
            // call is made.
            if (!Utils.hasLogin(this)) {
                return;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("channelId", channel.getObjectId());
            AVCloudApiUtils.callFunctionInBackground("subscribeChannel", map, new FunctionCallback<Object>() {
                @Override
                public void done(Object object, AVException e) {
                    if (e == null) {
                        channel.setSubscribed(true);
                        ToastUtils.shortShowToast("加入成功");
                        chJoin.setText("已加入");
                        chJoin.setSelected(true);
                        sendBroadcast(new Intent(ChannelCircleActivity.channel_action).putExtra("channel", channel.toString()));
                    } else {
                        ToastUtils.shortShowToast("加入失败");
                    }
                }
            });
        }
    }

    private void doAdd() {
        String channelId = channel.getObjectId();
        Intent intent;

        // Two specific channel ids open the audio recorder; every other id opens
        // NormalWriteActivity with four flags set per id.
        if (channelId.equals("56ebd9e57db2a20052ff4c96") || channelId.equals("58e728258d6d81006174b7f1")) {
            intent = new Intent(this, RecordAudioActivity.class);
            intent.putExtra("channelId", channelId);
        } else {
            intent = new Intent(this, NormalWriteActivity.class);
            intent.putExtra("channelId", channelId);
            // The flags control whether a work and an image are shown or required; ids not listed
            // below show both and require neither.
            switch (channelId) {
                case "5ca36f480237d700688ae299":
                    intent.putExtra("showWork", true);
                    intent.putExtra("showImg", true);
                    intent.putExtra("needImg", true);
                    intent.putExtra("needWork", false);
                    break;
                case "56ebd7ebda2f60004c8218d2":
                case "56ebd9b4816dfa0052dc3618":
                case "56ebdd3f731956005d0d557f":
                    intent.putExtra("showWork", true);
                    intent.putExtra("showImg", true);
                    intent.putExtra("needImg", true);
                    intent.putExtra("needWork", true);

                    break;
                case "5b703c4ba22b9d0031849e61":
                case "56ebdbaf731956005c24be9a":
                case "5a25149b0b616000459af427":
                case "5aefccf8fb4ffe0068c149d3":
                    intent.putExtra("showWork", false);
                    intent.putExtra("showImg", true);
                    intent.putExtra("needImg", false);
                    intent.putExtra("needWork", false);
                    break;
                case "56f5f82a75c4cd4ccfc39ba3":
                    intent.putExtra("showWork", true);
                    intent.putExtra("showImg", false);
                    intent.putExtra("needImg", false);
                    intent.putExtra("needWork", true);

                    break;
                default:
                    intent.putExtra("showWork", true);
                    intent.putExtra("showImg", true);
                    intent.putExtra("needImg", false);
                    intent.putExtra("needWork", false);
                    break;
            }


        }
        // The result comes back to onActivityResult under request code 109.
        startActivityForResult(intent, 109);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request and result code; if Constant.staticPostID is non-empty, the newest
        // tab is refreshed.
        if (!TextUtils.isEmpty(Constant.staticPostID)) {
            L.i("ref==");
            recycleViews.get(0).onRefresh();
        }
    }

    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Exactly two tabs: newest (0) and selected (1).
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so an identity check is enough to
            // match them.
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever the adapter is
            // notified, so the page views are rebuilt.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every page shares smartRefreshLayout. initData starts at page 1 with this tab's
            // cloud method and parameters; its last argument is true only for the tab that matches
            // the start position.
            final MyPostRecycleView postRecycleView = new MyPostRecycleView(ChannelDetailActivity.this, true, false, true, smartRefreshLayout);
            recycleViews.add(postRecycleView);
            postRecycleView.initData(1, getMethod(position), getMap(position),position==ChannelDetailActivity.this.position);

            View view = postRecycleView.getView();
            container.addView(view);
            return view;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((View) object));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (position == 0 ? getString(R.string.zuinew) : getString(R.string.home_tab_selected));
        }
    }

    /**
     * Cloud function for each tab, paired with getMap, which supplies its parameters.
     */
    public String getMethod(int position) {
        return position == 0 ? "getChannelPosts2" : "getSelectedPosts2";
    }
}
