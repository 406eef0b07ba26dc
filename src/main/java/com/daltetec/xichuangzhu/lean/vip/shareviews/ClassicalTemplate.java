/*
 * Builds a share card that shows a review's author at the top and its title and quote as a row of
 * separate clause views inside a horizontal scroller. The text is stripped of whitespace and split
 * at Chinese and ASCII punctuation. Each clause gets its own inflated item, added from the last
 * clause to the first. changeFont repeats that build after clearing the row, and onTouch
 * coordinates the scroller with its parent so sideways drags are not taken by both.
 */
package com.daltetec.xichuangzhu.lean.vip.shareviews;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XichuangzhuApplication;
import com.daltetec.xichuangzhu.lean.model.Review;
import com.daltetec.xichuangzhu.lean.utils.ScreenUtils;
import com.daltetec.xichuangzhu.lean.utils.Utils;
import com.daltetec.xichuangzhu.lean.widget.FontTextView;

import java.util.regex.Pattern;

public class ClassicalTemplate extends BaseTemplate implements View.OnTouchListener {
    //头部作者
    private FontTextView tvTopAuthor;
    //子句
    private LinearLayout linearLayout;
    private HorizontalScrollView horizontal;
    //数据
    private Review review;
    private String author; //作者
    private String title; //题目
    private String content; //摘录
    private LinearLayout shareLayout;
    private Context context;
    public ClassicalTemplate(Context context, Review review) {
        super(context);
        this.context = context;
        this.review = review;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.template_clas_view, this);
        horizontal = (HorizontalScrollView) findViewById(R.id.hori_root);
        horizontal.setOnTouchListener(this);
        shareLayout = findViewById(R.id.share_layout);
        linearLayout = findViewById(R.id.ll_middleLayout);

        //头部作者
        tvTopAuthor = findViewById(R.id.tv_top_author);
        author = review.getAuthor();
        tvTopAuthor.setText(author);
        tvTopAuthor.setTypeface();
        //获取题目和摘录
        title = review.getTitle();
        // The title is kept in a field because changeFont reuses it to rebuild the same text; an
        // empty title leaves just the quote.
        if(TextUtils.isEmpty(title)){
            content = review.getQuote();
        }else{
            // A title is joined to the quote with a full-width comma, so it becomes the first
            // clause after the split.
            content = title+"，"+review.getQuote();
        }
        content = Pattern.compile("\\s*|\t|\r|\n").matcher(content).replaceAll("");
        //子句
        String[] array = content.split("[，。：；？！、,;:]");
        // Splitting drops the punctuation marks, and String.split discards trailing empty strings,
        // so "床前明月光，疑是地上霜。" yields two clauses. Iterating backwards makes the last clause the
        // first child of the row.
        for (int i = array.length - 1; i >= 0; i--) {
            View views = inflate(context, R.layout.template_ver_item, null);
            FontTextView tv = (FontTextView) views.findViewById(R.id.tv_content);
            tv.setTypeface();
            tv.setText(array[i]);
            // One specific font style id gets the smaller 18 size; every other style uses 20.
            if(XichuangzhuApplication.getInstance().getFontStyle().equals("5bfff9a344d904005f8eaf50")){
                tv.setTextSize(18);
            }else{
                tv.setTextSize(20);
            }
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = Utils.dip2px(context, 5);
            linearLayout.addView(views, params);
        }
        reLayout();
    }

    /**
     * 设置分享布局最小宽度
     */
    private void reLayout() {
        // Keeps the card at least the screen width less 90 dp wide, even when there are few
        // clauses.
        shareLayout.setMinimumWidth(ScreenUtils.getScreenWidth(context) - ScreenUtils.dip2px(context, 90));
    }

    @Override
    public void changeFont() {
        //头部作者
        author = review.getAuthor();
        tvTopAuthor.setText(author);
        tvTopAuthor.setTypeface();
        //获取摘录
        content = TextUtils.isEmpty(title) ? review.getQuote() : title+"，"+review.getQuote();
        content = Pattern.compile("\\s*|\t|\r|\n").matcher(content).replaceAll("");
        //子句
        String[] array = content.split("[，。：；？！、,;:]");
        // Old clause views are removed first; otherwise the rebuilt clauses would be appended
        // after the previous ones.
        linearLayout.removeAllViews();
        for (int i = array.length - 1; i >= 0; i--) {
            View views = inflate(context, R.layout.template_ver_item, null);
            FontTextView tv = (FontTextView) views.findViewById(R.id.tv_content);
            tv.setTypeface();
            tv.setText(array[i]);
            if(XichuangzhuApplication.getInstance().getFontStyle().equals("5bfff9a344d904005f8eaf50")){
                tv.setTextSize(18);
            }else{
                tv.setTextSize(20);
            }
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = Utils.dip2px(context, 5);
            linearLayout.addView(views, params);
        }
    }

    @Override
    public View getShareView() {
        return shareLayout;
    }

    /**
     * Asks the parent not to intercept touches while the scroller can still move both ways, and
     * hands control back once it reaches either end.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 可向左滑动
        if (ViewCompat.canScrollHorizontally(horizontal, -1)

                // 可继续滑动
                && ViewCompat.canScrollHorizontally(horizontal, 0)) {
            // 通知父控件事件不再处理，防止图片左右划过时出现两个滑动动作
            getParent().requestDisallowInterceptTouchEvent(true);
        } else {
            // 不能左滑或者右滑时，将事件交给父布局处理
            getParent().requestDisallowInterceptTouchEvent(false);

        }
        // Returning false lets the HorizontalScrollView handle the touch itself as well.
        return false;
    }
}
