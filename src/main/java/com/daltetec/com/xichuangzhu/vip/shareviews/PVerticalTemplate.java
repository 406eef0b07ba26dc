/*
 * Builds a vertical VIP poem share card around a picture the user picks. The constructor inflates
 * template_vertip_view and hooks the open control to the VIP screen and the picture area to
 * chosePicture(false). It then sets the title, bracketed dynasty, author and content, and applies
 * the inherited font settings. changeFont() re-runs only the font step. canShare() blocks non-VIP
 * users and cards without a picture before deferring to the base class.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

public class PVerticalTemplate extends BaseTemplate implements View.OnClickListener{
    private LinearLayout shareLayout;
    private FontTextView title;
    private FontTextView author;
    private FontTextView dynasty;
    private FontTextView contentTxt;
    private LinearLayout dynaline;
    private Context context;
    private Works works;
    private LinearLayout open;

    public PVerticalTemplate(Context context, Works works) {
        super(context);
        this.context = context;
        this.works = works;
        initView();
    }
    private void initView(){
        inflate(context, R.layout.template_vertip_view, this);
        open = findViewById(R.id.share_open);
        // Visibility comes from the inherited showOpen(), and a tap opens the VIP screen.
        open.setVisibility(showOpen());
        open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRouterUtils.goVipActivity(context);
            }
        });
        // Unlike in the round template, the picture area keeps the size given in its layout file.
        imageView =  findViewById(R.id.temp_bg);
        imageView.setOnClickListener(this);
        chosepic = findViewById(R.id.choospic);
        shareLayout = findViewById(R.id.share_layout);
        title = findViewById(R.id.work_title);
        author = findViewById(R.id.author);
        dynasty = findViewById(R.id.dynasty);
        contentTxt = findViewById(R.id.work_content);
        dynaline = findViewById(R.id.dyna_line);
        title.setText(works.getTitle());
        dynasty.setText("["+works.getDynasty()+"]");
        author.setText(works.getAuthor());
        setContentBold();
        setWorkFont();
    }
    private void setWorkFont(){
        title.setPoetryTypeface();
        contentTxt.setPoetryTypeface();
        author.setPoetryTypeface();
        dynasty.setPoetryTypeface();
        meWorks();
        // Extra spacing is an inherited pixel value added to 1.2 times the line height, read after
        // meWorks().
        contentTxt.setLineSpacing(lineSpacing, 1.2f);
        // The cast means dyna_line must sit directly inside a LinearLayout; its margins are
        // changed in place.
        ViewGroup.LayoutParams dynaParas = dynaline.getLayoutParams();
        ((LinearLayout.LayoutParams)dynaParas).topMargin = authorTop;
        ((LinearLayout.LayoutParams)dynaParas).bottomMargin = authorBot;
        title.setTextSize(sTitle);
        contentTxt.setTextSize(sContent);
        author.setTextSize(sAuthor);
        dynasty.setTextSize(sAuthor);
    }
    /**
     * Null content leaves contentTxt untouched. Otherwise \r is removed, then "indent" moves the
     * first line of each paragraph in by 90 px, "center" centers the text, and any other layout
     * keeps the plain text.
     */
    private void setContentBold(){
        if (works.getContent() == null){
            return;
        }
        String workContent = works.getContent().replaceAll("\r", "");
        contentTxt.setText(workContent);
        if (works != null && "indent".equals(works.getLayout())) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(workContent);
            ssb.setSpan(new LeadingMarginSpan.Standard(90, 0), 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            contentTxt.setText(ssb);
        } else {
            if (works != null && "center".equals(works.getLayout())) {
                contentTxt.setGravity(Gravity.CENTER);
            }
        }
    }
    @Override
    public void changeFont() {
        setWorkFont();
    }

    @Override
    public View getShareView() {
        return shareLayout;
    }

    @Override
    public boolean canShare() {
        if(!Utils.isVip(AVUser.getCurrentUser())){
            ActivityRouterUtils.goVipActivity(context);
            return false;
        }
        if(!isAddPicture){
            ToastUtils.shortShowToast("请选择图片");
            return false;
        }
        return super.canShare();
    }


    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.temp_bg){
            chosePicture(false);
        }
    }
}
