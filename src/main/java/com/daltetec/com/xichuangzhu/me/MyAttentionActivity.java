/*
 * Lists follow relations for the current user. An intent type of 0 or 1 shows one titled page,
 * while type 2 shows two pages switched by a radio group. The ViewPager and RadioGroup keep each
 * other in step: checking a button moves the pager, and selecting a page checks the button at that
 * index. Each page is a MyAttentionListView built by the pager adapter when the page is first
 * needed, and kept in attentionListViews.
 */
package com.daltetec.com.xichuangzhu.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.widget.MyAttentionListView;

import java.util.ArrayList;
import java.util.List;

public class MyAttentionActivity extends MyBaseActivity {

    /**
     * Read once from the intent, defaulting to 0 when absent.
     */
    private int type;
    private RadioGroup radioGroup;
    private ViewPager vp;
    private TextView title;
    /**
     * Label for the back text; when the intent gives none, a generic back label is used.
     */
    private String backFrom;
    List<MyAttentionListView> attentionListViews = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attention);
        type = getIntent().getIntExtra("type",0);
        backFrom = getIntent().getStringExtra("from");
        initView();

    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title_text);
        TextView back_text = (TextView) findViewById(R.id.back_text);
        if (!TextUtils.isEmpty(backFrom)){
            back_text.setText(backFrom);
        }else {
            back_text.setText("返回");
        }
        radioGroup = (RadioGroup) findViewById(R.id.attention_group);
        vp = (ViewPager) findViewById(R.id.attention_vp);
        if (type==0 || type == 1){
            title.setVisibility(View.VISIBLE);
            radioGroup.setVisibility(View.GONE);
            // Type 0 uses the myattention title string and type 1 the attentionme title string.
            title.setText(type==0?getString(R.string.myattention):getString(R.string.attentionme));
        }else {
            title.setVisibility(View.GONE);
            radioGroup.setVisibility(View.VISIBLE);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.attention_button:
                        // Passing false makes the page change without animation, so a tab tap
                        // jumps straight to the page.
                        vp.setCurrentItem(0,false);
                        break;
                    case R.id.attentioned_button:
                        vp.setCurrentItem(1,false);
                        break;
                }
            }
        });
        vp.setAdapter(new MyPagerAdapter());
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                ((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Two pages only for type 2; every other type gets a single page.
            return type==2?2:1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // With type 2 the page position is passed as the list kind, so page 0 behaves like
            // type 0 and page 1 like type 1. Otherwise the intent's type is passed, and there is
            // only page 0.
            MyAttentionListView attentionListView;
            if (type==2)
                attentionListView = new MyAttentionListView(MyAttentionActivity.this, position, AVUser.getCurrentUser());
            else
                attentionListView = new MyAttentionListView(MyAttentionActivity.this, type, AVUser.getCurrentUser());
            // Each instantiated page is appended to this list.
            attentionListViews.add(attentionListView);
            View view = attentionListView.getView();
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object returned by instantiateItem is the view itself, so an identity check
            // is enough.
            return view == object;
        }
    }
}
