/*
 * Builds a shareable card with a user-chosen background picture above the poem's title, bracketed
 * dynasty, author and content. The picture area's height is tied to the screen width, and tapping
 * it starts picture choice through the inherited chosePicture. Text sizes follow the stored poetry
 * font group and are reapplied by changeFont. Content with the "indent" layout gets an indented
 * first line in each paragraph. Sharing needs VIP status and a picked picture, recorded in the
 * inherited isAddPicture flag, before the base check.
 */
package com.daltetec.xichuangzhu.lean.vip.shareviews;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.SharedParametersService;
import com.daltetec.xichuangzhu.lean.login.LoginActivity;
import com.daltetec.xichuangzhu.lean.poetry.model.Works;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;
import com.daltetec.xichuangzhu.lean.utils.Utils;
import com.daltetec.xichuangzhu.lean.vip.VipIntroduceActivity;
import com.daltetec.xichuangzhu.lean.widget.FontTextView;

/**
 * 图片背景竖版样式
 */

public class PRoundVTemplate extends BaseTemplate implements View.OnClickListener {
    private LinearLayout shareLayout;
    private Context context;
    private Works works;
    private FontTextView title, contentTxt, author, dynasty;
    private LinearLayout open;

    public PRoundVTemplate(Context context, Works works) {
        super(context);
        this.context = context;
        this.works = works;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.template_roundp_view, this);
        open = findViewById(R.id.share_open);
        open.setVisibility(showOpen());
        // A click sends a logged-out user to login and a logged-in one to the VIP introduction.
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
        shareLayout = findViewById(R.id.share_layout);
        // imageView and chosepic are inherited fields that this class fills in from its own
        // layout.
        imageView = findViewById(R.id.temp_bg);
        // Height is screen width minus 140 dp; a 1080 px screen at density 3 gives 1080 − 420 =
        // 660 px.
        imageView.getLayoutParams().height = Utils.getScreenWidth(context) - Utils.dip2px(context, 140f);
        imageView.setOnClickListener(this);
        chosepic = findViewById(R.id.choosepic);
        title = findViewById(R.id.work_title);
        author = findViewById(R.id.author);
        dynasty = findViewById(R.id.dynasty);
        contentTxt = findViewById(R.id.work_content);
        title.setText(works.getTitle());
        // Dynasty is shown wrapped in square brackets.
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
        // isEmpty is tested first, so a null id never reaches equals. An empty id or this one gets
        // the smaller sizes; any other group gets sizes one step larger.
        if (TextUtils.isEmpty(id) || id.equals("5c0b87a9303f39005f7233e5")) {
            contentTxt.setTextSize(16);
            author.setTextSize(15);
            dynasty.setTextSize(15);
            title.setTextSize(20);
        } else {
            contentTxt.setTextSize(17);
            author.setTextSize(16);
            dynasty.setTextSize(16);
            title.setTextSize(21);
        }
    }

    private void setContentBold() {
        String content = works.getContent();
        // With no content the work_content view keeps whatever text the layout gave it.
        if (content == null)
            return;
        // Plain text is set first, so any layout other than "indent" shows the content unchanged.
        contentTxt.setText(content);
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
        // The VIP check comes first, so a non-VIP user is sent to the VIP page even without a
        // picture.
        if (!Utils.isVip(AVUser.getCurrentUser())) {
            ToastUtils.shortShowToast("请先开通会员");
            context.startActivity(new Intent(context, VipIntroduceActivity.class));
            return false;
        }
        // isAddPicture is inherited; without a picked picture the share stops with a toast asking
        // the user to choose one.
        if (!isAddPicture) {
            ToastUtils.shortShowToast("请选择图片");
            return false;
        }
        return super.canShare();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.temp_bg) {
            // Passes true to the inherited picker; the vertical template passes false for the same
            // tap.
            chosePicture(true);
        }
    }
}
