/*
 * Builds a share card that shows a quote as up to four short segments, using the review's author,
 * title and quote. The constructor inflates the layout, wires the open button and the background
 * image, and then builds the segments. changeFont rebuilds the author line and the segments with
 * the same steps after a font change. canShare gates sharing on a VIP account, then on a chosen
 * picture, then on the base class check.
 */
package com.daltetec.xichuangzhu.lean.vip.shareviews;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.XichuangzhuApplication;
import com.daltetec.xichuangzhu.lean.login.LoginActivity;
import com.daltetec.xichuangzhu.lean.model.Review;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;
import com.daltetec.xichuangzhu.lean.utils.Utils;
import com.daltetec.xichuangzhu.lean.vip.VipIntroduceActivity;
import com.daltetec.xichuangzhu.lean.widget.FontTextView;

import java.util.regex.Pattern;

public class VerticalTemplate extends BaseTemplate implements View.OnClickListener{
    private Context context;
    private Review review;
    private FontTextView tvTopAuthor;
    private LinearLayout linearLayout;
    private LinearLayout shareLayout, open;
    private String title, content, author;

    public VerticalTemplate(final Context context, Review review) {
        super(context);
        this.context=context;
        this.review=review;
        initView();
    }

    private void initView() {
        // Inflates into this view, so the findViewById calls below search the template's own
        // children.
        inflate(context, R.layout.template_verti_view, this);
        open=findViewById(R.id.share_open);
        // showOpen comes from the base class and decides whether the open-membership entry is
        // shown.
        open.setVisibility(showOpen());
        open.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a logged-in user the tap leads to the login screen; otherwise it opens
                // the VIP introduction.
                if (AVUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    context.startActivity(new Intent(context, VipIntroduceActivity.class));
                }
            }
        });

        imageView = findViewById(R.id.temp_bg);
        // Tapping the background goes through onClick below, which starts picture selection.
        imageView.setOnClickListener(this);

        chosepic = findViewById(R.id.choospic);
        shareLayout=findViewById(R.id.share_layout);
        linearLayout = findViewById(R.id.ll_middleLayout);
        tvTopAuthor = findViewById(R.id.tv_top_author);
        author = review.getAuthor();
        tvTopAuthor.setText(author);
        tvTopAuthor.setTypeface();
        title = review.getTitle();
        if (TextUtils.isEmpty(title)) {
            content = review.getQuote();
        } else {
            // A non-empty title is joined to the quote with a full-width comma, so the title
            // becomes the first segment after splitting.
            content =title+"，"+ review.getQuote();
        }

        //移除空白字符串
        content = Pattern.compile("\\s*|\t|\r|\n").matcher(content).replaceAll("");
        // Splits on both full-width and ASCII punctuation; String.split drops trailing empty
        // pieces, so a final "。" yields no extra segment.
        String[] contents = content.split("[，。：；？！、,;:]");
        // The loop runs backwards but keeps only indices 0 to 3, so at most the first four
        // segments are added, last first. For "春眠不觉晓，处处闻啼鸟。" index 1 "处处闻啼鸟" is added before index
        // 0 "春眠不觉晓".
        for (int i = contents.length - 1; i >= 0; i--) {
            if (i<4) {
                View contentView = inflate(context, R.layout.template_ver_item, null);
                FontTextView fontTextView = contentView.findViewById(R.id.tv_content);
                fontTextView.setTypeface();
                fontTextView.setText(contents[i]);
                // One particular font style gets size 18 instead of 20.
                if (XichuangzhuApplication.getInstance().getFontStyle().equals("5bfff9a344d904005f8eaf50")){
                    fontTextView.setTextSize(18);
                }else {
                    fontTextView.setTextSize(20);
                }
                LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                mParams.leftMargin = Utils.dip2px(context, 5);

                linearLayout.addView(contentView, mParams);
            }
        }
    }

    @Override
    public void changeFont(){
        // Like initView, this rebuild keeps the title prefix in front of the quote.
        author = review.getAuthor();
        tvTopAuthor.setText(author);
        tvTopAuthor.setTypeface();
        title = review.getTitle();
        if (TextUtils.isEmpty(title)) {
            content = review.getQuote();
        } else {
            content =title+"，"+ review.getQuote();
        }
        content = Pattern.compile("\\s*|\t|\r|\n").matcher(content).replaceAll("");
        String[] contents = content.split("[，。：；？！、,;:]");
        // Clears the old segment views first, so a rebuild does not append a second copy.
        linearLayout.removeAllViews();
        for (int i = contents.length - 1; i >= 0; i--) {
            if (i<4) {
                View view = inflate(context, R.layout.template_ver_item, null);
                FontTextView fontTextView = view.findViewById(R.id.tv_content);
                fontTextView.setTypeface();
                fontTextView.setText(contents[i]);
                if (XichuangzhuApplication.getInstance().getFontStyle().equals("5bfff9a344d904005f8eaf50")){
                    fontTextView.setTextSize(18);
                }else {
                    fontTextView.setTextSize(20);
                }
                LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                mParams.leftMargin = Utils.dip2px(context, 5);

                linearLayout.addView(view, mParams);
            }
        }
    }

    @Override
    public View getShareView() {
        return shareLayout;
    }

    @Override
    public boolean canShare() {
        // The VIP check runs first; a non-VIP user is sent to the membership screen even if no
        // picture was chosen.
        if (!Utils.isVip(AVUser.getCurrentUser())){
            ToastUtils.shortShowToast("请先开通会员");
            context.startActivity(new Intent(context, VipIntroduceActivity.class));
            return false;
        }
        // isAddPicture is inherited state that must be true before sharing goes on.
        if (!isAddPicture){
            ToastUtils.shortShowToast("请选择图片");
            return false;
        }
        return super.canShare();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.temp_bg) {
            chosePicture(false);
        }
    }

}
