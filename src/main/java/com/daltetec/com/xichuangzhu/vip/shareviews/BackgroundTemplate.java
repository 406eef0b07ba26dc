/*
 * Builds a share card that shows a review's author and its quote over a background image the user
 * picks, and ties sharing to VIP status. The constructor inflates the layout and fills the text
 * once, and changeFont repeats that fill so a new typeface and the quote sizes from initText take
 * effect. Tapping the background opens the picker from BaseTemplate. canShare checks VIP status,
 * then the picture flag, then the base class's phone check, in that order.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.util.regex.Pattern;

/**
 * 分享的背景模块，有图片选择
 */

public class BackgroundTemplate extends BaseTemplate implements View.OnClickListener {
    /**
     * Kept so the click handlers can start activities; BaseTemplate holds its own copy for the
     * picker.
     */
    private Context context;
    private RelativeLayout shareLayout;

    private Review review;
    private FontTextView tvTopAuthor;
    private FontTextView tvContent;
    private String author;
    private String content;
    private LinearLayout open;
    private LinearLayout contentLine;
    private LinearLayout authLine;

    public BackgroundTemplate(Context context, Review review) {
        super(context);
        this.context = context;
        this.review = review;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.template_bg_view, this);
        open = findViewById(R.id.share_open);
        // Visibility comes from showOpen, so only non-VIP users see this; a tap sends a signed-out
        // user to login and a signed-in one to the VIP page.
        open.setVisibility(showOpen());
        open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == AVUser.getCurrentUser()) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    ActivityRouterUtils.goVipActivity(context);
                }
            }
        });
        imageView = findViewById(R.id.temp_bg);
        imageView.setOnClickListener(this);
        chosepic = findViewById(R.id.choospic);
        shareLayout = findViewById(R.id.share_layout);
        tvTopAuthor = findViewById(R.id.tv_top_author);
        tvContent = findViewById(R.id.tv_content);
        authLine = findViewById(R.id.auth_line);
        contentLine = findViewById(R.id.content_line);

        author = review.getAuthor();
        tvTopAuthor.setText(author);
        tvTopAuthor.setTypeface();
        content = review.getQuote();
        // Strips every whitespace character, including those inside the quote, so a quote such as
        // "a\nb c" is shown as "abc".
        content = Pattern.compile("\\s*|\t|\r|\n").matcher(content).replaceAll("");
        tvContent.setText(content);
        tvContent.setTypeface();

        changeSize(content);
    }

    private void changeSize(String content) {
        initText();
        tvContent.setTextSize(mContentSize);
        tvContent.setLineSpacing(0, 1.2f);
        // Gives the author row the top margin that initText has just loaded for the current quote
        // font.
        LayoutParams authLayou = (LayoutParams) authLine.getLayoutParams();
        authLayou.topMargin = mContentTop;
    }

    public void changeFont() {
        author = review.getAuthor();
        tvTopAuthor.setText(author);
        tvTopAuthor.setTypeface();
        content = review.getQuote();
        content = Pattern.compile("\\s*|\t|\r|\n").matcher(content).replaceAll("");
        tvContent.setText(content);
        tvContent.setTypeface();
        changeSize(content);
    }


    @Override
    public View getShareView() {
        return shareLayout;
    }

    @Override
    public boolean canShare() {
        // Order matters: a non-VIP user is sent to the VIP page before the picture is checked, and
        // only a VIP user with a picture reaches the phone check in BaseTemplate.
        if (!Utils.isVip(AVUser.getCurrentUser())) {
            ActivityRouterUtils.goVipActivity(context);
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
        switch (v.getId()) {
            case R.id.temp_bg:
                // No crop is requested for this template's background.
                chosePicture(false);
                break;
        }
    }
}
