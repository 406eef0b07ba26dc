/*
 * Shows one poem collection in an activity: a header with cover, name, description and tabs,
 * followed by a list that is filled with the collection's works, its quotes or its posts. A single
 * adapter is reused, and each tab hands it a different cached list. Offline collections are read
 * from local DAOs; online ones come from cloud functions, and their callbacks refill the caches.
 * The `type` field records which list is shown, and both scrolling and item clicks branch on it.
 * At creation the activity also fetches the user's study plan for this collection and a purchase
 * link, which drive the plan buttons and the book button.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.controls.UserPhoneController;
import com.daltetec.com.xichuangzhu.dao.CollectionKindsDao;
import com.daltetec.com.xichuangzhu.model.CollectionQuoteRemote;
import com.daltetec.com.xichuangzhu.model.CollectionWorkRemote;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.model.StudyPlan;
import com.daltetec.com.xichuangzhu.plan.PlanDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.adapter.CollectionWorkAdapter;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionKindListDao;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionQuoteDao;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionQuotes;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.reader.ReaderUtils;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.ImageUtils;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatagoryListAct extends XCZBaseFragmentActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ListView lvList;
    private CollectionWorkAdapter adapter;

    /**
     * Starts empty and is given to the adapter only at construction; every later load replaces the
     * adapter's data through setData instead of filling this list.
     */
    private List<Object> simplList = new ArrayList<>();
    /**
     * Cache for the works tab, holding CollectionWorks from the local DAO or CollectionWorkRemote
     * from the cloud; once it is non-empty, loadData reuses it without fetching again.
     */
    private List<Object> collectionKindses = new ArrayList<>();
    private List<Object> postList = new ArrayList<>();
    /**
     * cquos and reviewList are filled together, one Review per quote in the same order, so a
     * tapped quote's list index is also its index in reviewList.
     */
    private List<Object> cquos = new ArrayList<>();
    private List<Review> reviewList = new ArrayList<>();
    /**
     * Which dataset is on screen: 0 works, 1 quotes, 2 posts; the scroll listener and onItemClick
     * branch on it.
     */
    private int type = 0;

    private Collections collections;
    private LoadingDialog dialog;
    /**
     * Page number for posts, starting at 1; a non-empty page 1 replaces postList, and later pages
     * append to it.
     */
    private int postPageIndex = 1;
    private int postPageCount = 10;
    private boolean isLoading = false;
    private TabLayout tabLayout;
    private LinearLayout lastLine;
    private TextView bookIV, addLine;
    /**
     * The read-position highlight runs only when hasRecord and showAnim are both true;
     * lastPosition is the adapter position of the row to highlight.
     */
    private boolean hasRecord = false;
    private int lastPosition = 0; //有阅读记录的位置
    private boolean isAnimating = false;
    private TextView tvTitle;
    private boolean showAnim = false; //是否显示阅读记录动画 默认不显示
    private LinearLayout addedLine;
    private StudyPlan studyPlan;
    private String url;
    private RelativeLayout planLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list);
        dialog = new LoadingDialog(this);
        lvList = (ListView) findViewById(R.id.eLvKindsList);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView back_text=(TextView) findViewById(R.id.back_text);
        back_text.setText("返回");
        lastLine = (LinearLayout) findViewById(R.id.lastLine);
        bookIV = (TextView) findViewById(R.id.book_txt);
        bookIV.setOnClickListener(this);
        addLine = (TextView) findViewById(R.id.addLine);
        addedLine = (LinearLayout) findViewById(R.id.addedLine);
        planLine = (RelativeLayout) findViewById(R.id.planLine);
        addLine.setOnClickListener(this);
        addedLine.setOnClickListener(this);

        // The collection arrives either serialized under its class's simple name or as an integer
        // id looked up locally; a missing id extra defaults to 0.
        collections = (Collections) getIntent().getSerializableExtra(Collections.class.getSimpleName());
        if (collections == null) {
            int cid = getIntent().getIntExtra("collectionId",0);
            collections = new CollectionKindsDao(this).getCollectionsById(cid+"");
        }
        // Every later step reads collections, so without one the activity closes, and the return
        // stops the setup below from running.
        if (collections == null) {
            finish();
            return;
        }
        lvList.setOnItemClickListener(this);
        // The header must be added before setAdapter on older Android versions. It takes list
        // position 0, which is why item positions elsewhere are shifted by one.
        addHeader();
        adapter = new CollectionWorkAdapter(this, simplList);
        lvList.setAdapter(adapter);
        // TabLayout selects the first tab while the header is built, before the tab listener is
        // attached, so no callback loads the works tab; it has to be loaded here. The plan and
        // buy-link requests finish later, in their callbacks.
        loadData();
        initLast();
        getPlan();
        getBuyUrl();
    }

    /**
     * The last-read row opens the reader for premium VIP users; other users are sent to the VIP
     * page.
     */
    private void initLast() {
        lastLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isPremiumVip(AVUser.getCurrentUser())){
                    ReaderUtils.getInstance().convertBookFile(CatagoryListAct.this, collections);
                }else {
                    ActivityRouterUtils.goVipActivity(CatagoryListAct.this,true,1);
                }
            }
        });
        lvList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                L.i("state=="+i);
                // State 0 is AbsListView.SCROLL_STATE_IDLE. Clearing showAnim before the animation
                // starts makes the highlight play once per arming.
                if (type == 0) {
                    if (hasRecord && i == 0) {
                        if (showAnim) {
                            showAnim = false;
                            showLastAnim();
                        }
                    }
                } else if (type == 2) {
                    // Another page is requested whenever the scroll state changes while the last
                    // row is visible, so paging follows the user's scrolling to the bottom.
                    if (lvList.getLastVisiblePosition() == lvList.getCount() - 1) {
                        postPageIndex += 1;
                        getPostFromServer();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // i is the first visible position, with the header at 0. For example, i = 3 means
                // the header and the first row are off screen, so the toolbar title fades in; back
                // at i = 0 it fades out.
                startAnim(i > 1);
            }

        });
    }

    private void showLastAnim() {
        if (isAnimating)
            return;
        isAnimating = true;
        // getChildAt counts only visible children, so the adapter position is converted by
        // subtracting the first visible position; for example, lastPosition 7 with first visible 3
        // gives child 3. A row that is off screen gives null.
        final View view = lvList.getChildAt(lastPosition - lvList.getFirstVisiblePosition());
        if (null == view) {
            return;
        }
        ValueAnimator valueAnimator;
        // Alpha rises from 0 to 255 and falls back to 0 over 1.5 seconds, on a fixed grey.
        valueAnimator = ValueAnimator.ofInt(0, 255, 0);
        valueAnimator.setDuration(1500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                String hex = Integer.toHexString((int) animation.getAnimatedValue());
                // Single-digit hex is zero-padded so the string stays in #AARRGGBB form; a value
                // of 9 becomes "09" and the colour "#09cdcdcd".
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                String color = "#" + hex + "cdcdcd";
                view.setBackgroundColor(Color.parseColor(color));
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the flag on end or cancel lets a later call run the highlight again.
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.start();
    }

    private void addHeader() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.activity_category_list_header, null);
        ImageView iv = (ImageView) headerView.findViewById(R.id.img_cover);
        TextView tvName = (TextView) headerView.findViewById(R.id.tv_name);
        TextView tvDesc = (TextView) headerView.findViewById(R.id.tv_desc);
        tabLayout = (TabLayout) headerView.findViewById(R.id.cate_tab);
        //hover 颜色
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.app_theme_color));
        //hover 粗细
        tabLayout.setSelectedTabIndicatorHeight(Utils.dip2px(this, 1));
        //title  颜色
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_8b), getResources().getColor(R.color.app_theme_color));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.home_tab_work)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.home_tab_review)));
        // The selected position decides the loader, the visibility of the last-read row and the
        // value of type, all in one step, so scroll and click handling match the list that was
        // just loaded.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        loadData();
                        lastLine.setVisibility(View.VISIBLE);
                        type = 0;
                        break;
                    case 1:
                        loadDataT();
                        lastLine.setVisibility(View.GONE);
                        type = 1;
                        break;
                    case 2:
                        loadDataP();
                        lastLine.setVisibility(View.GONE);
                        type = 2;
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The cover URL is requested for the image view's current width.
        ImageUtils.loadImage(collections.getCover(iv.getWidth()), iv);
        tvName.setText(collections.getName());
        tvDesc.setText(collections.getDesc());
        tvTitle.setText(collections.getName());
        lvList.addHeaderView(headerView);
    }

    /**
     * Loads the works tab. A cached list is handed straight back to the adapter. Offline
     * collections read the local DAO, and a null result leaves the adapter unchanged. Online
     * collections fetch page 1 with 100 per page, so at most 100 works are shown.
     */
    private void loadData() {
        L.i("online=="+collections.isOnLine());
        List<String> idList = new ArrayList<>();
        if (collectionKindses.size() == 0) {
            if (!collections.isOnLine()) {//  离线
                List<CollectionWorks> collectioinWorks = new CollectionKindListDao(this).getCollectioinWorks(collections);
                if (collectioinWorks == null) {
                    return;
                }
                L.i("ww--"+collectioinWorks.size());

                for (CollectionWorks works : collectioinWorks) {
                    collectionKindses.add(works);
                    idList.add(works.getWork_id());
                }
                adapter.setData(collectionKindses);
            } else {
                dialog.show();
                Map<String, Object> params = new HashMap<>();
                params.put("collectionId", collections.getId());
                params.put("page", 1);
                params.put("perPage", 100);
                AVCloudApiUtils.rpcFunctionInBackground("getWorksByCollectionLocalId",params, new FunctionCallback<List<CollectionWorkRemote>>() {
                            @Override
                            public void done(List<CollectionWorkRemote> listRemotes, AVException e) {
                                L.i("online=="+listRemotes);
                                dialog.dismiss();
                                // A null result, for example after an error, keeps the previous
                                // list, while the dialog is dismissed either way.
                                if (listRemotes != null) {
                                    collectionKindses.clear();
                                    collectionKindses.addAll(listRemotes);
                                    adapter.setData(collectionKindses);

                                }
                            }
                        }
                );
            }
        } else {
            adapter.setData(collectionKindses);
        }
    }

    /**
     * Loads the quotes tab with the same cache-first, offline-or-online split as loadData, and
     * also builds reviewList so the quote pager can open at any entry.
     */
    private void loadDataT() {
        if (cquos != null && cquos.size() != 0) {
            adapter.setData(cquos);
            return;
        }
        if (!collections.isOnLine()) { //  离线
            List<CollectionQuotes> cQuotes = (new CollectionQuoteDao(this)).getQuts(collections.getId());
            if (cQuotes == null) {
                return;
            }
            for (CollectionQuotes collectionQuotes : cQuotes) {
                cquos.add(collectionQuotes);

                Review review = collectionQuotes.toReview();
                reviewList.add(review);
            }
            adapter.setData(cquos);
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("collectionId", collections.getId());
            params.put("page", 1);
            params.put("perPage", 100);
            AVCloudApiUtils.rpcFunctionInBackground("getQuotesByCollectionLocalId",params,
                    new FunctionCallback<List<CollectionQuoteRemote>>() {
                        @Override
                        public void done(List<CollectionQuoteRemote> listRemotes, AVException e) {
                            L.i("quote=="+listRemotes);
                            dialog.dismiss();
                            if (listRemotes != null) {

                                // Both lists are cleared before refilling, so they keep their
                                // one-to-one order.
                                cquos.clear();
                                reviewList.clear();
                                cquos.addAll(listRemotes);
                                adapter.setData(cquos);

                                for (CollectionQuoteRemote remote : listRemotes) {
                                    reviewList.add(remote.toReview());
                                }

                            }
                        }
                    }
            );
        }
    }

    /**
     * Posts are fetched only when nothing is cached; otherwise the adapter gets the existing list.
     */
    private void loadDataP() {
        if (postList.size() == 0) {
            getPostFromServer();

        } else {
            adapter.setData(postList);
        }
    }

    /**
     * Requests one page of selected posts. tr is true when the app's fanjian setting equals "2".
     */
    private void getPostFromServer() {
        isLoading = true;
        dialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("page", postPageIndex);
        params.put("perPage", postPageCount);
        params.put("collectionId", collections.getId());
        params.put("selected", true);
        params.put("tr", XichuangzhuApplication.getInstance().getFanjian().equals("2"));

        AVCloudApiUtils.rpcFunctionInBackground("getCollectionPosts2",params, new FunctionCallback<List<LikePost>>() {
            @Override
            public void done(List<LikePost> listOpts, AVException e) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // An empty or null page shows a toast and leaves postList as it was. Page 1 clears
                // the list only when it actually brings results.
                if (listOpts != null && listOpts.size() > 0) {
                    if (postPageIndex == 1) {
                        postList.clear();
                    }
                    postList.addAll(listOpts);
                } else {
                    dialog.dismiss();
                    ToastUtils.shortShowToast("暂无数据");
                }
                // The adapter is reset whether or not the page brought posts.
                adapter.setData(postList);
                isLoading = false;
            }
        });
    }

    public void onComeBackForFinish(View v) {
        this.finish();
    }

    private boolean hidingTitle = false;

    /**
     * Fades the title only when its visibility must change. If it is already in the requested
     * state, or already fading out, nothing happens.
     */
    private void startAnim(final boolean show) {
        if (tvTitle.getVisibility() == View.VISIBLE && show) {
            return;
        }
        if ((tvTitle.getVisibility() == View.GONE || hidingTitle) && !show) {
            return;
        }
        // Marks a fade-out in progress so that onScroll, which fires many times while scrolling,
        // does not restart it.
        hidingTitle = !show;
        AlphaAnimation alphaAnimation ;
        if (show) {
            alphaAnimation = new AlphaAnimation(0f, 1f);
        } else {
            alphaAnimation = new AlphaAnimation(1f, 0f);
        }
        alphaAnimation.setDuration(200);
        tvTitle.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // A GONE view draws nothing, so the title is made visible at the start for a
                // fade-in to show; the final state is set when the animation ends.
                tvTitle.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tvTitle.setVisibility(show ? View.VISIBLE : View.GONE);
                if (!show) {
                    hidingTitle = false;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position 0 is the header, and every data index below is i - 1.
        if (i == 0) {   // 对 头部的特殊处理
            return;
        }
        if (type == 0) {
            // The ids of every work, from either source type, are passed along so the pager can
            // swipe through the whole collection starting at the tapped one.
            List<String> works = new ArrayList<>();
            for (Object obj : collectionKindses) {
                if (obj instanceof CollectionWorks) {
                    works.add(((CollectionWorks) obj).getWork_id());
                } else if (obj instanceof CollectionWorkRemote) {
                    works.add(String.valueOf(((CollectionWorkRemote) obj).getLocalWorkId()));
                }
            }
            Intent intent;
            // A stored TRANS_LAYOUT value of 2 picks the alternate pager activity.
            if (SharedParametersService.getIntValue(this,"TRANS_LAYOUT")== 2){
                intent = new Intent(this, PoetryVpSecActivity.class);
            }else {
                intent = new Intent(this, PoetryVpActivity.class);
            }
            intent.putExtra("workList", (Serializable) works);
            intent.putExtra("position", i - 1);
            startActivity(intent);
            String name;
            Object obj = collectionKindses.get(i-1);
            if (obj instanceof CollectionWorks)
                name = ((CollectionWorks) collectionKindses.get(i - 1)).getWork_title();
            else if (obj instanceof CollectionWorkRemote){
                name = ((CollectionWorkRemote) collectionKindses.get(i - 1)).getTitle();
            }else {
                name = "";
            }
            // Records the tapped title under the collection's name, and the header-inclusive
            // position under the name plus "position"; tapping the first work stores 1 while the
            // pager gets 0.
            SharedParametersService.saveStringValue(this,collections.getName(),name);
            SharedParametersService.saveIntValue(this,collections.getName()+"position",i);
        } else if (type == 2) {
            // Posts are passed as their string form; if the cast or conversion throws, the comment
            // list still opens without that extra.
            Intent intent = new Intent(this, CommentListAct.class);
            try {
                intent.putExtra(LikePost.class.getSimpleName(),((LikePost) postList.get(i - 1)).toString());
            } catch (Exception e) {
            }
            intent.putExtra("title", "返回");
            startActivity(intent);
        } else {
            // The full review list goes to the quote pager with index i - 1, which lines up
            // because reviewList follows cquos.
            try {
                Intent intent = new Intent(this, QuoteVpActivity.class);
                intent.putExtra("reviewList", (Serializable) reviewList);
                intent.putExtra("position", i - 1);
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Users who are not logged in see the add button right away. Otherwise the button reflects the
     * server's plan, and on failure or no plan studyPlan stays null, so the add button is shown.
     */
    private void getPlan() {
        if (!Utils.isLogin()) {
            initPlan();
            return;
        }
        AVCloudApiUtils.rpcFunctionInBackground("getStudyPlanByCollection",
                new HashMap<String, Object>() {{
                    // The collection id is sent as an int, so Integer.parseInt throws if the id is
                    // not numeric.
                    put("collectionLocalId", Integer.parseInt(collections.getId()));
                }},
                new FunctionCallback<StudyPlan>() {
                    @Override
                    public void done(StudyPlan object, AVException e) {
                        if (e == null && object != null) {
                            studyPlan = object;
                        }
                        initPlan();
                    }
                });
    }

    /**
     * Exactly one of the two plan buttons is visible, chosen by whether studyPlan is set.
     */
    private void initPlan() {
        planLine.setVisibility(View.VISIBLE);
        if (studyPlan == null) {
            addLine.setVisibility(View.VISIBLE);
            addedLine.setVisibility(View.GONE);
        } else {
            addLine.setVisibility(View.GONE);
            addedLine.setVisibility(View.VISIBLE);
        }
    }

    private void addToPlan() {
        // The dialog cannot be cancelled, so the user waits for the create call to answer.
        dialog.setCancelable(false);
        dialog.show();
        AVCloudApiUtils.rpcFunctionInBackground("createStudyPlanFromCollection",
                new HashMap<String, Object>() {{
                    put("collectionLocalId", Integer.parseInt(collections.getId()));
                }},
                new FunctionCallback<StudyPlan>() {
                    @Override
                    public void done(StudyPlan plan, AVException e) {
                        dialog.dismiss();
                        if (plan != null && e == null) {
                            studyPlan = plan;
                            showToastInfo("加入成功");
                            initPlan();
                        } else {
                            if (e != null) {
                                int code = e.getCode();
                                showToastInfo(e.getMessage());
                                // After the server's message is shown, error code 2 sends the user
                                // to the VIP page.
                                if (code == 2) {
                                    ActivityRouterUtils.goVipActivity(CatagoryListAct.this);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addLine:
                // The phone check runs first and the login check second, and both must pass before
                // a plan is created.
                if (!UserPhoneController.checkUserPhone(this)) {
                    return;
                }
                if (Utils.hasLogin(this)) {
                    addToPlan();
                }
                break;
            case R.id.addedLine:
                if (studyPlan != null) {
                    startActivity(new Intent(this, PlanDetailActivity.class).putExtra("studyPlan", studyPlan.toString()));
                }
                break;
            case  R.id.book_txt:
                // url is set only by the getBuyUrl callback, so a tap before that answer arrives
                // does nothing.
                if (TextUtils.isEmpty(url)) break;
                Utils.gotoMarket(this,url);
                break;
        }
    }

    /**
     * The result's string form becomes the buy link, and a fixed default is used on error or an
     * empty result. The link is also handed to ReaderUtils, so the reader uses the same one.
     */
    private void getBuyUrl() {
        Map<String,Object> map=new HashMap<>();
        map.put("collectionLocalId",collections.getId());
        AVCloudApiUtils.callFunctionInBackground("getShopUrlByCollectionLocalId", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object obj, AVException e) {
                L.i("object=="+obj);
                if (e == null && obj != null) {
                    url = obj.toString();
                }else {
                    url="https://shop.example/feature/book";// 默认购书链接
                }
                ReaderUtils.getInstance().setBuyUrl(url);
            }
        });
    }

    /**
     * Inflates a custom tab layout showing only the name, with its icon hidden.
     */
    public View getTabView(String name) {
        View view = LayoutInflater.from(this).inflate(R.layout.tab_view_layout, null);
        TextView tv = (TextView) view.findViewById(R.id.tab_name);
        tv.setText(name);
        ImageView img = (ImageView)view.findViewById(R.id.tab_iv);
        img.setVisibility(View.GONE);
        return view;
    }

    /**
     * Index of the last chosen post-menu entry; -1 means none, so the first choice always reloads.
     */
    private int idy = -1;

    /**
     * Choosing a new entry resets paging to page 1, relabels the third tab with the choice and
     * fetches posts again; choosing the current entry only closes the menu.
     */
    private void showPostMenu() {
        List<String> menus = new ArrayList<>();
        menus.add(getString(R.string.home_tab_selected));
        menus.add(getString(R.string.zuinew));

        final MenuDialog.Builder builder = new MenuDialog.Builder(this);
        builder.showItem(menus, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                if (idy == i) {
                    builder.dismiss();
                    return;
                }
                idy = i;
                postPageIndex = 1;

                TabLayout.Tab tab = tabLayout.getTabAt(2);
                if (tab != null) {
                    TextView tv = (TextView) tab.getCustomView().findViewById(R.id.tab_name);
                    tv.setText(menus.get(i));
                }
                getPostFromServer();
                builder.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the activity is torn down, letting ReaderUtils manage the size of its stored
        // books.
        ReaderUtils.manageBookSize();
    }
}
