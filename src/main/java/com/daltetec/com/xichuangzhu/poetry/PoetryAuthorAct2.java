/*
 * Shows one author's profile: name, dynasty and life span, a collapsible introduction, and a
 * two-page pager with the author's works and posts. When the network is up the Authors record is
 * fetched from the cloud; otherwise it is rebuilt from the LibraryDao copy. Either way showData,
 * loadCollect and initVp then run in that order, because the pager titles and menus read the
 * loaded record. The pager adapter builds the works and posts pages and keeps them in fields so
 * the filter menus can reload them. The favourite icon calls cloud functions and asks for the
 * liked state again after every attempt.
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

public class PoetryAuthorAct2 extends XCZBaseFragmentActivity implements View.OnClickListener {

    private ImageView img_menu, collect;
    private RelativeLayout au_quote;
    private Authors authors;
    /**
     * Set only on the offline path; when it is non-null, the work menu reads its string counts
     * instead of the Authors counts.
     */
    private LocalAuthors localAuthors;
    private String authorId;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private AuthorWorkView authorWorkView;
    private AuthorPostView authorPostView;
    /**
     * idx and idy hold the positions last chosen in the work and post filter menus. Both start at
     * 0 to match the first loads ("全" and type 0). current is the page to open, taken from the
     * "position" extra.
     */
    private int idx, idy, current = 0;
    /**
     * The latest favourite state reported by the checkLikeAuthor cloud function; it decides
     * whether a tap on the collect icon likes or unlikes.
     */
    private boolean liked;
    private String from = "";
    private LibraryDao dao;
    private TextView tv_works_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_author);
        current = getIntent().getIntExtra("position", 0);
        from = getIntent().getStringExtra("from");
        L.i("position==" + current);
        img_menu = (ImageView) findViewById(R.id.img_menu);
        collect = (ImageView) findViewById(R.id.collect);
        collect.setOnClickListener(this);
        au_quote = (RelativeLayout) findViewById(R.id.au_quote);
        au_quote.setOnClickListener(this);
        authorId = getIntent().getStringExtra("authorId");
        dao = new LibraryDao(this);
        // Online, the author is fetched asynchronously and the screen is filled in its callback;
        // offline, the stored copy is used at once.
        if(NetworkInfoManager.isNetworkAvailable(this)){
            getAuthor();
        }else {
            localAuthors = dao.getLocalAuthorsByid(authorId);
            // Without a local record there is nothing to show, so the screen closes; the return
            // keeps toAuthors from running on null.
            if(localAuthors == null){
                finish();
                return;
            }
            authors = localAuthors.toAuthors();
            showData();
            loadCollect();
            initVp();
        }
    }

    private void initVp() {
        viewPager = (ViewPager) findViewById(R.id.au_vp);
        tabLayout = (TabLayout) findViewById(R.id.my_tab);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_theme_color));
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_8b), getResources().getColor(R.color.app_theme_color));
        MyAdapter myAdapter = new MyAdapter();
        viewPager.setAdapter(myAdapter);
        // setupWithViewPager creates the tabs from getPageTitle, so the custom tab views below
        // must be set after this call.
        tabLayout.setupWithViewPager(viewPager);
        // Choosing the starting page is posted so it runs after the pager has been laid out with
        // its new adapter; for example, a "position" extra of 1 opens the posts page.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(current);
            }
        });
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(myAdapter.getTabView(this, i));
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Tapping the works tab while it is already selected opens the work type menu; the
            // posts tab has no reselect action.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    showWorkMenu();
                }
            }
        });
    }

    private void getAuthor() {
        AVCloudApiUtils.getInBackground(AVQuery.getQuery(Authors.class), authorId, new GetCallback<Authors>() {
            @Override
            public void done(Authors object, AVException e) {
                // On an error or a null object nothing is filled in, and the pager is never built.
                if (e == null && object != null) {
                    authors = object;
                    showData();
                    loadCollect();
                    initVp();
                }
            }
        });
    }

    private void showData() {
        TextView tvAutorName = (TextView) findViewById(R.id.author_and_title);
        TextView tvDynasty = (TextView) findViewById(R.id.tv_dynasty);
        TextView tv_intro = (TextView) findViewById(R.id.tv_intro);
        tv_intro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The introduction toggles between ten lines and full length. When the laid-out
                // text shows exactly 10 lines it counts as collapsed and is expanded; otherwise it
                // is capped at 10 lines with an ellipsis. getLayout is null before the first
                // layout pass, so taps then do nothing.
                if(tv_intro.getLayout() != null) {
                    if (tv_intro.getLayout().getLineCount() == 10) {
                        //全部显示
                        tv_intro.setMaxLines(Integer.MAX_VALUE);
                    } else {
                        tv_intro.setMaxLines(10);//只显示十行
                        tv_intro.setEllipsize(TextUtils.TruncateAt.END);
                    }
                }
            }
        });
        tv_works_num = (TextView) findViewById(R.id.tv_works_num);
        tvAutorName.setText(authors.getName());
        // Shown as "[dynasty] birth ~ death", built from the three fields as stored.
        tvDynasty.setText("[" + authors.getDynasty() + "] " + authors.getBirth_year() + " ~ " + authors.getDeath_year());
        tv_intro.setText(authors.getIntro());
        tv_works_num.setText("作品 / " + authors.getWorksCount());
        // The Authors object is kept as the menu icon's tag so openMenu can read it back from the
        // clicked view.
        img_menu.setTag(authors);
    }

    /**
     * Builds the work type menu from the author's counts and skips each type whose count is zero.
     * Offline the counts come from LocalAuthors as strings compared with "0"; online they come
     * from Authors as ints. Example: an author with 5 works, all 词, gets ["全部 5", "词 5"]. Choosing
     * position 1 passes "词", the label's first character, to loadWorksByType and relabels the
     * first tab "词 5".
     */
    private void showWorkMenu() {
        final List<String> menus = new ArrayList<>();
        if(localAuthors != null) {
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
        }else if(authors != null){
            if(authors.getWorksCount() != 0){
                menus.add("全部 " + authors.getWorksCount());
            }
            if(authors.getWorksShiCount() != 0){
                menus.add("诗 " + authors.getWorksShiCount());
            }
            if(authors.getWorksCiCount() != 0){
                menus.add("词 " + authors.getWorksCiCount());
            }
            if(authors.getWorksWenCount() != 0){
                menus.add("文 " + authors.getWorksWenCount());
            }
            if(authors.getWorksQuCount() != 0){
                menus.add("曲 " + authors.getWorksQuCount());
            }
            if(authors.getWorksFuCount() != 0){
                menus.add("赋 " + authors.getWorksFuCount());
            }
        }
        // No menu is shown when every count is zero or no author is loaded.
        if (menus.size() == 0) return;
        final MenuDialog.Builder builder = new MenuDialog.Builder(this);
        builder.showItem(menus, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (authorWorkView != null) {
                    // idx is a position in the filtered list just built, so picking the entry
                    // already selected only closes the dialog.
                    if (idx == position) {
                        builder.dismiss();
                        return;
                    }
                    idx = position;
                    authorWorkView.loadWorksByType(menus.get(position).substring(0, 1));
                    TabLayout.Tab tab = tabLayout.getTabAt(0);
                    if (tab != null) {
                        View view1 = tab.getCustomView();
                        TextView tvName = view1.findViewById(R.id.tab_name);
                        tvName.setText(menus.get(position));
                    }
                }
                builder.dismiss();
            }
        });
    }

    /**
     * Offers 精选 and 最新, and passes the chosen position (0 or 1) straight to getPostsByType.
     * Picking the current choice (idy) only closes the dialog; otherwise the second tab's label is
     * replaced with the choice.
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
                    if (idy == position) {
                        builder.dismiss();
                        return;
                    }
                    idy = position;
                    authorPostView.getPostsByType(position);
                    TabLayout.Tab tab = tabLayout.getTabAt(1);
                    if (tab != null) {
                        View view1 = tab.getCustomView();
                        TextView tvName = view1.findViewById(R.id.tab_name);
                        tvName.setText(menus.get(position));
                    }
                }
                builder.dismiss();
            }
        });
    }

    /**
     * Reads the author from the clicked view's tag, as set by showData, and does nothing if the
     * tag is unset, for example before the author has loaded. Its one entry opens BaiKeAct with an
     * Authors field as the "url" extra.
     */
    public void openMenu(final View view) {
        final Authors authors = (Authors) view.getTag();
        if (authors == null) {
            return;
        }
        List<String> menus = new ArrayList<String>();
        menus.add("百科");
        final MenuDialog.Builder builder = new MenuDialog.Builder(this);
        builder.showItem(menus, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    Intent intent = new Intent(PoetryAuthorAct2.this, BaiKeAct.class);
                    intent.putExtra("url", authors.getBaidu_wiki());
                    startActivity(intent);
                }
                builder.dismiss();
            }
        });
    }

    /**
     * Two fixed pages: position 0 is the works list and position 1 the posts list. Each is created
     * for authorId and starts with its default filter.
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

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = null;
            if (position == 0) {
                AuthorWorkView authorCiView = new AuthorWorkView(PoetryAuthorAct2.this, authorId);
                // Keeping the created view in a field lets showWorkMenu and showPostMenu reload
                // the live page; a page built again replaces the reference.
                authorWorkView = authorCiView;
                authorCiView.loadWorksByType("全");
                view = authorCiView;
            } else {
                AuthorPostView authorCiView = new AuthorPostView(PoetryAuthorAct2.this, authorId);
                authorPostView = authorCiView;
                authorCiView.getPostsByType(0);
                view = authorCiView;
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Reads authors, which is set before initVp and so before any title is requested. For
            // example, with 12 works the first title is the home_tab_work string followed by "
            // 12".
            return position == 0 ?
                    getString(R.string.home_tab_work) + " " + authors.getWorksCount() :
                    getString(R.string.tiezi);
        }

        /**
         * Inflates the custom tab: tab_name shows the page title, and tab_iv is hidden on the
         * posts tab, so only the works tab keeps the icon.
         */
        public View getTabView(Context context, int position) {
            View v = LayoutInflater.from(context).inflate(R.layout.tab_view_layout, null);
            TextView tv = v.findViewById(R.id.tab_name);
            tv.setText(getPageTitle(position));
            ImageView img = v.findViewById(R.id.tab_iv);
            if (position == 1) {
                img.setVisibility(View.GONE);
            }
            return v;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so both pages are destroyed and rebuilt.
            return POSITION_NONE;
        }

    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Both the collect and quote buttons need a signed-in user; otherwise the login screen
        // opens and the tap does nothing else.
        if (AVUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            switch (v.getId()) {
                case R.id.collect:
                    // The author may still be loading, and without it there is no object id to
                    // send.
                    if (authors == null) {
                        break;
                    }
                    if (liked) {
                        unCollect();
                    } else {
                        collect();
                    }
                    break;
                case R.id.au_quote:
                    if (authors != null) {
                        // The quote screen receives the local author id converted to a string.
                        startActivity(new Intent(this, AuthorQuoteActivity.class).putExtra("authorId", authors.getLocalAuthorId()+""));
                    }
                    break;
            }
        }
    }

    /**
     * 查询作者是否收藏
     */
    private void loadCollect() {
        // When signed out the icon is left unchanged and liked stays false.
        if (AVUser.getCurrentUser() == null)
            return;
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        params.put("authorId", authors.getObjectId());
        // Sends the user and author ids to the checkLikeAuthor cloud function. The result map's
        // "liked" value sets both the field and the icon; an error or null result shows the
        // not-collected icon and leaves liked unchanged.
        AVCloudApiUtils.callFunctionInBackground("checkLikeAuthor", params, new FunctionCallback() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null && o != null) {
                    Map<String, Object> result = (Map<String, Object>) o;
                    liked = (boolean) result.get("liked");
                    if (liked) {
                        collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_on));
                    } else {
                        collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
                    }
                } else {
                    collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
                }
            }
        });
    }

    /**
     * 收藏
     */
    private void collect() {
        // Callers must make sure a user is signed in and the author is loaded; onClick checks both
        // before calling.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        params.put("authorId", authors.getObjectId());
        // Whatever the outcome, loadCollect runs again, so liked and the icon follow the server
        // rather than being flipped locally.
        AVCloudApiUtils.callFunctionInBackground("likeAuthor", params, new FunctionCallback() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null && o != null) {
                    Map<String, Object> result = (Map<String, Object>) o;
                    boolean succeeded = (boolean) result.get("succeeded");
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
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        params.put("authorId", authors.getObjectId());
        // Works like collect but with the unlikeAuthor function: a toast reports the result, and
        // loadCollect refreshes the state on every path.
        AVCloudApiUtils.callFunctionInBackground("unlikeAuthor", params, new FunctionCallback() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null && o != null) {
                    Map<String, Object> result = (Map<String, Object>) o;
                    boolean succeeded = (boolean) result.get("succeeded");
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
}
