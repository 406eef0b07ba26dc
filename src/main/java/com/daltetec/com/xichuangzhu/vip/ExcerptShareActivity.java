/*
 * Builds a share screen for an excerpt from the Review passed in the intent. Ten template views
 * are shown in a ViewPager, and a row of thumbnail buttons is kept in step with the current page.
 * Share and save use the current template's share view when that template allows sharing; the font
 * button downloads or checks a font and redraws every template. A picked photo goes through
 * checkImg from the base class, and the overridden updateImg puts the approved path into all
 * templates at once.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.picturer.RxMatisseUtil;
import com.daltetec.com.xichuangzhu.utils.L;
import com.daltetec.com.xichuangzhu.utils.ScreenshotUtil;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.shareviews.BackgroundTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.BaseTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.ClassicalTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.HorizontalTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.NoteTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.RoundHTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.RoundVTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.VerticalCenTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.VerticalHoriTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.VerticalTemplate;
import com.daltetec.com.xichuangzhu.widget.SelectImageView;

import java.util.ArrayList;
import java.util.List;

public class ExcerptShareActivity extends BaseShareActivity implements View.OnClickListener {
    private Review review;
    private ImageView close, save, share, font;
    private ViewPager shareVp;
    private LinearLayout navLine;
    private HorizontalScrollView nav_hor;
    private TextView vipText;
    private Runnable mTabSelector;
    /**
     * Holds the pages in the same order as the thumbnails: index i of this list, bg and bgSel all
     * describe one template.
     */
    private List<BaseTemplate> mViewList = new ArrayList<>();
    /**
     * The thumbnail currently shown as selected; each page change moves the selected state from it
     * to the new one.
     */
    private SelectImageView curBg;
    /**
     * Unselected thumbnail images, one per template; there are ten, matching the ten templates
     * createShareView adds.
     */
    private final int[] bg = new int[]{
            R.drawable.template_0,
            R.drawable.template_1,
            R.drawable.template_2,
            R.drawable.template_3,
            R.drawable.template_4,
            R.drawable.template_5,
            R.drawable.template_6,
            R.drawable.template_7,
            R.drawable.template_8,
            R.drawable.template_9,
    };
    private final int[] bgSel = new int[]{
            R.drawable.template_0_selected,
            R.drawable.template_1_selected,
            R.drawable.template_2_selected,
            R.drawable.template_3_selected,
            R.drawable.template_4_selected,
            R.drawable.template_5_selected,
            R.drawable.template_6_selected,
            R.drawable.template_7_selected,
            R.drawable.template_8_selected,
            R.drawable.template_9_selected,
    };

    @Override
    protected void updateImg(String path) {
        // Every template receives the same picture, not only the visible page, and each is flagged
        // as having one.
        for (BaseTemplate baseTemplate : mViewList) {
            baseTemplate.setPicture(path);
            baseTemplate.isAddPicture = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excerpt_share);
        // Without a review the method returns before any listener, picker or page is set up.
        review = (Review) getIntent().getSerializableExtra("review");
        if (review == null) return;

        // Picker results come back through onImageSelectListener, which passes the first path on
        // to checkImg.
        rxMatisseUtil = new RxMatisseUtil(this);
        rxMatisseUtil.setOnImageSelectListener(onImageSelectListener);
        close = (ImageView) findViewById(R.id.share_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        navLine = (LinearLayout) findViewById(R.id.nav_line);
        nav_hor = (HorizontalScrollView) findViewById(R.id.nav_hor);
        vipText = (TextView) findViewById(R.id.share_vip);
        shareVp = (ViewPager) findViewById(R.id.share_vp);
        close = (ImageView) findViewById(R.id.share_close);
        share = (ImageView) findViewById(R.id.share_line);
        save = (ImageView) findViewById(R.id.save_line);
        font = (ImageView) findViewById(R.id.font_line);
        share.setOnClickListener(this);
        save.setOnClickListener(this);
        font.setOnClickListener(this);
        initVp();
    }

    private void initVp() {
        createShareView();
        // One thumbnail per template; index i also indexes bg and bgSel, so the list must not grow
        // past those arrays' ten entries.
        for (int i = 0; i < mViewList.size(); i++) {
            final SelectImageView imageView = new SelectImageView(this, bg[i], bgSel[i]);
            // The tag keeps the page index, so the click handler can move the pager without
            // searching the row.
            imageView.setTag(i);
            imageView.setImageResource(bg[i]);
            // Each thumbnail is 30 by 35 dp with 10 dp on each side, so one slot takes 50 dp of
            // the scroll row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(this,30f),Utils.dip2px(this,35f));
            params.leftMargin = Utils.dip2px(this,10f);
            params.rightMargin = Utils.dip2px(this,10f);
            navLine.addView(imageView, params);
            // The first thumbnail starts selected because the pager opens on page 0.
            if (i == 0) {
                imageView.setSelected(true);
                curBg = imageView;
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the thumbnail that is already selected does nothing; otherwise the
                    // pager moves and onPageSelected updates the highlight.
                    if (curBg == imageView) return;
                    shareVp.setCurrentItem((Integer) imageView.getTag());
                }
            });
        }
        shareVp.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mViewList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The prebuilt template view itself is the page object, which is why
                // isViewFromObject compares by identity.
                container.addView(mViewList.get(position));
                return mViewList.get(position);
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
        // Setting the limit to the page count keeps every template attached, so no page is
        // destroyed and re-added while swiping.
        shareVp.setOffscreenPageLimit(mViewList.size());
        shareVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // The child index equals the page index because the thumbnails were added to
                // navLine in list order.
                final SelectImageView selectImageView = (SelectImageView) navLine.getChildAt(position);
                selectImageView.setSelected(true);
                curBg.setSelected(false);
                curBg = selectImageView;
                if (mTabSelector != null) {
                    navLine.removeCallbacks(mTabSelector);
                }
                // Posting runs the centring on a later pass of the main thread instead of inside
                // this callback.
                mTabSelector = new Runnable() {
                    public void run() {
                        // Centres the thumbnail in the scroll view: with a 400 px wide scroller
                        // and a 30 px thumbnail at left 200, scrollPos is 200 - (400 - 30) / 2 =
                        // 15.
                        final int scrollPos = selectImageView.getLeft() - (nav_hor.getWidth() - selectImageView.getWidth()) / 2;
                        nav_hor.smoothScrollTo(scrollPos, 0);
                        // Cleared once it has run, so the next selection has nothing pending to
                        // cancel.
                        mTabSelector = null;
                    }
                };
                nav_hor.post(mTabSelector);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void createShareView() {
        // The order here fixes the page order and the thumbnail pairing; the last two pages are
        // the same horizontal template built with 0 and with 1.
        ClassicalTemplate classicalTemplate = new ClassicalTemplate(this, review);
        mViewList.add(classicalTemplate);
        NoteTemplate noteTemplate = new NoteTemplate(this, review);
        mViewList.add(noteTemplate);
        VerticalTemplate verticalTemplate = new VerticalTemplate(this, review);
        mViewList.add(verticalTemplate);
        VerticalCenTemplate verticalCenTemplate = new VerticalCenTemplate(this, review);
        mViewList.add(verticalCenTemplate);
        VerticalHoriTemplate verticalHoriTemplate = new VerticalHoriTemplate(this, review);
        mViewList.add(verticalHoriTemplate);
        BackgroundTemplate backgroundTemplate = new BackgroundTemplate(this, review);
        mViewList.add(backgroundTemplate);
        RoundVTemplate roundVTemplate = new RoundVTemplate(this, review);
        mViewList.add(roundVTemplate);
        RoundHTemplate roundHTemplate = new RoundHTemplate(this, review);
        mViewList.add(roundHTemplate);
        HorizontalTemplate horizontalTemplate = new HorizontalTemplate(this, review, 0);
        mViewList.add(horizontalTemplate);
        HorizontalTemplate HorizontalTemplate2 = new HorizontalTemplate(this, review, 1);
        mViewList.add(HorizontalTemplate2);

    }

    @Override
    public void onClick(View v) {
        // Share, save and font all stop here for signed-out users and open the login screen
        // instead.
        if (AVUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        switch (v.getId()) {
            case R.id.share_line:
                BaseTemplate baseTemplate = mViewList.get(shareVp.getCurrentItem());
                // When canShare returns false, the tap does nothing.
                if (baseTemplate.canShare()) {
                    // The template's share view, not the whole page, becomes the captured view.
                    screenShotView = baseTemplate.getShareView();
                    shType = 4;
                    isAdd = 0;
                    showSharePopupWindow();
                }
                break;
            case R.id.save_line:
                BaseTemplate baseTemplate1 = mViewList.get(shareVp.getCurrentItem());
                if (baseTemplate1.canShare()) {
                    screenShotView = baseTemplate1.getShareView();
                    ScreenshotUtil.saveBitmapView(ExcerptShareActivity.this, screenShotView, 0);
                }
                break;
            case R.id.font_line:
                // Both callbacks do the same work: reload the app typeface, call
                // textTypefaceChangeNotify, then redraw every template. The listener is set before
                // changeFont is called.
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
                        for (BaseTemplate baseTemplate : mViewList) {
                            baseTemplate.changeFont();
                        }
                    }
                });
                TextFontDownloader.getInstance().changeFont(this, false);

                break;
        }
    }

    /***
     * 选取图片
     */

    private RxMatisseUtil rxMatisseUtil;
    private boolean needCrop = false;

    /**
     * Records needCrop and opens the picker through rxMatisseUtil; the picked result arrives in
     * onImageSelectListener.
     */
    public void choosePic(boolean needCrop) {
        this.needCrop = needCrop;
        rxMatisseUtil.pickPhoto(1);
    }

    private RxMatisseUtil.OnImageSelectListener onImageSelectListener = new RxMatisseUtil.OnImageSelectListener() {
        @Override
        public void onImageLoaded(List<String> result) {
            L.i("matis--" + result);
            // A null or empty result ends here; otherwise only the first path is sent for review.
            if (null == result || result.size() <= 0) {
                return;
            }
            checkImg(result.get(0));
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker utility sees every result first, before the request-code check below.
        rxMatisseUtil.onActivityResult(requestCode, resultCode, data);
        // A result for request code 103 with RESULT_OK puts the returned "url" extra straight into
        // every template, without going through checkImg.
        if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            updateImg(data.getStringExtra("url"));
        }
    }
}
