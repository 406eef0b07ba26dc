/*
 * Turns one poem into a set of share-card templates that the user pages through, then saves the
 * card on screen as an image or shares it. The Works is decoded from the "works" intent extra; if
 * that is missing or has no content, it is fetched with getWorkById, and only after that does
 * initData build the views. Eleven templates are created in a fixed order that matches the bg and
 * bgSel thumbnail arrays index for index, and the thumbnail strip and the ViewPager follow each
 * other through view tags and onPageSelected. A chosen picture and a font change are both applied
 * to every template, so all pages stay alike.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.AVException;
import cn.leancloud.AVUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.picturer.RxMatisseUtil;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ScreenshotUtil;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.shareviews.BaseTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.PBgTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.PClassicalTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.PNoteTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.PRoundVTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.PVerticalTemplate;
import com.daltetec.com.xichuangzhu.vip.shareviews.PoetryDividerTemplateH;
import com.daltetec.com.xichuangzhu.vip.shareviews.PoetryDividerTemplateV;
import com.daltetec.com.xichuangzhu.widget.SelectImageView;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PoetryShareActivity extends BaseShareActivity implements View.OnClickListener{
    /**
     * Order here sets each page's index and must match the bg and bgSel arrays, because thumbnail
     * i selects page i.
     */
    private List<BaseTemplate> mViewList = new ArrayList<BaseTemplate>();

    private Works works;
    private ViewPager shareVp;
    private ImageView close,share,save,font;
    private LinearLayout navLine;
    private HorizontalScrollView nav_hor;
    private SelectImageView curBg;
    private TextView vipText;
    /**
     * Pending scroll of the thumbnail strip; it is set to null once it has run.
     */
    private Runnable mTabSelector;

    /**
     * The bg, bgSel and mViewList lists must all have the same length. initVp indexes both arrays
     * by i, and onPageSelected uses navLine.getChildAt(position) for the page at that position.
     */
    private final int[] bg=new int[]{R.drawable.work_template_0,R.drawable.work_template_100,R.drawable.work_template_8,R.drawable.work_template_9,
            R.drawable.work_template_1, R.drawable.work_template_2,
            R.drawable.work_template_3,R.drawable.work_template_4,R.drawable.work_template_5,R.drawable.work_template_6,
            R.drawable.work_template_7};
    private final int[] bgSel=new int[]{R.drawable.work_template_0_selected,R.drawable.work_template_100_selected,
            R.drawable.work_template_8_selected,R.drawable.work_template_9_selected,
            R.drawable.work_template_1_selected, R.drawable.work_template_2_selected,
            R.drawable.work_template_3_selected,R.drawable.work_template_4_selected,R.drawable.work_template_5_selected,
            R.drawable.work_template_6_selected,
            R.drawable.work_template_7_selected};

    private RxMatisseUtil rxMatisseUtil;
    /**
     * When several images come back, only the first path is used.
     */
    private RxMatisseUtil.OnImageSelectListener onImageSelectListener=new RxMatisseUtil.OnImageSelectListener() {
        @Override
        public void onImageLoaded(List<String> pathList) {
            if(pathList!=null && pathList.size()>0){
                checkImg(pathList.get(0));
            }

        }
    };
    private boolean needCrop=false;

    /**
     * The same picture is set on every template and each one is marked with isAddPicture, so
     * switching pages keeps the chosen image.
     */
    @Override
    protected void updateImg(String picturePath) {
        for (BaseTemplate pTemplate:mViewList){
            pTemplate.setPicture(picturePath);
            pTemplate.isAddPicture = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_share);
        // The Works arrives as a serialized object string; if it cannot be decoded the result is
        // null and the code falls back to a workId.
        works = (Works) AVCloudApiUtils.convertAVObject(getIntent().getStringExtra("works"));
        // Three cases: no Works and no workId closes the screen, a Works without content is
        // fetched again by its objectId, and a complete Works is built at once.
        if(works==null){
            String workId=getIntent().getStringExtra("workId");
            if(TextUtils.isEmpty(workId)){
                this.finish();
            }
            else{
                getRemoteWork(workId);
            }
        }
        else{
            if(TextUtils.isEmpty(works.getContent())){
                getRemoteWork(works.getObjectId());
            }
            else{
                initData();
            }

        }
    }

    private void getRemoteWork(String workId){
        Map<String,String> map=new HashMap<>();
        map.put("workId",workId);
        // If the fetch fails the views are never built, so the screen closes.
        AVCloudApiUtils.rpcFunctionInBackground("getWorkById", map, new FunctionCallback<Works>() {
            @Override
            public void done(Works  data, AVException e) {
                if(e==null && data!=null){
                    works=data;
                    initData();
                }
                else{
                    finish();
                }
            }
        });
    }
    /**
     * Creates the picker and looks up the controls; initVp runs last because it needs shareVp and
     * navLine. Clicks and onActivityResult use rxMatisseUtil and mViewList, which are only ready
     * after this runs.
     */
    private void initData(){
        rxMatisseUtil=new RxMatisseUtil(this);
        rxMatisseUtil.setOnImageSelectListener(onImageSelectListener);
        close = (ImageView) findViewById(R.id.share_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        navLine = (LinearLayout) findViewById(R.id.nav_line);
        nav_hor = (HorizontalScrollView) findViewById(R.id.nav_hor);
        vipText= (TextView) findViewById(R.id.share_vip);
        shareVp = (ViewPager) findViewById(R.id.share_vp);
        close = (ImageView) findViewById(R.id.share_close);
        vipText= (TextView) findViewById(R.id.share_vip);

        share= (ImageView) findViewById(R.id.share_line);
        save= (ImageView) findViewById(R.id.save_line);
        font= (ImageView) findViewById(R.id.font_line);
        share.setOnClickListener(this);
        save.setOnClickListener(this);
        font.setOnClickListener(this);

        initVp();
    }

    private void initVp() {
        //创建分享view模板
        createShareView();

        // Each thumbnail stores its index as its tag. The first one starts selected so that curBg
        // is non-null before onPageSelected first runs.
        for (int i=0;i<bg.length;i++) {
            final SelectImageView imageView = new SelectImageView(this, bg[i], bgSel[i]);
            imageView.setTag(i);
            imageView.setImageResource(bg[i]);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(this, 30), Utils.dip2px(this, 35));
            params.leftMargin = Utils.dip2px(this, 10);
            params.rightMargin = Utils.dip2px(this, 10);
            navLine.addView(imageView, params);
            if (0 == i) {
                imageView.setSelected(true);
                curBg = imageView;
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected thumbnail does nothing; other taps only move the pager,
                    // and onPageSelected then updates the selection.
                    if (curBg == imageView) {
                        return;
                    }
                    shareVp.setCurrentItem(((Integer) imageView.getTag()));
                }
            });
        }
        shareVp.setAdapter(new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public int getCount() {
                return mViewList.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each template is built once in createShareView, and the same view instance is
                // added to the container again whenever its page is shown.
                container.addView(mViewList.get(position));
                return mViewList.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        // The offscreen limit equals the page count, so every template stays attached and keeps
        // its picture and font while the user pages.
        shareVp.setOffscreenPageLimit(mViewList.size());
        shareVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                final SelectImageView selectImageView = (SelectImageView) navLine.getChildAt(position);
                selectImageView.setSelected(true);
                curBg.setSelected(false);
                curBg = selectImageView;
                if (mTabSelector != null) {
                    navLine.removeCallbacks(mTabSelector);
                }
                mTabSelector = new Runnable() {
                    @Override
                    public void run() {
                        // Centres the selected thumbnail in the scroll view. With a left edge of
                        // 300, a strip width of 400 and a thumbnail width of 60, scrollX is 300 -
                        // (400 - 60) / 2 = 130.
                        final int scrollX = selectImageView.getLeft() - (nav_hor.getWidth() - selectImageView.getWidth()) / 2;
                        nav_hor.smoothScrollTo(scrollX, 0);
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

    /**
     * Five PBgTemplate pages differ only by their index argument, 0 to 4, and come after the six
     * fixed-layout templates.
     */
    private void createShareView(){
        PClassicalTemplate classicalTemplate=new PClassicalTemplate(this,works);
        mViewList.add(classicalTemplate);

        PNoteTemplate noteTemplate=new PNoteTemplate(this,works);
        mViewList.add(noteTemplate);

        PoetryDividerTemplateH poetryDividerTemplateH =new PoetryDividerTemplateH(this,works);
        mViewList.add(poetryDividerTemplateH);
        PoetryDividerTemplateV poetryDividerTemplateV =new PoetryDividerTemplateV(this,works);
        mViewList.add(poetryDividerTemplateV);

        PVerticalTemplate pVerticalTemplate=new PVerticalTemplate(this,works);
        mViewList.add(pVerticalTemplate);

        PRoundVTemplate pRoundVTemplate=new PRoundVTemplate(this,works);
        mViewList.add(pRoundVTemplate);

        PBgTemplate pBgTemplate1=new PBgTemplate(this,works,0);
        mViewList.add(pBgTemplate1);

        PBgTemplate pBgTemplate2=new PBgTemplate(this,works,1);
        mViewList.add(pBgTemplate2);

        PBgTemplate pBgTemplate3=new PBgTemplate(this,works,2);
        mViewList.add(pBgTemplate3);

        PBgTemplate pBgTemplate4=new PBgTemplate(this,works,3);
        mViewList.add(pBgTemplate4);

        PBgTemplate pBgTemplate5=new PBgTemplate(this,works,4);
        mViewList.add(pBgTemplate5);


    }

    @Override
    public void onClick(View v) {
        // Every action needs a signed-in user; without one, the login screen opens and nothing
        // else happens.
        if(AVUser.getCurrentUser()==null){
            this.startActivity(new Intent(this,LoginActivity.class));
            return;
        }
        switch (v.getId()){
            case R.id.save_line:
                // Only the card on screen is saved, and only when that template reports canShare.
                BaseTemplate view = mViewList.get(shareVp.getCurrentItem());
                if(view.canShare()){
                    screenShotView = view.getShareView();
                    ScreenshotUtil.saveBitmapView(this,screenShotView,0);
                }

                break;
            case R.id.share_line:
                BaseTemplate psv = mViewList.get(shareVp.getCurrentItem());
                if(psv.canShare()){
                    screenShotView =psv.getShareView();
                    // Sets the inherited screenShotView, shType and isAdd fields before
                    // showSharePopupWindow, which works from these fields.
                    shType=4;
                    isAdd=0;
                    showSharePopupWindow();
                }

                break;
            case R.id.font_line:
                // Both callbacks do the same thing: reload the poetry typeface in the application,
                // then call changeFont on every template.
                TextFontDownloader.getInstance().setComplete(new TextFontDownloader.DownLoadCompleteLisention() {
                    @Override
                    public void checkComplete() {
                        XichuangzhuApplication.getInstance().initTextPoetryType();
                        Iterator iterator = mViewList.iterator();
                        while (iterator.hasNext()) {
                            BaseTemplate pTemplate = (BaseTemplate) iterator.next();
                            pTemplate.changeFont();
                        }

                    }

                    @Override
                    public void loadComplete() {
                        XichuangzhuApplication.getInstance().initTextPoetryType();
                        Iterator iterator = mViewList.iterator();
                        while (iterator.hasNext()) {
                            BaseTemplate pTemplate = (BaseTemplate) iterator.next();
                            pTemplate.changeFont();
                        }
                    }
                });
                // The listener is registered before changeFont is called, so it is already in
                // place whenever the downloader reports completion.
                TextFontDownloader.getInstance().changeFont(this, true);

                break;
        }
    }
    /**
     * Stores needCrop and asks the picker for one image; the picked path comes back through
     * onImageSelectListener.
     */
    public void choosePic(boolean needCrop){
        this.needCrop=needCrop;
        rxMatisseUtil.pickPhoto(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        rxMatisseUtil.onActivityResult(requestCode,resultCode,data);
        // Request 104 with RESULT_OK carries an image address in the "url" extra, which is applied
        // to every template as with a picked photo.
        if(requestCode == 104&&resultCode==RESULT_OK){
            String url=data.getStringExtra("url");
            updateImg(url);
        }

    }
}
