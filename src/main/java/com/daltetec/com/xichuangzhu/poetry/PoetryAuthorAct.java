/*
 * Shows one poet's profile: the author record comes from the local database when there is no
 * network, or from LeanCloud by the "authorId" extra otherwise. Once the record is in `authors`,
 * the same three steps always run in order: fill the header views, ask the server whether the
 * current user likes this author, then build a two-page pager of works and posts. The `liked` flag
 * from that server check decides which cloud function the collect button calls. Each like or
 * unlike then re-reads the state from the server. `idx` and `idy` remember the last filter chosen
 * in each page's menu so repeated picks are ignored.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.AVException;
import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.GetCallback;

import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.dao.LibraryDao;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.LocalAuthors;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.NetworkInfoManager;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.AuthorPostView;
import com.daltetec.com.xichuangzhu.widget.AuthorWorkView;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoetryAuthorAct extends XCZBaseFragmentActivity implements View.OnClickListener {
    private LibraryDao dao;
    private ImageView img_menu, collect;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Page to open first, taken from the "position" extra (default 0); it is applied only after
     * the pager is built.
     */
    private int current = 0;
    private String from = "";
    private TextView tv_works_num;
    private RelativeLayout au_quote;
    /**
     * Non-null only on the offline path; showWorkMenu then reads its string counts instead of the
     * numeric counts on `authors`.
     */
    private LocalAuthors localAuthors;
    private Authors authors;
    private String authorId;
    /**
     * Last like state reported by "checkLikeAuthor"; false until a reply arrives, so an early tap
     * on the collect button calls likeAuthor.
     */
    private boolean liked;
    private AuthorWorkView authorWorkView;
    /**
     * Position last picked in the works filter menu; 0 matches the "全部" entry, which comes first
     * when the author has works, and the page's initial "全" load.
     */
    private int idx;
    /**
     * Position last picked in the posts menu; 0 is "精选", matching the initial getPostsByType(0)
     * load.
     */
    private int idy;
    private AuthorPostView authorPostView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author);
        current = getIntent().getIntExtra("position",0);
        from = getIntent().getStringExtra("from");
        L.i("position=="+current);
        img_menu = (ImageView)findViewById(R.id.img_menu);
        collect = (ImageView)findViewById(R.id.collect);
        collect.setOnClickListener(this);
        au_quote = (RelativeLayout)findViewById(R.id.au_quote);
        au_quote.setOnClickListener(this);
        authorId = getIntent().getStringExtra("authorId");
        dao = new LibraryDao(this);
        if (!NetworkInfoManager.isNetworkAvailable(this)) {
            // Offline with no cached row there is nothing to show, so the activity closes instead
            // of running with a null author.
            localAuthors = dao.getLocalAuthorsByid(authorId);
            if (localAuthors == null) {
                finish();
                return;
            }
            // showData, loadCollect and initVp all read `authors`, so it must be set before any of
            // them runs.
            authors = localAuthors.toAuthors();
            showData();
            loadCollect();
            initVp();
        } else {
            getAuthor();
        }
    }

    /**
     * Built only after `authors` is set, because the adapter's getPageTitle reads the works count
     * from it.
     */
    private void initVp() {
        viewPager = findViewById(R.id.au_vp);
        tabLayout = findViewById(R.id.my_tab);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_theme_color));
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_8b), getResources().getColor(R.color.app_theme_color));
        MyAdapter adapter = new MyAdapter();
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Posted to the pager's message queue so the page switch runs after the adapter and tabs
        // set up here have been attached.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(current);
            }
        });
        // setupWithViewPager creates the tabs, so the custom views (title plus arrow) can only be
        // attached after it. showWorkMenu and showPostMenu later rewrite the tab_name text inside
        // these views.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if(tab != null) {
                tab.setCustomView(adapter.getTabView(this, i));
            }
        }
        tabLayout.addOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    // Only a reselection opens the menu: the first tap on the works tab just
                    // switches to it, and a second tap opens the type filter.
                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                        if(tab.getPosition() == 0){
                            showWorkMenu();
                        }
                    }
                }
        );
    }

    /**
     * On an error or a null result nothing is shown and nothing retries, so the screen stays
     * blank.
     */
    private void getAuthor() {
        AVQuery<Authors> query = AVQuery.getQuery(Authors.class);
        AVCloudApiUtils.getInBackground(query, authorId, new GetCallback<Authors>() {
            @Override
            public void done(Authors object, AVException e) {
                if (e == null && object != null) {
                    authors = object;
                    showData();
                    loadCollect();
                    initVp();
                }
            }
        });
    }

    /**
     * Binds the author's fields to the header; it must run before loadCollect because only then is
     * the record known to be present.
     */
    private void showData() {
        TextView author_and_title = (TextView) findViewById(R.id.author_and_title);
        TextView tv_dynasty = (TextView) findViewById(R.id.tv_dynasty);
        final TextView tv_intro = (TextView) findViewById(R.id.tv_intro);
        tv_intro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout is null before the first measure, so taps made that early do nothing.
                if(tv_intro.getLayout()!=null) {
                    // Exactly 10 laid-out lines is taken as the collapsed state. For example, a
                    // 25-line intro shows 25 lines, so the first tap collapses it to 10 with an
                    // ellipsis and the second tap finds 10 lines and expands it. An intro of
                    // exactly 10 lines never visibly changes.
                    if(tv_intro.getLayout().getLineCount()==10){
                        tv_intro.setMaxLines(Integer.MAX_VALUE);
                    }else {
                        tv_intro.setMaxLines(10);
                        tv_intro.setEllipsize(TextUtils.TruncateAt.END);
                    }
                }
            }
        });
        tv_works_num = (TextView) findViewById(R.id.tv_works_num);
        author_and_title.setText(authors.getName());
        // Shown as "[dynasty] birth ~ death".
        tv_dynasty.setText("[" + authors.getDynasty() + "] " + authors.getBirth_year() + " ~ " + authors.getDeath_year());
        tv_intro.setText(authors.getIntro());
        tv_works_num.setText("作品 / " + authors.getWorksCount());
        // openMenu reads the author back from this tag, so the menu does nothing until data has
        // been shown.
        img_menu.setTag(authors);
    }


    /**
     * Works with zero count are left out, so menu positions do not map to fixed types; the click
     * handler uses the label's first character as the type key. For example, counts 全部 12, 诗 0, 词
     * 12 give ["全部 12", "词 12"], and tapping position 1 loads type "词".
     */
    private void showWorkMenu() {
        final List<String> menus = new ArrayList<>();
        if (localAuthors != null) {
            // Offline counts are strings and are compared with "0"; the online branch below
            // compares numeric counts with 0.
            if (!"0".equals(localAuthors.getWorks_count())) {
                menus.add("全部 " + localAuthors.getWorks_count());
            }
            if (!"0".equals(localAuthors.getWorks_shi_count())) {
                menus.add("诗 " + localAuthors.getWorks_shi_count());
            }
            if (!"0".equals(localAuthors.getWorks_ci_count())) {
                menus.add("词 " + localAuthors.getWorks_ci_count());
            }
            if (!"0".equals(localAuthors.getWorks_wen_count())) {
                menus.add("文 " + localAuthors.getWorks_wen_count());
            }
            if (!"0".equals(localAuthors.getWorks_qu_count())) {
                menus.add("曲 " + localAuthors.getWorks_qu_count());
            }
            if (!"0".equals(localAuthors.getWorks_fu_count())) {
                menus.add("赋 " + localAuthors.getWorks_fu_count());
            }
        } else {
            if (authors != null) {
                if (authors.getWorksCount() != 0) {
                    menus.add("全部 " + authors.getWorksCount());
                }
                if (authors.getWorksShiCount() != 0) {
                    menus.add("诗 " + authors.getWorksShiCount());
                }
                if (authors.getWorksCiCount() != 0) {
                    menus.add("词 " + authors.getWorksCiCount());
                }
                if (authors.getWorksWenCount() != 0) {
                    menus.add("文 " + authors.getWorksWenCount());
                }
                if (authors.getWorksQuCount() != 0) {
                    menus.add("曲 " + authors.getWorksQuCount());
                }
                if (authors.getWorksFuCount() != 0) {
                    menus.add("赋 " + authors.getWorksFuCount());
                }
            }
        }
        // No dialog is shown when every count is zero.
        if (menus.size() == 0)
            return;
        final MenuDialog.Builder builder = new MenuDialog.Builder(this);
        builder.showItem(menus, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (authorWorkView != null) {
                    // Picking the same position again only closes the dialog and skips a reload.
                    if(idx ==position){
                        builder.dismiss();
                        return;
                    }else{
                        idx = position;
                    }
                    authorWorkView.loadWorksByType(menus.get(position).substring(0,1));
                    TabLayout.Tab tab = tabLayout.getTabAt(0);
                    if (tab != null) {
                        // Relies on the custom view attached in initVp; the tab label becomes the
                        // full menu text, count included.
                        TextView textView = tab.getCustomView().findViewById(R.id.tab_name);
                        textView.setText(menus.get(position));
                    }
                }
                builder.dismiss();
            }
        });
    }

    /**
     * Positions 0 ("精选") and 1 ("最新") are passed straight to getPostsByType as the type code, and
     * tab 1's label is updated to match.
     */
    private void showPostMenu() {
        final List<String> menus = new ArrayList<>();
        menus.add("精选");
        menus.add("最新");
        final MenuDialog.Builder builder = new MenuDialog.Builder(this);
        builder.showItem(menus, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (authorPostView != null) {
                    if(idy == position){
                        builder.dismiss();
                        return;
                    }else{
                        idy = position;
                    }
                    authorPostView.getPostsByType(position);
                    TabLayout.Tab tab = tabLayout.getTabAt(1);
                    if (tab != null) {
                        TextView textView = tab.getCustomView().findViewById(R.id.tab_name);
                        textView.setText(menus.get(position));
                    }
                }
                builder.dismiss();
            }
        });
    }

    /**
     * Gets the author from the clicked view's tag set in showData. The single "百科" entry opens
     * BaiKeAct with the author's wiki URL as the "url" extra.
     */
    public void openMenu(final View view) {
        final Authors authors = (Authors) view.getTag();
        if (authors == null) {
            return;
        }
        List<String> menus = new ArrayList<>();
        menus.add("百科");
        final MenuDialog.Builder builder = new MenuDialog.Builder(this);
        builder.showItem(menus, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (position == 0) {
                    Intent intent = new Intent(PoetryAuthorAct.this, BaiKeAct.class);
                    intent.putExtra("url", authors.getBaidu_wiki());
                    startActivity(intent);
                }
                builder.dismiss();
            }
        });

    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        if(AVUser.getCurrentUser() == null){
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            return;
        }
        switch (v.getId()) {
            case R.id.collect:
                if (liked) {
                    unCollect();
                } else {
                    collect();
                }
                break;
            case R.id.au_quote:
                if (authors != null) {
                    Intent intent = new Intent(PoetryAuthorAct.this, AuthorQuoteActivity.class);
                    // The local author id is sent as a string by concatenating it with "".
                    intent.putExtra("authorId", authors.getLocalAuthorId() + "");
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }


    /**
     * With no signed-in user it returns early, so `liked` stays false and the icon keeps its
     * layout default. The reply is a map with a boolean "liked"; any error or null reply is
     * treated as not liked.
     */
    private void loadCollect() {
        if(AVUser.getCurrentUser()==null){
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        params.put("authorId", authors.getObjectId());
        AVCloudApiUtils.callFunctionInBackground("checkLikeAuthor", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null && o != null) {
                    Map<String, Object> params = (Map) o;
                    liked = (boolean) params.get("liked");
                    if (liked) {
                        collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_on));
                    }else{
                        collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
                    }
                } else {
                    liked = false;
                    collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
                }
            }
        });
    }

    /**
     * 收藏
     */
    private void collect() {
        if (authors == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        params.put("authorId", authors.getObjectId());
        AVCloudApiUtils.callFunctionInBackground("likeAuthor", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null && o != null) {
                    Map<String, Object> params = (Map) o;
                    boolean succeeded = (boolean) params.get("succeeded");
                    if (succeeded) {
                        ToastUtils.shortShowToast("收藏成功");
                        loadCollect();
                    } else {
                        ToastUtils.shortShowToast("收藏失败");
                        loadCollect();
                    }
                } else {
                    ToastUtils.shortShowToast("收藏失败");
                    loadCollect();
                }
            }
        });
    }


    /**
     * 取消收藏
     */
    private void unCollect() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        params.put("authorId", authors.getObjectId());
        AVCloudApiUtils.callFunctionInBackground("unlikeAuthor", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null && o != null) {
                    Map<String, Object> params = (Map) o;
                    boolean succeeded = (boolean) params.get("succeeded");
                    if (succeeded) {
                        ToastUtils.shortShowToast("取消收藏成功");
                        loadCollect();
                    } else {
                        ToastUtils.shortShowToast("取消收藏失败");
                        loadCollect();
                    }
                } else {
                    ToastUtils.shortShowToast("取消收藏失败");
                    loadCollect();
                }
            }
        });
    }


    /**
     * There are always two pages: 0 is the works list and 1 is the posts list. Each page view is
     * created fresh, and its reference is stored in the activity so the filter menus act on the
     * most recently created view.
     */
    private class MyAdapter extends PagerAdapter {

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            RecyclerView recyclerView;
            if (position == 0) {
                // Starts with type "全", the first character of the "全部" menu label, so it matches
                // the same type key the filter menu later sends.
                recyclerView = new AuthorWorkView(PoetryAuthorAct.this, authorId);
                authorWorkView = (AuthorWorkView) recyclerView;
                authorWorkView.loadWorksByType("全");
                container.addView(recyclerView);
            } else {
                recyclerView = new AuthorPostView(PoetryAuthorAct.this, authorId);
                authorPostView = (AuthorPostView) recyclerView;
                authorPostView.getPostsByType(0);
                container.addView(recyclerView);
            }

            return recyclerView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }


        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                // The works title includes the count read from `authors`, which is why the adapter
                // can only be used after the author has loaded.
                return getString(R.string.home_tab_work) + " " + authors.getWorksCount();
            } else {
                return getString(R.string.tiezi);
            }
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager treat every page as changed on a data-set change, so
            // both pages are rebuilt instead of reused.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }


        /**
         * Inflates the custom tab with the same title getPageTitle gives. The arrow is hidden on
         * the posts tab, since only a works-tab reselection opens a menu.
         */
        public View getTabView(Context context, int position) {
            View v = LayoutInflater.from(context).inflate(R.layout.tab_view_layout, null);
            TextView tv = v.findViewById(R.id.tab_name);
            tv.setText(getPageTitle(position));
            ImageView icArrow = v.findViewById(R.id.tab_iv);
            if (position == 1) {
                icArrow.setVisibility(View.GONE);
            }
            return v;
        }

    }
}
