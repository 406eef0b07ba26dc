/*
 * Builds a pager of ten share templates for the Review passed in the "review" extra, with a row of
 * dots and a horizontal strip of thumbnails kept in step with the current page. mViewList, dots
 * and navLine's children are filled in the same index order, so one page position addresses all
 * three, and bg and bgSel supply each thumbnail's images by that same index. The share, save and
 * font buttons act on the current template or on all templates, and only when a user is logged in;
 * otherwise they open the login screen. A picture chosen through the gallery picker, or returned
 * as a "url" for request code 103, is applied to every template.
 */
package com.daltetec.xichuangzhu.lean.vip;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XCZBaseFragmentActivity;
import com.daltetec.xichuangzhu.lean.XichuangzhuApplication;
import com.daltetec.xichuangzhu.lean.login.LoginActivity;
import com.daltetec.xichuangzhu.lean.model.Review;
import com.daltetec.xichuangzhu.lean.utils.L;
import com.daltetec.xichuangzhu.lean.utils.RxMatisseUtil;
import com.daltetec.xichuangzhu.lean.utils.ScreenshotUtil;
import com.daltetec.xichuangzhu.lean.utils.TextFontDownloader;
import com.daltetec.xichuangzhu.lean.utils.Utils;
import com.daltetec.xichuangzhu.lean.vip.shareviews.BackgroundTemplate;
import com.daltetec.xichuangzhu.lean.vip.shareviews.BaseTemplate;
import com.daltetec.xichuangzhu.lean.vip.shareviews.ClassicalTemplate;
import com.daltetec.xichuangzhu.lean.vip.shareviews.HorizontalTemplate;
import com.daltetec.xichuangzhu.lean.vip.shareviews.NoteTemplate;
import com.daltetec.xichuangzhu.lean.vip.shareviews.RoundHTemplate;
import com.daltetec.xichuangzhu.lean.vip.shareviews.RoundVTemplate;
import com.daltetec.xichuangzhu.lean.vip.shareviews.VerticalCenTemplate;
import com.daltetec.xichuangzhu.lean.vip.shareviews.VerticalHoriTemplate;
import com.daltetec.xichuangzhu.lean.vip.shareviews.VerticalTemplate;
import com.daltetec.xichuangzhu.lean.widget.SelectImageView;
import com.zhihu.matisse.OnImageSelectListener;

import java.util.ArrayList;
import java.util.List;

public class ExcerptShareActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    private ViewPager shareVp;
    private ImageView close, share, save, font;

    private LinearLayout group, navLine;
    private TextView vipText;
    /**
     * One indicator dot per template, in mViewList order, so onPageSelected can index it by page
     * position.
     */
    private List<View> dots = new ArrayList<>();

    /**
     * The dot currently marked selected; onPageSelected clears it before moving the mark.
     */
    private View curDot;

    private HorizontalScrollView nav_hor;
    /**
     * The thumbnail currently selected, also used by the thumbnail click handler to ignore taps on
     * the current page.
     */
    private SelectImageView curBg;

    private RxMatisseUtil rxMatisseUtil;



    private Review review;
    /**
     * Pending scroll-to-thumbnail task, kept so that a newer page selection can cancel a scroll
     * that has not run yet.
     */
    private Runnable mTabSelector;
    private List<BaseTemplate> mViewList = new ArrayList<>();
    /**
     * initVp indexes this array by template position, so it needs an entry for each of the ten
     * templates, in createShareView order.
     */
    private final int[] bg = {R.drawable.template_0, R.drawable.template_1, R.drawable.template_2,
            R.drawable.template_3, R.drawable.template_4, R.drawable.template_5,
            R.drawable.template_6, R.drawable.template_7, R.drawable.template_8,
            R.drawable.template_9
    };


    /**
     * Selected-state images, in the same order as bg; each thumbnail gets the pair at its own
     * index.
     */
    private final int[] bgSel = { R.drawable.template_0_selected, R.drawable.template_1_selected,
            R.drawable.template_2_selected, R.drawable.template_3_selected,
            R.drawable.template_4_selected, R.drawable.template_5_selected,
            R.drawable.template_6_selected, R.drawable.template_7_selected,
            R.drawable.template_8_selected, R.drawable.template_9_selected};


    private OnImageSelectListener onImageSelectListener = new OnImageSelectListener() {
        @Override
        public void onImageLoaded(List<String> imagePathList) {
            L.i("matis--" + imagePathList);
            // Only the first picked path is used, and each template gets it along with the
            // isAddPicture flag.
            if (imagePathList != null && imagePathList.size() > 0) {
                for (BaseTemplate baseTemplate : mViewList) {
                    baseTemplate.setPicture(imagePathList.get(0));
                    baseTemplate.isAddPicture = true;
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excerpt_share);


        review = (Review) getIntent().getSerializableExtra("review");
        // Without a review the activity keeps its layout but sets up no listeners, picker or
        // pager.
        if (review == null) {
            return;
        }

        rxMatisseUtil = new RxMatisseUtil(this);
        rxMatisseUtil.setOnImageSelectListener(onImageSelectListener);

        close = findViewById(R.id.share_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExcerptShareActivity.this.finish();
            }
        });

        navLine = (LinearLayout)findViewById(R.id.nav_line);
        nav_hor = (HorizontalScrollView)findViewById(R.id.nav_hor);
        vipText = (TextView) findViewById(R.id.share_vip);
        group = (LinearLayout) findViewById(R.id.ragroup);
        shareVp = (ViewPager) findViewById(R.id.share_vp);
        close = (ImageView) findViewById(R.id.share_close);
        share = (ImageView) findViewById(R.id.share_line);
        save = (ImageView) findViewById(R.id.save_line);
        font = (ImageView) findViewById(R.id.font_line);
        share.setOnClickListener(this);
        save.setOnClickListener(this);
        font.setOnClickListener(this);
        // Called last because it fills group, navLine and shareVp, which are looked up just above.
        initVp();
    }


    /**
     * Creates the templates first, then one dot and one thumbnail per template, then the adapter
     * and the page listener. All of these rely on the shared index order.
     */
    private void initVp() {
        createShareView();

        for (int i = 0; i < mViewList.size(); i++) {
            View view = new View(this);
            // Dots are 8 dp squares spaced by an 8 dp left margin.
            int dp = Utils.dip2px(this, 8);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp, dp);
            view.setLayoutParams(layoutParams);
            view.setBackgroundResource(R.drawable.vip_dot_round);
            layoutParams.leftMargin = Utils.dip2px(this, 8);
            dots.add(view);
            group.addView(view);


            final SelectImageView imageView = new SelectImageView(this, bg[i], bgSel[i]);
            // The index is stored as the tag so the click handler can map the thumbnail back to
            // its page.
            imageView.setTag(i);
            imageView.setImageResource(bg[i]);


            // Thumbnails are 30 by 35 dp with 10 dp on each side.
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(Utils.dip2px(this, 30), Utils.dip2px(this, 35));
            layoutParams1.leftMargin = Utils.dip2px(this, 10);
            layoutParams1.rightMargin = Utils.dip2px(this, 10);
            navLine.addView(imageView, layoutParams1);


            // The first dot and the first thumbnail start selected to match the pager's initial
            // page 0.
            if (i == 0) {
                imageView.setSelected(true);
                curBg = imageView;
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the current thumbnail does nothing. Other taps only move the pager,
                    // and onPageSelected then updates the highlights, so the selection changes in
                    // one place.
                    if (curBg == imageView) {
                        return;
                    }
                    int index = (int) imageView.getTag();
                    shareVp.setCurrentItem(index);
                }
            });
        }


        // Requires at least one template; createShareView always adds ten.
        curDot = dots.get(0);
        curDot.setSelected(true);
        // The templates are created once and reused. instantiateItem attaches the existing view
        // and returns it as its own key, which is why isViewFromObject compares by identity.
        shareVp.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mViewList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mViewList.get(position));
                return mViewList.get(position);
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

        // With the limit equal to the page count, the pager keeps every template attached, so a
        // picture or font applied to all templates stays on views that are still live.
        shareVp.setOffscreenPageLimit(mViewList.size());
        shareVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                curDot.setSelected(false);
                curDot = dots.get(position);
                curDot.setSelected(true);

                // The thumbnail at the same position as the page is highlighted and becomes curBg,
                // replacing the previous one.
                final SelectImageView selectImageView = (SelectImageView) navLine.getChildAt(position);
                selectImageView.setSelected(true);
                curBg.setSelected(false);
                curBg = selectImageView;


                // Dropping the pending scroll means that quick swipes end with a single scroll to
                // the latest thumbnail.
                if (mTabSelector != null) {
                    navLine.removeCallbacks(mTabSelector);
                }

                // scroll the selected thumbnail to the middle of the strip
                mTabSelector = new Runnable() {
                    public void run() {
                        // Centres the thumbnail in the strip: with left 400, strip width 300 and
                        // thumbnail width 30, it scrolls to 400 - (300 - 30) / 2 = 265.
                        final int scrollPos = selectImageView.getLeft() - (nav_hor.getWidth() - selectImageView.getWidth()) / 2;
                        nav_hor.smoothScrollTo(scrollPos, 0);
                        // Cleared after running so the next selection has nothing to cancel.
                        mTabSelector = null;
                    }
                };

                // Posted rather than run at once, so the positions and widths are read from the
                // message queue after this callback returns.
                nav_hor.post(mTabSelector);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The order added here sets each template's page index, and that must line up with the bg and
     * bgSel thumbnails. HorizontalTemplate is added twice, with 0 and with 1 as its last argument.
     */
    private void createShareView() {
        ClassicalTemplate classicalShare = new ClassicalTemplate(this, review);
        mViewList.add(classicalShare);
        NoteTemplate noteTemplate = new NoteTemplate(this, review);
        mViewList.add(noteTemplate);
        VerticalTemplate verticalTemplate = new VerticalTemplate(this, review);
        mViewList.add(verticalTemplate);
        VerticalCenTemplate verticalCenTemplate = new VerticalCenTemplate(this, review);
        mViewList.add(verticalCenTemplate);
        VerticalHoriTemplate verticalHoriTemplate = new VerticalHoriTemplate(this,
                review);
        mViewList.add(verticalHoriTemplate);
        BackgroundTemplate backgroundTemplate = new BackgroundTemplate(this, review);
        mViewList.add(backgroundTemplate);
        RoundVTemplate roundVTemplate = new RoundVTemplate(this, review);
        mViewList.add(roundVTemplate);
        RoundHTemplate roundHTemplate = new RoundHTemplate(this, review);
        mViewList.add(roundHTemplate);
        HorizontalTemplate horizontalTemplate = new HorizontalTemplate(this, review, 0);
        mViewList.add(horizontalTemplate);
        HorizontalTemplate horizontalTemplate2 = new HorizontalTemplate(this,
                review, 1);
        mViewList.add(horizontalTemplate2);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker helper is given every result first; then a RESULT_OK for request code 103
        // supplies a URL that is applied to all templates like a picked picture.
        rxMatisseUtil.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 103 && resultCode == RESULT_OK) {
            String url = data.getStringExtra("url");
            for (BaseTemplate baseTemplate : mViewList) {
                baseTemplate.setPicture(url);
                baseTemplate.isAddPicture = true;
            }
        }

    }


    /*------------------------点击事件处理--------------------------*/

    @Override
    public void onClick(View v) {

        // The login check guards all three buttons before the switch is reached.
        if (AVUser.getCurrentUser() == null) {
            Intent loginActivity = new Intent(this, LoginActivity.class);
            startActivity(loginActivity);
            return;
        }

        switch (v.getId()) {
            case R.id.share_line:
                initSharePopupWindow();
                // Acts on the template on screen; nothing is shown unless that template reports it
                // can share.
                BaseTemplate baseTemplate = mViewList.get(shareVp.getCurrentItem());
                if (baseTemplate.canShare()) {
                    screenShotView = baseTemplate.getShareView();
                    isAdd = 0;
                    showSharePopWindow();
                }
                break;
            case R.id.save_line:
                BaseTemplate baseTemplate1 = mViewList.get(shareVp.getCurrentItem());
                if (baseTemplate1.canShare()) {
                    screenShotView = baseTemplate1.getShareView();
                    // Saves the current template's share view as an image right away, without the
                    // share popup.
                    ScreenshotUtil.saveBitmapView(this, screenShotView, 0, false);
                }
                break;
            case R.id.font_line:
                // The listener is registered before changeFont starts. Both callbacks reload the
                // app typeface, send the change notice and redraw every template with the new
                // font.
                TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention() {
                    @Override
                    public void loadComplete() {
                        XichuangzhuApplication.getInstance().initTextType();
                        XichuangzhuApplication.getInstance().textTypefaceChangeNotify();
                        for (BaseTemplate baseTemplate : mViewList) {
                            baseTemplate.changeFont();
                        }
                    }

                    @Override
                    public void checkComplete() {
                        XichuangzhuApplication.getInstance().initTextType();
                        XichuangzhuApplication.getInstance().textTypefaceChangeNotify();
                        for (BaseTemplate baseTemplate1 : mViewList) {
                            baseTemplate1.changeFont();
                        }
                    }
                });
                TextFontDownloader.getInstance().changeFont(this, false);
                break;
        }
    }

    private boolean needCrop = false;

    public void choosePic(boolean needCrop) {
        // The crop choice is stored on the activity, then the picker opens for one image, which
        // reaches onImageSelectListener through onActivityResult.
        this.needCrop = needCrop;
        rxMatisseUtil.pickPhonto(1);
    }


}
