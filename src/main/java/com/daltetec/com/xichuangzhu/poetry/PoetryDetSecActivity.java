/*
 * Shows one poetry work as a row of section tabs above a swipeable pager, plus actions for
 * favouriting, poetry lists, font, size, background, sharing, recording and notes. The work comes
 * from the intent, a local cache, or a LeanCloud query or cloud function, and every path ends in
 * showData. showData builds the pages, then loads the note count, the poetry-list panel and the
 * favourite state. Tab views and page views are added in pairs, so a tab's index is its page
 * index. Network callbacks write the shared fields workItem and liked, and the menu and buttons
 * read them later.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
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
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.AVException;
import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;
import cn.leancloud.callback.CountCallback;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.GetCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.fragment.PoetryListFragment;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionKindListDao;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.CloudUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.PoetryShareActivity;
import com.daltetec.com.xichuangzhu.widget.CreateMenuDialog;
import com.daltetec.com.xichuangzhu.widget.PoetryContentView;
import com.daltetec.com.xichuangzhu.widget.PoetryImageView;
import com.daltetec.com.xichuangzhu.widget.PoetryMenuDialog;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 作品详情
 */

public class PoetryDetSecActivity extends XCZBaseFragmentActivity implements View.OnClickListener{

    /**
     * Views looked up in onCreate. The poetry-list panel views further down are set only by
     * initPoetryList, so they stay null while no user is logged in.
     */
    private ImageView imgMenu, collect, noteWriting, poetryBg, create, record;
    private RelativeLayout plrel;
    private LinearLayout plline;

    private TextView noteWritingCount;
    /**
     * The work on show. It is null until one of the three loading paths succeeds, so handlers
     * reached before then check it.
     */
    private Works workItem;
    private String reviewCon;
    /**
     * Stays 0 unless the intent carried a numeric "workId". showData uses it to decide whether the
     * note count must be queried or can be read from the work.
     */
    private  int  workid;
    private ViewPager viewPager;
    /**
     * Parallel to imageViewList: entry i of each list is page i and its tab. Both lists only grow,
     * so initVp must run once per activity instance.
     */
    private List<PoetryContentView> textViewList = new ArrayList<>();
    private List<PoetryImageView> imageViewList = new ArrayList<>();
    /**
     * The tab drawn as selected. Tab clicks and page swipes both move it, so exactly one tab is
     * highlighted at a time.
     */
    private PoetryImageView curIv;
    private LinearLayout navaLine;
    private LinearLayout bottom;
    /**
     * Favourite state from the server. It decides whether a favourite action calls likeWork or
     * unlikeWork, and it is also passed to the menu dialog.
     */
    private boolean liked;
    private PoetryListFragment poFragment;
    /**
     * True while the bottom bar's show or hide animation runs. Because visibility changes only
     * when the animation ends, this flag blocks a second toggle that would read the old
     * visibility.
     */
    private boolean isAnimationing = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_det_sec);
        imgMenu = findViewById(R.id.img_menu);
        collect = findViewById(R.id.collect);
        noteWriting = findViewById(R.id.note_writing);
        noteWritingCount = findViewById(R.id.note_writing_count);
        poetryBg = findViewById(R.id.poetry_bg);
        viewPager = findViewById(R.id.p_vp);
        bottom = findViewById(R.id.p_bottom);
        navaLine = findViewById(R.id.p_hori);
        create = findViewById(R.id.p_create);
        record = findViewById(R.id.p_record);
        create.setOnClickListener(this);
        record.setOnClickListener(this);
        // Optional review text, passed to the first page and to the menu dialog's router data.
        reviewCon = getIntent().getStringExtra("review");
        // The work may arrive under the Works class's simple name as the string form that other
        // screens create with workItem.toString(). If that is absent or cannot be converted, the
        // numeric id and then the objectId are tried.
        workItem = (Works) AVCloudApiUtils.convertAVObject(getIntent().getStringExtra(Works.class.getSimpleName()));
        if (workItem == null) {
            // A missing extra yields the default 0, which sends control to the objectId lookup.
            // For example, workId 123 leads to getWorks(123).
            workid = getIntent().getIntExtra("workId", 0);//作品ID
            if (workid == 0) {
                getRemoteWork(getIntent().getStringExtra("objectId"));
            } else {
                getWorks(workid);
            }
        } else {
            showData();
        }


    }

    /**
     * Calls the "getWorkById" cloud function, passing the objectId under the key "workId". A null
     * result, including on error, leaves the screen without pages.
     */
    private void getRemoteWork(String objectId) {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", objectId);
        AVCloudApiUtils.rpcFunctionInBackground("getWorkById", params, new FunctionCallback<Works>() {
            @Override
            public void done(Works works, AVException e) {
                if (works != null) {
                    workItem = works;
                    showData();
                }
            }
        });
    }

    /**
     * 优先级：
     * 1. 查缓存
     * 2. 接口获取
     */
    private void getWorks(final int workId) {
        // The DAO read runs on a background thread, and onPostExecute runs on the main thread,
        // where views may be touched.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... strings) {
                CollectionKindListDao collectionKindListDao = new CollectionKindListDao(PoetryDetSecActivity.this);
                // The cache is keyed by the id as a string, for example "123".
                workItem = collectionKindListDao.getWorksById(workId + "");
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // On a cache miss, the first Works row whose numeric workId matches is fetched. If
                // nothing matches or the query fails, nothing is shown.
                if (workItem == null) {
                    AVQuery<Works> query = AVQuery.getQuery(Works.class);
                    query.whereEqualTo("workId", workId);
                    AVCloudApiUtils.getFirstInBackground(query, new GetCallback<Works>() {
                        @Override
                        public void done(Works avObject, AVException e) {
                            if (avObject != null && e == null) {
                                workItem = avObject;
                                showData();
                            }
                        }
                    });
                }else {
                    showData();
                }
            }
        }.execute();
    }



    /**
     * Must run on the main thread with workItem set, because every branch below dereferences it or
     * touches views.
     */
    private void showData() {
        initVp();
        // A non-zero id means only the number was known, so the count is queried. Otherwise the
        // loaded object's postCount is used, and 0 leaves the label as laid out.
        if (workid != 0) {
            //从别的地方进来，获取数据
            getNoteWritingCount();
        } else {
            if (workItem.getPostCount() != 0) {
                noteWritingCount.setText(workItem.getPostCount() + "");
            }
        }
        //初始化 诗单
        initPoetryList();
        //是否收藏
        loadCollection();
    }

    private void initVp() {
        // Every tab is a 50dp square with 10dp padding and a 10dp right margin, converted to
        // pixels for this screen.
        int size = ScreenUtils.dip2px(this, 50);
        int margin = ScreenUtils.dip2px(this, 10);
        int pad = ScreenUtils.dip2px(this, 10);
        // The first page gets the whole work plus the review text. Its tab starts selected and
        // becomes curIv, matching the pager's initial item 0.
        PoetryContentView texWen = new PoetryContentView(this, getString(R.string.p_wen), workItem, reviewCon);
        textViewList.add(texWen);
        PoetryImageView iView = new PoetryImageView(this, R.drawable.po_wenred, R.drawable.po_wen);
        iView.setPadding(pad, pad, pad, pad);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = margin;
        iView.setPoSelect(true);
        curIv = iView;
        navaLine.addView(iView, params);
        imageViewList.add(iView);
        //作者
        PoetryContentView texZuo = new PoetryContentView(this, getString(R.string.p_zuozhe), workItem);
        textViewList.add(texZuo);
        PoetryImageView iView1 = new PoetryImageView(this, R.drawable.po_zuored, R.drawable.po_zuo);
        iView1.setPadding(pad, pad, pad, pad);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(size, size);
        params1.rightMargin = margin;
        navaLine.addView(iView1, params1);
        imageViewList.add(iView1);
        //序跋
        if (!TextUtils.isEmpty(workItem.getForeword())) {
            PoetryContentView texXu = new PoetryContentView(this, getString(R.string.p_xu), workItem.getForeword());
            textViewList.add(texXu);
            PoetryImageView iView2 = new PoetryImageView(this, R.drawable.po_xured, R.drawable.po_xu);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(size, size);
            params2.rightMargin = margin;
            iView2.setPadding(pad, pad, pad, pad);
            navaLine.addView(iView2, params2);
            imageViewList.add(iView2);
        }
        if (!TextUtils.isEmpty(workItem.getIntro())) {
            //评析
            PoetryContentView texPing = new PoetryContentView(this, getString(R.string.p_pingxi), workItem.getIntro());
            textViewList.add(texPing);
            PoetryImageView iView3 = new PoetryImageView(this, R.drawable.po_pingred, R.drawable.po_ping);
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(size, size);
            params3.rightMargin = margin;
            iView3.setPadding(pad, pad, pad, pad);
            navaLine.addView(iView3, params3);
            imageViewList.add(iView3);
        }

        if (!TextUtils.isEmpty(workItem.getAnnotation())) {
            //注
            PoetryContentView texZhu = new PoetryContentView(this, getString(R.string.p_zhushi), workItem.getAnnotation());
            textViewList.add(texZhu);
            PoetryImageView iView4 = new PoetryImageView(this, R.drawable.po_zhured, R.drawable.po_zhu);
            LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(size, size);
            params4.rightMargin = margin;
            iView4.setPadding(pad, pad, pad, pad);
            navaLine.addView(iView4, params4);
            imageViewList.add(iView4);
        }

        if (!TextUtils.isEmpty(workItem.getTranslation())) {
            //译文
            PoetryContentView texYi = new PoetryContentView(this, getString(R.string.p_yiwen), workItem.getTranslation());
            textViewList.add(texYi);
            PoetryImageView iView5 = new PoetryImageView(this, R.drawable.po_yired, R.drawable.po_yi);
            LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(size, size);
            params5.rightMargin = margin;
            iView5.setPadding(pad, pad, pad, pad);
            navaLine.addView(iView5, params5);
            imageViewList.add(iView5);
        }

        // This section is tested only for null, not emptiness, unlike the other optional sections.
        if (workItem.getAppreciation()!=null) {
            //赏析
            PoetryContentView texShang = new PoetryContentView(this, getString(R.string.p_shangxi), workItem, workItem.getAppreciation());
            textViewList.add(texShang);
            PoetryImageView iView6 = new PoetryImageView(this, R.drawable.po_shangred, R.drawable.po_shang);
            LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(size, size);
            params6.rightMargin = margin;
            iView6.setPadding(pad, pad, pad, pad);
            navaLine.addView(iView6, params6);
            imageViewList.add(iView6);
        }

        if (!TextUtils.isEmpty(workItem.getMasterComment())) {
            //大师解评
            PoetryContentView texJing = new PoetryContentView(this, getString(R.string.p_jiping), workItem.getMasterComment());
            textViewList.add(texJing);
            PoetryImageView iView7 = new PoetryImageView(this, R.drawable.po_jired, R.drawable.po_ji);
            LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(size, size);
            params7.rightMargin = margin;
            iView7.setPadding(pad, pad, pad, pad);
            navaLine.addView(iView7, params7);
            imageViewList.add(iView7);
        }
        //摘录
        PoetryContentView texZhai = new PoetryContentView(this, getString(R.string.p_zhailu), workItem);
        textViewList.add(texZhai);
        PoetryImageView iView7 = new PoetryImageView(this, R.drawable.po_zhaired, R.drawable.po_zhai);
        LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams(size, size);
        params8.rightMargin = margin;
        iView7.setPadding(pad, pad, pad, pad);
        navaLine.addView(iView7, params8);
        imageViewList.add(iView7);



        // Each tab's tag is its list index, which equals its page index because pages and tabs
        // were appended in step.
        for (int i = 0; i < imageViewList.size(); i++) {
            final PoetryImageView poetryImageView = imageViewList.get(i);
            poetryImageView.setTag(i);
            poetryImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the tab already selected does nothing. Otherwise the highlight moves
                    // and the pager jumps without a smooth scroll.
                    if (curIv != poetryImageView) {
                        curIv.setPoSelect(false);
                        poetryImageView.setPoSelect(true);
                        curIv = poetryImageView;
                        viewPager.setCurrentItem((int) (poetryImageView.getTag()), false);
                    }
                }
            });

        }
        // The pager never creates views. It adds and removes the prebuilt PoetryContentView
        // objects, so a page that is destroyed and later re-instantiated is the same object with
        // its state intact.
        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return textViewList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(textViewList.get(position));
                return textViewList.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);

            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Identity comparison works because instantiateItem returns the very view it
                // added.
                return view == object;
            }
        };

        viewPager.setAdapter(pagerAdapter);
        // A swipe moves the highlight to the tab of the page shown.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                curIv.setPoSelect(false);
                curIv = imageViewList.get(position);
                curIv.setPoSelect(true);
            }
        });

    }

    /**
     * Builds the poetry-list panel and embeds PoetryListFragment for this work. It is skipped
     * while logged out, leaving plrel, plline and poFragment null, and addList calls it again once
     * a user exists.
     */
    private void initPoetryList() {
        if (AVUser.getCurrentUser() == null) {
            //未登陆不显示诗单
            return;
        }
        plrel = findViewById(R.id.po_list_Rel);
        //隐藏list
        plline = findViewById(R.id.po_list_Line);
        TextView pCreate = findViewById(R.id.po_create);
        poFragment = new PoetryListFragment();
        Bundle bundle = new Bundle();
        // The fragment receives the current user in string form under "user", and the work's
        // objectId through setData.
        bundle.putString("user", AVUser.getCurrentUser().toString());
        poFragment.setArguments(bundle);
        poFragment.setData(workItem.getObjectId());
        try {
            // commitAllowingStateLoss lets the transaction commit even after state has been saved,
            // which can happen because showData often runs from asynchronous callbacks.
            getSupportFragmentManager().beginTransaction().replace(R.id.po_list_fragment, poFragment, "").commitAllowingStateLoss();
        }catch (Exception ex){

        }


        pCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden before the name dialog opens, so the dialog is not stacked
                // over it.
                plrel.setVisibility(View.GONE);

                View view = View.inflate(PoetryDetSecActivity.this, R.layout.ability, null);
                final EditText editText = view.findViewById(R.id.et_poe);
                final ToggleButton toggleButton = view.findViewById(R.id.po_togg);
                AlertDialog alertDialog = new AlertDialog.Builder(PoetryDetSecActivity.this)
                        .setTitle("新建诗单")
                        .setView(view)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The name is trimmed. A blank name shows a toast and skips
                                // createList. The toggle's checked state becomes the list's secret
                                // flag.
                                if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                                    boolean en = toggleButton.isChecked();
                                    createList(editText.getText().toString().trim(), en);
                                    dialogInterface.dismiss();
                                } else {
                                    ToastUtils.shortShowToast("请输入诗单名");
                                }

                            }
                        })
                        .show();
                // On tablets the dialog is widened to 90% of the screen width, for example 1600px
                // wide gives 1440px, with height wrapping its content.
                if (ScreenUtils.isTabletDevice(PoetryDetSecActivity.this)) {
                    if(alertDialog.getWindow()!=null) {
                        int width = ScreenUtils.getScreenWidth(PoetryDetSecActivity.this);
                        alertDialog.getWindow().setLayout((int) (width * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                }


            }
        });
        // Tapping the dimmed area around the list closes it with the slide-out animation.
        plrel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePlist();

            }
        });
    }

    /**
     * Sends the work under the same key onCreate reads, in the same string form, along with a
     * "from" marker naming PoetryDetailAct.
     */
    public void openNoteAndWriting(View view) {
        Intent intent = new Intent(this, CommentKindsActivity.class);
        intent.putExtra("from", PoetryDetailAct.class.getSimpleName());
        intent.putExtra(Works.class.getSimpleName(), workItem.toString());
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The chosen background is applied only when the stored night-mode value is 0. The stored
        // index is used only if it is within PoetryBgActivity.bgSrc.
        if (SharedParametersService.getIntValue(this, "NIGHT_MODEL") == 0) {
            int dex = SharedParametersService.getIntValue(this, "POETRYBG");
            if (dex < PoetryBgActivity.bgSrc.length) {
                if (poetryBg != null)
                    poetryBg.setImageResource(PoetryBgActivity.bgSrc[dex]);
            }
        }
    }


    /**
     * Does nothing until a work has loaded. Each menu action below is handled by this activity
     * through the dialog's listener.
     */
    public void openMenu(View view) {
        if(workItem==null) return;
        PoetryMenuDialog menuDialog = new PoetryMenuDialog(this, workItem, liked);
        menuDialog.setRouterData(workItem.getLocalWorkId(), reviewCon, 1);
        menuDialog.setPoetryListener(new PoetryMenuDialog.PoetryDialogListener() {
            @Override
            public void changeFont() {
                //切换字体，远程下载
                TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention() {
                    @Override
                    public void checkComplete() {
                        //加载字体库
                        XichuangzhuApplication.getInstance().initTextPoetryType();
                        setWorkFont();
                    }

                    @Override
                    public void loadComplete() {
                        //加载字体库
                        XichuangzhuApplication.getInstance().initTextPoetryType();
                        setWorkFont();
                    }
                });
                TextFontDownloader.getInstance().changeFont(PoetryDetSecActivity.this, true);

            }

            @Override
            public void changesize(int size) {
                changeTxtSize(size);

            }

            @Override
            public void changeBg() {
                startActivity(new Intent(PoetryDetSecActivity.this, PoetryBgActivity.class).putExtra("works", workItem.toString()));

            }

            @Override
            public void allList() {
                startActivity(new Intent(PoetryDetSecActivity.this, PoetryInnerListActivity.class).putExtra("workId", workItem.getObjectId()));

            }

            @Override
            public void addList() {
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(PoetryDetSecActivity.this, LoginActivity.class));
                    return;
                }
                if (plrel == null || plline == null) {
                    initPoetryList();
                }
                plrel.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(PoetryDetSecActivity.this, R.anim.window_in);
                plline.startAnimation(animation);

            }


            @Override
            public void commitErr() {
                if (workItem == null) return;
                Intent intent = new Intent(PoetryDetSecActivity.this, WorkErrataListActivity.class);
                intent.putExtra("workId", Integer.valueOf(workItem.getLocalWorkId()));
                startActivity(intent);
            }

            @Override
            public void changeSimple() {
                //切换简繁体
                DisplayMetrics dm = getResources().getDisplayMetrics();
                Configuration config = getResources().getConfiguration();
                if ("1".equals(XichuangzhuApplication.getInstance().getFanjian())) {
                    config.locale = Locale.TAIWAN;
                    XichuangzhuApplication.getInstance().saveFanjian("2");
                } else {
                    config.locale = Locale.SIMPLIFIED_CHINESE;
                    XichuangzhuApplication.getInstance().saveFanjian("1");
                }
                getResources().updateConfiguration(config, dm);
                recreate();
            }

            @Override
            public void handPractice() {
                if (workItem != null)
                    ActivityRouterUtils.goHandWritingAct(PoetryDetSecActivity.this, workItem.getContent(), true);
            }

            @Override
            public void doCollection() {
                if (liked) {
                    cancleCollect();
                } else {
                    collect();
                }
            }
        });
        menuDialog.show();
        
    }

    /**
     * After the font changes, each page also gets changeTxtSize(-1) so its text is laid out again
     * with the new typeface.
     */
    private void setWorkFont() {
        for (PoetryContentView item : textViewList) {
            item.changeFont();
        }
        changeTxtSize(-1);//update font once
    }

    //改变字号
    private void changeTxtSize(int size) {
        // Forwards the size to every page, including pages the pager currently has detached.
        for (PoetryContentView item : textViewList) {
            item.changeTxtSize(size);
        }
    }



    /**
     * Counts LikePost rows for this numeric workId whose hide flag is false. A zero count or an
     * error leaves the label as it was.
     */
    private void getNoteWritingCount() {
        AVQuery<LikePost> query = AVQuery.getQuery(LikePost.class);
        query.whereEqualTo("workId", workid);
        query.whereEqualTo("hide", false);
        AVCloudApiUtils.countInBackground(query, new CountCallback() {
            @Override
            public void done(int i, AVException e) {
                if (e == null) {
                    if (i != 0) {
                        noteWritingCount.setText(i + "");
                    }
                }
            }
        });

    }

    /**
     * Visibility is read before any animation, so a hidden bar is shown and any other state is
     * hidden.
     */
    public void toggleNaviLine() {
        if (bottom.getVisibility() == View.GONE) {
            hideNaviLine(false);
        } else {
            hideNaviLine(true);
        }
    }

    public void hideNaviLine(boolean hide) {
        if (isAnimationing) return;
        if (hide) {
            hideNava();
        } else {
            showNava();
        }
    }

    private void hideNava() {
        // Already hidden, so no animation starts and the flag stays false.
        if (bottom.getVisibility() == View.GONE) {
            return;
        }
        isAnimationing = true;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.window_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Visibility changes only when the slide-out finishes, so the bar stays drawn
                // during the animation.
                bottom.setVisibility(View.GONE);
                isAnimationing = false;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottom.startAnimation(animation);


    }

    /**
     * Mirror of hideNava. The bar becomes VISIBLE only at the end of the slide-in, and until then
     * isAnimationing blocks further toggles.
     */
    private void showNava() {
        if (bottom.getVisibility() == View.VISIBLE) {
            return;
        }
        isAnimationing = true;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.window_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                bottom.setVisibility(View.VISIBLE);
                isAnimationing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottom.startAnimation(animation);
    }

    public void onComeBackForFinish(View view) {
        finish();
    }

    /**
     * Creates a poetry list containing this work through CloudUtils. On success, the embedded
     * fragment reloads its lists so the new one appears.
     */
    private void createList(String title, boolean en) {
        if (workItem == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("workId", workItem.getObjectId());
        params.put("name", title);
        params.put("secret", en);
        CloudUtils.createPoetryList(params, new CloudUtils.CloudCallback<PoetryList>() {
            @Override
            public void onSuccess(PoetryList obj) {
                ToastUtils.shortShowToast("加入新诗单成功");
                //加入新诗单刷新
                poFragment.getPoeList();

            }

            @Override
            public void onFail(AVException e) {
                // A failure without an exception shows no message.
                if (e != null) {
                    ToastUtils.shortShowToast(e.getMessage());
                }
            }
        }, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open poetry-list panel and consumes the key. It leaves the activity
        // only when the panel is closed or was never built.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (plrel != null && plrel.getVisibility() == View.VISIBLE) {
                hidePlist();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Slides the list out and hides the outer panel when the animation ends. Callers must ensure
     * the panel was built, as onKeyDown does with its null check.
     */
    public void hidePlist() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.window_out);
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

    /**
     * Asks the "checkLikeWork" cloud function whether the user has favourited this work. The
     * result map must hold a boolean "liked". Any error or null result shows the off icon and
     * leaves liked unchanged.
     */
    private void loadCollection() {
        if (AVUser.getCurrentUser() == null || workItem == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        params.put("workId", workItem.getObjectId());
        AVCloudApiUtils.callFunctionInBackground("checkLikeWork", params, new FunctionCallback<Object>() {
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

    public void doShare(View view) {
        if (AVUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        startActivity(new Intent(this, PoetryShareActivity.class).putExtra("works", workItem.toString()));
    }

    /**
     * Requires login, then toggles the favourite based on the last known liked value.
     */
    public void addCollection() {
        if (AVUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if (workItem == null) return;
        if (liked) {
            cancleCollect();
        } else {
            collect();
        }
    }

    /**
     * The result map must contain "existed" for the boolean unboxing. When the work already
     * existed or was newly added, the icon turns on and liked becomes true.
     */
    private void collect() {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", workItem.getObjectId());
        AVCloudApiUtils.callFunctionInBackground("likeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null && o != null) {
                    Map<String, Object> result = (Map<String, Object>) o;
                    Boolean succeed = (Boolean) result.get("succeeded");
                    boolean exist = (boolean) result.get("existed");
                    if (exist) {
                        ToastUtils.shortShowToast("已收藏");
                    } else if (succeed) {
                        ToastUtils.shortShowToast("收藏成功");
                    } else {
                        return;
                    }
                    collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_on));
                    liked = true;
                }
            }
        });
    }

    /**
     * Calls "unlikeWork". Any error-free, non-null reply shows the toast, switches the icon off
     * and sets liked to false.
     */
    private void cancleCollect() {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", workItem.getObjectId());
        AVCloudApiUtils.callFunctionInBackground("unlikeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException e) {
                if (e == null && o != null) {
                    Map<String, Object> result = (Map<String, Object>) o;
                    Boolean succeed = (Boolean) result.get("succeeded");

                    ToastUtils.shortShowToast("取消成功");
                    collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
                    liked = false;
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Handles the record and create buttons registered in onCreate. Recording requires login
        // first.
        switch (view.getId()) {
            case R.id.p_record:
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                // Recording is opened with this fixed channel id.
                openRecordActivity("56ebd9e57db2a20052ff4c96");
                break;
            case R.id.p_create:
                new CreateMenuDialog(this, workItem).show();
                break;
        }
    }

    /**
     * Passes the work in the same string form and under the same key that other screens receive
     * it.
     */
    private void openRecordActivity(String channelId) {

        Intent intent = new Intent(this, RecordAudioActivity.class);
        intent.putExtra(Works.class.getSimpleName(), workItem.toString());
        intent.putExtra("channelId", channelId);
        startActivity(intent);
    }

    public void goSearch(View view) {
        // Utils.hasLogin decides whether search opens. Unlike the other login checks here, this
        // method does not start LoginActivity itself.
        if (!Utils.hasLogin(this)) {
            return;
        }
        startActivity(new Intent(this, SearchAllActivity.class));
    }

    /**
     * Click handler for the favourite icon, with the same login and null-work checks as
     * addCollection.
     */
    public void doCollect(View view) {
        addCollection();
    }
}
