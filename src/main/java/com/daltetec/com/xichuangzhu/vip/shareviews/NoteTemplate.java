/*
 * Builds a note-style share card from a Review, with the author at the top and the title and quote
 * broken into phrase items inside a horizontally scrolling area. The constructor inflates the
 * layout and wires the VIP button and the scroller's touch handling, then initText fills in the
 * content; changeFont reruns initText. After each rebuild, reLayout sets minimum widths from the
 * screen width. Sharing needs only a VIP user before the base class check, and phone sharing is
 * always allowed.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.util.regex.Pattern;

public class NoteTemplate extends BaseTemplate implements View.OnTouchListener {
    private LinearLayout shareLayout;
    private LinearLayout share_inner;
    private HorizontalScrollView horizontal;
    private String content;
    private String title;
    private String author;
    private LinearLayout linearLayout;
    private FontTextView tvTopAuthor;
    private LinearLayout open;
    private Context context;
    private Review review;

    public NoteTemplate(Context context, Review review) {
        super(context);
        this.context=context;
        this.review=review;
        // context and review are assigned first because initView ends in initText, which reads
        // both.
        initView();
    }

    private void initView() {
        inflate(context, R.layout.template_note_view,this);
        open = findViewById(R.id.share_open);
        open.setVisibility(showOpen());
        open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRouterUtils.goVipActivity(context);
            }
        });
        horizontal = findViewById(R.id.hori_root);
        // Touches on the scroller go to onTouch, which decides whether the parent may intercept
        // them.
        horizontal.setOnTouchListener(this);
        shareLayout = findViewById(R.id.share_layout);
        share_inner = findViewById(R.id.share_inner);
        linearLayout = findViewById(R.id.ll_middleLayout);
        tvTopAuthor = findViewById(R.id.tv_top_author);
        initText();
    }

    private void reLayout(){
        // Minimum widths follow the screen: the outer layout is at least the screen width minus
        // 100dp and the inner one minus 130dp, e.g. 300dp and 270dp on a 400dp-wide screen.
        shareLayout.setMinimumWidth(ScreenUtils.getScreenWidth(context)-ScreenUtils.dip2px(context,100));
        share_inner.setMinimumWidth(ScreenUtils.getScreenWidth(context)-ScreenUtils.dip2px(context,130));
    }

    @Override
    public void changeFont() {
        initText();
    }

    @Override
    public void initText() {
        // Runs before the inherited mAuthorSize, mContentSize and mAuthorTop are read.
        super.initText();
        author = review.getAuthor();
        tvTopAuthor.setText(author);
        tvTopAuthor.setTextSize(mAuthorSize);
        tvTopAuthor.setTypeface();
        ((RelativeLayout.LayoutParams)tvTopAuthor.getLayoutParams()).bottomMargin = mAuthorTop;

        title = review.getTitle();
        if(TextUtils.isEmpty(title)){
            content= review.getQuote();
        }else{
            content =title+"，"+review.getQuote();
        }
        // All whitespace is removed so that phrases break only on the punctuation in the split
        // below.
        content = Pattern.compile("\\s*|\t|\r|\n").matcher(content).replaceAll("");
        // Each run between punctuation marks becomes one item. split drops trailing empty pieces,
        // but adjacent marks produce an empty item.
        String[] arr = content.split("[，。：；？！、,;:]");
        linearLayout.removeAllViews();
        // Reverse order: the first child holds the last phrase, and the title phrase comes last.
        for (int i = arr.length-1; i >=0 ; i--) {
            View view = inflate(context, R.layout.template_note_item, null);
            FontTextView tvContent = view.findViewById(R.id.tv_content);
            tvContent.setTypeface();
            tvContent.setText(arr[i]);
            tvContent.setTextSize(mContentSize);
            linearLayout.addView(view);
            // These params belong to the text view inside the inflated item, so the 10dp margins
            // space the text within its own item.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)tvContent.getLayoutParams();
            layoutParams.leftMargin= ScreenUtils.dip2px(context,10);
            layoutParams.rightMargin= ScreenUtils.dip2px(context,10);
        }
        reLayout();
    }

    @Override
    public View getShareView() {
        return shareLayout;
    }

    @Override
    public boolean checkCanShareByPhone() {
        // Always true, so phone sharing is never blocked for this template.
        return true;
    }

    @Override
    public boolean canShare() {
        AVUser user = AVUser.getCurrentUser();
        boolean isPay = Utils.isVip(user);
        // Non-VIP users are sent to the VIP screen; unlike HorizontalTemplate, no picture is
        // required.
        if(!isPay){
            ActivityRouterUtils.goVipActivity(context);
            return false;
        }
        return super.canShare();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The parent is blocked from intercepting while the view can scroll either way; the event
        // itself is not consumed.
        if (ViewCompat.canScrollHorizontally(horizontal, -1) || ViewCompat.canScrollHorizontally(horizontal, 1)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return false;
    }


}
