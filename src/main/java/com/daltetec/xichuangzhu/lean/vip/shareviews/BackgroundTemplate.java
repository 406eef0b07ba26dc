/*
 * Builds a members-only share card that lays a review's author and quote over a background picture
 * the user chooses. The constructor inflates the layout and fills the text, and changeFont
 * re-reads the review and reapplies the typeface after a font change. Tapping the background
 * starts picture selection through BaseTemplate. canShare gates sharing on membership and on a
 * picture having been added.
 */
package com.daltetec.xichuangzhu.lean.vip.shareviews;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVUser;
import com.daltetec.xichuangzhu.lean.R;
import com.daltetec.xichuangzhu.lean.login.LoginActivity;
import com.daltetec.xichuangzhu.lean.model.Review;
import com.daltetec.xichuangzhu.lean.utils.ToastUtils;
import com.daltetec.xichuangzhu.lean.utils.Utils;
import com.daltetec.xichuangzhu.lean.vip.VipIntroduceActivity;
import com.daltetec.xichuangzhu.lean.widget.FontTextView;

import java.util.regex.Pattern;

public class BackgroundTemplate extends BaseTemplate implements View.OnClickListener {
    //头部作者
    private FontTextView tvTopAuthor; //作者
    private FontTextView tvContent; //摘录
    private LinearLayout open; //开通会员
    //数据
    private Review review;
    private String author; //作者
    private String content; //摘录
    private RelativeLayout shareLayout;
    private Context context;

    public BackgroundTemplate(Context context, Review review) {
        super(context);
        this.context = context;
        this.review = review;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.template_bg_view, this);
        open = findViewById(R.id.share_open);
        // The open-membership entry is shown only to non-members, as decided by showOpen.
        open.setVisibility(showOpen());
        open.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A signed-out user is sent to log in first; a signed-in one goes straight to the
                // membership introduction.
                if(AVUser.getCurrentUser() == null){
                    context.startActivity(new Intent(context, LoginActivity.class));
                }else {
                    context.startActivity(new Intent(context, VipIntroduceActivity.class));
                }
            }
        });
        imageView = findViewById(R.id.temp_bg);
        imageView.setOnClickListener(this);
        chosepic = findViewById(R.id.choospic);
        shareLayout = findViewById(R.id.share_layout);
        tvTopAuthor = findViewById(R.id.tv_top_author);
        tvContent = findViewById(R.id.tv_content);
        author = review.getAuthor();
        tvTopAuthor.setText(author);
        tvTopAuthor.setTypeface();
        //获取摘录
        content = review.getQuote();
        // Strips spaces, tabs and line breaks, so the quote becomes one unbroken line before its
        // size is chosen.
        content = Pattern.compile("\\s*|\t|\r|\n").matcher(content).replaceAll("");
        tvContent.setText(content);
        tvContent.setTypeface();
        changeSize(content);
    }
    /**
     * 设置文字大小
     * 前两句超过10字时缩小字体
     */
    private void changeSize(String content) {
        //子句
        String[] array = content.split("[，。：；？！、,;:]");
        // Sums the lengths of at most the first two clauses, because the loop stops after index 1.
        // For "床前明月光，疑是地上霜。" that is 5 + 5 = 10, which keeps 18; clauses of 6 and 5 give 11, which
        // drops the size to 14. A quote with one clause uses just that clause.
        int length = 0;
        for(int i=0;i<=array.length-1;i++){
            length = length+array[i].length();
            if( i == 1)
                break;
        }
        //判断大小
        if(length>10){
            tvContent.setTextSize(14);
        }else{
            tvContent.setTextSize(18);
        }
    }

    @Override
    public void changeFont() {
        author = review.getAuthor();
        tvTopAuthor.setText(author);
        tvTopAuthor.setTypeface();
        //获取摘录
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
        // The checks run in order: a non-member gets a toast and the membership page, and only
        // members reach the picture check. Passing both defers to BaseTemplate, which returns
        // true.
        if (!Utils.isVip(AVUser.getCurrentUser())) {
            ToastUtils.shortShowToast("请先开通会员");
            context.startActivity(new Intent(context, VipIntroduceActivity.class));
            return false;
        }
        // Sharing fails while isAddPicture is still false, since no background picture has been
        // chosen.
        if(!isAddPicture){
            ToastUtils.shortShowToast("请选择图片");
            return false;
        }
        return super.canShare();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.temp_bg:
                // Here false is stored as BaseTemplate's crop flag for this request.
                chosePicture(false);
                break;
            default:
                break;
        }

    }

}
