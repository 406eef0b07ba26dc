/*
 * Builds a share card from a Review: a background image the user picks, the author line, and the
 * title plus quote cut at punctuation into one item per segment. initText rebuilds the items from
 * scratch when the card is built and on each changeFont call. It reads the size and margin fields
 * inherited from BaseTemplate after super.initText. Tapping the image calls chosePicture(true).
 * canShare refuses until the user is a VIP and a picture has been added, then defers to the base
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

public class RoundHTemplate extends BaseTemplate implements View.OnClickListener {
    private Context context;
    private LinearLayout shareLayout;
    private LinearLayout linearLayout;
    private FontTextView tvTopAuthor;

    private String title;
    private String author;
    private String content;

    private LinearLayout open;
    private Review review;
    public RoundHTemplate(Context context, Review review) {
        super(context);
        this.context = context;
        this.review = review;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.template_roundhor_view, this);
        open = (LinearLayout)findViewById(R.id.share_open);
        open.setVisibility(showOpen());
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRouterUtils.goVipActivity(context);
            }
        });
        shareLayout = (LinearLayout)findViewById(R.id.share_layout);
        imageView = (ImageView) findViewById(R.id.temp_bg);
        // Image height is the screen width minus Utils.dip2px(context, 140), so the picture's
        // height follows the device width.
        imageView.getLayoutParams().height = Utils.getScreenWidth(context) - Utils.dip2px(context, 140);
        imageView.setOnClickListener(this);
        chosepic = (TextView)findViewById(R.id. choosepic);
        linearLayout = findViewById(R.id.ll_middleLayout);
        tvTopAuthor = (FontTextView)findViewById(R.id.tv_top_author);
        initText();
    }


    @Override
    public void initText() {
        // super.initText runs first, before mAuthorSize, mContentSize and mContentTop are read
        // below. TextUtils.isEmpty treats both null and "" as no title.
        super.initText();
        author = review.getAuthor();
        tvTopAuthor.setText(author);
        tvTopAuthor.setTextSize(mAuthorSize);
        tvTopAuthor.setTypeface();
        title = review.getTitle();
        if (TextUtils.isEmpty(title)) {
            content = review.getQuote();
        } else {
            // A title is joined to the quote with a full-width comma, so the split below makes the
            // title the first segment.
            content = title+"，"+review.getQuote();
        }
        // Removes every whitespace character, including line breaks, before the split.
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
        Matcher m = p.matcher(content);
        content = m.replaceAll("");
        // Splits on full-width and half-width punctuation. String.split drops trailing empty
        // pieces, so "AB，CD。" gives two items. Two marks in a row leave an empty item between
        // them.
        String[] cons = content.split("[，。：；？！、,;:]");
        linearLayout.removeAllViews();
        // Adds every segment in reading order, each with a bottom margin of mContentTop.
        for (int i = 0; i <= cons.length - 1; i++) {
            View model = View.inflate(context, R.layout.template_hor_item, null);
            FontTextView tvVerItem = model.findViewById(R.id.tv_content);
            tvVerItem.setTypeface();
            tvVerItem.setText(cons[i]);
            tvVerItem.setTextSize(mContentSize);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = mContentTop;
            linearLayout.addView(model, lp);
        }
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
            chosePicture(true);
        }
    }

}
