/*
 * Lays out a review as vertical columns, one per clause, inside a horizontal scroller, with the
 * author above them. initText, run from the constructor and again from changeFont, loads the sizes
 * from BaseTemplate, rebuilds every column from scratch and then sets the card's minimum width.
 * Touch handling stops the parent from taking horizontal drags while the scroller can move.
 * Sharing from this template skips both the phone check and the VIP overlay.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.util.regex.Pattern;

/**
 * 竖版分享
 */

public class ClassicalTemplate extends BaseTemplate implements View.OnTouchListener {
    private Context context;
    private LinearLayout shareLayout;
    private LinearLayout linearLayout;

    private Review review;
    private FontTextView tvTopAuthor;
    private HorizontalScrollView horizontal;
    private String author;

    private String content;
    private String title;

    public ClassicalTemplate(Context context, Review review) {
        super(context);
        this.context = context;
        this.review = review;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.template_clas_view, this);
        horizontal = findViewById(R.id.hori_root);
        horizontal.setOnTouchListener(this);
        shareLayout = findViewById(R.id.share_layout);
        linearLayout = findViewById(R.id.ll_middleLayout);
        tvTopAuthor = findViewById(R.id.tv_top_author);

        initText();
    }

    private void reLayout() {
        // The minimum width is the screen width less 100dp, so a short review still fills most of
        // the card.
        shareLayout.setMinimumWidth(ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 100));
    }

    public void initText() {
        super.initText();
        author = review.getAuthor();
        tvTopAuthor.setText(author);
        tvTopAuthor.setTextSize(mAuthorSize);
        tvTopAuthor.setTypeface();
        LinearLayout.LayoutParams meParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // These new params replace any set in the layout file, keeping only this bottom margin.
        meParam.bottomMargin = mAuthorTop;
        tvTopAuthor.setLayoutParams(meParam);

        title = review.getTitle();
        if (TextUtils.isEmpty(title)) {
            content = review.getQuote();
        } else {
            // A title is joined with a comma, so after the split below it becomes its own first
            // column.
            content = title + "，" + review.getQuote();
        }
        content = Pattern.compile("\\s*|\t|\r|\n").matcher(content).replaceAll("");
        linearLayout.removeAllViews();
        // Splits on Chinese and ASCII punctuation. A trailing mark adds no empty column because
        // split drops trailing empty strings: "甲，乙。" gives ["甲","乙"], and the loop adds 乙 first,
        // then 甲.
        String[] split = content.split("[，。：；？！、,;:]");

        // 从右往左排列各句
        for (int i = split.length - 1; i >= 0; i--) {
            View inflate = inflate(context, R.layout.template_ver_item, null);
            FontTextView tvContent = inflate.findViewById(R.id.tv_content);
            tvContent.setTypeface();
            tvContent.setText(split[i]);
            tvContent.setTextSize(mContentSize);
            LinearLayout.LayoutParams liParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            liParam.leftMargin = Utils.dip2px(context, 5);
            linearLayout.addView(inflate, liParam);
        }
        reLayout();
    }

    public void changeFont() {
        initText();
    }

    @Override
    public View getShareView() {
        return shareLayout;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (ViewCompat.canScrollHorizontally(horizontal, -1) || ViewCompat.canScrollHorizontally(horizontal, 1)) {
            // Returning false below still lets the scroller handle the event; this step only
            // decides whether ancestors may intercept it.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return false;
    }

    @Override
    public boolean checkCanShareByPhone() {
        // Always true, so canShare never asks for a phone check for this template.
        return true;
    }
    @Override
    protected int showOpen() {
        // Because this returns GONE, setPicture never lays the overlay on this card.
        return View.GONE;
    }
}
