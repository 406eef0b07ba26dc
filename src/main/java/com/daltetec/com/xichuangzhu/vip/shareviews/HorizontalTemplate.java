/*
 * Builds a shareable quote card from a Review, with a picture column and a text column side by
 * side inside a horizontal scroller. The constructor inflates the layout and wires the listeners
 * in initView, which ends by calling initText to fill the author label and the phrase items.
 * changeFont simply reruns initText. relayout runs at the end of every initText and uses gravity
 * to decide which column sits on the right. canShare requires a VIP user and a chosen picture
 * before it defers to the base class, and getShareView returns shareLayout as the area to capture.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.util.regex.Pattern;

public class HorizontalTemplate extends BaseTemplate implements View.OnTouchListener, View.OnClickListener {
    private LinearLayout open;
    /**
     * 0 puts the text column to the right of the image column; any other value puts the image to
     * the right of the text.
     */
    private int gravity;
    private HorizontalScrollView horizontal;
    private LinearLayout textLine;
    private FrameLayout imgLine;
    private String content;
    private String author;
    private String title;
    private RelativeLayout shareLayout;
    private LinearLayout linearLayout;
    private FontTextView tvTopAuthor;
    private Context context;
    private Review review;

    public HorizontalTemplate(Context context, final Review review, int gravity) {
        super(context);
        this.context = context;
        this.review = review;
        this.gravity = gravity;
        // context and review are assigned before this call because initView ends in initText,
        // which reads both.
        initView();
    }


    private void initView() {
        inflate(context, R.layout.template_hori_view, this);
        open = findViewById(R.id.share_open);
        // The value returned by showOpen() is used directly as the visibility of the VIP entry
        // button; tapping the button opens the VIP screen.
        open.setVisibility(showOpen());
        open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRouterUtils.goVipActivity(context);
            }
        });
        shareLayout = findViewById(R.id.share_layout);
        textLine = findViewById(R.id.quot_line_in);
        imgLine = findViewById(R.id.img_line);
        horizontal = findViewById(R.id.hori_root);
        horizontal.setOnTouchListener(this);
        imageView = findViewById(R.id.temp_bg);
        chosepic = findViewById(R.id.chosepic);
        // Tapping the background image starts picture selection through onClick.
        imageView.setOnClickListener(this);
        linearLayout = findViewById(R.id.ll_middleLayout);
        tvTopAuthor = findViewById(R.id.tv_top_author);
        initText();
    }

    private void relayout(){
        // Only adds a RIGHT_OF rule and never removes one; gravity is fixed at construction, so
        // each call from initText adds the same rule again.
        if(gravity==0){
            ((RelativeLayout.LayoutParams)textLine.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF,R.id.img_line);
        }else{
            ((RelativeLayout.LayoutParams)imgLine.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF,R.id.quot_line_in);
        }
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the view can scroll either way the parent is told to stop intercepting; otherwise
        // the parent may take the gesture.
        if (ViewCompat.canScrollHorizontally(horizontal, -1) || ViewCompat.canScrollHorizontally(horizontal, 1)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        // Returning false leaves the event to the HorizontalScrollView, so it still scrolls.
        return false;
    }

    @Override
    public void initText() {
        // Runs before the inherited mAuthorSize, mContentSize and mAuthorTop are read below.
        super.initText();
        author = review.getAuthor();
        tvTopAuthor.setText(author);
        tvTopAuthor.setTextSize(mAuthorSize);
        tvTopAuthor.setTypeface();
        ((RelativeLayout.LayoutParams)tvTopAuthor.getLayoutParams()).bottomMargin = mAuthorTop;
        title = review.getTitle();
        if (TextUtils.isEmpty(title)) {
            content = review.getQuote();
        } else {
            // The title is joined to the quote with a full-width comma, so it becomes the first
            // phrase after splitting.
            content = title + "，" + review.getQuote();
        }
        // Removes all whitespace, including spaces inside the quote, so only punctuation decides
        // where phrases break.
        content = Pattern.compile("\\s*|\t|\r|\n").matcher(content).replaceAll("");
        // Example: title A and quote "B，C。" give "A，B，C。", which splits to [A, B, C]. String.split
        // drops the trailing empty piece, but two adjacent marks leave an empty phrase that still
        // gets an item.
        String[] arr = content.split("[，。：；？！、,;:]");
        linearLayout.removeAllViews();
        // Walks the phrases from last to first, so the first child added holds the final phrase
        // and the title phrase ends up last.
        for (int i = arr.length - 1; i >= 0; i--) {
            View view = inflate(context, R.layout.template_ver_item, null);
            FontTextView tvContent = view.findViewById(R.id.tv_content);
            tvContent.setTypeface();
            tvContent.setText(arr[i]);
            tvContent.setTextSize(mContentSize);
            tvContent.setLineSpacing(0f, 1.2f);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each phrase item gets a 5dp gap on its left.
            layoutParams.leftMargin = Utils.dip2px(context, 5);
            linearLayout.addView(view, layoutParams);

        }
        // Runs after every text rebuild, so a font change also reapplies the column order.
        relayout();
    }

    @Override
    public void changeFont() {
        initText();
    }

    @Override
    public View getShareView() {
        return shareLayout;
    }

    @Override
    public boolean canShare() {
        AVUser user = AVUser.getCurrentUser();
        boolean isPay = Utils.isVip(user);
        // VIP is checked first: a non-VIP user is sent to the VIP screen and never reaches the
        // picture check.
        if (!isPay) {
            ActivityRouterUtils.goVipActivity(context);
            return false;
        }
        // isAddPicture is inherited state; without a chosen picture a toast is shown and sharing
        // is refused.
        if (!isAddPicture) {
            ToastUtils.shortShowToast("请选择图片");
            return false;
        }
        return super.canShare();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.temp_bg) {
            // Only the background image id is handled, and it calls chosePicture with false.
            chosePicture(false);
        }

    }
}
