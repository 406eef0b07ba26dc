/*
 * Builds a shareable poem card framed by one of five background sets: a top image, a bottom image,
 * and a center background behind the content layout. The constructor inflates the layout and picks
 * the three images by the bg index. It then fills in the title, the bracketed dynasty and the
 * author, and applies the content layout mode and then the font settings. The font step reads
 * spacing, margins and sizes from inherited fields after meWorks(), and changeFont() replays it.
 * getShareView() returns the center layout.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

public class PBgTemplate extends BaseTemplate{
    private RelativeLayout shareLayout;
    private FontTextView title;
    private FontTextView author;
    private FontTextView dynasty;
    private FontTextView contentTxt;
    private LinearLayout dynaline;
    private Context context;
    private Works works;
    private int bg;
    /**
     * Three parallel tables indexed by bg, where entry i of each forms one background set, so bg
     * must be 0 to 4 or initView throws ArrayIndexOutOfBoundsException.
     */
    private final int[] bgTop = {R.drawable.poetry_bg1_top,R.drawable.poetry_bg2_top,
            R.drawable.poetry_bg3_top,R.drawable.poetry_bg4_top,R.drawable.poetry_bg5_top};
    private final int[] bgCen = {R.drawable.poetry_bg1_cen,R.drawable.poetry_bg2_cen,
            R.drawable.poetry_bg3_cen,R.drawable.poetry_bg4_cen,R.drawable.poetry_bg5_cen};
    private final int[] bgBot = {R.drawable.poetry_bg1_bot,R.drawable.poetry_bg2_bot,
            R.drawable.poetry_bg3_bot,R.drawable.poetry_bg4_bot,R.drawable.poetry_bg5_bot};
    private ImageView topIV;
    private ImageView botIV;
    public PBgTemplate(Context context, Works works, int bg) {
        super(context);
        this.context = context;
        this.works = works;
        this.bg = bg;
        initView();
    }
    /**
     * Reads works and bg straight away, so the constructor assigns both before calling it.
     */
    private void initView(){
        inflate(context, R.layout.template_bgp_view, this);
        shareLayout = findViewById(R.id.woks_shot_layout);
        title = findViewById(R.id.work_title);
        author = findViewById(R.id.author);
        dynasty = findViewById(R.id.dynasty);
        contentTxt = findViewById(R.id.work_content);
        dynaline = findViewById(R.id.dyna_line);
        topIV = findViewById(R.id.bg_top);
        botIV = findViewById(R.id.bg_bot);
        topIV.setImageResource(bgTop[bg]);
        botIV.setImageResource(bgBot[bg]);
        shareLayout.setBackgroundResource(bgCen[bg]);
        title.setText(works.getTitle());
        dynasty.setText("["+works.getDynasty()+"]");
        author.setText(works.getAuthor());
        setContentBold();
        setWorkFont();
    }
    private void setWorkFont(){
        title.setPoetryTypeface();
        contentTxt.setPoetryTypeface();
        author.setPoetryTypeface();
        dynasty.setPoetryTypeface();
        meWorks();
        // lineSpacing is an inherited pixel value added on top of 1.2 times the normal line
        // height, applied after meWorks() has run.
        contentTxt.setLineSpacing(lineSpacing, 1.2f);
        // dyna_line's params are cast to RelativeLayout.LayoutParams and changed in place, so its
        // parent in template_bgp_view must be a RelativeLayout.
        ViewGroup.LayoutParams dynaParas = dynaline.getLayoutParams();
        ((RelativeLayout.LayoutParams)dynaParas).topMargin = authorTop;
        ((RelativeLayout.LayoutParams)dynaParas).bottomMargin = authorBot;
        title.setTextSize(sTitle);
        contentTxt.setTextSize(sContent);
        author.setTextSize(sAuthor);
        dynasty.setTextSize(sAuthor);
        // Posted so it runs after layout, when getHeight() gives the measured content height
        // instead of 0.
        contentTxt.post(new Runnable() {
            @Override
            public void run() {
                // For tall content on these backgrounds, pull the bottom image up below the content
                if ((bg == 0 || bg == 2 || bg == 3) && contentTxt.getHeight() > ScreenUtils.dip2px(context,200)) {
                    // Fresh params replace whatever the layout file gave bg_bot. It is set to full
                    // width and placed below work_content, then moved up 150 dp by a negative top
                    // margin so it overlaps the lower part of the content. Example: 300 dp of
                    // content on bg 2 passes the 200 dp test, and the bottom image then starts 150
                    // dp above the content's bottom edge.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.topMargin = -ScreenUtils.dip2px(context,150);
                    lp.addRule(RelativeLayout.BELOW,R.id.work_content);
                    botIV.setLayoutParams(lp);
                }
            }
        });
    }
    /**
     * With null content it returns before touching contentTxt, which keeps its layout text and
     * gravity. Otherwise carriage returns are dropped and the work's layout picks a mode. "indent"
     * replaces the text with a span that moves the first line of each paragraph in by 90 px.
     * "center" centers the text. Any other value keeps the plain text already set.
     */
    private void setContentBold(){
        if (works.getContent() == null){
            return;
        }
        String workContent = works.getContent().replaceAll("\r", "");
        contentTxt.setText(workContent);
        if (works != null && "indent".equals(works.getLayout())) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(workContent);
            ssb.setSpan(new LeadingMarginSpan.Standard(90, 0), 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            contentTxt.setText(ssb);
        } else {
            if (works != null && "center".equals(works.getLayout())) {
                contentTxt.setGravity(Gravity.CENTER);
            }
        }
    }
    @Override
    public boolean checkCanShareByPhone(){
        return true;
    }

    @Override
    public void changeFont() {
        setWorkFont();
    }

    @Override
    public View getShareView() {
        return shareLayout;
    }
}
