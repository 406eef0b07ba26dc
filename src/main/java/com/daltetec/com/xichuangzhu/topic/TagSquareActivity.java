/*
 * Shows a topic-tag screen that has one pager page of tags and a search box, and lets the user
 * pick or create a topic. When the search text is non-empty, the pager is hidden and a separate
 * search TagListView is shown. That list reports back through searchFinish, which shows a "create
 * topic" row when the key does not exist. Tapping that row starts CreateTagActivity with request
 * code 102 and the last typed text in keyTag. When the screen was opened with extra from="create",
 * the returned tag is handed back to the caller and the screen finishes.
 */
package com.daltetec.com.xichuangzhu.topic;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.AVObject;

import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.valdafen.commonlib.api.AVCloudApiUtils;

public class TagSquareActivity extends XCZBaseFragmentActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CustomSearchView tagSearch;
    private TagListView seachList;
    private LoadingDialog loadingDialog;
    private TextView titleText,createText;
    private LinearLayout vpLine,searchLine;
    private String keyTag;
    private View createLine;
    /**
     * Read in onCreate before initView, because both the title text and onActivityResult branch on
     * whether it equals "create".
     */
    public String from;//if from create; finish with set result
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even though a search view is on
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_topic_tag);
        from = getIntent().getStringExtra("from");
        loadingDialog = new LoadingDialog(this);
        initView();
    }

    /**
     * Has the public View-parameter signature that a layout's android:onClick handler needs; it
     * only closes the screen.
     */
    public void onComeBackForFinish(View view) {
        finish();
    }
    private void initView() {
        titleText = findViewById(R.id.title_text);
        if("create".equals(from)){
            titleText.setText("选择话题");
        }else{
            titleText.setText(getString(R.string.topic)+getString(R.string.square));
        }
        vpLine = findViewById(R.id.vpLine);
        searchLine = findViewById(R.id.searchLine);
        tabLayout = findViewById(R.id.tag_tab);
        // The first colour is for unselected tabs and the second for the selected one.
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_8b),getResources().getColor(R.color.app_theme_color ));
        viewPager = findViewById(R.id.tag_vp);
        viewPager.setAdapter(new MyAdapter());
        // The tab titles come from MyAdapter.getPageTitle, so the single page gets one tab.
        tabLayout.setupWithViewPager(viewPager);
        initSearch();
    }

    private void initSearch() {
        tagSearch = findViewById(R.id.tag_search);
        createText = findViewById(R.id.create_text);
        createLine = findViewById(R.id.create_line);
        // Built once here with 2 as its second argument, while the pager page is built with its
        // position (0); both lists share the activity's loadingDialog.
        seachList = new TagListView(this,2,loadingDialog);
        searchLine.addView(seachList);
        tagSearch.setChangeListener(new CustomSearchView.OnTextChangeListener() {
            @Override
            public void onChange(String text) {
                // Stored even when empty, so a later tap on createText sends whatever the search
                // box currently holds.
                keyTag = text;
                if(TextUtils.isEmpty(text)){
                    searchLine.setVisibility(View.GONE);
                    vpLine.setVisibility(View.VISIBLE);
                }else{
                    searchLine.setVisibility(View.VISIBLE);
                    vpLine.setVisibility(View.GONE);
                    // The outcome arrives asynchronously through searchFinish below, which decides
                    // whether the create row is shown.
                    seachList.doSearch(text);
                }

            }
        });
        seachList.setSearchListener(new TagListView.OnSearchChangeListener() {
            @Override
            public void searchFinish(boolean exists,String key) {
                // For example, if the key 春 does not exist, createText reads "+ " followed by the
                // create_topic string, a full-width colon and 春.
                if(!exists){
                    createText.setText("+ "+getString(R.string.create_topic)+"："+key);
                    createText.setVisibility(View.VISIBLE);
                    createLine.setVisibility(View.VISIBLE);
                }else{
                    createText.setVisibility(View.GONE);
                    createLine.setVisibility(View.GONE);
                }
            }
        });
        createText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The create screen starts only when Utils.hasLogin returns true; otherwise the
                // tap starts nothing here.
                if(Utils.hasLogin(TagSquareActivity.this)){
                    startActivityForResult(new Intent(TagSquareActivity.this,CreateTagActivity.class).putExtra("tag",keyTag),102);
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with non-null data for request 102 is handled, whatever resultCode is; when
        // the screen was not opened from create, nothing further happens and it stays open.
        if(requestCode==102&&data!=null){
            if("create".equals(from)){
                // The postTag string extra is parsed into an AVObject and serialized again with
                // toString before being returned to the caller under the same key.
                AVObject obj = AVCloudApiUtils.convertAVObject(data.getStringExtra("postTag"));
                Intent intent = new Intent();
                intent.putExtra("postTag",obj.toString());
                setResult(RESULT_OK,intent);
                finish();
            }

        }
    }

    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Only one page exists, so only position 0 is instantiated and only the zuihot title
            // is ever shown.
            return 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TagListView listView = new TagListView(TagSquareActivity.this,position,loadingDialog);
            container.addView(listView);
            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity.
            return listView;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the ViewPager destroy and re-create the page on every
            // notifyDataSetChanged.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position==0?getString(R.string.zuihot):getString(R.string.zuinew);
        }

    }
}
