/*
 * Shows one literary work as a row of swipeable pages with a matching row of icon tabs, and drives
 * the work's menu, the collect button and a sliding poem-list panel. onCreate either takes a Works
 * object from the intent and calls showData at once, or loads the work by id on a background
 * thread and calls showData on the main thread when a row is found. showData builds pages and tabs
 * in the same order, sets up the list panel for a signed-in user, then asks the cloud whether that
 * user already likes the work. The fields curIv, liked and isAnimationing are shared state that
 * tab taps, page swipes, animations and cloud callbacks all read and update.
 */
package com.daltetec.xichuangzhu.lean.poetry;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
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
import com.daltetec.xichuangzhu.lean.fragment.PoetryListFragment;
import com.daltetec.xichuangzhu.lean.handpractice.HandWritingActivity;
import com.daltetec.xichuangzhu.lean.login.LoginActivity;
import com.daltetec.xichuangzhu.lean.poetry.dao.CollectionKindListDao;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;
import com.daltetec.xichuangzhu.lean.utils.ScreenUtils;
import com.daltetec.xichuangzhu.lean.utils.TextFontDownloader;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;
import com.daltetec.xichuangzhu.lean.vip.PoetryShareActivity;
import com.daltetec.xichuangzhu.lean.widget.PoetryContentView;
import com.daltetec.xichuangzhu.lean.widget.PoetryImageView;
import com.daltetec.xichuangzhu.lean.widget.PoetryMenuDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoetryDetSecActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    private ImageView imgMenu;
    private ViewPager viewPager;
    /**
     * The work being shown. It stays null until it is set from the intent or loaded from the
     * database, and several handlers return early while it is null.
     */
    private Works workItem;
    /**
     * Read from the intent only when no Works object was passed; getWorks uses it to look up the
     * row.
     */
    private String workId;
    /**
     * Pages in pager order. Index i here always pairs with index i in imageViewList, because
     * initVp adds a page and its tab together.
     */
    private List<PoetryContentView> textViewList = new ArrayList<>();

    private LinearLayout bottom;
    /**
     * The tab drawn as selected. Tab taps and page changes both move it, so it always matches the
     * visible page.
     */
    private PoetryImageView curIv;
    private LinearLayout navaLine;
    private List<PoetryImageView> imageViewList = new ArrayList<>();
    private ImageView poetryBg;
    /**
     * True while the bottom bar's show or hide animation runs; hideNaviLine ignores requests until
     * onAnimationEnd clears it.
     */
    private boolean isAnimationing = false;
    /**
     * plrel and plline are looked up only when a user is signed in at initPoetryList, so both stay
     * null otherwise and callers check for that.
     */
    private RelativeLayout plrel;
    private LinearLayout plline;
    private com.daltetec.xichuangzhu.lean.fragment.PoetryListFragment poFragment;
    private ImageView collect;
    /**
     * Last like state reported by the server; false until checkLikeWork replies, and addCollection
     * uses it to pick like or unlike.
     */
    private boolean liked;
    /**
     * Optional "review" extra, handed only to the first page.
     */
    private String reviewCon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_det_sec);
        imgMenu = (ImageView) findViewById(R.id.img_menu);
        collect = (ImageView) findViewById(R.id.collect);
        poetryBg = (ImageView) findViewById(R.id.poetry_bg);

        viewPager = (ViewPager) findViewById(R.id.p_vp);
        bottom = (LinearLayout) findViewById(R.id.p_bottom);
        navaLine = (LinearLayout) findViewById(R.id.p_hori);
        // Read before showData runs, since initVp passes it to the first page.
        reviewCon = getIntent().getStringExtra("review");


        // With a Works object in the intent the page renders at once and the database is skipped;
        // otherwise the id is read under the key equal to Works' simple class name and loaded
        // asynchronously.
        workItem = (Works) getIntent().getSerializableExtra("workitem");
        if (workItem == null) {
            workId = getIntent().getStringExtra(Works.class.getSimpleName());
        } else {
            showData();
            return;
        }
        getWorks();
    }

    private void getWorks() {
        // doInBackground assigns workItem off the main thread; onPostExecute then runs on the main
        // thread, where view work is allowed. If the lookup finds nothing, the screen stays empty.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                CollectionKindListDao dao = new CollectionKindListDao(PoetryDetSecActivity.this);
                workItem = dao.getWorksById(workId);
                return null;
            }

            @Override
            protected void onPostExecute(String u) {
                if (workItem == null) {
                    return;
                }
                showData();
            }
        }.execute();
    }

    /**
     * initVp needs a non-null workItem, initPoetryList reads its remote id for the list fragment,
     * and loadCollection then fetches the like state.
     */
    private void showData() {
        initVp();
        initPoetryList();
        loadCollection();
    }

    /**
     * Builds two fixed pages first, up to five optional ones, then one fixed last page, so the
     * pager holds 3 to 8 pages. For example, a work with only a foreword and a translation gets
     * five pages (wen, zuozhe, xu, yiwen, zhailu) with tab tags 0 to 4. Each tab is a wh by wh
     * square: 50dp, which is 100px at a density of 2, with a 10dp right margin and 10dp padding.
     */
    private void initVp() {
        int wh = ScreenUtils.dip2px(this, 50);
        int rightMargin = ScreenUtils.dip2px(this, 10);
        int padding = ScreenUtils.dip2px(this, 10);
        // Only this first page also receives reviewCon.
        textViewList.add(new PoetryContentView(this, getString(R.string.p_wen), workItem,reviewCon));
        final PoetryImageView poetryImageView = new PoetryImageView(this, R.drawable.po_wenred,R.drawable.po_wen);
        poetryImageView.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wh,
                wh);
        params.rightMargin = rightMargin;
        // The first tab starts selected, matching the pager's initial page 0.
        poetryImageView.setPoSelect(true);
        curIv = poetryImageView;
        navaLine.addView(poetryImageView, params);
        imageViewList.add(poetryImageView);

        textViewList.add(new PoetryContentView(this, getString(R.string.p_zuozhe), workItem));
        final PoetryImageView  imageView = new PoetryImageView(this, R.drawable.po_zuored, R.drawable.po_zuo);
        imageView.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(wh,
                wh);
        params1.rightMargin = rightMargin;
        navaLine.addView(imageView, params1);
        imageViewList.add(imageView);


        // Each optional section is added only when its text is non-empty, and its page and tab are
        // added in the same branch so the two lists stay the same length.
        if (!TextUtils.isEmpty(workItem.getForeword())) {
            textViewList.add(new PoetryContentView(this, getString(R.string.p_xu), workItem.getForeword()));
            final PoetryImageView imageView1 = new PoetryImageView(this,R.drawable.po_xured, R.drawable.po_xu);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(wh,
                    wh);
            params2.rightMargin = rightMargin;
            imageView1.setPadding(padding, padding, padding, padding);
            navaLine.addView(imageView1, params2);
            imageViewList.add(imageView1);
        }

        if (!TextUtils.isEmpty(workItem.getIntro())) {
            textViewList.add(new PoetryContentView(this, getString(R.string.p_pingxi), workItem.getIntro()));
            final PoetryImageView imageView1 = new PoetryImageView(this, R.drawable.po_pingred,R.drawable.po_ping);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(wh,
                    wh);
            params2.rightMargin = rightMargin;
            imageView1.setPadding(padding, padding, padding, padding);
            navaLine.addView(imageView1, params2);
            imageViewList.add(imageView1);
        }

        if (!TextUtils.isEmpty(workItem.getAnnotation())) {
            textViewList.add(new PoetryContentView(this, getString(R.string.p_zhushi), workItem.getAnnotation()));
            final PoetryImageView imageView1 = new PoetryImageView(this,R.drawable.po_zhured, R.drawable.po_zhu);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(wh,
                    wh);
            params2.rightMargin = rightMargin;
            imageView1.setPadding(padding, padding, padding, padding);
            navaLine.addView(imageView1, params2);
            imageViewList.add(imageView1);
        }

        if (!TextUtils.isEmpty(workItem.getTranslation())) {
            textViewList.add(new PoetryContentView(this, getString(R.string.p_yiwen), workItem.getTranslation()));
            final PoetryImageView imageView1 = new PoetryImageView(this,R.drawable.po_yired, R.drawable.po_yi);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(wh,
                    wh);
            params2.rightMargin = rightMargin;
            imageView1.setPadding(padding, padding, padding, padding);
            navaLine.addView(imageView1, params2);
            imageViewList.add(imageView1);
        }

        if (!TextUtils.isEmpty(workItem.getAppreciation())) {
            textViewList.add(new PoetryContentView(this, getString(R.string.p_shangxi), workItem.getAppreciation()));
            final PoetryImageView imageView1 = new PoetryImageView(this, R.drawable.po_shangred,R.drawable.po_shang);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(wh,
                    wh);
            params2.rightMargin = rightMargin;
            imageView1.setPadding(padding, padding, padding, padding);
            navaLine.addView(imageView1, params2);
            imageViewList.add(imageView1);
        }

        if (!TextUtils.isEmpty(workItem.getMasterComment())) {
            textViewList.add(new PoetryContentView(this, getString(R.string.p_jiping), workItem.getMasterComment()));
            final PoetryImageView imageView1 = new PoetryImageView(this,R.drawable.po_jired, R.drawable.po_ji);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(wh,
                    wh);
            params2.rightMargin = rightMargin;
            imageView1.setPadding(padding, padding, padding, padding);
            navaLine.addView(imageView1, params2);
            imageViewList.add(imageView1);
        }

        // The last page is always added, built from the whole work like the first two.
        textViewList.add(new PoetryContentView(this, getString(R.string.p_zhailu), workItem));
        final PoetryImageView imageView2 = new PoetryImageView(this,R.drawable.po_zhaired, R.drawable.po_zhai);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(wh,
                wh);
        params3.rightMargin = rightMargin;
        imageView2.setPadding(padding, padding, padding, padding);
        navaLine.addView(imageView2, params3);
        imageViewList.add(imageView2);

        // Each tab's tag holds its index, which the tap handler passes to the pager.
        for(int i=0;i<imageViewList.size();i++){
            final PoetryImageView poetryimageView = imageViewList.get(i);
            poetryimageView.setTag(i);
            poetryimageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(curIv==poetryimageView){
                        return;
                    }
                    curIv.setPoSelect(false);
                    poetryimageView.setPoSelect(true);
                    curIv=poetryimageView;
                    // The jump is not animated. Swiping the pager moves curIv through the page
                    // change listener below.
                    viewPager.setCurrentItem((Integer) poetryimageView.getTag(),false);
                }
            });
        }
        // All pages are built up front and reused: instantiateItem adds the same view instance
        // back to the container, and destroyItem only detaches it.
        viewPager.setAdapter(new PagerAdapter() {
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
            public boolean isViewFromObject(View arg0, Object arg1) {
                // Identity comparison works because instantiateItem returns the view itself as the
                // page key.
                return arg0 == arg1;
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Indexing imageViewList by page position relies on the two lists being the same
                // length. When a tab tap has already moved curIv, selected equals curIv here and
                // nothing changes.
                PoetryImageView selected = imageViewList.get(position);
                if (selected != curIv) {
                    curIv.setPoSelect(false);
                    selected.setPoSelect(true);
                    curIv = selected;
                }
            }
        });



    }

    /**
     * Without a signed-in user this returns before any panel view is found, leaving plrel, plline
     * and poFragment null.
     */
    private void initPoetryList() {
        if(AVUser.getCurrentUser()==null){
            return;
        }
        plrel = (RelativeLayout) findViewById(R.id.po_list_Rel);
        plline = (LinearLayout) findViewById(R.id.po_list_Line);
        TextView creatP = (TextView) findViewById(R.id.po_create);
        poFragment = new com.daltetec.xichuangzhu.lean.fragment.PoetryListFragment();
        Bundle bundle=new Bundle();
        // The fragment gets the current user as a Parcelable argument and the work's remote id
        // through setData.
        bundle.putParcelable("user", AVUser.getCurrentUser());
        poFragment.setArguments(bundle);
        poFragment.setData(workItem.getRemoteId());
        // The fragment is committed with commitAllowingStateLoss, and any exception from the
        // transaction is caught and ignored.
        try {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.po_list_fragment, poFragment, "").commitAllowingStateLoss();
        } catch (Exception e) {

        }
        // Creating a list first hides the panel without animation, then asks for a name and an
        // on/off choice in a dialog.
        creatP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plrel.setVisibility(View.GONE);
                View layout = View.inflate(PoetryDetSecActivity.this, R.layout.ability, null);
                final EditText editText = (EditText) layout.findViewById(R.id.et_poe);
                final ToggleButton toggle = (ToggleButton) layout.findViewById(R.id.po_togg);
                new AlertDialog.Builder(PoetryDetSecActivity.this)
                        .setTitle("新建诗单").setView(layout)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // A name that is empty after trimming only shows a toast;
                                // otherwise the trimmed name and the toggle state go to
                                // createList.
                                if(!TextUtils.isEmpty(editText.getText().toString().trim()))
                                {
                                    createList(editText.getText().toString().trim(),toggle.isChecked());
                                    dialogInterface.dismiss();
                                }else{
                                    ToastUtils.shortShowToast("请输入诗单名");
                                }
                            }
                        }).show();
            }
        });

        // Tapping the panel's backdrop slides it out.
        plrel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePlist();
            }
        });
    }
    /**
     * Opens the comment screen with the work stored under the key equal to Works' simple class
     * name, and the "from" extra set to PoetryDetailAct's simple name.
     */
    public void openNoteAndWriting(View v) {
        Intent intent = new Intent(this, CommentKindsActivity.class);
        intent.putExtra("from",PoetryDetailAct.class.getSimpleName());
        intent.putExtra(Works.class.getSimpleName(),workItem);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A background is applied only when NIGHT_MODEL is 0. Since this runs on every resume,
        // returning from PoetryBgActivity (opened by changeBg) picks up the new choice.
        if (SharedParametersService.getIntValue(this, "NIGHT_MODEL") == 0) {
            int src = SharedParametersService.getIntValue(this, "POETRYBG");
            // The stored index is checked against the array length; for example, with 6
            // backgrounds a stored 6 is skipped and the current image stays.
            if (src<PoetryBgActivity.bgSrc.length) {
                if (poetryBg != null) {
                    poetryBg.setImageResource(PoetryBgActivity.bgSrc[src]);
                }
            }
        }
    }

    /**
     * Builds a fresh menu dialog each time and routes its callbacks to font, size, background,
     * list, errata and handwriting actions.
     */
    public void openMenu(View v) {
        PoetryMenuDialog poetryMenuDialog = new PoetryMenuDialog(this);
        poetryMenuDialog.setPoetryListener(new PoetryMenuDialog.PoetryDialogListener() {

            @Override
            public void changeFont() {
                // The completion listener is set before changeFont is called. Both callbacks do
                // the same two steps: reload the app-wide typeface, then repaint every page.
                TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention() {
                    @Override
                    public void checkComplete() {
                        XichuangzhuApplication.getInstance().initTextPoetryType();
                        setWorkFont();
                    }

                    @Override
                    public void loadComplete() {
                        XichuangzhuApplication.getInstance().initTextPoetryType();
                        setWorkFont();
                    }
                });
                TextFontDownloader.getInstance().changeFont(PoetryDetSecActivity.this, true);

            }

            @Override
            public void changesize(int newTextSize) {
                changeTxtSize(newTextSize);
            }

            @Override
            public void changeBg() {
                startActivity(new Intent(PoetryDetSecActivity.this, PoetryBgActivity.class).putExtra("works",workItem));
            }

            // Not signed in opens login. If the panel views were never found, for example because
            // the user signed in after this screen was built, the request is ignored.
            @Override
            public void addList() {
                if(AVUser.getCurrentUser()==null){
                    startActivity(new Intent(PoetryDetSecActivity.this, LoginActivity.class));
                    return;
                }
                if(plrel==null||plline==null){
                    return;
                }
                // The panel becomes visible first, and then its inner layout slides in.
                plrel.setVisibility(View.VISIBLE);
                Animation anim=AnimationUtils.loadAnimation(PoetryDetSecActivity.this,
                        R.anim.window_in);
                plline.startAnimation(anim);

            }

            @Override
            public void commitErr() {
                // The errata list gets the work's id converted with Integer.valueOf under
                // "workId".
                if (workItem == null)
                    return;
                Intent errorIntent = new Intent(PoetryDetSecActivity.this, WorkErrataListActivity.class);
                errorIntent.putExtra("workId", Integer.valueOf(workItem.getId()));
                startActivity(errorIntent);
            }

            @Override
            public void handPractice() {
                if (workItem != null) {
                    // The poem's full content goes to the handwriting screen with isPoetry set to
                    // true.
                    startActivity(new Intent(PoetryDetSecActivity.this,HandWritingActivity.class).putExtra("text",workItem.getContent()).putExtra("isPoetry",true));

                }
            }
        });
        poetryMenuDialog.show();
    }

    /**
     * Changes the font on every page, then reapplies the text size by calling changeTxtSize with
     * -1.
     */
    private void setWorkFont() {
        for (PoetryContentView textView : textViewList) {
            textView.changeFont();
        }
        changeTxtSize(-1);
    }

    /**
     * Applies one size to every page; the menu's changesize callback passes its chosen size
     * straight through.
     */
    private void changeTxtSize(int newTextSize) {
        for (PoetryContentView textView : textViewList) {
            textView.changeTxtSize(newTextSize);
        }
    }

    /**
     * The bar is treated as hidden only when GONE; any other state hides it.
     */
    public void toggleNaviLine() {
        if (bottom.getVisibility() == View.GONE) {
            hideNaviLine(false);
        } else {
            hideNaviLine(true);
        }

    }

    public void hideNaviLine(boolean go) {
        // Requests made while an animation runs are dropped, so rapid toggles never start
        // overlapping animations.
        if (isAnimationing) {
            return;
        }

        if (go) {
            hideNava();
        } else {
            showNava();
        }
    }

    /**
     * Visibility changes only in onAnimationEnd, so the bar stays visible while it slides out; a
     * call on an already hidden bar does nothing.
     */
    private void hideNava() {
        if (bottom.getVisibility() == View.GONE) {
            return;
        }
        isAnimationing = true;
        Animation anim=AnimationUtils.loadAnimation(PoetryDetSecActivity.this,
                R.anim.window_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottom.setVisibility(View.GONE);
                isAnimationing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottom.startAnimation(anim);

    }

    /**
     * Mirrors hideNava: the bar is made VISIBLE only once the slide-in ends, and a call on a
     * visible bar does nothing.
     */
    private void showNava() {
        if (bottom.getVisibility() == View.VISIBLE) {
            return;
        }
        isAnimationing = true;
        Animation anim=AnimationUtils.loadAnimation(PoetryDetSecActivity.this,
                R.anim.window_in);
        anim.setAnimationListener(new Animation.AnimationListener() {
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
        bottom.startAnimation(anim);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    /**
     * Closes this screen.
     */
    public void onComeBackForFinish(View v) {
        finish();
    }
    /**
     * Calls the cloud function with the signed-in user's id, the work's remote id, the list name,
     * and the toggle state under "secret". This is reached only from the create dialog, which
     * exists only when a user was signed in.
     */
    private void createList(String name, boolean isOpen) {
        if (workItem == null)
            return;
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        params.put("workId", workItem.getRemoteId());
        params.put("name", name);
        params.put("secret",isOpen);
        AVCloud.callFunctionInBackground("createListWithWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                // The reply is read as a map whose "succeeded" flag decides the toast. On success
                // the fragment reloads its lists so the new one appears.
                if (e == null&&null!=object) {
                    Map<String, Object> map = (Map) object;
                    Boolean succeeded = (Boolean) map.get("succeeded");
                    if(succeeded){
                        ToastUtils.shortShowToast("加入新诗单成功");
                        poFragment.getPoeList();
                    }else{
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
        // Back first closes an open list panel and consumes the key; otherwise the default
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (null != plrel && plrel.getVisibility() == View.VISIBLE) {
                hidePlist();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Expects plrel and plline to be set; both current callers reach it only after initPoetryList
     * has found them. The panel turns GONE only once the slide-out ends.
     */
    public void hidePlist() {
        Animation anim=AnimationUtils.loadAnimation(PoetryDetSecActivity.this,
                R.anim.window_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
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
        plline.startAnimation(anim);

    }
    /**
     * Runs only for a signed-in user with a loaded work. An error or an empty reply shows the off
     * icon but leaves liked as it was.
     */
    private void loadCollection() {
        if(null!=AVUser.getCurrentUser()&&null!=workItem){
            Map<String, Object> params = new HashMap<>();
            params.put("userId", AVUser.getCurrentUser().getObjectId());
            params.put("workId", workItem.getRemoteId());
             AVCloud.callFunctionInBackground("checkLikeWork", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object object, AVException e) {
                    if(e==null&&null!=object){
                        Map<String,Object> map=(Map) object;
                        // The reply map's "liked" flag sets both the field and the icon.
                        liked=(boolean)map.get("liked");
                        if(liked){
                            collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_on));
                        }else{
                            collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
                        }
                    }else{
                        collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
                    }
                }
            });
        }
    }
    /**
     * Sharing needs a signed-in user; otherwise the login screen opens instead.
     */
    public void doShare(View view) {
        if (null == AVUser.getCurrentUser()) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            startActivity(new Intent(this, PoetryShareActivity.class).putExtra("works",workItem));
        }
    }
    /**
     * Before checkLikeWork replies, liked is still false, so a tap at that point always sends a
     * like request.
     */
    public void addCollection(View v){
        if(null== AVUser.getCurrentUser()){
            startActivity(new Intent(this,LoginActivity.class));
            return;
        }
        if (workItem == null)
            return;
        if(liked){
            cancleCollect();
        }else{
            collect();
        }
    }
    /**
     * Sends only the work's remote id, unlike loadCollection, which also sends the user id.
     */
    private void collect(){
        Map<String, Object> params = new HashMap<>();
        params.put("workId", workItem.getRemoteId());
        AVCloud.callFunctionInBackground("likeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException avException) {
                // The icon, the toast and the liked field change only when "succeeded" is true,
                // so the next tap repeats the same action if the server did not confirm it.
                if(avException==null&&null!=o){
                    Map<String,Object> map=(Map<String, Object>) o;
                    Boolean succeeded=(Boolean) map.get("succeeded");
                    Boolean existed=(Boolean) map.get("existed");
                    if(succeeded){
                        ToastUtils.shortShowToast("收藏成功");
                        collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_on));
                        liked=true;
                    }
                }
            }
        });
    }
    /**
     * Sends the same single parameter as collect, to the unlike function.
     */
    private void cancleCollect() {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", workItem.getRemoteId());
        AVCloud.callFunctionInBackground("unlikeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, AVException avException) {
                // Here the icon is set to off on any reply, but liked is cleared only
                // when the server reports success.
                if(avException==null&&null!=o){
                    Map<String,Object> map=(Map<String, Object>) o;
                    Boolean succeeded=(Boolean) map.get("succeeded");
                    ToastUtils.shortShowToast("取消成功");
                    collect.setImageDrawable(getResources().getDrawable(R.drawable.collection_off));
                    if(succeeded){
                        liked=false;
                    }
                }
            }
        });
    }
}
