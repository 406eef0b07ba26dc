/*
 * Shows one poem's detail pages inside PoetryVpSecActivity. onCreateView reads workId and position
 * from the arguments, and getWorks loads the Works record from the local CollectionKindListDao or,
 * failing that, from a cloud query. showData then builds the section pages and their icon bar, and
 * starts the like check and the note count. The pages in textViewList and the icons in
 * imageViewList are parallel lists, kept in step through curIv by both icon clicks and page
 * swipes. Public methods let a caller check the like state, toggle the bottom bar with an
 * animation, and change the font and text size of every page.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.AVException;
import cn.leancloud.AVQuery;
import cn.leancloud.AVUser;
import cn.leancloud.callback.CountCallback;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.GetCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpSecActivity;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionKindListDao;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.widget.PoetryContentView;
import com.daltetec.com.xichuangzhu.widget.PoetryImageView;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单个诗词详情
 */
public class PoetryDetailSecFragment extends Fragment implements View.OnClickListener {

    private View view;
    private LinearLayout navaLine;
    private LinearLayout bottom;
    private ViewPager viewPager;
    private ImageView create, record;
    /**
     * One page per section, built once in initVp; index i here matches index i in imageViewList
     * and the tag on that icon.
     */
    private List<PoetryContentView> textViewList;
    private List<PoetryImageView> imageViewList;
    /**
     * Assigned on the AsyncTask's background thread or in the cloud callback; null until getWorks
     * finishes, and every page reads from it.
     */
    public Works workItem;

    /**
     * The icon currently drawn as selected; it starts as the first icon and is swapped by both the
     * icon click listener and onPageSelected.
     */
    private PoetryImageView curIv;
    /**
     * Last result of loadCollection, stored even when the activity is not told; stays false if the
     * check fails or no user is logged in.
     */
    public Boolean isLiked = false;

    /**
     * This fragment's index in the host pager, compared with the activity's originalPosition in
     * showData.
     */
    private int position;

    /**
     * Number of visible LikePost records for this work; keeps its previous value when the count
     * fails.
     */
    public int noteCount = 0;

    /**
     * Kept as a string from the arguments and parsed to an integer for both cloud queries.
     */
    private String workId;

    /**
     * 是否在动画中
     */
    private boolean isAnimationing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, workId stays null and position stays 0.
        if (getArguments() != null) {
            workId = getArguments().getString("workId");
            position = getArguments().getInt("position");
        }
        view = inflater.inflate(R.layout.fragment_poetry_detailsec, container, false);
        initView();
        return view;
    }

    private void initView() {
        viewPager = (ViewPager) view.findViewById(R.id.p_vp);
        bottom = (LinearLayout) view.findViewById(R.id.p_bottom);
        navaLine = (LinearLayout) view.findViewById(R.id.p_hori);
        create = (ImageView) view.findViewById(R.id.p_create);
        record = (ImageView) view.findViewById(R.id.p_record);
        create.setOnClickListener(this);
        record.setOnClickListener(this);
        // getWorks must run after the views are found, because showData adds icons to navaLine and
        // sets the viewPager adapter.
        getWorks();
    }

    private void getWorks() {
        // The local lookup runs off the main thread; onPostExecute then runs on the main thread,
        // where showData can touch views.
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... strings) {
                CollectionKindListDao collectionDao = new CollectionKindListDao(getActivity());
                workItem = collectionDao.getWorksById(workId + "");
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // A null result means the work is not in the local store, so it is fetched by its
                // numeric workId; if that fetch fails or finds nothing, no pages are built.
                if (workItem == null) {
                    AVQuery<Works> query = AVQuery.getQuery(Works.class);
                    query.whereEqualTo("workId", Integer.parseInt(workId));
                    AVCloudApiUtils.getFirstInBackground(query, new GetCallback<Works>() {

                        @Override
                        public void done(Works post, AVException e) {
                            if (post != null && e == null) {
                                workItem = post;
                                showData();
                            }
                        }
                    });
                } else {
                    showData();
                }
            }
        }.execute();
    }

    private void showData() {
        // The fragment may already be detached when the cloud callback arrives; in that case
        // nothing is built.
        if (getActivity() == null) return;
        initVp();
        // Only the page the activity opened on, before any scroll, pushes its like state and note
        // count to the activity. In every other case both are still fetched but only stored in
        // isLiked and noteCount.
        if (!((PoetryVpSecActivity) getActivity()).isScrolled) {
            if (position == ((PoetryVpSecActivity) getActivity()).originalPosition) {
                loadCollection(true);
                getNoteWritingCount(true);
            } else {
                loadCollection(false);
                getNoteWritingCount(false);
            }
        } else {
            loadCollection(false);
            getNoteWritingCount(false);
        }
    }

    private void initVp() {
        textViewList = new ArrayList<>();
        imageViewList = new ArrayList<>();
        // Icons are 50dp squares with 10dp padding and a 10dp right margin, converted to pixels.
        int itemWidth = ScreenUtils.dip2px(getActivity(), 50);
        int itemMargin = ScreenUtils.dip2px(getActivity(), 10);
        int itemPadding = ScreenUtils.dip2px(getActivity(), 10);
        // The first two pages and the last one are always added. Optional sections follow in a
        // fixed order, each added only when present, so an icon's index always equals its page
        // index. Example: a work with only a translation gets four pages, tagged 0 to 3: p_wen,
        // p_zuozhe, p_yiwen, p_zhailu.
        textViewList.add(new PoetryContentView(getActivity(), getString(R.string.p_wen), workItem));
        PoetryImageView imageView = new PoetryImageView(getActivity(), R.drawable.po_wenred, R.drawable.po_wen);
        imageView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemWidth);
        params.rightMargin = itemMargin;
        // The first icon starts selected to match page 0.
        imageView.setPoSelect(true);
        curIv = imageView;
        navaLine.addView(imageView, params);
        imageViewList.add(imageView);
        textViewList.add(new PoetryContentView(getActivity(), getString(R.string.p_zuozhe), workItem));
        PoetryImageView imageView1 = new PoetryImageView(getActivity(), R.drawable.po_zuored, R.drawable.po_zuo);
        imageView1.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(itemWidth, itemWidth);
        params1.rightMargin = itemMargin;
        navaLine.addView(imageView1, params1);
        imageViewList.add(imageView1);
        if (!TextUtils.isEmpty(workItem.getForeword())) {
            textViewList.add(new PoetryContentView(getActivity(), getString(R.string.p_xu), workItem.getForeword()));
            PoetryImageView imageView2 = new PoetryImageView(getActivity(), R.drawable.po_xured, R.drawable.po_xu);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(itemWidth, itemWidth);
            params2.rightMargin = itemMargin;
            imageView2.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
            navaLine.addView(imageView2, params2);
            imageViewList.add(imageView2);
        }
        if (!TextUtils.isEmpty(workItem.getIntro())) {
            textViewList.add(new PoetryContentView(getActivity(), getString(R.string.p_pingxi), workItem.getIntro()));
            PoetryImageView imageView4 = new PoetryImageView(getActivity(), R.drawable.po_pingred, R.drawable.po_ping);
            LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(itemWidth, itemWidth);
            params4.rightMargin = itemMargin;
            imageView4.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
            navaLine.addView(imageView4, params4);
            imageViewList.add(imageView4);
        }
        if (!TextUtils.isEmpty(workItem.getAnnotation())) {

            textViewList.add(new PoetryContentView(getActivity(), getString(R.string.p_zhushi), workItem.getAnnotation()));
            PoetryImageView imageView5 = new PoetryImageView(getActivity(), R.drawable.po_zhured, R.drawable.po_zhu);
            LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(itemWidth, itemWidth);
            params5.rightMargin = itemMargin;
            imageView5.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
            navaLine.addView(imageView5, params5);
            imageViewList.add(imageView5);
        }
        if (!TextUtils.isEmpty(workItem.getTranslation())) {

            textViewList.add(new PoetryContentView(getActivity(), getString(R.string.p_yiwen), workItem.getTranslation()));
            PoetryImageView imageView6 = new PoetryImageView(getActivity(), R.drawable.po_yired, R.drawable.po_yi);
            LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(itemWidth, itemWidth);
            params6.rightMargin = itemMargin;
            imageView6.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
            navaLine.addView(imageView6, params6);
            imageViewList.add(imageView6);
        }
        // Unlike the other optional sections, this one is tested only for null, so an empty but
        // non-null value still adds the page.
        if (workItem.getAppreciation() != null) {
            textViewList.add(new PoetryContentView(getActivity(), getString(R.string.p_shangxi), workItem, workItem.getAppreciation()));
            PoetryImageView imageView7 = new PoetryImageView(getActivity(), R.drawable.po_shangred, R.drawable.po_shang);
            LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(itemWidth, itemWidth);
            params7.rightMargin = itemMargin;
            imageView7.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
            navaLine.addView(imageView7, params7);
            imageViewList.add(imageView7);
        }
        if (!TextUtils.isEmpty(workItem.getMasterComment())) {

            textViewList.add(new PoetryContentView(getActivity(), getString(R.string.p_jiping), workItem.getMasterComment()));
            PoetryImageView imageView8 = new PoetryImageView(getActivity(), R.drawable.po_jired, R.drawable.po_ji);
            LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams(itemWidth, itemWidth);
            params8.rightMargin = itemMargin;
            imageView8.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
            navaLine.addView(imageView8, params8);
            imageViewList.add(imageView8);
        }

        textViewList.add(new PoetryContentView(getActivity(), getString(R.string.p_zhailu), workItem));
        PoetryImageView imageView3 = new PoetryImageView(getActivity(), R.drawable.po_zhaired, R.drawable.po_zhai);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(itemWidth, itemWidth);
        params3.rightMargin = itemMargin;
        imageView3.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        navaLine.addView(imageView3, params3);
        imageViewList.add(imageView3);

        // Each icon's tag holds its page index, which the click listener uses to jump the pager
        // without smooth scrolling.
        for (int i = 0; i < imageViewList.size(); i++) {
            final PoetryImageView iv = imageViewList.get(i);
            iv.setTag(i);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicking the icon that is already selected does nothing.
                    if (curIv == iv) return;
                    curIv.setPoSelect(false);
                    iv.setPoSelect(true);
                    curIv = iv;
                    viewPager.setCurrentItem((Integer) iv.getTag(), false);
                }
            });
        }

        // Keeps the icon bar in step with swipes. After an icon click, setCurrentItem also fires
        // this listener, but curIv already equals that icon, so it returns early.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                PoetryImageView iv = imageViewList.get(position);
                if (curIv == iv) return;
                curIv.setPoSelect(false);
                iv.setPoSelect(true);
                curIv = iv;
            }
        });

        // Pages are created once and reused: instantiateItem re-adds the same view from
        // textViewList, destroyItem only detaches it, and the view itself serves as the page key.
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
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // Posted so the selection is applied after the pager has been laid out; any exception
        // thrown there is dropped.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                try {
                    viewPager.setCurrentItem(0);
                } catch (Exception e) {
                    // ignored
                }
            }
        });

    }

    /**
     * 判断当前诗是否被收藏
     */
    public void loadCollection(final Boolean isShow) {
        // Nothing is checked without a logged-in user or a loaded work, and isLiked then keeps its
        // value.
        if (AVUser.getCurrentUser() == null || workItem == null) return;
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        // The cloud function gets the work's objectId, not the numeric workId that the queries
        // use.
        params.put("workId", workItem.getObjectId());
        AVCloudApiUtils.callFunctionInBackground("checkLikeWork", params, new FunctionCallback<Object>() {

            @Override
            public void done(Object object, AVException e) {
                if (e == null && object != null) {
                    // The reply is read as a map whose liked entry is a Boolean.
                    Boolean isCollected = (Boolean) ((Map) object).get("liked");
                    isLiked = isCollected;
                    if (getActivity() != null && isShow)
                        ((PoetryVpSecActivity) getActivity()).loadCollection(isLiked);
                }
            }
        });
    }

    private void getNoteWritingCount(final boolean isShow) {
        // Counts the LikePost records for this numeric workId that are not hidden.
        AVQuery<LikePost> query = AVQuery.getQuery(LikePost.class);
        query.whereEqualTo("workId", Integer.valueOf(workId));
        query.whereEqualTo("hide", false);
        AVCloudApiUtils.countInBackground(query, new CountCallback() {

            @Override
            public void done(int i, AVException e) {
                if (e != null) {
                    return;
                }
                noteCount = i;
                if (getActivity() != null && isShow)
                    ((PoetryVpSecActivity) getActivity()).showCount(i);
            }
        });
    }


    @Override
    public void onClick(View view) {
        // p_create goes straight to the activity, while p_record first requires a logged-in user
        // and otherwise opens LoginActivity instead.
        switch (view.getId()) {
            case R.id.p_create:
                ((PoetryVpSecActivity) getActivity()).initAddPost();
                break;
            // The record screen is opened with a fixed object id string, not this work's id.
            case R.id.p_record:
                if (AVUser.getCurrentUser() == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                ((PoetryVpSecActivity) getActivity()).openRecordActivity("56ebd9e57db2a20052ff4c96");
                break;
        }
    }

    /**
     * Decides from the bar's current visibility: GONE shows the bar, any other state hides it.
     */
    public void toggleNaviLine() {
        if (bottom.getVisibility() == View.GONE) {
            hideNaviLine(false);
        } else {
            hideNaviLine(true);
        }
    }

    /**
     * 显示或隐藏底部导航栏
     *
     * @param hide 是否隐藏
     */
    public void hideNaviLine(boolean hide) {
        // Calls made while an animation runs are ignored, so quick repeated toggles do not stack
        // animations; isAnimationing is reset only in onAnimationEnd.
        if (isAnimationing) {
            return;
        }
        if (hide) {
            hideNava();
        } else {
            showNava();
        }
    }

    private void hideNava() {
        // A bar that is already hidden is left alone, so isAnimationing is never set without an
        // animation to clear it.
        if (bottom.getVisibility() == View.GONE) return;
        isAnimationing = true;
        Animation mHiddenAction = AnimationUtils.loadAnimation(getActivity(), R.anim.window_out);
        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is set only after the out-animation ends, so the bar stays drawn while it
                // animates out.
                bottom.setVisibility(View.GONE);
                isAnimationing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottom.startAnimation(mHiddenAction);

    }

    private void showNava() {
        // A bar that is already visible is left alone, for the same reason as in hideNava.
        if (bottom.getVisibility() == View.VISIBLE) return;
        isAnimationing = true;
        // The bar must be VISIBLE before the in-animation starts, or nothing would be drawn during
        // it.
        bottom.setVisibility(View.VISIBLE);
        Animation mHiddenAction = AnimationUtils.loadAnimation(getActivity(), R.anim.window_in);
        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The bar is made VISIBLE before the in-animation starts and stays so here.
                bottom.setVisibility(View.VISIBLE);
                isAnimationing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottom.startAnimation(mHiddenAction);

    }

    /**
     * Valid only after showData has built the pages, because textViewList is null before then.
     * After changing the font on every page, it calls changeTxtSize with -1 on each of them.
     */
    public void setWorkFont() {
        for (PoetryContentView contentView : textViewList) {
            contentView.changeFont();
        }
        changeTxtSize(-1);
    }

    /**
     * Passes the same size to every page, including pages the pager has detached, since the list
     * keeps them all.
     */
    public void changeTxtSize(int newSize) {
        for (PoetryContentView contentView : textViewList) {
            contentView.changeTxtSize(newSize);
        }
    }


}
