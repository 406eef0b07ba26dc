/*
 * Builds a classical-style poem share card from a Works item. The constructor reads a stored
 * background index, inflates template_clasp_view, and fills in the title, the bracketed dynasty
 * and the author. It then applies the content layout mode and the inherited font settings, in that
 * order. changeFont() re-runs only the font step, getShareView() returns the linear layout holding
 * the card, and phone sharing is always allowed.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.LeadingMarginSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

public class PClassicalTemplate extends BaseTemplate{
    private LinearLayout shareLayout;
    private FontTextView title;
    private FontTextView author;
    private FontTextView dynasty;
    private FontTextView contentTxt;
    private LinearLayout dynaline;
    private Context context;
    private Works works;
    private int bg;
    public PClassicalTemplate(Context context, Works works) {
        super(context);
        this.context = context;
        this.works = works;
        // Read from shared parameters under the key POETRYBG before initView runs.
        bg = SharedParametersService.getIntValue(context, "POETRYBG");
        initView();
    }
    private void initView(){
        inflate(context, R.layout.template_clasp_view, this);
        shareLayout = findViewById(R.id.woks_shot_layout);
        title = findViewById(R.id.work_title);
        author = findViewById(R.id.author);
        dynasty = findViewById(R.id.dynasty);
        contentTxt = findViewById(R.id.work_content);
        dynaline = findViewById(R.id.dyna_line);
        title.setText(works.getTitle());
        dynasty.setText("["+works.getDynasty()+"]");
        author.setText(works.getAuthor());
        setContentBold();
        setWorkFont();
    }

    @Override
    protected int showOpen() {
        return View.GONE;
    }

    private void setWorkFont(){
        title.setPoetryTypeface();
        contentTxt.setPoetryTypeface();
        author.setPoetryTypeface();
        dynasty.setPoetryTypeface();
        meWorks();
        // Extra spacing is an inherited pixel value added on top of 1.2 times the normal line
        // height, set after meWorks() returns.
        contentTxt.setLineSpacing(lineSpacing, 1.2f);
        // Cast to LinearLayout.LayoutParams, so dyna_line must sit directly inside a LinearLayout
        // in template_clasp_view; the margins are changed in place.
        ViewGroup.LayoutParams dynaParas = dynaline.getLayoutParams();
        ((LinearLayout.LayoutParams)dynaParas).topMargin = authorTop;
        ((LinearLayout.LayoutParams)dynaParas).bottomMargin = authorBot;
        title.setTextSize(sTitle);
        contentTxt.setTextSize(sContent);
        author.setTextSize(sAuthor);
        dynasty.setTextSize(sAuthor);
    }
    /**
     * Null content sets nothing. Otherwise \r is stripped, so CRLF line ends become plain \n
     * before display. "indent" swaps in a spanned copy whose paragraphs each start 90 px in, and
     * "center" sets centered gravity.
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
