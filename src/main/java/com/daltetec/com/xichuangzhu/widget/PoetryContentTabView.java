/*
 * Builds a fixed tab strip from a work's non-empty sections, including an appreciation tab, and
 * shows the first section right away. Selecting a tab swaps between the appreciation list view,
 * used only for the appreciation tab, and the general content view used for the rest. tabs and
 * contents are filled in step, so a tab's position indexes its content, and setData can be called
 * again to rebuild everything for another work.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.ArrayList;
import java.util.List;

public class PoetryContentTabView extends LinearLayout {
    private Works works;
    private TabLayout tabLayout;
    private PoetryAppreciationView appreciationView;
    private PoetryAppConView appConView;
    private List<String>tabs=new ArrayList<>();
    private List<Object>contents=new ArrayList<>();

    public PoetryContentTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    private void init(){
        inflate(getContext(), R.layout.poetry_content_tab_layout, this);
        tabLayout=findViewById(R.id.poetry_tab);
        appreciationView=findViewById(R.id.poetry_appreciate);
        appConView=findViewById(R.id.poetry_appcon);


        tabLayout.setSelectedTabIndicatorColor(getResources()
                .getColor(R.color.app_theme_color));
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_8b)
                ,getResources().getColor(R.color.app_theme_color));
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

    }

    public void setData(Works works) {
        this.works = works;
        initTabs();
        if (tabLayout.getChildCount()>0)
            tabLayout.removeAllTabs();
        // With no sections both content views are hidden and the strip keeps its earlier
        // visibility.
        if (tabs.size()==0){
            appreciationView.setVisibility(GONE);
            appConView.setVisibility(GONE);
            return;
        }
        tabLayout.setVisibility(VISIBLE);
        for (int i=0;i<tabs.size();i++){
            TabLayout.Tab tab = tabLayout.newTab();
            TextView tabTextView = newTab(tabs.get(i));
            // Colored up front because the automatic selection of the first added tab happens
            // before the listener is attached below.
            if (i==0){
                tabTextView.setTextColor(getResources().getColor(R.color.app_theme_color));
            }
            tab.setCustomView(tabTextView);
            tabLayout.addTab(tab);
        }
        // Removing before adding keeps repeated setData calls down to a single listener, and
        // attaching it after the tabs are built means building them fires no callbacks.
        tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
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
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            TextView tabText = (TextView) tab.getCustomView();
            tabText.setTextColor(getResources().getColor(R.color.color_51));
        }

        // Reselecting the current tab does nothing here.
        @Override
        public void onTabReselected(TabLayout.Tab tab) {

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
        // Picks the view by tab title; for the appreciation tab PoetryAppreciationView reads the
        // list from works itself rather than from the content passed.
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
        if (!TextUtils.isEmpty(works.getForeword())) {
            tabs.add(getContext().getString(R.string.p_xu));
            contents.add(works.getForeword());
        }
        // The appreciation tab needs a non-null, non-empty list; it is placed second, right after
        // the foreword.
        if (works.getAppreciation()!=null&&!works.getAppreciation().isEmpty()) {
            tabs.add(getContext().getString(R.string.p_shangxi));
            contents.add(works.getAppreciation());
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

    /**
     * Forwards to both views, including the hidden one, so switching tabs keeps the chosen size.
     */
    public void setTextSize(int size) {
        appreciationView.setTextSize(size);
        appConView.setTextSize(size);
    }
}
