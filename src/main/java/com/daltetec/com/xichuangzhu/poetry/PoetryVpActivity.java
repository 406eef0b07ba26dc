/*
 * Shows a swipeable pager of poem detail pages, one per work id passed in the launching intent,
 * and routes the title-bar and menu actions to whichever page is current. The adapter records each
 * live detail fragment by position, and page changes plus lazy lookups keep frposition, currentFr
 * and works pointing at the visible page, which every action reads. Liking and unliking go through
 * cloud functions and update both the collect icon and the fragment's isLiked flag. A slide-in
 * panel lets a signed-in user add the current work to a poem list or create a new list, and the
 * back key first closes that panel, then the page's bottom tab, before leaving. Fragments can also
 * cache loaded works here by id and show or hide a shared loading dialog.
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
import com.daltetec.com.xichuangzhu.fragment.PoetryDetailFragment;
import com.daltetec.com.xichuangzhu.fragment.PoetryListFragment;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.CloudUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.PoetryShareActivity;
import com.daltetec.com.xichuangzhu.widget.CreateMenuDialog;
import com.daltetec.com.xichuangzhu.widget.PoetryMenuDialog;
import com.daltetec.com.xichuangzhu.widget.PoetryPlanView;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PoetryVpActivity extends XCZBaseFragmentActivity implements View.OnClickListener {
    private ImageView share, imgMenu, collect;
    private ViewPager vp;
    private PoetryDetailFragment currentFr;
    private Works works;
    private VAdapter adapter;
    /**
     * Index of the visible page; starts as the intent's "position" extra and is replaced on each
     * page selection.
     */
    private int frposition;
    private LoadingDialog loadingDialog;
    private LinearLayout noteWriting, plline;
    private TextView noteWritingCount, backTitle;
    private RelativeLayout plrel;
    private PoetryListFragment poFragment;
    public String adTxt;
    /**
     * Cache of loaded works keyed by work id, filled through addWork and read through getWorks.
     */
    public HashMap<String, Works> worksHashMap = new HashMap<>();
    private ImageView hear;

    /**
     * Ordered work ids, one pager page each; the adapter's page count and each fragment's "workId"
     * argument come from this list.
     */
    private ArrayList<String> workIdList;
    /**
     * Turns true on the first page selection and is never reset here.
     */
    public Boolean isScrolled = false;
    /**
     * Keeps the starting index, since frposition moves as the user swipes.
     */
    public int originalPosition = 0;
    public Boolean fromCollect = false;
    public boolean fromAuthor = false;

    /**
     * Read once and passed unchanged to every detail fragment as its "transLayout" argument.
     */
    private int transLayout = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_vp);
        fromCollect = getIntent().getBooleanExtra("fromCollect", false);
        fromAuthor = getIntent().getBooleanExtra("fromAuthor", false);
        // The extra is cast to ArrayList, so the sender must put an ArrayList of strings under
        // "workList".
        workIdList = (ArrayList<String>) getIntent().getSerializableExtra("workList");
        frposition = getIntent().getIntExtra("position", 0);
        L.i("idlist==" + workIdList);
        // Read before initVp, because getItem copies this value into each new fragment's
        // arguments.
        transLayout = SharedParametersService.getIntValue(PoetryVpActivity.this, "TRANS_LAYOUT");
        originalPosition = frposition;

        // Without a list the layout is shown but none of the views, the pager or the list panel
        // are set up.
        if (workIdList == null) {
            return;
        }
        loadingDialog = new LoadingDialog(this);
        // Title views are bound before the pager, because the page listener sets the collect icon.
        initTitleView();
        initVp();
        initPoetryList();
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    /**
     * Binds the title-bar views and makes this activity their click listener; the back label is
     * hidden.
     */
    private void initTitleView() {
        backTitle = (TextView) findViewById(R.id.back_text);
        backTitle.setVisibility(View.GONE);

        share = (ImageView) findViewById(R.id.share);
        imgMenu = (ImageView) findViewById(R.id.img_menu);
        collect = (ImageView) findViewById(R.id.collect);
        noteWriting = (LinearLayout) findViewById(R.id.note_writing);
        noteWritingCount = (TextView) findViewById(R.id.note_writing_count);

        hear = (ImageView) findViewById(R.id.hear);

        share.setOnClickListener(this);
        imgMenu.setOnClickListener(this);
        collect.setOnClickListener(this);
        noteWriting.setOnClickListener(this);
        hear.setOnClickListener(this);
    }

    /**
     * Sets up the pager and its listener, then moves to the starting page.
     */
    private void initVp() {
        vp = (ViewPager) findViewById(R.id.poetry_vp);
        adapter = new VAdapter(getSupportFragmentManager());
        vp.setAdapter(adapter);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Marks that the user has changed page at least once.
                isScrolled = true;
                frposition = position;
                // The lookup returns null if the adapter has not yet instantiated a fragment for
                // this position, and then the shared state is left as it was.
                currentFr = (PoetryDetailFragment) adapter.getCurrentFragmennt(position);
                if (currentFr != null) {
                    works = currentFr.workItem;
                    // Each selection asks the fragment to load again, so returning to a page runs
                    // loadData once more.
                    currentFr.loadData();
                    // Brings the title bar in line with the new page: the collect icon follows
                    // isLiked and the badge follows noteCount.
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
        // Opens on the page the caller asked for.
        vp.setCurrentItem(frposition);
    }

    @Override
    public void onClick(View v) {
        // Looks up currentFr and works for the current page on every click, so they follow the
        // page the user has swiped to.
        currentFr = (PoetryDetailFragment) adapter.getCurrentFragmennt(frposition);
        if (currentFr != null) {
            works = currentFr.workItem;
        }
        if (works == null || currentFr == null) {
            return;
        }
        // Each case after this point can rely on both works and currentFr being non-null.
        switch (v.getId()) {
            case R.id.hear:

                // Opens the comment screen for the current work with a fixed channel id; the
                // note_writing case opens the same screen without it.
                Intent intent = new Intent(this, CommentKindsActivity.class);
                intent.putExtra("from", PoetryDetailAct.class.getSimpleName());
                intent.putExtra("channelId", "56ebd9e57db2a20052ff4c96");
                intent.putExtra(Works.class.getSimpleName(), works.toString());
                startActivity(intent);
                break;

            case R.id.img_menu:
                showMenu();
                break;
            case R.id.share:
                // A signed-out user is sent to the login screen instead, and nothing is shared.
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                startActivity(new Intent(this, PoetryShareActivity.class).putExtra("works", works.toString()));
                break;
            case R.id.collect:
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                // The fragment's isLiked flag decides whether this click likes or unlikes.
                if (currentFr.isLiked) {
                    cancleCollect();
                } else {
                    collect();
                }
                break;
            case R.id.note_writing:

                Intent in = new Intent(this, CommentKindsActivity.class);
                in.putExtra("from", PoetryDetailAct.class.getSimpleName());
                in.putExtra(Works.class.getSimpleName(), works.toString());
                startActivity(in);
                break;
            case R.id.add_post:
                initAddPost();
                break;
            default:
                break;
        }
    }

    /**
     * Sets the collect icon from outside the class, and does nothing if the title views are not
     * yet bound.
     */
    public void loadCollection(Boolean isCollected) {
        if (collect == null) {
            return;
        }
        if (isCollected) {
            collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_on));
        } else {
            collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
        }
    }

    /**
     * Likes the current work through the "likeWork" cloud function, sending its objectId as
     * "workId".
     */
    private void collect() {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", works.getObjectId());
        AVCloudApiUtils.callFunctionInBackground("likeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                // The icon and isLiked are set to "on" only when the work was newly liked or the
                // server reports it already existed. A missing "existed" key would throw while
                // unboxing.
                if (e == null && object != null) {
                    Map<String, Object> result = (Map<String, Object>) object;
                    Boolean succeeded = (Boolean) result.get("succeeded");
                    Boolean existed = (Boolean) result.get("existed");
                    if (existed) {
                        ToastUtils.shortShowToast("已收藏");
                    } else if (succeeded) {
                        ToastUtils.shortShowToast("收藏成功");
                    } else {
                        // When the reply says neither existed nor succeeded, the icon and flag
                        // stay as they were.
                        return;
                    }
                    collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_on));
                    currentFr.isLiked = true;
                }

            }
        });
    }

    /**
     * Unlikes the current work through the "unlikeWork" cloud function; on an error or null reply
     * nothing changes and no message is shown.
     */
    private void cancleCollect() {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", works.getObjectId());
        AVCloudApiUtils.callFunctionInBackground("unlikeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                // A non-error reply counts as a successful unlike only when its "succeeded" flag
                // is true.
                if (e == null && object != null) {
                    Map<String, Object> result = (Map<String, Object>) object;
                    Boolean succeeded = (Boolean) result.get("succeeded");
                    if (Boolean.TRUE.equals(succeeded)) {
                        ToastUtils.shortShowToast("取消成功");
                        collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
                        currentFr.isLiked = false;
                    }
                }

            }
        });
    }

    /**
     * Writes the note count into the badge, hiding a zero: a count of 3 shows "3", while 0 leaves
     * the badge empty.
     */
    public void showCount(int count) {
        if (noteWritingCount == null) {
            return;
        }
        if (count == 0) {
            noteWritingCount.setText("");
        } else {
            noteWritingCount.setText(count + "");
        }
    }

    /**
     * Opens the poem menu for the current work, passing its like state, the id list and the
     * current position, and wires each menu action back to this activity.
     */
    private void showMenu() {
        if (works == null) {
            return;
        }
        PoetryMenuDialog dialog = new PoetryMenuDialog(this, works, currentFr.isLiked);
        dialog.setRouterData(workIdList, frposition, 2, fromCollect, fromAuthor);
        dialog.setPoetryListener(new PoetryMenuDialog.PoetryDialogListener() {
            @Override
            public void changeFont() {
                // The listener is set before changeFont below starts, so both completion paths
                // reach it; each reloads the app font and reapplies it to every live page.
                TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention() {
                    @Override
                    public void checkComplete() {
                        XichuangzhuApplication.getInstance().initTextPoetryType();
                        List<Fragment> fragments = adapter.getFragments();
                        for (Fragment fr : fragments) {
                            PoetryDetailFragment detailFragment = (PoetryDetailFragment) fr;
                            detailFragment.setWorkFont();
                        }
                    }

                    @Override
                    public void loadComplete() {
                        XichuangzhuApplication.getInstance().initTextPoetryType();
                        List<Fragment> fragments = adapter.getFragments();
                        for (Fragment fr : fragments) {
                            PoetryDetailFragment detailFragment = (PoetryDetailFragment) fr;
                            detailFragment.setWorkFont();
                        }
                    }
                });
                TextFontDownloader.getInstance().changeFont(PoetryVpActivity.this, true);
            }

            @Override
            public void changesize(int value) {
                // Applies the new text size to each detail fragment the adapter currently holds.
                List<Fragment> fragments = adapter.getFragments();
                for (Fragment fr : fragments) {
                    PoetryDetailFragment detailFragment = (PoetryDetailFragment) fr;
                    detailFragment.changeTxtSize(value);
                }
            }

            @Override
            public void changeBg() {
                if (works == null) {
                    return;
                }
                startActivity(new Intent(PoetryVpActivity.this, PoetryBgActivity.class).putExtra("works", works.toString()));
            }

            @Override
            public void allList() {
                if (works == null) {
                    return;
                }
                // Opens the poem-list screen with type 1; works is checked but not passed.
                startActivity(new Intent(PoetryVpActivity.this, PostSubListActivity.class).putExtra("type", 1));
            }

            @Override
            public void addList() {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(PoetryVpActivity.this, LoginActivity.class));
                    return;
                }
                if (works == null) {
                    return;
                }
                // The list panel is built in onCreate for a signed-in user, or here for a user
                // who signed in afterwards.
                if (poFragment == null) {
                    initPoetryList();
                }
                // Points the list fragment at the current work, then slides the panel in with the
                // window_in animation.
                if (poFragment != null) {
                    poFragment.setData(works.getObjectId());
                }
                if (plrel != null) {
                    plrel.setVisibility(View.VISIBLE);
                    Animation in = AnimationUtils.loadAnimation(PoetryVpActivity.this, R.anim.window_in);
                    plline.startAnimation(in);
                }
            }

            @Override
            public void commitErr() {
                if (works == null) {
                    return;
                }
                Intent ie = new Intent(PoetryVpActivity.this, WorkErrataListActivity.class);
                // Errata are looked up by the work's local id, not its objectId.
                ie.putExtra("workId", works.getLocalWorkId());
                startActivity(ie);
            }

            @Override
            public void changeSimple() {
                // Toggles the stored script flag: "1" switches to the Taiwan locale and saves "2",
                // and any other value, including "2" or none, switches to simplified Chinese and
                // saves "1".
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                Configuration configuration = getResources().getConfiguration();
                if ("1".equals(XichuangzhuApplication.getInstance().getFanjian())) {
                    configuration.locale = Locale.TAIWAN;
                    XichuangzhuApplication.getInstance().saveFanjian("2");
                } else {
                    configuration.locale = Locale.SIMPLIFIED_CHINESE;
                    XichuangzhuApplication.getInstance().saveFanjian("1");
                }
                getResources().updateConfiguration(configuration, displayMetrics);
                // Recreating the activity reloads its resources under the new locale.
                recreate();
            }

            @Override
            public void handPractice() {
                // Passes the poem text and true to the handwriting screen.
                if (works != null)
                    ActivityRouterUtils.goHandWritingAct(PoetryVpActivity.this, works.getContent(), true);
            }

            // Toggles the like state the same way as the collect button.
            @Override
            public void doCollection() {
                if (currentFr.isLiked) {
                    cancleCollect();
                } else {
                    collect();
                }
            }
        });
        dialog.show();
    }

    /**
     * Binds the list panel, puts a PoetryListFragment for the current user into it, and wires the
     * create-list button and the overlay tap.
     */
    private void initPoetryList() {
        // The playlist panel and fragment are built only for a signed-in user. Signing in later,
        // while this activity is open, builds them on the first addList.
        if (AVUser.getCurrentUser() == null) {
            return;
        }
        plrel = (RelativeLayout) findViewById(R.id.po_list_Rel);
        plline = (LinearLayout) findViewById(R.id.po_list_Line);
        TextView plCreate = (TextView) findViewById(R.id.po_create);

        poFragment = new PoetryListFragment();
        Bundle b = new Bundle();
        b.putString("user", AVUser.getCurrentUser().toString());
        poFragment.setArguments(b);
        // commitAllowingStateLoss lets this replace run even if the activity state has already
        // been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.po_list_fragment, poFragment, "").commitAllowingStateLoss();

        // Hides the panel and asks for a new list's name and a toggle that becomes its "secret"
        // flag.
        plCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plrel.setVisibility(View.GONE);
                View view = View.inflate(PoetryVpActivity.this, R.layout.ability, null);
                final EditText editText = (EditText) view.findViewById(R.id.et_poe);
                final ToggleButton toggle = (ToggleButton) view.findViewById(R.id.po_togg);
                AlertDialog builder = new AlertDialog.Builder(PoetryVpActivity.this)
                        .setTitle("新建诗单")
                        .setView(view)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The trimmed name must not be empty; an empty name only shows a
                                // toast and no list is created.
                                if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                                    createList(editText.getText().toString().trim(), toggle.isChecked());
                                    dialog.dismiss();
                                } else {
                                    ToastUtils.shortShowToast("请输入诗单名");
                                }
                            }
                        }).show();
                // On tablets the dialog is widened to 90% of the screen width, so a 1600-pixel
                // screen gives a 1440-pixel dialog.
                if (ScreenUtils.isTabletDevice(PoetryVpActivity.this)) {
                    if (builder.getWindow() != null) {
                        builder.getWindow().setLayout((int) (ScreenUtils.getScreenWidth(PoetryVpActivity.this) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                }
            }
        });
        // Tapping the panel's backdrop closes the panel.
        plrel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePlist();
            }
        });
    }

    /**
     * Slides the list out with window_out, hiding the panel only when the animation ends so the
     * motion is visible.
     */
    public void hidePlist() {
        Animation out = AnimationUtils.loadAnimation(PoetryVpActivity.this, R.anim.window_out);
        out.setAnimationListener(new Animation.AnimationListener() {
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
        plline.startAnimation(out);
    }

    /**
     * Creates a new poem list that starts with the current work, using the given name and secret
     * flag.
     */
    private void createList(String name, boolean secret) {
        if (works == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("workId", works.getObjectId());
        params.put("name", name);
        params.put("secret", secret);
        CloudUtils.createPoetryList(params, new CloudUtils.CloudCallback<PoetryList>() {
            @Override
            public void onSuccess(PoetryList data) {
                ToastUtils.shortShowToast("加入新诗单成功");
                // Reloads the panel's lists so the new one appears.
                poFragment.getPoeList();
            }

            @Override
            public void onFail(AVException e) {
                // Shows the server message only when an exception is supplied.
                if (e != null) {
                    ToastUtils.shortShowToast(e.getMessage());
                }
            }
        }, this);
    }


    /**
     * Back key handling, in order: close the list panel, else hide the page's bottom tab, else
     * fall back to the default behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is Android's back key code.
        if (keyCode == 4 && plrel != null && plrel.getVisibility() == View.VISIBLE) {
            hidePlist();
            return true;
        }
        if (keyCode == 4) {

            // currentFr is still null if no page change or click has set it, so it is looked up
            // from the current position.
            if (currentFr == null && adapter != null) {
                currentFr = (PoetryDetailFragment) adapter.getCurrentFragmennt(frposition);
            }
            if (currentFr != null && currentFr.isTabShow()) {
                currentFr.hideBotTab();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Creates one detail fragment per work id and keeps a map of the fragments that are alive
     * right now.
     */
    private class VAdapter extends FragmentPagerAdapter {
        /**
         * Keyed by page position and kept current by instantiateItem and destroyItem, so it holds
         * only pages the pager is keeping.
         */
        private Map<Integer, Fragment> fragments = new HashMap<>();

        public VAdapter(FragmentManager fm) {
            super(fm);
        }

        public List<Fragment> getFragments() {
            // Returns a new list in the map's iteration order, not in page order.
            List<Fragment> ftmList = new ArrayList<>(fragments.values());
            return ftmList;
        }

        public Fragment getCurrentFragmennt(int index) {
            return fragments.get(index);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its work id, its position and the shared transLayout as arguments.
            PoetryDetailFragment fr = new PoetryDetailFragment();
            Bundle b = new Bundle();
            b.putString("workId", workIdList.get(position));
            b.putInt("position", position);
            b.putInt("transLayout", transLayout);
            fr.setArguments(b);
            return fr;
        }

        @Override
        public int getCount() {
            return workIdList == null ? 0 : workIdList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The parent may hand back a fragment the FragmentManager already had rather than one
            // from getItem, so the map records the instance actually in use.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            L.i("destroyItem--ssssssssss" + position);
            // Removed before the parent detaches it, so later lookups for this position return
            // null.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Lazy lookup by frposition, but without a guard, so works may still be null when the dialog
     * is built.
     */
    public void initAddPost() {
        if (currentFr == null || works == null) {
            currentFr = (PoetryDetailFragment) adapter.getCurrentFragmennt(frposition);
            if (currentFr != null) {
                works = currentFr.workItem;
            }

        }
        // The dialog receives whatever works is after the lookup above.
        CreateMenuDialog cmd = new CreateMenuDialog(this, works);
        cmd.show();
    }

    /**
     * Downloads the ad text in the background and stores it in adTxt.
     */
    public void loadADTxt() {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url("http://www.poetry-app.example/api/ads.json").build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request is only logged, and adTxt keeps its earlier value.
                L.i("ee--" + (e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                StringBuffer sb = new StringBuffer();
                // The body is read in 1024-byte chunks, collected, and decoded once with the
                // platform charset.
                InputStream is = response.body().byteStream();//得到输入流
                byte[] b = new byte[1024];
                int len = 0;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // read returns -1 at the end of the body, so every chunk is collected before
                // decoding.
                while ((len = is.read(b)) != -1) {
                    bos.write(b, 0, len);
                }
                sb.append(new String(bos.toByteArray()));//转换为字符串
                // Set on OkHttp's callback thread, not the main thread.
                adTxt = sb.toString();
            }

        });
    }

    /**
     * Opens search only when Utils.hasLogin returns true.
     */
    public void goSearch(View view) {
        if (Utils.hasLogin(this)) {
            startActivity(new Intent(this, SearchAllActivity.class));
        }
    }

    /**
     * Shows the study-plan view for the current work to a signed-in user, looking up the page
     * lazily as initAddPost does.
     */
    public void doPlan(View view) {
        if (!Utils.hasLogin(this)) {
            return;
        }
        if (currentFr == null || works == null) {
            currentFr = (PoetryDetailFragment) adapter.getCurrentFragmennt(frposition);
            if (currentFr != null) {
                works = currentFr.workItem;
            }
        }
        PoetryPlanView planView = new PoetryPlanView(this, works);
        planView.show();
    }

    /**
     * Stores a loaded work under its id; a second put for the same id replaces the first.
     */
    public void addWork(String workId, Works works) {
        worksHashMap.put(workId, works);
    }

    /**
     * Returns the cached work for this id, or null if none was added.
     */
    public Works getWorks(String workId) {
        return worksHashMap.get(workId);
    }

    /**
     * Shows the shared loading dialog created in onCreate.
     */
    public void showLoading() {
        loadingDialog.show();
    }

    public void dismissLoading() {
        loadingDialog.dismiss();
    }
}
