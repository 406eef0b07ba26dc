/*
 * Builds a vertical-text share card for one Works entry. The body goes to a NormalDividerViewV,
 * and the title is cut into columns one character wide. The card sits in a HorizontalScrollView
 * that starts scrolled to its right end. addTitle stores the FontGroup sizes in the textSize and
 * authorSize fields, and changeFont reuses them, so addTitle must run before changeFont sets the
 * author size. onTouch lets the scroll view keep horizontal drags while it can still scroll left,
 * and canShare sends non-VIP users to the VIP screen.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import cn.leancloud.AVUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ActivityRouterUtils;
import com.daltetec.com.xichuangzhu.utils.TextFontDownloader;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

public class PoetryDividerTemplateV extends BaseTemplate implements View.OnTouchListener {
    private Context context;
    private NormalDividerViewV dividerView;
    private LinearLayout shareLayout;
    private LinearLayout titleLIne;
    private FontTextView author;
    private Works works;
    private LinearLayout open;
    private HorizontalScrollView horizontal;
    private int textSize,authorSize;
    private int titPadding;
    public PoetryDividerTemplateV(Context context, Works works) {
        super(context);
        this.context = context;
        this.works = works;
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        titPadding = Utils.dip2px(context,3);
        init();
    }

    private void init() {
        inflate(context, R.layout.poetry_div_v_layout, this);
        horizontal = (HorizontalScrollView)findViewById(R.id.hori_root);
        // This template gets the scroll view's touches so that on each event it can decide whether
        // the parent may intercept them.
        horizontal.setOnTouchListener(this);
        dividerView = (NormalDividerViewV) findViewById(R.id.div_view);
        dividerView.setText(works);
        author = (FontTextView)findViewById(R.id.author);
        shareLayout = (LinearLayout) findViewById(R.id.woks_shot_layout);
        titleLIne = findViewById(R.id.title_Line);
        open = (LinearLayout)findViewById(R.id.share_open);
        open.setVisibility(showOpen());
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRouterUtils.goVipActivity(context);
            }
        });
        author.setText(works.getAuthor());
        author.setPoetryTypeface();
        // Posted so it runs after layout, when shareLayout has a real width; before layout the
        // width is 0. HorizontalScrollView clamps the value, so the scroll lands on the right end.
        horizontal.post(new Runnable() {
            @Override
            public void run() {
                int width=shareLayout.getWidth();//计算view的宽度
                horizontal.scrollTo(width,0);
            }
        });
        addTitle();
    }

    private void addTitle(){
        textSize = 24;
        authorSize = 18;
        FontGroup group =TextFontDownloader.getFontGroup();
        if (group!=null){
            textSize = group.getTitleSize();
            authorSize = group.getAuthorSize() -1;
        }
        // Clears the old title columns first, so changeFont can call this again without adding
        // duplicates.
        titleLIne.removeAllViews();
        String title = Utils.markTrans(works.getTitle());
        // Sets the column length in characters. A getSize of 20 is over 15, so it becomes 15. A
        // 16-character title is at least 14, so the length shrinks again to 11, and ceil(16/11)
        // gives two columns.
        int excepLen = dividerView.getSize();
        if (excepLen>15) excepLen = (int)(dividerView.getSize()*3/4.0f);
        if (title.length()>=excepLen-1){
            excepLen = (int)(excepLen*3/4.0f);
        }
        int colums = (int)Math.ceil((float)title.length()/(float)(excepLen));
        for (int i=0;i < colums;i++){
            FontTextView textView = new FontTextView(context);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0,0,titPadding,0);
            textView.setTextSize(textSize);
            textView.setTextColor(getResources().getColor(R.color.color_black));
            // A width of one em makes each column show one character per line.
            textView.setEms(1);
            textView.setLineSpacing(20,1);
            // The last column takes whatever remains. With 11 per column and 16 characters, column
            // 0 is 0..11 and column 1 is 11..16.
            String li = ((i+1)*excepLen>=title.length())?title.substring(i*excepLen):title.substring(i*excepLen,(i+1)*excepLen);
            Log.i("ti==","ti=="+li);
            textView.setPoetryTypeface();
            textView.setText(li);
            textView.setIncludeFontPadding(false);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            // Each column is inserted at index 0, ahead of the earlier ones, so the first chunk of
            // the title ends up as the last child.
            titleLIne.addView(textView,0,layoutParams);
        }
    }

    @Override
    public void changeFont() {
       addTitle();
       author.setPoetryTypeface();
       // addTitle, called above, has just refreshed authorSize.
       author.setTextSize(authorSize);
       dividerView.setText(works);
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
        return super.canShare();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Direction -1 asks whether the view can still scroll left. Returning false means the
        // scroll view still handles the event itself.
        if (ViewCompat.canScrollHorizontally(horizontal,-1)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }else{
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return false;
    }

    @Override
    public boolean checkCanShareByPhone() {
        return true;
    }
}
