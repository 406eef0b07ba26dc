/*
 * Shows a swipeable pager of work detail pages built from the work id list in the launching
 * intent, with title buttons that act on the work of the page in view. onPageSelected caches the
 * visible fragment and its work in currentFr and works; when they are still null, click handlers
 * and public helpers look the fragment up in the adapter's position map by frposition. Collecting
 * and uncollecting go through cloud functions whose replies update the icon and the fragment's
 * isLiked flag. An overlay panel for logged-in users hosts a list fragment and a create-list
 * dialog. The menu dialog routes font, text size, background, script and other actions back here.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.fragment.PoetryDetailSecFragment;
import com.daltetec.com.xichuangzhu.fragment.PoetryListFragment;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.CloudUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.PoetryShareActivity;
import com.daltetec.com.xichuangzhu.widget.CreateMenuDialog;
import com.daltetec.com.xichuangzhu.widget.PoetryMenuDialog;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Hosts detail fragments in a ViewPager; the fragments call back into the public methods here
 * (loadCollection, showCount, initAddPost and others) to reach the title bar and the current work.
 */
public class PoetryVpSecActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    /**
     * The fragment of the page in view and its work item. They stay null until a page is selected
     * or a handler resolves them from the adapter.
     */
    private PoetryDetailSecFragment currentFr;
    /**
     * Work ids, one per pager page, indexed by page position.
     */
    private ArrayList<String> workIdList;
    private Works works;
    private ViewPager vp;
    private TextView backTitle;
    private ImageView share, imgMenu, collect, poetryBg;
    private LinearLayout noteWriting;
    private TextView noteWritingCount;

    /**
     * Becomes true on the first page change after the initial page.
     */
    public Boolean isScrolled = false;
    /**
     * The page the activity was opened at, kept while frposition follows swipes.
     */
    public int originalPosition = 0;
    public Boolean fromCollect = false;
    public boolean fromAuthor = false;
    private VAdapter adapter;
    private int transLayout = 0;
    /**
     * Position of the page in view; it starts from the "position" extra and is updated in
     * onPageSelected.
     */
    private int frposition;
    /**
     * Overlay panel and its sliding inner layout for adding a work to a list; both are bound only
     * when a user is logged in.
     */
    private RelativeLayout plrel;
    private LinearLayout plline;
    private PoetryListFragment poFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_vp_sec);
        // All launch data comes from intent extras; "workList" must be a serializable ArrayList of
        // work id strings.
        fromCollect = getIntent().getBooleanExtra("fromCollect", false);
        fromAuthor = getIntent().getBooleanExtra("fromAuthor", false);
        workIdList = (ArrayList<String>) getIntent().getSerializableExtra("workList");
        frposition = getIntent().getIntExtra("position", 0);
        transLayout = SharedParametersService.getIntValue(this, "TRANS_LAYOUT");
        originalPosition = frposition;
        // Without a work id list nothing else is set up, so the pager, title buttons and list
        // panel stay unbound.
        if (workIdList == null) {
            return;
        }
        initTitleView();
        initVp();
        initPoetryList();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    private void initTitleView() {
        backTitle = (TextView) findViewById(R.id.back_text);
        share = (ImageView) findViewById(R.id.share);
        imgMenu = (ImageView) findViewById(R.id.img_menu);
        collect = (ImageView) findViewById(R.id.collect);
        noteWriting = (LinearLayout) findViewById(R.id.note_writing);
        noteWritingCount = (TextView) findViewById(R.id.note_writing_count);
        imgMenu.setOnClickListener(this);
        share.setOnClickListener(this);
        collect.setOnClickListener(this);
        noteWriting.setOnClickListener(this);
    }


    private void initVp() {
        poetryBg = (ImageView) findViewById(R.id.poetry_bg);
        vp = (ViewPager) findViewById(R.id.poetry_vp);
        adapter = new VAdapter(getSupportFragmentManager());
        vp.setAdapter(adapter);
        // The initial page is set before the listener is attached, so onPageSelected does not fire
        // for it; currentFr and works for the first page are resolved lazily elsewhere.
        vp.setCurrentItem(frposition);

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                isScrolled=true;
                frposition = position;
                // The adapter map holds only pages that are already instantiated, so this lookup
                // can return null; in that case the cached work and icon stay as they were.
                currentFr = (PoetryDetailSecFragment) adapter.getCurrentFragmennt(position);
                if (currentFr != null) {
                    works = currentFr.workItem;

                    // The collect icon and note count are refreshed from the newly selected
                    // fragment so the title bar describes the page in view.
                    if (currentFr.isLiked) {
                        collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_on));
                    } else {
                        collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
                    }
                    showCount(currentFr.noteCount);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        // Resolves the visible fragment on demand when no page change has been seen yet. For
        // example, when the activity opens at position 3 with no swipe, the lookup is
        // fragments.get(3).
        if (currentFr == null || works == null) {
            currentFr = (PoetryDetailSecFragment)adapter.getCurrentFragmennt(frposition);
            if(currentFr != null){
                works = currentFr.workItem;
            }
        }
        // All buttons need a work, so clicks are ignored until the visible fragment has loaded its
        // work item.
        if (works == null || currentFr == null) return;
        switch (v.getId()) {
            case R.id.share:
                if (AVUser.getCurrentUser() == null) {//未登录先登录
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                Intent intent = new Intent(this, PoetryShareActivity.class);
                // The work is passed to the next screen as its toString string, not as a parcel.
                intent.putExtra("works", works.toString());
                startActivity(intent);
                break;
            case R.id.img_menu:
                showMenu();
                break;

            case R.id.collect:
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                // The fragment's isLiked flag picks between the like and unlike cloud calls.
                if (currentFr.isLiked) {
                    cancleCollect();
                } else {
                    collect();
                }
                break;
            case R.id.note_writing:
                Intent noteIntent = new Intent(this, CommentKindsActivity.class);
                // The "from" extra carries the simple class name of PoetryDetailAct, and the work
                // goes under the simple name of Works.
                noteIntent.putExtra("from", PoetryDetailAct.class.getSimpleName());
                noteIntent.putExtra(Works.class.getSimpleName(), works.toString());
                startActivity(noteIntent);
                break;
        }
    }


    /**
     * Sets the collect icon from a state reported by a caller, and does nothing if the title views
     * were never bound.
     */
    public void loadCollection(Boolean isCollected) {
        if (collect == null) return;
        if (isCollected) {
            collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_on));
        } else {
            collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
        }
    }

    private void collect() {
        Map<String, Object> workParams = new HashMap<>();
        workParams.put("workId", works.getObjectId());
        // The fragment is captured when the request starts, because currentFr may point at another
        // page by the time the asynchronous reply arrives.
        final PoetryDetailSecFragment requestFr = currentFr;
        AVCloudApiUtils.callFunctionInBackground("likeWork", workParams, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if (e == null) {
                    if (null != object) {
                        // The reply is read as a map with Boolean "succeeded" and "existed"
                        // entries; an error or a null reply changes nothing.
                        Map<String, Object> result = (Map<String, Object>) object;
                        Boolean succeeded = (Boolean) result.get("succeeded");
                        Boolean existed = (Boolean) result.get("existed");
                        if (existed) {
                            ToastUtils.shortShowToast("已收藏");
                        } else {
                            if (succeeded) {
                                ToastUtils.shortShowToast("收藏成功");
                            }
                        }
                        // The icon and flag are set when the reply reports the work as collected,
                        // including the "already collected" case, so the local state matches the server.
                        if (existed || succeeded) {
                            // The icon reflects only the page in view, so it is switched on only
                            // when that page is still the one that sent the request.
                            if (currentFr == requestFr) {
                                collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_on));
                            }
                            // Updates the fragment of the page that started the request, even if
                            // the user swiped meanwhile.
                            requestFr.isLiked = true;
                        }

                    }
                }
            }
        });
    }

    private void cancleCollect() {
        Map<String, Object> workParams = new HashMap<>();
        workParams.put("workId", works.getObjectId());
        // Calls the "unlikeWork" cloud function with the current work's object id; the icon and
        // flag change only in the reply callback.
        AVCloudApiUtils.callFunctionInBackground("unlikeWork", workParams, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                if (e == null) {
                    if (null != object) {
                        Map<String, Object> result = (Map<String, Object>) object;
                        Boolean succeeded = (Boolean) result.get("succeeded");
                        // The like state is cleared only when the reply reports success.
                        if (Boolean.TRUE.equals(succeeded)) {
                            ToastUtils.shortShowToast("取消成功");
                            collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));

                            currentFr.isLiked = false;
                        }
                    }
                }
            }
        });
    }

    /**
     * A count of zero clears the label instead of showing "0"; for example, 5 shows "5".
     */
    public void showCount(int count) {
        if (noteWritingCount == null) return;
        if (count == 0) {
            noteWritingCount.setText("");
        } else {
            noteWritingCount.setText("" + count);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        //绑定bg
        if (SharedParametersService.getIntValue(this, "NIGHT_MODEL") == 0) {
            int pos = SharedParametersService.getIntValue(this, "POETRYBG");
            // Indexes past the end of bgSrc are ignored, and poetryBg is null if onCreate returned
            // before building the pager.
            if (pos < PoetryBgActivity.bgSrc.length && poetryBg != null) {
                poetryBg.setImageResource(PoetryBgActivity.bgSrc[pos]);
            }
        }

    }

    private void showMenu(){
        if(works == null) return;
        // The dialog gets the work, its like state, and the id list with the current position and
        // launch flags, so it can route to other screens.
        PoetryMenuDialog menuDialog = new PoetryMenuDialog(this, works,currentFr.isLiked);
        menuDialog.setRouterData(workIdList,frposition,2,fromCollect,fromAuthor);
        menuDialog.setPoetryListener(new PoetryMenuDialog.PoetryDialogListener() {
            @Override
            public void changeFont() {
                // The completion listener is registered before changeFont starts, so both the
                // check and the download paths reapply the font.
                TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention() {
                    @Override
                    public void checkComplete() {
                        XichuangzhuApplication.getInstance().initTextPoetryType();
                        // Only fragments currently held in the adapter map get the new font.
                        List<Fragment> fs = adapter.getFragments();
                        for (Fragment f : fs) {
                            ((PoetryDetailSecFragment) f).setWorkFont();
                        }
                    }

                    @Override
                    public void loadComplete() {
                        XichuangzhuApplication.getInstance().initTextPoetryType();
                        List<Fragment> fs = adapter.getFragments();
                        for (Fragment f : fs) {
                            ((PoetryDetailSecFragment) f).setWorkFont();
                        }
                    }
                });
                TextFontDownloader.getInstance().changeFont(PoetryVpSecActivity.this,true);
            }

            @Override
            public void changesize(int size) {
                // Applies the chosen size to each instantiated detail page.
                List<Fragment> fs = adapter.getFragments();
                for (Fragment f : fs) {
                    ((PoetryDetailSecFragment) f).changeTxtSize(size);
                }
            }

            @Override
            public void changeBg() {
                startActivity(new Intent(PoetryVpSecActivity.this, PoetryBgActivity.class).
                        putExtra("works", works.toString()));
            }

            @Override
            public void allList() {
                startActivity(new Intent(PoetryVpSecActivity.this, PoetryInnerListActivity.class).
                        putExtra("workId", works.getObjectId()));
            }

            @Override
            public void addList() {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(PoetryVpSecActivity.this, LoginActivity.class));
                    return;
                }
                // The list fragment is created at creation for a logged-in user, or here for a
                // user who logged in afterwards.
                if (poFragment == null) {
                    initPoetryList();
                    getSupportFragmentManager().executePendingTransactions();
                }
                if (poFragment != null) {
                    poFragment.setData(works.getObjectId());
                }
                // The panel is made visible before its inner layout slides in with the window_in
                // animation.
                if (plrel != null) {
                    plrel.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(PoetryVpSecActivity.this,R.anim.window_in);
                    plline.startAnimation(animation);
                }
            }

            @Override
            public void commitErr() {
                if(works == null) return;
                //open commit err and get errata list
                Intent errataIntent = new Intent(PoetryVpSecActivity.this,WorkErrataListActivity.class);
                // The errata screen gets the local work id, not the object id used by the cloud
                // calls.
                errataIntent.putExtra("workId",works.getLocalWorkId());
                startActivity(errataIntent);
            }

            @Override
            public void changeSimple() {
                //切换简繁
                DisplayMetrics dm = getResources().getDisplayMetrics();
                Configuration conf = getResources().getConfiguration();
                // The stored script flag toggles between "1" and "2". With "1" stored, the locale
                // becomes TAIWAN and "2" is saved; any other value, including unset, switches to
                // SIMPLIFIED_CHINESE and saves "1".
                if ("1".equals(XichuangzhuApplication.getInstance().getFanjian())) {//简
                    conf.locale = Locale.TAIWAN;
                    XichuangzhuApplication.getInstance().saveFanjian("2");
                } else {
                    conf.locale = Locale.SIMPLIFIED_CHINESE;
                    XichuangzhuApplication.getInstance().saveFanjian("1");
                }
                // The configuration is updated and the activity recreated so that layouts and
                // strings reload in the new locale.
                getResources().updateConfiguration(conf, dm);
                recreate();
            }

            @Override
            public void handPractice() {
                // Sends the work's content text to the handwriting screen.
                if(works != null) ActivityRouterUtils.goHandWritingAct(PoetryVpSecActivity.this,works.getContent(),true);
            }

            @Override
            public void doCollection() {
                if (currentFr.isLiked) {
                    cancleCollect();
                } else {
                    collect();
                }
            }
        });
        menuDialog.show();
    }

    /**
     * 加入新诗单对话框
     */
    private void initPoetryList() {
        // Builds nothing for an anonymous user; addList calls this again once a user has logged
        // in.
        if (AVUser.getCurrentUser() == null) return;
        plrel = findViewById(R.id.po_list_Rel);
        plline = findViewById(R.id.po_list_Line);
        TextView po_create = (TextView) findViewById(R.id.po_create);
        poFragment = new PoetryListFragment();
        Bundle bundle=new Bundle();
        // The current user goes into the fragment arguments as its toString string.
        bundle.putString("user",AVUser.getCurrentUser().toString());
        poFragment.setArguments(bundle);
        // commitAllowingStateLoss lets the replace go through even if the activity state has
        // already been saved. The transaction runs later unless pending transactions are executed.
        getSupportFragmentManager().beginTransaction().replace(
                R.id.po_list_fragment,poFragment,"").commitAllowingStateLoss();
        po_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden first so the name dialog is not shown on top of it.
                plrel.setVisibility(View.GONE);
                View view = View.inflate(PoetryVpSecActivity.this, R.layout.ability, null);
                final EditText editText = (EditText) view.findViewById(R.id.et_poe);
                final ToggleButton toggle = (ToggleButton)view.findViewById(R.id.po_togg);

                AlertDialog dialog = new AlertDialog.Builder(PoetryVpSecActivity.this).setTitle("新建诗单").setView(view).
                        setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The trimmed name must be non-empty; a blank or whitespace-only
                                // name shows a prompt instead of creating a list.
                                if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                                    createList(editText.getText().toString().trim(),toggle.isChecked());
                                    dialog.dismiss();
                                } else {
                                    ToastUtils.shortShowToast("请输入诗单名");
                                }

                            }
                        }).show();

                // On tablets the dialog is widened to 90% of the screen width; for example, a 1600
                // px screen gives a 1440 px wide dialog.
                if (ScreenUtils.isTabletDevice(PoetryVpSecActivity.this)) {
                    // For a tablet device
                    if(null != dialog.getWindow()) {
                        dialog.getWindow().setLayout((int) (ScreenUtils.getScreenWidth(PoetryVpSecActivity.this) * 0.9),
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                }
            }
        });
        // A tap on the panel backdrop closes the panel.
        plrel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePlist();
            }
        });
    }

    public void hidePlist(){
        // The panel is set to GONE only when the slide-out animation ends, so the inner layout
        // stays visible while it animates.
        Animation animation = AnimationUtils.loadAnimation(PoetryVpSecActivity.this,R.anim.window_out);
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

    // 创建新诗单
    private void createList(String poetryTitle,boolean ispublic){
        // The new list is created with the current work in it. The toggle's checked state is sent
        // as "secret".
        if(works == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("workId",works.getObjectId());
        params.put("name",poetryTitle);
        params.put("secret",ispublic);
        CloudUtils.createPoetryList(params, new CloudUtils.CloudCallback<PoetryList>() {
            @Override
            public void onSuccess(PoetryList object) {
                ToastUtils.shortShowToast("加入新诗单成功");
                // On success the list fragment reloads its lists so the new one appears.
                poFragment.getPoeList();
            }
            @Override
            public void onFail(AVException e) {
                if (e != null) {
                    ToastUtils.shortShowToast(e.getMessage());
                }
            }
        },this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the list panel when it is visible and consumes the key; otherwise
        // default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && plrel != null) {  // 监控/拦截/屏蔽返回键
            if (plrel.getVisibility() == View.VISIBLE) {
                hidePlist();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Creates one detail fragment per work id and keeps a map from position to live fragment, so
     * the activity can reach the page in view.
     */
    private class VAdapter extends FragmentPagerAdapter {

        private Map<Integer, Fragment> fragments = new HashMap();

        public VAdapter(FragmentManager fm) {
            super(fm);
        }

        public List<Fragment> getFragments() {
            // Returns a new list of the live fragments; it follows HashMap order, not page order.
            return new ArrayList(this.fragments.values());
        }

        public Fragment getCurrentFragmennt(int position){
            return fragments.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page fragment gets its work id and position as arguments; position must lie
            // within workIdList.
            PoetryDetailSecFragment pdf = new PoetryDetailSecFragment();
            Bundle args = new Bundle();
            args.putString("workId",workIdList.get(position));
            args.putInt("position", position);
            pdf.setArguments(args);
            return pdf;
        }

        @Override
        public int getCount() {
            // A null id list gives an empty pager.
            return workIdList == null ? 0 : workIdList.size();
        }



        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super.instantiateItem can return a fragment already held by the fragment manager
            // instead of one from getItem; recording the result here covers both cases.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the entry keeps the map limited to pages that are currently instantiated.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }
    }


    /**
     * Resolves the visible fragment the same way as onClick before opening the create menu for its
     * work.
     */
    public void initAddPost(){
        if(currentFr == null || works == null){
            currentFr = (PoetryDetailSecFragment)adapter.getCurrentFragmennt(frposition);
            if(currentFr != null){
                works = currentFr.workItem;
            }
        }
        new CreateMenuDialog(this,works).show();
    }


    /**
     * Opens the audio recording screen for the current work and the given channel id, resolving
     * the work lazily first.
     */
    public void openRecordActivity(String channelId){
        if(currentFr == null || works == null){
            currentFr = (PoetryDetailSecFragment)adapter.getCurrentFragmennt(frposition);
            if(currentFr != null){
                works = currentFr.workItem;
            }
        }
        Intent intent = new Intent(this,RecordAudioActivity.class);
        intent.putExtra(Works.class.getSimpleName(),works.toString());
        intent.putExtra("channelId",channelId);
        startActivity(intent);
    }

    public void toggleNaviLine(){
        // Always looks up the fragment at frposition afresh, replacing currentFr, before
        // forwarding the call.
        currentFr = (PoetryDetailSecFragment)adapter.getCurrentFragmennt(frposition);
        if(currentFr != null){
            currentFr.toggleNaviLine();
        }
    }

    public void hideNaviLine(boolean rightScroll){
        // Forwards the scroll direction flag to the page in view, if that page is instantiated.
        currentFr = (PoetryDetailSecFragment)adapter.getCurrentFragmennt(frposition);
        if(currentFr != null){
            currentFr.hideNaviLine(rightScroll);
        }
    }

    public void goSearch(View view) {
        // Opens search only when Utils.hasLogin returns true.
        if(!Utils.hasLogin(this)) return;
        Intent earSearchIntent = new Intent(this, SearchAllActivity.class);
        startActivity(earSearchIntent);
    }
}
