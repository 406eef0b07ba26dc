/*
 * Renders a review as a share card: the author line and up to four punctuation-split segments of
 * the title and quote are placed into inflated item views, using the inherited size and margin
 * fields. initText builds this text, and changeFont simply reruns it, so a font change rebuilds
 * every row. Tapping the background image calls chosePicture(false). canShare lets sharing go
 * ahead only for a VIP user who has added a picture, then defers to the superclass, and
 * getShareView returns the share layout as the view to share.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VerticalTemplate extends BaseTemplate implements View.OnClickListener{

    private Context context;

    private Review review;

    private LinearLayout shareLayout;

    private LinearLayout open;//打开会员开关

    private LinearLayout linearLayout; //作品布局
    private FontTextView tvTopAuthor;

    private String author;
    private String title;
    private String content;


    public VerticalTemplate(Context context, Review review) {
        super(context);
        this.context = context;
        this.review = review;

        initView();
    }

    private void initView() {
        inflate(context, R.layout.template_verti_view, this);
        open = (LinearLayout) findViewById(R.id.share_open);
        // showOpen decides whether the membership prompt bar is shown; the bar's own listener
        // sends the user to the VIP page.
        open.setVisibility(showOpen());

        open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRouterUtils.goVipActivity(context);
            }
        });
        imageView = (ImageView) findViewById(R.id.temp_bg);
        imageView.setOnClickListener(this);
        chosepic = (TextView) findViewById(R.id.choospic);
        shareLayout = (LinearLayout) findViewById(R.id.share_layout);
        linearLayout = (LinearLayout) findViewById(R.id.ll_middleLayout);
        tvTopAuthor = (FontTextView) findViewById(R.id.tv_top_author);
        // The view lookups above must happen before initText, because initText writes into those
        // views.
        initText();
    }

    @Override
    public void changeFont() {
        initText();
    }

    @Override
    public void initText() {
        super.initText();

        author = review.getAuthor();
        tvTopAuthor.setText(author);
        tvTopAuthor.setTextSize(mAuthorSize);
        tvTopAuthor.setTypeface();
        // The cast requires the author view's parent to be a RelativeLayout; any other parent
        // would throw ClassCastException.
        RelativeLayout.LayoutParams padParams = (RelativeLayout.LayoutParams)tvTopAuthor.getLayoutParams();
        padParams.bottomMargin = mAuthorTop;
        title = review.getTitle();

        // With an empty or null title only the quote is used; otherwise the title comes first,
        // joined by a full-width comma so it splits off as its own segment.
        if(TextUtils.isEmpty(title))
            content = review.getQuote();
        else
            content = title+"，"+review.getQuote();

        // Strips spaces, tabs and line breaks so that the segments hold only characters and
        // punctuation.
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
        Matcher m = p.matcher(content);
        content = m.replaceAll("");

        // Splits on full- and half-width punctuation, and trailing empty pieces are dropped, so
        // "A，B。" gives ["A","B"].
        String text[] = content.split("[，。：；？！、,;:]");

        // Clearing first stops a rerun from changeFont from appending a second copy of the rows.
        linearLayout.removeAllViews();
        // Walks backwards and keeps only indices 0 to 3, so at most four segments appear and the
        // first is added last; for five segments the rows are added as 3, 2, 1, 0 and segment 4 is
        // dropped.
        for(int i = text.length-1;i>=0;i--){
            if(i < 4) {
                View textLayout = inflate(context, R.layout.template_ver_item, null);
                FontTextView textView = (FontTextView) textLayout.findViewById(R.id.tv_content);
                textView.setTypeface();
                textView.setText(text[i]);
                textView.setTextSize(mContentSize);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = Utils.dip2px(context, 5);
                linearLayout.addView(textLayout, params);
            }
        }
    }

    @Override
    public View getShareView() {
        return shareLayout;
    }

    @Override
    public boolean canShare() {
        // The membership check runs first, so a non-VIP user is sent to the VIP page even if a
        // picture is already chosen.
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
    public void onClick(View v) {
        // Only the background image is handled here; the membership bar has its own listener.
        switch (v.getId()) {
            case R.id.temp_bg:
                chosePicture(false);
                break;
        }
    }
}
