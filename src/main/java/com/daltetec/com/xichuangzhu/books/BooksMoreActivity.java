/*
 * Shows three book tabs in a ViewPager linked to a TabLayout: a BookGalleryFragment, a
 * BookListFragment with no arguments, and a BookListFragment given type 1. The tab titles come
 * from two string resources plus "我的". The "position" intent extra chooses the tab that opens
 * first.
 */
package com.daltetec.com.xichuangzhu.books;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.HomePagerAdapter;

import java.util.ArrayList;

public class BooksMoreActivity extends XCZBaseFragmentActivity{

    private ViewPager vp;
    private TabLayout tabLayout;
    private ArrayList<Fragment> fragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_more);

        // The tab index to open; it defaults to 0.
        int position = getIntent().getIntExtra("position",0);

        initVp(position);

    }

    public void onComeBackForFinish(View v){
        finish();
    }

    private void initVp(int position) {

        vp = findViewById(R.id.book_vp);
        tabLayout = findViewById(R.id.book_tab);
        // With a zero-height indicator, the selected tab is shown only by its text colour,
        // nav_blue against color_8b.
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_8b),getResources().getColor(R.color.nav_blue));

        //准备数据
        fragmentList = new ArrayList<>();
        fragmentList.add(new BookGalleryFragment());
        fragmentList.add(new BookListFragment());
        // Only this third fragment gets arguments. Type 1 is what sets it apart from the second
        // tab's default list.
        BookListFragment bookListFragment = new BookListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type",1);
        bookListFragment.setArguments(bundle);
        fragmentList.add(bookListFragment);
        // The titles follow the order of fragmentList, so reordering one means reordering the
        // other.
        vp.setAdapter(new HomePagerAdapter(getSupportFragmentManager(),fragmentList,new String[]{
                getString(R.string.book_list),
                getString(R.string.home_tab_selected),"我的"}));
        tabLayout.setupWithViewPager(vp);
        // Set after setupWithViewPager so that the TabLayout highlights the starting tab.
        vp.setCurrentItem(position);
    }
}
