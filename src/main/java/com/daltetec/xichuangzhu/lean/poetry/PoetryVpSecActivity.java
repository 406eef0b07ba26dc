/*
 * Shows a swipeable set of poem detail pages, one per work id passed in the launching intent, with
 * a title bar for favouriting, sharing and a settings menu. The pager adapter records each page
 * fragment it instantiates by position, and the activity looks up the fragment for the current
 * position to read its Works item and liked flag. Favouriting, unfavouriting and creating a poem
 * list call cloud functions in the background. The callbacks then update the star icon and the
 * fragment that was current when the call began. A slide-in panel lists the user's poem lists and
 * is built only when someone is logged in at creation time.
 */
package com.daltetec.xichuangzhu.lean.poetry;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.SharedParametersService;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.XichuangzhuApplication;
import com.daltetec.xichuangzhu.lean.fragment.PoetryDetailSecFragment;
import com.daltetec.xichuangzhu.lean.fragment.PoetryListFragment;
import com.daltetec.xichuangzhu.lean.handpractice.HandWritingActivity;
import com.daltetec.xichuangzhu.lean.login.LoginActivity;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;
import com.daltetec.xichuangzhu.lean.utils.TextFontDownloader;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;
import com.daltetec.xichuangzhu.lean.vip.PoetryShareActivity;
import com.daltetec.xichuangzhu.lean.widget.PoetryMenuDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoetryVpSecActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    /**
     * Index of the page currently shown. It starts from the intent's "position" extra and is kept
     * in step by onPageSelected.
     */
    private int frposition;
    /**
     * Cached fragment of the shown page. It may be null until onPageSelected or onClick resolves
     * it from the adapter's map.
     */
    private PoetryDetailSecFragment currentFr;
    private ImageView collect, share, imgMenu;
    private TextView backTitle;
    private ImageView poetryBg;
    /**
     * Becomes true the first time the user changes page, so it tells whether the pager has moved
     * since it was opened.
     */
    public Boolean isScrolled = false;
    public int originalPosition = 0;
    /**
     * Works item of the current page. It is taken from the fragment's workItem, which can still be
     * null if the fragment has not loaded it yet.
     */
    private Works works;
    public Boolean fromCollect = false;
    public boolean fromAuthor = false;
    private RelativeLayout plrel;
    private LinearLayout plline;
    private PoetryListFragment poFragment;
    private ViewPager vp;
    private VAdapter adapter;
    /**
     * Work ids in pager order. Page i shows workIdList.get(i), and the list size is the page
     * count.
     */
    private ArrayList<String> workIdList;
    private int transLayout = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_vp_sec);
        fromCollect = getIntent().getBooleanExtra("fromCollect", false);
        fromAuthor = getIntent().getBooleanExtra("fromAuthor", false);
        workIdList = (ArrayList<String>) getIntent().getSerializableExtra("workList");
        frposition = getIntent().getIntExtra("position", 0);
        transLayout=SharedParametersService.getIntValue(this,"TRANS_LAYOUT");
        // Keeps the starting index separately, because frposition changes as the user swipes.
        originalPosition = frposition;
        // Without a work list, none of the views are wired. This leaves collect, vp, adapter and
        // the list panel null, so the later methods guard against null.
        if (workIdList == null) return;
        initTitleView();
        initVp();
        // Must run after initTitleView and initVp. Its panel uses the current page's works, which
        // those set up.
        initPoetryList();
    }


    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initTitleView() {
        backTitle = (TextView) findViewById(R.id.back_text);
        imgMenu = (ImageView) findViewById(R.id.img_menu);
        collect = (ImageView) findViewById(R.id.collect);
        share = (ImageView) findViewById(R.id.share);
        imgMenu.setOnClickListener(this);
        collect.setOnClickListener(this);
        share.setOnClickListener(this);

    }

    private void initVp() {
        poetryBg = (ImageView) findViewById(R.id.poetry_bg);
        vp = (ViewPager) findViewById(R.id.poetry_vp);
        adapter = new VAdapter(getSupportFragmentManager());
        vp.setAdapter(adapter);
        // The listener is added after the starting page is set, so onPageSelected does not fire
        // for that page. The fragment and works for the starting page are resolved later in
        // onClick.
        vp.setCurrentItem(frposition);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                isScrolled = true;
                frposition = position;
                // Returns null if the pager has not instantiated this position yet. In that case
                // the icon and works keep their previous values.
                currentFr= (PoetryDetailSecFragment) adapter.getCurrentFragmennt(position);
                if (currentFr!=null){
                    works = currentFr.workItem;
                    if (currentFr.isLiked) {
                        collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_on));
                    } else {
                        collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    @Override
    public void onClick(View v) {
        // Resolves the current fragment on demand. This covers the starting page, which never went
        // through onPageSelected, and a fragment whose workItem was still null at selection.
        if (currentFr==null||works==null){
            currentFr= (PoetryDetailSecFragment) adapter.getCurrentFragmennt(frposition);
            if (currentFr!=null)works = currentFr.workItem;
        }
        // Every button needs a loaded work, so taps are ignored until the fragment has its
        // workItem.
        if (works==null||currentFr==null)return;
        switch (v.getId()) {
            case R.id.img_menu:
                showMenu();
                break;
            case R.id.collect: {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(PoetryVpSecActivity.this, LoginActivity.class));
                    return;
                }
                // The fragment's isLiked flag decides whether this tap adds or removes the
                // favourite.
                if (currentFr.isLiked) {
                    cancleCollect();
                } else {
                    collect();
                }
                break;
            }
            case R.id.share:
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(PoetryVpSecActivity.this, LoginActivity.class));
                    return;
                }
                startActivity(new Intent(PoetryVpSecActivity.this,PoetryShareActivity.class).putExtra("works",works));
                break;
        }
    }



    /**
     * Sets the star icon from an outside result. The null guard covers the case where onCreate
     * returned before the title views were found.
     */
    public void loadCollection(Boolean isCollected) {
        if(collect==null)return;
        if (isCollected) {
            collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_on));
        } else {
            collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
        }
    }

    private void collect() {
        Map<String, String> addCollect = new HashMap<>();
        addCollect.put("workId", works.getRemoteId());
        // Captures the fragment now, so the liked flag lands on the page that was favourited even
        // if the user swipes before the callback arrives.
        final PoetryDetailSecFragment likedFr = currentFr;
        AVCloud.callFunctionInBackground("likeWork", addCollect, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                // The cloud result is treated as a map holding a "succeeded" Boolean.
                // Boolean.TRUE.equals keeps a missing or null value from being read as success.
                if (e == null && o != null) {
                    Map<String, Object> result = (Map<String, Object>) o;
                    Boolean success = (Boolean) result.get("succeeded");
                    Boolean existed = (Boolean) result.get("existed");
                    if (Boolean.TRUE.equals(success)) {
                        ToastUtils.shortShowToast("收藏成功");
                        collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_on));
                        likedFr.isLiked = true;
                    }
                }
            }
        });
    }


    private void cancleCollect() {
        Map<String, String> addCollect = new HashMap<>();
        addCollect.put("workId", works.getRemoteId());
        // Same capture as in collect, so the unliked flag goes to the fragment that started the
        // request.
        final PoetryDetailSecFragment unlikedFr = currentFr;
        AVCloud.callFunctionInBackground("unlikeWork", addCollect, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                // Any error-free, non-null reply switches the icon off and clears the flag,
                // whatever its "succeeded" value.
                if (e == null && o != null) {
                    Map<String, Object> result = (Map<String, Object>) o;
                    Boolean success = (Boolean) result.get("succeeded");
                    ToastUtils.shortShowToast("取消成功");
                    collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
                    unlikedFr.isLiked = false;
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The chosen background image is applied only when NIGHT_MODEL is 0. It is re-read on
        // every resume, so a choice made in PoetryBgActivity shows up on return. The index must be
        // below bgSrc.length; for example, if bgSrc has 6 entries, a stored 6 is skipped.
        if (SharedParametersService.getIntValue(this, "NIGHT_MODEL") == 0) {
            int bgNumber = SharedParametersService.getIntValue(this, "POETRYBG");
            if (bgNumber < PoetryBgActivity.bgSrc.length) {
                if (poetryBg != null)
                    poetryBg.setImageResource(PoetryBgActivity.bgSrc[bgNumber]);
            }
        }
    }

    private void showMenu() {
        final PoetryMenuDialog dialog = new PoetryMenuDialog(this);
        dialog.setPoetryListener(new PoetryMenuDialog.PoetryDialogListener() {
            @Override
            public void changeFont() {
                // The completion listener is registered before changeFont starts. Whether the font
                // was already present (checkComplete) or had to be downloaded (loadComplete), the
                // app typeface is reinitialised and pushed to every fragment the pager currently
                // holds.
                TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention() {
                    @Override
                    public void checkComplete() {
                        XichuangzhuApplication.getInstance().initTextPoetryType();
                        for (Fragment fragment : adapter.getFragments()) {
                            ((PoetryDetailSecFragment) fragment).setWorkFont();
                        }
                    }

                    @Override
                    public void loadComplete() {
                        XichuangzhuApplication.getInstance().initTextPoetryType();
                        for (Fragment fragment : adapter.getFragments()) {
                            ((PoetryDetailSecFragment) fragment).setWorkFont();
                        }
                    }
                });
                TextFontDownloader.getInstance().changeFont(PoetryVpSecActivity.this, true);
            }

            @Override
            public void changesize(int size) {
                // Only fragments still held in the adapter's map receive the new size.
                for (Fragment fragment : adapter.getFragments()) {
                    ((PoetryDetailSecFragment) fragment).changeTxtSize(size);
                }
            }

            @Override
            public void changeBg() {
                startActivity(new Intent(PoetryVpSecActivity.this, PoetryBgActivity.class).putExtra("works", works));
            }

            @Override
            public void addList() {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(PoetryVpSecActivity.this, LoginActivity.class));
                    return;
                }
                // poFragment and plrel stay null if nobody was logged in when initPoetryList ran.
                // In that case the panel does not open, even after a later login.
                if (poFragment != null)
                    poFragment.setData(works.getRemoteId());
                if (plrel != null) {
                    plrel.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(PoetryVpSecActivity.this, R.anim.window_in);
                    // Only the inner list layout slides in. The outer relative layout is made
                    // visible at once as the backdrop.
                    plline.startAnimation(animation);
                }
            }

            @Override
            public void commitErr() {
                if (works == null)
                    return;
                Intent intent = new Intent(PoetryVpSecActivity.this, WorkErrataListActivity.class);
                // Passes the work's local id, while the cloud calls use getRemoteId.
                intent.putExtra("workId", works.getId());
                startActivity(intent);
            }

            @Override
            public void handPractice() {
                if (works != null)
                    startActivity(new Intent(PoetryVpSecActivity.this, HandWritingActivity.class).putExtra("text", works.getContent()).putExtra("isPoetry", true));
            }
        });
        dialog.show();
    }

    private void initPoetryList() {
        // The list panel, its fragment and its click handlers are set up only for a user who is
        // logged in at creation.
        if (AVUser.getCurrentUser() == null) return;
        plrel = (RelativeLayout) findViewById(R.id.po_list_Rel);
        plline = (LinearLayout) findViewById(R.id.po_list_Line);
        TextView create = (TextView) findViewById(R.id.po_create);
        poFragment = new PoetryListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("user", AVUser.getCurrentUser());
        poFragment.setArguments(bundle);
        // commitAllowingStateLoss lets the transaction go through even if the activity's state has
        // already been saved, at the cost of the change possibly not being restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.po_list_fragment, poFragment, "")
                .commitAllowingStateLoss();

        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel is hidden before the new-list dialog appears, so the two are never
                // shown together.
                plrel.setVisibility(View.GONE);
                View dialogView = View.inflate(PoetryVpSecActivity.this, R.layout.ability, null);
                final EditText editText = (EditText) dialogView.findViewById(R.id.et_poe);
                final ToggleButton toggle = (ToggleButton) dialogView.findViewById(R.id.po_togg);
                new AlertDialog.Builder(PoetryVpSecActivity.this).setTitle("新建诗单")
                        .setView(dialogView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The name is trimmed before both the emptiness check and
                                // createList. A name made only of spaces gets a toast instead of a
                                // cloud call.
                                if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                                    createList(editText.getText().toString().trim(), toggle.isChecked());
                                    dialog.dismiss();
                                } else {
                                    ToastUtils.shortShowToast("请输入诗单名");
                                }
                            }
                        }).show();
            }
        });
        // Tapping the backdrop outside the list closes the panel with the slide-out animation.
        plrel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePlist();
            }
        });
    }

    /**
     * The backdrop is set to GONE only when the slide-out animation ends. Hiding it earlier would
     * cut the animation off.
     */
    public void hidePlist() {
        Animation animation = AnimationUtils.loadAnimation(PoetryVpSecActivity.this, R.anim.window_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                plrel.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        plline.startAnimation(animation);
    }

    private void createList(String name, boolean isPrivate) {
        if (works == null) return;
        Map<String, Object> params = new HashMap<>();
        // getCurrentUser is not null-checked here. The only caller is the panel's create button,
        // which exists only when a user was logged in at setup.
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        params.put("workId", works.getRemoteId());
        params.put("name", name);
        params.put("secret", isPrivate);
        AVCloud.callFunctionInBackground("createListWithWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null && o != null) {
                    Map<String, Object> result = (Map<String, Object>) o;
                    Boolean success = (Boolean) result.get("succeeded");
                    // On success the list fragment reloads its lists, so the new list shows up in
                    // the panel.
                    if (success) {
                        ToastUtils.shortShowToast("加入新诗单成功");
                        poFragment.getPoeList();
                    } else {
                        ToastUtils.shortShowToast("加入新诗单失败");
                    }
                } else {
                    ToastUtils.shortShowToast("加入新诗单失败");
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the list panel is visible, Back closes it and consumes the key instead of
            // leaving the activity.
            if (plrel != null && plrel.getVisibility() == View.VISIBLE) {
                hidePlist();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Looks up the fragment for frposition again instead of trusting the cached currentFr, since
     * the cached one may belong to a page that was swiped away.
     */
    public void toggleNaviLine() {
        currentFr= (PoetryDetailSecFragment) adapter.getCurrentFragmennt(frposition);
        if (currentFr!=null){
            currentFr.toggleNaviLine();
        }
    }
    public void hideNaviLine(boolean backorwrite) {
        currentFr= (PoetryDetailSecFragment) adapter.getCurrentFragmennt(frposition);
        if (currentFr!=null){
            currentFr.hideNaviLine(backorwrite);
        }
    }

    /**
     * Keeps its own map of live fragments because FragmentPagerAdapter gives no lookup by
     * position. The activity uses this map to reach the shown page and to apply font and size
     * changes.
     */
    private class VAdapter extends FragmentPagerAdapter {
        // fragments currently instantiated by the pager, keyed by position
        private Map<Integer,Fragment>fragments=new HashMap<>();
        public VAdapter(FragmentManager fm) {
            super(fm);
        }
        public List<Fragment> getFragments() {
            // Returns a copy, so callers can loop over it while the pager adds or removes entries.
            return new ArrayList<Fragment>(fragments.values());
        }
        public Fragment getCurrentFragmennt(int position) {
            // Returns null for a position the pager has not instantiated or has already destroyed.
            return fragments.get(position);
        }
        @Override
        public Fragment getItem(int position) {
            PoetryDetailSecFragment fragment = new PoetryDetailSecFragment();
            Bundle bundle = new Bundle();
            bundle.putString("workId", workIdList.get(position));
            bundle.putInt("position", position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return workIdList == null ? 0 : workIdList.size();
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment the FragmentManager already holds rather than a
            // new one from getItem. The map is filled here so it covers both cases.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The entry is dropped before the superclass detaches the fragment, so lookups return
            // null for pages that are off screen.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }
    }


}
