/*
 * Shows the detail pages of one poem inside a pager hosted by PoetryVpSecActivity. On view
 * creation it reads the work id and page position from the arguments. It loads the Works record
 * through CollectionKindListDao on a background AsyncTask, then on the UI thread builds a row of
 * icons and a matching list of content pages. Both lists are filled in the same order, so an
 * icon's tag is its page index. It then asks the LeanCloud cloud function checkLikeWork whether
 * the current user liked the work, and for the page the activity opened on, before any scroll,
 * passes the answer back to the activity. Public methods toggle the bottom layout with animations
 * and push font and text-size changes to every page.
 */
package com.daltetec.xichuangzhu.lean.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FunctionCallback;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.poetry.PoetryVpSecActivity;
import com.daltetec.xichuangzhu.lean.poetry.dao.CollectionKindListDao;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;
import com.daltetec.xichuangzhu.lean.utils.ScreenUtils;
import com.daltetec.xichuangzhu.lean.widget.PoetryContentView;
import com.daltetec.xichuangzhu.lean.widget.PoetryImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoetryDetailSecFragment extends Fragment implements View.OnClickListener {
    private String workId;
    private View view;
    /**
     * Set by the background load in getWorks; it stays null until that finishes, or for good if
     * the DAO finds no work, and loadCollection checks for that.
     */
    public Works workItem;
    /**
     * Holds the last "liked" value returned by checkLikeWork; it keeps its old value when the call
     * fails or returns nothing.
     */
    public Boolean isLiked = false;
    public int noteCount = 0;
    /**
     * This fragment's page index in the host activity, compared with the activity's
     * originalPosition in showData.
     */
    private int position;
    /**
     * Parallel to imageViewList: entry i of each list is the page and the icon for the same
     * section, and both stay null until initVp runs.
     */
    private List<PoetryContentView> textViewList;
    private List<PoetryImageView> imageViewList;
    /**
     * The one icon currently shown as selected; it starts as the poem-text icon and is swapped in
     * the icon click handler.
     */
    private PoetryImageView curIv;//当前点击的imagView
    private ViewPager viewPager;
    private LinearLayout bottom;
    private LinearLayout navaLine;

    /**
     * True from the start of a hide or show animation until its onAnimationEnd, so toggle requests
     * made meanwhile are dropped.
     */
    private boolean isAnimationing = false;

    public PoetryDetailSecFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no arguments, workId stays null and position stays 0; workId + "" then passes the
        // text "null" to the DAO.
        if (getArguments() != null) {
            workId = getArguments().getString("workId");
            position = getArguments().getInt("position");
        }
        view = inflater.inflate(R.layout.fragment_poetry_detailsec, container, false);
        initView();
        return view;
    }

    /**
     * 初始化视图
     */
    private void initView() {
        viewPager = (ViewPager) view.findViewById(R.id.p_vp);
        bottom = (LinearLayout) view.findViewById(R.id.p_bottom);
        navaLine = (LinearLayout) view.findViewById(R.id.p_hori);
        // Only starts the load, because the pages are built later in onPostExecute; setWorkFont
        // and changeTxtSize need textViewList, which is null until then.
        getWorks();
    }

    //获取诗词
    private void getWorks() {
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... arg0) {
                // Runs off the UI thread, so only the DAO lookup happens here, and all view work
                // waits for onPostExecute on the UI thread.
                CollectionKindListDao dao = new CollectionKindListDao(getActivity());
                workItem = dao.getWorksById(workId + "");
                return null;
            }

            protected void onPostExecute(String json) {
                super.onPostExecute(json);
                // If no work is found for workId, or the fragment has been detached meanwhile,
                // nothing is built, and the icon row and pager stay empty.
                if(workItem==null || getActivity()==null){
                    return;
                }
                showData();
            }

            ;
        }.execute();
    }

    //显示数据
    private void showData() {
        initVp();
        // If the activity is gone, the first clause is false and the else branch runs. Otherwise
        // the like state is reported only when the activity has not scrolled and this page is the
        // one it opened on; every other page still queries, but only stores the answer.
        if ((getActivity() != null && !((PoetryVpSecActivity) getActivity()).isScrolled) && position == ((PoetryVpSecActivity) getActivity()).originalPosition) {
            loadCollection(true);
        } else {
            loadCollection(false);
        }
    }

    //初始化vp
    private void initVp() {
        // The lists are rebuilt here, but navaLine is only ever added to, so this runs once per
        // load.
        textViewList = new ArrayList<>();
        imageViewList = new ArrayList<>();
        // Icons are 50dp square with 10dp padding and a 10dp right margin, converted to pixels for
        // this screen.
        int imgHeight = ScreenUtils.dip2px(getActivity(), 50);
        int imgMargin = ScreenUtils.dip2px(getActivity(), 10);
        int imgPadding = ScreenUtils.dip2px(getActivity(), 10);
        //初始化TextView
        textViewList.add(new PoetryContentView(getActivity(), getString(R.string.p_wen), workItem));
        PoetryImageView wenIv = new PoetryImageView(getActivity(), R.drawable.po_wenred, R.drawable.po_wen);
        wenIv.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        LinearLayout.LayoutParams wenLp = new LinearLayout.LayoutParams(imgHeight, imgHeight);
        wenLp.rightMargin = imgMargin;
        wenIv.setPoSelect(true);
        curIv = wenIv;
        navaLine.addView(wenIv, wenLp);
        imageViewList.add(wenIv);
        textViewList.add(new PoetryContentView(getActivity(), getString(R.string.p_zuozhe), workItem));
        PoetryImageView zuoIv = new PoetryImageView(getActivity(), R.drawable.po_zuored, R.drawable.po_zuo);
        zuoIv.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        LinearLayout.LayoutParams zuoLp = new LinearLayout.LayoutParams(imgHeight, imgHeight);
        zuoLp.rightMargin = imgMargin;
        navaLine.addView(zuoIv, zuoLp);
        imageViewList.add(zuoIv);
        // Each optional section (foreword, intro, annotation, translation, appreciation, master
        // comment) adds a page and an icon only when its text is non-empty, with null also
        // counting as empty, so the pager has between 3 and 8 pages.
        if (!TextUtils.isEmpty(workItem.getForeword())) {
            textViewList.add(new PoetryContentView(getActivity(), getString(R.string.p_xu), workItem.getForeword()));
            PoetryImageView xuIv = new PoetryImageView(getActivity(), R.drawable.po_xured, R.drawable.po_xu);
            LinearLayout.LayoutParams xuLp = new LinearLayout.LayoutParams(imgHeight, imgHeight);
            xuLp.rightMargin = imgMargin;
            xuIv.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
            navaLine.addView(xuIv, xuLp);
            imageViewList.add(xuIv);
        }
        if (!TextUtils.isEmpty(workItem.getIntro())) {
            textViewList.add(new PoetryContentView(getActivity(), getString(R.string.p_pingxi), workItem.getIntro()));
            PoetryImageView pingIv = new PoetryImageView(getActivity(), R.drawable.po_pingred, R.drawable.po_ping);
            LinearLayout.LayoutParams pingLp = new LinearLayout.LayoutParams(imgHeight, imgHeight);
            pingLp.rightMargin = imgMargin;
            pingIv.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
            navaLine.addView(pingIv, pingLp);
            imageViewList.add(pingIv);
        }
        if (!TextUtils.isEmpty(workItem.getAnnotation())) {
            textViewList.add(new PoetryContentView(getActivity(), getString(R.string.p_zhushi), workItem.getAnnotation()));
            PoetryImageView zhuIv = new PoetryImageView(getActivity(), R.drawable.po_zhured, R.drawable.po_zhu);
            LinearLayout.LayoutParams zhuLp = new LinearLayout.LayoutParams(imgHeight, imgHeight);
            zhuLp.rightMargin = imgMargin;
            zhuIv.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
            navaLine.addView(zhuIv, zhuLp);
            imageViewList.add(zhuIv);
        }
        if (!TextUtils.isEmpty(workItem.getTranslation())) {
            textViewList.add(new PoetryContentView(getActivity(), getString(R.string.p_yiwen), workItem.getTranslation()));
            PoetryImageView yiIv = new PoetryImageView(getActivity(), R.drawable.po_yired, R.drawable.po_yi);
            LinearLayout.LayoutParams yiLp = new LinearLayout.LayoutParams(imgHeight, imgHeight);
            yiLp.rightMargin = imgMargin;
            yiIv.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
            navaLine.addView(yiIv, yiLp);
            imageViewList.add(yiIv);
        }
        if (!TextUtils.isEmpty(workItem.getAppreciation())) {
            textViewList.add(new PoetryContentView(getActivity(), getString(R.string.p_shangxi), workItem.getAppreciation()));
            PoetryImageView shangIv = new PoetryImageView(getActivity(), R.drawable.po_shangred, R.drawable.po_shang);
            LinearLayout.LayoutParams shangLp = new LinearLayout.LayoutParams(imgHeight, imgHeight);
            shangLp.rightMargin = imgMargin;
            shangIv.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
            navaLine.addView(shangIv, shangLp);
            imageViewList.add(shangIv);
        }
        if (!TextUtils.isEmpty(workItem.getMasterComment())) {
            textViewList.add(new PoetryContentView(getActivity(), getString(R.string.p_jiping), workItem.getMasterComment()));
            PoetryImageView jiIv = new PoetryImageView(getActivity(), R.drawable.po_jired, R.drawable.po_ji);
            LinearLayout.LayoutParams jiLp = new LinearLayout.LayoutParams(imgHeight, imgHeight);
            jiLp.rightMargin = imgMargin;
            jiIv.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
            navaLine.addView(jiIv, jiLp);
            imageViewList.add(jiIv);
        }
        // The excerpt page is always last, whatever optional sections were skipped.
        textViewList.add(new PoetryContentView(getActivity(), getString(R.string.p_zhailu), workItem));
        PoetryImageView zhaiIv = new PoetryImageView(getActivity(), R.drawable.po_zhaired, R.drawable.po_zhai);
        LinearLayout.LayoutParams zhaiLp = new LinearLayout.LayoutParams(imgHeight, imgHeight);
        zhaiLp.rightMargin = imgMargin;
        zhaiIv.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        navaLine.addView(zhaiIv, zhaiLp);
        imageViewList.add(zhaiIv);
        //图标添加点击事件
        for (int i = 0; i < imageViewList.size(); i++) {
            final PoetryImageView poetryImageView = imageViewList.get(i);
            poetryImageView.setTag(i);
            poetryImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the icon that is already selected does nothing, which keeps exactly
                    // one icon selected.
                    if (curIv == poetryImageView) {
                        return;
                    }
                    curIv.setPoSelect(false);//取消选中
                    poetryImageView.setPoSelect(true);
                    curIv = poetryImageView;
                    // Passing false jumps straight to the page with no smooth scroll.
                    viewPager.setCurrentItem((int) (poetryImageView.getTag()), false);

                }
            });
        }
        //vp适配器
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
                return arg0 == arg1;
            }
        });
        // Queued on the pager's message queue so it runs after the adapter is set; any exception
        // it throws is ignored.
        viewPager.post(new Runnable() {

            public void run() {
                try {
                    viewPager.setCurrentItem(0);
                } catch (Exception ex) {

                }
            }
        });

    }

    public void loadCollection(final Boolean isShowCollection) {
        // With no logged-in user or no loaded work, no request is sent and isLiked keeps its
        // value.
        if (AVUser.getCurrentUser() == null || workItem == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AVUser.getCurrentUser().getObjectId());
        // The cloud function gets the work's remote id, not the local workId used for the DAO
        // lookup.
        params.put("workId", workItem.getRemoteId());
        AVCloud.callFunctionInBackground("checkLikeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, AVException e) {
                // Runs when the cloud call completes. On an error or an empty result nothing
                // changes; otherwise the result is read as a map and its "liked" entry is stored.
                if (e == null && object != null) {
                    Map<String, Object> result = (Map<String, Object>) object;
                    Boolean liked = (Boolean) result.get("liked");
                    isLiked = liked;
                    // The activity is told only when the caller asked for it and the fragment is
                    // still attached.
                    if (getActivity() != null && isShowCollection) {
                        //刷新收藏状态
                        ((PoetryVpSecActivity) getActivity()).loadCollection(isLiked);
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }

    }

    public void toggleNaviLine() {
        // GONE counts as hidden, so the bar is shown; any other visibility, INVISIBLE included,
        // leads to a hide.
        if (bottom.getVisibility() == View.GONE) {
            hideNaviLine(false);
        } else {
            hideNaviLine(true);
        }
    }


    public void hideNaviLine(boolean isHide) {
        // Ignoring calls during an animation stops a second animation from starting before the
        // first one sets the final visibility.
        if (isAnimationing) {
            return;
        }
        if (isHide) {
            hideNava();
        } else {
            showNava();
        }
    }

    private void hideNava() {
        // Already gone means nothing to animate, and isAnimationing is not set.
        if (bottom.getVisibility() == View.GONE) return;
        isAnimationing = true;
        Animation animation_bar_hide = AnimationUtils.loadAnimation(getActivity(), R.anim.window_out);
        animation_bar_hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes only when the window_out animation ends, so the layout stays
                // in place while it plays; isAnimationing is then cleared.
                bottom.setVisibility(View.GONE);
                isAnimationing = false;

            }
        });
        bottom.startAnimation(animation_bar_hide);
    }

    private void showNava() {
        if (bottom.getVisibility() == View.VISIBLE) return;
        isAnimationing = true;
        Animation animation_bar_hide = AnimationUtils.loadAnimation(getActivity(), R.anim.window_in);
        animation_bar_hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view becomes VISIBLE only at the end of the window_in animation, and
                // isAnimationing is cleared with it.
                bottom.setVisibility(View.VISIBLE);
                isAnimationing = false;
            }
        });
        bottom.startAnimation(animation_bar_hide);

    }

    /**
     * 设置诗词内容的字体
     */
    public void setWorkFont() {
        // Every page gets the font change, and then changeTxtSize(-1) passes -1 on to each page.
        for (PoetryContentView contentView : textViewList) {
            contentView.changeFont();
        }
        changeTxtSize(-1);
    }

    public void changeTxtSize(int size) {
        // Forwards the same size value to every page in pager order.
        for (PoetryContentView contentView : textViewList) {
            contentView.changeTxtSize(size);
        }
    }

}
