/*
 * Builds a shareable card from a chosen background picture plus the poem's title, bracketed
 * dynasty, author and content. It uses the same VIP-then-picture checks and "indent" paragraph
 * handling as the round-picture template. setWorkFont picks one of three styles from the stored
 * poetry font group. Each style sets text sizes, title and content line spacing, and the vertical
 * margins of the dynasty row, and changeFont reapplies them. Tapping the background starts the
 * inherited picture chooser.
 */
package com.daltetec.xichuangzhu.lean.vip.shareviews;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.SharedParametersService;
import com.daltetec.xichuangzhu.lean.login.LoginActivity;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;
import com.daltetec.xichuangzhu.lean.utils.ScreenUtils;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;
import com.daltetec.xichuangzhu.lean.utils.Utils;
import com.daltetec.xichuangzhu.lean.vip.VipIntroduceActivity;
import com.daltetec.xichuangzhu.lean.widget.FontTextView;

/**
 * 非诗词摘录样式
 */

public class PVerticalTemplate extends BaseTemplate implements View.OnClickListener {
    private LinearLayout shareLayout;
    private Context context;
    private Works works;
    private FontTextView title, contentTxt, author, dynasty;
    /**
     * Row holding the dynasty and author; its margins are replaced on every setWorkFont call.
     */
    private LinearLayout dynaline;
    private LinearLayout open;

    public PVerticalTemplate(Context context, Works works) {
        super(context);
        this.context = context;
        this.works = works;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.template_vertip_view, this);
        open = findViewById(R.id.share_open);
        // A click sends a logged-out user to login and a logged-in one to the VIP introduction.
        open.setVisibility(showOpen());
        open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    context.startActivity(new Intent(context, VipIntroduceActivity.class));
                }
            }
        });
        // imageView and chosepic are inherited fields filled from this layout; the picture's
        // height is left to the layout.
        imageView = findViewById(R.id.temp_bg);
        imageView.setOnClickListener(this);
        chosepic = findViewById(R.id.choospic);
        shareLayout = findViewById(R.id.share_layout);
        title = findViewById(R.id.work_title);
        author = findViewById(R.id.author);
        dynasty = findViewById(R.id.dynasty);
        contentTxt = findViewById(R.id.work_content);
        dynaline = findViewById(R.id.dyna_line);
        title.setText(works.getTitle());
        dynasty.setText("[" + works.getDynasty() + "]");
        author.setText(works.getAuthor());
        setContentBold();
        setWorkFont();
    }

    private void setWorkFont() {
        title.setPoetryTypeface();
        contentTxt.setPoetryTypeface();
        author.setPoetryTypeface();
        dynasty.setPoetryTypeface();
        String id = SharedParametersService.getStringValue(context, "FONT_GROUP_POETRY");
        // Empty id or this id: 15 sp content, author and dynasty, 20 sp title, 15 dp above and
        // below the dynasty row, and line spacing multiplied by 1.3 for the title and 1.5 for the
        // content.
        if (TextUtils.isEmpty(id) || id.equals("5c0b87a9303f39005f7233e5")) {
            contentTxt.setTextSize(15);
            author.setTextSize(15);
            dynasty.setTextSize(15);
            title.setTextSize(20);
            // New params replace the row's previous ones, so margins from an earlier font group
            // never carry over.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = ScreenUtils.dip2px(context, 15f);
            params.bottomMargin = ScreenUtils.dip2px(context, 15f);
            dynaline.setLayoutParams(params);
            title.setLineSpacing(0f, 1.3f);
            contentTxt.setLineSpacing(0f, 1.5f);
        } else if (id.equals("5bfff9a344d904005f8eaf50")) {
            contentTxt.setTextSize(15);
            author.setTextSize(15);
            dynasty.setTextSize(15);
            title.setTextSize(20);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Negative margins pull the dynasty row up into the title by 10 dp and the content up
            // by 8 dp. The tighter line spacing of 1.0 and 1.3 goes with them.
            params.topMargin = -ScreenUtils.dip2px(context, 10f);
            params.bottomMargin = -ScreenUtils.dip2px(context, 8f);
            dynaline.setLayoutParams(params);
            title.setLineSpacing(0f, 1.0f);
            contentTxt.setLineSpacing(0f, 1.3f);
        } else {
            // Any other group gets sizes one step larger, with the same margins and spacing as the
            // first branch.
            contentTxt.setTextSize(16);
            author.setTextSize(16);
            dynasty.setTextSize(16);
            title.setTextSize(21);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = ScreenUtils.dip2px(context, 15f);
            params.bottomMargin = ScreenUtils.dip2px(context, 15f);
            dynaline.setLayoutParams(params);
            title.setLineSpacing(0f, 1.3f);
            contentTxt.setLineSpacing(0f, 1.5f);
        }
    }

    private void setContentBold() {
        String content = works.getContent();
        if (content == null)
            return;
        contentTxt.setText(content);
        // The "indent" layout indents each paragraph's first line by 60 px. Other layouts keep the
        // plain text set above.
        if (works != null && "indent".equals(works.getLayout())) {
            SpannableStringBuilder style = new SpannableStringBuilder(content);
            LeadingMarginSpan.Standard what = new LeadingMarginSpan.Standard(60, 0);
            style.setSpan(what, 0, style.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            contentTxt.setText(style);
        } else if (works != null && "center".equals(works.getLayout())) {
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
        // The VIP check runs before the picture check; non-VIP users are sent to the VIP page.
        if (!Utils.isVip(AVUser.getCurrentUser())) {
            ToastUtils.shortShowToast("请先开通会员");
            context.startActivity(new Intent(context, VipIntroduceActivity.class));
            return false;
        }
        if (!isAddPicture) {
            ToastUtils.shortShowToast("请选择图片");
            return false;
        }
        return super.canShare();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.temp_bg) {
            // Passes false to the inherited picker, where the round-picture template passes true.
            chosePicture(false);
        }
    }
}
