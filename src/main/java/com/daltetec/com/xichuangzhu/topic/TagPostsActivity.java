/*
 * Shows one post tag's page. It rebuilds the PostTag from the "postTag" intent extra, fills the
 * header with its name, description and post count, then fetches the creator to show their name
 * and avatar. Below the header, a two-page ViewPager tied to a TabLayout holds one
 * MyPostRecycleView per tab. These load posts by tag id, from getLatestPostsByTag on tab 0 and
 * from getHotPostsByTag on tab 1. Both tabs share a single SmartRefreshLayout, whose refresh and
 * load-more events are forwarded to the list on the current page. The add button opens a
 * CreateMenuDialog for this tag, and the bar title fades in as the app bar collapses.
 */
package com.daltetec.com.xichuangzhu.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.AVException;
import cn.leancloud.AVObject;
import cn.leancloud.callback.GetCallback;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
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

public class TagPostsActivity extends XCZBaseFragmentActivity implements OnLoadMoreListener, OnRefreshListener, View.OnClickListener {

    private TextView titleTxt;
    private TextView squareText;
    private TextView chName;
    private TextView chDesc;
    private RelativeLayout add;
    private TextView tagCount;
    private ImageView userIV;
    private TextView tagUser;
    private LinearLayout userLine;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private AppBarLayout appBarLayout;
    private PostTag postTag;
    /**
     * instantiateItem fills this list in the order pages are created. onRefresh and onLoadMore
     * index it by the current page, so that order must match page positions.
     */
    private List<MyPostRecycleView> recycleViews = new ArrayList<>();
    private SmartRefreshLayout smartRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_posts);
        // The extra is the string form TagListView puts under "postTag", and the cast requires the
        // converted object to be a PostTag.
        postTag = (PostTag) AVCloudApiUtils.convertAVObject(getIntent().getStringExtra("postTag"));
        initView();
    }
    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initView() {
        titleTxt = findViewById(R.id.title_text);

        squareText = findViewById(R.id.channel_sq);
        squareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TagPostsActivity.this, TagSquareActivity.class);
                // Per Android's flags, an existing TagSquareActivity in the task is brought back
                // with the activities above it closed, rather than a new copy being stacked on
                // top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        chName = findViewById(R.id.tag_name);
        chDesc = findViewById(R.id.tag_desc);
        add = findViewById(R.id.tag_add);
        tagCount = findViewById(R.id.tag_counts);
        userIV = findViewById(R.id.tag_iv);
        tagUser = findViewById(R.id.tag_user);
        userLine = findViewById(R.id.user_line);
        chDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getLayout is null until the text has been laid out, so taps before that are
                // ignored.
                if (chDesc.getLayout() != null){
                    // Toggles between three lines and unlimited: a description showing exactly
                    // three lines is expanded, and anything else is clamped to three. A
                    // description shorter than three lines is therefore re-clamped with no visible
                    // change.
                    if (chDesc.getLayout().getLineCount() == 3){
                        chDesc.setMaxLines(Integer.MAX_VALUE);
                    }else {
                        chDesc.setMaxLines(3);
                    }
                }
            }
        });
        add.setOnClickListener(this);
        userLine.setOnClickListener(this);

        titleTxt.setText("# "+postTag.getName());
        chName.setText("# "+postTag.getName());
        chDesc.setText(postTag.getDesc());
        tagCount.setText(postTag.getPostCount()+" 帖子");
        fetchPostTag();
        initVp();
    }

    private void fetchPostTag(){
        // Loads the tag's creator pointer, then shows the creator's username with a suffix and
        // their avatar, sized 200 through Utils.getImgUrl. Any exception while building the avatar
        // URL or loading it is swallowed, leaving the image view unchanged.
        AVCloudApiUtils.fetchInBackground(postTag, "creator", new GetCallback<AVObject>() {
            @Override
            public void done(AVObject object, AVException e) {
                L.i("posttag==="+postTag);
                tagUser.setText(postTag.getCreater().getUsername()+"发起");
                try {
                    String imgUrl = Utils.getImgUrl(postTag.getCreater().getAVFile("avatar").getUrl(), 200);
                    ImageUtils.loadImage(imgUrl,userIV);
                }catch (Exception ignore){}
            }
        });
    }

    private void initVp(){

        smartRefreshLayout = findViewById(R.id.swipe);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);
        viewPager = findViewById(R.id.tag_vp);
        tabLayout = findViewById(R.id.tag_tab);
        appBarLayout = findViewById(R.id.tag_appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int maxScroll = appBarLayout.getTotalScrollRange();
                // verticalOffset runs from 0 when the app bar is expanded to minus the total
                // scroll range when it is collapsed, so alpha goes from 0 to 1. With a range of
                // 300 and an offset of -150, the title sits at 0.5.
                float alpha = (float) Math.abs(verticalOffset)/(float) maxScroll;
                titleTxt.setAlpha(alpha);
            }
        });
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_theme_color));
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_8b),
                getResources().getColor(R.color.app_theme_color));
        adapter = new MyAdapter();
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The refresh layout is shared, so a no-more-data state reached on one tab is
                // cleared when the other tab is selected, letting it load more.
                smartRefreshLayout.setNoMoreData(false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onLoadMore(RefreshLayout ref) {
        recycleViews.get(viewPager.getCurrentItem()).onLoad();
    }

    @Override
    public void onRefresh(RefreshLayout ref) {
        recycleViews.get(viewPager.getCurrentItem()).onRefresh();
    }

    private MyAdapter adapter;
    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Fixed at two pages: position 0 is the latest list and 1 the hot list, matching
            // getMethod and getPageTitle.
            return 2;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A new list is built each time the ViewPager instantiates a page, and every list
            // shares the activity's smartRefreshLayout.
            MyPostRecycleView postRecycleView = new MyPostRecycleView(TagPostsActivity.this, true, false,true,smartRefreshLayout);
            recycleViews.add(postRecycleView);
            // Starts each list at page 1 with the tab's cloud method and the tagId map. The last
            // flag is true only for the first tab.
            postRecycleView.initData(1, getMethod(position), getMap(), position == 0);
            View view = postRecycleView.getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? TagPostsActivity.this.getString(R.string.zuinew) : TagPostsActivity.this.getString(R.string.zuihot);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the ViewPager treat every page as changed whenever
            // notifyDataSetChanged is called, so it destroys and rebuilds them.
            return POSITION_NONE;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tag_add){
            doAdd();
        }
    }

    /**
     * A new map is built on each call, so the two tabs get separate map instances.
     */
    public Map<String, Object> getMap(){
        Map<String, Object> map = new HashMap<>();
        map.put("tagId",postTag.getObjectId());
        return map;
    }

    private void doAdd(){
        new CreateMenuDialog(this,null,postTag).show();
    }

    /**
     * Any value other than 0 selects the hot method.
     */
    public String getMethod(int type){
        String  method = type == 0 ? "getLatestPostsByTag":"getHotPostsByTag";
        return method;
    }
}
