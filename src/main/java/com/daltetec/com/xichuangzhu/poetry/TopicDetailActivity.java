/*
 * Shows one topic: a header with its kind, title, description, date, item count and cover, a
 * follow button, a share button, and two swipeable post lists (latest and hot) backed by cloud
 * functions. The topic comes either serialized in the launching intent or fetched by id, and only
 * once it is available does inital() wire the views; every later call reads topicModel, so nothing
 * works before that point. Pull-to-refresh and load-more come from one SmartRefreshLayout shared
 * by both lists and are routed to whichever page is showing. Writing a post starts another screen
 * for a result, and on return a post id held in Constant.staticPostID is attached to the topic and
 * the latest list reloads.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.AVException;
import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.GetCallback;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.MyPostRecycleView;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.CreateMenuDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicDetailActivity extends XCZBaseFragmentActivity implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {

    /**
     * One list view per pager page, appended as the adapter creates pages; refresh and load-more
     * look entries up by page index.
     */
    private List<MyPostRecycleView> recycleViews = new ArrayList<>();

    private AppBarLayout appBarLayout;
    private TextView titleTxt;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private MyAdapter adapter;

    private ImageView share, collect;
    private RelativeLayout writeTopic;

    private TopicModel topicModel;
    private String topicId;

    private SmartRefreshLayout smartRefreshLayout;

    /**
     * Whether the current user follows this topic; it picks the follow icon and whether a tap
     * follows or unfollows.
     */
    private boolean isColl = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        // Clears any post id left in the shared static so that onActivityResult only acts on a
        // post created after this screen opened.
        Constant.staticPostID = "";
        topicModel = (TopicModel) AVCloudApiUtils.convertAVObject(getIntent().getStringExtra("topic"));
        topicId = getIntent().getStringExtra("topicId");
        // A topic passed in the intent is used directly; otherwise it is fetched by id, and if
        // neither is given no view is ever initialized.
        if (topicModel != null) {
            inital();
        } else if (!TextUtils.isEmpty(topicId)) {
            getTopic();
        }
    }

    /**
     * Sets up the toolbar buttons, then starts the asynchronous follow check, fills the header and
     * builds the pager, all of which need topicModel to be set.
     */
    private void inital() {
        share = findViewById(R.id.button_one);
        share.setImageResource(R.drawable.share_btn2);
        share.setVisibility(View.VISIBLE);
        share.setOnClickListener(this);
        collect = findViewById(R.id.button_two);
        collect.setImageResource(R.drawable.collection_off);
        collect.setVisibility(View.VISIBLE);
        collect.setOnClickListener(this);
        writeTopic = findViewById(R.id.writing_topic);
        writeTopic.setOnClickListener(this);
        checkColl();
        initHeader();
        initVp();
    }

    private void getTopic() {
        AVQuery<TopicModel> modelAVQuery = new AVQuery<>("Topic");
        AVCloudApiUtils.getInBackground(modelAVQuery, topicId, new GetCallback<TopicModel>() {
            @Override
            public void done(TopicModel topicModel, AVException e) {
                // On failure or an empty result the screen stays uninitialized; nothing is retried
                // or shown.
                if (e == null && topicModel != null) {
                    TopicDetailActivity.this.topicModel = topicModel;
                    inital();
                }
            }
        });

    }

    private void checkColl() {
        // Signed-out users skip the server call, so isColl stays false and the icon stays off.
        if (!Utils.isLogin()) return;
        Map<String, Object> params = new HashMap<>();
        params.put("topicId", topicModel.getObjectId());
        AVCloudApiUtils.callFunctionInBackground("checkLikeTopic", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object response, AVException e) {
                // The server reply is cast to a boolean as the follow state; any error falls back
                // to not followed.
                if (e == null) {
                    isColl = (boolean) response;
                    setCollect();
                } else {
                    isColl = false;
                    setCollect();
                }
            }
        });
    }

    private void setCollect() {
        // Guards against the callback arriving before inital() has looked up the button.
        if (collect == null) return;
        collect.setImageResource(isColl ? R.drawable.collection_on : R.drawable.collection_off);
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initHeader() {
        TextView topicType = findViewById(R.id.topic_type);
        TextView topicName = findViewById(R.id.topic_name);
        TextView topicTime = findViewById(R.id.topic_time);
        ImageView topicImg = findViewById(R.id.topic_img);
        TextView topicCount = findViewById(R.id.topic_count);
        TextView topicDesc = findViewById(R.id.topic_desc);
        topicDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topicDesc.getLayout() != null) {
                    // Toggles the description: if it is laid out at exactly three lines it expands
                    // without limit, otherwise it collapses back to three lines.
                    if (topicDesc.getLayout().getLineCount() == 3) {
                        topicDesc.setMaxLines(Integer.MAX_VALUE);
                    } else {
                        topicDesc.setMaxLines(3);
                    }
                }
            }
        });
        int type = topicModel.getKind();
        String typeStr;
        // Kinds 2 and 3 share one label and any unknown kind shows an empty label.
        switch (type) {
            case 0:
                typeStr = getString(R.string.f_huodong);
                break;
            case 1:
                typeStr = getString(R.string.f_zhengji);
                break;
            case 2:
            case 3:
                typeStr = getString(R.string.f_youxi);
                break;
            default:
                typeStr = "";
                break;
        }
        topicType.setText(typeStr);
        topicName.setText(topicModel.getTitle());
        topicDesc.setText(topicModel.getDesc());
        topicDesc.setVisibility(View.VISIBLE);
        topicTime.setText(DateTimeFormat.dateFormat(topicModel.getCreatedAt()));
        topicCount.setText("" + topicModel.getItemCounts());
        // Keeps the cover at a 1400:600 ratio of the screen width minus 30dp; for example, a
        // 1080px screen at density 3 gives (1080 − 90) × 600 / 1400 = 424px.
        topicImg.getLayoutParams().height = (int) ((Utils.getScreenWidth(this)
                - Utils.dip2px(this, 30.0F)) * 600.0F / 1400.0F);
        ImageUtils.loadImage(topicModel.getCover(), topicImg);
    }

    private void initVp() {
        smartRefreshLayout = findViewById(R.id.swipe);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);
        titleTxt = findViewById(R.id.title_text);
        titleTxt.setText(topicModel.getTitle());
        viewPager = findViewById(R.id.topic_vp);
        tabLayout = findViewById(R.id.topic_tab);
        appBarLayout = findViewById(R.id.topic_appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fades the collapsed title in as the header scrolls away; an offset of −150 with
                // a total range of 300 gives alpha 0.5, and full collapse gives 1.
                int range = appBarLayout.getTotalScrollRange();
                float p = (float) Math.abs(verticalOffset) / range;
                titleTxt.setAlpha(p);
            }
        });

        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_theme_color));
        tabLayout.setSelectedTabIndicatorHeight(Utils.dip2px(this, 1.0F));
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_8b),
                getResources().getColor(R.color.app_theme_color));
        // Tabs are attached after the adapter is set so they take their titles from getPageTitle.
        adapter = new MyAdapter();
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The shared refresh layout may still be flagged as having no more data from the
                // other page, so the flag is reset whenever a page is selected.
                smartRefreshLayout.setNoMoreData(false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Assumes entry i of recycleViews belongs to page i, which holds only while pages are
        // created in position order and each page is created once.
        recycleViews.get(viewPager.getCurrentItem()).onLoad();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        recycleViews.get(viewPager.getCurrentItem()).onRefresh();
    }


    /**
     * Supplies exactly two pages, position 0 for latest posts and position 1 for hot posts, each a
     * MyPostRecycleView that loads through the cloud function that getMethod picks.
     */
    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) return getString(R.string.zuinew);
            return getString(R.string.zuihot);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each page gets the activity's shared refresh layout, so the list can end the refresh
            // or load-more that the activity forwards to it.
            MyPostRecycleView wenziRecycleView = new MyPostRecycleView(TopicDetailActivity.this,
                    true, false, false, smartRefreshLayout);
            recycleViews.add(wenziRecycleView);
            // Starts at page 1 with the topic id as the only parameter; the last argument is true
            // only for the latest-posts page.
            wenziRecycleView.initData(1, getMethod(position), getMap(), position == 0);
            View view = wenziRecycleView.getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on any data-set change
            // instead of keeping existing ones.
            return POSITION_NONE;
        }

    }

    /**
     * A new map on each call, so a list that alters its copy does not affect other requests.
     */
    public Map<String, Object> getMap() {
        Map<String, Object> params = new HashMap<>();
        params.put("topicId", topicModel.getObjectId());
        return params;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_one:
                // Fills the share fields inherited from the base activity before showing the share
                // popup, which is expected to read them.
                targetUrl = "http://wechat.poetryapp.example/topic/" + topicModel.getObjectId();
                userImg = topicModel.getCover();
                shType = 1;
                title = topicModel.getTitle() + "·诗词之美";
                content = topicModel.getDesc();
                showSharePopupWindow();
                break;
            case R.id.button_two:
                // Follow and write both send signed-out users to login and do nothing else.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                // The tap chooses its action from the last known state; the icon is updated only
                // after the server replies.
                if (isColl) {
                    doUnColle();
                } else {
                    doColle();
                }
                break;
            case R.id.writing_topic:
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                String channel = topicModel.getChannel();
                // A topic with no channel lets the user choose a post type from the menu dialog;
                // otherwise the write screen for that channel opens directly.
                if (TextUtils.isEmpty(channel)) {
                    initPopWindow();
                } else openNormalWrite(channel);
                break;
        }
    }

    private void doColle() {
        Map<String, Object> params = new HashMap<>();
        params.put("topicId", topicModel.getObjectId());
        AVCloudApiUtils.callFunctionInBackground("likeTopic", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object response, AVException e) {
                if (e == null) {
                    // For likeTopic, the boolean reply is taken as the new follow state.
                    isColl = (boolean) response;
                    setCollect();
                }
            }
        });
    }

    private void doUnColle() {
        Map<String, Object> params = new HashMap<>();
        params.put("topicId", topicModel.getObjectId());
        AVCloudApiUtils.callFunctionInBackground("unlikeTopic", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object response, AVException e) {
                if (e == null) {
                    // For unlikeTopic, the reply is negated, so a true reply means the topic is no
                    // longer followed.
                    isColl = !(boolean) response;
                    setCollect();
                }
            }
        });
    }

    /**
     * Request code for the writing screens started by openNormalWrite; only results carrying it
     * are checked for a new post.
     */
    public static final int REQURST_COD = 19;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the writing flow returns with this code and a post id has been stored in
        // the shared static.
        if (requestCode == REQURST_COD && !TextUtils.isEmpty(Constant.staticPostID)) {
            addPostToTopic();
        }
    }

    private void addPostToTopic() {
        Map<String, Object> params = new HashMap<>();
        params.put("postId", Constant.staticPostID);
        params.put("topicId", topicModel.getObjectId());
        AVCloudApiUtils.callFunctionInBackground("addPostToTopic", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object response, AVException e) {
                // Clears the pending id before checking the outcome, so a post is sent at most
                // once even if the call fails.
                Constant.staticPostID = "";
                if (e == null) {
                    // On success only the latest-posts list (page 0) is reloaded from page 1,
                    // since that is where the new post would appear.
                    recycleViews.get(0).initData(1, getMethod(0), getMap(), true);
                }
            }
        });
    }

    private void initPopWindow() {
        new CreateMenuDialog(this, true).show();
    }

    private void openNormalWrite(String channel) {
        Intent intent;
        // Two channel ids go to the audio recording screen, and every other channel goes to the
        // text writer with four flags chosen by the switch below.
        if (channel.equals("56ebd9e57db2a20052ff4c96")
                || channel.equals("58e728258d6d81006174b7f1")) {
            intent = new Intent(this, RecordAudioActivity.class);
            intent.putExtra("channelId", channel);
        } else {
            intent = new Intent(this, NormalWriteActivity.class);
            intent.putExtra("channelId", channel);
            switch (channel) {
                case "56f5f82a75c4cd4ccfc39ba3":
                    intent.putExtra("showWork", true);
                    intent.putExtra("showImg", false);
                    intent.putExtra("needImg", false);
                    intent.putExtra("needWork", true);
                    break;
                case "56ebdd3f731956005d0d557f":
                case "56ebd9b4816dfa0052dc3618":
                case "56ebd7ebda2f60004c8218d2":
                    intent.putExtra("showWork", true);
                    intent.putExtra("showImg", true);
                    intent.putExtra("needImg", true);
                    intent.putExtra("needWork", true);
                    break;

                case "5aefccf8fb4ffe0068c149d3":
                case "56ebdbaf731956005c24be9a":
                case "5a25149b0b616000459af427":
                case "5b703c4ba22b9d0031849e61":
                    intent.putExtra("showWork", false);
                    intent.putExtra("showImg", true);
                    intent.putExtra("needImg", false);
                    intent.putExtra("needWork", false);
                    break;
                case "5ca36f480237d700688ae299":
                    intent.putExtra("showWork", true);
                    intent.putExtra("showImg", true);
                    intent.putExtra("needImg", true);
                    intent.putExtra("needWork", false);
                    break;
                // Channels not listed show both the work and image inputs but require neither.
                default:
                    intent.putExtra("showWork", true);
                    intent.putExtra("showImg", true);
                    intent.putExtra("needImg", false);
                    intent.putExtra("needWork", false);
                    break;
            }
        }
        // Both screens are started for a result so that returning triggers the attach step in
        // onActivityResult.
        startActivityForResult(intent, REQURST_COD);
    }

    /**
     * Maps page position to its cloud function: 0 gives latest posts, any other position gives hot
     * posts; used both when pages are created and when page 0 reloads.
     */
    public String getMethod(int position) {
        return position == 0 ? "getLatestTopicPosts" : "getHotTopicPosts";
    }
}
