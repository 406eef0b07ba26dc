/*
 * Builds a share card from a Review: a background image the user picks, the author line, and up to
 * four vertical text items cut from the title and quote at punctuation. initText clears and
 * rebuilds the items when the card is built and on each changeFont call. It reads sizes from the
 * fields inherited from BaseTemplate after super.initText has run. Tapping the image calls
 * chosePicture(false). canShare needs a VIP user and an added picture before it defers to the base
 * class.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class VerticalCenTemplate extends BaseTemplate implements View.OnClickListener {
    private Context context;
    private LinearLayout shareLayout,linearLayout;
    private FontTextView tvTopAuthor;
    private LinearLayout open;
    private Review review;
    private String title;
    private String content;
    private String author;
    public VerticalCenTemplate(Context context, Review review) {
        super(context);
        this.context = context;
        this.review = review;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.template_verticen_view,this);
        open = (LinearLayout)findViewById(R.id.share_open);
        open.setVisibility(showOpen());
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRouterUtils.goVipActivity(context);
            }
        });
        imageView = (ImageView) findViewById(R.id.temp_bg);
        imageView.setOnClickListener(this);
        chosepic = (TextView)findViewById(R.id. choospic);
        shareLayout = (LinearLayout)findViewById(R.id.share_layout);
        linearLayout = findViewById(R.id.ll_middleLayout);
        tvTopAuthor = (FontTextView)findViewById(R.id.tv_top_author);
        initText();
    }
    @Override
    public void changeFont() {
        initText();
    }
    @Override
    public void initText() {
        // super.initText runs before mAuthorSize and mContentSize are read below.
        // TextUtils.isEmpty treats both null and "" as no title.
        super.initText();
        author = review.getAuthor();
        tvTopAuthor.setText(author);
        tvTopAuthor.setTextSize(mAuthorSize);
        tvTopAuthor.setTypeface();
        title = review.getTitle();
        if (TextUtils.isEmpty(title)) {
            content = review.getQuote();
        } else {
            // A title is joined to the quote with a full-width comma, so the split makes it the
            // first segment.
            content = title+"，"+review.getQuote();
        }
        // Removes every whitespace character, including line breaks, before the split.
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
        Matcher m = p.matcher(content);
        content = m.replaceAll("");
        // Splits on full-width and half-width punctuation. Trailing empty pieces are dropped, so
        // "AB，CD。" gives two segments. Two marks in a row leave an empty one.
        String[] cons = content.split("[，。：；？！、,;:]");
        linearLayout.removeAllViews();
        // Goes from the last segment to the first but keeps only indices 0 to 3. They are added as
        // 3, 2, 1, 0, so segment 0 ends up as the last child. With six segments, segments 4 and 5
        // are dropped.
        for (int i = cons.length - 1; i >= 0; i--) {
            if (i < 4){
                View model = View.inflate(context, R.layout.template_ver_item, null);
                FontTextView tvVerItem = model.findViewById(R.id.tv_content);
                tvVerItem.setTypeface();
                tvVerItem.setText(cons[i]);
                tvVerItem.setTextSize(mContentSize);
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                lp.leftMargin = Utils.dip2px(context,5);
                linearLayout.addView(model, lp);
            }
        }
    }

    @Override
    public View getShareView() {
        return shareLayout;
    }

    @Override
    public boolean canShare() {
        if (!Utils.isVip(AVUser.getCurrentUser())){
            ActivityRouterUtils.goVipActivity(context);
            return false;
        }
        // Shows a prompt asking the user to pick an image and blocks sharing until a picture is
        // added.
        if (!isAddPicture) {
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
