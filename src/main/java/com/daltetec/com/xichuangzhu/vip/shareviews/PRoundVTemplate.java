/*
 * Builds a VIP poem share card that pairs the text with a picture the user picks. initView
 * inflates template_roundp_view, wires the open control to the VIP screen, and sizes the picture
 * area from the screen width and makes it tappable. It then fills in the title, bracketed dynasty,
 * author and content, and applies the inherited font settings. Tapping the picture calls the
 * inherited chosePicture with true. canShare() refuses until the user is VIP and a picture has
 * been added.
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

public class PRoundVTemplate extends BaseTemplate implements View.OnClickListener{
    private LinearLayout shareLayout;
    private FontTextView title;
    private FontTextView author;
    private FontTextView dynasty;
    private FontTextView contentTxt;
    private LinearLayout dynaline;

    private Context context;
    private Works works;
    private LinearLayout open;

    public PRoundVTemplate(Context context, Works works) {
        super(context);
        this.context = context;
        this.works = works;
        initView();
    }
    private void initView(){
        inflate(context, R.layout.template_roundp_view, this);
        open = findViewById(R.id.share_open);
        // Visibility comes from the inherited showOpen(), and a tap opens the VIP screen.
        open.setVisibility(showOpen());
        open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRouterUtils.goVipActivity(context);
            }
        });
        shareLayout = findViewById(R.id.share_layout);
        // Assigns the inherited imageView and chosepic fields from this layout.
        imageView =  findViewById(R.id.temp_bg);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // The picture height is the screen width minus 140 dp: 1080 px at density 3 gives 1080 -
        // 420 = 660 px. The params are changed in place before the view is first laid out.
        params.height = Utils.getScreenWidth(context) - Utils.dip2px(context,140f);
        imageView.setOnClickListener(this);
        chosepic = findViewById(R.id.choosepic);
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
        // Inherited spacing and size fields are applied after meWorks(); the cast below needs
        // dyna_line's parent to be a LinearLayout.
        contentTxt.setLineSpacing(lineSpacing, 1.2f);
        ViewGroup.LayoutParams dynaParas = dynaline.getLayoutParams();
        ((LinearLayout.LayoutParams)dynaParas).topMargin = authorTop;
        ((LinearLayout.LayoutParams)dynaParas).bottomMargin = authorBot;
        title.setTextSize(sTitle);
        contentTxt.setTextSize(sContent);
        author.setTextSize(sAuthor);
        dynasty.setTextSize(sAuthor);
    }
    /**
     * Uses the same modes as the other templates, but "indent" moves the first line of each
     * paragraph in by 60 px instead of 90. Null content leaves contentTxt unchanged.
     */
    private void setContentBold(){
        if (works.getContent() == null){
            return;
        }
        String workContent = works.getContent().replaceAll("\r", "");
        contentTxt.setText(workContent);
        if (works != null && "indent".equals(works.getLayout())) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(workContent);
            ssb.setSpan(new LeadingMarginSpan.Standard(60, 0), 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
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
            chosePicture(true);
        }
    }
}
