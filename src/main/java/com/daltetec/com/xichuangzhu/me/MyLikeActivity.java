/*
 * Builds three fragments and three titles in matching order, then hands them to a ViewPager whose
 * tabs come from the TabLayout. The two works tabs differ only in the "type" argument.
 */
package com.daltetec.com.xichuangzhu.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.HomePagerAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * What the user liked, in three tabs: works and authors (LikeWorksFragment type 0 and 1) and
 * quotes (LikeQuoteFragment).
 */
public class MyLikeActivity extends XCZBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_like);
        ((TextView) findViewById(R.id.title_text)).setText("我的喜欢");
        findViewById(R.id.back_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(likeWorks(0));
        fragments.add(likeWorks(1));
        fragments.add(new LikeQuoteFragment());
        // Title i labels fragment i, so both lists must stay in the same order and length.
        String[] titles = {"作品", "作者", getString(R.string.home_tab_review)};
        ViewPager vp = findViewById(R.id.like_vp);
        vp.setAdapter(new HomePagerAdapter(getSupportFragmentManager(), fragments, titles));
        // With a limit of 3, every page stays created once it has loaded, so switching tabs does
        // not rebuild them.
        vp.setOffscreenPageLimit(titles.length);
        ((TabLayout) findViewById(R.id.like_tab)).setupWithViewPager(vp);
    }

    private Fragment likeWorks(int type) {
        LikeWorksFragment fragment = new LikeWorksFragment();
        Bundle args = new Bundle();
        // The type goes into the arguments Bundle rather than a field, so the fragment can still
        // read it after the system recreates it.
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }
}
