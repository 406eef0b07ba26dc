/*
 * Builds a scrollable tab strip from the non-empty text sections of a work (foreword, intro,
 * annotation, translation, master comment) and shows the chosen section in one of two content
 * views beneath it. setData must run before any tab event, since it sets works and addPost, which
 * the listener and showBotTab use. Choosing or reselecting a tab while the panel is down slides
 * the whole view up 250 dp, hides the add view and dims the parent; the down arrow undoes this.
 * isUp records which of the two states the panel is in, so taps slide it up only when it is down.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PoetryContentTabBotView extends LinearLayout {
    private Works works;
    private TabLayout tabLayout;
    private PoetryAppreciationView appreciationView;
    private PoetryAppConView appConView;
    private List<String>tabs=new ArrayList<>();
    private List<Object>contents=new ArrayList<>();
    /**
     * True after showBotTab and false after hideBotTab; the listener checks it so that further
     * selections while up do not replay the slide.
     */
    private boolean isUp=false;
    private ImageView tabdown;
    private View addPost;

    public PoetryContentTabBotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    private void init(){
        inflate(getContext(), R.layout.poetry_content_tab_bot_layout, this);
        tabLayout=findViewById(R.id.poetry_tab2);
        appreciationView=findViewById(R.id.poetry_appreciate2);
        appConView=findViewById(R.id.poetry_appcon2);
        tabLayout.setSelectedTabIndicatorColor(getResources()
                .getColor(R.color.app_theme_color));
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_8b)
                ,getResources().getColor(R.color.app_theme_color));
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabdown=findViewById(R.id.tabdown);
        tabdown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parent is passed so that hideBotTab can reset the background that showBotTab
                // dimmed.
                hideBotTab((ViewGroup) getParent());
            }
        });

    }

    public void setData(Works works, View add) {
        this.works = works;
        this.addPost=add;
        // Rebuilds tabs and contents in step, so a tab's position indexes its content.
        initTabs();
        // Removing the listener first keeps repeated setData calls from stacking listeners, and
        // keeps the tabs added below from opening the panel.
        tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        if (tabLayout.getChildCount()>0)
            tabLayout.removeAllTabs();
        // With no sections both content views are hidden, the strip keeps its earlier visibility
        // and the listener stays detached.
        if (tabs.size()==0){
            appreciationView.setVisibility(GONE);
            appConView.setVisibility(GONE);
            return;
        }
        tabLayout.setVisibility(VISIBLE);
        for (int i=0;i<tabs.size();i++){
            TabLayout.Tab tab = tabLayout.newTab();
            TextView tabTextView = newTab(tabs.get(i));
            // The first tab is colored as selected here because the listener is attached only
            // after the loop, so the automatic selection of the first added tab does not reach
            // onTabSelected.
            if (i==0){
                tabTextView.setTextColor(getResources().getColor(R.color.app_theme_color));
            }
            tab.setCustomView(tabTextView);
            tabLayout.addTab(tab);
        }
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
        // Shows the first section directly, without sliding the panel up.
        updateContent(0);
    }
    TabLayout.OnTabSelectedListener tabSelectedListener
            =new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            TextView tabText = (TextView) tab.getCustomView();
            tabText.setTextColor(getResources().getColor(R.color.app_theme_color));
            int position = tab.getPosition();
            updateContent(position);
            if (!isUp){
                showBotTab((ViewGroup) getParent());
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            TextView tabText = (TextView) tab.getCustomView();
            // Resets the title to color_51, the same unselected color newTab starts with.
            tabText.setTextColor(getResources().getColor(R.color.color_51));
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Reselecting the current tab fires no onTabSelected, so this path also opens the
            // panel when it is down.
            if (!isUp){
                showBotTab((ViewGroup) getParent());
            }
        }
    };

    private TextView newTab(String text){
        TextView tabText = new TextView(getContext());
        tabText.setText(text);
        tabText.setTextSize(15);
        tabText.setTextColor(getResources().getColor(R.color.color_51));
        return tabText;
    }

    private void updateContent(int position) {
        // The section type is known only from the tab title, so it is compared with the p_shangxi
        // string to pick the view; the content passed on is a String for every tab this class
        // builds.
        if (tabs.get(position).equals(getContext().getString(R.string.p_shangxi))){
            appreciationView.setVisibility(VISIBLE);
            appConView.setVisibility(GONE);
            appreciationView.setData(works, contents.get(position), tabs.get(position));
        }else {
            appreciationView.setVisibility(GONE);
            appConView.setVisibility(VISIBLE);
            appConView.setData(works, contents.get(position), tabs.get(position));
        }
    }

    private void initTabs() {
        tabs.clear();
        contents.clear();
        // The order of these checks sets the tab order; a null or empty section gets no tab.
        if (!TextUtils.isEmpty(works.getForeword())) {
            tabs.add(getContext().getString(R.string.p_xu));
            contents.add(works.getForeword());
        }
        if (!TextUtils.isEmpty(works.getIntro())) {
            tabs.add(getContext().getString(R.string.p_pingxi));
            contents.add(works.getIntro());
        }
        if (!TextUtils.isEmpty(works.getAnnotation())) {
            tabs.add(getContext().getString(R.string.p_zhushi));
            contents.add(works.getAnnotation());
        }
        if (!TextUtils.isEmpty(works.getTranslation())) {
            tabs.add(getContext().getString(R.string.p_yiwen));
            contents.add(works.getTranslation());
        }
        if (!TextUtils.isEmpty(works.getMasterComment())) {
            tabs.add(getContext().getString(R.string.p_jiping));
            contents.add(works.getMasterComment());
        }
    }

    public void setTextSize(int size) {
        appreciationView.setTextSize(size);
        appConView.setTextSize(size);
    }
    public void showBotTab(View parentView){
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(PoetryContentTabBotView.this, "translationY",
                    0,  Utils.dip2px(getContext(),-250));
        objectAnimator.setDuration(300);
        objectAnimator.start();
        addPost.setVisibility(View.GONE);
        tabdown.setVisibility(VISIBLE);
        // Dims the parent with translucent black while the panel is up.
        parentView.setBackgroundColor(0x75000000);
        isUp=true;
    }
    public void hideBotTab(View parentView){
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(PoetryContentTabBotView.this, "translationY",
                Utils.dip2px(getContext(),-250),
                0
        );
        objectAnimator.setDuration(300);
        objectAnimator.start();
        addPost.setVisibility(View.VISIBLE);
        tabdown.setVisibility(GONE);
        parentView.setBackgroundColor(0xFFFFFF);
        isUp=false;
    }

    /**
     * Reports whether the panel is currently slid up.
     */
    public boolean isUpShow(){
        return isUp;
    }
}
