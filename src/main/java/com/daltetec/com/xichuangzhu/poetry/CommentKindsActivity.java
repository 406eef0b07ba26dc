/*
 * Shows the creative posts tied to one work, split across ten channel tabs in a ViewPager, with
 * buttons to create a post or share the work. onCreate takes the work from a serialized intent
 * extra, or else fetches it by id through the getWorkById cloud function. Only once the work is
 * known does initData bind the views, map the incoming channel id to a tab index, and call initVp
 * to build the pager and tab indicator. Each page is a MyPostListView stored in postListViews. The
 * page at selIndex loads when it is created, and other pages load the first time they are
 * selected.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.pagerindicater.TabPageIndicator;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.MyPostListView;
import com.daltetec.com.xichuangzhu.widget.CreateMenuDialog;
import com.daltetec.com.xichuangzhu.widget.TabViewItem;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import taobe.tec.jcc.JChineseConvertor;

/**
 * 作品的内容创作，按频道分页展示
 *
 */
public class CommentKindsActivity extends XCZBaseFragmentActivity implements View.OnClickListener {
    private TextView titleTxt;
    private ViewPager vp;
    private TabPageIndicator indicator;
    private RelativeLayout add, share;
    private Works work;

    /**
     * Stays 0 when no channel id was passed or when the id matches none in channel.
     */
    private int selIndex; //需要默认选中的Index
    private String fromChannelId;//从哪个channel跳转过来

    /**
     * Parallel to channelName: index i here is the channelId sent to getWorkPosts for the tab
     * titled channelName[i], so both arrays must keep the same order and length.
     */
    private String[] channel = new String[]{"56ebd9e57db2a20052ff4c96", "56ebd9b4816dfa0052dc3618", "56f5f82a75c4cd4ccfc39ba3",
            "56ebd7ebda2f60004c8218d2", "56ebdd3f731956005d0d557f", "58e728258d6d81006174b7f1", "5ca36f480237d700688ae299", "5b703c4ba22b9d0031849e61",
            "5a431d142f301e003ceb27ff", "5e5e558c21b47e0081e6c591"};

    private String[] channelName = new String[]{"语音", "写字", "笔记", "配图", "绘画", "音乐", "篆刻", "故事", "视频", "汉服"};

    /**
     * Views are appended in the order instantiateItem is called. onResume and onPageSelected read
     * it by page position, and only once it holds one view per channel.
     */
    private List<MyPostListView> postListViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_kinds);

        fromChannelId = getIntent().getStringExtra("channelId");

        // The work arrives as a serialized AVObject string under the Works class's simple name,
        // and a null result falls back to loading by workId.
        work = (Works) AVObject.parseAVObject(getIntent().getStringExtra(Works.class.getSimpleName()));
        if (work == null) {
            String workId = getIntent().getStringExtra("workId");
            // With neither extra, the activity stays on its bare layout with no views bound and no
            // pager.
            if (TextUtils.isEmpty(workId)) {
                return;
            }
            getRemoteWork(workId);
        } else {
            initData();
        }
    }

    private void getRemoteWork(String workId) {
        Map<String, Object> paramsApi = new HashMap<>();

        paramsApi.put("workId", workId);
        // initData runs only inside this callback, and only on a non-null result. An error or
        // empty reply leaves the screen unbound.
        AVCloudApiUtils.rpcFunctionInBackground("getWorkById", paramsApi, new FunctionCallback<Works>() {
            @Override
            public void done(Works object, AVException e) {
                if (object != null) {
                    work = object;
                    initData();
                }
            }
        });
    }

    private void initData() {
        titleTxt = (TextView) findViewById(R.id.ctitle);
        indicator = findViewById(R.id.indicator);
        vp = findViewById(R.id.fragment_day_vp);
        add = (RelativeLayout) findViewById(R.id.comment_img_add);
        share = (RelativeLayout) findViewById(R.id.comment_img_share);

        add.setOnClickListener(this);
        share.setOnClickListener(this);

        //获取频道对应位置
        if (!TextUtils.isEmpty(fromChannelId)) {
            selIndex = 0;
            // The loop does not break, so the last match would win. Example:
            // "56ebd9b4816dfa0052dc3618" is at index 1, so selIndex becomes 1 and the second tab
            // opens.
            for (int i = 0; i < channel.length; i++) {
                if (fromChannelId.equals(channel[i])) {
                    selIndex = i;
                }
            }
        }

        initVp();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // While the work is still loading, the list is empty and vp is still null, so this size
        // check also keeps vp from being touched.
        if (postListViews.size() == channelName.length) {
            MyPostListView postListView = postListViews.get(vp.getCurrentItem());
            // When Constant.followedUser is set, only the page showing now refreshes its follow
            // state.
            if (postListView != null && !TextUtils.isEmpty(Constant.followedUser)) {
                postListView.updataFollow(Constant.followedUser);
            }
        }
    }

    private void initVp() {
        vp.setAdapter(new MyAdapter());
        // The limit equals the page count, which keeps every page alive. Each page is then created
        // once, and postListViews gets exactly one entry per channel.
        vp.setOffscreenPageLimit(channel.length);
        indicator.setViewHolderCreator(new TabPageIndicator.ViewHolderCreator() {
            @Override
            public TabPageIndicator.ViewHolderBase createViewHolder() {
                return new TabPageIndicator.ViewHolderBase() {

                    @Override
                    public View createView(LayoutInflater layoutInflater, final int position) {
                        String name;
                        // A Fanjian setting of "2" shows tab names converted to traditional
                        // characters. If conversion throws, the simplified name is used.
                        if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
                            try {
                                name = JChineseConvertor.getInstance().s2t(channelName[position]);
                            } catch (Exception e) {
                                name = channelName[position];
                            }
                        } else {
                            name = channelName[position];
                        }
                        TabViewItem tabViewItem = new TabViewItem(CommentKindsActivity.this, name);
                        return tabViewItem;
                    }

                    @Override
                    public void updateView(int position, boolean isSelect) {
                        // The tabs are read back as children of the indicator's first child
                        // LinearLayout, in position order.
                        TabViewItem tabViewItem = (TabViewItem) ((LinearLayout) indicator.getChildAt(0)).getChildAt(position);
                        if (isSelect) {
                            tabViewItem.show();
                        } else {
                            tabViewItem.hide();
                        }
                    }
                };
            }
        });
        indicator.setViewPager(vp);

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (postListViews.size() == channel.length) {
                    MyPostListView postListView = postListViews.get(position);
                    if (postListView != null) {
                        // isLoaded keeps a page from fetching again when it is selected a second
                        // time.
                        if (!postListView.isLoaded) {
                            postListView.initData(1, "getWorkPosts", getMap(channel[position]));
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The jump to selIndex comes 500 ms later. The page there was already loaded in
        // instantiateItem, so when onPageSelected fires for it, its isLoaded check skips a second
        // fetch.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                vp.setCurrentItem(selIndex);
            }
        }, 500);
    }

    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return channel.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            MyPostListView postListView = new MyPostListView(CommentKindsActivity.this, false, false, true, channelName[position]);
            postListView.setWorks(work);
            postListViews.add(postListView);
            if (position == selIndex) {
                // Only the preselected channel fetches as soon as it is created, starting from
                // page 1 of getWorkPosts.
                postListView.initData(1, "getWorkPosts", getMap(channel[position]));
            }
            View v = postListView.getView();
            container.addView(v);
            return v;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return channelName[position];
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_img_add:
                initPopWindow();
                break;

            case R.id.comment_img_share:
                // targetUrl, userImg, shType, title and content are not declared in this class.
                // They are filled here from the work before showSharePopupWindow runs.
                targetUrl = "http://m.app.example/work/work-post/" + work.getObjectId();
                userImg = "http://bigfile.app.example/App@300.png";
                shType = 1;
                title = "《" + work.getTitle() + "》·内容创作";
                content = work.getContent();
                showSharePopupWindow();
                break;
        }
    }

    private void initPopWindow() {
        CreateMenuDialog createMenuDialog = new CreateMenuDialog(this, work);
        createMenuDialog.show();
    }

    /**
     * Builds the getWorkPosts parameters: the tab's channel id plus the work's object id, so it
     * needs work to be set.
     */
    private Map<String, Object> getMap(String channelId) {
        Map<String, Object> mapParams = new HashMap<String, Object>();
        mapParams.put("channelId", channelId);
        mapParams.put("workId", work.getObjectId());
        return mapParams;
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
